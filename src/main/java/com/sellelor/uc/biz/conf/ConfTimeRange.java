/*
 * Holds one titled time span with its type, status and repeat type; isEndAfterStart reports
 * whether the end lies strictly after the start.
 */
package com.sellelor.uc.biz.conf;

public class ConfTimeRange {
    
    public long recordId;
    public String title;
    public String description;
    public String remark;
    public String location;
    public long startTime;
    public long endTime;
    public int type;
    public int status;
    public int repeatType;
    public long updateTime;
    
    public boolean isEndAfterStart() {
        if (endTime > startTime) {
            return true;
        }
        return false;
    }
}
