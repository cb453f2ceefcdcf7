/*
 * A single-line text input with a clear button, built from an inflated layout. A text watcher is
 * attached when a listener is set; it shows the clear button only while there is text and passes
 * each change on. The clear button empties the field, hides the keyboard and reports empty text.
 * setEditEnable(true) turns both behaviours off and makes the field unfocusable.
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
import android.widget.RelativeLayout;

import com.sellelor.base.util.ViewHelper;
import com.sellelor.tasksdk.R;

public class CommonEditText extends RelativeLayout {
	private EditText textET;
	private ImageView clearBtn;
	
	private onTextChangedListener textChangedListener;
	
	/**
	 * When true the field is read-only: the clear button does nothing, and the watcher neither
	 * toggles the button nor forwards changes.
	 */
	private boolean isEditEnable = false;

	public CommonEditText(Context context) {
		this(context, null);
	}

	public CommonEditText(final Context context, AttributeSet attrs) {
		super(context, attrs);

		View.inflate(context, R.layout.ts_singleline_edit_text, this);

		initView();
	}

	private void initView() {
		textET = ((EditText) findViewById(R.id.ts_common_input_et));
		clearBtn = ((ImageView) findViewById(R.id.ts_common_clear_btn));
		clearBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isEditEnable) {
					// With a watcher attached, clearing also fires it with empty text, so the
					// listener can hear about the empty text twice.
					textET.setText(null);
					clearBtn.setVisibility(View.GONE);

					ViewHelper.hideSoftInput(getContext(), textET);

					if (textChangedListener != null) {
						textChangedListener.onTextChanged("", 0, 0, 0);
					}
				}
			}
		});
	}

	/**
	 * Each call adds another watcher. Earlier watchers stay on the EditText and keep calling the
	 * listener they captured.
	 */
	public void setOnTextChangedListener(final onTextChangedListener textChangedListener) {
		this.textChangedListener = textChangedListener;
		textET.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (!isEditEnable) {
					if (TextUtils.isEmpty(s)) {
						clearBtn.setVisibility(View.GONE);
					} else {
						clearBtn.setVisibility(View.VISIBLE);
					}

					if (textChangedListener != null) {
						textChangedListener.onTextChanged(s, start, before, count);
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

	public void setTextHint(String hint) {
		this.textET.setHint(hint);
	}

	public void setText(String text) {
		this.textET.setText(text);
	}
	
	public void setTextColor(int colorResId){
		this.textET.setTextColor(colorResId);
	}

	public String getText() {
		return this.textET.getText().toString();
	}
	
	public EditText getEditText(){
		return textET;
	}

	public void setIvClearVisible(boolean visible) {
		clearBtn.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	// 传入true时：不可获取焦点，不显示清除按钮
	public void setEditEnable(boolean enable){
		if (enable) {
			isEditEnable = true;
			clearBtn.setVisibility(View.GONE);
			textET.setFocusable(false);
			textET.setFocusableInTouchMode(false);
		} else {
			isEditEnable = false;
			// Turning editing back on shows the clear button even when the field is empty; it
			// hides again on the next text change if a watcher is attached.
			clearBtn.setVisibility(View.VISIBLE);
			textET.setFocusable(true);
			textET.setFocusableInTouchMode(true);
		}
	}
	
	public interface onTextChangedListener {
		void onTextChanged(CharSequence s, int start, int before, int count);
	}
}
