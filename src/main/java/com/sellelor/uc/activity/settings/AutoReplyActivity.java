/*
 * Edits the auto-reply text, which is passed in and returned under the "extra_data" extra. The
 * option button works as a two-step toggle keyed on whether the editor is enabled. While it is
 * disabled, a press enters edit mode: it enables the editor, shows the length counter, the bottom
 * bar and the keyboard. Once it is enabled, a press sends the trimmed text to the server on a
 * background pool, stores it locally under "auto_response_message" only after the server succeeds,
 * and finishes with RESULT_OK. The smiley panel inserts into the same editor. Touching the editor
 * hides the panel, and touching outside the focused view hides the keyboard.
 */
package com.sellelor.uc.activity.settings;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.activity.chat.SmileyPanel;
import com.sellelor.uc.api.ServerApi;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.util.ActivityUtil;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.SmileyUtil;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.base.emoji.EmojiIconEditText;

public class AutoReplyActivity extends BaseActivity implements View.OnClickListener {
    private EmojiIconEditText replyEdit;

    private TextView limitCountTv, optionTv;

    private Button smileyBtn;

    private SmileyPanel smileyPanel;

    private View bottomPanel;

    private View bottomBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auto_reply);
        initViews();
    }

    private void initViews() {
        TextView titleTV = (TextView) findViewById(R.id.common_title_tv);
        titleTV.setText(getString(R.string.uc_seetings_auto_reply));
        View backBtn = findViewById(R.id.common_back_btn);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(this);

        limitCountTv = (TextView) findViewById(R.id.limit_count_tv);

        optionTv = (TextView) findViewById(R.id.common_option_tv);
        optionTv.setText(getString(R.string.uc_common_edit));
        optionTv.setVisibility(View.VISIBLE);
        optionTv.setOnClickListener(this);

        replyEdit = (EmojiIconEditText) findViewById(R.id.auto_reply_edt);
        // A missing extra yields null, which the text view shows as empty.
        replyEdit.setText(getIntent().getStringExtra("extra_data"));

        replyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter only reports the length, for example 12 characters shows "12/140";
                // this listener does not stop input beyond 140.
                limitCountTv.setText(replyEdit.getText().toString().length() + "/140");
            }
        });
        replyEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the touch reach the editor as well, so it still gets focus
                // and caret placement while the smiley panel closes.
                smileyPanel.hidden();
                return false;
            }
        });
        smileyBtn = (Button) findViewById(R.id.chat_smiley_btn);
        smileyBtn.setOnClickListener(this);
        smileyPanel = (SmileyPanel) findViewById(R.id.chat_smiley_panel);
        smileyPanel.setChatMsgTV(replyEdit);
        bottomPanel = findViewById(R.id.chat_bottom_panel);
        bottomBar = findViewById(R.id.common_bottom_bar);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.common_back_btn:
            onBackPressed();
            break;
        case R.id.common_option_tv: {
            // The editor's enabled state doubles as the mode flag: enabled means a press saves,
            // disabled means a press enters edit mode.
            if (replyEdit.isEnabled()) {
                final String autoReplyContent = replyEdit.getText().toString().trim();
                // Empty or whitespace-only text does nothing: no request is made and the screen
                // stays in edit mode.
                if (TextUtils.isEmpty(autoReplyContent)) {
                    break;
                }
                new AsyncTask<Void, Void, ReturnMessage>() {
                    private Dialog progressDialog;

                    @Override
                    protected void onPreExecute() {
                        progressDialog = DialogHelper.showProgressMessage(getString(R.string.common_sending_msg),
                                AutoReplyActivity.this, null);
                    }

                    @Override
                    protected ReturnMessage doInBackground(Void... params) {
                        // The server gets the HTML-escaped text, while local storage and the
                        // returned extra get the raw trimmed text. The local write replaces rm, so
                        // the final result reflects the local save when the server succeeded.
                        ReturnMessage rm = ServerApi.getInstance().updateAutoReply(-1,
                                SmileyUtil.escapeHtml(autoReplyContent));
                        if (rm.isSuccess())
                            rm = AppFactory.getSettingsDAO().setStringValue("auto_response_message", autoReplyContent);
                        return rm;
                    }

                    @Override
                    protected void onPostExecute(ReturnMessage rm) {
                        showResult(rm);
                    }

                    protected void showResult(ReturnMessage rm) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        if (rm.isSuccess()) {
                            hideInputMethodPanel();
                            Intent intent = new Intent();
                            intent.putExtra("extra_data", autoReplyContent);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            DialogHelper.showToast(getString(R.string.common_operate_failure_msg), false);
                        }
                    }
                }.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);

            } else {
                // The counter is set here directly because the TextWatcher fires only on edits;
                // the caret is then placed at the end of the existing text.
                int lenth = replyEdit.getText().toString().length();
                limitCountTv.setText(lenth + "/140");
                optionTv.setText(getString(R.string.login_modify_password_confirm));
                replyEdit.setEnabled(true);
                replyEdit.setSelection(lenth);
                replyEdit.requestFocus();
                bottomBar.setVisibility(View.VISIBLE);
                showSoftInputPanel(replyEdit);
            }
        }
            break;
        case R.id.chat_smiley_btn:
            // The keyboard is hidden before the smiley panel is shown, so the two input surfaces
            // are not open at once.
            hideInputMethodPanel();
            bottomPanel.setVisibility(View.VISIBLE);
            smileyPanel.show();
            break;
        default:
            break;
        }
    }

    /************************************************ 触摸键盘以外的区域，隐藏键盘 *****************************************************/
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only the initial press is checked, and the event is always passed on to super, so views
        // still receive the touch after the keyboard is hidden.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            boolean ret = ActivityUtil.isTouchOutside(v, event);
            if (ret) {// 触摸键盘区域外，收回键盘
                hideInputMethodPanel();
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean isLeftOnlySildingFinishLayout() {
        return true;
    }
}
