/*
 * Wraps the result of ReportNetOperate.getDetail: a list of CheckResultResponse items plus one
 * extra string, both stored and returned by reference without copying.
 */
package com.neusoft.gopayyt.report.data;

import java.io.Serializable;
import java.util.List;

/**
 * 功能：检验结果列表信息定义
 */
public class CheckResultsResponse implements Serializable {
	private static final long serialVersionUID = 5598590280904694913L;
	private String ext;
	/**
	 * Null until setListCheckResult is called, so callers should check it before iterating.
	 */
	private List<CheckResultResponse> listCheckResult;

	public List<CheckResultResponse> getListCheckResult() {
		return listCheckResult;
	}

	public void setListCheckResult(List<CheckResultResponse> listCheckResult) {
		this.listCheckResult = listCheckResult;
	}

	public String getExt() {
		return ext;
	}

	public void setExt(String ext) {
		this.ext = ext;
	}
}
