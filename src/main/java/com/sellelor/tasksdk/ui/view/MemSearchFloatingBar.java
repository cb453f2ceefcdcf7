/*
 * A search bar view made of an edit field, a clear icon and a cancel label, inflated from its
 * layout in the constructor. Text changes toggle the clear icon and are passed on to an outside
 * listener. The clear icon empties the field, hides itself and the keyboard, and reports an empty
 * string. The cancel label empties the field, hides the keyboard and reports a dismiss. The text
 * watcher and the cancel handler are attached only when their setters are called, so until then
 * typing does not toggle the clear icon and cancel does nothing.
 */
package com.sellelor.tasksdk.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.base.util.ViewHelper;
import com.sellelor.tasksdk.R;

/**
 * 成员搜索浮动条
 */
public class MemSearchFloatingBar extends RelativeLayout {
    private Context context;

    private LinearLayout llSearch;
    private EditText etStr;
    private ImageView ivClear;
    private TextView tvCancel;

    private onTextChangedListener textChangedListener;
    private onSearchEventListener eventListener;

    public MemSearchFloatingBar(Context context) {
        this(context, null);
    }

    public MemSearchFloatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Inflating with this view as parent attaches the children at once, so initView can look
        // them up right after.
        inflate(context, R.layout.ts_common_member_search_floating_bar, this);
        initView();
    }

    private void initView() {
        llSearch = (LinearLayout) findViewById(R.id.search_lv);
        etStr = (EditText) findViewById(R.id.layer_search_et);
        ivClear = (ImageView) findViewById(R.id.common_search_clear_btn);
        tvCancel = (TextView) findViewById(R.id.layer_search_cancel);

        ivClear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting null leaves the field empty. The listener is then told explicitly with
                // an empty string and zero offsets.
                etStr.setText(null);
                ivClear.setVisibility(View.GONE);
                ViewHelper.hideSoftInput(context, etStr);
                if (textChangedListener != null)
                    textChangedListener.onTextChanged("", 0, 0, 0);
            }
        });
    }

    public void setOnTextChangedListener(final onTextChangedListener textChangedListener) {
        this.textChangedListener = textChangedListener;
        // The watcher forwards each change to the listener passed in here. It shows the clear icon
        // whenever the text is non-empty and hides it otherwise.
        etStr.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // TextUtils.isEmpty treats null and zero-length text alike, so both hide the clear
                // icon.
                if (TextUtils.isEmpty(s)) {
                    ivClear.setVisibility(View.GONE);
                } else {
                    ivClear.setVisibility(View.VISIBLE);
                }
                if (textChangedListener != null) {
                    textChangedListener.onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Only onSearchDismiss is ever called on this listener here. A cancel click clears the text
     * and hides the keyboard before notifying.
     */
    public void setOnDismissListener(onSearchEventListener dismissListener) {
        this.eventListener = dismissListener;
        tvCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                etStr.setText(null);
                ViewHelper.hideSoftInput(context, etStr);
                if (eventListener != null) {
                    eventListener.onSearchDismiss();
                }
            }
        });
    }

    public void setSearchTip(String tip) {
        etStr.setHint(tip);
    }

    /**
     * Exposes the field so callers can read or change the query directly.
     */
    public EditText getEditText() {
        return etStr;
    }

    /**
     * The arguments follow the same order as TextWatcher.onTextChanged.
     */
    public interface onTextChangedListener {
        void onTextChanged(CharSequence s, int start, int before, int count);
    }

    public interface onSearchEventListener {
        void onSearchShow();

        void onSearchDismiss();
    }
}
