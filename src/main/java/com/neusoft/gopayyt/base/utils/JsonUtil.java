package com.neusoft.gopayyt.base.utils;

/**
 * The app's JSON helper: the same Jackson mapper and encode/decode methods as the library's
 * JsonUtil, which it inherits.
 */
public class JsonUtil extends com.neusoft.si.base.core.utils.JsonUtil {
}
