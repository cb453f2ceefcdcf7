/*
 * Turns taps and long presses on chat room messages into actions. Each listener callback inspects
 * the message body's type, and for media the media type, then opens a viewer, plays audio, starts
 * a background check or builds a long-press menu. The menu is a list of string resource ids. The
 * same ids come back to MenuItemClickListener, which routes them to delete, copy, forward,
 * save-to-cloud, revoke, translate, voice-to-text and earphone switching. The selectMode,
 * audioPlayer, anchorView, popupWindow, callback and revocationTask fields carry state across
 * these calls. The host must set the anchor view and callback before a revocation is chosen, and
 * clearState() detaches the popup and callbacks at teardown.
 */
package com.sellelor.uc.activity.chat;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.FinishCallback;
import com.sellelor.uc.activity.ResultCallback;
import com.sellelor.uc.activity.chat.task.SaveExpressionTask;
import com.sellelor.uc.activity.chat.task.LanguageHelper;
import com.sellelor.uc.activity.chat.task.RevocationTask;
import com.sellelor.uc.activity.chat.task.VoiceToTxtTask;
import com.sellelor.uc.activity.conf.ConferenceCalendarActivity;
import com.sellelor.uc.activity.contact.UserListActivity;
import com.sellelor.uc.adapter.ChatRoomAdapter;
import com.sellelor.uc.api.ServerApi;
import com.sellelor.uc.conf.json.ConferenceManager;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.file.FileTransportManager;
import com.sellelor.uc.base.log.JobHandler;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.VideoUtil;
import com.sellelor.uc.base.util.DeviceUtil2;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.FileUtil;
import com.sellelor.uc.base.util.MediaUtil;
import com.sellelor.uc.base.util.IntentUtil;
import com.sellelor.uc.base.util.StringUtil2;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.base.util.VoiceUtil;
import com.sellelor.uc.biz.appcenter.TudouManager;
import com.sellelor.uc.biz.cloud.CloudFileManager;
import com.sellelor.uc.biz.cloud.CloudFileUtil;
import com.sellelor.uc.biz.conf.ConfSummary;
import com.sellelor.uc.biz.conf.ConferenceManager2;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.contact.DiscussionManager;
import com.sellelor.uc.biz.msgmgr.ConfVideoInfo;
import com.sellelor.uc.biz.msgmgr.DocumentInfo;
import com.sellelor.uc.biz.msgmgr.ForwardMsgHelper;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.biz.msgmgr.MessageHelper;
import com.sellelor.uc.biz.msgmgr.MessageSender;
import com.sellelor.uc.biz.msgmgr.SessionMgr;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.event.impl.GetUnreadUsersID;
import com.sellelor.uc.thrift.AppId;
import com.sellelor.uc.thrift.CalendarMessageType;
import com.sellelor.uc.thrift.ChatMediaType;
import com.sellelor.uc.thrift.CloudFileContent;
import com.sellelor.uc.thrift.CloudFileMessageId;
import com.sellelor.uc.thrift.CodeCreateContent;
import com.sellelor.uc.thrift.CommentCreateContent;
import com.sellelor.uc.thrift.ConfChatContent;
import com.sellelor.uc.thrift.ConfMessageType;
import com.sellelor.uc.thrift.ConfShareMessageId;
import com.sellelor.uc.thrift.ConfSummaryContent;
import com.sellelor.uc.thrift.ConfUploadContent;
import com.sellelor.uc.thrift.DocumentContent;
import com.sellelor.uc.thrift.FileTransmissionInviteContent;
import com.sellelor.uc.thrift.LinkShareContent;
import com.sellelor.uc.thrift.MediaContent;
import com.sellelor.uc.thrift.MessageForwardContent;
import com.sellelor.uc.thrift.ReportContent;
import com.sellelor.uc.thrift.SummaryCreateContent;
import com.sellelor.uc.thrift.TextContent;
import com.sellelor.uc.thrift.TextContentType;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Receives the per-message callbacks of ChatItemListener. Most of them, but not onProgressChanged,
 * return at once when enabled is false. Menu and click behaviour forks on selectMode, which the
 * host flips through setSelectMode.
 */
public class ChatOperation implements ChatItemListener
{
    private Activity activity;
    /**
     * Supplies the chat type, title and discussion, and the chat-kind flags that decide which menu
     * entries a message gets.
     */
    private ChatRoomSession session;
    /**
     * Resends messages, and its message handler receives the JOB_FAILED job posted when an upload
     * is cancelled.
     */
    private ChatTransceiver sender;
    private ChatRoomAdapter adapter;
    /**
     * False until setSelectMode(true). While true, the long-press menu offers only copy, and
     * document viewers are opened with forwarding turned off.
     */
    private boolean selectMode;
    /**
     * Provides the earphone bar view to every VoicePlayer and is told when the earphone setting
     * call succeeds.
     */
    private EarphoneModeListener controller;
    /**
     * Handed to each new RevocationTask when the revoke entry is chosen. clearState() sets it back
     * to null.
     */
    private ResultCallback<ReturnMessage> callback;

    /**
     * The single current voice player. Each new playback replaces it, and stopAudio() sets it to
     * null.
     */
    private VoicePlayer audioPlayer;
    /**
     * The progress popup of the latest revocation, kept so clearState() can dismiss it if it is
     * still showing.
     */
    private PopupWindow popupWindow;
    /**
     * The view a revocation's progress popup anchors to. While it is null, a revocation runs
     * without a popup.
     */
    private View anchorView;

    /**
     * The most recently started revocation. Only this one gets its callback cleared by
     * clearState().
     */
    private RevocationTask revocationTask;
    private ContacterClickListener contacterListener;
    /**
     * Starts true and gates most of the listener callbacks.
     */
    private boolean enabled = true;

    /**
     * Keeps references to the collaborators only. selectMode starts false, and the player and
     * popup stay null until they are first used.
     */
    public ChatOperation(Activity activity, ChatRoomSession session, ChatTransceiver sender, ChatRoomAdapter adapter,
            EarphoneModeListener controller)
    {
        this.activity = activity;
        this.session = session;
        this.sender = sender;
        this.adapter = adapter;
        this.controller = controller;
    }

