/*
 * Carries an event id, an extended id and a data map for one event, set through either constructor
 * and read through public fields.
 */
package com.sellelor.uc.biz.conf;

import com.sellelor.uc.base.common.TangConstants;

import java.util.Map;

/**
 * 上传，下载，文件其他事件处理类
 * 
 */
public class TangDataEvent {
    public int eventId;
    public int eventExtendId;
    public Map<String, Object> data;
    
    public TangDataEvent(int eventId, int eventExtendId, Map<String, Object> data) {
        this.eventId = eventId;
        this.eventExtendId = eventExtendId;
        this.data = data;
    }
    
    public TangDataEvent(){
        
    }
    
    /**
     * Shows the id next to its display code from TangConstants and the extended id, and leaves the
     * data map out of the text.
     */
    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("EventId : ").
            append(this.eventId).
            append(" as ").
            append(TangConstants.getDiaplayCode(this.eventId)).
            append(" EventExtendId :").
            append(this.eventExtendId);
        return stringBuilder.toString();
    }

}
