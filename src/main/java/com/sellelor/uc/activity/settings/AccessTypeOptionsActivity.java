/*
 * Lets the user pick one of two access types, call in or call out, and saves the choice through
 * the settings manager on a background thread. The starting choice comes from the boolean
 * "access_type" extra, and every selection is recorded in the accessType field. Pressing complete
 * runs AccessTypeUpdateTask with that value. On success a confirmation is shown, and when it is
 * dismissed the activity returns accessType under the same extra key with RESULT_OK and finishes.
 * context is cleared in onDestroy so a result arriving late can tell the screen is gone and skip
 * showing dialogs.
 */
package com.sellelor.uc.activity.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.ThreadPools;

public class AccessTypeOptionsActivity extends BaseActivity implements View.OnClickListener {
    TextView titleTv;

    ImageView backBtn;

    Button completeBtn;

    RelativeLayout callInArea;

    RelativeLayout callOutArea;

    ImageView callInCheck;

    ImageView callOutCheck;

    /**
     * Current selection: true is call out, which requestAccessType sends to the server as 0, and
     * false is call in, sent as 1.
     */
    boolean accessType; // true, call out

    private Context context;

    /**
     * Overridden without calling super, so the base class's status-bar background step does not
     * run for this screen.
     */
    @Override
    protected void setStatusBarBg(Activity activity) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_update_access_type);

        context = this;
        initViews();
        restoreAccessType();
    }

    private void restoreAccessType() {
        // With no extra present the default true preselects call out.
        boolean at = getIntent().getBooleanExtra("access_type", true);
        setAccessTypeSelected(at);
    }

    private void initViews() {
        callInArea = (RelativeLayout) findViewById(R.id.call_in);
        callOutArea = (RelativeLayout) findViewById(R.id.call_out);
        titleTv = (TextView) findViewById(R.id.common_title_tv);
        backBtn = (ImageView) findViewById(R.id.common_back_btn);
        callInCheck = (ImageView) findViewById(R.id.common_right_imgone);
        callOutCheck = (ImageView) findViewById(R.id.common_right_imgtwo);

        titleTv.setText(R.string.setting_access_type_title);
        backBtn.setVisibility(View.VISIBLE);
        completeBtn = (Button) findViewById(R.id.common_complete_btn);
        completeBtn.setVisibility(View.VISIBLE);

        backBtn.setOnClickListener(this);
        callInArea.setOnClickListener(this);
        callOutArea.setOnClickListener(this);
        completeBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.call_in:
            setAccessTypeSelected(false);
            break;
        case R.id.call_out:
            setAccessTypeSelected(true);
            break;
        case R.id.common_back_btn:
            onBackPressed();
            break;
        case R.id.common_complete_btn:
            submitAccessType();
            break;
        default:
            break;
        }
    }

    @Override
    protected void onDestroy() {
        LogUtil.debug("AccessTypeOptionsActivity", "onDestroy");
        // showResult checks this null to avoid showing dialogs on a destroyed activity.
        context = null;
        super.onDestroy();
    }

    /**
     * true makes callInCheck (the common_right_imgone view) visible and hides callOutCheck; false
     * does the reverse. Only one check is ever visible, and accessType always tracks the last
     * call.
     */
    private void setAccessTypeSelected(boolean isOutcall) {
        if (isOutcall) {
            callInCheck.setImageResource(R.drawable.check_item_selected);
            callInCheck.setVisibility(View.VISIBLE);
            callOutCheck.setVisibility(View.GONE);
            accessType = true;
        } else {
            callOutCheck.setImageResource(R.drawable.check_item_selected);
            callOutCheck.setVisibility(View.VISIBLE);
            callInCheck.setVisibility(View.GONE);
            accessType = false;
        }
    }

    public void submitAccessType() {
        // The value is captured at submit time and run on the shared pool rather than AsyncTask's
        // serial executor.
        new AccessTypeUpdateTask().executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, accessType);
    }

    public class AccessTypeUpdateTask extends AsyncTask<Boolean, Void, Integer> {
        Dialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = DialogHelper.showProgressMessage(getString(R.string.common_sending_msg), context, null);
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Boolean... params) {
            return requestAccessType(params);
        }

        @Override
        protected void onPostExecute(Integer result) {
            showResult(result);
        }

        @Override
        protected void onCancelled() {
            progressDialog = null;
        }

        /**
         * Worked path: params {true} sends 0 and returns the server's error code. A null reply
         * gives 171, and an empty or null params array gives 101 without any request.
         */
        protected Integer requestAccessType(Boolean... params) {
            ReturnMessage rm = new ReturnMessage();
            int errorCode;
            if (params != null && params.length > 0) {
                boolean isOutcall = params[0];
                // 1 = call in, 0 = call out
                rm = AppFactory.getSettingsManager().setAccessType(isOutcall ? 0 : 1);
                errorCode = rm != null ? rm.errorCode : 171;
            } else {
                errorCode = 101;
            }
            return errorCode;
        }

        protected void showResult(Integer resultCode) {
            super.onPostExecute(resultCode);
            // The progress dialog is dismissed before the context check, so it closes even when
            // the activity has already been destroyed.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            if (context == null) {
                LogUtil.d("AccessTypeOptionsActivity", "onPostExecute -> Activity has been destroyed!");
                return;
            }
            // Only 0 counts as success and only 170 gets the network-error text; every other code,
            // including the local 101 and 171, shows the timeout message with code -1.
            switch (resultCode) {
            case 0:
                DialogHelper.showProgressResultCode(context, getString(R.string.common_modifyok_msg),
                        0, new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                Intent intent = new Intent();
                                // accessType is read when the dialog is dismissed, not copied when
                                // the task started.
                                intent.putExtra("access_type", accessType);
                                AccessTypeOptionsActivity.this.setResult(RESULT_OK, intent);
                                finish();
                            }
                        });
                break;
            case 170:
                DialogHelper.showProgressResultCode(context, context.getString(R.string.common_network_error_msg),
                        170, null);
                break;
            default:
                DialogHelper.showProgressResultCode(context, context.getString(R.string.login_network_timeout_msg),
                        -1, null);
                break;
            }
        }
    }
}
