package eton.school.sos_surkhet.DTOs;

/**
 * One event of the calendar day that was tapped.
 */
public class EventDetailDto {

    private String title;
    private String time;

    public EventDetailDto(String title, String time) {
        this.title = title;
        this.time = time;
    }

    public String getTitle() {
        return title;
    }

    public String getTime() {
        return time;
    }
}
