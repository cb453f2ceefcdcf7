/*
 * A search bar that switches between a collapsed tip row and an expanded row holding a text field,
 * a clear icon and a cancel button. Tapping the tip expands the bar and opens the keyboard. Cancel
 * empties the field, collapses back to the tip, hides the keyboard and calls the dismiss listener.
 * Text changes reach the text listener through a watcher attached in setOnTextChangedListener; the
 * watcher also shows the clear icon only while there is text.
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

public class CommonSearchBar extends RelativeLayout {
    private LinearLayout llTip;
    private TextView tvTip;

    private LinearLayout llSearch;
    private EditText etStr;
    private ImageView ivClear;

    private TextView tvCancel;

    private onTextChangedListener textChangedListener;
    private onDismissListener dismissListener;

    /**
     * Kept for the ViewHelper keyboard calls made from the click handlers.
     */
    private Context context;

    public CommonSearchBar(Context context) {
        this(context, null);
    }

    public CommonSearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        View.inflate(context, R.layout.ts_common_search_bar, this);

        initView();
    }

    private void initView() {
        llTip = (LinearLayout) findViewById(R.id.ll_tip);
        tvTip = (TextView) findViewById(R.id.tv_tip);

        llSearch = (LinearLayout) findViewById(R.id.ll_search);
        etStr = (EditText) findViewById(R.id.et_str);
        ivClear = (ImageView) findViewById(R.id.iv_clear);

        tvCancel = (TextView) findViewById(R.id.tv_cancel);
        // Must run after tvCancel has been looked up, because it attaches the cancel click handler
        // to it.
        setOnDismissListener(null);

        llTip.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Expanding only swaps visibility and opens the keyboard; no listener is called.
                llTip.setVisibility(View.GONE);
                llSearch.setVisibility(View.VISIBLE);
                ViewHelper.showSoftInput(context, etStr);
            }
        });

        ivClear.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // With a watcher attached, this also reports empty text and hides the icon, and
                // the explicit call below then reports it a second time.
                etStr.setText(null);
                ivClear.setVisibility(View.GONE);

                ViewHelper.hideSoftInput(context, etStr);

                if (textChangedListener != null) {
                    textChangedListener.onTextChanged("", 0, 0, 0);
                }
            }
        });
    }

    /**
     * Each call adds one more watcher; earlier watchers stay attached and keep calling their own
     * listener.
     */
    public void setOnTextChangedListener(final onTextChangedListener textChangedListener) {
        this.textChangedListener = textChangedListener;
        etStr.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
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
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void setOnDismissListener(final onDismissListener dismissListener) {
        this.dismissListener = dismissListener;
        // The cancel button gets its click handler here. initView calls this with no listener,
        // so cancel still works if this is never called from outside.
        tvCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the field here fires the text watcher first, so the text listener hears
                // the empty text before the dismiss listener is called.
                etStr.setText(null);
                llTip.setVisibility(View.VISIBLE);
                llSearch.setVisibility(View.GONE);

                ViewHelper.hideSoftInput(context, etStr);

                if (dismissListener != null) {
                    dismissListener.onDismissListener();
                }
            }
        });
    }

    public interface onTextChangedListener {
        void onTextChanged(CharSequence s, int start, int before, int count);
    }

    public interface onDismissListener {
        void onDismissListener();
    }

    /**
     * The same string is shown in the collapsed row and used as the hint of the expanded field.
     */
    public void setSearchTip(String tip) {
        tvTip.setText(tip);
        etStr.setHint(tip);
    }
}
