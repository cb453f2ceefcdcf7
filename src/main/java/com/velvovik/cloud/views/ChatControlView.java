/*
 * A RelativeLayout panel that slides in from the bottom and out to the bottom, with four optional
 * callbacks. The open and close callbacks fire when an animation starts, and the opened and closed
 * callbacks fire when it ends. isShowing and isHidding are true only while their animation runs,
 * and isAnimationing reports either flag. With animation off, show sets VISIBLE and fires opened,
 * while hide sets GONE and fires only close. An animated hide ends INVISIBLE, a plain hide ends
 * GONE, and isShow treats both as not shown.
 */
package com.velvovik.cloud.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.velvovik.cloud.R;

public class ChatControlView extends RelativeLayout {

    private Context mContext;
    private boolean isShowing;
    private boolean isHidding;
    /**
     * Loaded once per view and reused on every show or hide, so their listeners are attached only
     * once.
     */
    private Animation mAnimationIn;
    private Animation mAnimationOut;

    private OpenedListener mOpenedListener;
    private OpenListener mOpenListener;
    private CloseListener mCloseListener;
    private ClosedListener mClosedListener;

    public interface OpenedListener {
        public void onOpened();
    }

    public interface OpenListener {
        public void onOpen();
    }

    public interface CloseListener {
        public void onClose();
    }

    public interface ClosedListener {
        public void onClosed();
    }

    public ChatControlView(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initAnimation();
    }

    public ChatControlView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initAnimation();
    }

    public ChatControlView(final Context context) {
        super(context);
        mContext = context;
        initAnimation();
    }

    private void initAnimation() {
        mAnimationIn = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_from_bottom);
        mAnimationOut = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_to_bottom);
        mAnimationIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Clearing isHidding here lets a show that interrupts a hide mark the hide as no
                // longer running.
                isShowing = true;
                isHidding = false;
                if (mOpenListener != null) {
                    mOpenListener.onOpen();
                }
                // The open callback runs before the panel becomes visible, so it can prepare
                // content first.
                setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // isShowing stays true for the whole slide-in, which is what lets showChatContent
                // ignore repeated requests.
                isShowing = false;
                if (mOpenedListener != null) {
                    mOpenedListener.onOpened();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        mAnimationOut.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                isShowing = false;
                isHidding = true;
                if (mCloseListener != null) {
                    mCloseListener.onClose();
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isHidding = false;
                if (mClosedListener != null) {
                    mClosedListener.onClosed();
                }
                // INVISIBLE keeps the panel's space in the layout, unlike the GONE set by a hide
                // without animation.
                setVisibility(INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Only VISIBLE counts as shown, so a panel that is INVISIBLE or GONE both report false.
     */
    public boolean isShow() {
        return this.getVisibility() == View.VISIBLE;
    }

    /**
     * True only between the start and end callbacks of either animation.
     */
    public boolean isAnimationing() {
        return isHidding || isShowing;
    }

    public void showChatContent() {
        showChatContent(true);
    }

    public void showChatContent(boolean isAni) {
        // A show requested during a slide-in is ignored, but one requested while hiding is carried
        // out.
        if (!isShowing) {
            if (isAni) {
                startAnimation(mAnimationIn);
            } else {
                setVisibility(View.VISIBLE);
                isShowing = false;
                if (mOpenedListener != null) {
                    mOpenedListener.onOpened();
                }
            }
        }
    }

    public void hideChatContent() {
        hideChatContent(true);
    }

    public void hideChatContent(boolean isAni) {
        // A hide requested during a slide-out is ignored, but one requested while showing is
        // carried out.
        if (!isHidding) {
            if (isAni) {
                startAnimation(mAnimationOut);
            } else {
                setVisibility(View.GONE);
                isHidding = false;
                if (mCloseListener != null) {
                    // Without animation only the close callback fires; the closed callback is not
                    // called on this path.
                    mCloseListener.onClose();
                }
            }
        }
    }

    /**
     * Each setter holds a single listener, replacing the previous one; passing null turns the
     * callback off.
     */
    public void setOpenedListener(OpenedListener listener) {
        mOpenedListener = listener;
    }

    public void setOpenListener(OpenListener listener) {
        mOpenListener = listener;
    }

    public void setCloseListener(CloseListener listener) {
        mCloseListener = listener;
    }

    public void setClosedListener(ClosedListener listener) {
        mClosedListener = listener;
    }

}
