/*
 * Builds explicit intents for the app's screens and packs each screen's arguments into named
 * extras. Most methods start the screen right away through the given context.
 * getConferenceRoomIntent returns an intent without starting it, and the setIntentSession helpers
 * only copy chat-session extras into an intent that the caller starts. The document-review entry
 * points pass through openDocReviewWithOptions, and openConfSummary picks one of four screens from
 * the summary's content kind. No state is kept between calls.
 */
package com.sellelor.uc.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.activity.FinishCallback;
import com.sellelor.uc.activity.MainActivity;
import com.sellelor.uc.activity.chat.ChatRoomSession;
import com.sellelor.uc.activity.chat.FileReceiveActivity;
import com.sellelor.uc.activity.chat.FileWebviewActivity;
import com.sellelor.uc.activity.common.WebViewUi;
import com.sellelor.uc.activity.conf.ConfSummaryInfoActivity;
import com.sellelor.uc.activity.conf.ConferenceRoomActivity;
import com.sellelor.uc.activity.conf.ConferenceMsgActivity;
import com.sellelor.uc.activity.conf.TangClientInstallActivity;
import com.sellelor.uc.activity.contact.ContacterCardActivity;
import com.sellelor.uc.activity.msgmgr.DocReviewActivity;
import com.sellelor.uc.activity.msgmgr.MeetingRecordActivity;
import com.sellelor.uc.activity.search.SearchActivity;
import com.sellelor.uc.activity.search.SearchFrom;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.widget.CommonAlertDialog;
import com.sellelor.uc.base.widget.CommonAlertFrom;
import com.sellelor.uc.biz.conf.ConfSummary;
import com.sellelor.uc.biz.conf.Conference;
import com.sellelor.uc.biz.conf.JoinConfUtil;
import com.sellelor.uc.biz.conf.TangConference;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.biz.msgmgr.OaMessageViewHelper;
import com.sellelor.uc.thrift.APITextContent;

import java.io.Serializable;

