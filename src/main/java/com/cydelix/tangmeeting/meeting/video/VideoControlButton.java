/*
 * Shows a compound control with two buttons, one for toggling the camera and one for closing
 * video, and shows at most one of them at a time. The constructor inflates the layout and hides
 * both buttons. setState then picks which button is visible and shows or hides the whole control.
 * Button clicks go to the ClickListener, if one is set. The control also carries a user id that it
 * only stores and returns.
 */
package com.cydelix.tangmeeting.meeting.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.cydelix.tangmeeting.R;

public class VideoControlButton extends LinearLayout {

    /**
     * The three states are distinct bit values. setState handles each one as a separate switch
     * case; it never combines them.
     */
    public static final int STATE_CAMERA = 1;
    public static final int STATE_CLOSE = 2;
    public static final int STATE_GONE = 4;
    private View btnToggleCamer;
    private View btnCloseVideo;
    /**
     * -1 means setState has never been called. This sentinel lets the first call to setState
     * always apply, whatever state it sets.
     */
    private int currentState = -1;
    private ClickListener clickListener;
    /**
     * Stored only for callers to read back. Nothing in this class uses it.
     */
    private long userId;

    public VideoControlButton(Context context) {
        this(context, null);
    }

    public VideoControlButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        View view = LayoutInflater.from(context).inflate(R.layout.gnet_layout_video_control_btns, this);

        btnToggleCamer = view.findViewById(R.id.vc_toggle_camera);
        btnCloseVideo = view.findViewById(R.id.vc_close_video);

        // Both buttons start hidden, so nothing shows until setState picks one.
        btnToggleCamer.setVisibility(View.GONE);
        btnCloseVideo.setVisibility(View.GONE);

        // The click handlers read the listener field at click time. A listener set after
        // construction, or cleared to null, takes effect at once.
        btnToggleCamer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onToggleCameraClicked();
                }
            }
        });
        btnCloseVideo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onCloseVideoClicked();
                }
            }
        });

    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setState(int state) {
        // A repeat call with the current state returns early, so it does not re-apply the
        // visibility. A value matching no case leaves the views as they are, but it is still
        // stored in currentState.
        if (currentState != state) {
            switch (state) {
                case STATE_CAMERA:
                    btnToggleCamer.setVisibility(View.VISIBLE);
                    btnCloseVideo.setVisibility(View.GONE);
                    show();
                    break;
                case STATE_CLOSE:
                    btnToggleCamer.setVisibility(View.GONE);
                    btnCloseVideo.setVisibility(View.VISIBLE);
                    show();
                    break;
                case STATE_GONE:
                    btnToggleCamer.setVisibility(View.GONE);
                    btnCloseVideo.setVisibility(View.GONE);
                    hide();
                    break;
            }
            currentState = state;
        }
    }

    /**
     * Returns false before the first setState, because the state is still -1, and after
     * STATE_GONE. It returns true after STATE_CAMERA or STATE_CLOSE.
     */
    public boolean isShowing() {
        if (currentState > -1 && currentState != STATE_GONE) {
            return true;
        }
        return false;
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getUserId() {
        return userId;
    }

    public interface ClickListener {
        void onToggleCameraClicked();

        void onCloseVideoClicked();
    }
}
