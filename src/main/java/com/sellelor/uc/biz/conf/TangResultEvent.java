/*
 * Pairs an event id and an error code with an optional TangResult. The constructor's eventId
 * argument is stored in the field evnetId.
 */
package com.sellelor.uc.biz.conf;

public class TangResultEvent {
    public int evnetId;    
    public int errorCode;
    public TangResult result;

    public TangResultEvent(int eventId, int errorCode, TangResult result){
        this.evnetId = eventId;
        this.errorCode = errorCode;
        this.result = result;
    }
    
    public TangResultEvent(){
        
    }
}
