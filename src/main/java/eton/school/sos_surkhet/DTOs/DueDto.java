/*
 * Immutable record of one month's other due: all five values are fixed by the constructor and only
 * read afterwards, each as a string.
 */
package eton.school.sos_surkhet.DTOs;

/**
 * A month's other due: month number (1-12), month name, amount, received and status.
 */
public class DueDto {

    /**
     * The month number is text, not an int, so sorting or comparing it numerically needs parsing
     * first.
     */
    private String monthNumber;
    private String month;
    /**
     * amount and received are unparsed strings; no relation between them and status is checked
     * here.
     */
    private String amount;
    private String received;
    private String status;

    public DueDto(String monthNumber, String month, String amount, String received, String status) {
        this.monthNumber = monthNumber;
        this.month = month;
        this.amount = amount;
        this.received = received;
        this.status = status;
    }

    public String getMonthNumber() {
        return monthNumber;
    }

    public String getMonth() {
        return month;
    }

    public String getAmount() {
        return amount;
    }

    public String getReceived() {
        return received;
    }

    public String getStatus() {
        return status;
    }
}
