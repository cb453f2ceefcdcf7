/*
 * Search header with a text field, a back icon, a clear icon, a cancel label, and a switch area
 * that shows one of two search modes. Each listener setter also wires the click or text-watching
 * code, so that behaviour starts only once its setter is called. isEditEnable set to true disables
 * the field; clear and cancel clicks then do nothing. isSearchTask picks the title and hint shown,
 * and it is passed to the switch listener on click.
 */
package com.sellelor.tasksdk.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.base.util.ViewHelper;
import com.sellelor.tasksdk.R;

public class GlobalSearchBar extends RelativeLayout {
	private Context context;
	private EditText etStr;
	private ImageView ivBack;
    private ImageView ivClear;
	private TextView tvCancel;
	private onDismissListener dismissListener;
	private onTextChangedListener textChangedListener;
	private OnSwitchListener onSwitchListener;
	/**
	 * Becomes true only through setEditEnable(true), which also disables the text field.
	 */
	private boolean isEditEnable = false;
	private LinearLayout searchSwitchArea;
	private TextView searchSwitchTitle;
	/**
	 * Starts in task mode. Only setSearchMode changes it; the switch click just reports it.
	 */
	private boolean isSearchTask = true;

	public GlobalSearchBar(Context context) {
		this(context, null);
	}

	public GlobalSearchBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		
		// View.inflate with this as the root attaches the layout's children straight to this bar.
		View.inflate(context, R.layout.ts_global_search_bar, this);
		initView();
	}

	private void initView() {
		etStr = (EditText) findViewById(R.id.et_str);
		ivBack = (ImageView) findViewById(R.id.iv_back);
		ivClear = (ImageView) findViewById(R.id.iv_clear);
		tvCancel = (TextView) findViewById(R.id.tv_cancel);
        searchSwitchArea = (LinearLayout) findViewById(R.id.ts_search_switch_area);
        searchSwitchTitle = (TextView) findViewById(R.id.ts_search_switch_title);

        ivClear.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Clearing works only while the field is enabled. If setOnTextChangedListener has
                // installed its watcher, setText(null) already reports the empty text, so the
                // listener hears it twice: once from the watcher and once from the explicit call
                // below.
                if (!isEditEnable) {
                    etStr.setText(null);
                    ivClear.setVisibility(View.GONE);

                    if (null != textChangedListener) {
                        textChangedListener.onTextChanged("", 0, 0, 0);
                    }
                }
            }
        });
		etStr.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The keyboard's search action re-sends the whole current text with zero offsets
				// and consumes the event. Other actions return false, so the default editor
				// handling continues.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					if (null != textChangedListener) {
						textChangedListener.onTextChanged(v.getText().toString(), 0, 0, 0);
					}
					return true;
				} 
				return false;
			}
		});
	}

	/**
	 * Each call adds a new TextWatcher bound to the listener passed in, because the parameter
	 * shadows the field. Calling this twice leaves both listeners receiving every edit.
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
				// The clear icon is shown exactly when the field holds text: typing "a" shows it,
				// and deleting back to "" hides it.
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
	 * Binds cancel and back to the same dismiss callback. Cancel honours isEditEnable; back always
	 * hides the keyboard and dismisses.
	 */
	public void setOnDismissListener(final onDismissListener dismissListener) {
		this.dismissListener = dismissListener;
		tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isEditEnable) {
                    ViewHelper.hideSoftInput(context, etStr);
					if (null != dismissListener) {
						dismissListener.onDismissListener();
					}
				}
			}
		});
		ivBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
                ViewHelper.hideSoftInput(context, etStr);
				if (null != dismissListener) {
					dismissListener.onDismissListener();
				}
			}
		});
	}

    public void setOnSwitchListener(final OnSwitchListener onSwitchListener){
        this.onSwitchListener = onSwitchListener;
        searchSwitchArea.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ViewHelper.hideSoftInput(context, etStr);
                if (null != onSwitchListener) {
                    // The mode in force is reported, not a new one. This bar never flips
                    // isSearchTask itself.
                    onSwitchListener.onSwitchListener(isSearchTask);
                }
            }
        });
    }

    public void setSearchMode(boolean isSearchTask){
        this.isSearchTask = isSearchTask;
        if (isSearchTask) {
            searchSwitchTitle.setText(context.getString(R.string.ts_main_action_search_task));
            etStr.setHint(context.getString(R.string.ts_main_action_search_task_hint));
        } else {
            searchSwitchTitle.setText(context.getString(R.string.ts_main_action_search_mf));
            etStr.setHint(context.getString(R.string.ts_main_action_search_mf_hint));
        }
    }

    /**
     * Replaces the mode's hint until the next setSearchMode call.
     */
    public void setSearchTip(String tip) {
        etStr.setHint(tip);
    }

	public void setSearchText(String strSearch) {
		etStr.setText(strSearch);
	}

	public void setBackIconVisible(boolean isVisible) {
		ivBack.setVisibility(isVisible ? View.VISIBLE : View.GONE);
	}

	public EditText getEditText() {
		return etStr;
	}

	public void setIvClearVisible(boolean isVisible){
		ivClear.setVisibility(isVisible ? VISIBLE : GONE);
	}

	/**
	 * true disables the field, dims the cancel text and hides clear. false re-enables the field,
	 * makes cancel white and shows clear even on empty text, until the watcher next runs.
	 */
	public void setEditEnable(boolean editEnable) {
        if (editEnable) {
            isEditEnable = true;
            tvCancel.setTextColor(context.getResources().getColor(R.color.ts_common_input_hint_color));
            ivClear.setVisibility(View.GONE);
            etStr.setEnabled(false);
        } else {
            isEditEnable = false;
            tvCancel.setTextColor(context.getResources().getColor(R.color.white));
            ivClear.setVisibility(View.VISIBLE);
            etStr.setEnabled(true);
        }
	}

	public interface onDismissListener {
		void onDismissListener();
	}

	public interface onTextChangedListener {
		void onTextChanged(CharSequence s, int start, int before, int count);
	}

    public interface OnSwitchListener {
        void onSwitchListener(boolean searchTask);
    }
}