public class IntentUtil
{
    /**
     * FLAG_ACTIVITY_SINGLE_TOP makes an existing card screen on top of the stack receive the
     * intent in onNewIntent instead of a new instance being stacked. setFlags replaces any flags
     * set before.
     */
    public static void openContacterCard(Context context, int contacterId, long cardVersion)
    {
        Intent intent = new Intent(context, ContacterCardActivity.class);
        intent.putExtra("extra_contacter_id", contacterId);
        intent.putExtra("extra_cardversion", cardVersion);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    public static void openSearch(Context context, SearchFrom searchFrom)
    {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra("extra_search_from", searchFrom);
        context.startActivity(intent);
    }

    /**
     * The search result comes back to activity.onActivityResult with the same requestCode, so this
     * needs an Activity rather than a plain Context.
     */
    public static void openSearchForResult(Activity activity, SearchFrom searchFrom, int requestCode)
    {
        Intent intent = new Intent(activity, SearchActivity.class);
        intent.putExtra("extra_search_from", searchFrom);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void openFileReceive(Context context, Serializable document)
    {
        Intent intent = new Intent(context, FileReceiveActivity.class);
        intent.putExtra("extra_data", document);
        context.startActivity(intent);
    }

    /**
     * Defaults for openDocReview: commenting is enabled and the file id is 0.
     */
    public static void openDocReviewDefault(Context context, Serializable document, int toJid, int conversation)
    {
        openDocReview(context, document, toJid, conversation, true, 0L);
    }

    /**
     * toJid travels as extra_group_id and conversation as extra_session_type. Comment file type 1
     * goes with a serialized document in the intent, while openDocReviewFile sends type 3 with
     * only a file id.
     */
    public static void openDocReviewWithOptions(Context context, Serializable document, int toJid, int conversation, boolean isComment, long fileId, boolean isSingleChatMsg, boolean isHistoryMsg)
    {
        Intent intent = new Intent(context, DocReviewActivity.class);
        intent.putExtra("extra_comment_file_type", 1);
        intent.putExtra("extra_session_type", conversation);
        intent.putExtra("extra_document", document);
        intent.putExtra("extra_group_id", toJid);
        intent.putExtra("extra_comment", isComment);
        intent.putExtra("extra_file_id", fileId);
        intent.putExtra("extra_single_chat_msg", isSingleChatMsg);
        intent.putExtra("extra_is_history", isHistoryMsg);
        context.startActivity(intent);
    }

    public static void openDocReview(Context context, Serializable document, int toJid, int conversation, boolean isComment, long fileId)
    {
        // Both extra flags are false here: not a single-chat message and not a history message.
        openDocReviewWithOptions(context, document, toJid, conversation, isComment, fileId, false, false);
    }

    /**
     * Forwards the caller's history flag and otherwise behaves like openDocReview.
     */
    public static void openDocReviewSingleChat(Context context, Serializable document, int toJid, int conversation, boolean isComment, long fileId, boolean isHistoryMsg)
    {
        openDocReviewWithOptions(context, document, toJid, conversation, isComment, fileId, false, isHistoryMsg);
    }

    public static void openFileWebview(Context context, Serializable document)
    {
        Intent intent = new Intent(context, FileWebviewActivity.class);
        intent.putExtra("extra_document", document);
        context.startActivity(intent);
    }

    /**
     * Sends no document, so the review screen gets only the file id under comment file type 3.
     */
    public static void openDocReviewFile(Context context, long fileId, int toJid, int conversation, boolean isComment)
    {
        Intent intent = new Intent(context, DocReviewActivity.class);
        intent.putExtra("extra_comment_file_type", 3);
        intent.putExtra("extra_session_type", conversation);
        intent.putExtra("extra_file_id", fileId);
        intent.putExtra("extra_group_id", toJid);
        intent.putExtra("extra_comment", isComment);
        context.startActivity(intent);
    }

    /**
     * confSummary must be non-null. The checks run in order and the first match wins. No content
     * opens the summary info screen. Video or ended opens the meeting record, which still does
     * nothing unless the summary has video. A document opens the file receive screen. A record
     * opens the doc review in the meeting app, with flag as group id, summaryId as file id and
     * commenting off. Any other kind starts nothing.
     */
    public static void openConfSummary(Context context, Conference conference, ConfSummary confSummary)
    {
        if (confSummary.isContentNone())
        {
            Intent intent = new Intent(context, ConfSummaryInfoActivity.class);
            intent.putExtra("extra_conference_summary", confSummary);
            context.startActivity(intent);
        }
        else if (confSummary.isContentVideo() || confSummary.isContentEnded())
        {
            openMeetingRecord(context, conference, confSummary, null);
        }
        else if (confSummary.isContentDocument())
        {
            openFileReceive(context, confSummary.document);
        }
        else if (confSummary.isContentRecord())
        {
            openDocReview(context, confSummary.document, confSummary.flag, Constants.meetingAppId, false, confSummary.summaryId);
        }
    }

    /**
     * Starts nothing when info or info.video is null, so callers get no feedback in that case.
     */
    public static void openMeetingRecord(Context context, Conference conference, ConfSummary info, Message message)
    {
        if (null != info && null != info.video)
        {
            Intent intent = new Intent(context, MeetingRecordActivity.class);
            if (null != message)
            {
                intent.putExtra("extra_message", message);
            }
            // The conference's event id takes precedence. Without a conference, the id comes from
            // the summary's video, which the guard above has already checked for null.
            if (null != conference)
            {
                intent.putExtra("extra_event_id", conference.eventId);
            }
            else
            {
                intent.putExtra("extra_event_id", info.video.eventId);
            }
            intent.putExtra("extra_conf_video_info", info);
            context.startActivity(intent);
        }
    }

    /**
     * addFlags keeps any existing flags. NEW_TASK lets the dialog activity start from a
     * non-Activity context such as a service or the application.
     */
    public static void showCommonAlert(Context context, CommonAlertFrom commonAlertFrom)
    {
        Intent intent = new Intent(context, CommonAlertDialog.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("extra_alert_from", commonAlertFrom);
        context.startActivity(intent);
    }

    public static void openTangClientInstall(Context context, Conference conference)
    {
        Intent intent = new Intent(context, TangClientInstallActivity.class);
        intent.putExtra("extra_conference", conference);
        context.startActivity(intent);
    }
    
    /**
     * The caller's callback receives the join result from JoinConfUtil. This method adds no
     * handling of its own.
     */
    public static void startConference(Context context, Conference conference, FinishCallback<ReturnMessage> callback)
    {
        JoinConfUtil.joinTangConference(context, conference, callback);
    }
    
    public static void openConferenceMsg(Context context, long eventId, long nStartTime, int shareId, String strInvate, Conference conference)
    {
        Intent intent = new Intent(context, ConferenceMsgActivity.class);
        // Android requires NEW_TASK when an activity is started from a context that is not an
        // Activity. From an Activity, the new screen stays in the caller's task.
        if (!(context instanceof Activity))
        {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("extra_event_id", eventId);
        intent.putExtra("extra_conference_start_time", nStartTime);
        intent.putExtra("extra_share_id", shareId);
        intent.putExtra("extra_conference_icanlender", strInvate);
        intent.putExtra("extra_conference", conference);
        context.startActivity(intent);
        LogUtil.debug("IntentUtil", "showConfMsgUI->use eventId = %d, startTime = %d", eventId, nStartTime);
    }

    /**
     * Copies six session keys from the bundle into the intent. Missing values default to session
     * id 0, media type 1, conversation 0 and no_send_msg false, while title and to-jid may be
     * null. A null bundle only logs and leaves the intent unchanged.
     */
    public static void setIntentSession(Intent intent, Bundle session)
    {
        if (null == session)
        {
            LogUtil.d("IntentUtil", "setIntentSession->Invalid param of oriIntent null");
            return;
        }

        intent.putExtra("extra_session_id", session.getLong("extra_session_id", 0L));
        intent.putExtra("extra_media_type", session.getInt("extra_media_type", 1));
        intent.putExtra("extra_session_title", session.getString("extra_session_title"));
        intent.putExtra("extra_conversation", session.getInt("extra_conversation", 0));
        intent.putExtra("extra_chat_tojid", session.getSerializable("extra_chat_tojid"));
        intent.putExtra("no_send_msg", session.getBoolean("no_send_msg"));
    }

    /**
     * Intent.getExtras() can be null, and setIntentSession then logs and returns without touching
     * the target intent.
     */
    public static void setIntentSessionFromIntent(Intent intent, Intent oriIntent)
    {
        if (null == oriIntent)
        {
            LogUtil.d("IntentUtil", "setIntentSession->Invalid param of oriIntent null");
            return;
        }

        setIntentSession(intent, oriIntent.getExtras());
    }

    /**
     * Writes the same session keys as setIntentSession except no_send_msg. Media type is fixed at
     * 1 and the other values come from the entity's fields.
     */
    public static void setIntentChatRoomSession(Intent intent, ChatRoomSession entity, int index)
    {
        if (null == entity)
        {
            LogUtil.d("IntentUtil", "setIntentSession->Invalid param of oriIntent null");
            return;
        }

        intent.putExtra("extra_session_id", entity.sessionId);
        intent.putExtra("extra_media_type", 1);
        intent.putExtra("extra_session_title", entity.title);
        intent.putExtra("extra_conversation", entity.conversation);
        intent.putExtra("extra_chat_tojid", entity.toJid);

    }

    /**
     * Intent that brings the running conference room back (as TangConference.gotoConfRoom does),
     * for the ongoing-meeting notification.
     */
    public static Intent getConferenceRoomIntent()
    {
        // Uses the application instance as context, so NEW_TASK is required to start from it.
        // CLEAR_TOP finishes any activities above an existing room activity so that room comes
        // forward.
        Intent intent = new Intent();
        intent.putExtra("extra_join_room_type", TangConference.JOIN_ROOM_TYPE_BACK);
        intent.setClass(MyApplication.getInstance(), ConferenceRoomActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * CLEAR_TOP finishes screens above an existing MainActivity so it is brought forward with the
     * new tab index. The extra bundle is attached only when non-null.
     */
    public static void openMainTab(Context context, int targetTabIndex, boolean tabSwitchNotify, Bundle extra)
    {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("extra_target_tab", targetTabIndex);
        intent.putExtra("extra_tabswitch_notify", tabSwitchNotify);
        if (null != extra)
        {
            intent.putExtra("extra_data", extra);
        }
        context.startActivity(intent);
    }

    public static void openAppMessageDetail(Context context, Message msg, String appName)
    {
        // The cast assumes the message's content is an APITextContent, and any other content type
        // throws. A null or empty detailContent logs an error and opens nothing.
        final APITextContent content = (APITextContent)msg.content;
        if (null == content || TextUtils.isEmpty(content.detailContent))
        {
            LogUtil.e("IntentUtil", "onItemClick-> detail content of app msg is empty");
            return;
        }

        Intent intent = new Intent(context, WebViewUi.class);
        // extra_start_from is false for a message's detail page, while the openWebApp variants
        // pass true.
        intent.putExtra("extra_start_from", false);
        intent.putExtra("extra_app_name", appName);
        intent.putExtra("extra_detail_type", content.detailType);
        // The app id is taken from the message's sender through OaMessageViewHelper.
        intent.putExtra("extra_app_id", OaMessageViewHelper.getSenderId(msg));
        intent.putExtra("extra_detail_content", content.detailContent);
        intent.putExtra("extra_detail_auth", content.detailAuth);
        context.startActivity(intent);
    }
    
    public static void openWebAppSimple(Context context, String title, byte detailType, String detailContent, byte detailAuth, int appId, String appName)
    {
    	// Delegates with no category and group id 0.
    	openWebApp(context, title, detailType, detailContent, detailAuth, appId, appName, null, 0);
    }
    
    public static void openWebApp(Context context, String title, byte detailType, String detailContent, byte detailAuth, int appId, String appName, String category, int group_id)
    {
    	Intent intent = new Intent(context, WebViewUi.class);
        intent.putExtra("extra_start_from", true);
        intent.putExtra("extra_app_name", appName);
        intent.putExtra("extra_app_id", appId);
        intent.putExtra("extra_detail_type", detailType);
        intent.putExtra("extra_detail_content", detailContent);
        intent.putExtra("extra_detail_auth", detailAuth);
        intent.putExtra("extra_category", category);
        intent.putExtra("group_id", group_id);
        context.startActivity(intent);
    }
    
    public static void openWebAppAuth(Context context, String title, byte detailType, String detailContent, byte detailAuth, int appId, String appName, String category, int group_id, boolean isAuth)
    {
    	// Same extras as openWebApp plus extra_is_auth.
    	Intent intent = new Intent(context, WebViewUi.class);
        intent.putExtra("extra_start_from", true);
        intent.putExtra("extra_app_name", appName);
        intent.putExtra("extra_app_id", appId);
        intent.putExtra("extra_detail_type", detailType);
        intent.putExtra("extra_detail_content", detailContent);
        intent.putExtra("extra_detail_auth", detailAuth);
        intent.putExtra("extra_category", category);
        intent.putExtra("group_id", group_id);
        intent.putExtra("extra_is_auth", isAuth);
        context.startActivity(intent);
    }
    
    public static void openWebAppStart(Context context, String title, byte detailType, String detailContent, byte detailAuth, int appId, String appName, String category, int group_id)
    {
    	// Puts exactly the same extras as openWebApp.
    	Intent intent = new Intent(context, WebViewUi.class);
        intent.putExtra("extra_start_from", true);
        intent.putExtra("extra_app_name", appName);
        intent.putExtra("extra_app_id", appId);
        intent.putExtra("extra_detail_type", detailType);
        intent.putExtra("extra_detail_content", detailContent);
        intent.putExtra("extra_detail_auth", detailAuth);
        intent.putExtra("extra_category", category);
        intent.putExtra("group_id", group_id);
        context.startActivity(intent);
    }
}
