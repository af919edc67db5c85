package com.neusoft.gopayyt.base.utils;

import java.nio.charset.Charset;
import java.util.zip.CRC32;

/**
 * CRC32 of a text, written as hexadecimal; used to name preference keys and files.
 */
public class Crc32Util {

    public static String Crc32(String str) {
        CRC32 crc32 = new CRC32();
        crc32.update(str.getBytes(Charset.forName("UTF-8")));
        // The value is unsigned and written without leading zeros, so the result is 1 to 8
        // characters. Changing the charset changes every name.
        return Long.toHexString(crc32.getValue());
    }
}
