/*
 * Holds one ticket's fields, plus flags that the list adapters toggle while the user picks
 * tickets, and implements Serializable so it can go through Java serialization, as TicketBeans
 * does. Counts such as count, sycount, usecount and dialogcount are decimal strings that
 * Integer.valueOf parses wherever arithmetic is needed, so they must hold digits only. The getters
 * and setters only read and write fields, with no checks.
 */
package com.dravevel.jx_check_new.jmg;

import java.io.Serializable;

public class TicketBean implements Serializable {
    private String maincode;
    private String code;
    private String ticketnum;
    /**
     * The quantity chosen in TicketAdapter, kept between 1 and sycount by the stepper.
     * ShowHxDialog sums it and copies it into dialogcount.
     */
    private String count;
    /**
     * The upper bound for count in TicketAdapter. A value of "0" hides the row's operation area
     * there.
     */
    private String sycount;
    /**
     * May stay null; TicketAdapter adds the used count to the label only when it is set.
     */
    private String usecount;
    private String productname;
    /**
     * Both adapters compare it with "1" to choose the row style. It has no default, so it must be
     * set before a row renders.
     */
    private String state;
    private String validdate;
    private String validtime;
    private String productid;
    private String pname;
    private String transaction;
    /**
     * Starts at "0" and is overwritten by ShowHxDialog with the merged count for a code.
     */
    private String dialogcount="0";
    private String selected="0";
    /**
     * Unlike message it has no default, so it must be set before the adapters call equals on it.
     */
    private String cardid;
    /**
     * Mirrors the row checkbox in TicketAdapter. When ispccheck is true, the row shows sycount as
     * its number.
     */
    private boolean ismpcheck=false;
    private boolean ispccheck=false;
    private String splitcode;
    /**
     * Defaults to empty, so the adapters hide the message line when none was set.
     */
    private String message="";

    public String getUsecount() {
        return usecount;
    }

    public void setUsecount(String usecount) {
        this.usecount = usecount;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCardid() {
        return cardid;
    }

    public void setCardid(String cardid) {
        this.cardid = cardid;
    }

    public String getSelected() {
        return selected;
    }

    public void setSelected(String selected) {
        this.selected = selected;
    }

    public String getDialogcount() {
        return dialogcount;
    }

    public void setDialogcount(String dialogcount) {
        this.dialogcount = dialogcount;
    }

    public String getSplitcode() {
        return splitcode;
    }

    public void setSplitcode(String splitcode) {
        this.splitcode = splitcode;
    }

    public boolean isIsmpcheck() {
        return ismpcheck;
    }

    public void setIsmpcheck(boolean ismpcheck) {
        this.ismpcheck = ismpcheck;
    }

    public boolean isIspccheck() {
        return ispccheck;
    }

    public void setIspccheck(boolean ispccheck) {
        this.ispccheck = ispccheck;
    }

    public String getProductid() {
        return productid;
    }

    public void setProductid(String productid) {
        this.productid = productid;
    }

    public String getPname() {
        return pname;
    }

    public void setPname(String pname) {
        this.pname = pname;
    }

    public String getTransaction() {
        return transaction;
    }

    public void setTransaction(String transaction) {
        this.transaction = transaction;
    }

    public String getMaincode() {
        return maincode;
    }

    public void setMaincode(String maincode) {
        this.maincode = maincode;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getTicketnum() {
        return ticketnum;
    }

    public void setTicketnum(String ticketnum) {
        this.ticketnum = ticketnum;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getSycount() {
        return sycount;
    }

    public void setSycount(String sycount) {
        this.sycount = sycount;
    }

    public String getState() {
        return state;
    }
    public void setState(String state) {
        this.state = state;
    }
    public String getProductname() {
        return productname;
    }
    public void setProductname(String productname) {
        this.productname = productname;
    }
    public String getValiddate() {
        return validdate;
    }

    public void setValiddate(String validdate) {
        this.validdate = validdate;
    }
    public String getValidtime() {
        return validtime;
    }

    public void setValidtime(String validtime) {
        this.validtime = validtime;
    }
}
