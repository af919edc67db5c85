/*
 * Carries the summary of a patient currently in hospital, as returned by the patient-info query in
 * InHosNetOperate: identity, admission, bed and department, plus deposit balance and total cost.
 * Every field is a plain String filled through a setter, with no validation or conversion, so
 * dates and amounts arrive in whatever text form the server used.
 */
package com.neusoft.gopayyt.inhospital.data;

import java.io.Serializable;

public class QueryInPatientResponse implements Serializable{
    private static final long serialVersionUID = 2140125950482309061L;
    private String  name; //姓名
    private String  inHosNo; //住院号
    private String  sex; //性别
    private String  inHosDate; //入院时间
    private String  bedNo; //床位号
    private String deptName; //科室名称
    /**
     * Deposit balance and total cost are text, so parse them to a numeric type before comparing or
     * subtracting. String order is lexical: "9" sorts after "10".
     */
    private String account; //住院押金余额
    private String totCost; //住院费用总额
    
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getInHosNo() {
        return inHosNo;
    }
    public void setInHosNo(String inHosNo) {
        this.inHosNo = inHosNo;
    }
    public String getSex() {
        return sex;
    }
    public void setSex(String sex) {
        this.sex = sex;
    }
    public String getInHosDate() {
        return inHosDate;
    }
    public void setInHosDate(String inHosDate) {
        this.inHosDate = inHosDate;
    }
    public String getBedNo() {
        return bedNo;
    }
    public void setBedNo(String bedNo) {
        this.bedNo = bedNo;
    }
   
    public String getDeptName() {
        return deptName;
    }
    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }
    public String getAccount() {
        return account;
    }
    public void setAccount(String account) {
        this.account = account;
    }
    public String getTotCost() {
        return totCost;
    }
    public void setTotCost(String totCost) {
        this.totCost = totCost;
    }
    
    
}
