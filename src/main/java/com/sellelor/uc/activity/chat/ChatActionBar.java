/*
 * Builds the chat input bar: a text box with send, voice-record, media, smiley and cloud-file
 * buttons whose visibility follows whether the box holds any non-blank text. The host supplies the
 * panels, the bottom layout and the session through setters. It then calls initListener with the
 * ChatContentListener that receives each outgoing text, emoji, voice or pasted item, and after
 * that attachKeyBoardSwitchworkAround, which ties each button to its panel. In group and
 * conference chats, typing "@" opens a contact picker; picked contacts are kept in atContacterMap,
 * inserted as "@name " tokens, deleted as whole tokens on backspace and checked against the text
 * again on send. Text that matches a dynamic emoji from a package the current user may use pops up
 * a GIF preview that sends the emoji when tapped.
 */
package com.sellelor.uc.activity.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.contact.ContacterListTask;
import com.sellelor.uc.activity.FinishCallback;
import com.sellelor.uc.activity.select.SelectContacterActivity;
import com.sellelor.uc.activity.select.SelectFromAtUser;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.DirectoryManager;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DeviceUtil2;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.KeyboardUtil;
import com.sellelor.uc.base.util.ListUtil;
import com.sellelor.uc.base.util.SmileyUtil;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.base.util.ViewSwitchUtil;
import com.sellelor.uc.base.util.VoiceUtil;
import com.sellelor.base.emoji.EmojiIconEditText;
import com.sellelor.uc.base.widget.KPSwitchPanelFrameLayout;
import com.sellelor.uc.biz.cloud.CloudFileManager;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.emojis.DynamicEmojiItem;
import com.sellelor.uc.biz.emojis.EmojiManager;
import com.sellelor.uc.biz.emojis.GifPreviewPopup;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.thrift.APITextContent;
import com.sellelor.uc.thrift.EmojiContent;
import com.sellelor.uc.thrift.JID;
import com.sellelor.uc.thrift.MediaContent;
import com.sellelor.uc.thrift.TextContent;
import com.sellelor.uc.thrift.TextContentType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 聊天界面输入区域view
 */
public class ChatActionBar extends LinearLayout implements OnClickListener {
    private static final String TAG = "ChatActionBar";

    private Context context;
    private LinearLayout rootChatLayout;
    private Button mediaSwitchBtn;
    private Button voipSwitchBtn;
    private Button yunkuBtn; // 云库功能按钮
    private Button textSwitchBtn;
    private Button textSwitchLeftBtn; // 发送按钮左侧按钮
    private Button textSwitchLeftLeftBtn; // 发送按钮左左侧按钮
    private Button sendMsgBtn;
    private Button smileyBtn;
    private RecordButton recordBtn;
    private View chatTextArea;
    private EmojiIconEditText chatMsgEt;
    private View bottomLayout;
    private ChatMediaPanel mediaPanel;
    private SmileyPanel smileyPanel;
    private ChatRecordPanel chatRecordPanel;

    private PasteHandler chatPasteListener;
    /**
     * Set to true whenever setChatMsgTVText restores a draft.
     */
    boolean lastDraftFlag = false; // 上一次是缓存的消息

    // @相关
    private Map<Integer, Contacter> atContacterMap = new HashMap<Integer, Contacter>(); // at的所有对象
    private Discussion discussion = null; // 讨论组，供@使用
    private int toDelKeyUpIndex = -1; // 删除时@的index
    /**
     * True when the restored draft is exactly "@", so that putting it into the box does not open
     * the contact picker; the next non-empty insertion in a group or conference chat clears it.
     */
    private boolean atDraftFlag = false;
    // @相关

