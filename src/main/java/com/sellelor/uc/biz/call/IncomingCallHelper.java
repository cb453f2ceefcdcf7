/*
 * IncomingCallHelper resolves who is calling and pushes the name and avatar into the incoming call
 * view through CallManager; it also acts on quick-reply choices. handleIncomingCall picks the
 * lookup: by user id from the decoded call extras, by the caller number, or none, in which case
 * the default head image is shown. Lookups run on ThreadPools.COMMON_THREAD_POOL, and their
 * results record the last call user and update the call info for the given callId. The reply and
 * open-chat actions fetch the contacter for the extras' fid, then send a text or open a single
 * chat.
 */
package com.sellelor.uc.biz.call;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.activity.ResultCallback;
import com.sellelor.uc.activity.chat.ChatSession;
import com.sellelor.uc.activity.contact.ContacterInfoTask;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.BaseContacterItem;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.biz.contact.ContacterCache;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.PhoneBookManager;
import com.sellelor.uc.biz.contact.PhoneContacter;
import com.sellelor.uc.biz.msgmgr.ChatSessionHelper;
import com.sellelor.uc.mq.builder.MessageSender;
import com.sellelor.uc.mq.builder.TextMessageBuilder;
import com.sellelor.uc.thrift.TextContent;
import com.sellelor.uc.thrift.TextContentType;

public class IncomingCallHelper {

    public static void handleIncomingCall(int callId, String callerNumber, CallExtraValue extraObj) {
        // Extras take priority: when extraObj is present its fid is used even if callerNumber is
        // also set, and a null or empty number with no extras goes straight to the default image.
        if (extraObj != null) {
            updateIncomingInfoByUserId(callId, extraObj.fid);
        } else {
            if (!TextUtils.isEmpty(callerNumber)) {
                updateIncomingInfoByPbxNumber(callId, callerNumber);
            } else {
                showDefaultHeadImage(callId);
            }
        }
    }

    /**
     * 根据UserId查找通讯录联系人信息
     */
    private static void updateIncomingInfoByUserId(final int callId, final int userId) {
        // The callback receives a null Contacter when none is found, which falls back to the
        // default image and a warning.
        ContacterInfoTask<BaseContacterItem> task = new ContacterInfoTask<BaseContacterItem>(null, userId, new ResultCallback<Contacter>() {
            @Override
            public void onResult(Contacter c, Object extra) {
                if (c != null) {
                    updateIncomingContacter(callId, c);
                } else {
                    showDefaultHeadImage(callId);
                    LogUtil.warn("IncomingCallHelper",
                            "updateIncomingInfo->no contacter found by callId = %d, userId = %d",
                            callId, userId);
                }
            }
        });

        task.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
    }

