/*
 * Shows a dialog-styled guide screen holding a text and an image chosen by the caller, and opens a
 * stored guide video in an external player. onCreate sets up the window, then initView wires the
 * views and sizes the panel. initData then reads the caller's extras and picks the video URL from
 * shared preferences. Taps reach onClick, which routes cancel to back handling and play to
 * playVideo. Each path uses its own 500 ms timestamp to ignore fast repeats.
 */
package com.sellelor.common.baselib.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.common.baselib.R;
import com.sellelor.common.baselib.util.LogBaseUtil;
import com.sellelor.common.baselib.util.StringUtil;

public class NewGuideActivity extends Activity implements View.OnClickListener
{
    private ImageView ivCancel;
    private LinearLayout linearLayout_videodialog;
    private SharedPreferences newguide_video_url_sp;
    private String url;
    private int fromwhere;
    private RelativeLayout playbutton;
    private LinearLayout.LayoutParams params;
    private DisplayMetrics displayMetrics;
    private TextView leadingtv;
    private ImageView leadingiv;
    private int contentId;
    private int imageId;
    /**
     * Times of the last accepted back press and play tap. They start at 0, so the first press
     * always passes the 500 ms check.
     */
    private long lastClickTimeBack = 0;
    private long lastClickTimePlay = 0;
    private static final int FAST_CLICK_DELAY_TIME = 500; // 快速点击间隔

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Touches outside the window do not close it; only the cancel button, back or a started
        // video do.
        setFinishOnTouchOutside(false);
        setContentView(R.layout.bl_newguide_dialog);
        // Portrait is requested on every API level except 26.
        if (android.os.Build.VERSION.SDK_INT != 26)
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // The window spans the full screen width, and initView then narrows the inner panel.
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(layoutParams);
        initView();
        initData();
    }

    private void initView()
    {
        ivCancel = (ImageView)findViewById(R.id.cancel_videodialog);
        linearLayout_videodialog = (LinearLayout)findViewById(R.id.linearLayout_videodialog);
        leadingtv = (TextView)findViewById(R.id.leadingtv_videodialog);
        leadingiv = (ImageView)findViewById(R.id.leadingiv_videodialog);
        playbutton = (RelativeLayout)findViewById(R.id.leading_playbutton);
        ivCancel.setOnClickListener(this);
        playbutton.setOnClickListener(this);
        displayMetrics = getResources().getDisplayMetrics();
        params = (LinearLayout.LayoutParams)linearLayout_videodialog.getLayoutParams();
        // The panel takes 80% of the screen width, truncated to int. For example, 1080 px gives
        // 864 px.
        params.width = (int)(displayMetrics.widthPixels * 0.8);
        linearLayout_videodialog.setLayoutParams(params);
    }

    private void initData()
    {
        newguide_video_url_sp = getSharedPreferences("newguide_video_url", Context.MODE_PRIVATE);
        // All three extras default to 0 when absent. So a missing source reads the calendar key,
        // and missing resource IDs leave the layout's own text and image.
        fromwhere = getIntent().getIntExtra("extra_new_guide_fromwhere", 0);
        contentId = getIntent().getIntExtra("extra_new_guide_content", 0);
        imageId = getIntent().getIntExtra("extra_new_guide_image", 0);
        if (fromwhere == 0)
        {
            url = newguide_video_url_sp.getString("tb_calendar_guide_url", null);
        } else if (fromwhere == 1)
        {
            url = newguide_video_url_sp.getString("tb_wiki_guide_url", null);
        } else
        {
            url = newguide_video_url_sp.getString("tb_todo_guide_url", null);
        }

        // A missing or empty URL finishes the activity. Execution does not return here, so the
        // text and image below are still set.
        if (StringUtil.isEmpty(url))
        {
            LogBaseUtil.INSTANCE.i("guide url is null");
            finish();
        }

        if (contentId != 0)
        {
            leadingtv.setText(getString(contentId));
            LogBaseUtil.INSTANCE.d("NewGuideActivity-> contentId :" + contentId);
        } else
        {
            LogBaseUtil.INSTANCE.d("NewGuideActivity-> contentId is null");
        }

        if (imageId != 0)
        {
            leadingiv.setImageResource(imageId);
            LogBaseUtil.INSTANCE.d("NewGuideActivity-> imageId :" + imageId);
        } else
        {
            LogBaseUtil.INSTANCE.d("NewGuideActivity-> imageId is null");
        }
    }


    /**
     * 1.会通过startActivity去打开外部的视频播放器
     * 2.finish activity
     */
    private void playVideo()
    {
        // A tap under 500 ms after the last accepted one is dropped, and only accepted taps move
        // the timestamp. For example, with an accepted tap at t=1000, a tap at 1300 is ignored and
        // one at 1600 passes.
        if (System.currentTimeMillis() - lastClickTimePlay < FAST_CLICK_DELAY_TIME)
        {
            return;
        }
        lastClickTimePlay = System.currentTimeMillis();
        if (url != null)
        {
            LogBaseUtil.INSTANCE.d("NewGuideActivity-> url :" + url);
            // ACTION_VIEW with type video/mp4 asks the system for an installed player for this
            // URL. If none can handle it, startActivity throws ActivityNotFoundException.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.parse(url);
            intent.setDataAndType(uri, "video/mp4");
            startActivity(intent);
            finish();
        } else
        {
            LogBaseUtil.INSTANCE.d("NewGuideActivity-> url is null");
        }
    }

    @Override
    public void onClick(View v)
    {
        // Clicks are routed by view ID, so only the cancel and play views registered in initView
        // trigger anything.
        int i = v.getId();
        if (i == R.id.cancel_videodialog)
        {
            onBackPressed();
        } else if (i == R.id.leading_playbutton)
        {
            playVideo();
        }
    }

    @Override
    public void onBackPressed()
    {
        // The superclass back handling runs on every call, before the time check.
        super.onBackPressed();
        if (System.currentTimeMillis() - lastClickTimeBack < FAST_CLICK_DELAY_TIME)
        {
            return;
        }
        lastClickTimeBack = System.currentTimeMillis();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }
}
