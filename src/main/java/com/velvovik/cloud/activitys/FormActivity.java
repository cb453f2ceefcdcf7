package com.velvovik.cloud.activitys;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velvovik.library.HttpEngine;
import com.velvovik.library.activitys.BaseActivity;
import com.velvovik.library.data.BaseData;
import com.velvovik.library.util.DialogUtils2;

/**
 * Base of the drive's small screens (a form or a list of rows): a scrolling column the screen
 * fills with texts, fields and buttons, and the handling of a request's reply (200 is success,
 * otherwise the server's message is shown).
 */
public abstract class FormActivity extends BaseActivity implements HttpEngine.ResultCallback {

    protected LinearLayout form;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScrollView scrollView = new ScrollView(this);
        form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        form.setPadding(padding, padding, padding, padding);
        scrollView.addView(form, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(scrollView);
    }

    protected TextView addText(CharSequence text) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setPadding(0, 8, 0, 8);
        form.addView(view);
        return view;
    }

    protected EditText addEdit(CharSequence hint, CharSequence value, boolean password) {
        EditText edit = new EditText(this);
        edit.setHint(hint);
        if (value != null) {
            edit.setText(value);
            edit.setSelection(edit.getText().length());
        }
        if (password) {
            edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        form.addView(edit);
        return edit;
    }

    protected Button addButton(CharSequence text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        form.addView(button);
        return button;
    }

    /** True for a 200 reply; otherwise the server's message (or the fallback) is shown. */
    protected boolean checkResult(Object result, String fallbackMessage) {
        if (result instanceof BaseData && ((BaseData) result).getCode() == 200) {
            return true;
        }
        String message = result instanceof BaseData ? ((BaseData) result).getErrorMsg() : null;
        DialogUtils2.showToast(message == null || message.length() == 0 ? fallbackMessage : message);
        return false;
    }

    @Override
    public void onResult(int requestCode, Object result, int objectCode) {
        DialogUtils2.dismissProgressDialog(this);
        onReply(requestCode, result);
    }

    /** A reply of a request this screen made (progress dialog already closed). */
    protected void onReply(int requestCode, Object result) {
    }
}
