/*
 * Shows one task approval record passed in the "extra_bbs_audit_record" intent extra: its title,
 * overall status, approval type, and one inflated row per approver. initData builds the rows once
 * and takes approver names from ContacterCache. A local broadcast receiver, registered in onCreate
 * and unregistered in onDestroy, rewrites those names when contacts have been queried, finding
 * each user through the id stored as the tag of the row's name view. Approval types 1, 3 and 4
 * decide which of each row's date, result, colour strip and index views are shown.
 */
package com.sellelor.uc.activity.appcenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.BroadcastHelper;
import com.sellelor.uc.base.util.DeviceUtil2;
import com.sellelor.uc.base.util.TimeUtil;
import com.sellelor.uc.biz.appcenter.BBSAuditRecord;
import com.sellelor.uc.biz.contact.ContacterCache;

/**
 * 任务审批记录Activity
 */
public class BBSAuditActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Overall approval result of the record.
     */
    private TextView tvAuditResult;
    private TextView tvAuditTitle;
    /**
     * Approval type label; left unchanged for any type other than 1, 3 or 4.
     */
    private TextView tvAuditType;
    // 审批内容
    private LinearLayout itemContainer;
    // 联系人刷新广播接收器
    private BroadcastReceiver contacterReceiver;
    // 审批记录
    private BBSAuditRecord auditRecord;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bbs_audit);
        LogUtil.i("BBSAuditActivity", "onCreate");
        initViews();
        initData();
        registerContacterReceiver();
    }


    private void initViews() {
        View backView = this.findViewById(R.id.common_back_btn);
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(this);

        View titleOptView = this.findViewById(R.id.common_option_btn);
        titleOptView.setVisibility(View.INVISIBLE);
        TextView titleView = (TextView) this.findViewById(R.id.common_title_tv);
        titleView.setText(R.string.bbs_approval_record);

        tvAuditResult = (TextView) findViewById(R.id.tv_audit_result);
        tvAuditTitle = (TextView) findViewById(R.id.tv_audit_title);
        tvAuditType = (TextView) findViewById(R.id.tv_audit_type);
        itemContainer = (LinearLayout) findViewById(R.id.ll_item);
    }

    private void initData() {
        // A record that is missing or of the wrong type leaves the page nothing to show, so it
        // finishes. onCreate still registers the receiver afterwards, and onDestroy removes it.
        auditRecord = (BBSAuditRecord) this.getIntent().getSerializableExtra("extra_bbs_audit_record");
        if (auditRecord == null) {
            LogUtil.d("BBSAuditActivity", "initData -> record is null, this activity will finish.");
            this.finish();
            return;
        } else {
            LogUtil.i("BBSAuditActivity", "initData -> record is %s", auditRecord.toString());
        }
        tvAuditTitle.setText(auditRecord.title);
        // The overall status has no colour strip, so null is passed for it.
        setAuditResultStyle(tvAuditResult, null, auditRecord.status);
        switch (auditRecord.type) {
            case 1: { // 或签
                tvAuditType.setText(R.string.uc_bbs_task_audit_type_solo);
                break;
            }
            case 3: { // 并签
                tvAuditType.setText(R.string.uc_bbs_task_audit_type_multi);
                break;
            }
            case 4: { // 自定义
                tvAuditType.setText(R.string.uc_bbs_task_audit_type_custom);
                break;
            }
        }
        if (auditRecord.items == null) {
            LogUtil.d("BBSAuditActivity", "initData -> record.data is null.");
            return;
        }
        // Clears the container before rows are added.
        itemContainer.removeAllViews();
        for (int i = 0; i < auditRecord.items.size(); i++) {
            BBSAuditRecord.AuditItem item = auditRecord.items.get(i);
            // Null items are skipped but numbering uses the list position, so items [a, null, b]
            // are shown as 1 and 3.
            if (item == null) {
                continue;
            }

            View auditView = View.inflate(this, R.layout.bbs_audit_item, null);
            TextView tvName = (TextView) auditView.findViewById(R.id.tv_name);
            TextView tvResult = (TextView) auditView.findViewById(R.id.tv_result);
            View viewColor = auditView.findViewById(R.id.view_color);
            TextView tvIndex = (TextView) auditView.findViewById(R.id.tv_index);
            LinearLayout llIndex = (LinearLayout) auditView.findViewById(R.id.ll_index);
            TextView tvOpinion = (TextView) auditView.findViewById(R.id.tv_opinion);
            TextView tvDate = (TextView) auditView.findViewById(R.id.tv_date);
            TextView tvRightDate = (TextView) auditView.findViewById(R.id.tv_right_date);
            // Opinion and date views are made visible only for items with a decision, that is, a
            // status other than 0.
            if (item.status != 0) {
                tvDate.setVisibility(View.VISIBLE);
                tvOpinion.setVisibility(View.VISIBLE);
                tvRightDate.setVisibility(View.VISIBLE);
            }
            tvIndex.setText("" + (i + 1));
            setAuditResultStyle(tvResult, viewColor, item.status);
            // An empty opinion is replaced by a placeholder string, which also overwrites the
            // value in the record's item.
            if (TextUtils.isEmpty(item.opinion)) {
                item.opinion = getString(R.string.uc_bbs_no_audit_opinion);
            }
            setLabeledText(tvOpinion, R.string.uc_bbs_task_audit_opinion, item.opinion);
            setLabeledText(tvDate, R.string.uc_bbs_task_audit_time, TimeUtil.formatTime(item.timestamp));
            // The user id tag lets ContacterReceiver find this row when names arrive later.
            tvName.setTag(item.userId);

            if (auditRecord.type == 1) {
                //或签
                tvRightDate.setVisibility(View.GONE);
                tvResult.setVisibility(View.GONE);
            } else if (auditRecord.type == 3) {
                //并签
                tvRightDate.setVisibility(View.GONE);
                viewColor.setVisibility(View.VISIBLE);
            } else if (auditRecord.type == 4) {
                //自定义
                tvDate.setVisibility(View.GONE);
                llIndex.setVisibility(View.VISIBLE);
                // The custom type shows its time on the right with the approval-time format, and
                // hides the left date.
                setApprovalTime(tvRightDate, item.timestamp);
            }
            itemContainer.addView(auditView);

            // The name is set after the row is attached; a later broadcast refreshes it through
            // the tag.
            tvName.setText(ContacterCache.getInstance().getNameOrFetch(item.userId, true));
        }
    }

    /**
     * 注册联系人刷新的广播接收器
     */
    private void registerContacterReceiver() {
        contacterReceiver = new ContacterReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.sellelor.uc.action.querycontacter");
        BroadcastHelper.registerLocalReceiver(contacterReceiver, filter);
    }

    /**
     * 设置灰色的Label和正常颜色的文本
     *
     * @param tv         Label TextView
     * @param labelResId label resource id
     * @param value      文本内容
     */
    private void setLabeledText(TextView tv, int labelResId, String value) {
        // The label string and the value are joined into one text; only the label part is grey.
        String label = tv.getContext().getString(labelResId);
        String content = label + value;
        SpannableStringBuilder mSpannableStringBuilder = new SpannableStringBuilder(content);
        mSpannableStringBuilder.clearSpans();
        // The span covers only the label's characters. A 5-character label greys indices 0 to 5,
        // and the value keeps the view's colour.
        mSpannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#888888")),
                0, label.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        tv.setText(mSpannableStringBuilder);
    }

    /**
     * 设置默认样式下的审批时间
     *
     * @param tv   Approval time TextView
     * @param time 时间戳
     */
    private void setApprovalTime(TextView tv, long time) {
        // English uses a numeric date pattern; every other language gets the year-month-day
        // pattern with Chinese unit characters.
        String dateFormat = "en".equals(DeviceUtil2.getLanguage(this))
                ? "yyyy-MM-dd HH:mm" : "yyyy年MM月dd日 HH:mm";
        tv.setText(getString(R.string.bbs_task_approval_time, TimeUtil.formatByPattern(dateFormat, time)));
    }

    /**
     * 设置审批状态样式
     *
     * @param tvResult  Audit result TextView
     * @param viewColor 颜色标签
     * @param status    审批状态
     */
    private void setAuditResultStyle(TextView tvResult, View viewColor, int status) {
        // Status 1 is pass, 2 is not passed and 0 is waiting; any other status leaves the view's
        // style unchanged.
        if (status == 1) {
            tvResult.setBackgroundDrawable(tvResult.getResources().getDrawable(
                    R.drawable.bbs_audit_pass_or_default));
            tvResult.setText(R.string.uc_bbs_task_audit_pass);
            tvResult.setTextColor(tvResult.getContext().getResources().getColor(R.color.greyish_brown));
        } else if (status == 2) {
            tvResult.setBackgroundDrawable(tvResult.getResources().getDrawable(
                    R.drawable.bbs_audit_not_passed));
            tvResult.setText(R.string.uc_bbs_task_audit_fail);
            tvResult.setTextColor(tvResult.getContext().getResources().getColor(R.color.tomato));
        } else if (status == 0) {
            tvResult.setBackgroundDrawable(tvResult.getResources().getDrawable(
                    R.drawable.bbs_audit_to_review));
            tvResult.setText(R.string.uc_bbs_task_audit_wait);
            tvResult.setTextColor(tvResult.getContext().getResources().getColor(R.color.base_text_color_blue));
        }
        // The colour strip copies the result's current text colour so that both always match.
        int color = tvResult.getCurrentTextColor();
        if (viewColor != null) {
            viewColor.setBackgroundColor(color);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_back_btn: {
                onBackPressed();
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * 反注册联系人刷新广播接收器
     */
    private void unregisterContacterReceiver() {
        if (contacterReceiver != null) {
            BroadcastHelper.unregisterLocalReceiver(contacterReceiver);
        }
    }

    private class ContacterReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!action.equalsIgnoreCase("com.sellelor.uc.action.querycontacter")) {
                return;
            }
            LogUtil.i("BBSAuditActivity", "ContacterReceiver -> ACTION_CONTACTER_QUERYED received. ");
            if (itemContainer == null) {
                return;
            }
            // Walks the rows in order; a null child or a row without a name view ends the whole
            // pass.
            for (int i = 0; i < itemContainer.getChildCount(); i++) {
                View child = itemContainer.getChildAt(i);
                if (child == null) {
                    return;
                }
                TextView tvName = (TextView) child.findViewById(R.id.tv_name);
                if (tvName == null) {
                    return;
                }
                Object tag = tvName.getTag();
                // Only Integer tags are read, which matches the user ids set in initData.
                if (tag != null && tag instanceof Integer) {
                    LogUtil.i("BBSAuditActivity", "ContacterReceiver -> set name success, user_id = " + tag);
                    tvName.setText(ContacterCache.getInstance().getNameOrFetch((Integer) tag, false));
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        LogUtil.i("BBSAuditActivity", "onDestroy");
        // The receiver is removed before the base class tears the activity down.
        unregisterContacterReceiver();
        super.onDestroy();
    }
}
