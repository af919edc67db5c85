package com.neusoft.si.base.ui.anno;

import java.util.List;

/**
 * 权限检查结果的回调
 */
public interface PermissionInf {

    /**
     * 全部权限检查完成
     *
     * @param isPass  是否全部通过
     * @param refused 被拒绝的权限名称
     */
    void checkAll(boolean isPass, List<String> refused);

    /**
     * 单个权限检查完成
     */
    void checkSingle(boolean isPass, String refused);
}
