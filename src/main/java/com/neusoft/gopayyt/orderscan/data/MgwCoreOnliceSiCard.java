/*
 * Serializable holder for the data behind an online social security card QR code: holder name,
 * card number, identity number, barcode card type and number, and an image string.
 * OrderScanNetOperate.getCardInfo delivers it through its callback. It has plain getters and
 * setters with no validation, so any field may be null.
 */
package com.neusoft.gopayyt.orderscan.data;

import java.io.Serializable;

/**
 * 
 * 在线社保卡二维码信息
 * 
 */
public class MgwCoreOnliceSiCard implements Serializable {

	/**
	 * A fixed version id keeps serialized instances readable across builds as long as the fields
	 * stay compatible.
	 */
	private static final long serialVersionUID = 4294669049219029884L;

    /**
     * 姓名
     */
    private String name;

    /**
     * 社保卡号
     */
    private String siCode;

    /**
     * 身份证号
     */
    private String idCode;
    /**
     * 条码卡类型
     */
    private String bandType;
    /**
     * 条码卡号
     */
    private String bandNo;
    /**
     * 头像
     */
    private String img;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSiCode() {
        return siCode;
    }

    public void setSiCode(String siCode) {
        this.siCode = siCode;
    }

    public String getIdCode() {
        return idCode;
    }

    public void setIdCode(String idCode) {
        this.idCode = idCode;
    }

	public String getBandType() {
		return bandType;
	}

	public void setBandType(String bandType) {
		this.bandType = bandType;
	}

	public String getBandNo() {
		return bandNo;
	}

	public void setBandNo(String bandNo) {
		this.bandNo = bandNo;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}
    
}
