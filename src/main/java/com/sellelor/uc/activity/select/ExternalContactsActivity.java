/*
 * Lets the user type external contacts into an EmailEditText and commits them to the shared
 * SelectedDataStore. onCreate reads the launch extras, collects the ExternalContact entries
 * already among the store's display items, and seeds the input with them. After that, the title
 * and complete button follow the count the input reports through onAddCountUpdate. On completion,
 * the add-conference-participant case first checks the total against the member limit; then the
 * previously loaded externals are removed from the selection, the input's current list is added as
 * both display and selected items, and the activity finishes. The editor-action and delete-key
 * callbacks keep the three-space separator after each span in step with the input.
 */
package com.sellelor.uc.activity.select;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.ListUtil;
import com.sellelor.uc.base.widget.EmailEditText;
import com.sellelor.uc.biz.contact.ExternalContact;

import java.util.ArrayList;
import java.util.List;

/**
 * 手动添加外部联系人
 */
public class ExternalContactsActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener,
        EmailEditText.AddedExternalsUpdateListener, EmailEditText.OnKeyEventListener {
    private static final String TAG = "ExternalContactsActivity";
    public Context activityContext;
    private ImageView backButton;
    private TextView titleView;
    private EmailEditText inputView;
    private Button completeButton;

    private List<ExternalContact> selectedContacts = new ArrayList<ExternalContact>(0);
    private int memberLimit;
    private int extraCount; // 额外计入的已选人数
    /**
     * Kept in step by updateCountTitle so that onStart can re-apply the last shown count after the
     * activity is stopped and started again.
     */
    private int displayedCount; // 标题当前显示的人数

    private SelectFromWhere selectFrom;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.info(TAG, "onCreate");
        setContentView(R.layout.add_external_contacts);

        activityContext = this;

        readIntent();

        bindViews();

        refreshInputContacts();
    }

    private void readIntent() {
        selectFrom = (SelectFromWhere) getIntent().getSerializableExtra("extra_select_from");
        // Defaults to 0 when the extra is absent, so in the conference case any non-empty
        // submission would exceed the limit.
        memberLimit = getIntent().getIntExtra("extra_member_count_limit", 0);
        extraCount = getIntent().getIntExtra("extra_data", 0);
        loadSelectedContacts();
        // Starts as the number of externals loaded from the store; the title itself is first set
        // in onStart, after the views are bound.
        displayedCount = selectedContacts.size();
    }

    private void loadSelectedContacts() {
        List<Object> items = SelectedDataStore.getInstance().getDisplayItems();
        // With no display items, selectedContacts stays empty and the input starts blank.
        if (ListUtil.isEmpty(items)) {
            return;
        }
        // 加载手动添加的外部人员
        for (Object obj : items) {
            if (obj instanceof ExternalContact) {
                ExternalContact externalContact = (ExternalContact) obj;
                selectedContacts.add(externalContact);
            }
        }
    }

    private void bindViews() {
        backButton = (ImageView) findViewById(R.id.common_back_btn);

        titleView = (TextView) findViewById(R.id.common_title_tv);

        inputView = (EmailEditText) findViewById(R.id.input_et);

        completeButton = (Button) findViewById(R.id.common_complete_btn);
        completeButton.setText(R.string.add_external_contact_text);
        completeButton.setVisibility(View.VISIBLE);

        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        completeButton.setOnClickListener(this);

        inputView.setOnEditorActionListener(this);
        inputView.setOnKeyEventListener(this);
        inputView.setExternalsUpdateListener(this);

        inputView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // Once onDelClick has armed span-delete mode, the next text change calls
                // removeSpan on the input.
                if (inputView.getLastSpanDeleteMode()) {
                    inputView.removeSpan();
                }
            }
        });
    }

    private void refreshInputContacts() {
        // The input starts from the externals already in the store, so the user can edit or drop
        // them here.
        inputView.initExternalList(selectedContacts);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The title and button show the latest count, starting from the contacts loaded in onCreate.
        updateCountTitle(displayedCount);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void setStatusBarBg(Activity activity) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_back_btn:
                onBackPressed();
                break;
            case R.id.common_complete_btn:
                submitContacts();
                break;

            default:
                break;
        }
    }

    private void submitContacts() {
        List<ExternalContact> inputContacts = inputView.getAllExternalContactList();

        // The limit applies only when selecting conference participants. Example: memberLimit 10,
        // calculateRemaining() 7 and 4 typed contacts gives 11 > 10, so the dialog shows, the
        // store is left untouched and the activity stays open.
        if (selectFrom instanceof SelectFromAddConfPart) {
            int count = calculateRemaining() + inputContacts.size();
            if (count > memberLimit) {
                DialogHelper.showCustomAlertMessage(null, String.format(getString(R.string.uc_conf_contact_member_limit_count_msg), memberLimit), getString(R.string.call_iknow_text), null, this,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }, null, false);
                return;
            }
        }
        // 从 SelectedDataStore 中删除之前添加的手动外部人员
        for (ExternalContact externalContact : selectedContacts) {
            SelectedDataStore.getInstance().removeSelected(externalContact);
        }

        for (ExternalContact externalContact : inputContacts) {
            // 把手动添加的外部联系人放至 SelectedDataStore 中
            SelectedDataStore.getInstance().addDisplay(externalContact);
            SelectedDataStore.getInstance().addSelected(externalContact);
        }
        finish();
    }

    /**
     * 计算已选择的人数（不含手动添加的外部联系人）
     */
    protected int calculateRemaining() {
        List<Object> items = SelectedDataStore.getInstance().getDisplayItems();
        // Passing null counts the selection without excluding default ids; one is then subtracted
        // for each ExternalContact among the display items. Example: 9 selected, 3 externals
        // displayed and extraCount 2 gives 9 - 3 + 2 = 8.
        int count = SelectedDataStore.countSelected((int[])null);

        for (Object obj : items) {
            if (obj instanceof ExternalContact) {
                --count;
            }
        }
        count += extraCount;

        return count;
    }

    @Override
    protected void onDestroy() {
        LogUtil.info(TAG, "onDestroy");

        activityContext = null;
        super.onDestroy();
    }

    @Override
    public boolean isEnableSildingFinishLayout() {
        return true;
    }

    @Override
    public boolean isLeftOnlySildingFinishLayout() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onAddCountUpdate(int externalCount) {
        // Whitespace-only input shows zero whatever count is reported, which also disables the
        // complete button.
        if (TextUtils.isEmpty(inputView.getText().toString().trim())) {
            updateCountTitle(0);
        } else {
            updateCountTitle(externalCount);
        }
    }

    public void updateCountTitle(int count) {
        displayedCount = count;
        // Zero or a negative count disables the button and shows the plain title without a number.
        if (count > 0) {
            completeButton.setEnabled(true);
            String str = getString(R.string.external_contact_count);
            titleView.setText(String.format(str, count));
        } else {
            completeButton.setEnabled(false);
            titleView.setText(R.string.external_contact);
        }
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
        LogUtil.info(TAG, "onEditorAction -> view.id = %d, actionId = %d", view.getId(), actionId);
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            String text = inputView.getText().toString();
            int len = text.length();
            if (len == 0) {
                return false;
            }
            if (len < 3) {
                return true;
            }

            boolean invalidate = false;
            if (inputView.getLastSpanDeleteMode()) {
                invalidate = true;
                inputView.setLastSpanDeleteMode(false);
            }
            if (!inputView.refreshSpans(false, invalidate)) {
                return false;
            }

            // The suffix check uses the text read before refreshSpans ran.
            String last = text.substring(len - 3, len);
            if (!"   ".equals(last)) {
                inputView.append("   ");
            }
            return true;
        }

        // Every other editor action is consumed.
        return true;
    }

    @Override
    public void onDelClick() {
        String curText = inputView.getText().toString();
        if (!TextUtils.isEmpty(curText)) {
            int len = curText.length();
            if (len >= 3) {
                String last = curText.substring(len - 3, len);
                // If the text ends in the separator and is not only the separator, span-delete
                // mode is armed so that the next text change removes the span. Otherwise
                // removeSpan runs at once and its result is passed to refreshSpans. Text shorter
                // than 3 characters only gets refreshSpans(true, false).
                if ("   ".equals(last) && !curText.equals(last)) {
                    inputView.setLastSpanDeleteMode(true);
                    inputView.refreshSpans(false, false);
                } else {
                    boolean isana = inputView.removeSpan();
                    inputView.refreshSpans(true, isana);
                }
            } else {
                inputView.refreshSpans(true, false);
            }
        }
    }
}
