/*
 * Mutable holder for one fee line of a statement invoice: serial number, title and amount, all
 * strings set and read back unchanged.
 */
package eton.school.sos_surkhet.DTOs;

/**
 * One fee line of an invoice in a statement.
 */
public class StatmentInvoiceDtos {

    private String sn;
    private String title;
    /**
     * amount is not parsed here, so invoice totals need parsing by the caller.
     */
    private String amount;

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
