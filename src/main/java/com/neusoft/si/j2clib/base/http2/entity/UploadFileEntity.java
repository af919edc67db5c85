/*
 * Immutable description of one file part of an upload: the form field name, the file name to send
 * and the local path to read.
 */
package com.neusoft.si.j2clib.base.http2.entity;

/**
 * 上传的文件：表单字段名、文件名、本地文件路径
 */
public class UploadFileEntity {
    private String name;
    private String fileName;
    private String filePath;

    public UploadFileEntity(String name, String fileName, String filePath) {
        this.name = name;
        this.fileName = fileName;
        this.filePath = filePath;
    }

    public String getName() {
        return name;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }
}
