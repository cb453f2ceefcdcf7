/*
 * Shows one text-style subtask (plain text, number, email or phone, chosen by subTask.textType) in
 * an editable field, checks the input as it changes, and submits it as a one-element JSON array
 * when the user moves to another subtask. initTaskData sets the field's input type and hint and
 * attaches the watcher, and checkSubTask then fills the field. The watcher shows tvTip for
 * oversized or malformed input. Email checks are debounced through the handler and run on a
 * single-thread executor. navigateSubTask only submits while tvTip is hidden, so the tip's
 * visibility is the shared validity flag between the watcher and submission.
 */
package com.sellelor.uc.activity.appcenter;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.base.common.ErrorHandler;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.ActivityUtil;
import com.sellelor.uc.base.util.ListUtil;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.biz.appcenter.BBSTaskHelper;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文本、数字、电子邮件、电话号码子任务
 */
public class BBSTxtTaskActivity extends BbsSubTaskBaseActivity {

    /**
     * Trimmed field text saved by showApprovalMode and put back into the field by checkSubTask in
     * feedback mode.
     */
    private String inputText;
    private EditText etInfo;
    private TextView tvTip, tvUnit;

    /**
     * Core size 0 and max 1 means queued email checks run one at a time, in queue order, on at
     * most one thread, which ends after 10 idle seconds.
     */
    private Executor executor = new ThreadPoolExecutor(0, 1,
            10L, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(10000));


    /**
     * Message 100 carries the email text to check. It is only delivered 400 ms after the last
     * edit, so a fast burst of typing yields one check instead of one per keystroke.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100) {
                LogUtil.debug(logTag, "handleMessage...");
                // doInBackground runs isEmail on the executor and onPostExecute runs isEmailFinish
                // on the UI thread, so tvTip is only changed from the UI thread.
                new AsyncTask() {

                    @Override
                    protected Object doInBackground(Object[] params) {
                        return isEmail((String[]) params);
                    }

                    @Override
                    protected void onPostExecute(Object o) {
                        isEmailFinish((Boolean) o);         // 会在UI线程中执行
                    }

                    /**
                     * 这个方法内部的代码运行在线程池中
                     */
                    protected Boolean isEmail(String... params) {
                        LogUtil.debug(logTag, "isEmail -> doInBackground");
                        return ListUtil.isEmail(params[0]);
                    }

