package com.sellelor.tasksdk.core.entity;

import com.sellelor.tasksdk.core.entity.internal.ManifestInternal;
import com.sellelor.tasksdk.core.entity.internal.MfMemInternal;
import com.sellelor.tasksdk.core.entity.internal.MfThirdInternal;

import java.util.List;

/**
 * 创建会议清单的结果
 */
public class MfThirdCreateResult {
    public ManifestInternal manifestInternal;
    public List<MfMemInternal> mfMemInternalList;
    public MfThirdInternal mfThirdInternal;

    public MfThirdCreateResult(ManifestInternal manifestInternal, List<MfMemInternal> mfMemInternalList, MfThirdInternal mfThirdInternal) {
        this.manifestInternal = manifestInternal;
        this.mfMemInternalList = mfMemInternalList;
        this.mfThirdInternal = mfThirdInternal;
    }
}
