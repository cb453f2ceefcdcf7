/*
 * Picks the local path under the docs directory where a downloaded file is saved. A URL that
 * already has a FileSummaryInfo record reuses the path built from that record. Otherwise a new
 * record is stored for the URL, numbered one past the record found for the same name and suffix,
 * so files with equal names from different URLs get paths like "report(1).pdf". If either the URL
 * lookup or the insert fails, the path is derived from the URL instead.
 */
package com.sellelor.uc.biz.msgmgr;

import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.DirectoryManager;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.db.FileSummaryInfoDAO;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.FileNameUtil;
import com.sellelor.uc.base.util.FileUtil;
import com.sellelor.uc.base.util.StringUtil2;

public class FileLocalPathHelper
{

    /**
     * A null suffix still leaves the trailing ".", e.g. "<name>."; otherwise the suffix's base
     * name is lowercased, so "PDF" gives "<name>.pdf".
     */
    public String buildSavePath(String url, String suffix)
    {
        return DirectoryManager.getDocsDir() + FileNameUtil.fromUrl(url) + "." + (suffix == null ? "" : baseName(suffix).toLowerCase());
    }

    /**
     * Keeps the text after the last '/' or '\\', e.g. "a/b\\c.txt" gives "c.txt"; names without a
     * separator come back unchanged and null stays null.
     */
    private static String baseName(String name)
    {
        if (name == null)
        {
            return null;
        }
        int index = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        return index >= 0 ? name.substring(index + 1) : name;
    }

    public String getLocalSavePath(String fileName, String fileUrl)
    {
        LogUtil.info("FileLocalPathHelper", "getLocalSavePath -> name = %s, url = %s", fileName, fileUrl);
        fileName = baseName(fileName);
        String suffix = FileUtil.getFileSuffix(fileName);
        // Lowercasing makes "Report.PDF" and "Report.pdf" share one suffix "pdf" in the lookups
        // below.
        suffix = suffix == null ? "" : suffix.toLowerCase();
        String name = FileUtil.getFileNameWithoutSuffix(fileName);
        ReturnMessage result = AppFactory.getDao(FileSummaryInfoDAO.class).queryByFileUrl(fileUrl);
        if (!result.isSuccess())
        {
            return buildSavePath(fileUrl, suffix);
        }
        FileSummaryInfo existFileSummaryInfo = (FileSummaryInfo) result.body;
        // A record for the same URL means this file was placed before, so the same path is
        // returned again.
        if (null != existFileSummaryInfo)
        {
            LogUtil.info("FileLocalPathHelper", "getLocalSavePath -> exsistFileSummaryInfo = " + existFileSummaryInfo);
            return buildPathFromSummary(existFileSummaryInfo);
        }

        FileSummaryInfo newFileSummaryInfo;
        result = AppFactory.getFileSummaryInfoDAO().queryByFileName(name, suffix);
        if (result.isSuccess() && (result.body != null))
        {
            int cnt = 0;
            existFileSummaryInfo = (FileSummaryInfo) result.body;
            if (existFileSummaryInfo != null)
            {
                LogUtil.info("FileLocalPathHelper", "getLocalSavePath -> existFileSummaryInfo = " + existFileSummaryInfo);
                cnt = existFileSummaryInfo.getCount();
            }
            // For "report.pdf" with an existing record of count 1, the new record gets count 2 and
            // the path ".../report(2).pdf".
            newFileSummaryInfo = new FileSummaryInfo(0, fileUrl, name, suffix, ++cnt);
        }
        else
        {
            // The first file with this name and suffix gets count 0, so its path has no "(n)"
            // part.
            newFileSummaryInfo = new FileSummaryInfo(0, fileUrl, name, suffix, 0);
        }

        // The new record is stored before its path is returned, so a later call for the same URL
        // finds it in the first lookup.
        if (!AppFactory.getFileSummaryInfoDAO().insertFileSummaryInfo(newFileSummaryInfo).isSuccess())
        {
            return buildSavePath(fileUrl, suffix);
        }

        return buildPathFromSummary(newFileSummaryInfo);
    }

    /**
     * Joins docs directory, base file name, "(count)" when the count is positive and "." plus
     * suffix when the suffix is not empty; name "report", count 2 and suffix "pdf" give
     * "report(2).pdf".
     */
    private String buildPathFromSummary(FileSummaryInfo fsInfo)
    {
        StringBuffer fullPath = new StringBuffer();
        fullPath.append(DirectoryManager.getDocsDir());
        fullPath.append(baseName(fsInfo.getFileName()));
        if (fsInfo.getCount() > 0)
        {
            fullPath.append("(" + fsInfo.getCount() + ")");
        }
        if (!StringUtil2.isEmpty(fsInfo.getFileSuffix()))
        {
            fullPath.append(".");
            fullPath.append(baseName(fsInfo.getFileSuffix()));
        }

        return fullPath.toString();
    }
}
