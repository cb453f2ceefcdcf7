/*
 * Holds one file summary record: its id, source URL, file name, suffix and a count that numbers
 * files sharing a name and suffix. FileLocalPathHelper creates these records, looks them up by URL
 * or by name and suffix, and builds save paths from the name, count and suffix.
 */
package com.sellelor.uc.biz.msgmgr;

/**
 * 
 * 描述 ： 文件简要信息，用于纪录文件的基本信息
 */
public class FileSummaryInfo
{

    // Fields
    private int    fileId;

    /**
     * Source URL of the file; FileLocalPathHelper finds existing records by this value.
     */
    private String fsUrl;

    private String fileName;

    private String fileSuffix;

    // 文件名与后缀相同、fsUrl不同的文件序号
    private int    count;

    // Constructors

    /** default constructor */
    public FileSummaryInfo()
    {
        // Leaves every field at its default: fileId 0, count 0 and null strings.
        super();
    }

    /**
     * 构造函数，fileId 仅在大于 0 时赋值
     */
    public FileSummaryInfo(int fileId, String fsUrl, String fileName, String fileSuffix, int count)
    {
        super();
        // A fileId of 0 or less leaves the default 0; FileLocalPathHelper always passes 0 when
        // creating records.
        if (fileId > 0)
        {
            this.fileId = fileId;
        }
        this.fsUrl = fsUrl;
        this.fileName = fileName;
        this.fileSuffix = fileSuffix;
        // Count 0 means the file's path carries no "(n)" part when FileLocalPathHelper builds it.
        this.count = count;
    }

    public int getFileId()
    {
        return this.fileId;
    }

    public void setFileId(int fileId)
    {
        this.fileId = fileId;
    }

    public String getFsUrl()
    {
        return this.fsUrl;
    }

    public void setFsUrl(String fsUrl)
    {
        this.fsUrl = fsUrl;
    }

    public String getFileName()
    {
        return this.fileName;
    }

    public void setFileName(String fileName)
    {
        this.fileName = fileName;
    }

    public String getFileSuffix()
    {
        return this.fileSuffix;
    }

    public void setFileSuffix(String fileSuffix)
    {
        this.fileSuffix = fileSuffix;
    }

    public int getCount()
    {
        return this.count;
    }

    public void setCount(int count)
    {
        this.count = count;
    }

    @Override
    public String toString()
    {
        // Used in FileLocalPathHelper's log lines to show a matched record.
        return "FileSummaryInfo{" + "fileId=" + fileId + ", fsUrl='" + fsUrl + '\'' + ", fileName='" + fileName + '\''
        + ", fileSuffix='" + fileSuffix + '\'' + ", count=" + count + '}';
    }
}
