package com.sellelor.uc.Interfaces.event;

import com.sellelor.uc.biz.conf.ConfSummInfo;
import com.sellelor.uc.biz.conf.ConfSummary;
import com.sellelor.uc.biz.conf.Conference;
import com.sellelor.uc.biz.msgmgr.InstantConference;

import java.util.List;

/**
 * 视频会议事件接口
 */
public interface IConferenceEvent {

	/**
	 * Same signature as the outer OnConferenceJoined, so one class can implement both.
	 */
	interface OnConferenceJoinedListener {

		/**
		 * 通知上层应用已成功加入会议 只要成功加入会议。则总是调用此方法通知上层应用
		 *
		 * @param confId
		 *            会议Id
		 */
		void OnConferenceJoined(int confId);
	}

	interface OnConferenceForwardedListener {

		/**
		 * 通知上层应用会议已在对端终端继续进行 当会议在其他终端继续进行时，调用此方法，上层应用需要退出会议。
		 *
		 * @param confId
		 *            会议Id
		 */
		void OnConferenceForwarded(int confId);
	}

	/**
	 * reason comes first; the outer OnConferenceAdded takes the same parameters.
	 */
	interface OnConferenceAddedListener {

		/**
		 * 会议在小助手端的添加通知
		 *
		 */
		void OnConferenceAdded(int reason, Conference conf);
	}

	/**
	 * Takes (reason, conf); the outer OnConferenceUpdated also takes a confId between them, so the
	 * two signatures do not line up.
	 */
	interface OnConferenceUpdatedListener {

		/**
		 * 会议在小助手端的更新通知
		 *
		 */
		void OnConferenceUpdated(int reason, Conference conf);
	}

	/**
	 * Takes (errorCode, conf); the outer OnConferenceCreated inserts confId as the second
	 * argument.
	 */
	interface OnConferenceCreatedListener {

		/**
		 * 会议在小助手端的创建完成通知
		 *
		 */
		void OnConferenceCreated(int errorCode, Conference conf);
	}

	interface OnConferenceListReceivedListener {

		/**
		 * 通知上层应用服务器返回当前用户的会议列表
		 *
		 * @param confList
		 *            会议列表
		 */
		void OnConferenceListReceived(int errorCode, List<Conference> confList);
	}

	/**
	 * errorCode comes first and each list entry is a boxed Integer, as in the outer method.
	 */
	interface OnSharedUserListReceivedListener {

		/**
		 * 通知上层应用服务器返回共享界面的用户账号列表
		 *
		 * @param userList
		 */
		void OnSharedUserListReceived(int errorCode, List<Integer> userList);
	}

	/**
	 * The order here is (errorCode, confId, description), but the outer OnConferenceCallError
	 * takes (confId, errorCode, description). Both ids are int, so a swapped call still compiles.
	 */
	interface OnConferenceCallErrorListener {

		/**
		 * 通知上层应用会议错误信息
		 *
		 * @param confId
		 *            会议Id
		 * @param errorCode
		 *            会议错误信息码
		 */
		void OnConferenceCallError(int errorCode, int confId, String description);
	}

	/**
	 * Takes (errorCode, confId, accessCode); the outer OnConferenceAccepted takes (acceptId,
	 * meetingvisitNo, confId). All are int, so passing one order to the other compiles but mixes
	 * the values.
	 */
	interface OnConferenceAcceptedListener {
		/**
		 * 创建者收到会议接受通知
		 * 
		 * @param errorCode
		 *            连接结果
		 * @param confId
		 *            会议id
		 */
		void OnConferenceAccepted(int errorCode, int confId, int accessCode);
	}

	/**
	 * Takes (errorCode, confId, refuserId) here against (rejectId, meetingvisitNo, confId) in the
	 * outer method; confId sits in a different slot.
	 */
	interface OnConferenceRejectedListener {

		/**
		 * 会议被拒通知
		 * 
		 * @param refuserId
		 *            拒绝人id
		 * @param confId
		 *            会议id
		 */
		void OnConferenceRejected(int errorCode, int confId, int refuserId);
	}

	/**
	 * Takes (errorCode, fromId, confId) here; the outer OnConferenceCanceled takes (confId,
	 * fromId, meetingvisitNo).
	 */
	interface OnConferenceCanceledListener {
		/**
		 * 会议被主持人取消通知
		 * 
		 * @param errorCode
		 *            取消原因
		 * @param confId
		 *            会议id
		 */
		void OnConferenceCanceled(int errorCode, int fromId, int confId);
	}

