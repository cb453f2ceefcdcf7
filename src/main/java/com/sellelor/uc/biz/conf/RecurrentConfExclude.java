/*
 * Serializable record of one date excluded from a recurring meeting, with its meeting id, sequence
 * number and replacing meeting id in public fields.
 */
package com.sellelor.uc.biz.conf;

import java.io.Serializable;

/**
 * 周期性会议例外日期信息
 * 
 */
public class RecurrentConfExclude implements Serializable {
    private static final long serialVersionUID = -1331448755243125872L;

    public int id;
    public int confID;

    /**
     * 周期性会议例外日期
     */
    public long excludeDate;

    public int excludeSeqNum;
    public int replaceConfID;
}