                    protected void isEmailFinish(Boolean result) {
                        LogUtil.debug(logTag, "isEmail->onPostExecute");
                        if (result) {
                            LogUtil.debug(logTag, "isEmail -> true");
                            tvTip.setVisibility(View.GONE);
                        } else {
                            LogUtil.debug(logTag, "isEmail -> false");
                            tvTip.setVisibility(View.VISIBLE);
                            tvTip.setText(R.string.bbs_txt_task_input_not_mail_tip);
                        }
                    }
                }.executeOnExecutor(executor, new String[]{msg.obj.toString()});
            }
            super.handleMessage(msg);
        }
    };      //邮箱地址验证


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bbs_txt_task);
        LogUtil.debug(logTag, "onCreate");
        logTag = BBSTxtTaskActivity.class.getSimpleName();
        initViews();
        bindListeners();
        // Order matters: views must exist before initTaskData adds the watcher, and checkSubTask
        // fills the field after that, so prefilled text is validated at once.
        initTaskData();
        checkSubTask();
    }

    @Override
    protected void initViews() {
        super.initViews();
        etInfo = (EditText) findViewById(R.id.et_info);
        tvTip = (TextView) findViewById(R.id.tv_tip);
        tvUnit = (TextView) findViewById(R.id.tv_unit);
    }

    @Override
    protected void initTaskData() {
        super.initTaskData();
        if (null == subTask) {
            LogUtil.e(logTag, "initData -> get subTask error, this activity must finish. subTask id = " + subTaskId);
            return;
        }

        // Values 1 to 4 select text, number, email and phone input, as their hints show. Any other
        // value keeps the layout's input type and hint but still gets the watcher below.
        switch (subTask.textType) {
            case 1:
                etInfo.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE); // textMultiLine
                etInfo.setHint(R.string.bbs_txt_task_input_txt_tip);
                break;
            case 2:
                // The unit label is shown only for numbers, and only when the subtask supplies
                // one.
                if (!TextUtils.isEmpty(subTask.unit)) {
                    tvUnit.setVisibility(View.VISIBLE);
                    tvUnit.setText(subTask.unit);
                }
                etInfo.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);// numberDecimal
                etInfo.setHint(R.string.bbs_txt_task_input_num_tip);
                break;
            case 3:
                etInfo.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE); // textMultiLine
                etInfo.setHint(R.string.bbs_txt_task_input_mail_tip);
                break;
            case 4:
                etInfo.setInputType(InputType.TYPE_CLASS_PHONE);   //phone
                etInfo.setHint(R.string.bbs_txt_task_input_phone_tip);
                break;
        }
        // Applied after the switch, so every type wraps instead of scrolling sideways, while the
        // keyboard still offers a Done key.
        etInfo.setImeOptions(EditorInfo.IME_ACTION_DONE);
        etInfo.setSingleLine(false);
        etInfo.setHorizontallyScrolling(false);
        etInfo.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // A maxSize of 0 means no length limit. Above the limit the oversize tip wins and
                // the type check is skipped; e.g. with maxSize 5, six characters show the tip with
                // 5.
                if (subTask.maxSize != 0) {
                    if (s.toString().length() > 0 && s.toString().length() > subTask.maxSize) {
                        tvTip.setVisibility(View.VISIBLE);
                        tvTip.setText(getString(R.string.bbs_txt_task_input_txt_oversize_tip, subTask.maxSize));
                        return;
                    } else {
                        tvTip.setVisibility(View.GONE);
                    }
                }

                switch (subTask.textType) {
                    case 2:
                        String str = s.toString();
                        if (str.length() == 0) {
                            tvTip.setVisibility(View.GONE);
                        } else if (ListUtil.isNumeric(str.replace(".", ""))) { //替换.
                            tvTip.setVisibility(View.GONE);
                        } else {
                            tvTip.setVisibility(View.VISIBLE);
                            tvTip.setText(R.string.bbs_txt_task_input_not_num_tip);
                        }
                        break;
                    case 3:
                        // Clearing the field also drops any pending message, so no delayed check
                        // runs for text that is gone.
                        if (TextUtils.isEmpty(s.toString())) {
                            handler.removeMessages(100);
                            tvTip.setVisibility(View.GONE);
                        } else {
                            Message msg = handler.obtainMessage(100);
                            msg.obj = s.toString();
                            // Removing before sending restarts the 400 ms wait on every edit.
                            handler.removeMessages(100);
                            handler.sendMessageDelayed(msg, 400);
                        }
                        break;
                    case 4:
                        // Empty input shows no tip.
                        if (s.toString().length() == 0 || ListUtil.isPhoneNumber(s.toString())) {
                            tvTip.setVisibility(View.GONE);
                        } else {
                            tvTip.setVisibility(View.VISIBLE);
                            tvTip.setText(R.string.bbs_txt_task_input_not_phone_tip);
                        }
                        break;
                }
            }
        });
    }

    /**
     * Without a subtask the activity finishes. In feedback mode the saved inputText is restored
     * and the field is always editable. Otherwise stored content is shown and editing follows
     * isEditable. setText runs the watcher, so restored text is validated at once.
     */
    @Override
    protected void checkSubTask() {
        super.checkSubTask();

        if (null == subTask) {
            LogUtil.e(logTag, "initTaskData -> get subTask error, this activity must finish. subTask id = " + subTaskId);
            finish();
            return;
        }

        if (isFeedbackMode) {
            etInfo.setText(inputText);
            // inputText is already trimmed, so this puts the cursor at its end.
            etInfo.setSelection(etInfo.getText().toString().trim().length());
            etInfo.setCursorVisible(true);
            etInfo.setEnabled(true);
        } else {
            if (!TextUtils.isEmpty(subTask.content)) {
                etInfo.setText(subTask.content);
                etInfo.setSelection(subTask.content.length());
            }
            etInfo.setCursorVisible(isEditable);
            etInfo.setEnabled(isEditable);
        }
    }

    @Override
    protected void showApprovalMode() {
        // Saves the current text before calling the base method, so checkSubTask can restore it
        // later.
        inputText = etInfo.getText().toString().trim();
        super.showApprovalMode();
    }

    @Override
    protected void navigateSubTask(int direction) {
        // Blocks a second submit while one is running; isSubmitting is set below just before the
        // task starts.
        if (isSubmitting) {
            return;
        }

        String txt = etInfo.getText().toString();
        // Whitespace-only text is sent as a delete and anything else as an update; actionType is
        // what goes into the payload.
        if (TextUtils.isEmpty(txt.trim())) {
            setDeleteAction();
        } else {
            setUpdateAction();
        }

        if (subTask.textType == 1) {
            // With the oversize tip visible, the text is cut to maxSize and written back; e.g.
            // maxSize 5 turns 'abcdefg' into 'abcde'. setText runs the watcher again, which hides
            // the tip, so the check below can pass.
            if (txt.length() > subTask.maxSize
                    && tvTip.getVisibility() == View.VISIBLE) {
                txt = txt.substring(0, subTask.maxSize);
                etInfo.setText(txt);
            }
        } else if (subTask.textType == 2) {
            if (txt.startsWith(".")) {
                // A leading dot gets a zero, so '.5' is sent as '0.5'; the field itself keeps
                // '.5'.
                txt = "0" + txt;
            }
        }

        boolean hasChanged = false;
        // In feedback mode any text without a tip is submitted. Otherwise only editable, valid
        // text that differs from the stored content is submitted. Anything else just navigates
        // without a request.
        if (isFeedbackMode) {
            hasChanged = (tvTip.getVisibility() == View.GONE);
        } else {
            hasChanged = (isEditable && !txt.equals(subTask.content) && tvTip.getVisibility() == View.GONE);
        }
        if (!hasChanged) {
            BBSTaskHelper.getInstance().navigate(activityContext, direction, subTask);
            return;
        }
        isSubmitting = true;

        // The payload is one object: id only when the subtask already has an attachment, then the
        // text and the action.
        JSONArray jsonContent = new JSONArray();
        JSONObject textObj = new JSONObject();

        try {
            if (!TextUtils.isEmpty(subTask.attachId)) {
                textObj.put("id", subTask.attachId);
            }
            textObj.put("content", txt);
            textObj.put("action", actionType);
            jsonContent.put(textObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new SubmitFeedbackTask(direction).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, new JSONArray[]{jsonContent});
    }

    /**
     * On success, each entry of the response's data array is copied into subTask, so the last
     * entry wins. A delete then clears both fields, and navigation continues. On failure an error
     * is shown; only direction 0 also finishes the activity.
     */
    @Override
    protected void onSubmitResult(ReturnMessage msg, int direction) {
        if (msg.isSuccess()) {
            BBSTaskHelper.getInstance().releaseResources();
            JSONObject jsonResult = (JSONObject) msg.body;
            LogUtil.debug(logTag, "handleResult-> success, json = ", jsonResult.toString());
            JSONArray dataArray = jsonResult.optJSONArray("data");
            if (dataArray != null) {
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject jsonObj = dataArray.optJSONObject(i);
                    subTask.attachId = jsonObj.optString("id");
                    subTask.content = jsonObj.optString("content");
                }
            }

            if (isDeleteAction()) {
                subTask.attachId = "";
                subTask.content = "";
            }

            BBSTaskHelper.getInstance().navigate(activityContext, direction, subTask);
            LogUtil.debug(logTag, "handleResult -> submit task success");
        } else {
            LogUtil.e(logTag, "handleResult->dataLoad failure, invalid resultCode= %d",
                    msg.errorCode);
            ErrorHandler.showBbsTaskError(activityContext, msg.errorCode, null);

            if (direction == 0) {
                finish();
            }
        }
    }

    /**
     * A press outside the focused view drops focus and hides the keyboard. The event is then
     * dispatched as usual either way.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (ActivityUtil.isTouchOutside(v, ev)) {
                v.clearFocus();
                hideInputMethodPanel();
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