	/**
	 * Takes (error, confId) here; the outer OnConferenceDeleted takes (confId, handleId), with
	 * confId first.
	 */
	interface OnConferenceDeletedListener {
		/**
		 * 会议销毁通知
		 * 
		 * @param confId
		 *            会议id
		 */
		void OnConferenceDeleted(int error, int confId);
	}

	interface OnSummaryListForConferenceReceivedListener {

		/**
		 * 通知上层应用服务器返回会议中会议总结的信息 服务器返回一个会议中所有的summary的信息
		 * 
		 * @param errorCode
		 *            服务器返回码
		 * @param summList
		 *            会议summary的列表
		 */
		void OnSummaryListForConferenceReceived(int errorCode, List<ConfSummary> summList);
	}

	interface OnConferenceSummaryInfoReceivedListener {

		/**
		 * 通知上层服务器返回会议的录制的总结以及总结的详细信息
		 * 
		 * @param errorCode
		 *            服务器返回码
		 * @param confSummInfo
		 *            会议的总结信息
		 */
		void OnConferenceSummaryInfoReceived(int errorCode, ConfSummInfo confSummInfo);
	}

	interface OnConferenceListForGroupReceivedListener {

		/**
		 * 客户端需要请求群组会议
		 * 
		 * @param confList
		 *            会议列表
		 */
		void OnConferenceListForGroupReceived(int errorCode, List<Conference> confList);
	}

	interface OnConferenceDetailReceivedListener {

		/**
		 * 服务器返回多个会议的会议信息
		 * 
		 * @param errorCode
		 *            服务器返回码
		 * @param confList
		 *            返回的会议信息
		 */
		void OnConferenceDetailReceived(int errorCode, List<Conference> confList);
	}

	/**
	 * confId is a long here and in the outer method, unlike the int ids elsewhere in this
	 * interface.
	 */
	interface OnConferenceRemindReceivedListener {

		/**
		 * 服务器向客户端发起会议提醒
		 * 
		 * @param confId
		 *            会议id
		 */
		void OnConferenceRemindReceived(int errorCode, long confId);
	}

	interface OnConferenceInvitationReceivedListener {

		/**
		 * 首次通知与会者，收到会议通知
		 * 
		 * @param fromId
		 *            发送者Id
		 * @param conf
		 *            会议对象
		 */
		void OnConferenceInvitationReceived(int fromId, Conference conf);
	}

	interface OnInstantConferenceInvitationReceivedListener {

		/**
		 * 被邀请人收到的即时会议邀请
		 * 
		 * @param fromId
		 *            邀请人id
		 * @param conf
		 *            会议对象
		 */
		void OnInstantConferenceInvitationReceived(int fromId, InstantConference conf);
	}

	interface OnInstantConferenceAcceptedListener {

		/**
		 * 即时会议邀请接受通知
		 * 
		 * @param accepterId
		 *            接受者id
		 * @param confId
		 *            会议id
		 * @param sessionId
		 *            邀请消息id
		 * @param isFormer
		 *            是否为发起人
		 */
		void OnInstantConferenceAccepted(int accepterId, int confId, int sessionId, boolean isFormer);
	}

	/**
	 * This method is named OnInstantonferenceRejected, so it does not match the outer
	 * OnInstantConferenceRejected; a class implementing both must define each.
	 */
	interface OnInstantConferenceRejectedListener {

		/**
		 * 即时会议邀请拒绝通知
		 * 
		 * @param rejecterId
		 *            拒绝者id
		 * @param confId
		 *            会议id
		 * @param isFormer
		 *            是否为发起人
		 */
		void OnInstantonferenceRejected(int rejecterId, int confId, boolean isFormer);
	}

	/**
	 * 当会议在其他终端继续进行时，调用此方法，上层应用需要退出会议。 此方法同{@link IConferenceEvent.OnConferenceForwardedListener}
	 * 
	 * @param confId
	 *            会议Id
	 */
	public void OnConferenceForwarded(int confId);

	/**
	 * 服务器返回当前用户的会议列表
	 * 
	 * @param confList
	 *            会议列表
	 */
	public void OnConferenceListReceived(int errorCode, List<Conference> confList);

