/*
 * Packs a file or a directory's contents into a zip with zip4j, optionally password-protected, and
 * reports success by whether the zip exists afterwards.
 */
package com.neusoft.si.base.core.utils;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import java.io.File;

/**
 * zip4j打包工具
 */
public class Zip4jUtil {

    /**
     * 把目录dir下的文件打包为加密的zip
     *
     * @return 是否打包成功
     */
    public static boolean doPackage(File dir, File zip, String password) throws Exception {
        if (dir == null || !dir.exists()) {
            // A null or absent source returns false without touching the target.
            return false;
        }
        if (zip.exists()) {
            // An old archive is removed first, so its entries are not kept alongside the new ones.
            zip.delete();
        }
        File parent = zip.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        ZipParameters parameters = new ZipParameters();
        parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
        parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
        // When StrUtil reports the password as empty, files are stored unencrypted.
        if (StrUtil.isNotEmpty(password)) {
            parameters.setEncryptFiles(true);
            parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
            parameters.setPassword(password);
        }
        // Exceptions raised by zip4j propagate to the caller rather than turning into false.
        ZipFile zipFile = new ZipFile(zip);
        if (dir.isDirectory()) {
            // Entries sit at the archive root rather than under the directory's own name.
            parameters.setIncludeRootFolder(false);
            zipFile.addFolder(dir, parameters);
        } else {
            zipFile.addFile(dir, parameters);
        }
        return zip.exists();
    }
}
