/*
 * Wraps one shared Jackson ObjectMapper, configured once in the static block, for turning objects
 * into JSON text and back. Every encode and decode catches its own exceptions and logs them. On
 * failure, callers get an empty string or null instead of an exception.
 */
package com.neusoft.si.base.core.utils;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.text.SimpleDateFormat;

public class JsonUtil {

    /**
     * The mapper is public and mutable, so a change made elsewhere affects every call here.
     */
    public static ObjectMapper om = new ObjectMapper();

    static {
        try {
            // Null bean properties are left out of the output, and the output is pretty-printed
            // with indentation.
            om.setSerializationInclusion(JsonInclude.Include.NON_NULL);
            om.enable(SerializationFeature.WRITE_NULL_MAP_VALUES);
            om.enable(SerializationFeature.INDENT_OUTPUT);
            // Reading is lenient: an unknown enum name becomes null, and unknown JSON properties
            // are ignored instead of failing.
            om.enable(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL);
            om.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
            // Dates are written and read as text in the pattern below, not as epoch numbers.
            om.configure(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS, false);
            om.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));

        } catch (Exception e) {
            LogUtil.e(JsonUtil.class.getSimpleName(), e.getMessage());
        }
    }

    /** * 转成json */
    public static String encode(Object object) throws Exception {
        // Falls back to an empty string when serialization fails; valid JSON is never empty, so an
        // empty result means an error was logged.
        String json = "";
        try {
            json = om.writeValueAsString(object);
        } catch (Exception e) {
            LogUtil.e(JsonUtil.class.getSimpleName(), e.getMessage());
        }
        return json;
    }

    /** * 转成bean */
    @SuppressWarnings("unchecked")
    public static <T> T decode(String json, Class<T> clz) throws Exception {
        // Returns null on malformed JSON or a type mismatch, which callers cannot tell apart from
        // a JSON null.
        T t = null;
        try {
            t = om.readValue(json, clz);
        } catch (Exception e) {
            LogUtil.e(JsonUtil.class.getSimpleName(), e.getMessage());
        }
        return t;
    }

    /** * 转成bean */
    @SuppressWarnings("unchecked")
    public static <T> T decode(String json, TypeReference<T> type) throws Exception {
        T t = null;
        try {
            t = om.readValue(json, type);
        } catch (Exception e) {
            LogUtil.e(JsonUtil.class.getSimpleName(), e.getMessage());
        }
        return t;
    }

   public static <T> T decode(JsonNode json, Class<T> clz) throws Exception {
       T t = null;
       try {
           // traverse() exposes the tree as a parser, so binding it to the class uses the same
           // mapper settings as text input.
           t = om.readValue(json.traverse(), clz);
       } catch (Exception e) {
           LogUtil.e(JsonUtil.class.getSimpleName(), e.getMessage());
       }

       return t;
   }

    public static <T> T decode(JsonNode json, TypeReference<T> type) throws Exception {
        T t = null;
        try {
            // Same tree-to-parser path, but binding to a generic type such as a typed List, with
            // null returned on failure.
            t = om.readValue(json.traverse(), type);
        } catch (Exception e) {
            LogUtil.e(JsonUtil.class.getSimpleName(), e.getMessage());
        }

        return t;
    }

}
