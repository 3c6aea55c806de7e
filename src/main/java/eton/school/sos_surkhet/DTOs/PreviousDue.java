package eton.school.sos_surkhet.DTOs;

/**
 * A due left from an earlier invoice.
 */
public class PreviousDue {

    private String due;

    public String getDue() {
        return due;
    }

    public void setDue(String due) {
        this.due = due;
    }
}
