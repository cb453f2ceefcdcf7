/*
 * Handles user actions on app-center message rows: resend, long-click menu, content tap, upload
 * cancel, and the menu commands delete, forward and copy. A long click builds a list of string
 * resource ids that fit the content type and message state. MessageMenuListener later maps the
 * chosen id back to one of these methods. Sending goes through the shared AppMsgTransceiver, whose
 * handler also receives code 4 on cancel. Deletion updates the session store, the adapter and any
 * local media file.
 */
package com.sellelor.uc.activity.appcenter;

import android.text.TextUtils;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.chat.ChatDialogListener;
import com.sellelor.uc.activity.chat.ChatItemListener;
import com.sellelor.uc.activity.chat.ChatRoomSession;
import com.sellelor.uc.activity.chat.ViewImageActivity;
import com.sellelor.uc.adapter.AppMsgListAdapter;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.file.FileTransportManager;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DeviceUtil2;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.FileUtil;
import com.sellelor.uc.base.util.MediaUtil;
import com.sellelor.uc.base.util.IntentUtil;
import com.sellelor.uc.base.util.VideoUtil;
import com.sellelor.uc.base.util.VoiceUtil;
import com.sellelor.uc.biz.msgmgr.ForwardMsgHelper;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.biz.msgmgr.MessageHelper;
import com.sellelor.uc.biz.msgmgr.MessageSender;
import com.sellelor.uc.biz.msgmgr.SessionMgr;
import com.sellelor.uc.thrift.APIFileContent;
import com.sellelor.uc.thrift.APIFileDetailType;
import com.sellelor.uc.thrift.APIImageContent;
import com.sellelor.uc.thrift.APITextContent;
import com.sellelor.uc.thrift.ChatMediaType;
import com.sellelor.uc.thrift.DocumentContent;
import com.sellelor.uc.thrift.MediaContent;
import com.sellelor.uc.thrift.TextContent;
import com.sellelor.uc.thrift.TextContentType;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the activity, adapter and transceiver passed to the constructor; the only other state is
 * extraText.
 */
public class AppMsgOperation implements ChatItemListener {
    private AppMsgListActivity activity;
    private ChatRoomSession session;
    private AppMsgListAdapter adapter;
    private AppMsgTransceiver transceiver;

    /**
     * Stays null until setExtraText is called, and is passed unchanged to
     * IntentUtil.openAppMessageDetail when a text message is tapped.
     */
    private String extraText;

    public AppMsgOperation(AppMsgListActivity activity, ChatRoomSession session, AppMsgTransceiver transceiver, AppMsgListAdapter adapter) {
        this.activity = activity;
        this.session = session;
        this.transceiver = transceiver;
        this.adapter = adapter;
    }

    /**
     * Position and progress changes have no effect on app message rows.
     */
    @Override
    public void onPositionChanged(int pos) {

    }

    @Override
    public void onProgressChanged(int progress) {

    }

