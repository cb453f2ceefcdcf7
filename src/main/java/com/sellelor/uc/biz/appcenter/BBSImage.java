/*
 * Serializable image attachment carrying original and annotated file paths, their remote urls, two
 * upload states, location, annotation dots and audit fields. equals and hashCode use the same five
 * fields (uid, fileUrl, fileUrl2, fileDesc and createTime), so images that differ only in paths,
 * states, progress or flags are equal and hash alike. clone and copy return a shallow field copy.
 */
package com.sellelor.uc.biz.appcenter;

import java.io.Serializable;
import java.util.ArrayList;

public class BBSImage implements Serializable, Cloneable
{
    public String uid;
    public String filePath = ""; /*原始文件路径*/
    public String filePath2 = ""; /*标注好的文件路径*/
    public String fileUrl = ""; /*原始图片url*/
    public String fileUrl2 = ""; /*标注好的文件地址*/
    public String fileDesc = ""; /*图片文字描述*/
    public long createTime;
    public boolean isTemp; /*是否为临时文件*/
    /**
     * BBSPostilActivity's upload broadcasts set these values; 0 is the value before any upload.
     */
    public int state = 0; /*文件上传状态， 1:上传中， 2：上传成功， 3：上传失败*/
    public int state2 = 0; /*标注文件上传状态*/
    public String address = ""; /*地址*/
    public double latitude; /*纬度*/
    public double longitude; /*经度*/
    public int fileType = 1; /*文件类型*/
    public String action = "update"; /*编辑动作*/
    public int progress; /*上传进度*/
    /**
     * Starts as an empty list; a copy made by copy or clone shares this same list, so a dot added
     * through one object shows up in the other.
     */
    public ArrayList<PostilDot> postilDots = new ArrayList<>(); /*文档标注点信息*/
    public int position;
    public String auditOpinion = ""; /*审批理由*/
    public boolean canDelete; /*是否可以删除图片*/
    public int status = 9;/*状态值*/
    public boolean selected; /*是否选中*/

    /**
     * Delegates to copy, so the declared checked exception can surface only as a RuntimeException.
     */
    @Override
    public Object clone() throws CloneNotSupportedException
    {
        return copy();
    }


    @Override
    public String toString()
    {
        return "BBSImage{" + "uid='" + uid + '\'' + ", filePath='" + filePath + '\'' + ", filePath2='" + filePath2 + '\'' + ", fileUrl='" + fileUrl + '\'' + ", fileDesc='" + fileDesc + '\'' + ", createTime=" + createTime + ", isTemp=" + isTemp + ", progress=" + progress + ", state=" + state + ", state2=" + state2 + ", address='" + address + '\'' + ", latitude=" + latitude + ", longitude=" + longitude + ", fileType=" + fileType + ", action='" + action + '\'' + ", postilDots=" + postilDots + ", position=" + position + ", fileUrl2='" + fileUrl2 + '\'' + ", status='" + status + '\'' + ", auditOpinion='" + auditOpinion + '\'' + '}';
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (!(o instanceof BBSImage))
            return false;

        BBSImage bbsImage = (BBSImage) o;

        if (createTime != bbsImage.createTime)
            return false;
        if (uid != null ? !uid.equals(bbsImage.uid) : bbsImage.uid != null)
            return false;
        if (fileUrl != null ? !fileUrl.equals(bbsImage.fileUrl) : bbsImage.fileUrl != null)
            return false;
        if (fileUrl2 != null ? !fileUrl2.equals(bbsImage.fileUrl2) : bbsImage.fileUrl2 != null)
            return false;
        return fileDesc != null ? fileDesc.equals(bbsImage.fileDesc) : bbsImage.fileDesc == null;
    }

    @Override
    public int hashCode()
    {
        int result = uid != null ? uid.hashCode() : 0;
        result = 31 * result + (fileUrl != null ? fileUrl.hashCode() : 0);
        result = 31 * result + (fileUrl2 != null ? fileUrl2.hashCode() : 0);
        result = 31 * result + (fileDesc != null ? fileDesc.hashCode() : 0);
        // Folds the 64-bit createTime into an int by XOR of its halves, the same mix Long.hashCode
        // uses.
        result = 31 * result + (int) (createTime ^ (createTime >>> 32));
        return result;
    }

    public BBSImage copy()
    {
        try
        {
            // Strings are immutable, so sharing them is harmless; the postilDots list is the only
            // shared mutable field.
            return (BBSImage) super.clone();
        }
        catch (CloneNotSupportedException ex)
        {
            throw new RuntimeException(ex);
        }
    }


}
