// Stand-in for the ICBC pay SDK, which no registry serves: the outcome handed to
// IPayEventHandler.onResp. tranCode "1" paid, "2"/"3" failed, "4" cancelled.
package com.icbc.paysdk.model;

public class PayResp {

    private final String tranCode;
    private final String tranMsg;
    private final String orderNo;

    public PayResp(String tranCode, String tranMsg, String orderNo) {
        this.tranCode = tranCode;
        this.tranMsg = tranMsg;
        this.orderNo = orderNo;
    }

    public String getTranCode() {
        return tranCode;
    }

    public String getTranMsg() {
        return tranMsg;
    }

    public String getOrderNo() {
        return orderNo;
    }
}
