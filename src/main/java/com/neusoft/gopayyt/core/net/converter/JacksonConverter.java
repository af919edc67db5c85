/*
 * A Retrofit 1 converter backed by Jackson. fromBody turns the method's reflected return Type into
 * a Jackson JavaType and reads the answer stream into it. toBody writes an object as UTF-8 JSON
 * bytes with a JSON content type.
 */
package com.neusoft.gopayyt.core.net.converter;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.neusoft.gopayyt.base.utils.JsonUtil;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;

import retrofit.converter.ConversionException;
import retrofit.converter.Converter;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;

/**
 * Retrofit converter that reads answers and writes request bodies as JSON with the app's Jackson
 * mapper (JsonUtil.om), so bodies and callbacks see the same date format and unknown fields are
 * ignored.
 */
public class JacksonConverter implements Converter {

    private static final String MIME_TYPE = "application/json; charset=UTF-8";

    private final ObjectMapper objectMapper;

    public JacksonConverter() {
        this(JsonUtil.om);
    }

    public JacksonConverter(ObjectMapper objectMapper) {
        this.objectMapper = objectMapper;
    }

    @Override
    public Object fromBody(TypedInput body, Type type) throws ConversionException {
        InputStream in = null;
        try {
            // constructType keeps the generic arguments, so a type such as JInfo<List<AreaEntity>>
            // fills its data with AreaEntity objects instead of maps.
            JavaType javaType = objectMapper.getTypeFactory().constructType(type);
            in = body.in();
            return objectMapper.readValue(in, javaType);
        } catch (IOException e) {
            // Read and parse errors are wrapped so that Retrofit reports them as a conversion
            // failure.
            throw new ConversionException(e);
        } finally {
            // The stream is closed on success and on failure; an error while closing is ignored.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    @Override
    public TypedOutput toBody(Object object) {
        try {
            return new TypedByteArray(MIME_TYPE, objectMapper.writeValueAsBytes(object));
        } catch (IOException e) {
            // Jackson's serialization errors are IOExceptions, but toBody cannot throw checked
            // exceptions, so they are rethrown unchecked.
            throw new AssertionError(e);
        }
    }
}
