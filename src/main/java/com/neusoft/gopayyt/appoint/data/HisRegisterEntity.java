/*
 * One appointment registration record: its identifiers (own id, serial number, unified order id
 * and the hospital's registration id), hospital, department, doctor, patient, dates and time slot,
 * fee split, and the status codes for registration and payment. It is a plain serializable bean
 * with no logic, so each coded field is interpreted by the code that reads it. Boxed fields (the
 * Long ids and BigDecimal amounts) may be null, while regStatus, paymentStatus and first start at
 * 0 or false.
 */
package com.neusoft.gopayyt.appoint.data;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * 预约挂号记录
 */
public class HisRegisterEntity implements Serializable {

	private static final long serialVersionUID = 2481064395130494958L;

	/**
	 * ID
	 */
	private Long id;

	/**
	 * 挂号流水号
	 */
	private String sn;

	/**
	 * 统一订单号
	 */
	private String unifiedOrderId;

	/**
	 * 医院ID
	 */
	private Long hosId;

	/**
	 * 医院名称
	 */
	private String hosName;

	/**
	 * 医院挂号ID（条形码内容）
	 */
	private String hosRegid;

	/**
	 * 医院返回的提示信息
	 */
	private String hosResponse;

	/**
	 * 科室名称
	 */
	private String deptName;

	/**
	 * 医生ID
	 */
	private Long doctId;

	/**
	 * 医生姓名
	 */
	private String doctName;

	/**
	 * 医生职称
	 */
	private String doctTitle;

	/**
	 * 就诊人ID
	 */
	private String patientId;

	/**
	 * 就诊人姓名
	 */
	private String patientName;

	/**
	 * 挂号时间
	 */
	private Date regDate;

	/**
	 * 就诊日期
	 */
	private Date seenDate;

	/**
	 * 午别：0 上午，1 下午，2 晚上
	 */
	private String noon;

	/**
	 * 开始时间
	 */
	private String beginTime;

	/**
	 * 结束时间
	 */
	private String endTime;

	/**
	 * 就诊序号
	 */
	private String seeNo;

	/**
	 * 号别名称
	 */
	private String reglevlName;

	/**
	 * 挂号费
	 */
	private BigDecimal regFee;

	/**
	 * 统筹支付
	 */
	private BigDecimal pubCost;

	/**
	 * 账户支付
	 */
	private BigDecimal payCost;

	/**
	 * 自费金额
	 */
	private BigDecimal ownCost;

	/**
	 * 挂号状态：0 已预约，1 已就诊，2 已取消，其余为已过期
	 */
	private int regStatus;

	/**
	 * 支付方式：0 无需支付，1 医保，2 第三方
	 */
	private Long paymentMethod;

	/**
	 * 支付方式名称
	 */
	private String paymentMethodMame;

	/**
	 * 支付状态：0、1 待支付，2 已支付，3 及以后见各画面
	 */
	private int paymentStatus;

	/**
	 * 是否初诊
	 */
	private boolean first;

	/**
	 * 医保类型编码
	 */
	private String sitypeCode;

	/**
	 * 医疗类别名称
	 */
	private String mdicaltypeName;

	/**
	 * 诊断（病种）名称
	 */
	private String diagName;

	public HisRegisterEntity() {
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public String getUnifiedOrderId() {
		return unifiedOrderId;
	}

	public void setUnifiedOrderId(String unifiedOrderId) {
		this.unifiedOrderId = unifiedOrderId;
	}

	public Long getHosId() {
		return hosId;
	}

	public void setHosId(Long hosId) {
		this.hosId = hosId;
	}

	public String getHosName() {
		return hosName;
	}

	public void setHosName(String hosName) {
		this.hosName = hosName;
	}

	/**
	 * Kept as the exact string that is encoded in the barcode, so any change to its form changes
	 * what is scanned.
	 */
	public String getHosRegid() {
		return hosRegid;
	}

	public void setHosRegid(String hosRegid) {
		this.hosRegid = hosRegid;
	}

	public String getHosResponse() {
		return hosResponse;
	}

	public void setHosResponse(String hosResponse) {
		this.hosResponse = hosResponse;
	}

	public String getDeptName() {
		return deptName;
	}

	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}

