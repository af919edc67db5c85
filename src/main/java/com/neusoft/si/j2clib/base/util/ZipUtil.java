/*
 * Uses zip4j to extract a zip archive, with an optional password, into a directory that is created
 * if it is missing.
 */
package com.neusoft.si.j2clib.base.util;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;

import java.io.File;

/**
 * 解压（可带密码）的zip
 */
public class ZipUtil {

    public static void unZip(String zipFile, String outPath, String password) throws ZipException {
        ZipFile zFile = new ZipFile(zipFile);
        if (!zFile.isValidZipFile()) {
            throw new ZipException("压缩文件不合法,可能被损坏.");
        }
        File destDir = new File(outPath);
        if (!destDir.exists()) {
            destDir.mkdirs();
        }
        // The password is set only for encrypted archives. An encrypted archive with a null
        // password reaches extractAll without one.
        if (zFile.isEncrypted() && password != null) {
            zFile.setPassword(password.toCharArray());
        }
        zFile.extractAll(outPath);
    }
}
