/*
 * Lets the user bind or unbind an Exchange account for calendar sync, using three mutually
 * exclusive panels chosen by showState: 1 shows an intro with a next option, 2 shows the bound
 * account with an unbind control, and 3 lists Exchange accounts found on the device. Binding and
 * unbinding run in BindTask, which calls ConferenceManager off the main thread and then stores the
 * result through MyApplication and starts a CalendarSyncTask. The accounts list is shared:
 * showState fills it, AccountAdapter displays it, and BindTask reads the tapped entry by position.
 */
package com.sellelor.uc.activity.settings;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sellelor.external.pulltorefresh.library.PullToRefreshListView;
import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.conf.json.ConferenceManager;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.CalendarSyncHelper;
import com.sellelor.uc.base.util.DensityUtil;
import com.sellelor.uc.base.util.DeviceUtil2;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.biz.settings.CalendarAccount;
import com.sellelor.uc.biz.settings.CalendarSyncTask;
import com.sellelor.uc.biz.settings.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CalendarSettingActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleView;
    private TextView optionView;
    private TextView bindTitleView;
    private TextView msgView;
    private TextView bindTextView;
    private View backButton;
    private View state1View;
    private View state2View;
    private View state3View;
    private View bindView;
    private PullToRefreshListView listView;
    private Context context;
    /**
     * Holds the panel last passed to showState (1, 2 or 3), so onResume can redraw the same panel
     * and onClick can tell whether next is allowed.
     */
    private int state = 0; //当前状态
    /**
     * Set at the end of onCreate so the first onResume does not run showState a second time; later
     * resumes, such as coming back from the system add-account screen, redraw the current panel.
     */
    private boolean skipNextResume = false;
    /**
     * Refilled on each showState(3); AccountAdapter and BindTask index into it by list position,
     * so both depend on it not changing between display and tap.
     */
    List<Account> accounts = new ArrayList<>();//可绑定的exchange账号
    AccountAdapter accountAdapter;
    /**
     * The latest alert shown by showNoExchangeDialog, kept so dismissDialog can close it before
     * showing another and in onPause.
     */
    Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_calendar_setting);
        this.context = this;
        initViews();
        initBindState();
        //首次onResume时不再刷新状态
        skipNextResume = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (skipNextResume) {
            skipNextResume = false;
        } else {
            showState(this.state);
        }
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.common_title_tv);
        // The shared title view is set to wrap its text instead of its layout width.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) titleView.getLayoutParams();
        layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        titleView.setLayoutParams(layoutParams);

        backButton = findViewById(R.id.common_back_btn);
        backButton.setOnClickListener(this);
        backButton.setVisibility(View.VISIBLE);
        optionView = (TextView) findViewById(R.id.common_option_tv);
        optionView.setOnClickListener(this);
        optionView.setText(getText(R.string.menu_next));
        listView = (PullToRefreshListView) findViewById(R.id.list_view);
        View bindLayout = findViewById(R.id.bind_layout);
        bindTitleView = (TextView) bindLayout.findViewById(R.id.title_tv);
        // Pins the bound-account title to the bottom of its row and gives it 10 dp of bottom
        // padding.
        LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams)bindTitleView.getLayoutParams();
        layoutParams1.gravity = Gravity.BOTTOM;
        bindTitleView.setLayoutParams(layoutParams1);
        bindTitleView.setPadding(bindTitleView.getPaddingLeft(),bindTitleView.getPaddingTop(),bindTitleView.getPaddingRight(), DensityUtil.dpToPx(10));
        msgView = (TextView) bindLayout.findViewById(R.id.msg_tv);
        bindTextView = (TextView) bindLayout.findViewById(R.id.bind_tv);
        // The bind layout is only visible in the bound panel, so its action text is set once to
        // the unbind label.
        bindTextView.setText(getText(R.string.setting_base_calendar_setting_unbind));
        bindView = bindLayout.findViewById(R.id.bind_view);
        bindView.setOnClickListener(this);
        state1View = findViewById(R.id.state_1_view); //提示信息displayMode
        state2View = findViewById(R.id.state_2_view); //绑定信息state
        state3View = findViewById(R.id.state_3_view); //exchange列表
    }

    /**
     * 初始化绑定状态
     */
    private void initBindState() {
        //检查是否已绑定
        CalendarAccount bindAccount = MyApplication.getInstance().getBindInfo();
        // A saved bind counts only when the stored account reports isLocalBound; a present but
        // unbound CalendarAccount also leads to the intro panel.
        if (bindAccount != null && bindAccount.isLocalBound()) {
            showState(2);
        } else {
            showState(1); //initial UI state
            // Only the intro panel shows the next option; panels 2 and 3 set it INVISIBLE, which
            // keeps its space in the title bar.
            optionView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPause() {
        LogUtil.info("CalendarSettingActivity", "onPause");
        // Closes the no-Exchange alert before the activity leaves the foreground so its window is
        // not left attached.
        dismissDialog();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        LogUtil.info("CalendarSettingActivity", "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_back_btn:
                onBackPressed();
                break;
            case R.id.common_option_tv:
                // Next moves only from the intro panel to the account list; taps in other panels
                // are ignored.
                if (state == 1) {
                    showState(3);
                }
                break;
            case R.id.bind_view:
                //解绑
                LogUtil.info("CalendarSettingActivity", "unbind click");
                // The unbind task needs no index because it reads the stored bind info instead of
                // the accounts list.
                new BindTask("unbind").execute();
                break;
        }
    }

    /**
     * 根据指定状态显示view,已绑定状态(2) 未绑定时情况下分为两类（1）提示信息 ,（3）可绑定的exchange账号列表
     *
     * @param state state is a int value display correspond view
     */
    private void showState(int state) {
        LogUtil.info("CalendarSettingActivity", "index is: " + state);
        // All three panels are hidden first, so exactly one is visible afterwards whichever state
        // is passed; any other value leaves all hidden.
        this.state = state;
        state1View.setVisibility(View.GONE);
        state2View.setVisibility(View.GONE);
        state3View.setVisibility(View.GONE);
        if (state == 1) {
            titleView.setText(getText(R.string.setting_base_calendar_setting));
            state1View.setVisibility(View.VISIBLE);
        } else if (state == 2) {
            CalendarAccount calendarAccount = MyApplication.getInstance().getBindInfo();
            // The bound panel is filled from the stored bind info each time, so a bind completed
            // in BindTask shows up when showState(2) is called afterwards.
            if (calendarAccount != null && calendarAccount.isLocalBound()) {
                bindTitleView.setText(calendarAccount.getTitle());
                msgView.setText(getText(calendarAccount.getBindStringRes()));
                msgView.setVisibility(View.VISIBLE);
            }
            optionView.setVisibility(View.INVISIBLE);
            titleView.setText(getText(R.string.setting_base_calendar_setting_exhange_account));
            state2View.setVisibility(View.VISIBLE);
        } else if (state == 3) {
            optionView.setVisibility(View.INVISIBLE);
            titleView.setText(getText(R.string.setting_base_calendar_setting_exhange_account));
            state3View.setVisibility(View.VISIBLE);
            //搜索exchange账号
            AccountManager manager = AccountManager.get(this);
            // Re-reads every device account on each entry to panel 3, so an account added in
            // system settings appears after onResume calls showState(3) again.
            Account[] allAccounts = manager.getAccounts();

            accounts.clear();
            for (Account account : allAccounts) {
                if (account == null) {
                    LogUtil.error("CalendarSettingActivity", "account is null");
                    return;
                }

                LogUtil.info("CalendarSettingActivity", "account type: " + account.type + ", name: " + account.name);
                // Only these four account types are treated as Exchange and offered for binding;
                // any other account is logged and skipped.
                if ("com.android.exchange".equals(account.type) || "com.google.android.gm.exchange".equals(account.type)
                        || "com.samsung.android.exchange".equals(account.type)
                        || "com.htc.android.mail.eas".equals(account.type)) {
                    LogUtil.info("CalendarSettingActivity", "add account: " + account.type + ", name: " + account.name);
                    accounts.add(account);
                }
            }
            if (accounts.size() > 0) {
                // The adapter is created and attached once; later scans only notify it because it
                // reads the shared accounts list directly.
                if (accountAdapter == null) {
                    accountAdapter = new AccountAdapter(this);
                    listView.setAdapter(accountAdapter);
                }
                accountAdapter.notifyDataSetChanged();
            } else {
                // An emptied list is still pushed to an existing adapter so stale rows disappear
                // behind the alert.
                if (accountAdapter != null) {
                    accountAdapter.notifyDataSetChanged();
                }
                showNoExchangeDialog();
            }
        }
    }

    private void showNoExchangeDialog() {
        // Closes any earlier alert first so repeated scans do not stack dialogs.
        dismissDialog();

        this.dialog = DialogHelper.showCustomAlertMessage("", getString(R.string.setting_base_calendar_setting_unfind_exchange), getString(R.string.setting_base_calendar_setting_set_account), getString(R.string.setting_base_calendar_setting_cancel_set), context, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The positive button opens the system add-account screen limited to
                // calendar-capable account types; when the user returns, onResume rescans.
                Intent intent = new Intent(android.provider.Settings.ACTION_ADD_ACCOUNT);
                intent.putExtra(android.provider.Settings.EXTRA_AUTHORITIES, new String[]{"com.android.calendar"});
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                ((Activity) context).finish();
            }
        }, false);
    }

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    protected void setStatusBarBg(Activity activity) {
    }

    /**
     * Runs a bind or unbind request in the background and applies the result on the main thread;
     * the action string picks the branch, and any other value returns an empty ReturnMessage.
     */
    private class BindTask extends AsyncTask<String, Void, ReturnMessage> {
        private String action;
        /**
         * Position in the accounts list of the account to bind; stays 0 when the unbind
         * constructor is used.
         */
        private int accountIndex;

        /**
         * Captures the stored bind's version during unbind so handleResult can pass it to the
         * unbind sync task after the stored info is replaced.
         */
        long bindId = 0l;

        public BindTask(int accountIndex, String action) {
            this.accountIndex = accountIndex;
            this.action = action;
        }

        public BindTask(String action) {
            this.action = action;
        }

        @Override
        protected ReturnMessage doInBackground(String... params) {
            return runRequest(params);
        }

        protected ReturnMessage runRequest(String... strings) {
            ReturnMessage ret = new ReturnMessage();
            if (action == null) {
                return ret;
            }
            UserInfo userInfo = MyApplication.getInstance().getCurrentUser();
            if (action.equals("bind")) {
                // Reads the tapped account from the shared list on the background thread, using
                // the position captured when the row was clicked.
                Account account = accounts.get(accountIndex);
                if (userInfo != null) {
                    //json
                    JSONObject object = new JSONObject();
                    try {
                        object.put("title", account.name);
                        object.put("sourceId", account.type);
                        object.put("calendarId", "-1");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    ret = ConferenceManager.getInstance().requestCalendarBind(true, userInfo.contacterId, userInfo.loginSessionID, object.toString(), DeviceUtil2.getClientId());
                    if (ret != null && ret.isSuccess()) {
                        // On success the result is wrapped as a bound CalendarAccount keyed by
                        // contact id and client id, with the same JSON that was sent, so a later
                        // unbind can send identical values.
                        CalendarAccount account1 = new CalendarAccount(true);
                        account1.accountId = userInfo.contacterId;
                        account1.accountName = DeviceUtil2.getClientId();
                        account1.extraJson = object.toString();
                        ret.body = account1;
                    }
                }
            } else if (action.equals("unbind")) {
                if (userInfo != null) {
                    CalendarAccount account = MyApplication.getInstance().getBindInfo();
                    if (account != null && account.isLocalBound()) {
                        bindId = account.version;
                        // Unbind sends the extraJson and accountName saved at bind time, matching
                        // the bind request's payload and client id.
                        ret = ConferenceManager.getInstance().requestCalendarBind(false, userInfo.contacterId, userInfo.loginSessionID, account.extraJson, account.accountName);
                    }
                }
            }

            return ret;
        }

        @Override
        protected void onPostExecute(ReturnMessage returnMessage) {
            handleResult(returnMessage);
        }

        protected void handleResult(ReturnMessage ret) {
            if (action == null) {
                return;
            }
            if (action.equals("bind")) {
                if (ret != null && ret.isSuccess() && ret.body != null) {
                    // body is set to a CalendarAccount only in the bind branch of runRequest, so
                    // the cast holds for the bind action.
                    CalendarAccount account = (CalendarAccount) ret.body;
                    MyApplication.getInstance().setBindInfo(account);
                    LogUtil.info("CalendarSettingActivity", "bind ConfCalendarMgr.bindInfo " + MyApplication.getInstance().getBindInfo());
                    // Calendar id setup runs after the new bind info is stored and before the
                    // bound panel reads it, then a background sync starts for the new bind.
                    CalendarSyncHelper.initCalendarId();
                    showState(2);
                    new CalendarSyncTask().execute(CalendarSyncTask.ON_BIND_ACTION);
                } else {
                    // The application context is used for the toast so it does not depend on this
                    // activity's window.
                    Toast.makeText(MyApplication.getInstance().getApplicationContext(), MyApplication.getInstance().getApplicationContext().getText(R.string.common_operate_failure_msg), Toast.LENGTH_SHORT).show();
                }

            } else if (action.equals("unbind")) {
                // A failed unbind leaves the stored bind and the bound panel unchanged with no
                // message.
                if (ret != null && ret.isSuccess()) {
                    ((Activity) context).finish();
                    LogUtil.info("CalendarSettingActivity", "unbind ConfCalendarMgr.bindInfo ");
                    CalendarAccount account = new CalendarAccount(false);
                    // Replaces the stored bind with an unbound CalendarAccount, which
                    // initBindState later reads as not bound; the sync task receives the old
                    // version saved in bindId.
                    MyApplication.getInstance().setBindInfo(account);
                    CalendarSyncHelper.initCalendarId();
                    new CalendarSyncTask(bindId).execute(CalendarSyncTask.ON_UNBIND_ACTION);
                }
            }
        }
    }

    /**
     * Shows one row per entry in the shared accounts list; a tap on a row starts a bind for that
     * position.
     */
    public class AccountAdapter extends BaseAdapter {
        private Context context;

        public AccountAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return accounts.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Row content comes straight from the shared list, so the count and rows stay in step
            // only while notifyDataSetChanged follows each refill.
            Account account = accounts.get(position);
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.calendar_bind_item, null);
                holder = new ViewHolder();
                holder.container = convertView.findViewById(R.id.bind_view);
                holder.titleView = (TextView) convertView.findViewById(R.id.title_tv);
                holder.msgView = (TextView) convertView.findViewById(R.id.msg_tv);
                holder.icon = (ImageView) convertView.findViewById(R.id.bind_icon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Every row uses the Exchange icon and hides the message line, showing only the
            // account name.
            holder.icon.setImageResource(R.drawable.bind_exchange);
            holder.msgView.setVisibility(View.GONE);
            holder.titleView.setText(account.name);
            // The listener is replaced on every call because recycled rows move to new positions
            // and must bind the account now shown.
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BindTask bindTask = new BindTask(position, "bind");
                    bindTask.execute();
                }
            });
            return convertView;
        }


        public class ViewHolder {
            public View container;
            public TextView titleView;
            public TextView msgView;
            public ImageView icon;
        }
    }

}
