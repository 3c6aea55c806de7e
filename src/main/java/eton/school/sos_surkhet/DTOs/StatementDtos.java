/*
 * Mutable holder for one transaction row of an account statement; serial number, date, type,
 * invoice amount, amount received, balance and transaction number are all strings.
 */
package eton.school.sos_surkhet.DTOs;

/**
 * One transaction of an account statement.
 */
public class StatementDtos {

    /**
     * The accessors for sNum are spelled getsNum and setsNum, with a lowercase s after get and
     * set.
     */
    private String sNum;
    /**
     * Field and accessor names keep the spellings Transcation and Recived, so callers must use
     * those exact names.
     */
    private String transcationDate;
    private String transactionType;
    /**
     * invoiceAmount, amountRecived and balance are stored as text; nothing here checks that the
     * balance follows from the other two, so any running total is the caller's work.
     */
    private String invoiceAmount;
    private String amountRecived;
    private String balance;
    private String transcationNum;

    public String getsNum() {
        return sNum;
    }

    public void setsNum(String sNum) {
        this.sNum = sNum;
    }

    public String getTranscationDate() {
        return transcationDate;
    }

    public void setTranscationDate(String transcationDate) {
        this.transcationDate = transcationDate;
    }

    public String getTransactionType() {
        return transactionType;
    }

    public void setTransactionType(String transactionType) {
        this.transactionType = transactionType;
    }

    public String getInvoiceAmount() {
        return invoiceAmount;
    }

    public void setInvoiceAmount(String invoiceAmount) {
        this.invoiceAmount = invoiceAmount;
    }

    public String getAmountRecived() {
        return amountRecived;
    }

    public void setAmountRecived(String amountRecived) {
        this.amountRecived = amountRecived;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getTranscationNum() {
        return transcationNum;
    }

    public void setTranscationNum(String transcationNum) {
        this.transcationNum = transcationNum;
    }
}
