/*
 * Drives the chat input bar: it inflates the footer layout, holds the message field and its
 * buttons, and switches among four modes. The modes are typing with the soft keyboard, a record
 * panel, a smiley panel and a media panel, each panel shown inside a shared bottom container. Each
 * mode change is a fixed set of visibility updates, after which updateVoipSwitchView picks the
 * send button or the voip button by whether the trimmed text is empty. The host must supply
 * FuncConfig, the panels, the bottom layout, the sender and the other collaborators through the
 * setters before the bar is used, since most handlers dereference them directly. A text watcher, a
 * delete-key listener and checkBlank together handle mentions marked by funcConfig.atTag, and a
 * dynamic-emoji popup can turn typed text into an emoji message.
 */
package com.sellelor.library.im.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.sellelor.base.emoji.EmojiIconEditText;
import com.sellelor.base.log.AppLog;
import com.sellelor.base.util.CollectionUtils;
import com.sellelor.library.im.ImResources;
import com.sellelor.library.im.chatutil.ChatTextUtil;
import com.sellelor.library.im.config.FuncConfig;
import com.sellelor.library.im.data.DyEmojiData;
import com.sellelor.library.im.dyemoji.DyEmoji;
import com.sellelor.library.im.dyemoji.DyEmojiManager;
import com.sellelor.library.im.dyemoji.GifPopView;
import com.sellelor.library.im.listener.ItemRepository;
import com.sellelor.library.im.listener.MediaSendListener;
import com.sellelor.library.im.listener.PasteEventHandler;
import com.sellelor.library.im.listener.PlayControl;

import java.util.List;

/**
 * Registers itself as the click listener for every button in the bar and dispatches by view id in
 * onClick.
 */
public class ChatActionBar extends LinearLayout implements View.OnClickListener
{
    private static final String TAG = "ChatActionBar";
    private Context context;
    
    private LinearLayout rootChatLayout;
    // 音视频切换
    private Button voipSwitchBtn;
    
    // 键盘切换
    private Button textSwitchBtn;
    
    // 键盘切换
    private Button textSwitchLeftBtn;
    
    private Button textSwitchLeftLeftBtn;
    
    // 发送按钮
    private Button sendMsgBtn;
    
    // 富媒体功能切换
    private Button mediaSwitchBtn;
    
    // 表情
    private Button smileyBtn;
    
    // yunku file
    private Button yunkuBtn;
    
    // 文本输入区域
    private View chatTextArea;
    
    private EmojiIconEditText chatMsgTV;
    
    /**
     * Looked up from the context on the first keyboard show or hide and reused afterwards.
     */
    private InputMethodManager imm;
    
    /**
     * Supplied by the host; made visible only by showMediaPanel and hidden by the other panel
     * switches.
     */
    private ChatMediaPanel mediaPanel;
    
    /**
     * Supplied by the host; setSmileyPanel also hands it the message field.
     */
    private SmileyPanel smileyPanel;
    
    // 放置带几种panel的容器
    private View bottomLayout;
    
    /**
     * Optional for the text, smiley and media modes, which check it for null; record mode, reached
     * through the voip button, uses it directly, so it must be set if that button can be shown.
     */
    private ChatRecordPanel chatRecordPanel;
    
    //data source
    private MediaSendListener msgSender;
    
    /**
     * Receives play() when the user types the mention tag on its own, and stop() after a message
     * is sent.
     */
    private PlayControl inputTextListener;
    
    /**
     * Feature switches and limits read by most visibility decisions, by the send path and by the
     * mention handling.
     */
    private FuncConfig funcConfig;
    
    /**
     * Holds the users mentioned in the current text: checkBlank looks names up in it, its ids go
     * out with each sent message, and it is cleared after sending.
     */
    private ItemRepository atContainer;
    
    //当前待被删除的插入文本in-text的起始index
    private int toDelKeyUpIndex = -1;
    
    //粘贴外部文本
    private PasteEventHandler chatPasteListener;
    
    //草稿初始位是@还是文本, 默认为文本
    private boolean atDraftFlag = false;
    
    //最后一次输入是否包含草稿
    private boolean lastDraftFlag = false;
    
    // 是否长按头像
    public boolean avatarLongClick = false;

