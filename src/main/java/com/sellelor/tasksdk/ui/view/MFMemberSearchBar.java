/*
 * Two-state member search bar. A tip row is shown collapsed; tapping it swaps in the search row,
 * opens the keyboard and reports onSearchShow. Cancel empties the field, swaps back, hides the
 * keyboard and reports onSearchDismiss. Text edits reach the caller through the watcher that
 * setOnTextChangedListener installs. setSearchTip puts the same text on the tip label and the
 * field hint.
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

public class MFMemberSearchBar extends RelativeLayout {
    private Context context;
	private LinearLayout llTip;
	private TextView tvTip;
	private LinearLayout llSearch;
	private EditText etStr;
    private ImageView ivClear;
	private TextView tvCancel;
	private onSearchEventListener eventListener;
	private onTextChangedListener textChangedListener;

	public MFMemberSearchBar(Context context) {
		this(context, null);
	}

	public MFMemberSearchBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		
		View.inflate(context, R.layout.ts_mf_mem_search_bar, this);
		initView();
	}

	private void initView() {
		llTip = (LinearLayout)findViewById(R.id.ll_tip);
		tvTip = (TextView)findViewById(R.id.tv_tip);
		llSearch = (LinearLayout)findViewById(R.id.ll_search);
		etStr = (EditText)findViewById(R.id.et_str);
        ivClear = (ImageView)findViewById(R.id.iv_clear);
		tvCancel = (TextView)findViewById(R.id.tv_cancel);

		llTip.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Swaps the tip row for the search row. Which row shows first is decided by the
				// layout.
				llTip.setVisibility(View.GONE);
				llSearch.setVisibility(View.VISIBLE);
                ViewHelper.showSoftInput(context, etStr);
				if (null != eventListener) {
					eventListener.onSearchShow();
				}
			}
		});
        ivClear.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Clearing always works here and also hides the keyboard. setText(null) already
                // fires any installed watcher, so the listener hears the empty text once from the
                // watcher and once from the explicit call below.
                etStr.setText(null);
                ivClear.setVisibility(View.GONE);
                ViewHelper.hideSoftInput(context, etStr);

                if (null != textChangedListener) {
                    textChangedListener.onTextChanged("", 0, 0, 0);
                }
            }
        });
	}

	/**
	 * Each call adds a new watcher bound to the listener passed in. Repeated calls stack watchers,
	 * and every bound listener receives each edit.
	 */
	public void setOnTextChangedListener(final onTextChangedListener textChangedListener) {
		this.textChangedListener = textChangedListener;
		etStr.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The clear icon is visible exactly while the field has text.
				if (TextUtils.isEmpty(s)) {
					ivClear.setVisibility(View.GONE);
				} else {
					ivClear.setVisibility(View.VISIBLE);
				}
				if (null != textChangedListener) {
					textChangedListener.onTextChanged(s, start, before, count);
				}
			}
		});
	}

	/**
	 * Despite its name, this binds the cancel label to both dismiss and state reset; cancel does
	 * nothing until this is called. Because setText(null) fires the text watcher, text listeners
	 * see empty text before onSearchDismiss arrives.
	 */
	public void setOnDismissListener(final onSearchEventListener eventListener) {
		this.eventListener = eventListener;
		tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                etStr.setText(null);
				llTip.setVisibility(View.VISIBLE);
				llSearch.setVisibility(View.GONE);

				ViewHelper.hideSoftInput(context, etStr);
				if (null != eventListener) {
					eventListener.onSearchDismiss();
				}
			}
		});
	}

    public void setSearchTip(String tip) {
        tvTip.setText(tip);
        etStr.setHint(tip);
    }

	public EditText getEditText(){
		return etStr;
	}

	/**
	 * onSearchShow fires after the tip row is tapped; onSearchDismiss fires after cancel, once the
	 * tip row is back and the keyboard is hidden.
	 */
	public interface onSearchEventListener {
		void onSearchDismiss();
		void onSearchShow();
	}

	public interface onTextChangedListener {
		void onTextChanged(CharSequence s, int start, int before, int count);
	}
}
