/*
 * Compound view that shows the translation of a text message, or the text form of a voice message,
 * with loading, success and error rows and a redo link. init applies colours for the bubble side
 * and captions for the message type, then setValue resets every row and shows the one that matches
 * msg.translateState. State 0 hides the view, 1 spins the loading icon, 2 shows the result and 3
 * shows the error row. The redo link broadcasts a new translation request, or a voice-to-text
 * request, for the message last bound. The loading animation is a single instance, cancelled on
 * each reset and on detach.
 */
package com.sellelor.uc.activity.chat;

import com.sellelor.uc.base.util.DensityUtil;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.base.util.BroadcastHelper;
import com.sellelor.uc.base.util.DeviceUtil2;
import com.sellelor.uc.base.widget.EmojiTextView;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.TextContent;

import org.json.JSONObject;

/**
 * 消息或语音文本翻译View
 */
public class TranslateView extends LinearLayout {
    private EmojiTextView tvTranslate;
    private ImageView ivLoading;
    private ImageView ivSuccess;
    private ImageView ivError;
    private TextView tvRedo;
    private TextView tvLoading;
    private TextView tvSuccess;
    private TextView tvError;
    private View line;
    private LinearLayout llLoading;
    private LinearLayout llSuccess;
    private LinearLayout llError;
    /**
     * Message last bound by setValue, read when redo is clicked; null until the first successful
     * init.
     */
    private Message msg;
    /**
     * One rotation animation is reused across binds, so it is cancelled before each rebind instead
     * of being rebuilt.
     */
    private Animation loadingAnim;

    public TranslateView(Context context) {
        this(context, null);

    }

