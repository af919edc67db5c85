/*
 * Describes one rights certificate, a generated PDF found by a relative path, with its number,
 * type code and validity dates. Being Serializable, it can be passed whole between screens, and
 * getTypeStr turns the type code into a localized label through string resources.
 */
package com.neusoft.gopayyt.rights.data;

import android.content.Context;

import com.neusoft.gopayyt.R;

import java.io.Serializable;
import java.util.Date;

/**
 * 权益单：服务端生成的一份 PDF 证明，整条作为 Intent 参数传给查看页面
 */
public class ComInterests implements Serializable {

	private static final long serialVersionUID = -1938426005567321208L;

	/**
	 * 权益单类型：在职参保
	 */
	public static final String TYPE_WORK = "work";
	/**
	 * 权益单类型：离退休待遇
	 */
	public static final String TYPE_RETIREMENT = "retirement";
	/**
	 * 权益单类型：医疗生育结算
	 */
	public static final String TYPE_CONSUME = "consume";

	/**
	 * 权益单编号
	 */
	private String code;
	/**
	 * 权益单类型，见 TYPE_*
	 */
	private String type;
	/**
	 * PDF 文件名
	 */
	private String pdfName;
	/**
	 * PDF 相对于基础地址的路径
	 */
	private String url;
	/**
	 * 生成日期
	 */
	private Date createDate;
	/**
	 * 有效期至
	 */
	private Date overDate;

	/**
	 * 权益单类型的名称；不认识的类型原样返回
	 */
	public String getTypeStr(Context context) {
		// Comparing from the constant side means a null type does not throw; it falls through all
		// three checks without touching the context.
		if (TYPE_WORK.equals(type)) {
			return context.getString(R.string.rights_type_work);
		} else if (TYPE_RETIREMENT.equals(type)) {
			return context.getString(R.string.rights_type_retirement);
		} else if (TYPE_CONSUME.equals(type)) {
			return context.getString(R.string.rights_type_consume);
		}
		// Unknown codes and null come back unchanged, e.g. "work" gives the rights_type_work
		// string while "other" gives "other".
		return type;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPdfName() {
		return pdfName;
	}

	public void setPdfName(String pdfName) {
		this.pdfName = pdfName;
	}

	/**
	 * Returns the stored relative path only; joining it with a base address is left to the caller.
	 */
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public Date getOverDate() {
		return overDate;
	}

	public void setOverDate(Date overDate) {
		this.overDate = overDate;
	}
}