    @Override
    public void onResendClick(final Message message) {
        // Before resend, only an image MediaContent is checked: if its media_down_url is not a
        // valid file, a toast is shown and the confirm dialog never appears.
        if (message.content instanceof MediaContent) {
            MediaContent mediaContent = (MediaContent) message.content;
            if (mediaContent.getMedia_type().getValue() == ChatMediaType.MediaTypeImage.getValue()) {
                String filename = mediaContent.getMedia_down_url();
                if (!FileUtil.isValidFile(filename)) {
                    LogUtil.warn("AppMsgOperation", " onResendClick -> mediaContent.media_down_url= %s ", filename);
                    DialogHelper.showToastWithContext(activity.getString(R.string.chat_image_resend_notexist_msg),
                            activity, true);
                    return;
                }
            }
        }

        // Resending needs confirmation. The positive button passes the same Message object to
        // transceiver.sendMessage, which saves it and then uploads or delivers it again; the
        // negative button does nothing.
        DialogHelper.showShortCustomAlertMessage(activity.getString(R.string.chat_resendmsg_dialog_title),
                activity.getString(R.string.chat_resendmsg_dialog_msg), activity, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        transceiver.sendMessage(message);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }, true);
    }

    @Override
    public void onContentLongClick(Message message) {
        // Collects string resource ids in display order; the same ids come back to
        // MessageMenuListener as menuId.
        List<Integer> menuTitles = new ArrayList<>(5);
        if (message.getContent() instanceof MediaContent) {
            int mediaType = ((MediaContent) message.getContent()).media_type.getValue();
            // Image and video media get copy and forward. Audio gets a single toggle whose label
            // is the opposite of Constants.EARPHONE_SWITCH, so false shows the earphone item and
            // true shows the loudspeaker item.
            if (mediaType == ChatMediaType.MediaTypeImage.getValue() || mediaType == ChatMediaType.MediaTypeVideo.getValue()) {
                menuTitles.add(R.string.msg_copy_menu_title);
                menuTitles.add(R.string.msg_forward_menu_title);
            } else if (mediaType == ChatMediaType.MediaTypeAudio.getValue()) {
                if (!Constants.EARPHONE_SWITCH) {
                    menuTitles.add(R.string.msg_earphone_menu_title);
                } else {
                    menuTitles.add(R.string.msg_loudspeaker_menu_title);
                }
            }
        } else if (message.getContent() instanceof TextContent) {
            menuTitles.add(R.string.msg_copy_menu_title);
            menuTitles.add(R.string.msg_forward_menu_title);
        } else if (message.getContent() instanceof APIFileContent) {
            APIFileContent fileContent = (APIFileContent) message.content;
            if (fileContent.detailType == APIFileDetailType.FSType.getValue()) {
                menuTitles.add(R.string.msg_forward_menu_title);
            }
        } else if (message.getContent() instanceof APIImageContent) {
            APIImageContent imageContent = (APIImageContent) message.content;
            if (imageContent.detailType == APIFileDetailType.FSType.getValue()) {
                menuTitles.add(R.string.msg_copy_menu_title);
                menuTitles.add(R.string.msg_forward_menu_title);
            }
        }
        // Resend is offered only for the sender's own messages whose state is still 0.
        if (message.state == 0 && message.isFromSelf()) {
            menuTitles.add(R.string.msg_resend_menu_title);
        }
        // Delete and cancel are always added last, so the menu is never empty, even for content
        // types with no other item.
        menuTitles.add(R.string.msg_del_menu_title);
        menuTitles.add(R.string.msg_cancel_menu_title);
        DialogHelper.showMsgMenuWithTitles(null, menuTitles, null, activity, new MessageMenuListener(message), false);
    }


    /**
     * Image taps open the viewer at index 0, text taps open the detail screen only when
     * detailContent is non-empty, and file taps open the receive screen. Other content types do
     * nothing.
     */
    @Override
    public void onContentClick(View anchor, final Message message) {
        if (message.getContent() instanceof APIImageContent) {
            // The view tag under R.id.chat_msg_content_area sets activity.needRefresh; any value
            // that is not a Boolean, including null, sets it to false.
            Object needRefreshObj = anchor.getTag(R.id.chat_msg_content_area);
            if (needRefreshObj instanceof Boolean) {
                activity.needRefresh = (Boolean) needRefreshObj;
            } else {
                activity.needRefresh = false;
            }
            openImageViewer(message, 0, false);
        } else if (message.getContent() instanceof APITextContent) {
            // A text app message opens its detail only when it carries detail content.
            if (!TextUtils.isEmpty(((APITextContent) message.getContent()).detailContent)) {
                IntentUtil.openAppMessageDetail(activity, message, extraText);
            }
        } else if (message.getContent() instanceof APIFileContent) {
            // A file tap opens the receive screen whatever the detail type.
            IntentUtil.openFileReceive(activity, message);
        }
    }

    /**
     * Deletion is reached through the long-click menu and deleteMessage, not through this
     * callback.
     */
    @Override
    public void onDeleteClick(Message message) {

    }

    /**
     * 取消发送被点击
     */
    @Override
    public void onRetryClick(Message msg) {
        // Order of steps: the FS upload for the key is cancelled, code 4 is posted to the
        // transceiver's handler for that key, and the key is dropped from MessageSender's ack wait
        // list.
        LogUtil.debug("AppMsgOperation", "onCancelSendClick->msg = %s", msg);
        FileTransportManager.instance().cancelFSUpload(msg.getMsgKey());
        transceiver.getHandler().obtainMessage(4, Long.valueOf(msg.getMsgKey())).sendToTarget();
        MessageSender.removeWaitingForAck(msg.getMsgKey());
    }

    /**
     * A null message is logged and ignored.
     */
    public void deleteMessage(Message msg) {
        if (msg == null) {
            LogUtil.error("AppMsgOperation", "delMessage->msg null: %s", msg);
            return;
        }

        // The store deletion must succeed first; on failure a toast is shown and the row, ack wait
        // entry and files stay as they were.
        ReturnMessage rlt = SessionMgr.getInstance().delMsg(msg);
        if (!rlt.isSuccess()) {
            LogUtil.warn("AppMsgOperation", "delMessage->msg: %s", msg);
            DialogHelper.showToastWithContext(activity.getString(R.string.msg_delete_failure_msg), activity, false);
            return;
        }

        if (msg != null) {
            adapter.removeMessage(msg);
        }
        // After the row is removed, the key no longer waits for an ack. The local file at
        // media_down_url is then deleted for audio, image or video media; other content types keep
        // their files.
        MessageSender.removeWaitingForAck(msg.getMsgKey());
        MediaContent mediaContent;
        if (msg.getContent() instanceof MediaContent) {
            mediaContent = (MediaContent) msg.getContent();
            if (mediaContent.getMedia_type().getValue() == ChatMediaType.MediaTypeAudio.getValue()) {
                VoiceUtil.deleteVoiceFile(mediaContent.getMedia_down_url());
            } else if (mediaContent.getMedia_type().getValue() == ChatMediaType.MediaTypeImage.getValue()) {
                MediaUtil.deleteImageFile(mediaContent.getMedia_down_url());
            } else if (mediaContent.getMedia_type().getValue() == ChatMediaType.MediaTypeVideo.getValue()) {
                VideoUtil.delVideoFile(mediaContent.getMedia_down_url());
            }
        }
    }


    /**
     * Converts API image or file content into chat content before forwarding. Only the FSType
     * detail type resolves a URL through fsGetUrlByFid; a failed lookup, another detail type or
     * any other content type forwards nothing.
     */
    void forwardMessage(Message msg) {
        MediaContent forwardContent = null;
        DocumentContent documentContent = null;
        if (msg.content instanceof APIImageContent) {
            APIImageContent imageContent = (APIImageContent) msg.content;
            String downUrl = null;
            if (imageContent.detailType == APIFileDetailType.FSType.getValue()) {
                ReturnMessage rt = FileTransportManager.instance().fsGetUrlByFid(imageContent.mediaId);
                if (rt.isSuccess()) {
                    downUrl = (String) rt.body;
                }
            }
            if (downUrl != null) {
                // The resolved URL becomes the image's down URL, and the API image's thumbnail is
                // kept.
                forwardContent = new MediaContent(0, ChatMediaType.MediaTypeImage, downUrl);
                forwardContent.setMedia_thumb(imageContent.mediaThumb);
            }
        } else if (msg.content instanceof APIFileContent) {
            APIFileContent fileContent = (APIFileContent) msg.content;
            String downUrl = null;
            if (fileContent.detailType == APIFileDetailType.FSType.getValue()) {
                ReturnMessage rt = FileTransportManager.instance().fsGetUrlByFid(fileContent.mediaId);
                if (rt.isSuccess()) {
                    downUrl = (String) rt.body;
                }
            }
            if (downUrl != null) {
                // The file name and resolved URL build the DocumentContent, and fileSize is cast
                // to int for setSize.
                documentContent = new DocumentContent(0, fileContent.fileName, downUrl);
                documentContent.setSize((int) fileContent.fileSize);
            }
        }

        if (forwardContent != null) {
            ForwardMsgHelper.forwardContent(activity, forwardContent);
        } else if (documentContent != null) {
            ForwardMsgHelper.forwardContent(activity, documentContent);
        }
    }

    /**
     * Puts either text or a local file path on the clipboard, depending on the content type.
     */
    void copyMessage(Message msg) {
        if (msg.getContent() instanceof TextContent) {
            TextContent textContent = (TextContent) msg.getContent();
            String content = textContent.getText();
            // Only plain text is passed through getPlainTextDesc; other text types are copied as
            // stored.
            if (textContent.getType() == TextContentType.PlainText.getValue()) {
                content = MessageHelper.getPlainTextDesc(content);
            }
            DeviceUtil2.copyToClipboard(content);
        } else if (msg.content instanceof APITextContent) {
            APITextContent textContent = (APITextContent) msg.content;
            // Title and content are joined with no separator, so title "A" and content "B" give
            // "AB", and the result is then reduced with getPlainTextDesc.
            String content = textContent.title + textContent.content;
            content = MessageHelper.getPlainTextDesc(content);
            DeviceUtil2.copyToClipboard(content);
        } else if (msg.getContent() instanceof MediaContent) {
            MediaContent mediaContent = (MediaContent) msg.getContent();
            // A down URL starting with "/" is treated as a local path and copied only if that file
            // exists; otherwise, for images, the cached local copy of the remote URL is tried.
            if (mediaContent.media_down_url.startsWith("/")) {
                if (FileUtil.exists(mediaContent.media_down_url)) {
                    DeviceUtil2.copyToClipboard(mediaContent.media_down_url);
                } else {
                    DialogHelper.showAlertMessage(activity.getString(R.string.common_prompt_dialog_title),
                            activity.getString(R.string.chat_file_notexist_msg), activity);
                }
            } else if (mediaContent.getMedia_type().getValue() == ChatMediaType.MediaTypeImage.getValue()) {
                String localImagePath = MediaUtil.getImageLocalPath(mediaContent.media_down_url, new String[0]);
                if (FileUtil.exists(localImagePath)) {
                    DeviceUtil2.copyToClipboard(localImagePath);
                } else {
                    // With no local copy yet, the image viewer opens with clipFlag true instead of
                    // copying.
                    openImageViewer(msg, 0, true);
                }
            }
        } else if (msg.content instanceof APIImageContent) {
            APIImageContent imageContent = (APIImageContent) msg.content;
            // API images follow the same local-or-remote rule using mediaId. For FSType the id is
            // first resolved to a URL; if that fails, the raw mediaId is used to look up the local
            // copy.
            if (imageContent.mediaId.startsWith("/")) {
                if (FileUtil.exists(imageContent.mediaId)) {
                    DeviceUtil2.copyToClipboard(imageContent.mediaId);
                } else {
                    DialogHelper.showAlertMessage(activity.getString(R.string.common_prompt_dialog_title),
                            activity.getString(R.string.chat_file_notexist_msg), activity);
                }
            } else {
                String downloadUrl = imageContent.mediaId;
                if (imageContent.detailType == APIFileDetailType.FSType.getValue()) {
                    ReturnMessage rt = FileTransportManager.instance().fsGetUrlByFid(imageContent.mediaId);
                    if (rt.isSuccess()) {
                        downloadUrl = (String) rt.body;
                    }
                }
                String localImagePath = MediaUtil.getImageLocalPath(downloadUrl, new String[0]);
                if (FileUtil.exists(localImagePath)) {
                    DeviceUtil2.copyToClipboard(localImagePath);
                } else {
                    openImageViewer(msg, 0, true);
                }
            }
        }
    }




    /**
     * The whole current message list is pushed to the application cache under extra_view_medialist
     * before the viewer starts. The message, index and clip flag travel as intent extras.
     */
    private void openImageViewer(Message msg, int index, boolean clipFlag) {
        Intent intent = new Intent(activity, ViewImageActivity.class);
        intent.putExtra("extra_message", msg);
        intent.putExtra("extra_custom_index", index);
        intent.putExtra("extra_clip_Msg_Flag", clipFlag);
        MyApplication.getInstance().pushToCache("extra_view_medialist", adapter.getMessageList());
        activity.startActivity(intent);
    }


    /**
     * Maps a menu item's string resource id back to an action on the message captured when the
     * menu was built.
     */
    class MessageMenuListener implements ChatDialogListener {
        private Message menuMessage;

        private MessageMenuListener(Message message) {
            this.menuMessage = message;
        }

        @Override
        public void onDialogButtonClick(Dialog dialog, int menuId) {
            LogUtil.debug("AppMsgOperation", "msgLongClick->menuId = %d", menuId);
            switch (menuId) {
                case R.string.msg_forward_menu_title:
                    forwardMessage(menuMessage);
                    break;
                case R.string.msg_copy_menu_title:
                    copyMessage(menuMessage);
                    break;
                case R.string.msg_resend_menu_title:
                    transceiver.sendMessage(menuMessage);
                    break;
                case R.string.msg_del_menu_title:
                    deleteMessage(menuMessage);
                    break;
                // These two items only store the earphone choice through the settings manager; no
                // other state changes here.
                case R.string.msg_earphone_menu_title:
                    AppFactory.getSettingsManager().setEarphoneSwitch(true);
                    break;
                case R.string.msg_loudspeaker_menu_title:
                    AppFactory.getSettingsManager().setEarphoneSwitch(false);
                    break;
                case R.string.msg_cancel_menu_title:
                    LogUtil.debug("AppMsgOperation", "longClickMenu->user cancel menu");
                    break;
                default:
                    break;
            }
            // The dialog is dismissed after every choice, including cancel and unknown ids,
            // whenever one is passed in.
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Must be set before a text row is tapped for the value to reach the detail screen.
     */
    public void setExtraText(String extraText) {
        this.extraText = extraText;
    }
}
