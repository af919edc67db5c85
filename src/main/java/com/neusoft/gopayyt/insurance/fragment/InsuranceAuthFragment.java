/*
 * Declares what each insurance-authorization fragment supplies: taking person info, answering
 * assertNull, and taking focus for a given context.
 */
package com.neusoft.gopayyt.insurance.fragment;

import android.content.Context;

import com.neusoft.gopayyt.core.ui.activity.v4.SiFragment;
import com.neusoft.gopayyt.insurance.data.PersonInfoEntity;

public abstract class InsuranceAuthFragment extends SiFragment {


    /**
     * 设置用户的信息
     */
    public abstract void setPersonInfo(PersonInfoEntity personInfo);

    public abstract boolean assertNull();

    public abstract void setFocus(Context context);
}
