/*
 * Holds one participant's meeting state as plain fields: tang ID, join type, mute and host-mute
 * flags, call and talking flags, and join time. Each getter and setter reads or writes its field
 * directly, with no checks. toString joins every value into a single line for logging.
 */
package com.sellelor.uc.biz.conf;

import java.io.Serializable;

public class MeetingAttribute implements Serializable {
	/**
	 * The class is Serializable, so changing this fixed value makes instances serialized earlier
	 * fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 3182206088366792314L;
	private int tangId;
	private int joinType;
	private boolean muteState;
	private boolean isMuteFromHost;
	private boolean callState;//true: calling  false:not calling
	private long joinTime;
	private boolean isTalking;
	
	public String toString(){
        StringBuilder sb = new StringBuilder();
        sb.append("MeetingAttribute->");
        sb.append(" TangId:").append(tangId);
        sb.append(" JoinType:").append(joinType);
        sb.append(" muteState:").append(muteState);
        sb.append(" IsMuteFromHost").append(isMuteFromHost);
        sb.append(" CallState").append(callState);
        sb.append(" JoinTime").append(joinTime);
        sb.append(" IsTalking").append(isTalking);
        
        return sb.toString();
    }
	
	public MeetingAttribute(){
		super();
	}

	public int getTangId() {
		return tangId;
	}

	public void setTangId(int tangId) {
		this.tangId = tangId;
	}

	public int getJoinType() {
		return joinType;
	}

	public void setJoinType(int joinType) {
		this.joinType = joinType;
	}

	public boolean isMuteState() {
		return muteState;
	}

	public void setMuteState(boolean muteState) {
		this.muteState = muteState;
	}

	public boolean isMuteFromHost() {
		return isMuteFromHost;
	}

	public void setMuteFromHost(boolean isMuteFromHost) {
		this.isMuteFromHost = isMuteFromHost;
	}

	/**
	 * The getter is named isCalling while the setter is setCallState, and both work on the same
	 * callState field.
	 */
	public boolean isCalling() {
		return callState;
	}

	public void setCallState(boolean callState) {
		this.callState = callState;
	}

	public long getJoinTime() {
		return joinTime;
	}

	public void setJoinTime(long joinTime) {
		this.joinTime = joinTime;
	}

	public boolean isTalking() {
		return isTalking;
	}

	public void setTalking(boolean isTalking) {
		this.isTalking = isTalking;
	}


}
