package com.sellelor.uc.activity.settings;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.ErrorHandler;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.ThreadPools;

/**
 * 编辑个性签名: shows the text of the intent (edit_text_title, edit_text_content, edit_text_max),
 * saves it as the user's signature and returns it under edit_text_content.
 */
public class EditTextActivity extends BaseActivity implements View.OnClickListener
{
    final static String TAG = "EditTextActivity";

    TextView titleView;

    EditText editText;

    Button completeButton;

    String originalText;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_text_view);

        findViewById(R.id.common_back_btn).setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.common_title_tv);
        completeButton = (Button) findViewById(R.id.common_complete_btn);
        completeButton.setText(R.string.chatoption_group_save_title);
        completeButton.setVisibility(View.VISIBLE);
        completeButton.setOnClickListener(this);
        editText = (EditText) findViewById(R.id.txt_edit);

        Intent intent = getIntent();
        titleView.setText(intent.getStringExtra("edit_text_title"));
        int maxLength = intent.getIntExtra("edit_text_max", 0);
        if (maxLength > 0)
        {
            editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxLength)});
        }
        originalText = intent.getStringExtra("edit_text_content");
        if (originalText != null)
        {
            editText.setText(originalText);
            editText.setSelection(editText.getText().length());
        }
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
                String text = editText.getText().toString().trim();
                // An unchanged text closes without a server call.
                if (text.equals(originalText == null ? "" : originalText.trim()))
                {
                    onBackPressed();
                }
                else
                {
                    new SaveTask(text).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
                }
                break;

            default:
                break;
        }
    }

    private class SaveTask extends AsyncTask<Void, Void, ReturnMessage>
    {
        private final String text;

        private Dialog progressDialog;

        SaveTask(String text)
        {
            this.text = text;
        }

        @Override
        protected void onPreExecute()
        {
            progressDialog = DialogHelper.showProgressMessage(getString(R.string.common_waiting_msg), EditTextActivity.this, null);
        }

        @Override
        protected ReturnMessage doInBackground(Void... params)
        {
            // LoginManager.updatePersonSign sends the signature (/user/update) and stores it in the
            // user's card.
            return AppFactory.getSettingsCenter().updatePersonSign(text);
        }

        @Override
        protected void onPostExecute(ReturnMessage result)
        {
            if (isFinishing())
            {
                return;
            }
            if (progressDialog != null)
            {
                progressDialog.dismiss();
                progressDialog = null;
            }
            if (result.isSuccess())
            {
                Intent data = new Intent();
                data.putExtra("edit_text_content", text);
                setResult(RESULT_OK, data);
                finish();
            }
            else
            {
                ErrorHandler.showNetworkError(EditTextActivity.this, result.errorCode, null);
            }
        }
    }
}
