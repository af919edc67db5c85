/*
 * Holds one clinic fee and settlement record as a plain serializable bean. It carries the
 * hospital, visit and settlement identifiers on both the hospital and insurance side, patient and
 * doctor details, payment method and status, the amounts, and a list of recipe detail entities.
 * Every field is private and has one getter and one setter; the boolean uses isSibalance. No
 * method checks, converts or derives anything, so a caller reads back exactly what it set. All
 * state lives in these fields, filled by callers and then passed along or serialized.
 */
package com.neusoft.gopayyt.paycost.clinic.data;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

public class HisBalanceInfoEntity implements Serializable {

    /**
     * id, sn and feeId are kept as separate strings; nothing here links them or checks them
     * against each other.
     */
    private String id;
    private String sn;//唯一标识号
    /**
     * Primitive int, so an entity whose type was never set reads 0 rather than null, and a caller
     * cannot tell unset from an explicit 0.
     */
    private int transType;//交易类型
    /**
     * Wrapper Long, so unlike transType it is null until set; unboxing it into a long while it is
     * null throws NullPointerException.
     */
    private Long hosId;//医院id
    private String hospitalName;//医院名称
    private String feeId;//唯一收费标识号
    private String treatId;//就诊流水号
    private String siSerialNo;//医保机构结算流水号
    private String hosSerialNo;//医院结算流水号
    private String memberId;
    private String patientId;
    private String patientName;
    /**
     * Long like hosId, so it may be null; sitypeCode and sitypeName hold the insurance type as
     * text, and no method keeps the three values in step.
     */
    private Long sitypeId;//医保类型
    /**
     * sipayExt1 to sipayExt3 are free strings with no rules in this class; each is stored and
     * returned exactly as given.
     */
    private String sipayExt1;
    private String sipayExt2;
    private String sipayExt3;
    private String sicardNo;//医保卡号
    private String personNo;//个人编号
    private String deptName;//科室名称
    /**
     * idenNo and phone are plain strings with no format or length check, so any value passes
     * through their setters unchanged.
     */
    private String idenNo;//身份证号
    private String phone;//手机号码
    private String doctCode;
    private String doctName;//医生名称
    /**
     * java.util.Date is mutable and the setter stores the caller's object itself, so changing that
     * Date later also changes this field; the same holds for expire and paymentDate.
     */
    private Date seenDate;//看病date
    /**
     * paymentMethod and paymentMethodName are set separately, and nothing here keeps the name
     * matching the code.
     */
    private Long paymentMethod;//支付方法
    private String paymentMethodName;//支付方法名称
    private Date expire;//缴费单过期日期
    /**
     * Primitive int defaulting to 0, like balStatus; the two statuses are independent fields and
     * no method keeps them consistent.
     */
    private int paymentStatus;
    private Date paymentDate;//缴费日期
    /**
     * All BigDecimal amounts are null until set, so arithmetic such as
     * totCost.subtract(promotionDiscount) needs a null check on both operands first.
     */
    private BigDecimal promotionDiscount;//优惠金额
    private String promotion;//优惠描述
    /**
     * No method derives totCost from ownCost, pubCost or payCost or checks that they add up; a
     * caller that relies on such a relation must compute or verify it itself.
     */
    private BigDecimal totCost;//总金额
    private BigDecimal ownCost;//医保自费金额
    private BigDecimal pubCost;//统筹支付金额
    private BigDecimal payCost;//接口支付金额
    /**
     * Defaults to false, so by its own comment an entity whose setSibalance was never called reads
     * as HIS settlement.
     */
    private boolean sibalance;//true:医保结算;false:HIS结算
    private String diagInfo;
    private String guideInfo; //代办信息
    private String mgwCardid;
    private String mgwCode;//卡用途类型
    private String mdicalType;//就诊卡用途类型
    private String appId; //公众号唯一标识 （微信，支付宝）
    private String bizCode;
    private int balStatus;      /*结算状态*/
    private String sitypeCode;//医保类型编码
    private String sitypeName;//医保类型名称
    private String siBillNo;   //医保回传订单号
    /**
     * The setter keeps the caller's list object and the getter returns that same object, so adding
     * or removing items through either reference changes this entity. The field is null until set.
     * Java serialization of the entity also needs the list and each of its elements to be
     * serializable.
     */
    private List<HisRecipeDetailEntity> hisRecipeDetailList;
    private String unifiedOrderId;   //微信、支付宝下单之后的统一订单Id
    //计费标识
    private String feeSign;
    private String balId;   //结算ID

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public int getTransType() {
        return transType;
    }

    public void setTransType(int transType) {
        this.transType = transType;
    }

    public Long getHosId() {
        return hosId;
    }

    public void setHosId(Long hosId) {
        this.hosId = hosId;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }

    public String getFeeId() {
        return feeId;
    }

    public void setFeeId(String feeId) {
        this.feeId = feeId;
    }

    public String getTreatId() {
        return treatId;
    }

    public void setTreatId(String treatId) {
        this.treatId = treatId;
    }

    public String getSiSerialNo() {
        return siSerialNo;
    }

    public void setSiSerialNo(String siSerialNo) {
        this.siSerialNo = siSerialNo;
    }

    public String getHosSerialNo() {
        return hosSerialNo;
    }

