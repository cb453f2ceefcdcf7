/*
 * Starts a one-to-one call to a contact after checking both sides' state. startCall refuses when
 * the SDK is already in a call or has a conference created. When the user's own presence is
 * Meeting or Call, it asks for confirmation before continuing. checkPeerAndCall queries the peer's
 * presence on a pool thread behind a progress popup, then warns, asks, or proceeds.
 * startCallActivity fills in the CallRecord held by AudioChatMessageProcessor and launches the
 * call screen with both user entities. onClickMediaCall is the entry point, and it shows a
 * UserCallMenu instead when CallManager reports it is available.
 */
package com.sellelor.uc.activity.call;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.PopupWindow;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.FinishCallback;
import com.sellelor.uc.activity.chat.QueryUserStatusTask;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.presence.PresenceManager;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.biz.call.CallRecord;
import com.sellelor.uc.biz.call.CallManager;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.mq.handler.AudioChatMessageProcessor;
import com.sellelor.uc.thrift.PresenceType;
import com.tang.gnettangsdkui.TangSDKInstance;
import com.tang.gnettangsdkui.entity.CallState;
import com.tang.gnettangsdkui.entity.UserType;

import java.util.List;

public class CallUtil {

    public static void startCall(final Activity activity, final Contacter contacter) {

        CallState callState = TangSDKInstance.getInstance().getCallState();
        // Only Idle and Ended count as free; any other SDK state shows the already-in-call alert
        // and stops.
        if (callState != CallState.CallState_Idle && callState != CallState.CallState_Ended) {
            //重复单呼 提示
            LogUtil.e("TangCallUtil", "current device in call!");
            String title = activity.getString(R.string.call_prompt_title_text);
            String msg = activity.getString(R.string.call_owner_incall_error);
            DialogHelper.showShortCustomAlertMessage(title, msg, activity, null, null, true);
            return;
        }

        // Only the last else branch clears isBusy. The conference path returns outright, and in
        // the own-busy path only the dialog's confirm button goes on to checkPeerAndCall.
        boolean isBusy = true;

        // This is the signed-in user's own presence, not the callee's.
        PresenceType presenceType = PresenceManager.getInstance().getPresence(MyApplication.getInstance().getAppUserId());
        if (TangSDKInstance.getInstance().isConferenceCreated()) {
            DialogHelper.showAlertMessage(null, activity.getString(R.string.call_in_meeting_instance_cannot_call), activity);
            return;
        } else if (presenceType == PresenceType.Meeting || presenceType == PresenceType.Call) {
            String msg = activity.getString(R.string.call_owner_busy_tips);
            String cancelTex = activity.getString(R.string.common_cancel_btn_title);
            String confirmText = activity.getString(R.string.common_confirm_btn_title);
            String title = activity.getString(R.string.call_prompt_title_text);
            DialogHelper.showCustomAlertMessage(title, msg, cancelTex, confirmText, activity,null,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int pos) {
                            checkPeerAndCall(activity, contacter);
                        }
                    },true);
            isBusy = true;
        } else {
            isBusy = false;
        }

        if(isBusy){
            return;
        }

        checkPeerAndCall(activity,contacter);
    }

    private static void checkPeerAndCall(final Activity activity, final Contacter contacter){
        // A null contact ends the flow with no message.
        if(contacter == null) return;

        // The popup stays up until the status query finishes, and the callback dismisses it first.
        final PopupWindow progressPopup = DialogHelper.showProgressPopupFromActivity(activity, activity.getString(R.string.call_peer_starting_progress));

        // 获取联系人状态
        new QueryUserStatusTask(new int[]{contacter.contacterId}, new FinishCallback() {
            @Override
            public void onFinish(Object returnObj) {
                // If dismissing the popup throws, the error is logged and the whole call flow is
                // abandoned without any prompt.
                try {
                    progressPopup.dismiss();
                } catch (Exception e) {
                    LogUtil.e("TangCallUtil", "dismiss exception: "+e);
                    return;
                }

                ReturnMessage res = (ReturnMessage) returnObj;
                // A null result, a null body, or a failed result gives the generic call-failed
                // toast.
                if (res == null || res.body == null || !res.isSuccess()) {
                    DialogHelper.showToast(activity.getString(R.string.call_failed_prompt), true);
                    return;
                }
                List<PresenceManager.PresenceInfo> presences = (List<PresenceManager.PresenceInfo>) res.body;
                // Only the first presence entry is read, because the query asked for one id. If
                // its userId does not match the contact, nothing further happens.
                PresenceManager.PresenceInfo presence = presences.get(0);
                if (presence.userId == contacter.contacterId) {
                    PresenceType status = presence.presence;
                    if (status != null) {
                        LogUtil.debug("TangCallUtil", "peerStatus: " + status);
                    }
                    // Any meeting state asks for confirmation with a continue button. Call and
                    // Busy show an information-only dialog. Any other status, including null,
                    // starts the call at once.
                    if (status == PresenceType.Meeting
                            || status == PresenceType.Meeting_Phone
                            || status == PresenceType.Meeting_Ctrl) {
                        String title = activity.getString(R.string.call_prompt_title_text);
                        String msg = activity.getString(R.string.call_peer_inconf_tips);
                        String cancelTex = activity.getString(R.string.common_cancel_btn_title);
                        String confirmText = activity.getString(R.string.common_continue_btn_title);

                        DialogHelper.showCustomAlertMessage(title, msg, cancelTex, confirmText, activity,null,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int pos) {
                                        startCallActivity(activity, contacter);
                                    }
                                },true);
                    } else if (status == PresenceType.Call) {
                        String title = activity.getString(R.string.call_prompt_title_text);
                        String msg = activity.getString(R.string.call_peer_incall_error);
                        String confirmText = activity.getString(R.string.call_iknow_text);
                        DialogHelper.showCustomAlertMessage(title, msg, confirmText, null, activity, null, null,true);
                    } else if (status == PresenceType.Busy) {
                        String title = activity.getString(R.string.call_prompt_title_text);
                        String msg = activity.getString(R.string.call_peer_nodisturb_error);
                        String confirmText = activity.getString(R.string.call_iknow_text);
                        DialogHelper.showCustomAlertMessage(title, msg, confirmText, null, activity, null, null,true);
                    } else {
                        LogUtil.debug("TangCallUtil", "can normal start call");
                        startCallActivity(activity, contacter);
                    }
                }
            }
        }).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, new Void[0]);
    }

    private static void startCallActivity(final Context context, final Contacter contacter){
        LogUtil.debug("TangCallUtil", "startCallActitity from TangCallUtil");

        // The screen is opened by action string. FLAG_ACTIVITY_NEW_TASK is what lets startActivity
        // work when the context passed in is not an Activity.
        Intent callIntent = new Intent("com.sellelor.uc.action.call");
        callIntent.putExtra("extra_myself_entity",
                MyApplication.getInstance().getCurrentUser().toUserEntity(UserType.Originator));
        callIntent.putExtra("extra_peer_entity",
                contacter.toUserEntity(UserType.Recipient));
        callIntent.putExtra("extra_audio_chat_type", Constants.chatNormalType);
        callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        LogUtil.debug("TangCallUtil", "startCallActivity action write log");

        // The record object held by AudioChatMessageProcessor is written before the activity
        // starts, so it already carries this callee's id when the call screen opens.
        CallRecord record = AudioChatMessageProcessor.getInstance().getCallRecord();
        record.callType = 1;
        record.contactType = 1;
        record.userId = contacter.contacterId;
        context.startActivity(callIntent);
    }

    public static void onClickMediaCall(Activity activity, Contacter contacter) {
        // A contact without detail is refused here, because UserCallMenu's contact constructor
        // throws on a null detail.
        if (contacter == null || contacter.detail == null) {
            LogUtil.d("TangCallUtil", "onClickMediaCall->invalid contacter: %s", contacter);
            DialogHelper.showToast(activity.getString(R.string.phone_call_menu_user_null), false);
            return;
        }
        // When CallManager is available the user picks a route from a menu, and its default item
        // leads back to startCall; otherwise the in-app call starts directly.
        if (CallManager.getInstance().isAvailable()) {
            UserCallMenu callMenu = new UserCallMenu(activity, contacter);
            callMenu.show();
        } else {
            startCall(activity, contacter);
        }
    }
}
