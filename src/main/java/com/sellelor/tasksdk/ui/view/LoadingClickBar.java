/*
 * Status bar with two areas, a loading message and a failure message with a reload button; only
 * one area is visible at a time. showLoadingMsg and showLoadFailMsg also make the whole bar
 * visible, and hide removes it. Pressing reload switches to the loading area before calling the
 * caller's listener. That listener is expected to follow up with showLoadFailMsg or hide.
 */
package com.sellelor.tasksdk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.base.log.AppLog;
import com.sellelor.base.util.CollectionUtils;
import com.sellelor.tasksdk.R;

/**
* 标题页面加载状态视图
* 	 加载中的视图
*	 加载失败的视图
*/
public class LoadingClickBar extends FrameLayout implements View.OnClickListener
{
    private static final String TAG = LoadingClickBar.class.getSimpleName();
    private View loadingArea;
    private TextView loadingTV;
    private View loadFailArea;
    private ImageView avatarIV;
    private TextView loadFailTV;
    private Button reloadBtn;
    /**
     * Caller-supplied action run after the reload button switches the bar to loading.
     */
    private View.OnClickListener reloadClickListener;

    public LoadingClickBar(Context context)
    {
        this(context, null);
    }

    public LoadingClickBar(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public LoadingClickBar(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.ts_common_loading_bar, this, true);
        init();
    }

    private void init()
    {
        loadFailArea = findViewById(R.id.ts_title_load_fail_rl);
        avatarIV = (ImageView) findViewById(R.id.ts_common_avatar_iv);
        loadFailTV = (TextView) findViewById(R.id.ts_common_desc_tv);
        reloadBtn = (Button) findViewById(R.id.ts_common_reload_btn);
        loadingArea = findViewById(R.id.ts_title_loading_ll);
        loadingTV = (TextView) findViewById(R.id.ts_title_loading_tv);

        // Reload clicks come back to this view's onClick, which applies the loading state before
        // passing the click on.
        reloadBtn.setOnClickListener(this);
    }

    public View.OnClickListener getReloadClickListener()
    {
        return reloadClickListener;
    }

    public void setReloadClickListener(View.OnClickListener reloadClickListener)
    {
        this.reloadClickListener = reloadClickListener;
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.ts_common_reload_btn)
        {
            // Loading is shown before the callback runs. A listener that calls showLoadFailMsg or
            // hide right away therefore ends in that state, and without a listener the bar stays
            // on loading.
            showLoadingMsg();

            if (reloadClickListener != null)
            {
                reloadClickListener.onClick(v);
            }
            else
            {
                AppLog.warn(TAG, "unexpected reload click listener null");
            }
        }
    }

    /**
    * 显示加载中的信息视图
    */
    public void showLoadingMsg()
    {
        // The bar itself is made visible too, because hide may have removed it.
        setVisibility(View.VISIBLE);
        loadingArea.setVisibility(View.VISIBLE);
        loadFailArea.setVisibility(View.GONE);
    }

    /**
     * 显示加载失败的信息视图
     * @param desc
     */
    public void showLoadFailMsg(String desc)
    {
        setVisibility(View.VISIBLE);
        loadingArea.setVisibility(View.GONE);
        loadFailArea.setVisibility(View.VISIBLE);
        // A desc that CollectionUtils.isEmpty rejects leaves the previous failure text in place,
        // which is the layout's own text the first time.
        if (!CollectionUtils.isEmpty(desc)) {
            loadFailTV.setText(desc);
        }
    }

    /**
     * 隐藏整个视图
     */
    public void hide() {
        setVisibility(View.GONE);
    }

}
