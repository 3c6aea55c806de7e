/*
 * Mutable holder for one subject of an exam routine, filled through setters; date and time stay
 * raw strings.
 */
package eton.school.sos_surkhet.DTOs;

/**
 * One subject of an exam routine.
 */
public class ExamDetailDto {

    /**
     * number has a setter but no getter, so it can be written but not read back through this
     * class.
     */
    private int number;
    private String subject;
    private String date;
    private String time;

    public void setNumber(int number) {
        this.number = number;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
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
