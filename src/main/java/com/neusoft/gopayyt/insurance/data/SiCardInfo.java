package com.neusoft.gopayyt.insurance.data;

import java.io.Serializable;

/**
 * Serializable social-insurance card record. Changing serialVersionUID breaks deserialization of
 * instances that were already serialized.
 */
public class SiCardInfo implements Serializable {

    private static final long serialVersionUID = 3499269892043216401L;
    /**
     * 卡ID
     */
    private String id;

    /**
     * appId
     */
    private String uusid;

    /**
     * 1-手动录入；2—OCR识别
     */
    private String authType;

    /**
     * 姓名
     */
    private String name;

    /**
     * 证件号
     */
    private String idenNo;

    /**
     * 卡绑定的手机号
     */
    private String bindPhone;

    /**
     * 医保卡号
     */
    private String sicardNo;

    /**
     * 卡号
     */
    private String siNo;

    /**
     * 人员编号
     */
    private String personNo;

    /**
     * 开卡的签约手机号
     */
    private String signPhone;

    /**
     * 扩展字段
     */
    private String ext;

    /**
     * 状态 卡 业务状态（ID:52）：00 正常或初始     	01 冻结   	02 物理锁定   	03 注销
     */
    private String card_status;

    /**
     * 人员证件类型
     A	身份信息卡（同军官、政治离退休证，下同）
     D	二代证
     J	澳门身份证
     K	台湾身份证
     L	香港身份证
     M	港澳居住证
     P	台湾居住证
     S	社会保障卡
     W	外籍人才国内永久居留证
     a	有效护照
     b	无效护照
     c	回乡证（同台胞证）
     d	户口簿
     e	旧居住证
     f	出生证
     g	学生证
     h	工作证
     i	结婚证
     j	机关介绍信
     k	暂住证
     l	学校介绍信
     z	其他证件
     */
    private String person_type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUusid() {
        return uusid;
    }

    public void setUusid(String uusid) {
        this.uusid = uusid;
    }

    public String getAuthType() {
        return authType;
    }

    public void setAuthType(String authType) {
        this.authType = authType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIdenNo() {
        return idenNo;
    }

    public void setIdenNo(String idenNo) {
        this.idenNo = idenNo;
    }

    public String getBindPhone() {
        return bindPhone;
    }

    public void setBindPhone(String bindPhone) {
        this.bindPhone = bindPhone;
    }

    public String getSicardNo() {
        return sicardNo;
    }

    public void setSicardNo(String sicardNo) {
        this.sicardNo = sicardNo;
    }

    public String getSiNo() {
        return siNo;
    }

    public void setSiNo(String siNo) {
        this.siNo = siNo;
    }

    public String getPersonNo() {
        return personNo;
    }

    public void setPersonNo(String personNo) {
        this.personNo = personNo;
    }

    public String getSignPhone() {
        return signPhone;
    }

    public void setSignPhone(String signPhone) {
        this.signPhone = signPhone;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getCard_status() {
        return card_status;
    }

    public void setCard_status(String card_status) {
        this.card_status = card_status;
    }

    public String getPerson_type() {
        return person_type;
    }

    public void setPerson_type(String person_type) {
        this.person_type = person_type;
    }
}
