package com.neusoft.gopayyt.siquery.data;

import java.io.Serializable;

/*
 * 社保 支出明细
 */
public class SIAccountExpenseDTO implements Serializable {
    /**
     * Keep this id fixed while the field set stays compatible, or previously serialized copies
     * stop deserializing.
     */
    private static final long serialVersionUID = -4532094292451353135L;

    /**
     * @return the zcDate
     */
    public String getZcDate() {
        // Every field is a string returned exactly as received; no getter parses amounts or dates,
        // so callers must handle null or non-numeric text.
        return zcDate;
    }

    /**
     * @param zcDate
     *            the zcDate to set
     */
    public void setZcDate(String zcDate) {
        this.zcDate = zcDate;
    }

    /**
     * @return the sum
     */
    public String getSum() {
        return sum;
    }

    /**
     * @param sum
     *            the sum to set
     */
    public void setSum(String sum) {
        this.sum = sum;
    }

    /**
     * @return the accountSum
     */
    public String getAccountSum() {
        return accountSum;
    }

    /**
     * @param accountSum
     *            the accountSum to set
     */
    public void setAccountSum(String accountSum) {
        this.accountSum = accountSum;
    }

    /**
     * @return the persionSum
     */
    public String getPersionSum() {
        return persionSum;
    }

    /**
     * @param persionSum
     *            the persionSum to set
     */
    public void setPersionSum(String persionSum) {
        this.persionSum = persionSum;
    }

    /**
     * @return the orgSum
     */
    public String getOrgSum() {
        return orgSum;
    }

    /**
     * @param orgSum
     *            the orgSum to set
     */
    public void setOrgSum(String orgSum) {
        this.orgSum = orgSum;
    }

    /**
     * @return the pubPay
     */
    public String getPubPay() {
        return pubPay;
    }

    /**
     * @param pubPay
     *            the pubPay to set
     */
    public void setPubPay(String pubPay) {
        this.pubPay = pubPay;
    }

    /**
     * @return the miBigPay
     */
    public String getMiBigPay() {
        return miBigPay;
    }

    /**
     * @param miBigPay
     *            the miBigPay to set
     */
    public void setMiBigPay(String miBigPay) {
        this.miBigPay = miBigPay;
    }

    /**
     * @return the bigPay
     */
    public String getBigPay() {
        return bigPay;
    }

    /**
     * @param bigPay
     *            the bigPay to set
     */
    public void setBigPay(String bigPay) {
        this.bigPay = bigPay;
    }

    /**
     * @return the addtionPay
     */
    public String getAddtionPay() {
        return addtionPay;
    }

    /**
     * @param addtionPay
     *            the addtionPay to set
     */
    public void setAddtionPay(String addtionPay) {
        this.addtionPay = addtionPay;
    }

    /**
     * @return the servantPay
     */
    public String getServantPay() {
        return servantPay;
    }

    /**
     * @param servantPay
     *            the servantPay to set
     */
    public void setServantPay(String servantPay) {
        this.servantPay = servantPay;
    }

    /**
     * @return the otherPay
     */
    public String getOtherPay() {
        return otherPay;
    }

    /**
     * @param otherPay
     *            the otherPay to set
     */
    public void setOtherPay(String otherPay) {
        this.otherPay = otherPay;
    }

    /**
     * @return the type
     */
    public String getType() {
        return type;
    }

    /**
     * @param type
     *            the type to set
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * @return the hosname
     */
    public String getHosname() {
        return hosname;
    }

    /**
     * @param hosname
     *            the hosname to set
     */
    public void setHosname(String hosname) {
        this.hosname = hosname;
    }

    /**
     * @return the identity
     */
    public String getIdentity() {
        return identity;
    }

    /**
     * @param identity
     *            the identity to set
     */
    public void setIdentity(String identity) {
        this.identity = identity;
    }

    /**
     * @return the birthBackPay
     */
    public String getBirthBackPay() {
        return birthBackPay;
    }

    /**
     * @param birthBackPay
     *            the birthBackPay to set
     */
    public void setBirthBackPay(String birthBackPay) {
        this.birthBackPay = birthBackPay;
    }

    /**
     * @return the assistancePay
     */
    public String getAssistancePay() {
        return assistancePay;
    }

    /**
     * @param assistancePay
     *            the assistancePay to set
     */
    public void setAssistancePay(String assistancePay) {
        this.assistancePay = assistancePay;
    }

    /**
     * The fields are declared after the accessors; Java does not care about order, so new fields
     * can go anywhere.
     */
    private String zcDate;
    private String sum;
    private String accountSum;
    /**
     * The spelling persionSum must stay as is, since the accessor names derive from it and
     * SIAccountPayDTO uses the same name.
     */
    private String persionSum;
    private String orgSum;
    private String pubPay;
    private String miBigPay;
    private String bigPay;
    /**
     * The spelling addtionPay is kept in the field and in getAddtionPay and setAddtionPay;
     * renaming any one means renaming all three.
     */
    private String addtionPay;
    private String servantPay;
    private String otherPay;
    private String type;
    private String hosname;
    private String identity;
    private String birthBackPay;
    /**
     * Exactly sixteen strings, each with a plain get and set pair; none is computed from another,
     * so sum is not checked against its parts.
     */
    private String assistancePay;

}
