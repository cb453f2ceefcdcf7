/*
 * Shows a sub-task's options as a column of check boxes, or as radio-style boxes, and sends the
 * user's changes before moving to another sub-task. onCreate builds the views, reads the task, and
 * then checkSubTask picks the baseline selection in initialValues and renders one box per entry in
 * subTask.options. When the user navigates, the ids of the checked boxes are compared with that
 * baseline. If they differ, an update/delete list is submitted in the background, and on success
 * optionList is rebuilt from the reply before navigation goes on.
 */
package com.sellelor.uc.activity.appcenter;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.sellelor.uc.R;
import com.sellelor.uc.base.common.ErrorHandler;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DensityUtil;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.biz.appcenter.BBSOption;
import com.sellelor.uc.biz.appcenter.BBSTaskHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BBSChooseTaskActivity extends BbsSubTaskBaseActivity
{
    private LinearLayout selectLayout;

    private RadioGroup radioGroup; // 单选按钮组

    /**
     * Set from an intent extra that defaults to false; it picks the radio drawable and the
     * listener that leaves only one box checked.
     */
    private boolean radioMode;
    /**
     * Baseline used to tell whether the user changed anything; renderOptions checks the boxes
     * whose value is in this list.
     */
    private List<Integer> initialValues; // 初始的初值列表
    /**
     * Stays null if initTaskData finishes early, so only code that runs after a found subTask may
     * touch it.
     */
    private List<Integer> selectedValues; // 保存的选中值列表

    /*
     * Activity lifecycle
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Order matters: initViews must run before checkSubTask renders into selectLayout, and
        // initTaskData must create selectedValues before checkSubTask copies it in feedback mode.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bbs_choose_task);
        logTag = BBSChooseTaskActivity.class.getSimpleName();
        LogUtil.i(logTag, "onCreate");

        initViews();
        bindListeners();
        initTaskData();
        // initTaskData may call finish() and return, but onCreate keeps going, so checkSubTask
        // repeats the null check itself.
        checkSubTask();
    }

    @Override
    protected void initViews()
    {
        super.initViews();
        selectLayout = (LinearLayout) findViewById(R.id.ll_select);
        radioGroup = (RadioGroup) findViewById(R.id.radio_group);
    }

    @Override
    protected void initTaskData()
    {
        super.initTaskData();
        if (subTask == null)
        {
            LogUtil.e(logTag, "initTaskData -> get subTask error, this activity must finish. subTask id = "
                    + subTaskId);
            finish();
            return;
        }

        selectedValues = new ArrayList<>();

        radioMode = getIntent().getBooleanExtra("extra_bbs_sub_task_is_radio", false);
    }

    @Override
    protected void checkSubTask()
    {
        super.checkSubTask();

        if (subTask == null)
        {
            LogUtil.e(logTag, "initTaskData -> get subTask error, this activity must finish. subTask id = "
                    + subTaskId);
            finish();
            return;
        } else
        {
            // The list is reused across calls, so it is cleared rather than appended to.
            if (initialValues != null)
            {
                initialValues.clear();
            } else
            {
                initialValues = new ArrayList<>();
            }

            // In feedback mode the baseline is the captured selection, which starts empty after
            // initTaskData; otherwise it is every value already in optionList.
            if(isFeedbackMode) {
                initialValues.clear();
                initialValues.addAll(selectedValues);
            } else
            {
                for (BBSOption option : subTask.optionList)
                {
                    initialValues.add(option.value);
                }
            }

            renderOptions();
        }
    }

    @Override
    protected void showApprovalMode()
    {
        // Snapshots the currently checked ids before the base class switches mode; this is the
        // list checkSubTask copies in feedback mode.
        selectedValues.clear();
        selectedValues.addAll(dismissNoNetDialog());
        super.showApprovalMode();
    }

    @Override
    protected void navigateSubTask(int position)
    {
        // Ignores taps while a submit is in flight, so a second navigation cannot start a parallel
        // submit.
        if(isSubmitting) {
            return;
        }

        if(isFeedbackMode || isEditable)
        {
            JSONArray optionIds = registerNetworkReceiver();
            // Null means nothing to send, either because the selection is unchanged or because
            // there are no options, so navigation goes ahead without a request.
            if (optionIds == null) {
                BBSTaskHelper.getInstance().navigate(activityContext, position, subTask);
                return;
            }
            new SubmitFeedbackTask(position).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, optionIds);
        } else {
            BBSTaskHelper.getInstance().navigate(activityContext, position, subTask);
        }
    }

    @Nullable
    private JSONArray registerNetworkReceiver()
    {
        JSONArray result = new JSONArray();
        try
        {
            List<Integer> checkedValues = dismissNoNetDialog();
            // The two containsAll checks compare the lists as sets, so order and duplicates do not
            // count as changes; feedback mode always builds the list. Example: baseline [1,2] and
            // checked [2,3] differ, so each option is examined.
            if (isFeedbackMode || !checkedValues.containsAll(initialValues) || !initialValues.containsAll(checkedValues))
            {
                if(subTask.options == null) return null;
                for(int i=0; i<subTask.options.length(); i++) {
                    JSONObject optObj = subTask.options.getJSONObject(i);
                    int optionValue = optObj.getInt("value");

                    // Continuing the example, with optionList holding 1 (uid "a") and 2 (uid "b"),
                    // option 1 yields delete with id "a", option 2 yields update with id "b", and
                    // option 3 yields update with no id.
                    if (checkedValues.contains(optionValue))
                    {
                        boolean hadExisted = false;
                        for (BBSOption item : subTask.optionList)
                        {
                            if (item.value == optionValue)
                            {
                                JSONObject updateCtrlObj = new JSONObject();
                                if(!TextUtils.isEmpty(item.uid))
                                    updateCtrlObj.put("id", item.uid);
                                updateCtrlObj.put("value", optionValue);
                                updateCtrlObj.put("action", "update");
                                result.put(updateCtrlObj);
                                hadExisted = true;
                            }
                        }

                        // A checked value with no matching optionList entry is new, so it is sent
                        // as an update without an id.
                        if(!hadExisted) {
                            JSONObject updateCtrlObj = new JSONObject();
                            updateCtrlObj.put("value", optionValue);
                            updateCtrlObj.put("action", "update");
                            result.put(updateCtrlObj);
                        }
                    } else
                    {
                        // Unchecked values that were never in optionList produce nothing, since
                        // there is nothing stored to delete.
                        for (BBSOption item : subTask.optionList)
                        {
                            if (item.value == optionValue)
                            {
                                JSONObject deleteCtrlObj = new JSONObject();
                                if(!TextUtils.isEmpty(item.uid))
                                    deleteCtrlObj.put("id", item.uid);
                                deleteCtrlObj.put("value", optionValue);
                                deleteCtrlObj.put("action", "delete");
                                result.put(deleteCtrlObj);
                            }
                        }
                    }
                }
            } else
            {
                return null;
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        return result;
    }

    @NonNull
    private List<Integer> dismissNoNetDialog()
    {
        // Reads selections back from the views; renderOptions sets each box's id to its option
        // value, so the ids returned here are option values, in layout order.
        List<Integer> selectedValues = new ArrayList<>();
        int count = selectLayout.getChildCount();
        int i = 0;
        while (i < count)
        {
            View child = selectLayout.getChildAt(i);
            // 是否选中判断
            if (child instanceof CheckBox && ((CheckBox) child).isChecked())
            {
                // 添加选中项id
                selectedValues.add(child.getId());
            }
            ++i;
        }
        return selectedValues;
    }

    @Override
    protected void onSubmitResult(ReturnMessage returnMessage, final int position) {
        // On success the local optionList is replaced by the server's "data" array, so uids
        // assigned to new options are there for the next diff.
        if (returnMessage.isSuccess()) {
            BBSTaskHelper.getInstance().releaseResources();
            subTask.optionList.clear();
            JSONObject resultObj = (JSONObject) returnMessage.body;
            LogUtil.i(logTag, "handleResult-> success, json = ", resultObj.toString());
            JSONArray dataArray = resultObj.optJSONArray("data");
            if (dataArray != null) {
                for (int i = 0; i < dataArray.length(); ++i)
                {
                    JSONObject obj = dataArray.optJSONObject(i);
                    BBSOption item = new BBSOption();
                    item.uid = obj.optString("id");
                    item.value = obj.optInt("value");
                    item.name = obj.optString("name");
                    subTask.optionList.add(item);
                }
            }

            BBSTaskHelper.getInstance().navigate(activityContext, position, subTask);
            LogUtil.i(logTag, "handleResult -> submit task success");
        } else {
            LogUtil.e(logTag, "handleResult -> failure, invalid resultCode= %d", returnMessage.errorCode);
            ErrorHandler.showNetworkError(activityContext, returnMessage.errorCode, null);

            // A failed submit closes the screen only when position is 0; for any other position
            // the user stays here with their choices intact.
            if(position == 0) {
                finish();
            }
        }
    }

    private void renderOptions()
    {
        // Rebuilds from scratch, so calling it again does not duplicate boxes.
        selectLayout.removeAllViews();
        if(subTask.options == null) return;
        for (int i = 0; i < subTask.options.length(); ++i)
        {
            try
            {
                JSONObject optObj = (JSONObject)subTask.options.get(i);

                // 选项展现
                final CheckBox child = new CheckBox(activityContext);
                child.setTextSize(15);
                child.setTextColor(getResources().getColor(R.color.base_comments_text_color));
                child.setText(optObj.getString("name"));
                // Clearing any listener before setChecked below stops the initial check state from
                // running the radio handler.
                child.setOnCheckedChangeListener(null);
                if (radioMode)
                {
                    child.setButtonDrawable(R.drawable.bbs_radio_selector);
                } else
                {
                    child.setButtonDrawable(R.drawable.bbs_ckb_selector);
                }

                LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                itemParams.bottomMargin = DensityUtil.dpToPx(10);
                itemParams.topMargin = DensityUtil.dpToPx(10);
                child.setLayoutParams(itemParams);

                selectLayout.addView(child);
                if(!isFeedbackMode && !isEditable)
                {
                    // Outside feedback and editable modes the boxes only display the baseline and
                    // cannot be toggled.
                    child.setClickable(false);
                } else
                {
                    child.setClickable(true);
                }

                final int value = optObj.getInt("value");
                // The option value doubles as the view id, which is how both the radio handler and
                // dismissNoNetDialog identify options.
                child.setId(value);

                if (initialValues.contains(value))
                {
                    child.setChecked(true);
                } else
                {
                    child.setChecked(false);
                }

                // 单选处理
                if (radioMode)
                {
                    // Attached only after the initial setChecked, so rendering the baseline does
                    // not uncheck other boxes. When a box is checked, every other box is
                    // unchecked; each of those calls comes back in with isChecked false and
                    // changes nothing.
                    child.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                    {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                        {
                            int count = selectLayout.getChildCount();
                            for (int i = 0; i < count; i++)
                            {
                                View view = selectLayout.getChildAt(i);
                                if (view instanceof CheckBox)
                                {
                                    if (isChecked && view.getId() != value)
                                    {
                                        ((CheckBox) view).setChecked(false);
                                    }
                                }
                            }
                        }
                    });
                } else
                {
                    child.setOnCheckedChangeListener(null);
                }
            } catch (JSONException e)
            {
                // A malformed option is logged and skipped, and the remaining options still
                // render.
                e.printStackTrace();
            }
        }
    }
}