    public TranslateView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TranslateView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with this as root attaches the layout's children directly to this
        // LinearLayout, so the findViewById calls in initView can find them.
        inflate(context, R.layout.chat_translate_area, this);
        initView();
    }

    private void initView() {
        tvTranslate = (EmojiTextView) findViewById(R.id.tv_translate);
        llLoading = (LinearLayout) findViewById(R.id.ll_loading);
        llSuccess = (LinearLayout) findViewById(R.id.ll_success);
        llError = (LinearLayout) findViewById(R.id.ll_error);
        ivLoading = (ImageView) findViewById(R.id.iv_loading);
        ivSuccess = (ImageView) findViewById(R.id.iv_success);
        ivError = (ImageView) findViewById(R.id.iv_error);
        tvRedo = (TextView) findViewById(R.id.tv_redo);
        tvLoading = (TextView) findViewById(R.id.tv_loading);
        tvSuccess = (TextView) findViewById(R.id.tv_success);
        tvError = (TextView) findViewById(R.id.tv_error);
        line = findViewById(R.id.line);
        loadingAnim = initAnim();
        tvRedo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The message is read at click time, so redo always targets the message most
                // recently bound, and a click before any bind is ignored.
                if (msg == null) return;
                if (msg.isText()) { // text/auto_reply
                    BroadcastHelper.broadcastRedoTranslateMsg(msg, false);
                } else if (msg.isAudio()) { // voice
                    BroadcastHelper.broadcastVoice2TxtMsg(msg, false);
                }
            }
        });
    }

    @NonNull
    private Animation initAnim() {
        LinearInterpolator lin = new LinearInterpolator();
        // Turns from 0 to 360 degrees around the view's centre, one turn per 1500 ms; the linear
        // interpolator keeps the speed steady, and the animation repeats until cancelled.
        Animation operatingAnim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        operatingAnim.setDuration(1500);
        operatingAnim.setRepeatCount(Animation.INFINITE);
        operatingAnim.setInterpolator(lin);
        return operatingAnim;
    }

    /**
     * 初始化该控件
     *
     * @param flipHorizontal 是否水平翻转
     * @param message        翻译的消息对象
     * @param bottomLine     需要控制显示隐藏的分割线
     */
    public void init(boolean flipHorizontal, Message message, View bottomLine) {
        if (message == null) return;
        // A caller-supplied divider replaces the view's own, which is hidden; later visibility and
        // colour changes then go to the caller's view. Once replaced, a later init without a
        // divider keeps the caller's view.
        if (bottomLine != null) {
            line.setVisibility(GONE);
            line = bottomLine;
        }
        // updateUI makes the view visible before setValue, which may hide it again for state 0.
        updateUI(flipHorizontal, message);
        setValue(message);
    }

    /**
     * 更新UI，以适应消息的不同状态
     *
     * @param flipHorizontal 是否水平翻转
     * @param message        翻译的消息对象
     */
    private void updateUI(boolean flipHorizontal, Message message) {
        if (message == null) return;
        setVisibility(VISIBLE);
        // With flipHorizontal true only the loading icon changes; the other branch sets blue icons
        // and the alternate text, link and divider colours.
        if (flipHorizontal) {
            ivLoading.setImageResource(R.drawable.uc_common_loading_grey);

        } else {
            ivError.setImageResource(R.drawable.uc_chat_error_ic_blue);
            ivSuccess.setImageResource(R.drawable.uc_chat_success_ic_blue);
            tvLoading.setTextColor(getResources().getColor(R.color.chat_from_time_color));
            tvSuccess.setTextColor(getResources().getColor(R.color.chat_from_time_color));
            tvError.setTextColor(getResources().getColor(R.color.chat_from_time_color));
            tvRedo.setTextColor(getResources().getColor(R.color.base_yellow));
            tvTranslate.setTextColor(getResources().getColor(R.color.chat_to_textcolor));
            tvTranslate.setLinkTextColor(getResources().getColor(R.color.chat_to_textcolor));
            line.setBackgroundColor(getResources().getColor(R.color.light_blue_line));
        }

        // Voice messages get voice-to-text captions; other messages keep the captions from the
        // layout.
        if (message.isAudio()) {
            tvLoading.setText(R.string.uc_chat_voice2txt_loading);
            tvSuccess.setText(R.string.uc_chat_voice2txt_success);
            tvError.setText(R.string.uc_chat_voice2txt_fail);
            tvRedo.setText(R.string.uc_chat_voice2txt_redo);
        }
    }

    /**
     * 根据消息对象，设置翻译文本，或在翻译中，或翻译成功，或翻译失败
     *
     * @param msg 翻译的消息对象
     */
    private void setValue(Message msg) {
        if (msg == null) return;
        // Reset first, so rows left over from a previous message or state do not stay visible.
        reset();
        this.msg = msg;

        // For voice messages the text width is capped at 216 dp, converted to pixels.
        if (msg.isAudio()) tvTranslate.setMaxWidth((int) DensityUtil.dpToPx(216));

        if (msg.translateState == 0) {
            line.setVisibility(GONE);
            setVisibility(GONE);
        } else if (msg.translateState == 2) {
            tvTranslate.setVisibility(VISIBLE);
            llSuccess.setVisibility(VISIBLE);
            if (msg.isText()) { // text/auto_reply
                try {
                    // Text translations arrive as JSON with the text under "data". Voice results
                    // below are used as plain text. On a parse error the text view is hidden
                    // again.
                    String str = new JSONObject(msg.translateText).getString("data");
                    // msg.content 可能为 TextContent 及其子类实例
                    if (msg.content instanceof TextContent) {
                        // show a prompt before the text for text message
                        if (((TextContent)msg.content).getAuto_resp() == 1) { // auto response message
                            String prompt = getContext().getResources().getString(R.string.uc_seetings_auto_reply_title);
                            SpannableStringBuilder ssb = new SpannableStringBuilder(prompt + str);
                            // The prompt colour depends on whether the message came from this
                            // user.
                            int color = getContext().getResources().getColor(msg.isFromSelf() ? R.color.light_yellow : R.color.soft_blue);
                            ForegroundColorSpan fcs = new ForegroundColorSpan(color);
                            // Only the prompt is coloured: with a prompt of n characters the span
                            // covers 0 to n, and the translated text after it keeps the default
                            // colour.
                            ssb.setSpan(fcs, 0, prompt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            tvTranslate.setText(ssb);
                        } else {
                            tvTranslate.setText(str);
                        }
                    } else {
                        tvTranslate.setText(str);
                    }
                } catch (Exception e) {
                    tvTranslate.setVisibility(GONE);
                    e.printStackTrace();
                }
            } else { // voice
                // Voice results are shown as plain text, with no JSON parsing.
                tvTranslate.setText(msg.translateText);
            }
        } else if (msg.translateState == 1) {
            llLoading.setVisibility(VISIBLE);
            ivLoading.setAnimation(loadingAnim);
            loadingAnim.startNow();
            // While a voice transcription is still loading, any text already received is shown
            // above the spinner.
            if (msg.isAudio() && !TextUtils.isEmpty(msg.translateText)) {
                tvTranslate.setText(msg.translateText);
                tvTranslate.setVisibility(VISIBLE);
            }
        } else if (msg.translateState == 3) {
            // Any state other than 0 to 3 leaves every row hidden while the divider stays visible.
            llError.setVisibility(VISIBLE);
        }
    }

    private void reset() {
        loadingAnim.cancel();
        tvTranslate.setVisibility(GONE);
        llSuccess.setVisibility(GONE);
        llLoading.setVisibility(GONE);
        llError.setVisibility(GONE);
        // The divider is shown again here because state 0 hides it.
        line.setVisibility(VISIBLE);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (loadingAnim != null) {
            // Stops the endless rotation once the view leaves the window.
            loadingAnim.cancel();
        }
    }
}