    private ChatRoomSession chatSession;
    private ChatContentListener msgSender;
    private InputMethodManager imm;
    public boolean avatarLongClick = false;
    /**
     * Until this is set, typing never pops the GIF preview, though emoji matching still runs.
     */
    private boolean bActivityLoaded = false; // 界面是否已经显示出来，显式后才判断表情内容
    private GifPreviewPopup gifPopView;
    private boolean isBigGroupChat;    // 是否是大会议聊天
    /**
     * Read by updateVoipSwitchView so that an emptied text box brings back the voice button only
     * when allowed; setIsBigGroupChat(true) clears it.
     */
    private boolean showVoice = true; // 是否显示语音聊天按钮
    /**
     * Called after a text message is sent, once the box has been cleared.
     */
    private ChatEventListener clearLastDraftListener;

    public ChatActionBar(Context context) {
        this(context, null);
    }

    public ChatActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.chat_footer, this, true);
        // Only looks up child views; listeners and panels are attached later by initListener, the
        // setters and attachKeyBoardSwitchworkAround.
        init();
    }

    public void setClearLastDraftListener(ChatEventListener clearLastDraftListener) {
        this.clearLastDraftListener = clearLastDraftListener;
    }

    public ChatActionBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.chat_footer, this, true);
        init();
    }

    private void init() {
        rootChatLayout = (LinearLayout) this.findViewById(R.id.chat_bar_area);
        mediaSwitchBtn = (Button) this.findViewById(R.id.chat_media_btn);
        voipSwitchBtn = (Button) this.findViewById(R.id.chat_voip_btn);
        yunkuBtn = (Button) this.findViewById(R.id.chat_yunku_btn);
        textSwitchBtn = (Button) this.findViewById(R.id.chat_keyboard_btn);
        textSwitchLeftBtn = (Button) this.findViewById(R.id.chat_keyboard_btn_left);
        textSwitchLeftLeftBtn = (Button) this.findViewById(R.id.chat_keyboard_btn_left_left);
        sendMsgBtn = (Button) this.findViewById(R.id.common_send_btn);
        recordBtn = (RecordButton) this.findViewById(R.id.chat_record_btn);
        smileyBtn = (Button) this.findViewById(R.id.chat_smiley_btn);
        chatTextArea = findViewById(R.id.chat_text_area);
        chatMsgEt = (EmojiIconEditText) findViewById(R.id.chat_text_tv);
    }

    /**
     * Must run before setIsBigGroupChat, which uses the paste handler created here. chatSession
     * must already be set, since the text watcher added here reads it on each change.
     */
    public void initListener(ChatContentListener msgSender) {
        this.msgSender = msgSender;

        sendMsgBtn.setOnClickListener(this);
        yunkuBtn.setOnClickListener(this);

        recordBtn.setOnFinishedRecordListener(recordListener);

        chatPasteListener = new PasteHandler(chatMsgEt, msgSender);
        chatMsgEt.setOnPasteListener(chatPasteListener);
        chatMsgEt.addTextChangedListener(msgWatcher);
        // Refreshes the button row on every touch but returns false, so the text box still gets
        // its normal focus and cursor handling.
        chatMsgEt.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                updateVoipSwitchView();
                return false;
            }
        });
        recordBtn.setOnStopPreVoicePlayerListener(new ChatRefreshListener() {
            @Override
            public void onRefresh() {
                VoicePlayer.stopAll();
            }
        });
        // Backspace deletes a picked "@name" mention as one unit in two steps: key-down records
        // where the token starts, and key-up removes everything from there to the cursor.
        chatMsgEt.setOnDelKeyCodeListener(new EmojiIconEditText.OnDelKeyListener() {

            @Override
            public void onDelKeyDown(KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                    checkBlank();
                }
            }

            @Override
            public void onDelKeyUp(KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                    // Example: for "hi @Tom " with Tom picked, checkBlank recorded index 3, so on
                    // key-up the text from 3 up to the cursor is deleted and the cursor is placed
                    // at 3, leaving "hi ".
                    if (toDelKeyUpIndex >= 0) {
                        int end = chatMsgEt.getSelectionStart();
                        chatMsgEt.getText()
                                .delete(toDelKeyUpIndex, end);
                        chatMsgEt.setSelection(toDelKeyUpIndex);
                    }
                    // Reset on every backspace key-up, so a recorded index is used at most once.
                    toDelKeyUpIndex = -1;
                }
            }

        });
    }

    /**
     * 绑定键盘与底部面板（多媒体、表情、语音）之间的切换
     */
    public void attachKeyBoardSwitchworkAround() {
        // bottomLayout, mediaPanel, smileyPanel and chatRecordPanel must be set before this call,
        // because the toggle items capture those references now. bottomLayout must be a
        // KPSwitchPanelFrameLayout and the context an Activity, or the casts fail.
        KeyboardUtil.attach((Activity) this.context, (KPSwitchPanelFrameLayout) bottomLayout, new KeyboardUtil.OnKeyboardShowingListener() {

                @Override
                public void onKeyboardShowing(boolean keyboardPopped) {
                    LogUtil.info(TAG, String.format("Keyboard is %s", keyboardPopped ? "showing" : "hiding"));
                }
            });
        ViewSwitchUtil.bindToggleGroup(bottomLayout, chatMsgEt, new ViewSwitchUtil.OnToggleListener() {

                @Override
                public void onToggle(boolean isBottomExpanded) {
                    // Focus leaves the text box while a panel is expanded and returns when it
                    // collapses, so the box holds focus only with no panel open.
                    if (isBottomExpanded) {
                        chatMsgEt.clearFocus();
                    }
                    else {
                        chatMsgEt.requestFocus();
                    }
                }
            }, new ViewSwitchUtil.ToggleItem(mediaPanel, mediaSwitchBtn, null, R.drawable.type_select_btn), new ViewSwitchUtil.ToggleItem(
                smileyPanel,
                smileyBtn,
                new ViewSwitchUtil.ToggleCallback() {

                    @Override
                    public void onComplete() {
                        // The smiley panel is shown only after its toggle completes.
                        LogUtil.info(TAG, "after smileBtn click");
                        smileyPanel.show();
                    }
                }, R.drawable.chatting_setmode_smiley_btn), new ViewSwitchUtil.ToggleItem(chatRecordPanel,
                voipSwitchBtn,
                null,
                R.drawable.chatting_setmode_voice_btn));
    }

    public void setActivityLoadFlag(boolean bActivityLoaded) {
        this.bActivityLoaded = bActivityLoaded;
    }

    public ChatMediaPanel getMediaPanel() {
        return mediaPanel;
    }

    public void setMediaPanel(ChatMediaPanel mediaPanel) {
        this.mediaPanel = mediaPanel;
    }

    public SmileyPanel getSmileyPanel() {
        return smileyPanel;
    }

    public void setSmileyPanel(SmileyPanel smileyPanel) {
        this.smileyPanel = smileyPanel;
        // Lets the smiley panel write selected smileys into this bar's text box.
        this.smileyPanel.setChatMsgTV(chatMsgEt);
    }

    public View getBottomLayout() {
        return bottomLayout;
    }

    public void setBottomLayout(View bottomLayout) {
        this.bottomLayout = bottomLayout;
    }

    public void setChatRecordPanel(ChatRecordPanel chatRecordPanel) {
        this.chatRecordPanel = chatRecordPanel;
    }

    public void setChatSession(ChatRoomSession chatSession) {
        this.chatSession = chatSession;
    }

    /**
     * @return the chatMsgEt
     */
    public EmojiIconEditText getChatMsgEt() {
        return chatMsgEt;
    }

    /**
     * @param text the chatMsgEt to set
     */
    public void setChatMsgEt(String text) {
        this.chatMsgEt.setText(text);
    }

    public void resetDefaultIcon() {
        // Restores the three toggle buttons to the same unselected drawables given to their toggle
        // items.
        mediaSwitchBtn.setBackgroundResource(R.drawable.type_select_btn);
        smileyBtn.setBackgroundResource(R.drawable.chatting_setmode_smiley_btn);
        voipSwitchBtn.setBackgroundResource(R.drawable.chatting_setmode_voice_btn);
    }

    /**
     * 键盘隐藏由该View捕获并处理
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the key-up of Back is taken, and only while the bottom panel is visible: the panel
        // is hidden and the event consumed. Every other key, and Back with the panel hidden, goes
        // to the default dispatch. bottomLayout must be set before any key reaches this view.
        if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            //当bottomLayout可见时才处理返回键
            if (bottomLayout.getVisibility() == View.VISIBLE) {
                ViewSwitchUtil.hideViewAndClearFocus(bottomLayout);
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Turns a finished recording into a voice media item and hands it to the sender. If no item
     * could be built and free space on the storage root is below the minimum, a disk-full toast is
     * shown; any other failure is dropped silently.
     */
    private RecordButton.OnRecordFinishedListener recordListener = new RecordButton.OnRecordFinishedListener() {
                @Override
                public void onRecordFinished(String voiceFullPath) {
                    LogUtil.info(TAG, "onFinishRecord->%s", voiceFullPath);
                    final MediaContent mediaContent = VoiceUtil.getVoiceMediaContent(voiceFullPath);
                    if (mediaContent != null) {
                        msgSender.onMediaCopied(mediaContent);
                    }
                    else if (!DeviceUtil2.hasMinFreeSpace(DirectoryManager.getRootDir())) {
                        DeviceUtil2.isExternalStorageAvailable();
                        DialogHelper.showToastWithContext(getContext().getString(R.string.common_disk_full_msg),
                            getContext(),
                            false);
                    }
                }
            };

    private TextWatcher msgWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Only group and conference chats handle mentions, and chatSession must be non-null
            // here. Only the inserted span s[start, start+count) is examined, so entering exactly
            // "@" opens the picker, while an insertion such as "@x" or text already holding "@"
            // does not.
            if (chatSession.isMultiUser() || chatSession.isConfChat()) {
                if (s == null) {
                    return;
                }
                String content = s.subSequence(start, start + count)
                        .toString();
                // Deletions insert nothing (count 0), so they never open the picker.
                if (ListUtil.isEmpty(content)) {
                    return;
                }
                if (!atDraftFlag) {
                    boolean shouldStartSelect = content.equalsIgnoreCase("@");
                    if (shouldStartSelect) {
                        showSelectContacterUI();
                    }
                }
                // Cleared by the first non-empty insertion after a draft restore, so the flag
                // suppresses the picker only once.
                atDraftFlag = false;
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs on every edit in every chat type, before the emoji check, so the button row
            // always matches the text.
            updateVoipSwitchView();
            // 实现点击表情，弹出大图显示
            final UserInfo userInfo = MyApplication.getInstance()
                    .getCurrentUser();
            // Each flag records whether the current user's emojiList names that package. A null
            // user or a null or empty list leaves all four false, which hides previews from those
            // packages.
            boolean allow_quiffguy1 = false, allow_quiffguy = false, allow_greensb = false, allow_designer = false;
            if (userInfo != null && userInfo.emojiList != null && !userInfo.emojiList.isEmpty()) {
                for (String col : userInfo.emojiList) {
                    if ("quiffguy1".equals(col)) {
                        allow_quiffguy1 = true;
                    }
                    else if ("quiffguy".equals(col)) {
                        allow_quiffguy = true;
                    }
                    else if ("greensb".equals(col)) {
                        allow_greensb = true;
                    }
                    else if ("designer".equals(col)) {
                        allow_designer = true;
                    }
                }
            }
            // matchEmoji is given the whole text, not only the change, so the preview depends on
            // the box's full content.
            final DynamicEmojiItem emojiItem = EmojiManager.getInstance()
                    .matchEmoji(context,
                        s.toString());
            // Matching has already run, but nothing is shown until the activity is marked as
            // loaded.
            if (!bActivityLoaded) return;
            if (emojiItem != null) {
                // A package other than these four is previewed without any check.
                if ("quiffguy1".equals(emojiItem.packageId) && !allow_quiffguy1) return;
                if ("quiffguy".equals(emojiItem.packageId) && !allow_quiffguy) return;
                if ("greensb".equals(emojiItem.packageId) && !allow_greensb) return;
                if ("designer".equals(emojiItem.packageId) && !allow_designer) return;

                // Only one preview is kept: the previous popup is dismissed before a new one
                // replaces it.
                if (gifPopView != null) {
                    gifPopView.dismiss();
                }
                gifPopView = new GifPreviewPopup(context);
                gifPopView.showGifFromAssets(emojiItem.gifPath);
                gifPopView.showAtAnchor(ChatActionBar.this.rootChatLayout, 0, 10, 5);
                gifPopView.setOnPreviewClickListener(new GifPreviewPopup.OnPreviewClickListener() {

                    @Override
                    public void onItemClick() {
                        // Builds an emoji message of type 0 from the matched package and index.
                        // When the user has an emojiAddress, the download URL is that address +
                        // packageId + "/" + index; for example address "A/", package "p" and index
                        // 3 give "A/p/3".
                        EmojiContent emojiContent = new EmojiContent();
                        emojiContent.setType((byte) 0);
                        emojiContent.setPackageId(emojiItem.packageId);
                        emojiContent.setPackageIdIsSet(true);
                        emojiContent.setEmIndex(emojiItem.index);
                        emojiContent.setEmIndexIsSet(true);
                        final UserInfo userInfo = MyApplication.getInstance()
                                .getCurrentUser();
                        if (userInfo != null && !TextUtils.isEmpty(userInfo.emojiAddress)) {
                            emojiContent.setDownloadUrl(userInfo.emojiAddress + emojiItem.packageId + "/" + emojiItem.index);
                        }
                        msgSender.onEmojiSelected(emojiContent);
                        // Clearing the box after sending runs afterTextChanged again, which resets
                        // the buttons for empty text.
                        chatMsgEt.setText("");
                    }
                });
            }
        }
    };

    /**
     * Needs chatSession set and initListener already run. Turning it on hides the media and voice
     * buttons, keeps the voice button from coming back, shows the cloud-file button only when chat
     * is enabled and disables image paste. Turning it off only re-enables image paste and leaves
     * button visibility as it was.
     */
    public void setIsBigGroupChat(boolean isBigGroupChat) {
        this.isBigGroupChat = isBigGroupChat;
        if (isBigGroupChat) {
            this.showVoice = false;
            mediaSwitchBtn.setVisibility(View.GONE);
            voipSwitchBtn.setVisibility(View.GONE);
            if (canShowYunkuBtn()) {
                yunkuBtn.setVisibility(View.VISIBLE);
            }
            else {
                yunkuBtn.setVisibility(View.GONE);
            }
        }
        chatPasteListener.setImagePasteEnabled(!isBigGroupChat);
    }

    /**
     * True only for big group chats whose session is chat-enabled; it also gates the cloud-file
     * button in updateVoipSwitchView.
     */
    private boolean canShowYunkuBtn() {
        return isBigGroupChat && chatSession.isChatEnabled();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        LogUtil.info(TAG, "onClick->v.id = %d", id);
        switch (id) {
            case R.id.common_send_btn:
                String content = chatMsgEt.getText()
                        .toString();
                // Sends only when the text holds something besides whitespace.
                if (!TextUtils.isEmpty(content.trim())) {
                    // Text over 7000 characters is cut before trimming and HTML escaping; for
                    // example, 7500 characters keep the first 7000.
                    int maxSize = 7000;
                    if (content.length() > maxSize) {
                        content = content.substring(0, maxSize);
                    }

                    String outputStr = SmileyUtil.escapeHtml(content.trim());
                    // API-app chats get an APITextContent without mentions. All other chats get
                    // plain text plus the mention list, which is null when nobody was picked.
                    if (this.chatSession != null && this.chatSession.chatType == Constants.apiAppId) {
                        APITextContent APITextContent = new APITextContent(outputStr);
                        msgSender.onTextSelected(APITextContent);
                    }
                    else {
                        TextContent text = new TextContent((byte) TextContentType.PlainText.getValue(), outputStr);
                        msgSender.onTextForwarded(text, createAtUserList());
                    }
                    // Clearing the box fires the text watchers, which hide the send button again.
                    // The mention map is emptied last, after createAtUserList has read it, so the
                    // next message starts with no mentions.
                    chatMsgEt.setText("");
                    if(clearLastDraftListener != null) {
                        clearLastDraftListener.onChatEvent();
                    }

                    clear();
                }
                break;
            case R.id.chat_yunku_btn:
                // Runs cloud file selection from the hosting context, which must be an Activity.
                CloudFileManager.getInstance()
                        .selectFile((Activity) getContext());
                break;
        }
    }

    private List<JID> createAtUserList() {
        if (ListUtil.isEmpty(atContacterMap)) {
            return null;
        }
        List<JID> atUserList = new ArrayList<JID>();
        for (Map.Entry<Integer, Contacter> atEntry : atContacterMap.entrySet()) {
            Contacter contacter = atEntry.getValue();
            if (contacter != null && chatMsgEt != null) {
                // 判断@是否合理
                // 若@的名称不在发送的消息中，那么移除。

                if (!ListUtil.isEmpty(contacter.name) && !chatMsgEt.getText()
                        .toString()
                        .contains("@" + contacter.name)) {
                    LogUtil.d(TAG, "createAtUserList -> remove invalid at name = %s", contacter.name);
                    continue;
                }

                atUserList.add(new JID(contacter.contacterId, contacter.gender, 0));
            }
        }
        return atUserList;
    }

    /**
     * The three show methods each toggle one button; only showVoiceBtn also records the choice for
     * later text changes.
     */
    public void showSmileyBtn(boolean show) {
        smileyBtn.setVisibility(show ? VISIBLE : GONE);
    }

    public void showVoiceBtn(boolean show) {
        voipSwitchBtn.setVisibility(show ? VISIBLE : GONE);
        this.showVoice = show;
    }

    public void showMediaPanel(boolean show) {
        mediaSwitchBtn.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * Empty or whitespace-only text hides send, resets the toggle icons, and shows the voice and
     * cloud-file buttons, each under its own rule. Any other text shows send and hides both. The
     * media button is left alone either way.
     */
    private void updateVoipSwitchView() {
        if (TextUtils.isEmpty(chatMsgEt.getEditableText()
                .toString()
                .trim())) {
            sendMsgBtn.setVisibility(View.GONE);
            resetDefaultIcon();
            if (this.showVoice) {
                // 允许显示语音按钮时才显示
                voipSwitchBtn.setVisibility(View.VISIBLE);
            }
            if (canShowYunkuBtn()) {
                yunkuBtn.setVisibility(View.VISIBLE);
            }
        }
        else {
            sendMsgBtn.setVisibility(View.VISIBLE);
            voipSwitchBtn.setVisibility(View.GONE);
            yunkuBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Passes the chat's target user id as the group id and starts the picker for a result with
     * request code 7, so the result arrives at the hosting Activity rather than at this view.
     */
    private void showSelectContacterUI() {
        Intent intent = new Intent(getContext(), SelectContacterActivity.class);
        SelectFromAtUser selectFrom = new SelectFromAtUser(discussion, null);
        intent.putExtra("extra_select_from", selectFrom);

        final int localGroupId = chatSession.getToUserId();
        Bundle extras = new Bundle();
        extras.putInt("extra_group_id", localGroupId);
        intent.putExtras(extras);
        ((Activity) getContext()).startActivityForResult(intent, 7);
    }

    /**
     * Resolves contact ids to contacts on the common thread pool and adds them to the mention map
     * when the task finishes. Until then, sending sees none of them, and a failed or empty result
     * adds nothing. No text is inserted.
     */
    public void addAtUserList(List<Integer> atUserList) {
        new ContacterListTask(atUserList, new FinishCallback() {
            @Override
            public void onFinish(Object result) {
                handleResult((ReturnMessage) result);
            }

            public void handleResult(ReturnMessage ret) {
                if (ret != null && ret.isSuccess() && ret.body != null) {
                    List<Contacter> contacterList = (List<Contacter>) ret.body;
                    for (Contacter c : contacterList) {
                        atContacterMap.put(c.contacterId, c);
                    }
                }
            }

        }).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
    }

    /**
     * 添加@人
     */
    public void addAtUserList(Contacter atContacter, String oldContent) {
        // A duplicate pick (same contacterId already in the map) returns before the keyboard is
        // shown or avatarLongClick is reset. A contact with an empty name skips the insert but
        // still does both. The token is oldContent + name + " " at the cursor; for example "@" and
        // "Tom" insert "@Tom ".
        if (atContacter == null) {
            return;
        }
        if (!ListUtil.isEmpty(atContacter.name)) {
            if (atContacterMap.containsKey(atContacter.contacterId)) {
                return;
            }
            atContacterMap.put(atContacter.contacterId, atContacter);
            int end = this.chatMsgEt.getSelectionStart();
            String pre = oldContent + atContacter.name + " ";
            chatMsgEt.getText()
                    .insert(end, pre);
        }
        avatarLongClick = false;
        KeyboardUtil.showKeyboard(chatMsgEt);
    }

    /**
     * Linear search by display name; if two picked contacts share a name, whichever the HashMap
     * yields first is returned.
     */
    private Contacter getExistContacter(String name) {
        for (Map.Entry<Integer, Contacter> atEntry : atContacterMap.entrySet()) {
            Contacter contacter = atEntry.getValue();
            if (!ListUtil.isEmpty(contacter.name) && contacter.name.equals(name)) {
                return contacter;
            }
        }
        return null;
    }

    private void checkBlank() {
        String s = chatMsgEt.getText()
                .toString();
        int end = chatMsgEt.getSelectionStart();
        if (end <= 1) {
            return;
        }
        if (s.charAt(end - 1) != ' ') {
            return;
        }
        String preS = s.substring(0, end - 1);
        int atPos = preS.lastIndexOf("@");
        String name = s.substring(atPos + 1, end - 1);
        if (getExistContacter(name) != null) {
            toDelKeyUpIndex = atPos;
        }
    }

    /**
     * 得到当前草稿中的@的人(用户ID拼接成的字符串)
     */
    public String getCurrentAtUserString() {
        // Joins the picked ids with a trailing comma; for example ids 12 and 34 give "12,34,", in
        // HashMap iteration order, which is unspecified. Returns null when nothing is picked or no
        // picked name remains in the text.
        if (ListUtil.isEmpty(atContacterMap)) {
            return null;
        }

        List<JID> retAtList = createAtUserList();

        if (ListUtil.isEmpty(retAtList)) {
            return null;
        }

        StringBuffer atBuf = new StringBuffer();

        for (JID atUser : retAtList) {
            if (atUser == null) {
                continue;
            }

            atBuf.append(atUser.userID);
            atBuf.append(",");
        }

        return atBuf.toString();
    }

    /**
     * Forgets all picked mentions and leaves the text itself alone.
     */
    public void clear() {
        if (atContacterMap != null) {
            atContacterMap.clear();
        }
    }

    /**
     * 设置草稿文字相关
     */
    public void setChatMsgTVText(String draftText, List<Integer> atUserListStr) {

        // Drafts that ListUtil reports empty are ignored. A draft of exactly "@" sets atDraftFlag
        // before setText, so restoring it does not open the picker; stored mention ids are then
        // resolved asynchronously.
        if (ListUtil.isEmpty(draftText)) {
            return;
        }

        atDraftFlag = draftText.equals("@");
        lastDraftFlag = true;
        this.chatMsgEt.setText(draftText);
        if (!ListUtil.isEmpty(atUserListStr)) {
            addAtUserList(atUserListStr);
        }
    }

    /**
     * 设置发送按钮左侧区域的显示状态
     *
     * @param ctrl 可见性，参考{@link android.view.View#GONE}、{@link android.view.View#INVISIBLE}、{@link
     * android.view.View#VISIBLE}
     */
    public void setLeftButton(int ctrl) {
        // Looks the area up by id on each call and applies the given visibility constant.
        View fl = findViewById(R.id.fl);
        fl.setVisibility(ctrl);
    }

}
