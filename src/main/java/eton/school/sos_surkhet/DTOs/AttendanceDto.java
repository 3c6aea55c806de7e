package eton.school.sos_surkhet.DTOs;

/**
 * One day of a child's attendance: row number, date and status ("p", "a" or "l").
 */
public class AttendanceDto {

    private int number;
    private String status;
    private String date;

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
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
}
