/*
 * Dial pad screen that collects a number and starts a call through PBXProxy. Every on-screen key
 * press becomes a synthetic key event sent to DialpadKeyListener on the digits field: digits and
 * symbols are inserted by the inherited dialer handling, delete removes text, and the call key
 * reads the field, passes it to PBXProxy.makeCall and clears it. Each edit then runs
 * afterTextChanged, which shows or hides backspace and sets call-button clickability. The tone
 * generator exists only between onResume and onPause, so tones play only while the screen is in
 * the foreground.
 */
package com.pritedex.android.call;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DialerKeyListener;
import android.text.method.KeyListener;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.pritedex.android.FindRes;
import com.pritedex.android.log.MarketLog;
import com.pritedex.android.sip.service.PBXProxy;
import com.pritedex.android.utils.NetworkUtils;
import com.pritedex.android.utils.ToneGeneratorUtils;

/**
 * 拨号面板
 */
public class DialpadActivity extends Activity implements TextWatcher,
        View.OnClickListener, View.OnLongClickListener {

    /**
     * 拨号按钮支持的所有字符
     */
    private static final char[] dialChars = new char[]{'+', '0', '1', '2',
            '3', '4', '5', '6', '7', '8', '9', '*', '#'};

    /**
     * Created in onResume when dialing tones are enabled, destroyed and nulled in onPause and
     * onDestroy; while null no tone is played.
     */
    private ToneGeneratorUtils toneGenerator;                           // 按键音生成器
    private EditText digitsField;                                       // 输入码
    private ImageButton audioCallButton;
    private ImageButton videoCallButton;
    private ImageButton backspaceButton;
    /**
     * Read from the system DTMF_TONE_WHEN_DIALING setting on each resume.
     */
    private boolean dtmfEnabled;                                        // Determines whether to play DTMF tones
    private boolean videoCallRequested;                                 // 是否请求视频通话
    /**
     * While true the call key is swallowed without dialing; reset to false in onCreate and
     * onPause.
     */
    private boolean callInProgress;                                     // 正在通话中...
    private FindRes resources;


    /**
     * 键盘监听器
     */
    private class DialpadKeyListener extends DialerKeyListener {

        /**
         * Limits input to the characters in dialChars, so the inherited handling drops any key
         * whose character is not one of them.
         */
        @Override
        protected char[] getAcceptedChars() {
            return dialChars;
        }

        /**
         * 当按键按下时
         */
        @Override
        public boolean onKeyDown(View view, Editable content, int keyCode, KeyEvent event) {
            // 两种情况：一是拨打号码，另一种是不发送电话
            if (keyCode == KeyEvent.KEYCODE_CALL
                    || keyCode == KeyEvent.KEYCODE_ENTER) {

                // The number is taken exactly as typed, without trimming or removing spaces.
                String callingNumber = digitsField.getText().toString();
                // Guards run in order: call in progress, empty number, then network availability;
                // each returns true, so the key is consumed with no call and the digits are kept.
                if (callInProgress) {                                     // 当前正在拨打电话
                    return true;
                }

                if (callingNumber == null || callingNumber.length() == 0) {
                    return true;
                }

                if (!NetworkUtils.isEasiioAvailable(DialpadActivity.this)) {
                    return true;
                }

                // StartRo
                MarketLog.i("[PRITEDEX]DialpadActivity"
                        , "Start RO Agent: " + callingNumber);

                // The field is cleared only after makeCall is invoked, and the resulting
                // afterTextChanged then hides backspace for the emptied field.
                PBXProxy.getInstance().makeCall(callingNumber);
                digitsField.setText("");

                return true;
            }

            // Other keys go to the inherited dialer handling, which inserts accepted characters at
            // the cursor and deletes on KEYCODE_DEL; true is returned whatever that handling
            // reports.
            super.onKeyDown(view, content, keyCode, event);
            return true;
        }

    }

    /**
     * 输入数字监听
     */
    public void afterTextChanged(Editable input) {
        // Recomputes button state from the whole text after each edit, including edits made by
        // sendKeyPress and the clear after a call.
        String originText = (input != null) ? input.toString() : "";

        // 设置拨打按钮状态
        audioCallButton.setEnabled(true);
        videoCallButton.setEnabled(true);

        // Empty field: cursor hidden and backspace disabled and removed from layout, so it cannot
        // be pressed or long-pressed; any text reverses all five settings.
        if (TextUtils.isEmpty(originText)) {
            digitsField.setCursorVisible(false);
            backspaceButton.setClickable(false);
            backspaceButton.setLongClickable(false);
            backspaceButton.setEnabled(false);
            backspaceButton.setVisibility(View.GONE);
        } else {
            backspaceButton.setClickable(true);
            backspaceButton.setLongClickable(true);
            backspaceButton.setEnabled(true);
            backspaceButton.setVisibility(View.VISIBLE);
            digitsField.setCursorVisible(true);
        }

        // Enabled is forced true above, but clickability follows hasDigits, so with an empty field
        // the call buttons look enabled yet ignore clicks.
        audioCallButton.setClickable(hasDigits());
        videoCallButton.setClickable(hasDigits());

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // 不作任何处理
    }

    /**
     * 已拨号码长度
     *
     * @return
     */
    private boolean hasDigits() {
        return digitsField.length() != 0;
    }

    /**
     * 当拨号按下
     *
     * @param view
     */
    public void onClick(View view) {
        // Each pad key gives haptic feedback, plays its tone and injects its key code; digit keys
        // use their digit as tone id, star uses 10 and pound 11, all with duration value 100.
        int viewId = view.getId();

        if (viewId == resources.id("one")) {
            view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            playDtmfTone(view, 1, 100);
            sendKeyPress(KeyEvent.KEYCODE_1);
            return;
        } else if (viewId == resources.id("two")) {
            view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            playDtmfTone(view, 2, 100);
            sendKeyPress(KeyEvent.KEYCODE_2);
            return;
        } else if (viewId == resources.id("three")) {
            view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            playDtmfTone(view, 3, 100);
            sendKeyPress(KeyEvent.KEYCODE_3);
            return;
        } else if (viewId == resources.id("four")) {
            view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            playDtmfTone(view, 4, 100);
            sendKeyPress(KeyEvent.KEYCODE_4);
            return;
        } else if (viewId == resources.id("five")) {
            view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            playDtmfTone(view, 5, 100);
            sendKeyPress(KeyEvent.KEYCODE_5);
            return;
        } else if (viewId == resources.id("six")) {
            view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            playDtmfTone(view, 6, 100);
            sendKeyPress(KeyEvent.KEYCODE_6);
            return;
        } else if (viewId == resources.id("seven")) {
            view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            playDtmfTone(view, 7, 100);
            sendKeyPress(KeyEvent.KEYCODE_7);
            return;
        } else if (viewId == resources.id("eight")) {
            view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            playDtmfTone(view, 8, 100);
            sendKeyPress(KeyEvent.KEYCODE_8);
            return;
        } else if (viewId == resources.id("nine")) {
            view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            playDtmfTone(view, 9, 100);
            sendKeyPress(KeyEvent.KEYCODE_9);
            return;
        } else if (viewId == resources.id("zero")) {
            view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            playDtmfTone(view, 0, 100);
            sendKeyPress(KeyEvent.KEYCODE_0);
            return;
        } else if (viewId == resources.id("star")) {
            view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            playDtmfTone(view, 10, 100);
            sendKeyPress(KeyEvent.KEYCODE_STAR);
            return;
        } else if (viewId == resources.id("pound")) {
            view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            playDtmfTone(view, 11, 100);
            sendKeyPress(KeyEvent.KEYCODE_POUND);
            return;
        } else if (viewId == resources.id("button_backspace")) {
            view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            // Backspace plays no tone; KEYCODE_DEL is handled by the inherited listener, deleting
            // text at the cursor.
            sendKeyPress(KeyEvent.KEYCODE_DEL);
            return;
        } else if (viewId == resources.id("button_audio_call")) {
            view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            MarketLog.i("[PRITEDEX]DialpadActivity"
                    , "User pressed Call soft btn; phone num: "
                            + digitsField.getText().toString().replaceAll(" ", ""));
            // Audio and video buttons differ only in this flag; both then send KEYCODE_CALL, which
            // reaches the call branch of DialpadKeyListener.onKeyDown. The logged number has
            // spaces removed, the dialed one does not.
            videoCallRequested = false;
            sendKeyPress(KeyEvent.KEYCODE_CALL);
            return;
        } else if (viewId == resources.id("button_video_call")) {
            view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            videoCallRequested = true;
            sendKeyPress(KeyEvent.KEYCODE_CALL);
            return;
        } else if (viewId == resources.id("digits")) {
            // Tapping the field shows the cursor only when it holds text, matching the empty-field
            // rule in afterTextChanged.
            if (digitsField.length() != 0) {
                digitsField.setCursorVisible(true);
            }
            return;
        }
    }

    /**
     * 播放音调
     *
     * @param view 视图view
     * @param tone 音调值
     * @param dt   时长
     */
    private void playDtmfTone(View view, int tone, int dt) {
        // A tone plays only when the setting allowed it at resume, the generator still exists, and
        // the ringer is in normal mode; silent or vibrate mode returns without sound.
        if (dtmfEnabled) {
            if (toneGenerator != null) {

                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                int ringerMode = audioManager.getRingerMode();
                if ((ringerMode == AudioManager.RINGER_MODE_SILENT)
                        || (ringerMode == AudioManager.RINGER_MODE_VIBRATE)) {
                    return;
                }

                toneGenerator.playTone(tone, dt);
            }
        }
    }

    /**
     * 发送拨号键事件
     *
     * @param keyCode 拨号键 keycode
     */
    private void sendKeyPress(int keyCode) {
        // 监听拨号事件
        KeyListener kl = digitsField.getKeyListener();
        // 传递拨号事件
        kl.onKeyDown(digitsField, digitsField.getEditableText(), keyCode,
                new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FindRes must be set before setContentView, because the layout and every view id are
        // looked up by name through it.
        resources = FindRes.getInstance(this);
        setContentView(resources.layout("easiio_dialpad_layout"));

        callInProgress = false;
        setupViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 释放按键音生成器
        if (toneGenerator != null) {
            // onPause normally releases the generator first, in which case this null check skips
            // the destroy.
            toneGenerator.destroy();
            toneGenerator = null;
        }

    }

    /**
     * 初始化 views.
     */
    private void setupViews() {

        // 初始化输入框
        digitsField = (EditText) findViewById(resources.id("digits"));
        // Places the caret at the end so inserted characters are appended.
        Selection.setSelection(digitsField.getEditableText(), digitsField
                .length());

        // Installing DialpadKeyListener is what routes every sendKeyPress through its onKeyDown;
        // the text watcher added next reacts to each resulting edit.
        digitsField.setKeyListener(new DialpadKeyListener());
        digitsField.addTextChangedListener(this);

        digitsField.setCursorVisible(false);
        digitsField.setOnClickListener(this);

        backspaceButton = (ImageButton) findViewById(resources
                .id("button_backspace"));
        backspaceButton.setOnClickListener(this);
        // Initial backspace state mirrors afterTextChanged for the current text, since that
        // watcher runs only on later edits.
        backspaceButton.setClickable(digitsField.length() != 0);
        backspaceButton.setOnLongClickListener(this);
        backspaceButton.setLongClickable(digitsField.length() != 0);
        backspaceButton.setEnabled(digitsField.length() > 0);

        audioCallButton = (ImageButton) findViewById(resources
                .id("button_audio_call"));
        audioCallButton.setOnClickListener(this);
        audioCallButton.setClickable(hasDigits());

        videoCallButton = (ImageButton) findViewById(resources
                .id("button_video_call"));
        videoCallButton.setOnClickListener(this);
        videoCallButton.setClickable(hasDigits());
        // The video button is hidden from the start, so of the two call buttons only audio can be
        // pressed on screen.
        videoCallButton.setVisibility(View.GONE);

        // Zero is left out of this list because it also needs a long-click listener, added below.
        final int[] ibuttonIds = new int[]{resources.id("one"),
                resources.id("two"), resources.id("three"),
                resources.id("four"), resources.id("five"),
                resources.id("six"), resources.id("seven"),
                resources.id("eight"), resources.id("nine"),
                resources.id("star"), resources.id("pound")};

        for (int ibtn : ibuttonIds) {
            View view = findViewById(ibtn);
            view.setOnClickListener(this);
        }

        // 0数字
        View view = findViewById(resources.id("zero"));
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
    }

    public boolean onLongClick(View view) {
        final int id = view.getId();

        // Long press on backspace empties the whole field; the clear triggers afterTextChanged,
        // which then hides the button.
        if (id == resources.id("button_backspace")) {
            digitsField.getEditableText().clear();

            // 按下时，取消选中状态 , 长按后 ，点击事件不会触发，所以长按后，选中按钮
            //一直处于选中状态。
            backspaceButton.setPressed(false);
            return true;
        } else if (id == resources.id("zero")) {
            // Long press on zero inserts '+', which is in dialChars, with the longer duration
            // value 300; returning true consumes the press so onClick does not also insert 0.
            playDtmfTone(view, 0, 300);
            sendKeyPress(KeyEvent.KEYCODE_PLUS);

            return true;
        } else {
            return false;
        }
    }

    public void onTextChanged(CharSequence input, int start, int before, int changeCount) {

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pausing resets the in-call guard and frees the tone generator, which onResume rebuilds.
        callInProgress = false;

        // 释放按键音生成器
        if (toneGenerator != null) {
            toneGenerator.destroy();
            toneGenerator = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Call-button clickability is recomputed on return, since the field may have changed while
        // paused.
        audioCallButton.setClickable(hasDigits());
        videoCallButton.setClickable(hasDigits());

        // Default 1 means tones are on when the setting is absent; any non-zero value enables
        // them.
        dtmfEnabled = Settings.System.getInt(getContentResolver(),
                Settings.System.DTMF_TONE_WHEN_DIALING, 1) != 0;

        // A fresh generator is built on every resume with tones enabled, pairing with the release
        // in onPause.
        if (dtmfEnabled) {
            // 新建声音管理
            toneGenerator = new ToneGeneratorUtils(this, AudioManager.STREAM_SYSTEM, 30);
        }
    }

}
