/*
 * Plain data holder for one uploaded study-material row: each field is set through its own setter
 * after construction and read back unchanged by its getter. No checks are made, so strings stay
 * null and number stays 0 until set.
 */
package eton.school.sos_surkhet.DTOs;

/**
 * One study-material row of Assignment (also reused by UpComingEvents for events).
 */
public class AssignmentDto {

    /**
     * number is a plain int with no default logic here; nothing in this class derives or checks
     * it.
     */
    private int number;
    private String file;
    private String subject;
    private String uploadDate;
    private String downloadLink;
    private String uploadedBy;

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getUploadDate() {
        return uploadDate;
    }

    public void setUploadDate(String uploadDate) {
        this.uploadDate = uploadDate;
    }

    public String getDownloadLink() {
        return downloadLink;
    }

    public void setDownloadLink(String downloadLink) {
        this.downloadLink = downloadLink;
    }

    /**
     * The getter is spelled getUpLoadedBy, with a capital L, while the setter is setUploadedBy;
     * callers must use these exact names.
     */
    public String getUpLoadedBy() {
        return uploadedBy;
    }

    public void setUploadedBy(String uploadedBy) {
        this.uploadedBy = uploadedBy;
    }
}
