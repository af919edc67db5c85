package com.neusoft.si.j2clib.base.util;

/**
 * 字符串工具：与 com.neusoft.si.base.core.utils.StrUtil 相同（isEmpty / isNotEmpty）
 */
public class StrUtil extends com.neusoft.si.base.core.utils.StrUtil {
}
