/*
 * A centered dialog asking for a name, with a title message, an input field, a warning line, and
 * confirm and cancel buttons. While the text contains '#' or a space, the warning is shown and the
 * confirm button is made unclickable and greyed; otherwise the button is restored. Confirm
 * dismisses the dialog and passes the typed text to the OnInputListener, and cancel dismisses it
 * and forwards the click. onCreate inflates and wires the views, then fixes the window at 310 by
 * 163 dp in the centre.
 */
package com.sellelor.tasksdk.ui.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sellelor.base.util.DensityUtil;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.util.DeviceUtil2;

/**
 * description: 名称输入弹窗
 */
public class NameInputDialog extends AlertDialog implements View.OnClickListener {

    private Context mContext;

    private TextView mMessageTV;
    private TextView mWarnTV;
    private EditText mNameET;
    private Button mPositiveBTN;
    private Button mNegativeBTN;
    private String mMessage;
    private OnInputListener onPositiveClickListener;
    private View.OnClickListener onNegativeClickListener;

    /**
     * message may be null, in which case the layout's own title text is kept. Either listener may
     * be null.
     */
    public NameInputDialog(Context context, String message, OnInputListener onPositiveClickListener, View.OnClickListener onNegativeClickListener) {
        super(context, R.style.UserConfirmDialog);
        mContext = context;
        mMessage = message;
        this.onPositiveClickListener = onPositiveClickListener;
        this.onNegativeClickListener = onNegativeClickListener;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View contentView = View.inflate(mContext, R.layout.ts_common_input_dialog, null);
        setContentView(contentView);

        initView(contentView);

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        // Sizes are converted with DensityUtil against the dialog context.
        params.height = DensityUtil.dp2px(mContext, 163);
        params.width = DensityUtil.dp2px(mContext, 310);
        window.setAttributes(params);
    }

    private void initView(View contentView) {
        mMessageTV = (TextView) contentView.findViewById(R.id.title);
        mWarnTV = (TextView) contentView.findViewById(R.id.ts_warn);
        mNameET = (EditText) contentView.findViewById(R.id.ts_input);
        mPositiveBTN = (Button) contentView.findViewById(R.id.ts_confirm);
        mNegativeBTN = (Button) contentView.findViewById(R.id.ts_cancel);

        if (mMessage != null) {
            mMessageTV.setText(mMessage);
        }
        mPositiveBTN.setText(R.string.ts_common_confirm);
        mNegativeBTN.setText(R.string.ts_common_cancel);
        // On phones the button text size is set to 14, in sp since that is the default unit of
        // setTextSize; tablets keep the layout size.
        if (!DeviceUtil2.isTablet()) {
            mPositiveBTN.setTextSize(14);
            mNegativeBTN.setTextSize(14);
        }

        mPositiveBTN.setOnClickListener(this);
        mNegativeBTN.setOnClickListener(this);
        mNameET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Clearing FLAG_ALT_FOCUSABLE_IM lets this dialog window take the soft
                    // keyboard. The input mode then asks for the keyboard to show once the field
                    // gains focus.
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
        mNameET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The whole text is checked after every edit. For example, "a b" shows the warning
                // and "ab" hides it again; empty text passes.
                String character = s.toString();
                if (character.contains("#") || character.contains(" ")) {
                    showWarn(true);
                } else {
                    showWarn(false);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The text is passed exactly as typed, without trimming, after the dialog is dismissed.
        if (v.getId() == R.id.ts_confirm) {
            dismiss();
            if (onPositiveClickListener != null) {
                onPositiveClickListener.onInputResult(v, mNameET.getText().toString());
            }
        } else if (v.getId() == R.id.ts_cancel) {
            dismiss();
            if (onNegativeClickListener != null) {
                onNegativeClickListener.onClick(v);
            }
        }
    }

    private void showWarn(boolean isShow) {
        // setClickable rather than setEnabled blocks taps, and only the colour signals the state.
        // The warning uses INVISIBLE rather than GONE, so it keeps its space when hidden.
        if (isShow) {
            mWarnTV.setVisibility(View.VISIBLE);
            mPositiveBTN.setClickable(false);
            mPositiveBTN.setTextColor(mContext.getResources().getColor(R.color.ts_common_button_disable));
        } else {
            mWarnTV.setVisibility(View.INVISIBLE);
            mPositiveBTN.setClickable(true);
            mPositiveBTN.setTextColor(mContext.getResources().getColor(R.color.ts_color_accent));
        }
    }


    /**
     * 输入结果回调
     */
    public interface OnInputListener {
        /**
         * 点击确定按钮时的回调
         *
         * @param source 被点击的按钮
         * @param name   用户输入的名称
         */
        void onInputResult(View source, String name);
    }

    /**
     * dip转pix
     */
    public static float dip2px(float dipValue) {
        // Adding 0.5 makes a later int cast round. For example, 5dp at density 1.5 is 7.5, plus
        // 0.5 gives 8.0, which casts to 8.
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        return dipValue * scale + 0.5f;
    }

}