    /**
     * While false, the watcher still looks up typed text as a dynamic emoji but shows no popup.
     */
    private boolean bActivityLoaded = false;
    
    public ChatActionBar(Context context)
    {
        this(context, null);
    }

    /**
     * init must run before initListener, because the listeners are attached to the views that
     * init looks up.
     */
    public ChatActionBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        // Attaching to this view makes the footer's views children of the bar, so the findViewById
        // calls in init can find them.
        LayoutInflater.from(context).inflate(ImResources.layout.im_chat_footer, this, true);
        init();
        initListener();
    }

    public ChatActionBar(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.context = context;
        LayoutInflater.from(context).inflate(ImResources.layout.im_chat_footer, this, true);
        init();
        initListener();
    }
    
    /**
     * Gates the dynamic-emoji popup in afterTextChanged.
     */
    public void setActivityLoadFlag(boolean flag)
    {
        this.bActivityLoaded = flag;
    }
    
    /**
     * Only looks up child views; the buttons keep the layout's initial visibility until
     * setFuncConfig calls updateFuncVisible.
     */
    private void init()
    {
        rootChatLayout = (LinearLayout)findViewById(ImResources.id.chat_bar_area);
        mediaSwitchBtn = (Button)findViewById(ImResources.id.chat_media_btn);
        voipSwitchBtn = (Button)findViewById(ImResources.id.chat_voip_btn);
        yunkuBtn = (Button)findViewById(ImResources.id.chat_yunku_btn);
        textSwitchBtn = (Button)findViewById(ImResources.id.chat_keyboard_btn);
        textSwitchLeftBtn = (Button)findViewById(ImResources.id.chat_keyboard_btn_left);
        textSwitchLeftLeftBtn = (Button)findViewById(ImResources.id.chat_keyboard_btn_left_left);
        sendMsgBtn = (Button)findViewById(ImResources.id.common_send_btn);
        
        smileyBtn = (Button)findViewById(ImResources.id.chat_smiley_btn);
        
        chatTextArea = findViewById(ImResources.id.chat_text_area);
        chatMsgTV = (EmojiIconEditText)findViewById(ImResources.id.chat_text_tv);
    }
    
    /**
     * The keyboard button follows the voip button only when keyboard switching is enabled;
     * funcConfig must already be set.
     */
    public void setvoipSwitchBtnVisible(int value)
    {
        voipSwitchBtn.setVisibility(value);
        if (funcConfig.keyboardSwitchEnabled)
        {
            textSwitchBtn.setVisibility(value);
        }
    }
    
    public void initListener()
    {
        sendMsgBtn.setOnClickListener(this);
        mediaSwitchBtn.setOnClickListener(this);
        voipSwitchBtn.setOnClickListener(this);
        textSwitchBtn.setOnClickListener(this);
        textSwitchLeftBtn.setOnClickListener(this);
        textSwitchLeftLeftBtn.setOnClickListener(this);
        yunkuBtn.setOnClickListener(this);
        smileyBtn.setOnClickListener(this);
        // msgSender is still null when the constructors call this, so setMsgSender passes the
        // sender to the paste handler later.
        chatPasteListener = new PasteEventHandler(chatMsgTV, msgSender);
        chatMsgTV.setOnPasteListener(chatPasteListener);
        chatMsgTV.addTextChangedListener(msgWatcher);
        // Touching the field leaves any panel mode: the bottom container closes, the button row
        // returns to text mode, and send or voip follows the current text.
        chatMsgTV.setOnTouchListener(new OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                hideBottomLayout();
                resetBtn();
                updateVoipSwitchView();
                textSwitchBtn.setVisibility(View.GONE);
                textSwitchLeftBtn.setVisibility(View.GONE);
                if (funcConfig.smileyEnabled)
                {
                    smileyBtn.setVisibility(View.VISIBLE);
                }
                // Returning false lets the edit text still handle the touch itself, so it places
                // the cursor and takes focus as usual.
                return false;
            }
        });
        
        chatMsgTV.setOnDelKeyCodeListener(new EmojiIconEditText.OnDelKeyListener() {
            
            @Override
            public void onDelKeyDown(KeyEvent event)
            {
                if (event.getKeyCode() == KeyEvent.KEYCODE_DEL)
                {
                    // Key down only records where a mention starts, in toDelKeyUpIndex, when the
                    // cursor sits just after that mention's trailing space.
                    checkBlank();
                }
            }
            
            @Override
            public void onDelKeyUp(KeyEvent event)
            {
                if (event.getKeyCode() == KeyEvent.KEYCODE_DEL)
                {
                    // A recorded index means the whole mention is removed: the text from the tag
                    // up to the current cursor is deleted and the cursor is put back at the tag.
                    if (toDelKeyUpIndex >= 0)
                    {
                        int currentSelectionStart = chatMsgTV.getSelectionStart();
                        chatMsgTV.getText().delete(toDelKeyUpIndex, currentSelectionStart);
                        chatMsgTV.setSelection(toDelKeyUpIndex);
                    }
                    // Reset on every delete key up, so an index recorded for one press cannot
                    // remove text on a later one.
                    toDelKeyUpIndex = -1;
                }
            }
        });
    }
    
    public ChatMediaPanel getMediaPanel()
    {
        return mediaPanel;
    }
    
    public void setMediaPanel(ChatMediaPanel mediaPanel)
    {
        this.mediaPanel = mediaPanel;
    }
    
    public SmileyPanel getSmileyPanel()
    {
        return smileyPanel;
    }
    
    public void setSmileyPanel(SmileyPanel smileyPanel)
    {
        this.smileyPanel = smileyPanel;
        this.smileyPanel.setChatMsgTV(chatMsgTV);
    }
    
    public View getBottomLayout()
    {
        return bottomLayout;
    }
    
    public void setBottomLayout(View bottomLayout)
    {
        this.bottomLayout = bottomLayout;
    }
    
    public void setInputTextListener(PlayControl inputTextListener)
    {
        this.inputTextListener = inputTextListener;
    }
    
    /**
     * Also updates the paste handler, which was built before any sender was set.
     */
    public void setMsgSender(MediaSendListener listener)
    {
        this.msgSender = listener;
        chatPasteListener.setListener(this.msgSender);
    }
    
    /**
     * A null config is ignored and the previous one kept; a new config reapplies button visibility
     * at once.
     */
    public void setFuncConfig(final FuncConfig config)
    {
        if (config != null)
        {
            this.funcConfig = config;
            updateFuncVisible();
        }
    }
    
    public void setAtContainer(ItemRepository container)
    {
        this.atContainer = container;
    }
    
    /**
     * Sets the smiley, keyboard and voip buttons from the config; the other buttons are left to
     * the mode switches.
     */
    private void updateFuncVisible()
    {
        smileyBtn.setVisibility(funcConfig.smileyEnabled ? View.VISIBLE : View.GONE);
        textSwitchBtn.setVisibility(funcConfig.keyboardSwitchEnabled ? View.VISIBLE : View.GONE);
        voipSwitchBtn.setVisibility(funcConfig.voipEnabled ? View.VISIBLE : View.GONE);
    }
    
    /**
     * The three keyboard buttons all return to typing with the soft keyboard, each leaving a
     * different mode: the right one leaves record mode, the left one the smiley panel and the
     * far-left one the media panel. Each restores the button its mode had hidden.
     */
    @Override
    public void onClick(View v)
    {
        AppLog.debug(TAG, "onClick->v.id = %d", v.getId());
        int id = v.getId();
        if (id == ImResources.id.common_send_btn)
        {
            onSendBtnClick();
        }
        else if (id == ImResources.id.chat_text_tv)
        {
            hideBottomLayout();
            if (funcConfig.smileyEnabled)
            {
                smileyBtn.setVisibility(View.VISIBLE);
            }
            textSwitchBtn.setVisibility(View.GONE);
            textSwitchLeftBtn.setVisibility(View.GONE);
        }
        else if (id == ImResources.id.chat_keyboard_btn)
        {
            showChatTextArea();
            showInputMethodPanel();
            updateVoipSwitchView();
        }
        else if (id == ImResources.id.chat_keyboard_btn_left)
        {
            showChatTextArea();
            showInputMethodPanel();
            if (funcConfig.smileyEnabled)
            {
                smileyBtn.setVisibility(View.VISIBLE);
            }
        }
        else if (id == ImResources.id.chat_keyboard_btn_left_left)
        {
            showChatTextArea();
            showInputMethodPanel();
            mediaSwitchBtn.setVisibility(View.VISIBLE);
        }
        else if (id == ImResources.id.chat_voip_btn)
        {
            onVoipBtnClick();
        }
        else if (id == ImResources.id.chat_media_btn)
        {
            showMediaPanel();
        }
        else if (id == ImResources.id.chat_smiley_btn)
        {
            showSmileyPanel();
        }
        else if (id == ImResources.id.chat_yunku_btn)
        {
        }
    }
    
    /**
     * Enters record mode: the record panel opens in the bottom container, the voip button gives
     * way to the keyboard button, and the send button and the keyboard are hidden.
     */
    private void onVoipBtnClick()
    {
        chatTextArea.setVisibility(View.VISIBLE);
        showRecordStartLayout();
        voipSwitchBtn.setVisibility(View.GONE);
        if (funcConfig.keyboardSwitchEnabled)
        {
            textSwitchBtn.setVisibility(View.VISIBLE);
        }
        textSwitchLeftBtn.setVisibility(View.GONE);
        textSwitchLeftLeftBtn.setVisibility(View.GONE);
        if (funcConfig.smileyEnabled)
        {
            smileyBtn.setVisibility(View.VISIBLE);
        }
        mediaSwitchBtn.setVisibility(View.VISIBLE);
        sendMsgBtn.setVisibility(View.GONE);
        hideInputMethodPanel();
    }
    
    private void onSendBtnClick()
    {
        String writeText = chatMsgTV.getText().toString();
        // Whitespace-only text is not sent and the field is left unchanged.
        if (TextUtils.isEmpty(writeText.trim()))
        {
            AppLog.debug(TAG, "onSendBtnClick->empty text can't send");
            return;
        }
        // The raw text is truncated to maxTextLength first, then trimmed and formatted.
        String sendTextCut = ChatTextUtil.truncate(writeText, funcConfig.maxTextLength);
        String sendText = CollectionUtils.formatText(sendTextCut.trim());
        // Mentioned ids travel with the text; without a container the message carries null ids.
        long[] ids = atContainer != null ? atContainer.getIds() : null;
        // check and send
        msgSender.sendText(ChatTextUtil.createTextData(sendText, ids));
        // Clearing the field fires the text watcher, which hides the send button and brings back
        // voip.
        chatMsgTV.setText("");
        if (inputTextListener != null)
        {
            inputTextListener.stop();
        }
        //清空目标id
        if (atContainer != null)
        {
            atContainer.clear();
        }
    }
    
    private void showRecordStartLayout()
    {
        // Hides the keyboard, then shows only the record panel inside the bottom container.
        hideInputMethodPanel();
        bottomLayout.setVisibility(View.VISIBLE);
        chatRecordPanel.setVisibility(View.VISIBLE);
        mediaPanel.setVisibility(View.GONE);
        smileyPanel.hidden();
        updateSmileyBtnBg();
    }
    
    public void hideInputMethodPanel()
    {
        if (null == imm)
        {
            // Cached after the first lookup so later calls skip getSystemService.
            imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        if (null != imm)
        {
            // Uses this bar's window token, so the keyboard closes whichever view in the window
            // opened it.
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }
    
    public void showInputMethodPanel()
    {
        if (null == imm)
        {
            imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        // Posting defers focus and the keyboard request until after the current handler returns
        // and the caller's visibility changes have been made.
        chatMsgTV.post(new Runnable() {
            
            @Override
            public void run()
            {
                chatMsgTV.requestFocus();
                imm.showSoftInput(chatMsgTV, 0);
            }
        });
        
    }
    
    /**
     * Closes every panel without touching the button row; callers reset the buttons themselves.
     */
    private void hideBottomLayout()
    {
        bottomLayout.setVisibility(View.GONE);
        mediaPanel.setVisibility(View.GONE);
        smileyPanel.hidden();
        updateSmileyBtnBg();
    }
    
    public void showSwitchLeftBtn(boolean show)
    {
        // Both left keyboard buttons are shown or hidden together.
        textSwitchLeftBtn.setVisibility(show ? View.VISIBLE : View.GONE);
        textSwitchLeftLeftBtn.setVisibility(show ? View.VISIBLE : View.GONE);
    }
    
    /**
     * Shows the text field and closes every panel; unlike the other mode switches it leaves the
     * media and voip buttons alone, so callers adjust them afterwards.
     */
    public void showChatTextArea()
    {
        if (chatRecordPanel != null)
        {
            chatRecordPanel.setVisibility(View.GONE);
        }
        chatTextArea.setVisibility(View.VISIBLE);
        textSwitchBtn.setVisibility(View.GONE);
        textSwitchLeftBtn.setVisibility(View.GONE);
        textSwitchLeftLeftBtn.setVisibility(View.GONE);
        if (funcConfig.smileyEnabled)
        {
            smileyBtn.setVisibility(View.VISIBLE);
        }
        smileyPanel.hidden();
        bottomLayout.setVisibility(View.GONE);
    }
    
    /**
     * Puts the button row into text mode; funcConfig is null-checked for the smiley and media
     * buttons.
     */
    public void resetBtn()
    {
        textSwitchBtn.setVisibility(View.GONE);
        textSwitchLeftBtn.setVisibility(View.GONE);
        textSwitchLeftLeftBtn.setVisibility(View.GONE);
        if (funcConfig != null && funcConfig.smileyEnabled)
        {
            smileyBtn.setVisibility(View.VISIBLE);
        }
        if (funcConfig != null && funcConfig.mediaEnabled)
        {
            mediaSwitchBtn.setVisibility(View.VISIBLE);
        }
        updateVoipSwitchView();
    }
    
    /**
     * Smiley mode: the smiley button gives way to the left keyboard button, which onClick uses to
     * return to typing.
     */
    private void showSmileyPanel()
    {
        hideInputMethodPanel();
        bottomLayout.setVisibility(View.VISIBLE);
        smileyPanel.show();
        mediaPanel.setVisibility(View.GONE);
        if (chatRecordPanel != null)
        {
            chatRecordPanel.setVisibility(View.GONE);
        }
        chatTextArea.setVisibility(View.VISIBLE);
        updateVoipSwitchView();
        textSwitchBtn.setVisibility(View.GONE);
        textSwitchLeftBtn.setVisibility(View.VISIBLE);
        textSwitchLeftLeftBtn.setVisibility(View.GONE);
        smileyBtn.setVisibility(View.GONE);
        if (funcConfig.mediaEnabled)
        {
            mediaSwitchBtn.setVisibility(View.VISIBLE);
        }
        updateSmileyBtnBg();
    }
    
    /**
     * Media mode: the media button gives way to the far-left keyboard button.
     */
    private void showMediaPanel()
    {
        hideInputMethodPanel();
        bottomLayout.setVisibility(View.VISIBLE);
        mediaPanel.setVisibility(View.VISIBLE);
        
        if (chatRecordPanel != null)
        {
            chatRecordPanel.setVisibility(View.GONE);
        }
        smileyPanel.hidden();
        textSwitchBtn.setVisibility(View.GONE);
        textSwitchLeftBtn.setVisibility(View.GONE);
        textSwitchLeftLeftBtn.setVisibility(View.VISIBLE);
        
        if (funcConfig.smileyEnabled)
        {
            smileyBtn.setVisibility(View.VISIBLE);
        }
        mediaSwitchBtn.setVisibility(View.GONE);
        
        updateSmileyBtnBg();
        updateVoipSwitchView();
    }
    
    private void updateSmileyBtnBg()
    {
    }
    
    private void updateVoipSwitchView()
    {
        // Send and voip never show together: empty or whitespace-only text shows voip (if
        // enabled), and anything else shows send. For example, text "  " trims to empty, so send
        // is hidden.
        if (TextUtils.isEmpty(chatMsgTV.getEditableText().toString().trim()))
        {
            sendMsgBtn.setVisibility(View.GONE);
            if (funcConfig.voipEnabled)
            {
                voipSwitchBtn.setVisibility(View.VISIBLE);
            }
            if (canShowYunkuBtn())
            {
                yunkuBtn.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            sendMsgBtn.setVisibility(View.VISIBLE);
            voipSwitchBtn.setVisibility(View.GONE);
            textSwitchBtn.setVisibility(View.GONE);
            yunkuBtn.setVisibility(View.GONE);
        }
    }
    
    /**
     * 判断 yunku 按钮是否可见
     */
    private boolean canShowYunkuBtn()
    {
        // Always false, so updateVoipSwitchView never shows the yunku button.
        return false;
    }
    
    
    public void setChatRecordPanel(ChatRecordPanel chatRecordPanel)
    {
        this.chatRecordPanel = chatRecordPanel;
    }
    
    public EmojiIconEditText getChatMsgTV()
    {
        return this.chatMsgTV;
    }
    
    
    
    private void checkBlank()
    {
        String text = chatMsgTV.getText().toString();
        int currentSelectionStart = chatMsgTV.getSelectionStart();
        // At least two characters must come before the cursor for a tag plus a space to fit.
        if (currentSelectionStart <= 1)
        {
            return;
        }
        if (text.charAt(currentSelectionStart - 1) != ' ')
        {
            return;
        }
        //如果删除元素是有效AT元素
        int atStartIndex = text.substring(0, currentSelectionStart - 1).lastIndexOf(funcConfig.atTag);
        String nickName = text.substring(atStartIndex + 1, currentSelectionStart - 1);
        if (atContainer == null)
        {
            return;
        }
        // Only names the container knows count as mentions; other words before a space are left to
        // the normal delete.
        if (atContainer.load(nickName) != null)
        {
            toDelKeyUpIndex = atStartIndex;
        }
    }
    
    public void setChatMsgTVText(String text, List<Integer> styleIndexList)
    {
        // Empty draft text returns early and leaves the field and both flags as they were.
        if (CollectionUtils.isEmpty(text))
        {
            return;
        }
        // A draft that is exactly the tag sets atDraftFlag, so the watcher does not call play()
        // when setText below inserts it.
        if (text.equals(funcConfig.atTag))
        {
            atDraftFlag = true;
        }
        else
        {
            atDraftFlag = false;
        }
        lastDraftFlag = true;
        chatMsgTV.setText(text);
    }
    
    /**
     * Watches the message field to start mention handling, keep the send and voip buttons in step,
     * and offer a dynamic-emoji popup.
     */
    private TextWatcher msgWatcher = new TextWatcher()
    {
        
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            if (s == null)
            {
                return;
            }
            // start and count give the inserted range, so a pure deletion (count 0) yields an
            // empty string and is skipped.
            String addText = s.subSequence(start, start + count).toString();
            if (CollectionUtils.isEmpty(addText))
            {
                return;
            }
            // Only an insertion equal to the tag triggers play(); a pasted chunk holding more than
            // the tag does not. atDraftFlag is cleared after the first non-empty insertion, so it
            // holds back only the draft restore.
            if (!atDraftFlag && addText.equalsIgnoreCase(funcConfig.atTag))
            {
                inputTextListener.play();
            }
            atDraftFlag = false;
        }
        
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }
        
        @Override
        public void afterTextChanged(Editable s)
        {
            // Runs on every change, including the clear after sending, so the send or voip choice
            // always follows the text.
            updateVoipSwitchView();

            // The lookup uses the whole field text and runs before the loaded check.
            final DyEmoji emojiItem = DyEmojiManager.getInstance().findEmoji(context, s.toString());

            if (!bActivityLoaded)
            {
                return;
            }

            if (emojiItem != null)
            {
                // Any earlier popup is dismissed, so at most one is open.
                if (gifPopView != null)
                {
                    gifPopView.dismiss();
                }
                gifPopView = new GifPopView(context);
                gifPopView.showGif(emojiItem.gifPath);
                gifPopView.showDropDown(rootChatLayout, 0, 10, 5);
                // Tapping the popup sends the emoji as an emoji message with type 0, then clears
                // the field, which reruns this watcher on empty text.
                gifPopView.setListener(new GifPopView.GifPopClickListener()
                {
                    @Override
                    public void emojiPopClick()
                    {
                        DyEmojiData emojiData = new DyEmojiData();
                        emojiData.type = (0) ;
                        emojiData.packageId = emojiItem.packageId;
                        emojiData.emIndex = emojiItem.emIndex;
                        msgSender.sendEmoji(emojiData);
                        chatMsgTV.setText("");
                    }
                });
            }
        }
    };

    /**
     * The last popup shown by the watcher, kept so the next match can dismiss it.
     */
    private GifPopView gifPopView;
}
