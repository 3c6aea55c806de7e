/*
 * Mutable holder for one inbox notification, filled by setters; title, content, status, date and
 * time can be read back.
 */
package eton.school.sos_surkhet.DTOs;

/**
 * One notification of the inbox; status "yes" means unseen.
 */
public class NotificationDto {

    /**
     * number and id have setters but no getters, so they are written and cannot be read back
     * through this class.
     */
    private int number;
    private String id;
    private String title;
    private String content;
    /**
     * The setter stores any string for status, so callers compare the text themselves to tell seen
     * from unseen.
     */
    private String status;
    private String date;
    private String time;

    public void setNumber(int number) {
        this.number = number;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
