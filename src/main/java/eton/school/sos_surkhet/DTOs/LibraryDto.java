/*
 * Mutable holder for one book issued to the child, filled by setters; dates, day counts and status
 * are all kept as strings.
 */
package eton.school.sos_surkhet.DTOs;

/**
 * A book issued to the child; status is "Holding" or "Returned".
 */
public class LibraryDto {

    /**
     * number and dueDate have setters but no getters, so they are written and cannot be read back
     * through this class.
     */
    private int number;
    private String title;
    private String assDate;
    private String dueDate;
    private String author;
    /**
     * remDays and maxDays are strings, not ints; nothing here computes remaining days from the
     * dates, so the caller supplies both.
     */
    private String remDays;
    private String maxDays;
    /**
     * The setter stores any string for status without checking it against Holding or Returned.
     */
    private String status;

    public void setNumber(int number) {
        this.number = number;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAssDate() {
        return assDate;
    }

    public void setAssDate(String assDate) {
        this.assDate = assDate;
    }

    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getRemDays() {
        return remDays;
    }

    public void setRemDays(String remDays) {
        this.remDays = remDays;
    }

    public String getMaxDays() {
        return maxDays;
    }

    public void setMaxDays(String maxDays) {
        this.maxDays = maxDays;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
