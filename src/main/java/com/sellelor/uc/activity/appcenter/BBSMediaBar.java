/*
 * A bar of media icons (image, video, audio, file, keyboard) that highlights the tapped icon and
 * reports which one was chosen. All constructors lead to the three-argument one, which inflates
 * bbs_media_bar into this layout. init then looks up the icons, sets the file icon's visibility
 * from the current user's config, hides video and makes this view their click handler. onClick
 * lights exactly one icon through updateIconStyle and passes the same five flags to the registered
 * MediaIconClickListener. The host can also set or clear the highlights directly.
 */
package com.sellelor.uc.activity.appcenter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.biz.settings.UserInfo;

public class BBSMediaBar extends LinearLayout implements View.OnClickListener {

    // 显示多媒体图标
    private ImageView ivImg; // 图片
    private ImageView ivVideo; // 视频
    private ImageView ivAudio; // 语音
    private ImageView ivFile; // 文件
    private ImageView ivKeyboard; // 键盘图标

    /**
     * Until this is set, taps neither change highlights nor report anything.
     */
    private MediaIconClickListener onMediaIconClickListener;

    public BBSMediaBar(Context context) {
        this(context, null);
    }

    public BBSMediaBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BBSMediaBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // attachToRoot true adds the layout's views as children of this bar, so the lookups in
        // init find them.
        LayoutInflater.from(context).inflate(R.layout.bbs_media_bar, this, true);
        init();
    }

    private void init() {
        // 获得多媒体图标
        ivImg = (ImageView) findViewById(R.id.iv_img);
        ivVideo = (ImageView) findViewById(R.id.iv_video);
        ivAudio = (ImageView) findViewById(R.id.iv_audio);
        ivFile = (ImageView) findViewById(R.id.iv_file);
        ivKeyboard = (ImageView) findViewById(R.id.iv_keyboard);

        UserInfo userInfo = MyApplication.getInstance().getCurrentUser();
        // The file icon shows only when the user, its config and the sharing flag are all present
        // and true; a missing user hides it.
        if (userInfo != null && userInfo.config != null && userInfo.config.isShareDocumentEnabled()) { // 有文件权限时显示文件图标
            ivFile.setVisibility(View.VISIBLE);
        } else {
            ivFile.setVisibility(View.GONE);
        }
        // 隐藏视频图标
        ivVideo.setVisibility(View.GONE);
        // 多媒体图标设置点击事件
        ivImg.setOnClickListener(this);
        ivVideo.setOnClickListener(this);
        ivAudio.setOnClickListener(this);
        ivFile.setOnClickListener(this);
        ivKeyboard.setOnClickListener(this);
    }

    public void setOnMediaIconClickListener(MediaIconClickListener listener) {
        onMediaIconClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Without a listener the tap is dropped entirely, highlight included.
        if (onMediaIconClickListener == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.iv_img:
                updateIconStyle(true, false, false, false, false);
                // The flags reported always match the highlight just set, with exactly one true.
                onMediaIconClickListener.onIconClick(true, false, false, false, false);
                break;
            case R.id.iv_video:
                updateIconStyle(false, true, false, false, false);
                onMediaIconClickListener.onIconClick(false, true, false, false, false);
                break;
            case R.id.iv_audio:
                updateIconStyle(false, false, true, false, false);
                onMediaIconClickListener.onIconClick(false, false, true, false, false);
                break;
            case R.id.iv_file:
                updateIconStyle(false, false, false, true, false);
                onMediaIconClickListener.onIconClick(false, false, false, true, false);
                break;
            case R.id.iv_keyboard:
                updateIconStyle(false, false, false, false, true);
                onMediaIconClickListener.onIconClick(false, false, false, false, true);
                break;
            default:
                break;
        }
    }

    /**
     * Each icon gets its on or off drawable independently, so a caller passing several true values
     * lights several icons.
     */
    public void updateIconStyle(boolean img, boolean video, boolean audio, boolean file, boolean keyboard) {
        ivImg.setImageResource(img ? R.drawable.bbs_longtext_img_on : R.drawable.bbs_longtext_img_off);
        ivVideo.setImageResource(video ? R.drawable.bbs_longtext_video_on : R.drawable.bbs_longtext_video_off);
        ivAudio.setImageResource(audio ? R.drawable.bbs_longtext_audio_on : R.drawable.bbs_longtext_audio_off);
        ivFile.setImageResource(file ? R.drawable.bbs_longtext_file_on : R.drawable.bbs_longtext_file_off);
        ivKeyboard.setImageResource(keyboard ? R.drawable.bbs_longtext_keyboard_on : R.drawable.bbs_longtext_keyboard_off);
    }

    public void resetIconStyle() {
        // All flags false switches every icon to its off drawable.
        updateIconStyle(false, false, false, false, false);
    }

    public interface MediaIconClickListener {
        /**
         * One flag per icon; calls from onClick set exactly one of them.
         */
        void onIconClick(boolean img, boolean video, boolean audio, boolean file, boolean keyboard);
    }
}
