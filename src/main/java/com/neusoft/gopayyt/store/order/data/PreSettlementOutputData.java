/*
 * Serializable value object with nine String fields and a getter and setter for each. It stores
 * whatever it is given, with no parsing, validation or defaults, so every field is null until it
 * is set.
 */
package com.neusoft.gopayyt.store.order.data;

import java.io.Serializable;

public class PreSettlementOutputData implements Serializable{
    /**
     * A fixed version id lets instances serialized with this class layout still be read back after
     * unrelated changes to the class.
     */
    private static final long serialVersionUID = 9098928677304822307L;

    private String persionNum;

    private String name;

    /**
     * Amounts are kept as text, so callers must parse them before doing arithmetic (for example
     * with new BigDecimal) and must handle null or non-numeric values themselves.
     */
    private String sum;

    private String accountSum;

    private String ownSum;

    private String bxSum;

    private String jsdate;

    private String beforeAccount;

    private String afterAccount;

    public String getPersionNum() {
        return persionNum;
    }

    public void setPersionNum(String persionNum) {
        this.persionNum = persionNum;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSum() {
        return sum;
    }

    public void setSum(String sum) {
        this.sum = sum;
    }

    public String getAccountSum() {
        return accountSum;
    }

    public void setAccountSum(String accountSum) {
        this.accountSum = accountSum;
    }

    public String getOwnSum() {
        return ownSum;
    }

    public void setOwnSum(String ownSum) {
        this.ownSum = ownSum;
    }

    public String getBxSum() {
        return bxSum;
    }

    public void setBxSum(String bxSum) {
        this.bxSum = bxSum;
    }

    public String getJsdate() {
        return jsdate;
    }

    public void setJsdate(String jsdate) {
        this.jsdate = jsdate;
    }

    public String getBeforeAccount() {
        return beforeAccount;
    }

    public void setBeforeAccount(String beforeAccount) {
        this.beforeAccount = beforeAccount;
    }

    public String getAfterAccount() {
        return afterAccount;
    }

    public void setAfterAccount(String afterAccount) {
        this.afterAccount = afterAccount;
    }
}