	/**
	 * 通知上层应用创建会议成功
	 * 
	 * @param confId
	 *            会议Id
	 * @param errorCode
	 */
	public void OnConferenceCreated(int errorCode, int confId, Conference conf);

	/**
	 * 会议在小助手端的添加通知
	 */
	public void OnConferenceAdded(int reason, Conference conf);

	/**
	 * 会议在小助手端的更新通知
	 */
	public void OnConferenceUpdated(int reason, int confId, Conference conf);

	/**
	 * 通知上层应用已成功加入会议
	 *
	 * @param confId
	 *            会议Id
	 */
	public void OnConferenceJoined(int confId);

	/**
	 * 服务器返回群组的会议列表
	 *
	 * @param confList
	 *            会议列表
	 */
	public void OnConferenceListForGroupReceived(int errorCode, List<Conference> confList);

	/**
	 * 通知上层应用会议错误信息
	 * 
	 * @param confId
	 *            会议Id
	 * @param errorCode
	 *            会议错误信息码
	 */
	public void OnConferenceCallError(int confId, int errorCode, String description);

	/**
	 * 文件共享会议信息返回
	 * 
	 * @param sharedUserList
	 *            共享会议成员列表
	 */
	public void OnSharedUserListReceived(int errorCode, List<Integer> sharedUserList);

	/**
	 * 通知上层应用服务器返回会议中会议总结的信息 服务器返回一个会议中所有的summary的信息
	 * 
	 * @param errorCode
	 *            服务器返回码
	 * @param confSummList
	 *            会议summary的列表
	 */
	public void OnSummaryListForConferenceReceived(int errorCode, List<ConfSummary> confSummList);

	/**
	 * 通知上层服务器返回会议的录制的总结以及总结的详细信息
	 * 
	 * @param confSummInfo
	 *            会议的总结信息
	 */
	public void OnConferenceSummaryInfoReceived(int errorCode, ConfSummInfo confSummInfo);

	/**
	 * 服务器同时请求所有的会议详情
	 * 
	 * @param confList
	 *            会议详情列表
	 */
	public void OnConferenceDetailReceived(int errorCode, List<Conference> confList);

	/**
	 * 服务器向客户端发起会议提醒
	 * 
	 * @param confId
	 *            会议Id
	 */
	public void OnConferenceRemindReceived(int errorCode, long confId);

	/**
	 * 首次通知与会者，收到会议通知
	 * 
	 * @param fromId
	 *            邀请者的id
	 * @param conf
	 *            会议对象
	 */
	public void OnConferenceInvitationReceived(int fromId, Conference conf);

	/**
	 * 会议接受通知
	 *
	 * @param acceptId
	 *            接受方的id
	 * @param confId
	 *            会议的id
	 */
	public void OnConferenceAccepted(int acceptId, int meetingvisitNo, int confId);

	/**
	 * 会议被拒通知
	 * 
	 * @param rejectId
	 *            拒绝方id
	 * @param confId
	 *            会议id
	 */
	public void OnConferenceRejected(int rejectId, int meetingvisitNo, int confId);

	/**
	 * 会议取消通知
	 * 
	 * @param fromId
	 *            发送方id
	 * @param confId
	 *            会议id
	 */
	public void OnConferenceCanceled(int confId, int fromId, int meetingvisitNo);

	/**
	 * 会议被删除通知
	 * 
	 * @param handleId
	 *            组id
	 * @param confId
	 *            会议的id
	 */
	public void OnConferenceDeleted(int confId, int handleId);

	/**
	 * 即时会议邀请接受通知
	 * 
	 * @param accepterId
	 *            接受者id
	 * @param confId
	 *            会议id
	 * @param sessionId
	 *            邀请消息id
	 * @param isFormer
	 *            是否为发起人
	 */
	public void OnInstantConferenceAccepted(int accepterId, int confId, int sessionId, boolean isFormer);

	/**
	 * 即时会议邀请拒绝通知
	 * 
	 * @param rejecterId
	 *            拒绝者id
	 * @param confId
	 *            会议id
	 * @param isFormer
	 *            是否为发起人
	 */
	public void OnInstantConferenceRejected(int rejecterId, int confId, boolean isFormer);

	/**
	 * 被邀请人收到的即时会议邀请
	 * 
	 * @param fromId
	 *            邀请人id
	 * @param conf
	 *            会议对象
	 */
	public void OnInstantConferenceInvitationReceived(int fromId, InstantConference conf);
}
