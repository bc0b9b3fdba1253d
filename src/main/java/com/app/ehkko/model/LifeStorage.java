/*
 * Describes one stored file by id, name, type and size, all kept as strings, so the size is text
 * rather than a number. Only the name can be set here.
 */
package com.app.ehkko.model;

public class LifeStorage {

    private String fileId;
    private String fileName;
    private String fileType;
    private String fileSize;

    public String getFileId() {
        return fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileType() {
        return fileType;
    }

    public String getFileSize() {
        return fileSize;
    }
}
