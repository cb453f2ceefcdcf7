/*
 * Holds one file_summary_info row: the URL, the directory, the base name without extension, the
 * extension, and a duplicate counter. DownloadPathManager inserts that counter as "(n)" before the
 * extension whenever it is above zero.
 */
package com.sellelor.base.db;

public class FileSummaryInfo {
    /**
     * Stays 0 until read from the database; 0 tells the DAO to let SQLite assign the id.
     */
    private int fileId;
    private String fileUrl;
    private String filePath;
    private String fileName;
    private int count;
    private String fileSuffix;

    public FileSummaryInfo() {
    }

    /**
     * A fileId of 0 or below is ignored and leaves the default 0; note that suffix comes before
     * count in the parameter order.
     */
    public FileSummaryInfo(int fileId, String fileUrl, String filePath, String fileName, String suffix, int count) {
        if (fileId > 0) {
            this.fileId = fileId;
        }
        this.fileUrl = fileUrl;
        this.fileName = fileName;
        this.filePath = filePath;
        this.fileSuffix = suffix;
        this.count = count;
    }

    public int getFileId() {
        return fileId;
    }

    public void setFileId(int fileId) {
        this.fileId = fileId;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileSuffix() {
        return fileSuffix;
    }

    public void setFileSuffix(String fileSuffix) {
        this.fileSuffix = fileSuffix;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
