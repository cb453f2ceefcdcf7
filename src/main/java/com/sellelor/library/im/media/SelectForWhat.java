package com.sellelor.library.im.media;

import android.content.Context;
import android.os.Bundle;

import com.sellelor.base.log.AppLog;
import com.sellelor.library.im.data.BaseData;

import java.io.Serializable;
import java.util.List;

/**
 * Description：媒体用途选择基类<br>
 */
public class SelectForWhat implements Serializable {
    /**
     * Serializable so it can travel as an Intent extra. The base onFinish only logs, so subclasses
     * must override it.
     */
    protected static final String TAG = SelectForWhat.class.getSimpleName();

    private boolean multiSelect = false; //是否多选
    private String title;   //标题
    /**
     * 209715200 is 200 × 1024 × 1024.
     */
    private int maxSize = 209715200;
    /**
     * The defaults here match the ones ImageSelectPreviewActivity falls back to when its extras
     * are absent.
     */
    private int maxCount = 8; //最大数量

    private int maxDuration = 60;   //最大时长
    private boolean compressible = true;  //可压缩的
    private boolean showPreview = true;    //是否系统预览
    private boolean allowCapture = true;    //是否允许拍摄
    private boolean allowVideo = false;    //是否允许视频
    private int selectType = 0; //选择类型


    /**
     * 完成选择，这是个空实现，子类需要重载
     */
    public void onFinish(Context context, Bundle bundle, List<BaseData> baseData) {
        // A multi-select confirmation does nothing beyond this log unless a subclass overrides it.
        AppLog.error(TAG, "onFinish->invalid call to not implemented method: %s, %s", bundle, baseData);
    }

    /**
     * @return the multiSelect
     */
    public boolean isMultiSelect() {
        return multiSelect;
    }

    /**
     * @param multiSelect the multiSelect to set
     */
    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    /**
     * @return the maxCount
     */
    public int getMaxCount() {
        return maxCount;
    }

    /**
     * @return the compressible
     */
    public boolean isCompressible() {
        return compressible;
    }

    /**
     * @return the showPreview
     */
    public boolean isShowPreview() {
        return showPreview;
    }

    /**
     * @param showPreview the showPreview to set
     */
    public void setShowPreview(boolean showPreview) {
        this.showPreview = showPreview;
    }

    /**
     * @return the allowVideo
     */
    public boolean isAllowVideo() {
        return allowVideo;
    }

    /**
     * @param allowVideo the allowVideo to set
     */
    public void setAllowVideo(boolean allowVideo) {
        this.allowVideo = allowVideo;
    }

    /**
     * @param selectType the selectType to set
     */
    public void setSelectType(int selectType) {
        this.selectType = selectType;
    }

    /**
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * Single select is decided by selectType equal to 1, not by multiSelect. The two are set
     * independently.
     */
    public boolean isSingleSelect() {
        return selectType == 1;
    }
}
