/*
 * Serializable data holder for one queue entry, as the waiting endpoints return it and as
 * WaitListAdapter shows it. The adapter reads the names and the queue number as display text, maps
 * noon through its own label table, parses waitNO as an integer, and branches on state. All fields
 * except state are Strings, so any of them can be null when the source omits a value.
 */
package com.neusoft.gopayyt.waiting.data;

import java.io.Serializable;

public class SeenNoDto implements Serializable {

    /**
     * Keeping this value fixed lets serialized copies still be read after compatible changes to
     * the fields.
     */
    private static final long serialVersionUID = -8252491286033192603L;
    /**
     * 就诊人
     */
    private String patientName;
    /**
     * 医院
     */
    private String hospitalName;
    /**
     * 科室
     */
    private String deptName;
    /**
     * 医生
     */
    private String doctorName;
    /**
     * 患者序号
     */
    private String seeNo;
    /**
     * 排队号
     */
    private String yourSeenNo;
    /**
     * 前面排队数量
     */
    private String waitNO;
    /**
     * 就诊日期
     */
    private String seenDate;
    /**
     * 上下午 0：上午；1：下午；2：晚上
     */
    private String noon;

    /**
     * 医院返回信息
     */
    private String hosResponse;
    /**
     * 就诊状态 0：就诊作废或就诊结束；1：就诊活动
     */
    private int state;

    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public String getYourSeenNo() {
        return yourSeenNo;
    }

    public void setYourSeenNo(String yourSeenNo) {
        this.yourSeenNo = yourSeenNo;
    }

    /**
     * Held as text; the adapter parses it as an int, treating a positive value as people ahead, 0
     * as now and a negative value as finished.
     */
    public String getWaitNO() {
        return waitNO;
    }

    public void setWaitNO(String waitNO) {
        this.waitNO = waitNO;
    }

    public String getSeenDate() {
        return seenDate;
    }

    public void setSeenDate(String seenDate) {
        this.seenDate = seenDate;
    }

    public String getNoon() {
        return noon;
    }

    public void setNoon(String noon) {
        this.noon = noon;
    }

    public String getHosResponse() {
        return hosResponse;
    }

    public void setHosResponse(String hosResponse) {
        this.hosResponse = hosResponse;
    }

    /**
     * A primitive int that defaults to 0 when never set, so such an entry shows the disabled
     * message in the adapter.
     */
    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

}
