/*
 * Immutable calendar event: the constructor fixes year, month and day as ints together with title,
 * detail, bs and time strings, and the getters only read them.
 */
package eton.school.sos_surkhet.DTOs;

/**
 * A calendar event as stored in DatabaseHandler; month runs 1-12.
 */
public class EventsDto {

    private int year;
    /**
     * Month is stored 1-12, so code passing it to java.util.Calendar, whose months start at 0,
     * must subtract one.
     */
    private int month;
    private int day;
    private String title;
    private String detail;
    /**
     * bs is kept as an opaque string beside the numeric date; nothing here relates the two.
     */
    private String bs;
    private String time;

    public EventsDto(int year, int month, int day, String title, String detail, String bs, String time) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.title = title;
        this.detail = detail;
        this.bs = bs;
        this.time = time;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public String getTitle() {
        return title;
    }

    public String getDetail() {
        return detail;
    }

    public String getBs() {
        return bs;
    }

    public String getTime() {
        return time;
    }
}
