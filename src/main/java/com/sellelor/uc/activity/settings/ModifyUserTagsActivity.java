/*
 * Edits one custom user tag passed in by intent and saves it to the server. loadTag reads the
 * title and the CustomTag, takes the tag's own length limit (25 when none is set) and, for the sex
 * tag, turns a stored "1" or "2" into its display word. A text watcher keeps currentLength as a
 * weighted length and removes the character before the caret while the text is over maxLength. The
 * save button checks the limit again, validates mobile and email tags, and starts TagSaveTask,
 * which updates the tag through ServerApi in the background. On success the task returns the
 * changed tag as the activity result under "edit_text_content".
 */
package com.sellelor.uc.activity.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.api.ServerApi;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.ListUtil;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.base.widget.ClearEditText;
import com.sellelor.uc.biz.contact.CustomTag;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class ModifyUserTagsActivity extends BaseActivity implements View.OnClickListener
{

    final static String TAG = "ModifyUserTagsActivity";

    /*
     * 返回按钮
     */
    View backButton;

    /*
     * 标题
     */
    TextView titleView;

    /*
     * 输入框
     */
    ClearEditText editText;

    /*
     * 保存按钮
     */
    Button completeButton;

    /*
     * 输入tag
     */
    private CustomTag customTag;

    /*
     * 最大可输入字符数
     */
    int maxLength = 25;

    /**
     * Weighted length of the text halved with integer division, kept up to date by the text
     * watcher and compared against maxLength.
     */
    int currentLength = 0;

    protected void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_text_view);
        // loadTag writes to titleView and editText, so the views must be bound first.
        initViews();
        this.loadTag();
    }

    private void loadTag()
    {
        Intent intent = this.getIntent();
        titleView.setText(intent.getStringExtra("edit_text_title"));

        customTag = (CustomTag) intent.getSerializableExtra("edit_text_content");
        // Without a tag there is nothing to edit, so an error toast is shown and the activity
        // finishes.
        if (customTag == null)
        {
            LogUtil.error(TAG, "tag is null");
            DialogHelper.showToast(getString(R.string.common_param_error_msg), false);
            finish();
            return;
        }

        // A positive tagValueLength on the tag replaces the default limit of 25.
        maxLength = customTag.tagValueLength > 0 ? customTag.tagValueLength : maxLength;
        if (customTag.tagValue != null)
        {
            // Rewrites customTag.tagValue itself: "1" and "2" become the display words and any
            // other value becomes "". saveTag later compares the field against this rewritten
            // value.
            if ("tag_u_sex".equals(customTag.code))
            {
                if ("1".equals(customTag.tagValue)){
                	customTag.tagValue = getString(R.string.uc_common_man);
                }
                else if ("2".equals(customTag.tagValue)){
                	customTag.tagValue = getString(R.string.uc_common_woman);
                } else {
                	customTag.tagValue = "";
                }
            }
            editText.setText(customTag.tagValue);
            editText.setSelection(editText.getText().length());
        }
    }

    private void initViews()
    {
        backButton = findViewById(R.id.common_back_btn);
        backButton.setOnClickListener(this);

        completeButton = (Button) findViewById(R.id.common_complete_btn);
        completeButton.setText(R.string.chatoption_group_save_title);
        completeButton.setVisibility(View.VISIBLE);
        completeButton.setOnClickListener(this);

        backButton.setVisibility(View.VISIBLE);
        editText = (ClearEditText) findViewById(R.id.txt_edit);
        editText.addTextChangedListener(textWatcher);

        titleView = (TextView) findViewById(R.id.common_title_tv);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.common_back_btn:
                onBackPressed();
                break;

            case R.id.common_complete_btn:
                // A save is refused only when currentLength is above maxLength; a length equal to
                // the limit is allowed.
                if (currentLength > maxLength)
                {
                    Toast.makeText(this, getString(R.string.modify_user_sign_over_count), Toast.LENGTH_SHORT).show();
                }
                else
                {
                    saveTag();
                }
                break;

            default:
                break;
        }
    }

    public void saveTag()
    {
        String tagString = editText.getText().toString().trim();
        // Text that, once trimmed, equals the current value counts as unchanged, so nothing is
        // sent.
        if (tagString.equals(customTag.tagValue))
        {
            onBackPressed();
        }
        else
        {
            // The request sends the untrimmed text, while the comparison and the format checks use
            // the trimmed text.
            String s = editText.getText().toString();
            // 判断输入格式是否正确
            if ("tag_u_mobile".equals(customTag.code))
            {
                if (!ListUtil.isNumeric(tagString))
                {
                    DialogHelper.showToast(getString(R.string.only_number), false);
                    return;
                }
            }
            else if ("tag_u_email".equals(customTag.code))
            {
                // A non-zero result from checkEmail is treated as an invalid address.
                int result = ListUtil.checkEmail(this, tagString);
                if (result != 0)
                {
                    DialogHelper.showToast(getString(R.string.conf_add_contact_input_invalid_email), false);
                    return;
                }
            }
            new TagSaveTask(this, s, customTag).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
        }
    }

    private TextWatcher textWatcher = new TextWatcher()
    {
        // Text captured in onTextChanged and measured in afterTextChanged.
        private String lastText;

        private int selectionStart;

        private int selectionEnd;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            lastText = s.toString();
        }

        @Override
        public void afterTextChanged(Editable editable)
        {
            // Example: "abc" weighs 3, so currentLength is 1; a single character that takes 3
            // bytes weighs 2, so it is also 1.
            currentLength = countWeightedLength(lastText) / 2;
            if (currentLength > 0)
            {
                editText.setClearIconVisible(true);
            }
            else
            {
                editText.setClearIconVisible(false);
            }
            selectionStart = editText.getSelectionStart();
            selectionEnd = editText.getSelectionEnd();
            // Trimming needs a caret past position 0, since it deletes from selectionStart - 1.
            if (selectionStart > 0 && selectionEnd > 0)
            {
                if (currentLength > maxLength)
                {
                    Toast.makeText(ModifyUserTagsActivity.this, getString(R.string.modify_user_sign_over_count), Toast.LENGTH_SHORT)
                            .show();
                    // Removes the character before the selection start through the selection end,
                    // puts the text back into the field and moves the caret to the end.
                    editable.delete(selectionStart - 1, selectionEnd);
                    editText.setText(editable);
                    editText.setSelection(editText.getText().length());
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {

        }
    };

    // Characters taking three bytes in UTF-8 count twice, all others once
    private int countWeightedLength(String str)
    {
        if (TextUtils.isEmpty(str))
        {
            return 0;
        }
        else
        {
            int strLength = str.length();
            int weightedLenth = 0;
            for (int i = 0; i < strLength; i++)
            {
                // Each char is encoded on its own, so a character that takes 2 bytes in UTF-8
                // still counts once.
                String char_i = str.substring(i, i + 1);
                try
                {
                    if ((char_i).getBytes("utf-8").length == 3)
                    {
                        weightedLenth += 2;
                    }
                    else
                    {
                        weightedLenth += 1;
                    }
                }
                catch (UnsupportedEncodingException e)
                {
                    e.printStackTrace();
                }
            }
            return weightedLenth;
        }
    }

    /**
     * Static, so it holds only the activity passed to it; it runs on the common thread pool from
     * saveTag.
     */
    public static class TagSaveTask extends AsyncTask<Void, Void, ReturnMessage>
    {
        /*
         * 修改后的标签值
         */
        public String tagValue;

        /*
        * 构建修改进度框
        */
        public Dialog progressDialog;

        /*
         * 修改的标签
         */
        CustomTag customTag;

        Activity activity;

        public TagSaveTask(Activity activity, String value, CustomTag customTag)
        {
            this.tagValue = value;
            this.activity = activity;
            this.customTag = customTag;
        }

        @Override
        protected void onPreExecute()
        {
            // The progress dialog stays open until onSaveResult dismisses it.
            progressDialog = DialogHelper.showProgressMessage(activity.getString(R.string.setting_modifying_person_tag), activity, null);
        }

        @Override
        protected ReturnMessage doInBackground(Void... voidParams)
        {
            return saveTagInBackground(voidParams);
        }

        @Override
        protected void onPostExecute(ReturnMessage result)
        {
            onSaveResult(result);
        }

        protected void onSaveResult(ReturnMessage result)
        {
            // The progress dialog is dismissed unless the activity is already destroyed (its
            // window is gone then, and dismissing would throw); once the activity is finishing,
            // nothing else is done.
            if (progressDialog != null)
            {
                if (!activity.isDestroyed())
                {
                    progressDialog.dismiss();
                }
                progressDialog = null;
            }
            if (activity.isFinishing())
            {
                LogUtil.info(TAG, " Activity isFinishing do nothing ");
                return;
            }
            // On success, customTag already holds the new value set in saveTagInBackground, and it
            // is returned with RESULT_OK.
            if (result.isSuccess()) {
                Intent data = new Intent();
                data.putExtra("edit_text_content", customTag);
                activity.setResult(RESULT_OK, data);
                activity.finish();
            } else {
                showError(result.errorCode);
            }
        }

        protected ReturnMessage saveTagInBackground(Void... voidParams)
        {
            // Sends a list with a single tag through updateTags.
            List<CustomTag> tags = new ArrayList<>(1);
            // The shared tag is changed before the request, and its previous value is restored
            // if the save fails.
            String oldValue = customTag.tagValue;
            customTag.tagValue = tagValue;

            tags.add(customTag);
            ReturnMessage rm = ServerApi.getInstance().updateTags(tags);
            if (!rm.isSuccess())
            {
                customTag.tagValue = oldValue;
            }
            return rm;
        }

        private void showError(int errorCode)
        {
            // Error 170 shows the network message; 10124 and 10151 both show the parameter message
            // with code 10151; any other code shows the generic failure with -1.
            switch (errorCode)
            {
                case 170:
                    DialogHelper.showProgressResultCode(activity, activity.getString(R.string.common_network_error_msg), 170, null);
                    break;

                case 10124:
                case 10151:
                    DialogHelper.showProgressResultCode(activity, activity.getString(R.string.common_param_error_msg), 10151, null);
                    break;

                default:
                    DialogHelper.showProgressResultCode(activity, activity.getString(R.string.common_operate_fail), -1, null);
                    break;
            }
        }
    }
}
