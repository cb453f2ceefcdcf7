/*
 * Full-screen view of one task image with its annotation dots and audit outcome, opened with a
 * serialized BBSImage in the intent extra "extra_bbs_attach". onCreate finds the views, then fills
 * them from that extra, then wires clicks; showPostil needs the views already bound, so initViews
 * must run first. The text panel lists the audit opinion followed by each dot's note, and tapping
 * the image hides or shows that panel.
 */
package com.sellelor.uc.biz.appcenter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.view.PostilLayout;

import java.util.ArrayList;

public class BBSPostilPhotoActivity extends AppCompatActivity implements View.OnClickListener
{
    private static final String LOG_TAG = BBSPostilPhotoActivity.class.getSimpleName();

    private ImageView ivBack;
    private TextView tvLeft;
    private PostilLayout layoutContent;
    private ScrollView contentScroll;
    private TextView tvAuditResult;
    private TextView tvContent;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bbs_postil_photo);
        LogUtil.debug(LOG_TAG, "onCreate");
        initViews();
        showPostil(getIntent());
        setListeners();
    }

    private void initViews()
    {
        ivBack = (ImageView) findViewById(R.id.iv_back);
        tvLeft = (TextView) findViewById(R.id.tv_left);
        contentScroll = (ScrollView) findViewById(R.id.rl_content);
        tvAuditResult = (TextView) findViewById(R.id.tv_audit_result);
        layoutContent = (PostilLayout) findViewById(R.id.layoutContent);
        tvContent = (TextView) findViewById(R.id.tv_content);
        // Lets tvContent scroll its own text when the opinion and notes run past its height.
        tvContent.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    private void showPostil(Intent intent)
    {
        BBSImage image = (BBSImage)intent.getSerializableExtra("extra_bbs_attach");
        ArrayList<PostilDot> dots = image.postilDots;
        layoutContent.setData(image.fileUrl, dots);

        // Only statuses 2 and 1 restyle the label; any other status leaves the badge as the layout
        // defines it.
        if (image.status == 2)
        {
            tvAuditResult.setBackgroundDrawable(getResources().getDrawable(R.drawable.bbs_audit_not_passed));
            tvAuditResult.setText(R.string.uc_bbs_task_not_pass);
            tvAuditResult.setTextColor(getResources().getColor(R.color.grape_fruit));
        }
        else if (image.status == 1)
        {
            tvAuditResult.setBackgroundDrawable(getResources().getDrawable(R.drawable.bbs_audit_pass_or_default));
            tvAuditResult.setText(R.string.uc_bbs_task_pass);
            tvAuditResult.setTextColor(getResources().getColor(R.color.greyish_brown));
        }

        StringBuilder sb = new StringBuilder();
        sb.append(getString(R.string.uc_bbs_task_audit_opinion)).append("\n");

        // A null or empty opinion gets the same placeholder string used below when no dot has
        // text.
        if (TextUtils.isEmpty(image.auditOpinion))
        {
            sb.append(getString(R.string.uc_bbs_no_audit_opinion)).append("\n");
        }
        else
        {
            sb.append(image.auditOpinion).append("\n");
        }

        sb.append(getString(R.string.uc_bbs_postil_content)).append("\n");
        boolean noComment = true;

        // Numbers come from the dot's position, not a running count, so dots without text leave
        // gaps: of three dots with text only on the first and third, the output reads "1." and
        // "3.".
        for (int i=0; i<dots.size(); i++)
        {
            PostilDot dot = dots.get(i);

            if (!TextUtils.isEmpty(dot.text))
            {
                sb.append(i+1).append(". ");
                sb.append(dot.text).append("\n");
                noComment = false;
            }
        }

        // Still true only when every dot lacked text, an empty dot list included, so the notes
        // section never stays blank.
        if (noComment)
        {
            sb.append(getString(R.string.uc_bbs_no_audit_opinion)).append("\n");
        }

        // Set on each load so the panel starts out visible whatever the layout declares.
        contentScroll.setVisibility(View.VISIBLE);
        tvContent.setText(sb);
    }

    private void setListeners()
    {
        ivBack.setOnClickListener(this);
        tvLeft.setOnClickListener(this);
        layoutContent.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId()) {
            // Both back controls fall through to the same onBackPressed call.
            case R.id.tv_left:
            case R.id.iv_back:
                onBackPressed();
                break;

            case R.id.layoutContent:
                if (contentScroll.getVisibility() == View.VISIBLE)
                {
                    // INVISIBLE rather than GONE keeps the panel's space reserved in the layout.
                    contentScroll.setVisibility(View.INVISIBLE);
                } else {
                    contentScroll.setVisibility(View.VISIBLE);
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        LogUtil.debug(LOG_TAG, "onDestroy");
    }
}
