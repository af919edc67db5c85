/*
 * Holds one line of a lab report as text fields: item, value, reference range, unit and a flag,
 * with no logic of its own.
 */
package com.neusoft.gopayyt.report.data;

import java.io.Serializable;

/**
 * 检验报告中的一项结果
 */
public class CheckResultResponse implements Serializable {

	private static final long serialVersionUID = 3351112430055907774L;

	/**
	 * 项目名称
	 */
	private String itemName;
	/**
	 * 结果
	 */
	private String result;
	/**
	 * 参考范围
	 */
	private String range;
	/**
	 * 单位
	 */
	private String unit;
	/**
	 * 结果提示：1 偏高，2 偏低，3 危急，其他为正常
	 */
	private String normalFlag;

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getRange() {
		return range;
	}

	public void setRange(String range) {
		this.range = range;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getNormalFlag() {
		return normalFlag;
	}

	/**
	 * The flag is kept as a String, so its codes are the text "1", "2" and "3", not numbers; null
	 * matches none of them and so counts among the other values.
	 */
	public void setNormalFlag(String normalFlag) {
		this.normalFlag = normalFlag;
	}
}
