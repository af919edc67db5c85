/*
 * Holds one page of an inpatient's fee details as returned by the cost-detail query: paging
 * counters, deposit totals and the list of InFeeDetail rows. Every scalar, including page numbers,
 * counts and money, is kept as a String, so callers must parse these values before doing
 * arithmetic or comparing pages.
 */
package com.neusoft.gopayyt.inhospital.data;

import java.io.Serializable;
import java.util.List;

public class QueryInHosDetailResponse implements Serializable{
    private static final long serialVersionUID = -7374230039601605449L;
    private String  totPage;  //总页数
    private String  totCount; //总记录数
    private String  pageNo; //当前页码
    private String  isLast; //是否为最后一页
    private String  MoneyInput; //充值总额
    private String  MoneyUse; //已用金额
    private String  MoneyNow; //当前余额
    /**
     * Null until the setter or the deserializer fills it. The getter hands back the same list
     * object that was set.
     */
    private List<InFeeDetail> listInFeeDetail;//费用明细信息
    
    
	public String getTotPage() {
		return totPage;
	}
	public void setTotPage(String totPage) {
		this.totPage = totPage;
	}
	public String getTotCount() {
		return totCount;
	}
	public void setTotCount(String totCount) {
		this.totCount = totCount;
	}
	public String getPageNo() {
		return pageNo;
	}
	public void setPageNo(String pageNo) {
		this.pageNo = pageNo;
	}
	public String getIsLast() {
		return isLast;
	}
	public void setIsLast(String isLast) {
		this.isLast = isLast;
	}
	public String getMoneyInput() {
		return MoneyInput;
	}
	public void setMoneyInput(String moneyInput) {
		MoneyInput = moneyInput;
	}
	public String getMoneyUse() {
		return MoneyUse;
	}
	public void setMoneyUse(String moneyUse) {
		MoneyUse = moneyUse;
	}
	public String getMoneyNow() {
		return MoneyNow;
	}
	public void setMoneyNow(String moneyNow) {
		MoneyNow = moneyNow;
	}
	public List<InFeeDetail> getListInFeeDetail() {
		return listInFeeDetail;
	}
	public void setListInFeeDetail(List<InFeeDetail> listInFeeDetail) {
		this.listInFeeDetail = listInFeeDetail;
	}
	
	
	
}
