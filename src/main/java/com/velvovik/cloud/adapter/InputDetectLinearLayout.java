/*
 * Watches its own measured height to tell whether the on-screen keyboard appeared or went away,
 * and informs registered listeners. Each measure pass compares the offered height with the height
 * from the last layout. It then posts a message, so listeners run later on the handler's thread
 * instead of inside measuring.
 */
package com.velvovik.cloud.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class InputDetectLinearLayout extends LinearLayout
{
    private final int MSG_HIDE = 1;
    private final int MSG_SHOW = 2;
    private ArrayList<KeyboardStateListener> keyboardListener;
    /**
     * Created without a Looper, so it delivers messages on the thread that built the view.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case MSG_HIDE:
                    notifyKeyboardHidden();
                    break;

                case MSG_SHOW:
                    notifyKeyboardShown();
                    break;
                default:
                    break;
            }
        }
    };

    public InputDetectLinearLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        keyboardListener = new ArrayList<KeyboardStateListener>();
    }

    public InputDetectLinearLayout(Context context)
    {
        super(context);
        keyboardListener = new ArrayList<KeyboardStateListener>();
    }

    public void addKeyboardStateChangedListener(KeyboardStateListener listener)
    {
        keyboardListener.add(listener);
    }

    public void removeKeyboardStateChangedListener(KeyboardStateListener listener)
    {
        keyboardListener.remove(listener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int actualHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        int currentHeight = getHeight();
        // Clears pending messages (1 and 2 are MSG_HIDE and MSG_SHOW) so that a burst of measures
        // yields at most one notice, from the latest comparison.
        mHandler.removeMessages(1);
        mHandler.removeMessages(2);
        // A shrink means the keyboard took space: a current height of 1200 with an offered 700
        // posts MSG_SHOW, and equal heights post nothing. Before the first layout getHeight() is
        // 0, so any positive height posts MSG_HIDE.
        if (currentHeight > actualHeight)
        {
            mHandler.sendEmptyMessage(MSG_SHOW);
        } else if (currentHeight < actualHeight)
        {
            mHandler.sendEmptyMessage(MSG_HIDE);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void notifyKeyboardHidden()
    {
        for (KeyboardStateListener listener : keyboardListener)
        {
            listener.onKeyboardHidden();
        }
    }

    private void notifyKeyboardShown()
    {
        for (KeyboardStateListener listener : keyboardListener)
        {
            listener.onKeyboardShown();
        }
    }

    public interface KeyboardStateListener
    {
        void onKeyboardShown();

        void onKeyboardHidden();
    }
}
