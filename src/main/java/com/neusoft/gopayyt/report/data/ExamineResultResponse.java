/*
 * Carries what ReportNetOperate.getExamine returns for one examination report: who applied and who
 * reported, when, the description and result text, the department, the report type and whether a
 * picture exists. All eleven fields are strings that the accessors pass through unchanged, so no
 * date parsing or validation happens here.
 */
package com.neusoft.gopayyt.report.data;

import java.io.Serializable;

/**
 * 功能：检查结果信息定义
 */
public class ExamineResultResponse implements Serializable {
	/**
	 * Changing this value makes copies serialized with the earlier value unreadable.
	 */
	private static final long serialVersionUID = 542306769353553496L;
	private String applyDate;// 申请时间
	private String applyDocName;// 申请医生姓名
	private String exeDate;// 执行时间
	private String reportDocName;// 报告医生姓名
	private String reportDate;// 报告时间
	private String reportDescription;// 报告检验描述
	private String reportResult;// 报告检验结果
	/**
	 * Held as a string rather than a boolean, and its flag values are not checked here. The
	 * picture itself is fetched separately through ReportNetOperate.getExaminePic.
	 */
	private String isReportImg;// 报告检验图片是否存在
	private String reportName;//报告单名称
	private String deptName;//科室名称
	private String type;//报告单类型

	public String getReportName() {
		return reportName;
	}

	public void setReportName(String reportName) {
		this.reportName = reportName;
	}

	public String getDeptName() {
		return deptName;
	}

	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getReportResult() {
		return reportResult;
	}

	public void setReportResult(String reportResult) {
		this.reportResult = reportResult;
	}

	public String getReportDescription() {
		return reportDescription;
	}

	public void setReportDescription(String reportDescription) {
		this.reportDescription = reportDescription;
	}

	public String getApplyDocName() {
		return applyDocName;
	}

	public void setApplyDocName(String applyDocName) {
		this.applyDocName = applyDocName;
	}

	public String getApplyDate() {
		return applyDate;
	}

	public void setApplyDate(String applyDate) {
		this.applyDate = applyDate;
	}

	public String getExeDate() {
		return exeDate;
	}

	public void setExeDate(String exeDate) {
		this.exeDate = exeDate;
	}

	public String getReportDocName() {
		return reportDocName;
	}

	public void setReportDocName(String reportDocName) {
		this.reportDocName = reportDocName;
	}

	public String getReportDate() {
		return reportDate;
	}

	public void setReportDate(String reportDate) {
		this.reportDate = reportDate;
	}

	public String getIsReportImg() {
		return isReportImg;
	}

	public void setIsReportImg(String isReportImg) {
		this.isReportImg = isReportImg;
	}
}
