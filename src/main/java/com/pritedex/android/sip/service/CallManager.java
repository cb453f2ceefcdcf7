/*
 * Tracks the call in progress and the most recently ended call as CallInfo objects, guarding both
 * references with the manager's own monitor. An outgoing call is created with callId -1 and state
 * "init", so updateCallId must run before the id-checked update methods can match it. An incoming
 * call is stored exactly as supplied. cancelCallMng marks the call as not alive and moves it to
 * the last-call slot, leaving no current call until the next create.
 */
package com.pritedex.android.sip.service;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.pritedex.android.log.MarketLog;
import com.pritedex.android.utils.BitmapUtils;

public class CallManager {
	/**
	 * Result codes for starting a VoIP call: 0 is success, -1 is a generic failure, and 1 to 5 are
	 * specific refusals.
	 */
	public static final int MAKE_VOIP_CALL_FAILED_CLOSED = 1;
	public static final int MAKE_VOIP_CALL_FAILED_NOT_SUPPORT_3G_4G = 2;
	public static final int MAKE_VOIP_CALL_FAILED_BUSY = 3;
	public static final int MAKE_VOIP_CALL_FAILED_SIP_STARTING = 4;
	// 权限问题拨打失败
	public static final int MAKE_VOIP_CALL_PERMISSION_DENIED = 5;

	// 拨打电话成功
	public static final int MAKE_VOIP_CALL_SUCCESS = 0;
	// 拨打失败
	public static final int MAKE_VOIP_CALL_FAILED = -1;

	/**
	 * Null between cancelCallMng and the next create. lastCallInfo is never null, because it
	 * starts as a blank CallInfo and is only replaced by a non-null current call.
	 */
	private CallInfo currentCallInfo;
	private CallInfo lastCallInfo;

	/**
	 * Both slots start as blank CallInfo objects, so before any call hasCallAlive is false (alive
	 * defaults to false) and getLastCallInfo returns an empty record.
	 */
	public CallManager() {
		currentCallInfo = new CallInfo();
		lastCallInfo = new CallInfo();
	}

	// 结束当前通话，并将其保存为上一次通话
	public void cancelCallMng() {
		// With no current call this does nothing, so a repeated cancel never overwrites the last
		// call with null.
		synchronized (this) {
			if (currentCallInfo != null) {
				currentCallInfo.setAlive(false);
				lastCallInfo = currentCallInfo;
				currentCallInfo = null;
			}
		}
	}

	// 接到呼入时直接拿到CallInfo
	public void createNewInCallInfo(final CallInfo info) {
		synchronized (this) {
			synchronized (this) {
				// Keeps the caller's object itself, so later updates made here are visible to the
				// caller. Any previous current call is dropped without being moved to
				// lastCallInfo.
				currentCallInfo = info;
			}
		}
	}

	// 创建不带自定义头的呼出通话对象
	public synchronized void createNewOutCallInfo(final String partnerContact,
			final String partnerName, final String partnerHead,
			final Bitmap partnerBitmap, final long create_time,
			final int videoType, final boolean recordfromMake) {
		// Passes withHeader false and empty header strings, so the only header this path can set
		// is the recording one.
		createNewOutCallInfo(partnerContact, partnerName, partnerHead,
				partnerBitmap, create_time, false, "", "", videoType,
				recordfromMake);
	}

	// 初步创建通话对象
	// 给出部分通话对象信息，其余信息在通话过程中依次补齐
	public void createNewOutCallInfo(final String partnerContact,
			final String partnerName, final String partnerHead,
			final Bitmap partnerBitmap, final long create_time,
			final boolean withHeader, final String headerName,
			final String headerValue, final int videoType,
			final boolean recordfromMake) {
		synchronized (this) {
			synchronized (this) {
				// Replaces any existing current call without saving it as the last call.
				currentCallInfo = new CallInfo();
				// -1 marks the id as unassigned; id-checked updates that carry a real id fail
				// until updateCallId replaces it.
				currentCallInfo.setCallId(-1);
				currentCallInfo.setCallState("init");
				currentCallInfo.setIncoming(false);
				currentCallInfo.setHold(false);
				currentCallInfo.setAlive(true);
				currentCallInfo.setPartnerContact(partnerContact);
				currentCallInfo.setPartnerName(partnerName);
				currentCallInfo.setPartnerHead(partnerHead);
				currentCallInfo.setPartnerBitmap(partnerBitmap);
				currentCallInfo.setCreateTime(create_time);
				currentCallInfo.setAcceptTime(0);
				currentCallInfo.setReject(false);
				currentCallInfo.setRecordFromMake(false);
				currentCallInfo.setWithHeader(false);
				// Recording requested at dial time is signalled with the header X-Recording: 1.
				if (recordfromMake) {
					currentCallInfo.setRecordFromMake(true);
					currentCallInfo.setWithHeader(true);
					currentCallInfo.setHeaderName("X-Recording");
					currentCallInfo.setHeaderValue("1");
				}
				// A custom header applies only when both name and value are non-empty, and it then
				// overwrites the recording header's name and value while recordFromMake stays
				// true. For example, recordfromMake true with "X-A" and "b" ends with the header
				// X-A: b.
				if (withHeader && !TextUtils.isEmpty(headerName)
						&& !TextUtils.isEmpty(headerValue)) {
					currentCallInfo.setWithHeader(withHeader);
					currentCallInfo.setHeaderName(headerName);
					currentCallInfo.setHeaderValue(headerValue);
				}
				currentCallInfo.setHasVideo(videoType);
				// Only video type 1 starts with video enabled; any other value, such as 0 or 2,
				// leaves it off.
				currentCallInfo
						.setVideoEnable(videoType == 1);
				// Picks camera index 1 when PBXService reports more than one camera, and index 0
				// otherwise.
				currentCallInfo
						.setCameraIndex(PBXService.getInstance()
								.getCameraNumber() > 1 ? 1 : 0);
			}
		}
	}

