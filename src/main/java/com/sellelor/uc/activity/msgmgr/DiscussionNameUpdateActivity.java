package com.sellelor.uc.activity.msgmgr;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.biz.contact.DiscussionManager;

/**
 * 修改群名称: edits the name of a group ("extra_group_id", "extra_group_name"). The new name is
 * saved on the server and goes back to the options screen as "extra_group_name" with RESULT_OK.
 */
public class DiscussionNameUpdateActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "DiscussionNameUpdateActivity";
    static final int MAX_NAME_LENGTH = 50;

    private int groupId;
    private int nameUpdateType;
    private String oldName;
    private EditText nameEdit;
    private Button saveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        groupId = intent.getIntExtra("extra_group_id", 0);
        oldName = intent.getStringExtra("extra_group_name");
        nameUpdateType = intent.getIntExtra("extra_nameupdate_type", 0);

        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);

        TextView titleView = new TextView(this);
        titleView.setText(R.string.rename);
        root.addView(titleView);

        nameEdit = new EditText(this);
        nameEdit.setSingleLine(true);
        nameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_NAME_LENGTH)});
        if (oldName != null) {
            nameEdit.setText(oldName);
            nameEdit.setSelection(nameEdit.getText().length());
        }
        root.addView(nameEdit, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        saveButton = new Button(this);
        saveButton.setText(android.R.string.ok);
        saveButton.setOnClickListener(this);
        root.addView(saveButton);

        setContentView(root);
    }

    @Override
    public void onClick(View v) {
        if (v != saveButton) {
            return;
        }
        final String name = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            DialogHelper.showToast(getString(R.string.discussion_name_empty_msg), false);
            return;
        }
        // An unchanged name closes the screen without a request.
        if (name.equals(oldName)) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        saveButton.setEnabled(false);
        new AsyncTask<Void, Void, ReturnMessage>() {
            @Override
            protected ReturnMessage doInBackground(Void... params) {
                return DiscussionManager.getInstance().updateDiscussionName(groupId, name);
            }

            @Override
            protected void onPostExecute(ReturnMessage result) {
                saveButton.setEnabled(true);
                if (result != null && result.isSuccess()) {
                    Intent data = new Intent();
                    data.putExtra("extra_group_name", name);
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    LogUtil.w(TAG, "update name of group %d (type %d) failed: %s", groupId, nameUpdateType, result);
                    DialogHelper.showToast(getString(R.string.common_operate_failure_msg), false);
                }
            }
        }.execute();
    }
}
