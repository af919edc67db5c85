/*
 * Serializable data holder with a no-argument constructor and one getter and setter per field. No
 * field is checked, so null or zero values pass through as received, and the fixed
 * serialVersionUID keeps serialized copies readable while the fields stay the same.
 */
package com.neusoft.gopayyt.base.update.data;

import java.io.Serializable;

/**
 * 应用版本更新信息
 */
public class AppInfoEntity implements Serializable {

	private static final long serialVersionUID = 4532856515312747327L;

	/**
	 * 最新版本号
	 */
	private int versionCode;

	/**
	 * 是否必须更新（拒绝则退出应用）
	 */
	private boolean necessary;

	/**
	 * 更新说明（HTML）
	 */
	private String comment;

	/**
	 * 安装包大小（字节）
	 */
	private long fileSize;

	/**
	 * 安装包下载地址
	 */
	private String dUrl;

	public AppInfoEntity() {
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public boolean isNecessary() {
		return necessary;
	}

	public void setNecessary(boolean necessary) {
		this.necessary = necessary;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public String getdUrl() {
		return dUrl;
	}

	public void setdUrl(String dUrl) {
		this.dUrl = dUrl;
	}
}