	// 获取当前通话信息
	public CallInfo getCurrentCallInfo() {
		// Returns the tracked object rather than a copy, so changes made through it alter the
		// current call directly. It is null after cancelCallMng.
		synchronized (this) {
			return currentCallInfo;
		}
	}

	// 获取上一次通话信息
	public CallInfo getLastCallInfo() {
		synchronized (this) {
			return lastCallInfo;
		}
	}

	// 判断当前通话是否存活
	public boolean hasCallAlive() {
		// Also false when there is no current call, for example right after cancelCallMng.
		synchronized (this) {
			if (currentCallInfo != null) {
				return currentCallInfo.isAlive();
			}
			return false;
		}
	}

	// 更新接听时间
	public boolean setAcceptTime(final int call_id, final long accept_Time) {
		// The same pattern is used by every id-checked update below. A different call_id is logged
		// and returns false, leaving the current call untouched. If there is no current call, the
		// method returns false without logging.
		synchronized (this) {
			if (currentCallInfo != null) {
				if (currentCallInfo.getCallId() != call_id) {
					MarketLog.e("[PRITEDEX]CallManager", "setAcceptTime failed, callId = " + call_id);
					return false;
				}
				currentCallInfo.setAcceptTime(accept_Time);
				return true;
			}
			return false;
		}
	}

	// 更新通话创建时间
	public boolean setCreateTime(final int call_id, final long create_time) {
		synchronized (this) {
			if (currentCallInfo != null) {
				if (currentCallInfo.getCallId() != call_id) {
					// Unlike the other updates, a mismatched id here is logged at warning level
					// rather than error.
					MarketLog.w("[PRITEDEX]CallManager", "setCreateTime failed, callId = " + call_id);
					return false;
				}
				currentCallInfo.setCreateTime(create_time);
				return true;
			}
			return false;
		}
	}

	public void setEndTime(final int call_id, final long end_time) {
		synchronized (this) {
			if (currentCallInfo != null) {
				if (currentCallInfo.getCallId() != call_id) {
					MarketLog.e("[PRITEDEX]CallManager", "setEndTime failed, callId = " + call_id);
					return;
				}
			}
		}
	}

	// 更新录音开始时间
	public boolean setRecordStartTime(final int call_id,
			final long record_start_time) {
		synchronized (this) {
			if (currentCallInfo != null) {
				if (currentCallInfo.getCallId() != call_id) {
					MarketLog.e("[PRITEDEX]CallManager", "setRecordStartTime failed, callId = " + call_id);
					return false;
				}
				currentCallInfo.setRecordStartTime(record_start_time);
				return true;
			}
			return false;
		}
	}

	// 通话是否存活
	public boolean updateCallAlive(final int call_id, final boolean isAlive) {
		synchronized (this) {
			if (currentCallInfo != null) {
				if (currentCallInfo.getCallId() != call_id) {
					MarketLog.e("[PRITEDEX]CallManager", "updateCallAlive failed, callId = " + call_id);
					return false;
				}
				currentCallInfo.setAlive(isAlive);
				return true;
			}
			return false;
		}
	}

	// 更新call_id
	public boolean updateCallId(final int call_id) {
		// The only update without an id check: it assigns the given id to whatever call is
		// current. This is how an outgoing call's -1 gets replaced.
		synchronized (this) {
			if (currentCallInfo != null) {
				currentCallInfo.setCallId(call_id);
				return true;
			}
			return false;
		}
	}

	// 更新当前通话对方姓名头像
	public boolean updateCallNameAndHead(final int call_id,
			final String partnerName, final String partnerHead,
			final Bitmap partnerBitmap) {
		synchronized (this) {
			if (currentCallInfo != null) {
				if (currentCallInfo.getCallId() != call_id) {
					MarketLog.e("[PRITEDEX]CallManager", "updateCallNameAndHead failed, callId = " + call_id);
					return false;
				}
				// Name and head are overwritten even when null. A null bitmap keeps the existing
				// one. A non-null bitmap is stored as the result of BitmapUtils.getBitmapThumbnail
				// at 200 by 200, not as passed.
				currentCallInfo.setPartnerName(partnerName);
				currentCallInfo.setPartnerHead(partnerHead);
				if (partnerBitmap != null) {
					Bitmap thumbnailBitmap = BitmapUtils
							.getBitmapThumbnail(partnerBitmap, 200, 200);
					currentCallInfo.setPartnerBitmap(thumbnailBitmap);
				}
				return true;
			}
			return false;
		}
	}

