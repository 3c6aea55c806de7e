/*
 * Mutable holder for one fee line of a month: a row number, a title and an amount kept as a
 * string.
 */
package eton.school.sos_surkhet.DTOs;

/**
 * One fee line of a month.
 */
public class FeesDto {

    /**
     * number is an int that reads 0 until set; the amount is neither parsed nor summed here.
     */
    private int number;
    private String feeTitle;
    private String feeAmount;

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getFeeTitle() {
        return feeTitle;
    }

    public void setFeeTitle(String feeTitle) {
        this.feeTitle = feeTitle;
    }

    public String getFeeAmount() {
        return feeAmount;
    }

    public void setFeeAmount(String feeAmount) {
        this.feeAmount = feeAmount;
    }
}
