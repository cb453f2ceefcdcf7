/*
 * Settings screen for a one-to-one chat. It shows the contact's name and avatar, toggles pinning
 * the session to the top, and opens contact info, a contact picker for a group chat, or message
 * search. onCreate binds the views and registers a local broadcast receiver for avatar updates. It
 * then sets the click listeners and reads the contact id and flags from the launching Intent. The
 * contact comes from the cache, or from LoadContacterTask when the cache has none. Pin changes run
 * as background tasks whose failure handlers flip the switch back. The final switch state is
 * returned to the caller when the user leaves.
 */
package com.sellelor.uc.activity.msgmgr;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.activity.ResultCallback;
import com.sellelor.uc.activity.chat.task.CancelSessionTopTask;
import com.sellelor.uc.activity.chat.task.GroupSetTopTask;
import com.sellelor.uc.activity.chat.task.LastMessageTask;
import com.sellelor.uc.activity.search.SearchFromSpecifiedMsg;
import com.sellelor.uc.activity.select.SelectContacterActivity;
import com.sellelor.uc.activity.select.SelectFromSingleChatAdd;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.ActivityUtil;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.base.util.BroadcastHelper;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.IntentUtil;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.ContacterCache;

import java.util.List;

public class SingleChatOptionsActivity extends BaseActivity implements View.OnClickListener,
                                                               CompoundButton.OnCheckedChangeListener
{
    final String logTag = SingleChatOptionsActivity.class.getSimpleName();
    
    /**
     * Holds this activity so the click handlers can pass it as a Context.
     */
    Context context;
    
    // title view
    TextView titleView;
    // back button
    ImageView backButton;
    
    // avatar
    ImageView avatarView;
    
    // contacter name
    TextView nameView;
    
    // show contact information
    RelativeLayout contactInfoLayout;
    
    // start group chat
    RelativeLayout startGroupChatLayout;
    
    // search chat content
    RelativeLayout searchChatLayout;
    
    // 置顶开关
    private Switch topSwitch;
    
    // contacter to show
    Contacter contacter;
    
    // contacter id
    int contacterId;
    
    // 置顶标志
    private boolean sessionTop;
    
    // 是否是UC消息
    private boolean ucMessage;
    
    /**
     * Registered in initViews and unregistered in onDestroy, so it lives exactly as long as the
     * activity.
     */
    private BroadcastReceiver receiver;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msg_singlechat_options);
        context = this;
        initViews();
        setClickListeners();
        // loadData runs last because it reads the Intent and fills the views bound above. It also
        // attaches the switch listener only after setting the initial checked state, so that state
        // does not send a pin request.
        loadData();
    }
    
    private void initViews()
    {
        backButton = (ImageView)findViewById(R.id.common_back_btn);
        titleView = (TextView)findViewById(R.id.common_title_tv);
        nameView = (TextView)findViewById(R.id.contactor_name_tv);
        avatarView = (ImageView)findViewById(R.id.single_avatar__iv);
        contactInfoLayout = (RelativeLayout)findViewById(R.id.show_contact_info_rl);
        startGroupChatLayout = (RelativeLayout)findViewById(R.id.start_group_chat_rl);
        searchChatLayout = (RelativeLayout)findViewById(R.id.search_chat_content_rl);
        topSwitch = (Switch)findViewById(R.id.sessiontop_switch);
        registerContacterReceiver();
    }
    
    private void registerContacterReceiver()
    {
        receiver = new BroadcastReceiver() {
            
            @Override
            public void onReceive(Context context, Intent intent)
            {
                LogUtil.info(logTag, "onReceive->receive broadcast, action = %s", intent.getAction());
                if ("com.sellelor.uc.action.querycontacter".equals(intent.getAction()))
                {
                    Contacter contacter = (Contacter)intent.getSerializableExtra("extra_contacter");
                    // The broadcast refreshes only the avatar; the name view and the contacter
                    // field stay as they were. The extra must be a Contacter or the cast throws.
                    AvatarUtil.loadAvatarFromUrl(avatarView, null, contacter.avatarUrl);
                }
            }
        };
        
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.sellelor.uc.action.querycontacter");
        BroadcastHelper.registerLocalReceiver(receiver, filter);
    }
    
    private void setClickListeners()
    {
        backButton.setOnClickListener(this);
        contactInfoLayout.setOnClickListener(this);
        startGroupChatLayout.setOnClickListener(this);
        searchChatLayout.setOnClickListener(this);
    }
    
    private void loadData()
    {
        backButton.setVisibility(View.VISIBLE);
        titleView.setText(R.string.chat_setting_label);
        
        Intent intent = getIntent();
        // Defaults to 0 when the extra is missing. Search is then skipped, because it requires
        // contacterId > 0.
        contacterId = intent.getIntExtra("extra_contacter_id", 0);
        sessionTop = intent.getBooleanExtra("extra_session_top", false);
        ucMessage = intent.getBooleanExtra("extra_uc_message", false);
        topSwitch.setChecked(sessionTop);
        // A cache hit fills the views at once. A miss leaves them blank until LoadContacterTask
        // finishes.
        contacter = ContacterCache.getInstance().fetchContacter(contacterId);
        if (contacter == null)
        {
            // Runs on the shared pool. The name and avatar are filled in by applyResult when the
            // query returns.
            new LoadContacterTask().executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, new Integer[] {});
        }
        else
        {
            nameView.setText(contacter.name);
            AvatarUtil.loadAvatarFromUrl(avatarView, null, contacter.avatarUrl);
        }
        // Attached after setChecked above. Attaching it earlier would turn the initial state from
        // the Intent into a pin request.
        topSwitch.setOnCheckedChangeListener(this);
    }
    
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        // Turning the switch on sends the pin request at once for non-UC sessions. For UC
        // sessions, the last message is fetched first.
        if (isChecked)
        {
            if (!ucMessage)
            {
                setSessionTop();
            }
            else
            {
                // only allow setting top when the session already has messages
                new LastMessageTask(MyApplication.getInstance().getAppUserId(), contacterId, 0, "0", new ResultCallback<ReturnMessage>() {
                    @Override
                    public void onResult(ReturnMessage result, Object userData)
                    {
                        // A result whose body is not a List counts as no messages, so pinning is
                        // refused with the "unavailable" toast.
                        if (result.isSuccess())
                        {
                            List<?> messages = null;
                            if (result.body instanceof List<?>) {
                                messages = (List<?>) result.body;
                            }
                            if (messages != null && !messages.isEmpty())
                            {
                                setSessionTop();
                            }
                            else
                            {
                                // The listener is detached while the switch is reset. Otherwise
                                // setChecked(false) would re-enter onCheckedChanged and send a
                                // cancel request.
                                topSwitch.setOnCheckedChangeListener(null);
                                topSwitch.setChecked(false);
                                topSwitch.setOnCheckedChangeListener(SingleChatOptionsActivity.this);
                                DialogHelper.showToast(getString(R.string.msg_sessiontop_unavailable), false);
                            }
                        }
                        else
                        {
                            topSwitch.setOnCheckedChangeListener(null);
                            topSwitch.setChecked(false);
                            topSwitch.setOnCheckedChangeListener(SingleChatOptionsActivity.this);
                            DialogHelper.showToast(getString(R.string.msg_sessiontop_fail), false);
                        }
                    }
                }).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, new Void[0]);
            }
        }
        else
        {
            // Turning the switch off sends the cancel request at once. On failure the switch is
            // put back on with the listener detached, and on success nothing more happens.
            new CancelSessionTopTask(this, contacterId, 0, null, new ResultCallback<ReturnMessage>() {
                @Override
                public void onResult(ReturnMessage result, Object userData)
                {
                    if (!result.isSuccess())
                    {
                        DialogHelper.showToast(getString(R.string.msg_sessionuntop_fail), false);
                        topSwitch.setOnCheckedChangeListener(null);
                        topSwitch.setChecked(true);
                        topSwitch.setOnCheckedChangeListener(SingleChatOptionsActivity.this);
                    }
                }
            }).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, new Void[0]);
        }
    }
    
    public void setSessionTop()
    {
        new GroupSetTopTask(this, contacterId, 0,
                            null,
                            new ResultCallback<ReturnMessage>() {
                                @Override
                                public void onResult(ReturnMessage result, Object userData)
                                {
                                    if (!result.isSuccess())
                                    {
                                        // Error 13002 gets its own message; any other failure
                                        // shows the generic pin-failure message. Both paths reset
                                        // the switch to off.
                                        if (result.errorCode == 13002) {
                                            DialogHelper.showToast(getString(R.string.msg_sessionuntop_fail_max), false);
                                        } else {
                                            DialogHelper.showToast(getString(R.string.msg_sessiontop_fail), false);
                                        }
                                        
                                        topSwitch.setOnCheckedChangeListener(null);
                                        topSwitch.setChecked(false);
                                        topSwitch.setOnCheckedChangeListener(SingleChatOptionsActivity.this);
                                    }
                                }
                            }).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, new Void[0]);
    }
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.common_back_btn:
            {
                onBackPressed();
                break;
            }
            case R.id.chat_member_add_btn:
            case R.id.start_group_chat_rl:
            {
                openSelectContacter();
                break;
            }
            case R.id.chat_member_avatar_iv:
            case R.id.show_contact_info_rl:
            {
                openContacterInfo();
                break;
            }
            case R.id.search_chat_content_rl:
            {
                // Without a positive id the search is not opened and the tap does nothing.
                if (contacterId > 0) {
                    IntentUtil.openSearch(context, new SearchFromSpecifiedMsg(contacterId, -1));
                }
                break;
            }
            default:
                break;
        }
    }
    
    private void openSelectContacter()
    {
        Intent intent = new Intent(context, SelectContacterActivity.class);
        // The picker gets both this contact's id and the app user's id.
        intent.putExtra("extra_userid_list", new int[] {contacterId, MyApplication.getInstance().getAppUserId()});
        // A placeholder with the id and an empty name is built when no contact was loaded, so
        // SelectFromSingleChatAdd always receives a non-null Contacter. The placeholder also stays
        // in the field afterwards.
        if (contacter == null)
        {
            contacter = new Contacter();
            contacter.contacterId = contacterId;
            contacter.name = "";
        }
        intent.putExtra("extra_select_from", new SelectFromSingleChatAdd(contacterId, contacter));
        startActivity(intent);
    }
    
    private void openContacterInfo()
    {
        Intent intent = new Intent("com.sellelor.uc.action.viewContacter");
        // SINGLE_TOP reuses an instance already at the top of the stack instead of stacking
        // another. If nothing handles the action, the failure is logged and the tap has no effect.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("extra_contacter_id", contacterId);
        try
        {
            startActivity(intent);
        }
        catch (ActivityNotFoundException e)
        {
            LogUtil.e(logTag, "onClick->contacter activity not found, exception: %s", e.getMessage());
        }
    }
    
    @Override
    public void onBackPressed()
    {
        Intent intent = new Intent();
        // extra_is_top tells the caller the final pin state, including any reverts made by the
        // failure handlers.
        intent.putExtra("extra_is_top", topSwitch.isChecked());
        setResult(RESULT_OK, intent);
        super.onBackPressed();
        // Called after super.onBackPressed so the exit animation applies to this activity's
        // finish.
        overridePendingTransition(0, R.anim.push_bottom_out);
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Pairs with the registration in initViews. Without it, the receiver would keep a
        // reference to this activity's views after destroy.
        BroadcastHelper.unregisterLocalReceiver(receiver);
    }
    
    @Override
    protected void setStatusBarBg(Activity activity)
    {
        ActivityUtil.setStatusBarColor(activity, R.color.base_bg_dark_blue);
    }
    
    /**
     * Fetches the contact for the current contacterId when the cache had none. Its params are
     * ignored, and the id is read from the outer field.
     */
    class LoadContacterTask extends AsyncTask<Integer, Void, ReturnMessage>
    {
        ProgressDialog progressDialog = null;
        
        protected ReturnMessage queryContacter(Integer... params)
        {
            return ContacterCache.getInstance().getContacterInfo(contacterId);
        }
        
        @Override
        protected ReturnMessage doInBackground(Integer... params)
        {
            return queryContacter(params);
        }
        
        @Override
        protected void onPostExecute(ReturnMessage result)
        {
            applyResult(result);
        }
        
        protected void applyResult(ReturnMessage result)
        {
            if (progressDialog != null)
            {
                progressDialog.dismiss();
            }
            
            // On success the contacter field is replaced even by a null body, and the views are
            // updated only for a non-null one. On failure nothing changes and the name stays
            // blank.
            if (result.isSuccess())
            {
                contacter = (Contacter)result.body;
                if (contacter != null)
                {
                    nameView.setText(contacter.name);
                    AvatarUtil.loadAvatarFromUrl(avatarView, null, contacter.avatarUrl);
                }
            }
            
            super.onPostExecute(result);
        }
    }
    
}
