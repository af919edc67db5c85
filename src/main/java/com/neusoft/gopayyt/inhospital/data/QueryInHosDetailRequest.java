/*
 * Query for an inpatient's fee details by hospital, inpatient number and date range, one page at a
 * time. Every field, including page number and page size, is a String, so no range, format or
 * order is checked before it is sent.
 */
package com.neusoft.gopayyt.inhospital.data;

import java.io.Serializable;

/**
 * 住院费用明细查询请求，分页参数也以文本发送
 */
public class QueryInHosDetailRequest implements Serializable {

	private static final long serialVersionUID = 1545960388946167169L;

	/**
	 * 医院ID
	 */
	private String hosId;
	/**
	 * 住院号
	 */
	private String inHosNo;
	/**
	 * 开始日期
	 */
	private String startDate;
	/**
	 * 结束日期
	 */
	private String endDate;
	/**
	 * 页码
	 */
	private String pageNo;
	/**
	 * 每页条数
	 */
	private String pageSize;

	public String getHosId() {
		return hosId;
	}

	public void setHosId(String hosId) {
		this.hosId = hosId;
	}

	public String getInHosNo() {
		return inHosNo;
	}

	public void setInHosNo(String inHosNo) {
		this.inHosNo = inHosNo;
	}

	/**
	 * Dates are free text; nothing here checks their format or that the start date comes before
	 * the end date.
	 */
	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	/**
	 * Page number as text; nothing here checks that it is numeric or positive, and pageSize is
	 * passed on just as unchecked.
	 */
	public String getPageNo() {
		return pageNo;
	}

	public void setPageNo(String pageNo) {
		this.pageNo = pageNo;
	}

	public String getPageSize() {
		return pageSize;
	}

	public void setPageSize(String pageSize) {
		this.pageSize = pageSize;
	}
}