    /**
     * 根据来电号码查找通讯录联系人信息
     */
    private static void updateIncomingInfoByPbxNumber(final int callId, final String pbxNumber) {
        // The lookup runs on ThreadPools.COMMON_THREAD_POOL. onPostExecute runs on the main thread, where
        // the call view is updated.
        AsyncTask<Object, Void, ReturnMessage> asyncTask = new AsyncTask<Object, Void, ReturnMessage>() {
            @Override
            protected ReturnMessage doInBackground(Object... params) {
                return resolveContacter(params);
            }

            @Override
            protected void onPostExecute(ReturnMessage rm) {
                handleResult(rm);
            }

            protected ReturnMessage resolveContacter(Object... params) {
                String pbx = (String) params[0];
                ReturnMessage rm;
                // Short numbers are looked up by extension and service numbers by PBX number; any
                // other number tries the account and then the phone book, and ends as error -1
                // when both miss.
                if (CallUtil.isShortNumber(pbx)) {
                    rm = ContacterCache.getInstance().getContacterByExtension(pbx);
                } else if (CallUtil.isServiceNumber(pbx)) {
                    rm = ContacterCache.getInstance().getContacterByPbxNumber(pbx);
                } else {
                    rm = ContacterCache.getInstance().getContacterByAccount(pbx);
                    if (!rm.isSuccess()) {
                        // The phone-book hit is wrapped as a success with the PhoneContacter as
                        // body, so handleResult can tell it apart from a Contacter by type.
                        PhoneContacter pc = PhoneBookManager.getInstance().lookupContacterByPhone(pbx, false);
                        if (pc != null) {
                            rm = new ReturnMessage(0, null, pc);
                        } else {
                            rm = new ReturnMessage(-1);
                        }
                    }
                }

                return rm;
            }

            protected void handleResult(ReturnMessage rm) {
                if (rm.isSuccess()) {
                    // Each path that cannot show a contact still shows the default image, so the
                    // call view is updated after every lookup.
                    if (rm.body instanceof Contacter) {
                        updateIncomingContacter(callId, (Contacter) rm.body);
                    } else if (rm.body instanceof PhoneContacter) {
                        updateIncomingPhoneInfo(callId, (PhoneContacter) rm.body);
                    } else {
                        showDefaultHeadImage(callId);
                    }
                } else {
                    showDefaultHeadImage(callId);
                    LogUtil.error("IncomingCallHelper", "onPostExecute->load contacter by pbxnumber failed, errCode:%d",
                            rm.errorCode);
                }

                super.onPostExecute(rm);
            }
        };

        asyncTask.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, pbxNumber);
    }

    public static void showDefaultHeadImage(int callId) {
        String tag = "Easiio_SDK_Call_Phone_Head_Image_TAG";
        // Passes an empty name and the fixed phone head-image tag as the URL, with no bitmap and
        // false as the last flag, unlike the true passed when a contact is found.
        CallManager.getInstance().updateCallInfo(callId, "", tag, null, false);
    }

    /**
     * 更新CallView中的信息
     */
    private static void updateIncomingContacter(int callId, Contacter contacter) {
        // The avatar comes back as a Bitmap, as another object whose toString becomes the image
        // URL, or as null, which leaves both the URL and the bitmap null.
        Object object = CallUtil.getContacterAvatar(contacter);

        String headImageUrl = null;
        Bitmap headImageBmp = null;

        if (object instanceof Bitmap) {
            headImageBmp = (Bitmap) object;
        } else if (null != object) {
            headImageUrl = object.toString();
        }

        // 更新用户信息
        CallManager.getInstance().updateIncomingLastCallUser(callId,
                contacter.contacterId,
                contacter.name,
                1);

        //更新callpanel
        CallManager.getInstance().updateCallInfo(callId, contacter.name, headImageUrl, headImageBmp, true);
    }

    /**
     * 更新CallView中的信息
     */
    public static void updateIncomingPhoneInfo(int callId, PhoneContacter pc) {
        // The phone-book id is a String, and a non-numeric value parses to 0. The last argument is
        // 2 here and 1 for Contacter matches, which keeps the two sources apart.
        CallManager.getInstance().updateIncomingLastCallUser(callId, com.sellelor.uc.base.util.StringUtil2.parseInt(pc.getId(), 0), pc.getName(), 2);
        String tag = "Easiio_SDK_Call_Phone_Head_Image_TAG";
        CallManager.getInstance().updateCallInfo(callId, pc.getName(), tag, null, true);
    }

    /**
     * 发送快速回复消息
     */
    public static void sendIncomingReply(String caller, CallExtraValue extraObj, final String reply) {
        ResultCallback<Contacter> callback = new ResultCallback<Contacter>() {
            @Override
            public void onResult(Contacter contacter, Object extra) {
                ChatSession session = ChatSession.fromContacter(contacter);
                TextContent content = new TextContent((byte) TextContentType.PlainText.getValue(), reply);
                MessageSender.sendChatMessage(TextMessageBuilder.getInstance().build(session, content));
            }
        };

        // extraObj is dereferenced, so callers must pass non-null extras; the reply is sent only
        // after the contacter for fid has loaded.
        ContacterInfoTask<BaseContacterItem> task = new ContacterInfoTask<>(null, extraObj.fid, callback);
        task.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
    }

    /**
     * 打开消息会话界面
     */
    public static void openMessageWindow(String caller, CallExtraValue extraObj) {
        ResultCallback<Contacter> callback = new ResultCallback<Contacter>() {
            @Override
            public void onResult(Contacter contacter, Object extra) {
                // The chat opens on whichever activity MyApplication reports as top at the moment
                // the lookup finishes.
                ChatSessionHelper.startSingleChat(MyApplication.getInstance().getTopActivity(),
                        contacter.contacterId,
                        contacter.name,
                        0,
                        contacter.gender,
                        null);
            }
        };

        int uId = extraObj.fid;
        ContacterInfoTask<BaseContacterItem> task = new ContacterInfoTask<>(null, uId, callback);
        task.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
    }
}