	// 更新通话状态
	public boolean updateCallState(final int call_id, final String call_state) {
		synchronized (this) {
			if (currentCallInfo != null) {
				if (currentCallInfo.getCallId() != call_id) {
					MarketLog.e("[PRITEDEX]CallManager", "updateCallState failed, callId = " + call_id);
					return false;
				}
				currentCallInfo.setCallState(call_state);
				return true;
			}
			return false;
		}
	}

	// 更新当前通话UUID
	public boolean updateCallUUID(final int call_id, final String callUUID) {
		synchronized (this) {
			if (currentCallInfo != null) {
				if (currentCallInfo.getCallId() != call_id) {
					MarketLog.e("[PRITEDEX]CallManager", "updateCallUUID failed, callId = " + call_id);
					return false;
				}
				currentCallInfo.setCallUUID(callUUID);
				return true;
			}
			return false;
		}
	}

	// 视频摄像头索引变化
	public boolean updateCameraIndex(final int call_id, final int cameraIndex) {
		synchronized (this) {
			if (currentCallInfo != null) {
				if (currentCallInfo.getCallId() != call_id) {
					MarketLog.e("[PRITEDEX]CallManager", "updateCameraIndex failed, callId = " + call_id);
					return false;
				}
				currentCallInfo.setCameraIndex(cameraIndex);
				return true;
			}
			return false;
		}
	}

	// 修改保持当前通话状态
	public boolean updateHoldState(final int call_id, final boolean isHold) {
		synchronized (this) {
			if (currentCallInfo != null) {
				if (currentCallInfo.getCallId() != call_id) {
					MarketLog.e("[PRITEDEX]CallManager", "updateHoldState failed, callId = " + call_id);
					return false;
				}
				currentCallInfo.setHold(isHold);
				return true;
			}
			return false;
		}
	}

	// 修改静音状态和静音级别
	public boolean updateMuteState(final int call_id, final boolean isMute,
			final int muteLevel) {
		synchronized (this) {
			if (currentCallInfo != null) {
				if (currentCallInfo.getCallId() != call_id) {
					MarketLog.e("[PRITEDEX]CallManager", "updateMuteState failed, callId = " + call_id);
					return false;
				}
				// The mute flag and mute level are set together within one locked step.
				currentCallInfo.setMute(isMute);
				currentCallInfo.setMuteLevel(muteLevel);
				return true;
			}
			return false;
		}
	}

	// 更新是否需要重启
	public boolean updateNeedRestart(final int call_id,
			final boolean needRestart) {
		synchronized (this) {
			if (currentCallInfo != null) {
				if (currentCallInfo.getCallId() != call_id) {
					MarketLog.e("[PRITEDEX]CallManager", "updateNeedRestart failed, callId = " + call_id);
					return false;
				}
				currentCallInfo.setNeedRestart(needRestart);
				return true;
			}
			return false;
		}
	}

	// 更新录音状态
	public boolean updateRecordState(final int call_id,
			final boolean recordFromMake) {
		synchronized (this) {
			if (currentCallInfo != null) {
				if (currentCallInfo.getCallId() != call_id) {
					MarketLog.e("[PRITEDEX]CallManager", "updateRecordState failed, callId = " + call_id);
					return false;
				}
				// Sets the recording flag. True also marks the call as having a recording, which
				// stays marked after recording stops.
				currentCallInfo.setIsRecording(recordFromMake);
				return true;
			}
			return false;
		}
	}

	// 更新拒接状态状态
	public boolean updateRejectState(final int call_id, final boolean isReject) {
		synchronized (this) {
			if (currentCallInfo != null) {
				if (currentCallInfo.getCallId() != call_id) {
					MarketLog.e("[PRITEDEX]CallManager", "updateRejectState failed, callId = " + call_id);
					return false;
				}
				currentCallInfo.setReject(isReject);
				return true;
			}
			return false;
		}
	}

	// 修改视频开启状态
	public boolean updateVideoEnableState(final int call_id,
			final boolean videoEnable) {
		synchronized (this) {
			if (currentCallInfo != null) {
				if (currentCallInfo.getCallId() != call_id) {
					MarketLog.e("[PRITEDEX]CallManager", "updateVideoEnableState failed, callId = " + call_id);
					return false;
				}
				// Changes only the enabled flag; the video type chosen at creation is kept.
				currentCallInfo.setVideoEnable(videoEnable);
				return true;
			}
			return false;
		}
	}
}
