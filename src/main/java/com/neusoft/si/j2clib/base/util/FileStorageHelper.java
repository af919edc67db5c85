/*
 * Works with files on storage and in the APK assets: it extracts a password-protected zip, reads
 * text files line by line, copies single files and whole asset trees, deletes directory trees and
 * loads a file into a byte array. Extraction and asset copying both clear their destination
 * through deleteDir before writing, and asset copying writes each file through readInputStream.
 * Failures are printed or logged and swallowed, so callers see empty, partial or null results
 * instead of exceptions.
 */
package com.neusoft.si.j2clib.base.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Stack;

import net.lingala.zip4j.exception.ZipException;

/**
 * 该类用于文件的解压(字符串和文件的读取)
 */

public class FileStorageHelper {

    private static final String TAG = "FileStorageHelper";

    /**
     * File.separator, used both to trim trailing slashes and to join asset and destination paths.
     */
    private static final String SEPARATOR;

    static {
        SEPARATOR = File.separator;
    }

    public static void unzipAndDeleteInStorage(String zipFile, String outPath,
                                               String password) {
        // The output directory is emptied and recreated before extraction so no files from an
        // earlier extraction remain; a ZipException from ZipUtil.unZip is printed and not
        // rethrown.
        File handler = new File(outPath);
        if (!handler.exists()) {
            handler.mkdirs();
        } else {
            deleteDir(outPath);
            handler.mkdirs();
        }
        try {
            ZipUtil.unZip(zipFile, outPath, password);
        } catch (ZipException e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取Sdcard文件
     */
    public static String readStrFromStorageFile(Context context, String fileName) {
        // Lines are joined without separators; on error, the text read so far is returned. The
        // reader is closed when reading ends.
        String inJson = "";
        try (BufferedReader br = new BufferedReader(new FileReader(new File(fileName)))) {
            String line = null;
            while ((line = br.readLine()) != null) {
                inJson += line;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return inJson;
    }

    /**
     * 读取Sdcard文件
     */
    public static String readStrFromStorageFileWithRN(Context context, String fileName) {
        // Each line is prefixed with "\r\n", so lines a and b give "\r\na\r\nb" with a leading
        // line break, and an empty file gives an empty string.
        String inJson = "";
        String LINE_END = "\r\n";
        try (BufferedReader br = new BufferedReader(new FileReader(new File(fileName)))) {
            String line = null;
            while ((line = br.readLine()) != null) {
                inJson += LINE_END + line;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return inJson;
    }

    /**
     * 读取Sdcard文件(逆序)
     */
    public static String readStrReverseFromStorageFileWithRN(Context context, String fileName) {
        String inJson = "";
        String LINE_END = "\r\n";
        // Lines are pushed onto a stack and popped to reverse them: a, b, c read in that order
        // give "\r\nc\r\nb\r\na". Popping starts only after reading finishes, so a read error
        // returns an empty string.
        Stack stack = new Stack();
        try (BufferedReader br = new BufferedReader(new FileReader(new File(fileName)))) {
            String line = null;
            while ((line = br.readLine()) != null) {
                stack.push(line);
            }
            while (!stack.isEmpty()) {
                inJson += LINE_END + (String) stack.pop();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return inJson;
    }


    /**
     * 读取assets资源文件
     *
     * @param context
     * @param fileName
     * @return
     */
    public static String readStrFromAssetsFile(Context context, String fileName) {
        String inJson = "";
        // Same joining as readStrFromStorageFile, but from an asset opened through AssetManager,
        // so fileName is a path inside the assets folder, not on storage.
        try (BufferedReader br = new BufferedReader(new InputStreamReader(context.getAssets().open(fileName)))) {
            String line = null;
            while ((line = br.readLine()) != null) {
                inJson += line;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return inJson;
    }

    /**
     * 复制文件方法
     *
     * @param fromPath 需要复制的文件路径
     * @param toPath       目标路径
     */
    public static void copyFile(String fromPath, String toPath) {
        try {
            File oldfile = new File(fromPath);
            File f_toPath = new File(toPath);
            // Parent directories of the destination are created even when the source does not
            // exist; a missing source copies nothing and reports nothing. A toPath with no parent
            // makes getParent return null, and the exception from new File(null) is caught and
            // logged.
            String toParentDir = f_toPath.getParent();
            File newfile = new File(toParentDir);
            if (!newfile.exists()) {
                newfile.mkdirs();
            }
            if (oldfile.exists()) { //文件存在时
                InputStream inStream = new FileInputStream(new File(fromPath)); //读入原文件
                FileOutputStream fs = new FileOutputStream(new File(toPath));
                byte[] buffer = new byte[1444];
                int byteread = 0;
                while ((byteread = inStream.read(buffer)) != -1) {
                    fs.write(buffer, 0, byteread);
                }
                inStream.close();
                fs.close();
            }

        } catch (Exception e) {
            Log.e(TAG, "复制单个文件操作出错");
            e.printStackTrace();
        }

    }


    /**
     * 拷贝assets文件夹到指定目录下
     *
     * @param context
     * @param srcPath      目标文件夹，为空代表根目录
     * @param destFilePath 拷贝到路径
     */
    public static void copyFilesFromAssets(Context context, String srcPath, String destFilePath) {
        if (TextUtils.isEmpty(destFilePath)) {
            return;
        }
        // Trailing separators are trimmed so paths can be joined with SEPARATOR; a null, empty or
        // "/" srcPath becomes "", which AssetManager lists as the assets root.
        if (destFilePath.endsWith(SEPARATOR)) {  //如果是以/结尾的,去掉尾部/
            destFilePath = destFilePath.substring(0, destFilePath.length() - 1);
        }
        if (TextUtils.isEmpty(srcPath) || srcPath.equals(SEPARATOR)) {
            srcPath = "";
        } else if (srcPath.endsWith(SEPARATOR)) {
            srcPath = srcPath.substring(0, srcPath.length() - 1);
        }
        AssetManager assetManager = context.getAssets();
        String[] fileNamelist = null;
        try {
            // The destination is wiped and recreated, so anything already there is lost; recursive
            // calls do the same for each sub-folder, which they have just created.
            File file = new File(destFilePath);
            if (!file.exists()) {
                file.mkdirs();
            } else {
                deleteDir(destFilePath);
                file.mkdirs();
            }
            // AssetManager.list returns the children of a folder and an empty array for a file,
            // which is how each entry is told apart. With srcPath web and destination /sdcard/x,
            // an entry js with children recurses into /sdcard/x/js, while index.html is copied to
            // /sdcard/x/index.html.
            fileNamelist = assetManager.list(srcPath);
            if (fileNamelist.length > 0) {
                for (String fileName : fileNamelist) {
                    String path = fileName;
                    if (!TextUtils.isEmpty(srcPath)) {
                        path = srcPath + SEPARATOR + fileName;
                    }
                    String[] subFileNames = assetManager.list(path);
                    if (!TextUtils.isEmpty(path) && subFileNames.length > 0) {//文件夹
                        copyFilesFromAssets(context, path, destFilePath + SEPARATOR + fileName);
                    } else {
                        InputStream is = assetManager.open(path);
                        readInputStream(destFilePath + SEPARATOR + fileName, is);
                    }
                }
            } else {//当为文件时
                // An empty listing at the top level means srcPath names a single asset, which is
                // copied into the destination folder under its last path segment.
                String path = srcPath;
                InputStream is = assetManager.open(path);
                String fileName = path;
                if (path.contains(SEPARATOR)) {
                    fileName = path.substring(path.lastIndexOf(SEPARATOR), path.length());
                }
                readInputStream(destFilePath + SEPARATOR + fileName, is);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 从输入流读取文件
     *
     * @param destFilePath
     * @param is
     */
    public static void readInputStream(String destFilePath, InputStream is) {
        File file = new File(destFilePath);
        FileOutputStream fos = null;
        try {
            // A stream reporting no available bytes writes nothing and leaves any existing file in
            // place. Otherwise the old file is deleted and the buffer is sized to available(),
            // with the loop continuing until read returns -1.
            if (is.available() <= 0) {
                return;
            }
            if (file.exists()) {
                file.delete();
            }
            fos = new FileOutputStream(file);
            byte[] buffer = new byte[is.available()];
            int lenght = 0;
            while ((lenght = is.read(buffer)) != -1) {
                fos.write(buffer, 0, lenght);
            }
            fos.flush();
            fos.close();
            is.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }


    /**
     * 删除文件夹
     *
     * @param path
     */
    public static void deleteDir(String path) {
        final File file = new File(path);
        deleteDirWihtFile(file);
    }

    public static void deleteDirWihtFile(File dir) {
        // Returns silently for null, missing or non-directory input, so deleteDir on a plain file
        // path deletes nothing. Children are removed depth first so that the final delete acts on
        // an empty directory.
        if (dir == null || !dir.exists() || !dir.isDirectory())
            return;
        for (File file : dir.listFiles()) {
            if (file.isFile())
                file.delete(); // 删除所有文件
            else if (file.isDirectory())
                deleteDirWihtFile(file); // 递规的方式删除文件夹
        }
        dir.delete();// 删除目录本身
    }

    public static byte[] fileToBytes(String path) {
        File file = new File(path);
        // Stays null when the file cannot be opened or read, and null is returned in that case.
        byte[] buffer = null;
        ByteArrayOutputStream out = null;
        FileInputStream inStream = null;
        try {
            inStream = new FileInputStream(file);
            out = new ByteArrayOutputStream();
            byte[] b = new byte[1024];
            int len = 0;
            while ((len = inStream.read(b)) != -1) {
                out.write(b, 0, len);
            }
            buffer = out.toByteArray();
        } catch (FileNotFoundException e) {
            Log.e(TAG, e.getMessage());
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
        } finally {
            // The nested finally closes inStream even if closing out throws.
            try {
                if (null != out) {
                    out.close();
                }
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
            } finally {
                try {
                    if (null != inStream) {
                        inStream.close();
                    }
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        }
        return buffer;

    }

}