    public void setHosSerialNo(String hosSerialNo) {
        this.hosSerialNo = hosSerialNo;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public Long getSitypeId() {
        return sitypeId;
    }

    public void setSitypeId(Long sitypeId) {
        this.sitypeId = sitypeId;
    }

    public String getSicardNo() {
        return sicardNo;
    }

    public void setSicardNo(String sicardNo) {
        this.sicardNo = sicardNo;
    }

    public String getPersonNo() {
        return personNo;
    }

    public void setPersonNo(String personNo) {
        this.personNo = personNo;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public String getIdenNo() {
        return idenNo;
    }

    public void setIdenNo(String idenNo) {
        this.idenNo = idenNo;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getDoctCode() {
        return doctCode;
    }

    public void setDoctCode(String doctCode) {
        this.doctCode = doctCode;
    }

    public String getDoctName() {
        return doctName;
    }

    public void setDoctName(String doctName) {
        this.doctName = doctName;
    }

    public Date getSeenDate() {
        return seenDate;
    }

    public void setSeenDate(Date seenDate) {
        this.seenDate = seenDate;
    }

    public Long getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(Long paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public String getPaymentMethodName() {
        return paymentMethodName;
    }

    public void setPaymentMethodName(String paymentMethodName) {
        this.paymentMethodName = paymentMethodName;
    }

    public Date getExpire() {
        return expire;
    }

    public void setExpire(Date expire) {
        this.expire = expire;
    }

    public int getPaymentStatus() {
        return paymentStatus;
    }

    public void setPaymentStatus(int paymentStatus) {
        this.paymentStatus = paymentStatus;
    }

    public Date getPaymentDate() {
        return paymentDate;
    }

    public void setPaymentDate(Date paymentDate) {
        this.paymentDate = paymentDate;
    }

    public BigDecimal getPromotionDiscount() {
        return promotionDiscount;
    }

    public void setPromotionDiscount(BigDecimal promotionDiscount) {
        this.promotionDiscount = promotionDiscount;
    }

    public String getPromotion() {
        return promotion;
    }

    public void setPromotion(String promotion) {
        this.promotion = promotion;
    }

    public BigDecimal getTotCost() {
        return totCost;
    }

    public void setTotCost(BigDecimal totCost) {
        this.totCost = totCost;
    }

    public BigDecimal getOwnCost() {
        return ownCost;
    }

    public void setOwnCost(BigDecimal ownCost) {
        this.ownCost = ownCost;
    }

    public BigDecimal getPubCost() {
        return pubCost;
    }

    public void setPubCost(BigDecimal pubCost) {
        this.pubCost = pubCost;
    }

    public BigDecimal getPayCost() {
        return payCost;
    }

    public void setPayCost(BigDecimal payCost) {
        this.payCost = payCost;
    }

    public String getSipayExt1() {
        return sipayExt1;
    }

    public void setSipayExt1(String sipayExt1) {
        this.sipayExt1 = sipayExt1;
    }

    public String getSipayExt2() {
        return sipayExt2;
    }

    public void setSipayExt2(String sipayExt2) {
        this.sipayExt2 = sipayExt2;
    }

    public String getSipayExt3() {
        return sipayExt3;
    }

    public void setSipayExt3(String sipayExt3) {
        this.sipayExt3 = sipayExt3;
    }

    public String getMgwCardid() {
        return mgwCardid;
    }

    public void setMgwCardid(String mgwCardid) {
        this.mgwCardid = mgwCardid;
    }

    /**
     * Uses the is prefix because the field is a primitive boolean, so bean-style tools see the
     * property as sibalance.
     */
    public boolean isSibalance() {
        return sibalance;
    }

    public void setSibalance(boolean sibalance) {
        this.sibalance = sibalance;
    }

    public String getDiagInfo() {
        return diagInfo;
    }

    public void setDiagInfo(String diagInfo) {
        this.diagInfo = diagInfo;
    }

    public String getMgwCode() {
        return mgwCode;
    }

    public void setMgwCode(String mgwCode) {
        this.mgwCode = mgwCode;
    }

    public String getMdicalType() {
        return mdicalType;
    }

    public void setMdicalType(String mdicalType) {
        this.mdicalType = mdicalType;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getBizCode() {
        return bizCode;
    }

    public void setBizCode(String bizCode) {
        this.bizCode = bizCode;
    }

    public String getSitypeCode() {
        return sitypeCode;
    }

    public void setSitypeCode(String sitypeCode) {
        this.sitypeCode = sitypeCode;
    }

    public String getSitypeName() {
        return sitypeName;
    }

    public void setSitypeName(String sitypeName) {
        this.sitypeName = sitypeName;
    }

    public String getGuideInfo() {
        return guideInfo;
    }

    public void setGuideInfo(String guideInfo) {
        this.guideInfo = guideInfo;
    }

    public int getBalStatus() {
        return balStatus;
    }

    public void setBalStatus(int balStatus) {
        this.balStatus = balStatus;
    }

    public String getSiBillNo() {
        return siBillNo;
    }

    public void setSiBillNo(String siBillNo) {
        this.siBillNo = siBillNo;
    }

    public List<HisRecipeDetailEntity> getHisRecipeDetailList() {
        return hisRecipeDetailList;
    }

    public void setHisRecipeDetailList(List<HisRecipeDetailEntity> hisRecipeDetailList) {
        this.hisRecipeDetailList = hisRecipeDetailList;
    }

    public String getUnifiedOrderId() {
        return unifiedOrderId;
    }

    public void setUnifiedOrderId(String unifiedOrderId) {
        this.unifiedOrderId = unifiedOrderId;
    }

    public String getBalId() {
        return balId;
    }

    public void setBalId(String balId) {
        this.balId = balId;
    }

    public String getFeeSign() {
        return feeSign;
    }

    public void setFeeSign(String feeSign) {
        this.feeSign = feeSign;
    }
}
