package com.sellelor.uc.base.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import com.sellelor.uc.base.log.LogUtil;

/**
 * 通用提示框: 在没有界面的地方(服务、推送处理)弹出的提示, 内容与按钮动作来自extra_alert_from(CommonAlertFrom)
 */
public class CommonAlertDialog extends Activity {
    private static final String TAG = "CommonAlertDialog";

    private AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final CommonAlertFrom from = (CommonAlertFrom) getIntent().getSerializableExtra("extra_alert_from");
        if (from == null) {
            LogUtil.w(TAG, "onCreate->extra_alert_from is null");
            finish();
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (!TextUtils.isEmpty(from.title)) {
            builder.setTitle(from.title);
        }
        builder.setMessage(from.message);
        builder.setCancelable(false);
        builder.setPositiveButton(from.confirmBtnTitle != null ? from.confirmBtnTitle : getString(android.R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        from.onConfirmBtnClick();
                        finish();
                    }
                });
        if (from.showCancelBtn) {
            builder.setNegativeButton(from.cancelBtnTitle != null ? from.cancelBtnTitle : getString(android.R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {
                            from.onCancelBtnClick();
                            finish();
                        }
                    });
        }
        dialog = builder.show();
    }

    @Override
    protected void onDestroy() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
    }
}
