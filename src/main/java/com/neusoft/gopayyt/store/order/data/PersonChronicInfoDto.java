/*
 * Serializable holder for a patient's chronic-disease status: a payment method string, a chronic
 * flag, the chronic disease list and the medical type list. It has plain getters and setters and
 * does no checks.
 */
package com.neusoft.gopayyt.store.order.data;

import com.neusoft.gopayyt.reg.data.MdicalTypeEntity;
import com.neusoft.gopayyt.siquery.data.Chronic;

import java.io.Serializable;
import java.util.List;

/**
 * 患者慢病信息
 */
public class PersonChronicInfoDto implements Serializable {

	private static final long serialVersionUID = 8084973414170605312L;
	private String payMethod;//支付方式
	/**
	 * This is a boxed Boolean, so getChronic returns null until setChronic is called, and unboxing
	 * that null into a boolean throws a NullPointerException.
	 */
	private Boolean isChronic;//是否慢病
    private List<Chronic> chronicList;//慢病列表
    private List<MdicalTypeEntity> mdicalTypeEntities;//医疗类别列表

    public String getPayMethod() {
        return payMethod;
    }

    public void setPayMethod(String payMethod) {
        this.payMethod = payMethod;
    }

    public Boolean getChronic() {
        return isChronic;
    }

    public void setChronic(Boolean chronic) {
        isChronic = chronic;
    }

    public List<Chronic> getChronicList() {
        return chronicList;
    }

    public void setChronicList(List<Chronic> chronicList) {
        this.chronicList = chronicList;
    }

    public List<MdicalTypeEntity> getMdicalTypeEntities() {
        return mdicalTypeEntities;
    }

    public void setMdicalTypeEntities(List<MdicalTypeEntity> mdicalTypeEntities) {
        this.mdicalTypeEntities = mdicalTypeEntities;
    }
}
