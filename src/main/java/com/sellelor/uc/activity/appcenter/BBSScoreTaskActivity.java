/*
 * Shows a score sub-task as a row of rating icons, lets the user change the count, and submits a
 * changed count before moving to another sub-task. onCreate sets up views, listeners and task
 * data, then initData calls initRatingBar to size the bar from subTask.maxScore and pick icons by
 * iconStyle, and checkSubTask sets the shown count and whether it can be tapped. savedFillCount
 * carries the user's count across the switch to approval mode so checkSubTask can restore it in
 * feedback mode. navigateSubTask decides whether the count counts as feedback; if so it submits
 * the array from buildSubmitParams, and onSubmitResult copies the server's answer into subTask
 * before navigating.
 */
package com.sellelor.uc.activity.appcenter;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.sellelor.uc.R;
import com.sellelor.uc.base.common.ErrorHandler;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.biz.appcenter.BBSTaskHelper;
import com.sellelor.uc.view.RatingBarView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Score Task Activity
 */
public class BBSScoreTaskActivity extends BbsSubTaskBaseActivity {

    private RatingBarView ratingBar;

    // for saving star count before switching to approval state
    private int savedFillCount;

    @Override
    protected void onCreate(Bundle inState) {
        super.onCreate(inState);
        setContentView(R.layout.bbs_score_task);
        logTag = BBSScoreTaskActivity.class.getSimpleName();
        LogUtil.info(logTag, "onCreate");
        initViews();
        bindListeners();
        // initData runs initRatingBar, which sets the bar's total count and icons before
        // checkSubTask sets its fill count.
        initTaskData();
        initData();
        checkSubTask();
    }

    @Override
    protected void initViews() {
        super.initViews();
        ratingBar = findViewById(R.id.rating_bar);
    }

    @Override
    protected void initData() {
        super.initData();
        initRatingBar();
    }

    @Override
    protected void checkSubTask() {
        super.checkSubTask();
        // Returning after finish keeps the branches below from reading subTask.value on a null
        // subTask.
        if (subTask == null) {
            LogUtil.error(logTag, "initTaskData -> get subTask error, this activity must finish. subTask id = " + subTaskId);
            finish();
            return;
        }

        // Feedback mode restores the count saved by showApprovalMode and is always tappable;
        // otherwise the stored subTask.value is shown and taps follow isEditable.
        if (isFeedbackMode) {
            ratingBar.setFillCount(savedFillCount);
            ratingBar.setClickable(true);
        } else {
            ratingBar.setFillCount(subTask.value);
            if (isEditable) {
                ratingBar.setClickable(true);
            } else {
                ratingBar.setClickable(false);
            }
        }
    }

    @Override
    protected void showApprovalMode() {
        // Read before the super call so the user's pending count is kept for checkSubTask while
        // isFeedbackMode is set.
        savedFillCount = ratingBar.getFillCount();
        super.showApprovalMode();
    }

    private void initRatingBar() {
        // Only logs and returns here; the activity itself is closed by checkSubTask, which runs
        // after this.
        if (subTask == null) {
            LogUtil.error(logTag, "initRatingBar -> get subTask error, this activity must finish. subTask id = " + subTaskId);
            return;
        }

        ratingBar.setTotalCount(subTask.maxScore);

        int thumbOnRID = R.drawable.bbs_score_star_on;
        int thumbOffRID = R.drawable.bbs_score_star_off;

        // Any iconStyle other than 2 or 3 keeps the star drawables set above, so case 1 only
        // repeats the default.
        switch (subTask.iconStyle) {
            case 1:
                thumbOnRID = R.drawable.bbs_score_star_on;
                thumbOffRID = R.drawable.bbs_score_star_off;
                break;
            case 2:
                thumbOnRID = R.drawable.bbs_score_heart_on;
                thumbOffRID = R.drawable.bbs_score_heart_off;
                break;
            case 3:
                thumbOnRID = R.drawable.bbs_score_gold_on;
                thumbOffRID = R.drawable.bbs_score_gold_off;
                break;
        }
        ratingBar.setStarDrawable(getResources().getDrawable(thumbOnRID), getResources().getDrawable(thumbOffRID));
    }

    @Override
    protected void navigateSubTask(int localRole) {
        // A submit already in flight turns further navigation taps into no-ops.
        if (isSubmitting) {
            return;
        }

        // In feedback mode any non-zero count is feedback. When editable, only a change counts:
        // stored value 3 and bar at 4 submits, bar still at 3 navigates directly. A read-only task
        // always navigates without submitting.
        boolean isFeedbacked = false;
        if (isFeedbackMode) {
            if (ratingBar.getFillCount() != 0) {
                isFeedbacked = true;
            }
        } else if (isEditable) {
            if (ratingBar.getFillCount() != subTask.value) {
                isFeedbacked = true;
            }
        }

        if (!isFeedbacked) {
            BBSTaskHelper.getInstance().navigate(activityContext, localRole, subTask);
        } else {
            SubmitFeedbackTask task = new SubmitFeedbackTask(localRole);
            task.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, buildSubmitParams());
        }
    }

    @NonNull
    private JSONArray buildSubmitParams() {
        // Builds a one-element array; "id" is sent only when subTask has an attachId, and a count
        // of 0 becomes an "action" of "delete" instead of a "value". For example an attachment id
        // and 4 stars give [{"id":…,"value":4}]. A JSONException still adds the partly filled
        // object.
        JSONArray array = new JSONArray();
        JSONObject obj = new JSONObject();
        try {
            if (!TextUtils.isEmpty(this.subTask.attachId)) {
                obj.put("id", this.subTask.attachId);
            }
            if (ratingBar.getFillCount() == 0) {
                obj.put("action", "delete");
            } else {
                obj.put("value", ratingBar.getFillCount());
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        array.put(obj);
        return array;
    }

    @Override
    protected void onSubmitResult(final ReturnMessage ret, int localRole) {
        // On success the helper's resources are released first, then attachId and value are reset
        // and refilled from "data"; with several elements the last one wins, an empty array leaves
        // "" and 0, and a missing "data" keeps the old values.
        if (ret.isSuccess()) {
            BBSTaskHelper.getInstance().releaseResources();
            final JSONObject json = (JSONObject) ret.body;
            LogUtil.info(logTag, "handleResult-> success, json = ", json.toString());
            final JSONArray subtasks = json.optJSONArray("data");
            if (subtasks != null) {
                // 更新子任务信息
                this.subTask.attachId = "";
                this.subTask.value = 0;
                for (int i = 0; i < subtasks.length(); i++) {
                    final JSONObject subtaskObj = subtasks.optJSONObject(i);
                    this.subTask.attachId = subtaskObj.optString("id");
                    this.subTask.value = subtaskObj.optInt("value");
                }
            }
            BBSTaskHelper.getInstance().navigate(activityContext, localRole, subTask);
            LogUtil.info(logTag, "handleResult -> submit task success");
        } else {
            LogUtil.error(logTag, "handleResult->dataLoad failure, invalid resultCode= %d", ret.errorCode);
            ErrorHandler.showBbsTaskError(activityContext, ret.errorCode, null);
            // Only local role 0 closes the screen after the error is shown; other roles stay on
            // it.
            if (localRole == 0) {
                finish();
            }
        }
    }
}