    @Override
    public void onResendClick(final Message message)
    {
        // Returns before any dialog when the operation is disabled.
        if (!enabled)
            return;
        // Only an image message gets the pre-check. Other types, and images with a remote URL, go
        // straight to the confirmation dialog.
        if (message.getContent() instanceof MediaContent) {
            MediaContent mediaContent = (MediaContent) message.getContent();
            if (mediaContent.media_type.getValue() == ChatMediaType.MediaTypeImage.getValue()) {
                // A local path whose file no longer exists cannot be uploaded again, so the user
                // sees a toast and no dialog opens. A remote URL passes this test and goes to the
                // confirmation dialog.
                if (FileUtil.isLocalPath(mediaContent.media_down_url)
                        && !FileUtil.fileExists(mediaContent.media_down_url)) {
                    LogUtil.d("ChatOperation",
                            " onResendClick -> mediaContent.media_down_url= %s ",
                            mediaContent.media_down_url);
                    DialogHelper.showToastWithContext(
                            activity.getString(R.string.chat_image_resend_notexist_msg), activity, true);
                    return;
                }
            }
        }

        // Resends only after the user confirms. The positive button hands the same Message object
        // to sender.sendMessage, and the negative button does nothing.
        DialogHelper.showShortCustomAlertMessage(
                activity.getString(R.string.chat_resendmsg_dialog_title),
                activity.getString(R.string.chat_resendmsg_dialog_msg),
                activity,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        sender.sendMessage(message);
                    }
                },
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                },
                true);
    }

    final int defaultFlag = 0;

    @Override
    public void onContentLongClick(final Message message)
    {
        if (!enabled)
            return;
        // Collects string resource ids in display order. Each id is both the label of an entry and
        // the key MenuItemClickListener switches on, so an id added here needs a matching case
        // there.
        List<Integer> menuList = new ArrayList<Integer>(5);
        Object body = message.getContent();
        // Gates every save-to-cloud entry. For cloud-file messages it also gates forwarding.
        boolean isSupportCloud = CloudFileManager.getInstance().hasCloudPermission();
        String title = null;
        UserInfo loginUser = MyApplication.getInstance().getCurrentUser();
        boolean isSupportForward = false;
        boolean isShowDelMenie = true;
        // Forwarding, forward-to-contact and multi-select need a logged-in user whose config has
        // chat enabled. With no current user, all three are hidden.
        isSupportForward = (loginUser != null && loginUser.config.isChatEnabled());
        if (loginUser != null) {
            loginUser.getConfig();
        }
        if (loginUser != null) {
            loginUser.getConfig();
        }
        // Normal mode builds a full per-type menu. Select mode, in the else branch below, offers
        // copy only.
        if (!selectMode) {
            // A message with state 0 that isSending() reports as not in flight gets the resend entry
            // instead of revoke. It also gets no translate or voice-to-text entry.
            boolean canResend = (message.state == 0 && !message.isSending());
            if (message.isMediaMessage()) {
                // The cast relies on isMediaMessage() implying a MediaContent body.
                MediaContent content = (MediaContent) body;
                int mediaType = content.media_type.getValue();
                if ((mediaType == ChatMediaType.MediaTypeImage.getValue())
                        || (mediaType == ChatMediaType.MediaTypeVideo.getValue())) {
                    if (mediaType == ChatMediaType.MediaTypeImage.getValue()) {
                        // Images get copy, which goes through copyMessage and may download or copy
                        // a local path. Videos reach only the forward and cloud entries below.
                        menuList.add(R.string.msg_copy_menu_title);
                        boolean isCustomEmoji = false;
                        // Saving an image as a custom emoji is allowed when the user's
                        // allowedSites list is null or empty, or holds "custom". For example,
                        // ["custom","x"] allows it and ["x"] does not. With no current user the
                        // list is treated as null, which also allows it.
                        List<String> sites = loginUser != null ? loginUser.allowedSites : null;
                        if (sites == null || sites.isEmpty()) {
                            isCustomEmoji = true;
                        }
                        else {
                            for (String site : sites) {
                                if ("custom".equals(site)) {
                                    isCustomEmoji = true;
                                    break;
                                }
                            }
                        }

                        if (isCustomEmoji) {
                            menuList.add(R.string.msg_save_emoji_menu_title);
                        }
                    }
                    if (isSupportForward) {
                        menuList.add(R.string.msg_forward_menu_title);
                    }
                    if (isSupportCloud) {
                        menuList.add(R.string.msg_savetocloud_menu_title);
                    }
                }
                else if (mediaType == ChatMediaType.MediaTypeAudio.getValue()) {
                    // The entry offers the mode that is not active. With EARPHONE_SWITCH false it
                    // offers earphone, which calls setEarphoneMode(true). With it true it offers
                    // loudspeaker, which calls setEarphoneMode(false).
                    if (!Constants.EARPHONE_SWITCH) {
                        menuList.add(R.string.msg_earphone_menu_title);
                    }
                    else {
                        menuList.add(R.string.msg_loudspeaker_menu_title);
                    }

                    if (!canResend) {
                        // voiceToTextStatus 0 or 3 offers the convert entry, which runs VoiceToTxtTask in
                        // mode 0. Any other state offers the disable entry, which runs it in mode
                        // 1.
                        if (message.voiceToTextStatus == 0 || message.voiceToTextStatus == 3) {
                            menuList.add(R.string.msg_voice_to_txt);
                        }
                        else {
                            menuList.add(R.string.msg_voice_disable_to_txt);
                        }
                    }
                }
                else if (mediaType == ChatMediaType.MediaTypeLiveRecord.getValue()) {
                    if (isSupportForward) {
                        menuList.add(R.string.msg_forward_contacter_menu_title);
                    }
                }
                else if (mediaType == ChatMediaType.MediaTypeMeetingRecord.getValue()) {
                    // A meeting recording gets an explicit play entry. The menu title becomes its
                    // decoded file name in place of the session title, and delete is left out.
                    menuList.add(R.string.msg_play_menu_title);
                    if (isSupportForward) {
                        menuList.add(R.string.msg_forward_contacter_menu_title);
                    }
                    title = decodedFileName(content.media_filename);
                    isShowDelMenie = false;
                }
            }
            else if (message.isText()) {
                // The content type is a byte, so it is compared with each enum's numeric value and
                // not with the enum itself.
                byte mimeType = ((TextContent) message.getContent()).getType();
                if (!canResend) {
                    // Translation mirrors voice-to-text. Plain and hybrid text with translateState
                    // 0 or 3 offer translate, which runs LanguageHelper in mode 0. Any other state
                    // offers disable, which runs it in mode 1.
                    if ((mimeType == TextContentType.HybridText.getValue())
                            || (mimeType == TextContentType.PlainText.getValue())) {
                        if (message.translateState == 0 || message.translateState == 3) {
                            menuList.add(R.string.msg_text_to_trans);
                        }
                        else {
                            menuList.add(R.string.msg_text_disable_trans);
                        }
                    }
                }
                // Hybrid text is never offered copy, in either mode. Every other text type is.
                if (mimeType != TextContentType.HybridText.getValue()) {
                    menuList.add(R.string.msg_copy_menu_title);
                }
                if (isSupportForward) {
                    menuList.add(R.string.msg_forward_menu_title);
                }
                else if (mimeType == TextContentType.HybridText.getValue()) {

                }
                // a text becomes a task where the site has tasks (the entry's handler is below)
                if (TudouManager.getInstance().isEnabled()) {
                    menuList.add(R.string.msg_text_menu_create_task);
                }
            }
            else if (message.isCalendarShare()) {
                if (isSupportForward) {
                    menuList.add(R.string.msg_forward_menu_title);
                }
            }
            else if (message.isConfMessage()) {

                if (isSupportForward) {
                    menuList.add(R.string.msg_forward_menu_title);
                }
            }
            else if (message.isEmoji()) {
                if (isSupportForward) {
                    menuList.add(R.string.msg_forward_menu_title);
                }
            }
            else if (message.isSummaryMessage()) {

                if (isSupportForward) {
                    menuList.add(R.string.msg_forward_menu_title);
                }

                if (isSupportCloud) {
                    menuList.add(R.string.msg_savetocloud_menu_title);
                }
            }
            else if (message.isCodeCreate()) {
                if (isSupportForward) {
                    menuList.add(R.string.msg_forward_menu_title);
                }

            }
            else if (message.isCloudFile()
                    && !CloudFileUtil.isDirectory((CloudFileContent) message.getContent())) {
                if (isSupportCloud) {
                    if (isSupportForward) {
                        menuList.add(R.string.msg_forward_menu_title);
                    }
                    menuList.add(R.string.msg_savetocloud_menu_title);
                }
            }
            else if (message.isForwardableMessage() && isSupportForward) {
                menuList.add(R.string.msg_forward_menu_title);
            }
            // Resend and revoke never appear together. A message eligible for resend is not
            // offered revoke.
            if (canResend) {
                menuList.add(R.string.msg_resend_menu_title);
            }
            else if (message.isFromSelf() && (session.isMultiUser() || session.isContacterChat() || session
                    .isConfChat()) &&
                    (message.isEmoji() || message.isText() ||
                            message.isCalendarShare() || message.isLinkShare() ||
                            message.isReport() || message.isForward() ||
                            message.isForwardableMessage() ||
                            message.isSummaryMessage() && !session.isGroupChat())) {

                menuList.add(R.string.msg_revocation_title);
            }

            // False only for meeting recordings, which set it above.
            if (isShowDelMenie) {
                menuList.add(R.string.msg_del_menu_title);
            }

            if (isSupportForward) {
                menuList.add(R.string.msg_multiselect_title);
            }

        }
        else {
            // Select mode keeps just copy, for non-hybrid text and for images. A message of any
            // other type ends with an empty list and no menu.
            if (message.isText()) {
                if (((TextContent) message.getContent()).getType() != TextContentType.HybridText.getValue()) {
                    menuList.add(R.string.msg_copy_menu_title);
                }
            }
            else if (message.isMediaMessage()) {
                MediaContent content = (MediaContent) body;
                if (content.media_type.getValue() == ChatMediaType.MediaTypeImage.getValue()) {
                    menuList.add(R.string.msg_copy_menu_title);
                }
            }

        }

        // When no entry qualified, nothing is shown. Otherwise cancel is appended last, so a
        // non-empty menu always ends with it.
        if (menuList != null && menuList.size() > 0) {
            menuList.add(R.string.msg_cancel_menu_title);

            // the title is only shown for a menu with its own title
            boolean isShowTitle = title != null;
            String[] menu = new String[menuList.size()];
            for (int i = 0; i < menu.length; i++) {
                menu[i] = activity.getString(menuList.get(i));
            }
            // The menu is titled with the meeting-record file name when one was set, and with the
            // session title otherwise. The listener is bound to this message, so the chosen id
            // acts on it.
            DialogHelper.showMsgMenu(title != null ? title : session.title,
                    menuList, activity, new MenuItemClickListener(message), isShowTitle);
        }
    }

    @Override
    public void onContentClick(View view, Message message)
    {
        if (!enabled)
            return;
        Object body = message.getContent();
        // Select mode handles a narrower set of types. Links, reports, invites, code, cloud files,
        // comments, conference summaries, merged forwards and calendar messages do nothing here.
        if (selectMode) {
            if (message.getContent() instanceof TextContent) {
                TextContent content = ((TextContent) message.getContent());
                if (content.type == TextContentType.HybridText.getValue()) {
                    // Hybrid text only fills the same "extra_view_medialist" cache entry that
                    // toViewImageActivity fills. It opens no screen.
                    MyApplication.getInstance().pushToCache("extra_view_medialist", adapter.getDataSet());
                }
            }
            else if (message.getContent() instanceof MediaContent) {
                MediaContent mediaContent = ((MediaContent) message.getContent());
                if (mediaContent.media_type.getValue() == ChatMediaType.MediaTypeAudio.getValue()) {
                    // The playback target is the first child of the clicked view, so a null view
                    // ends the click. A non-null view must be a ViewGroup.
                    if (view == null) {
                        return;
                    }
                    // While a player is playing, it is handed the clicked message to play or
                    // pause. Otherwise a fresh VoicePlayer replaces audioPlayer and starts.
                    if (audioPlayer != null && audioPlayer.isPlaying()) {
                        audioPlayer.playOrPauseMessage(message, ((ViewGroup) view).getChildAt(0));
                    }
                    else {
                        startAudioPlayback(message, ((ViewGroup) view).getChildAt(0));
                    }
                }
                else if (mediaContent.media_type.getValue() == ChatMediaType.MediaTypeImage.getValue()) {
                    // In select mode an image opens without the forward option, through
                    // startActivity.
                    viewImage(message, 0, false);
                }
                else if (mediaContent.media_type.getValue() == ChatMediaType.MediaTypeVideo.getValue()) {
                    openVideo(message);
                }
                else if (mediaContent.media_type.getValue() == ChatMediaType.MediaTypeMeetingRecord.getValue()) {
                    // A blank media_id opens the recording directly. Otherwise the id is parsed
                    // with Long.valueOf, which throws on a non-numeric value, and the conference
                    // room is queried first. The clicked view must be non-null.
                    if (StringUtil2.isBlank(mediaContent.getMedia_id())) {
                        openRecordSummary(message);
                    }
                    else {
                        // The view id goes in as menuId. An unset id is View.NO_ID (-1), which is
                        // non-zero and matches neither forward nor save, so after a room check
                        // without error 4002 only the callback runs and opens the recording when
                        // the result succeeds.
                        checkAndOpenCloudFile(view.getId(), message, Long.valueOf(mediaContent.getMedia_id()),
                                new FinishCallback()
                        {
                            @Override
                            public void onFinish(Object result) {
                                onEarphoneModeResult(message, result);
                            }
                        });
                    }
                }

                else if (mediaContent.media_type.getValue() == ChatMediaType.MediaTypeLiveRecord.getValue()) {
                    openRecordSummary(message);
                }
            }
            else if (body instanceof SummaryCreateContent || body instanceof DocumentContent) {
                // The sender opens the review screen for the recipient's user id, with forwarding
                // allowed only outside select mode. A received document opens with options, and
                // any other received summary opens the file-receive screen.
                if (message.isFromSelf()) {
                    DocumentInfo docInfo = DocumentInfo.fromMessage(message);
                    IntentUtil.openDocReviewSingleChat(activity, docInfo, message.to.userID,
                            session.chatType, !selectMode, 0, selectMode);
                }
                else {
                    if (message.isDocument()) {
                        DocumentInfo docInfo = DocumentInfo.fromMessage(message);
                        IntentUtil.openDocReviewWithOptions(activity, docInfo, 0, session.chatType, false, 0, true,
                                selectMode);
                    }
                    else {
                        IntentUtil.openFileReceive(activity, message);
                    }
                }
            }
        }
        else {
            // Normal mode covers every body type that select mode covers, plus links, reports,
            // invites, code, cloud files, comments, conference summaries, merged forwards and
            // calendar or meeting messages.
            if (body instanceof MediaContent) {
                MediaContent mediaContent = (MediaContent) body;
                if (mediaContent.media_type.getValue() == ChatMediaType.MediaTypeAudio.getValue()) {
                    if (view == null) {
                        return;
                    }
                    if (audioPlayer != null && audioPlayer.isPlaying()) {
                        audioPlayer.playOrPauseMessage(message, ((ViewGroup) view).getChildAt(0));
                    }
                    else {
                        startAudioPlayback(message, ((ViewGroup) view).getChildAt(0));
                    }
                }
                else if (mediaContent.media_type.getValue() == ChatMediaType.MediaTypeImage.getValue()) {
                    // Here the image viewer starts for a result (request code 0) with its forward
                    // flag set, unlike the select-mode path.
                    toViewImageActivity(message, 0, false, true);
                }
                else if (mediaContent.media_type.getValue() == ChatMediaType.MediaTypeVideo.getValue()) {
                    openVideo(message);
                }
                else if (mediaContent.media_type.getValue() == ChatMediaType.MediaTypeMeetingRecord.getValue()) {
                    if (StringUtil2.isBlank(mediaContent.getMedia_id())) {
                        LogUtil.d("ChatOperation", "invalid media_id :" + mediaContent.getMedia_id());
                        openRecordSummary(message);
                    }
                    else {
                        checkAndOpenCloudFile(view.getId(), message, Long.valueOf(mediaContent.getMedia_id()),
                                new FinishCallback()
                        {
                            @Override
                            public void onFinish(Object result) {
                                onLoudspeakerModeResult(message, result);
                            }
                        });
                    }
                }
                else if (mediaContent.media_type.getValue() == ChatMediaType.MediaTypeLiveRecord.getValue()) {
                    openRecordSummary(message);
                }
            }
            else if (body instanceof TextContent) {
                TextContent content = ((TextContent) body);
                // MimeText draws several images. The tapped ImageView carries its position in the
                // common_custom_view_index tag. For example, tag 2 opens the viewer at index 2,
                // and a missing tag opens it at 0. Taps on any other view are ignored.
                if (content.type == TextContentType.MimeText.getValue()) {
                    if (view instanceof ImageView) {
                        Integer index = (Integer) ((ImageView) view)
                                .getTag(R.id.common_custom_view_index);
                        viewImage(message, (index == null ? 0 : index), false);
                    }
                }
                else if (content.type == TextContentType.HybridText.getValue()) {
                    MyApplication.getInstance().pushToCache("extra_view_medialist", adapter.getDataSet());
                }
            }
            else if (body instanceof LinkShareContent) {
                // Any exception while starting the browser, such as no app handling the URL, is
                // only logged and shown to no one.
                try {
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setData(Uri.parse(((LinkShareContent) body).getLinkUrl()));
                    activity.startActivity(intent);
                }
                catch (Exception e) {
                    LogUtil.e("ChatOperation", e.getMessage());
                }
            }
            else if (body instanceof ReportContent) {
                try {
                    Intent intent = new Intent("android.intent.action.VIEW");
                    Uri uri = Uri.parse(((ReportContent) body).getReportUrl());
                    String url = uri.toString();
                    // The report's language parameter follows the device locale. On a Simplified
                    // Chinese device, a URL carrying lang has the exact text "&lang=en-US"
                    // removed. Elsewhere a URL without lang gains it: a query of id=5 becomes
                    // id=5&lang=en-US, and a URL with no query gains ?lang=en-US.
                    if (DeviceUtil2.isChineseSimplified(MyApplication.getInstance())) {
                        if (uri.getQueryParameter("lang") != null) {
                            url = uri.toString().replace("&lang=en-US", "");
                        }
                    }
                    else {
                        if (uri.getQueryParameter("lang") == null) {
                            if (!TextUtils.isEmpty(uri.getQuery())) {
                                url = uri.toString() + "&lang=en-US";
                            }
                            else {
                                url = uri.toString() + "?lang=en-US";
                            }
                        }
                    }
                    intent.setData(Uri.parse(url));
                    activity.startActivity(intent);
                }
                catch (Exception e) {
                    LogUtil.e("ChatOperation", e.getMessage());
                }
            }
            else if (body instanceof FileTransmissionInviteContent) {
                IntentUtil.openFileReceive(activity, message);
            }
            else if (body instanceof SummaryCreateContent || body instanceof DocumentContent) { // 摘要、文档都会进入此逻辑
                if (message.isFromSelf()) {
                    DocumentInfo docInfo = DocumentInfo.fromMessage(message);
                    IntentUtil.openDocReviewSingleChat(activity, docInfo, message.to.userID,
                            session.chatType, !selectMode, 0, selectMode);
                }
                else {
                    if (message.isDocument()) {
                        DocumentInfo docInfo = DocumentInfo.fromMessage(message);
                        IntentUtil.openDocReviewWithOptions(activity, docInfo, 0, session.chatType, false, 0, true,
                                selectMode);
                    }
                    else {
                        IntentUtil.openFileReceive(activity, message);
                    }
                }
            }
            else if (body instanceof CodeCreateContent) {
                // The sender opens the default review screen for the recipient. A receiver gets
                // the document in a web view.
                if (message.isFromSelf()) {
                    DocumentInfo docInfo = DocumentInfo.fromMessage(message);
                    IntentUtil.openDocReviewDefault(activity, docInfo, message.to.userID, session.chatType);
                }
                else {
                    DocumentInfo docInfo = DocumentInfo.fromMessage(message);
                    IntentUtil.openFileWebview(activity, docInfo);
                }

            }
            else if (body instanceof CloudFileContent) {
                onCloudFileClick(message);
            }
            else if (body instanceof CommentCreateContent) {
                CommentCreateContent docInfo = (CommentCreateContent) message.getContent();

                // Opens the review screen for the comment's contentId, with forwarding allowed
                // outside select mode.
                IntentUtil.openDocReviewFile(activity, docInfo.contentId, message.to.userID,
                        session.chatType, !selectMode);
            }
            else if (body instanceof ConfSummaryContent) {
                // Converts the message content to a ConfSummary and opens it with no extra
                // context.
                LogUtil.w("ChatOperation", "onMsgClick->view conf summary: %s", message.toString());
                IntentUtil.openConfSummary(activity, null, ConfSummary.fromSummaryContent((ConfSummaryContent) message
                        .getContent()));
            }
            // 合并转发
            else if (body instanceof MessageForwardContent) {
                // The merged-forward screen gets the whole session and the container message, and
                // unpacks the forwarded messages itself.
                Intent intent = new Intent(activity, ChatMultiMessageActivity.class);
                intent.putExtra("extra_data", session);
                intent.putExtra("extra_msg_content", message);
                activity.startActivity(intent);
            }
            else if (message.appId == AppId.AppCalendar.getValue()
                    || message.appId == AppId.AppMeeting.getValue()) {
                // Only another user's share-create message does anything. The sharer's calendar
                // opens if the sharer is in the current conference list, and a toast with the
                // sharer's name appears otherwise. Own shares and other share protocol ids are
                // ignored.
                if (message.protocolType == CalendarMessageType.CalendarShareType.getValue()) {
                    if (!message.isFromSelf()
                            && message.protocolId == ConfShareMessageId.ConfShareCreate
                            .getValue()) {
                        if (ConferenceManager2.getInstance().isInConfList(
                                message.from.userID)) {
                            Bundle extras = new Bundle();
                            extras.putInt("extra_share_id", message.from.userID);
                            Intent intent = new Intent(activity, ConferenceCalendarActivity.class);
                            // CLEAR_TOP makes Android reuse an existing calendar activity in the
                            // task and finish the screens above it, instead of stacking another
                            // copy.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtras(extras);
                            activity.startActivity(intent);
                        }
                        else {
                            DialogHelper.showToastWithContext(activity.getString(
                                    R.string.conf_grant_relation_not_exist,
                                    MessageHelper.getUserName(message.from.userID)), activity, true);
                        }
                    }
                }
                else if (message.protocolType == ConfMessageType.ConfUploadMsg.getValue()) {
                    IntentUtil.openFileReceive(activity, message);
                }
            }
        }
    }

    /**
     * The result is the ReturnMessage from the room query, reached only when its error code was
     * not 4002. Success opens the recording, and failure does nothing visible.
     */
    private void onEarphoneModeResult(Message message, Object result)
    {
        ReturnMessage msg = (ReturnMessage) result;
        if (msg.isSuccess()) {
            openRecordSummary(message);
        }
    }

    /**
     * Same contract as onEarphoneModeResult, used by the normal-mode tap path.
     */
    private void onLoudspeakerModeResult(Message message, Object result)
    {
        ReturnMessage msg = (ReturnMessage) result;
        if (msg.isSuccess()) {
            openRecordSummary(message);
        }
    }

    @Override
    public void onRetryClick(Message message)
    {
        if (!enabled)
            return;
        // Despite its name, this cancels an upload that is still running.
        LogUtil.i("ChatOperation", "onCancelSendClick->msg = %s", String.valueOf(message));
        // Three steps run in order: stop the file-server upload for this message id, post
        // JOB_FAILED with the id to the sender's handler so the message is marked failed, and drop
        // the id from the ack-wait list.
        FileTransportManager.instance().cancelFSUpload(message.id);
        sender.getMsgHandler().obtainMessage(JobHandler.JOB_FAILED, Long.valueOf(message.id))
                .sendToTarget();
        MessageSender.removeWaitingForAck(message.id);
    }

    @Override
    public void onPositionChanged(int contacterId)
    {
        if (!enabled)
            return;
        // Opens a contact by implicit action, so some activity must declare this action string or
        // startActivity throws.
        Intent intent = new Intent("com.sellelor.uc.action.viewContacter");
        intent.putExtra("extra_contacter_id", contacterId);
        activity.startActivity(intent);
    }

    @Override
    public void onProgressChanged(int contacterId)
    {
        // Taps on the current user's own id are ignored. Other ids go to contacterListener when
        // one is set, and are dropped otherwise.
        if (MyApplication.getInstance().getAppUserId() == contacterId) {
        }
        else {
            if (contacterListener != null) {
                contacterListener.onContacterClick(contacterId);
            }
        }
    }

    @Override
    public void onDeleteClick(Message msg)
    {
        if (!enabled)
            return;
        /* 未读人员 */
        Intent intent = new Intent(activity, UserListActivity.class);
        intent.putExtra("extra_title", activity.getString(R.string.msg_unread_title));
        intent.putExtra("extra_getuserids_callback", new GetUnreadUsersID(msg));
        activity.startActivity(intent);
    }

    public void deleteMessage(Message message)
    {
        // A null message is only logged.
        if (message == null) {
            LogUtil.e("ChatOperation", "delMessage->msg null: %s", message);
            return;
        }
        // The store deletion comes first. The list, the ack-wait entry and local files change only
        // if it succeeds, so a failure leaves the chat unchanged apart from a toast.
        ReturnMessage deleteResult = SessionMgr.getInstance().delMsg(message);
        if (!deleteResult.isSuccess()) {
            LogUtil.d("ChatOperation", "delMessage->msg: %s", message);
            DialogHelper.showToastWithContext(activity.getString(R.string.msg_delete_failure_msg), activity, false);
        }
        else {
            adapter.remove(message);
            MessageSender.removeWaitingForAck(message.id);
            // Only the local copies of audio, image and video files are removed. Other media keep
            // their files.
            if (message.getContent() instanceof MediaContent) {
                MediaContent mediaContent = (MediaContent) message.getContent();
                if (mediaContent.media_type.getValue() == ChatMediaType.MediaTypeAudio.getValue()) {
                    VoiceUtil.deleteVoiceFile(mediaContent.media_down_url);
                }
                else if (mediaContent.media_type.getValue() == ChatMediaType.MediaTypeImage.getValue()) {
                    MediaUtil.deleteImageFile(mediaContent.media_down_url);
                }
                else if (mediaContent.media_type.getValue() == ChatMediaType.MediaTypeVideo.getValue()) {
                    VideoUtil.delVideoFile(mediaContent.media_down_url);
                }
            }
        }
    }

    /** A record's file name comes URL-encoded, as MeetingRecordHolder reads it; an undecodable one is kept. */
    private static String decodedFileName(String name)
    {
        // URLDecoder turns "%20" and "+" into spaces, so "a%20b+c.mp4" becomes "a b c.mp4". A
        // malformed escape such as a lone "%" throws, and the raw name is returned.
        try {
            return URLDecoder.decode(name, "utf-8");
        }
        catch (Exception e) {
            return name;
        }
    }

    /**
     * Chat-app messages carry MediaContent as the body. Meeting-app messages carry ConfChatContent
     * as the body (content), which supplies event, conference and start time, with the media in
     * getContent(). Any other app opens nothing.
     */
    private void openRecordSummary(Message message)
    {
        // Any app other than chat or meeting leaves both null, and nothing opens.
        MediaContent mediaContent = null;
        ConfChatContent confContent = null;
        if (message.appId == AppId.AppChat.getValue()) {
            mediaContent = (MediaContent) message.getContent();
        }
        else if (message.appId == AppId.AppMeeting.getValue()) {
            mediaContent = (MediaContent) message.getContent();
            confContent = (ConfChatContent) message.content;
        }
        // Builds a ConfVideoInfo with decoded file name, URLs and duration, plus event, conference
        // and start time for meeting messages.
        if (mediaContent != null) {
            ConfVideoInfo videoInfo = new ConfVideoInfo();
            videoInfo.url = mediaContent.getMedia_down_url();
            videoInfo.fileName = decodedFileName(mediaContent.getMedia_filename());
            videoInfo.thumbUrl = mediaContent.getMedia_thumb_url();
            videoInfo.duration = mediaContent.getMedia_duration();
            if (confContent != null) {
                videoInfo.eventId = confContent.eventId;
                videoInfo.confId = confContent.confId;
                videoInfo.startTime = confContent.startTime;
            }

            ConfSummary confSummary = new ConfSummary();

            confSummary.video = videoInfo;
            // A non-blank media_id becomes summaryId through Long.valueOf, which throws
            // NumberFormatException on a non-numeric id.
            if (!StringUtil2.isBlank(mediaContent.media_id)) {
                confSummary.summaryId = Long.valueOf(mediaContent.media_id);
            }

            // A meeting recording sets contentType 1 and a live recording sets 5. Other media
            // types keep ConfSummary's default.
            if (mediaContent.getMedia_type() == ChatMediaType.MediaTypeMeetingRecord) {
                confSummary.contentType = 1;
            }
            else if (mediaContent.getMedia_type() == ChatMediaType.MediaTypeLiveRecord) {
                confSummary.contentType = 5;
            }

            IntentUtil.openMeetingRecord(activity, null, confSummary, message);
        }
    }

    /**
     * Bound to one message per menu. The which value it receives is the string resource id that
     * onContentLongClick put in menuList, not a position.
     */
    class MenuItemClickListener implements ChatDialogListener
    {
        private Message message;

        private MenuItemClickListener(Message message)
        {
            this.message = message;
        }

        @Override
        public void onDialogButtonClick(Dialog dialog, int which)
        {
            switch (which) {
                case R.string.msg_cancel_menu_title: {
                    LogUtil.i("ChatOperation", "longClickMenu->user cancel menu");
                    break;
                }
                case R.string.msg_del_menu_title: {
                    deleteMessage(message);
                    break;
                }
                case R.string.msg_copy_menu_title: {
                    copyMessage(message);
                    break;
                }
                // Both forward entries share one route. Documents and summaries go through the
                // document check, conference uploads and cloud references through the room check,
                // and other cloud files through the document check. Everything else is forwarded
                // directly.
                case R.string.msg_forward_contacter_menu_title:
                case R.string.msg_forward_menu_title: {
                    Object body = message.getContent();
                    if (body instanceof DocumentContent) {
                        checkAndOpenDocument(which, message, ((DocumentContent) body).contentId);
                    }
                    else if (body instanceof SummaryCreateContent) {
                        checkAndOpenDocument(which, message, ((SummaryCreateContent) body).contentId);
                    }
                    else if (body instanceof ConfUploadContent) {
                        checkAndOpenCloudFile(which, message, ((ConfUploadContent) body).contentId, null);
                    }
                    else {
                        if (message.isCloudFile()) {
                            if (message.isCloudFileRef()) {
                                checkAndOpenCloudFile(which, message, ((CloudFileContent) body).contentId, null);
                            }
                            else {

                                checkAndOpenDocument(which, message, ((CloudFileContent) body).contentId);
                            }
                        }
                        else {
                            ForwardMsgHelper.forwardMessage(activity, message);

                        }
                    }
                    break;
                }
                // Save-to-cloud uses the same checks as forwarding. Any other message is opened as
                // an attachment for saving.
                case R.string.msg_savetocloud_menu_title: {
                    Object body = message.getContent();
                    if (body instanceof DocumentContent) {
                        checkAndOpenDocument(which, message, ((DocumentContent) body).contentId);
                    }
                    else if (body instanceof SummaryCreateContent) {
                        checkAndOpenDocument(which, message, ((SummaryCreateContent) body).contentId);
                    }
                    else if (body instanceof ConfUploadContent) {
                        checkAndOpenCloudFile(which, message, ((ConfUploadContent) body).contentId, null);
                    }
                    else if (message.isCloudFile()) {
                        if (message.isCloudFileRef()) {
                            checkAndOpenCloudFile(which, message, ((CloudFileContent) body).contentId, null);
                        }
                        else {
                            checkAndOpenDocument(which, message, ((CloudFileContent) body).contentId);
                        }
                    }
                    else {
                        CloudFileUtil.openMessageAttachment(activity, message);
                    }
                    break;
                }
                case R.string.msg_play_menu_title:// 会议录音
                {
                    openRecordSummary(message);
                    break;
                }
                case R.string.msg_resend_menu_title: {
                    sender.sendMessage(message);
                    break;
                }
                case R.string.msg_revocation_title: {
                    // The progress popup appears only when the host has set an anchor view. It is
                    // stored in popupWindow so clearState() can dismiss it.
                    if (anchorView != null) {
                        popupWindow = DialogHelper.showProgressPopup(activity, anchorView, activity
                                .getString(R.string.msg_revocation));
                    }
                    // true ^ x equals !x, so the flag is true for every chat that is not a
                    // contacter chat. The task takes whatever callback is set at this moment, and
                    // a later setCallback does not reach it.
                    revocationTask = new RevocationTask(activity, message, true ^ session.isContacterChat());
                    revocationTask.setPopupWindow(popupWindow);
                    revocationTask.setCallback(getCallback());
                    revocationTask.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
                    break;
                }
                case R.string.msg_earphone_menu_title: // 切换耳机模式
                {
                    setEarphoneMode(true);
                    break;
                }
                case R.string.msg_loudspeaker_menu_title: // 切换扬声器模式
                {
                    setEarphoneMode(false);
                    break;
                }
                case R.string.msg_multiselect_title: {
                    // Multi-select can only be entered when the host is a ChatRoomActivity.
                    // Otherwise the entry just closes the menu.
                    if (activity instanceof ChatRoomActivity) {
                        ((ChatRoomActivity) activity).setMultiChooseMode(true);
                    }
                    break;
                }
                case R.string.msg_text_disable_trans: {
                    // Mode 1 undoes a shown translation and mode 0 requests one, matching the
                    // translateState test in onContentLongClick.
                    new LanguageHelper(1, activity, adapter, message)
                            .executeOnExecutor(ThreadPools.SERIAL_THREAD_POOL);
                    break;
                }
                case R.string.msg_text_to_trans: {
                    new LanguageHelper(0, activity, adapter, message)
                            .executeOnExecutor(ThreadPools.SERIAL_THREAD_POOL);
                    break;
                }
                case R.string.msg_text_menu_create_task: {
                    LogUtil.i("ChatOperation", "longClickMenu->user create tudou task");
                    // The task gets the raw text, not the plain-text description that copy uses,
                    // together with the message seq and chat type.
                    String body = ((TextContent) message.getContent()).text;
                    TudouManager.getInstance().createChatTask(activity, message.seq, session.chatType, body);
                    break;
                }
                case R.string.msg_voice_disable_to_txt: {
                    // Mode 1 removes the converted text and mode 0 requests conversion, matching
                    // the voiceToTextStatus test in onContentLongClick.
                    new VoiceToTxtTask(1, activity, adapter, message)
                            .executeOnExecutor(ThreadPools.SERIAL_THREAD_POOL);
                    break;
                }
                case R.string.msg_voice_to_txt: {
                    new VoiceToTxtTask(0, activity, adapter, message)
                            .executeOnExecutor(ThreadPools.SERIAL_THREAD_POOL);
                    break;
                }
                case R.string.msg_save_emoji_menu_title:// 添加表情
                {
                    // Only image media are saved, passing name, download URL, thumbnail and 0 to
                    // SaveExpressionTask. Success reloads the custom emoji panel of a
                    // ChatRoomActivity host and shows a toast. Failure shows a toast unless the
                    // error code is 12000, which stays silent.
                    if (message.isMediaMessage()) {
                        MediaContent content = (MediaContent) message.getContent();
                        if (content.media_type.getValue() == ChatMediaType.MediaTypeImage.getValue()) {
                            new SaveExpressionTask(activity, content.media_filename, null,
                                    content.media_down_url, content.media_thumb, 0, new FinishCallback()
                            {
                                @Override
                                public void onFinish(Object object) {
                                    handleResult((ReturnMessage) object);
                                }

                                public void handleResult(ReturnMessage msg) {
                                    if (msg.isSuccess()) {
                                        if (activity instanceof ChatRoomActivity) {
                                            ((ChatRoomActivity) activity).smileyPanel.reloadCustomEmoji(true);
                                        }
                                        DialogHelper.showToast(activity.getString(R.string.common_contact_adding_success_msg),
                                                false);
                                    }
                                    else if (msg.errorCode != 12000) {
                                        DialogHelper.showToast(activity.getString(R.string.common_contact_adding_fail_msg),
                                                false);
                                    }
                                }
                            }).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
                        }
                    }
                    else if (message.isEmoji()) {

                    }
                    break;
                }
                default: {
                    break;
                }
            }
            // Runs after every case, including cancel and unknown ids, so the menu always closes
            // after a choice.
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    void copyMessage(Message message)
    {
        if (message.getContent() instanceof TextContent) {
            TextContent content = (TextContent) message.getContent();
            String body = content.text;
            // Plain text is copied as its readable description. Other text types are copied as raw
            // text.
            String plainText = content.type == TextContentType.PlainText.getValue() ? MessageHelper
                    .getPlainTextDesc(body) : body;
            DeviceUtil2.copyToClipboard(plainText);
        }
        else if (message.getContent() instanceof MediaContent) {
            MediaContent content = (MediaContent) message.getContent();
            // An absolute path is a local file. It is copied if it still exists, and an alert
            // shows otherwise.
            if (content.media_down_url.startsWith("/")) {
                if (FileUtil.fileExists(content.media_down_url)) {
                    DeviceUtil2.copyToClipboard(content.media_down_url);
                }
                else {
                    DialogHelper.showAlertMessage(activity.getString(R.string.common_prompt_dialog_title),
                            activity.getString(R.string.chat_file_notexist_msg), activity);
                }
            }
            else {
                // A remote image or video is mapped to its local cache path. A cached file has its
                // path copied. Otherwise the image viewer opens with the clip flag set, or the
                // video player opens. Remote media of any other type are ignored.
                if (content.media_type.getValue() == ChatMediaType.MediaTypeImage.getValue()) {
                    String imageFile = MediaUtil.getImageLocalPath(content.media_down_url);
                    if (FileUtil.fileExists(imageFile)) {
                        DeviceUtil2.copyToClipboard(imageFile);
                    }
                    else {
                        viewImage(message, 0, true);
                    }
                }
                else if (content.media_type.getValue() == ChatMediaType.MediaTypeVideo.getValue()) {
                    String videoFile = VideoUtil.getVideoLocalPath(content.media_down_url);
                    if (FileUtil.fileExists(videoFile)) {
                        DeviceUtil2.copyToClipboard(videoFile);
                    }
                    else {
                        openVideo(message);
                    }
                }
            }
        }
    }

    /**
     * Checks that a document still exists before forwarding or saving. onPreExecute shows a
     * progress popup on the UI thread. doInBackground asks the server for a peer-to-peer document,
     * or the discussion manager for any other file. onPostExecute dismisses the popup and acts.
     * Both lookups must return a ReturnMessage, or the cast in onPostExecute fails.
     */
    private void checkAndOpenDocument(final int menuId, final Message message, final long docId)
    {
        new AsyncTask<Void, Void, Object>()
        {
            PopupWindow progressPopup;

            @Override
            protected void onPreExecute() {
                progressPopup = DialogHelper.showProgressPopupFromActivity(activity, activity
                        .getString(R.string.conf_video_room_checking));
            }

            @Override
            protected Object doInBackground(Void... urls) {
                if (message.isDocument()) {
                    return ServerApi.getInstance().fetchP2PDocumentInfo(docId);
                }
                else {
                    return DiscussionManager.getInstance().getFileInfo(docId);
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                handleDocumentResult((ReturnMessage) result);
            }

            protected void handleDocumentResult(ReturnMessage result) {
                if (progressPopup != null && progressPopup.isShowing()) {
                    progressPopup.dismiss();
                }
                if (message.isDocument()) {
                    // Peer-to-peer documents report deletion as error 10470 and other files as
                    // 10902. Either shows the deleted alert instead of the action.
                    if (result.errorCode == 10470) {
                        DialogHelper.showShortCustomAlertMessage(activity.getString(R.string.common_prompt_dialog_title),
                                activity.getString(R.string.document_deleted_msg), activity,
                                new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                },
                                null, false);
                    }
                    else {
                        // Any other error code still performs the chosen action. A menuId that is
                        // neither forward nor save does nothing.
                        if ((menuId == R.string.msg_forward_contacter_menu_title)
                                || (menuId == R.string.msg_forward_menu_title)) {
                            ForwardMsgHelper.forwardMessage(activity, message);
                        }
                        else if (menuId == R.string.msg_savetocloud_menu_title) {
                            CloudFileUtil.openMessageAttachment(activity, message);
                        }
                    }
                }
                else {
                    if (result.errorCode == 10902) {
                        DialogHelper.showShortCustomAlertMessage(activity.getString(R.string.common_prompt_dialog_title),
                                activity.getString(R.string.document_deleted_msg), activity,
                                new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                },
                                null, false);
                    }
                    else {
                        if ((menuId == R.string.msg_forward_contacter_menu_title)
                                || (menuId == R.string.msg_forward_menu_title)) {
                            ForwardMsgHelper.forwardMessage(activity, message);
                        }
                        else if (menuId == R.string.msg_savetocloud_menu_title) {
                            CloudFileUtil.openMessageAttachment(activity, message);
                        }
                    }
                }
            }
        }.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
    }

    /**
     * Every caller goes through queryConfRoom with the given id, whether it is a recording media
     * id, a conference upload or a cloud reference.
     */
    private void checkAndOpenCloudFile(final int menuId, final Message message, final long docId,
            final FinishCallback handle)
    {
        new AsyncTask<Void, Void, Object>()
        {
            private PopupWindow progressPopup;

            @Override
            protected void onPreExecute() {
                progressPopup = DialogHelper.showProgressPopupFromActivity(activity, activity
                        .getString(R.string.conf_video_room_checking));
            }

            @Override
            protected Object doInBackground(Void... urls) {
                return ConferenceManager.getInstance().queryConfRoom(docId);
            }

            @Override
            protected void onPostExecute(Object result) {
                handleCloudResult((ReturnMessage) result);
            }

            protected void handleCloudResult(ReturnMessage result) {
                if (progressPopup != null && progressPopup.isShowing()) {
                    progressPopup.dismiss();
                }
                // Error 4002 shows the deleted alert, and the callback is not invoked.
                if (result.errorCode == 4002) {
                    DialogHelper.showShortCustomAlertMessage(activity.getString(R.string.common_prompt_dialog_title),
                            activity.getString(R.string.document_deleted_msg), activity, null, null, false);
                }
                else {
                    // menuId 0 means a plain open. Because supportForward is false here,
                    // openCloudFile always previews. A non-zero id runs forward or save when it
                    // matches one of them, and nothing otherwise.
                    if (menuId != 0) {
                        if ((menuId == R.string.msg_forward_contacter_menu_title)
                                || (menuId == R.string.msg_forward_menu_title)) {
                            ForwardMsgHelper.forwardMessage(activity, message);
                        }
                        else if (menuId == R.string.msg_savetocloud_menu_title) {
                            CloudFileUtil.openMessageAttachment(activity, message);
                        }
                    }
                    else {
                        openCloudFile(message, false);
                    }

                    // The callback gets the raw result on every non-4002 outcome, failures
                    // included, so callers must check isSuccess().
                    if (handle != null) {
                        handle.onFinish(result);
                    }
                }
            }
        }.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
    }

    private void openVideo(Message message)
    {
        // The player receives the whole message and resolves the video source itself.
        Intent intent = new Intent(activity, VideoPlayActivity.class);
        intent.putExtra("extra_message", message);
        activity.startActivity(intent);
    }

    private void viewImage(Message message, int customIndex, boolean isClipFlag)
    {
        // Every path through here starts the viewer with startActivity, never for a result.
        toViewImageActivity(message, customIndex, isClipFlag, false);
    }

    private void toViewImageActivity(final Message message, final int customIndex, final boolean isClipFlag, boolean isForward)
    {
        Intent intent = new Intent(activity, ViewImageActivity.class);
        intent.putExtra("extra_message", message);
        intent.putExtra("extra_custom_index", customIndex);
        intent.putExtra("extra_clip_Msg_Flag", isClipFlag);
        intent.putExtra("extra_is_forward", isForward);
        // Caches the adapter's whole data set before launching, so the viewer can browse the
        // chat's other media.
        MyApplication.getInstance().pushToCache("extra_view_medialist", adapter.getDataSet());
        if (isForward) {
            // Request code 0 is what a host's onActivityResult sees when the forwarding viewer
            // returns.
            activity.startActivityForResult(intent, 0);
        }
        else {
            activity.startActivity(intent);
        }
    }

    private void setEarphoneMode(boolean earphoneMode)
    {
        new AsyncTask<Boolean, Integer, ReturnMessage>()
        {
            @Override
            protected ReturnMessage doInBackground(
                    Boolean... earphoneMode)
            {
                // The setting call is retried once on failure, so it runs at most twice before its
                // result is reported.
                ReturnMessage result = AppFactory.getSettingsManager().setEarphoneSwitch(earphoneMode[0]);
                if (!result.isSuccess()) {
                    result = AppFactory.getSettingsManager().setEarphoneSwitch(earphoneMode[0]);
                }
                return result;
            }

            @Override
            protected void onPostExecute(ReturnMessage result) {
                handleEarphoneResult(result);
            }

            protected void handleEarphoneResult(ReturnMessage result) {
                if (result.isSuccess()) {
                    if (controller != null)
                        controller.onEarphoneModeChanged(true);
                }
                else {
                    LogUtil.d("ChatOperation", "updateEarphoneMode->Invalid errorCode = %d",
                            result.errorCode);
                }
                super.onPostExecute(result);
            }
        }.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, earphoneMode);

        // The current player switches mode on the UI thread at once, without waiting for the
        // setting call. A failed call still leaves playback in the chosen mode.
        if (audioPlayer != null) {
            audioPlayer.setEarphoneMode(controller.getEarphoneBar(), earphoneMode);
        }
    }

    public VoicePlayer getAudioPlayer()
    {
        // Null before the first playback and after stopAudio().
        return audioPlayer;
    }

    /**
     * Always starts in earphone mode. startAudioPlayback instead follows Constants.EARPHONE_SWITCH.
     */
    public void playAudio(Message message, View view)
    {
        // The controller must be non-null here, since its earphone bar is passed to the player.
        audioPlayer = new VoicePlayer(activity, adapter, message, view);
        audioPlayer.setEarphoneMode(controller.getEarphoneBar(), true);
        audioPlayer.start();
    }

    public void stopAudio()
    {
        // Stops, releases and sets the field to null, so the next tap finds no playing player and
        // creates a fresh one.
        if (audioPlayer != null) {
            audioPlayer.stop();
            audioPlayer.release((MediaPlayer) null);
            audioPlayer = null;
        }
    }

    private void startAudioPlayback(Message message, View playerView)
    {
        audioPlayer = new VoicePlayer(activity, adapter, message, playerView);
        // The initial mode follows the current EARPHONE_SWITCH value, unlike playAudio.
        audioPlayer.setEarphoneMode(controller.getEarphoneBar(), Constants.EARPHONE_SWITCH);
        audioPlayer.start();
    }

    public void onCloudFileClick(Message message)
    {
        // A project discussion must pass the cloud group availability check, which is also asked
        // to show its own feedback, or the click ends here.
        Discussion discussion = session.getDiscussion();
        if (discussion != null && discussion.isTypeProject()) {
            if (!CloudFileUtil.isCloudGroupAvailable(activity, discussion, true)) {
                return;
            }
        }

        UserInfo user = MyApplication.getInstance().getCurrentUser();
        // Only a loaded config with cloud disk disabled blocks the click. A null user or config
        // lets it continue.
        if (user != null && user.config != null && !user.config.isCloudDiskEnabled()) {
            return;
        }

        if (message.isDocument()) {//是文档
            DocumentInfo docInfo = DocumentInfo.fromMessage(message);
            // groupId is set to 0, and a recipient id of 0 is passed.
            docInfo.groupId = 0;
            IntentUtil.openDocReviewSingleChat(activity, docInfo, 0, session.chatType, false, 0, true);
        }
        else if (message.isCloudFileShare()) {//云文件分享
            // Shares, links, creates and updates open with forwarding allowed only outside select
            // mode. A move locates the file, and other operation ids are only logged.
            openCloudFile(message, !selectMode);
        }
        else if (message.isCloudFileLink()) {//云文件链接共享
            openCloudFile(message, !selectMode);
        }
        else if (message.isCloudFileOp()) {//文件操作
            if (message.protocolId == CloudFileMessageId.CloudFileCreate.getValue()) {
                openCloudFile(message, !selectMode);
            }
            else if (message.protocolId == CloudFileMessageId.CloudFileUpdate.getValue()) {
                openCloudFile(message, !selectMode);
            }
            else if (message.protocolId == CloudFileMessageId.CloudFileMove.getValue()) {
                CloudFileContent content = (CloudFileContent) message.getContent();
                CloudFileUtil.locateCloudFile(activity, content);
            }
            else {
                LogUtil.i("ChatOperation", "onCloudFileClick->no need to handle click event of [protocolId: %d]",
                        message.protocolId);
            }
        }
        else if (message.isCloudFileRef()) {//云文件引用，接口复用
            CloudFileContent content = (CloudFileContent) message.getContent();
            // References are checked with menuId 0, so checkAndOpenCloudFile previews the file
            // when the room query does not return 4002.
            checkAndOpenCloudFile(0, message, content.contentId, null);
        }
    }

    private void openCloudFile(Message message, boolean supportForward)
    {
        DocumentInfo docInfo = DocumentInfo.fromMessage(message);
        // Only a non-directory with forwarding allowed gets the review screen. Directories, and
        // any call with forwarding off, go to the cloud preview.
        if (!docInfo.isDir() && supportForward) {// 不是文件夹，且可以转发
            IntentUtil.openDocReview(activity, docInfo, message.to.userID, session.chatType, supportForward, 0);
        }
        else {
            CloudFileContent content = (CloudFileContent) message.getContent();
            CloudFileUtil.previewCloudFile(activity, content);
        }
    }

    public void clearState()
    {
        LogUtil.i("ChatOperation", "clear");
        // Releases the player's media resources.
        if (audioPlayer != null) {
            audioPlayer.release((MediaPlayer) null);
        }
        // With the anchor cleared, a revocation chosen later runs without a progress popup.
        setAnchorView(null);
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        // Detaching the callback from the last revocation task stops it from calling back through
        // a callback this operation has dropped.
        if (revocationTask != null) {
            revocationTask.setCallback(null);
        }
        callback = null;
    }

    public ResultCallback<ReturnMessage> getCallback()
    {
        // Read when a revocation starts, so it must be set before the user chooses revoke.
        return callback;
    }

    public void setCallback(ResultCallback<ReturnMessage> callback)
    {
        this.callback = callback;
    }

    public void setAnchorView(View anchorView)
    {
        this.anchorView = anchorView;
    }

    public void setSelectMode(boolean selectMode)
    {
        this.selectMode = selectMode;
    }

    public void setContacterListener(ContacterClickListener listener)
    {
        this.contacterListener = listener;
    }

    /**
     * Receives the ids that onProgressChanged passes on, which exclude the current user's own id.
     */
    public interface ContacterClickListener
    {
        void onContacterClick(int contacterId);
    }
}
