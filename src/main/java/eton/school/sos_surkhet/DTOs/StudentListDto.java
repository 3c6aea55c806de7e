/*
 * Mutable holder for one student row in the teacher's attendance list; all fields are strings set
 * and read back unchanged.
 */
package eton.school.sos_surkhet.DTOs;

/**
 * A student in the teacher's attendance list; status is "p", "a" or "l".
 */
public class StudentListDto {

    private String id;
    /**
     * dateAd and date are two separate date strings; nothing here converts one into the other, so
     * callers set both.
     */
    private String dateAd;
    private String name;
    private String number;
    private String date;
    /**
     * The setter accepts any string, so keeping status to p, a or l is the caller's job.
     */
    private String status;
    private String comment;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDateAd() {
        return dateAd;
    }

    public void setDateAd(String dateAd) {
        this.dateAd = dateAd;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
