/*
 * Lets the user edit the value of one custom tag on their own card. initView looks up the tag
 * whose id matches the "extra_tags" extra among the logged-in user's custom tags and fills the
 * title and input from it. The complete button calls submit, which writes the new value into that
 * shared tag list and hands the whole list to SubmitTask. SubmitTask sends it through UserMgr on a
 * pool thread and restores the old value if the call fails. On success, a result intent carrying
 * the tag's value, name and id is returned once the success dialog is dismissed.
 */
package com.sellelor.uc.activity.settings;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.biz.settings.UserMgr;
import com.sellelor.uc.base.common.ErrorHandler;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.base.util.VerifyUtil;
import com.sellelor.uc.biz.contact.CustomTag;

import java.util.Collection;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class UserInfoUpdActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = UserInfoUpdActivity.class.getSimpleName();

    // Member Variables
    Context instance;

    ImageView backBtn;
    ImageView clearBtn;
    Button commitIV;
    EditText inputET;
    TextView titileTV;

    /**
     * The same list object as the current user's detail.customTags, so submit edits the in-memory
     * user directly.
     */
    List<CustomTag> tags;
    String tagName;
    /**
     * The tag being edited. It stays null when no tag id matches the extra, and then submit does
     * nothing.
     */
    CustomTag cur_tag;
    int tagId;
    String emailStr;
    /**
     * Trimmed input from the last submit; compared with the tag's stored value.
     */
    String value;

    // Member Variables End

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_person_info_upd);
        // Set before initView so dialogs and toasts have a context; onDestroy nulls it, which is
        // how SubmitTask detects a destroyed activity.
        instance = this;
        initView();
    }

    private void initView() {
        backBtn = (ImageView) findViewById(R.id.common_back_btn);
        backBtn.setVisibility(View.VISIBLE);
        commitIV = (Button) findViewById(R.id.common_complete_btn);
        commitIV.setVisibility(View.VISIBLE);
        titileTV = (TextView) findViewById(R.id.common_title_tv);
        inputET = (EditText) findViewById(R.id.setting_user_info_et);
        addTextChangeListenerForSearchTV();
        clearBtn = (ImageView) findViewById(R.id.common_search_clear_btn);

        // Caps the input at 11 characters.
        inputET.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});

        // The custom tags of the own card, kept in memory with the logged-in user (not in the
        // contact database). Without them, tags and cur_tag stay null and submit() does nothing.
        UserInfo self = MyApplication.getInstance().getCurrentUser();
        if (self != null && self.detail != null && self.detail.customTags != null) {
            tags = self.detail.customTags;
            // Falls back to id 1 when the extra is absent. The loop does not break, so if several
            // tags share the id, the last one sets cur_tag, the text and the title.
            int tag_id = getIntent().getIntExtra("extra_tags", 1);
            for (CustomTag tag : tags) {
                if (tag.tagId == tag_id) {
                    cur_tag = tag;
                    inputET.setText(tag.tagValue);
                    titileTV.setText(tag.tagName);
                }
            }
        }

        backBtn.setOnClickListener(this);
        commitIV.setOnClickListener(this);
        clearBtn.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        LogUtil.i(TAG, "onDestroy");
        if (tags != null) {
            tags = null;
        }

        tagName = null;
        cur_tag = null;
        emailStr = null;
        value = null;
        // After this, a still-running SubmitTask skips handleResult in onPostExecute.
        instance = null;
        super.onDestroy();
    }

    private void addTextChangeListenerForSearchTV() {
        inputET.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String keyword = String.valueOf(s);
                // Both non-empty branches show the button, so it is visible for any text (even
                // only spaces) and hidden only when the field is empty.
                if (StringUtils.isEmpty(keyword)) {
                    clearBtn.setVisibility(View.GONE);
                } else {
                    if (StringUtils.isBlank(keyword)) {
                        clearBtn.setVisibility(View.VISIBLE);
                    } else {
                        clearBtn.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        LogUtil.d(TAG, "onClick---- v.getId=%d", v.getId());
        switch (v.getId()) {
        case R.id.common_back_btn:
            onBackPressed();
            break;
        case R.id.common_complete_btn:
            submit();
            break;
        case R.id.common_search_clear_btn:
            // Emptying the field fires onTextChanged, which hides this clear button again.
            inputET.setText("");
            break;

        default:
            break;
        }
    }

    private void submit() {
        value = inputET.getText().toString().trim();
        if (cur_tag != null) {
            // Unchanged input closes without a request, e.g. " 123 " trims to "123" and equals a
            // stored "123".
            if (value.equals(cur_tag.tagValue)) {
                finish();
            } else {
                // A value that is empty after trimming only shows a toast and keeps the screen
                // open.
                if (TextUtils.isEmpty(value)) {
                    PromptUtil.showToastMessage(instance.getString(R.string.login_complete_userinfo_empty_msg),
                            instance, false);
                } else {
                    int tag_id = getIntent().getIntExtra("extra_tags", 1);
                    // Saved before the loop overwrites the tag so SubmitTask can roll it back on
                    // failure.
                    String prevValue = cur_tag.tagValue;
                    for (CustomTag tag : tags) {
                        if (tag.tagId == tag_id) {
                            String value = inputET.getText().toString();
                            // Writes the input into the list entry before the request, so the list
                            // sent holds the new value.
                            tag.tagValue = value;
                            cur_tag = tag;
                        }
                    }
                    SubmitTask task = new SubmitTask();
                    task.editedTag = cur_tag;
                    task.prevValue = prevValue;
                    // Sends the whole tag list, not just the edited tag, on the shared common
                    // pool.
                    task.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, tags);
                }
            }
        }

    }

    /**
     * Returns false and shows a length-error toast when VerifyUtil rejects the number.
     */
    public boolean verifyPhoneNum(String num) {
        if (!VerifyUtil.isTelephoneNumber(num)) {
            PromptUtil.showToastMessage(getString(R.string.tel_phone_length_error), instance, true);
            return false;
        }
        return true;
    }

    /**
     * Code 0 shows a success dialog, and the result intent and finish wait for its dismissal. Any
     * other code, including the 101 from doInBackground, goes to ErrorHandler.
     */
    private void handleResult(ReturnMessage result) {
        switch (result.errorCode) {
        case 0:
            PromptUtil.showProgressResult(instance, getString(R.string.common_modifyok_msg), 0,
                    new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            Intent intent = new Intent();
                            // The value is read from the input at dismiss time, not from the task.
                            intent.putExtra("tag_value", inputET.getText().toString());
                            intent.putExtra("tag_name", cur_tag.tagName);
                            intent.putExtra("tag_id", cur_tag.tagId);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    });
            break;
        default:
            ErrorHandler.showNetworkError(instance, result.errorCode, null);
            break;
        }
    }

    class SubmitTask extends AsyncTask<Collection<CustomTag>, Integer, ReturnMessage> {

        private Dialog dialog;
        private CustomTag editedTag;
        private String prevValue;

        @Override
        protected ReturnMessage doInBackground(Collection<CustomTag>... params) {
            ReturnMessage rm = null;
            if (params != null && params.length > 0) {
                // Runs on the pool thread. The first collection is the tag list passed in submit.
                rm = UserMgr.getInstance().completeUserInfo(params[0], true);
            } else {
                LogUtil.w(TAG, "submitTask->param is empty");
                // 101 marks a call with no tag collection.
                rm = new ReturnMessage(101);
            }
            return rm;
        }

        @Override
        protected void onPreExecute() {
            LogUtil.d(TAG, "onPreExecute");
            // Runs on the UI thread before doInBackground, so the sending dialog covers the whole
            // request.
            dialog = PromptUtil.showProgressMessage(instance.getString(R.string.common_sending_msg), instance, null);
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(ReturnMessage result) {
            LogUtil.d(TAG, "onPreExecute, result = %s", result);
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
            // The rollback happens before the destroyed check, so the in-memory tag is restored
            // even after the activity is gone.
            if ((result == null || result.errorCode != 0) && editedTag != null) {
                editedTag.tagValue = prevValue;
            }
            if (instance == null) {
                LogUtil.w(TAG, "onPostExecute -> Activity has been destroyed!");
                return;
            }
            handleResult(result);
            super.onPostExecute(result);
        }

    }

}