	public Long getDoctId() {
		return doctId;
	}

	public void setDoctId(Long doctId) {
		this.doctId = doctId;
	}

	public String getDoctName() {
		return doctName;
	}

	public void setDoctName(String doctName) {
		this.doctName = doctName;
	}

	public String getDoctTitle() {
		return doctTitle;
	}

	public void setDoctTitle(String doctTitle) {
		this.doctTitle = doctTitle;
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

	public Date getRegDate() {
		return regDate;
	}

	public void setRegDate(Date regDate) {
		this.regDate = regDate;
	}

	public Date getSeenDate() {
		return seenDate;
	}

	public void setSeenDate(Date seenDate) {
		this.seenDate = seenDate;
	}

	/**
	 * noon is a string code, so compare it as text, for example "1".equals(getNoon()) for the
	 * afternoon; the integer 1 would never match.
	 */
	public String getNoon() {
		return noon;
	}

	public void setNoon(String noon) {
		this.noon = noon;
	}

	/**
	 * Begin and end times are free strings with no enforced format, and they are kept apart from
	 * seenDate, which carries the day.
	 */
	public String getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getSeeNo() {
		return seeNo;
	}

	public void setSeeNo(String seeNo) {
		this.seeNo = seeNo;
	}

	public String getReglevlName() {
		return reglevlName;
	}

	public void setReglevlName(String reglevlName) {
		this.reglevlName = reglevlName;
	}

	/**
	 * All four amounts are BigDecimal. Compare them with compareTo, because equals also compares
	 * scale and treats 10.0 and 10.00 as different.
	 */
	public BigDecimal getRegFee() {
		return regFee;
	}

	public void setRegFee(BigDecimal regFee) {
		this.regFee = regFee;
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

	public BigDecimal getOwnCost() {
		return ownCost;
	}

	public void setOwnCost(BigDecimal ownCost) {
		this.ownCost = ownCost;
	}

	/**
	 * The int defaults to 0, which reads as booked, so a record built without a status looks
	 * booked. Every value other than 0, 1 and 2, for example 3 or -1, reads as expired.
	 */
	public int getRegStatus() {
		return regStatus;
	}

	public void setRegStatus(int regStatus) {
		this.regStatus = regStatus;
	}

	/**
	 * This is a boxed Long that stays null until set. Test a code with equals, for example
	 * Long.valueOf(2).equals(getPaymentMethod()), which simply returns false on null instead of
	 * throwing while unboxing.
	 */
	public Long getPaymentMethod() {
		return paymentMethod;
	}

	public void setPaymentMethod(Long paymentMethod) {
		this.paymentMethod = paymentMethod;
	}

	public String getPaymentMethodMame() {
		return paymentMethodMame;
	}

	public void setPaymentMethodMame(String paymentMethodMame) {
		this.paymentMethodMame = paymentMethodMame;
	}

	/**
	 * Both 0 and 1 mean awaiting payment, so an unpaid check needs status == 0 || status == 1. The
	 * int starts at 0, so an unset record reads as awaiting payment.
	 */
	public int getPaymentStatus() {
		return paymentStatus;
	}

	public void setPaymentStatus(int paymentStatus) {
		this.paymentStatus = paymentStatus;
	}

	/**
	 * The flag defaults to false, so a record built without setting it reads as a return visit.
	 */
	public boolean isFirst() {
		return first;
	}

	public void setFirst(boolean first) {
		this.first = first;
	}

	/**
	 * sitypeCode holds a code, while mdicaltypeName and diagName hold display names; the bean
	 * keeps no mapping between codes and names.
	 */
	public String getSitypeCode() {
		return sitypeCode;
	}

	public void setSitypeCode(String sitypeCode) {
		this.sitypeCode = sitypeCode;
	}

	public String getMdicaltypeName() {
		return mdicaltypeName;
	}

	public void setMdicaltypeName(String mdicaltypeName) {
		this.mdicaltypeName = mdicaltypeName;
	}

	public String getDiagName() {
		return diagName;
	}

	public void setDiagName(String diagName) {
		this.diagName = diagName;
	}
}
