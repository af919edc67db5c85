package com.neusoft.gopayyt.account.data;

/**
 * Holds two flags from phone validation; both default to false until a setter runs, so an unset
 * result reads as non-staff and invalid phone.
 */
public class ValidatePhoneData {

    /** 是否本部员工 */
    private boolean isStaff;
    
    /** 是否是有效的手机号码。<br>
     *  如果为true， 则该手机号码是有效的该院的手机号码。*/
    private boolean isPhoneValid;

    /**
     * 本部员工标识
     * @return isStaff 本部员工标识
     */
    public boolean isStaff() {
        return isStaff;
    }

    /**
     * 本部员工标识
     * @param isStaff 本部员工标识
     */
    public void setStaff(boolean isStaff) {
        this.isStaff = isStaff;
    }

    /**
     * 是否是有效的手机号码。<br>
     *  如果为true， 则该手机号码是有效的该院的手机号码。
     * @return isPhoneValid 是否是有效的手机号码。<br>
     *  如果为true， 则该手机号码是有效的该院的手机号码。
     */
    public boolean isPhoneValid() {
        return isPhoneValid;
    }

    /**
     * 是否是有效的手机号码。<br>
     *  如果为true， 则该手机号码是有效的该院的手机号码。
     * @param isPhoneValid 是否是有效的手机号码。<br>
     *  如果为true， 则该手机号码是有效的该院的手机号码。
     */
    public void setPhoneValid(boolean isPhoneValid) {
        this.isPhoneValid = isPhoneValid;
    }
}
