package com.neusoft.si.j2clib.base.util;

/**
 * json工具：与 com.neusoft.si.base.core.utils.JsonUtil 相同（encode / decode）
 */
public class JsonUtil extends com.neusoft.si.base.core.utils.JsonUtil {
}
