/*
 * Shows the current user's "me" page: avatar, presence status, a new-version badge, and rows that
 * lead to settings, feedback, task features and conference settings. onCreate binds views, hides
 * rows that the user's config turns off, and registers a local upgrade broadcast receiver and a
 * PresenceManager listener; onDestroy removes both. The status comes from PresenceManager's cached
 * value or, when there is none, from a request answered through onPresenceChanged. Picking a new
 * status in UserStatusActivity (request 1) updates both the view and PresenceManager. Each
 * onResume reloads the user's contact record on a background pool to refresh the avatar.
 */
package com.sellelor.uc.activity.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.tasksdk.api.TaskAPI;
import com.sellelor.tasksdk.core.UserSession;
import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.activity.contact.ContacterCardActivity;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.presence.PresenceManager;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.base.util.BroadcastHelper;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.base.widget.CircleImageView;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.ContacterCache;
import com.sellelor.uc.biz.settings.AppBootstrap;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.thrift.PresenceType;

import java.util.List;

public class MeActivity extends BaseActivity implements View.OnClickListener, PresenceManager.PresenceListener
{
    private TextView titleView;

    private ImageView backButton;

    private RelativeLayout avatarLayout;

    private RelativeLayout settingLayout;
    
    private RelativeLayout todoAchieveLayout;
    
    private RelativeLayout tudouSettingLayout;
    
    private RelativeLayout confSettingLayout;
    
    private RelativeLayout statusLayout;
    
    private RelativeLayout feedBackLayout;
    
    private TextView statusView;
    
    private ImageView newVersionPromptView;
    
    private CircleImageView avatarView;
    
    /**
     * Receiver for the local upgrade action; kept in a field so onDestroy can unregister it.
     */
    private BroadcastReceiver upgradeReceiver;
    
    /**
     * Id of the signed-in app user, read once in initViews; used for presence lookups, for
     * filtering presence callbacks and for opening the contact card.
     */
    private int appUserId;
    
    /**
     * Last presence shown; while null, tapping the status row requests the presence again instead
     * of opening the status picker.
     */
    private PresenceType presenceType;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_me_info);
        initViews();
        setListeners();
        registerUpgradeReceiver();
        // The listener is added once the views are bound, because its callback writes to
        // statusView.
        PresenceManager.getInstance().addListener(this);
    }

    private void initViews()
    {
        avatarView = (CircleImageView)findViewById(R.id.avatar_iv);
        backButton = (ImageView)findViewById(R.id.common_back_btn);
        titleView = (TextView)findViewById(R.id.common_title_tv);
        statusView = (TextView)findViewById(R.id.setting_me_status);
        avatarLayout = (RelativeLayout)findViewById(R.id.avatar_layout);
        avatarView.setOnClickListener(this);
        settingLayout = (RelativeLayout)findViewById(R.id.setting_layout);
        tudouSettingLayout = (RelativeLayout)findViewById(R.id.tudou_setting_layout);
        confSettingLayout=(RelativeLayout)findViewById(R.id.conf_setting_layout);
        todoAchieveLayout = (RelativeLayout)findViewById(R.id.todo_achieve_layout);
        feedBackLayout = (RelativeLayout)findViewById(R.id.feedBack_layout);
        statusLayout = (RelativeLayout)findViewById(R.id.status_layout);
        
        // When presence is disabled (the chat module of the user's config is off), the status row
        // and its divider are hidden together.
        UserInfo presenceUser = MyApplication.getInstance().getCurrentUser();
        if (presenceUser != null && !presenceUser.getConfig().isChatEnabled())
        {
            statusLayout.setVisibility(View.GONE);
            findViewById(R.id.line).setVisibility(View.GONE);  
        }
        newVersionPromptView = (ImageView)findViewById(R.id.new_version_prompt_iv);
        backButton.setVisibility(View.VISIBLE);
        titleView.setText(R.string.me);
        
        appUserId = MyApplication.getInstance().getAppUserId();
        // Uses the cached presence when there is one; otherwise it asks PresenceManager, and the
        // answer arrives through onPresenceChanged.
        PresenceType presence_type = PresenceManager.getInstance().getPresence(appUserId);
        if (presence_type != null)
        {
            showPresence(presence_type);
        }
        else
        {
            PresenceManager.getInstance().requestPresence(new int[] {appUserId});
        }
        
        UserInfo user = MyApplication.getInstance().getCurrentUser();
        if (user != null && user.config != null)
        {
            if (!user.config.isTodoEnabled())
            {
                todoAchieveLayout.setVisibility(View.GONE);
                tudouSettingLayout.setVisibility(View.GONE);
            }
            
            if (!user.config.isConfEnabled())
            	confSettingLayout.setVisibility(View.GONE);
        }

        // Sets the badge's first state; later changes come through the upgrade receiver.
        updateNewVersionPrompt();
    }

    private void setListeners()
    {
        avatarView.setOnClickListener(this);
        backButton.setOnClickListener(this);
        avatarLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
        statusLayout.setOnClickListener(this);
        feedBackLayout.setOnClickListener(this);
        todoAchieveLayout.setOnClickListener(this);
        tudouSettingLayout.setOnClickListener(this);
        confSettingLayout.setOnClickListener(this);
    }

    private void registerUpgradeReceiver()
    {
        upgradeReceiver = new BroadcastReceiver()
        {
            public void onReceive(Context context, Intent intent)
            {
                // Only the upgrade action updates the badge, and each one re-checks whether an
                // upgrade is needed.
                if ("com.sellelor.uc.action.upgrade".equals(intent.getAction()))
                {
                    updateNewVersionPrompt();
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.sellelor.uc.action.upgrade");
        // Registered as a local broadcast receiver and unregistered in onDestroy.
        BroadcastHelper.registerLocalReceiver(upgradeReceiver, intentFilter);
    }

    @Override
    public void onPresenceChanged(boolean succ, List<PresenceManager.PresenceInfo> presenceList)
    {
        // A null or empty list changes nothing, whatever the value of succ.
        if (presenceList == null || presenceList.isEmpty())
        {
            return;
        }
        
        // Only the first entry is examined. Example: a list for users [5, 7] with appUserId 7 is
        // ignored, because entry 0 is user 5.
        PresenceManager.PresenceInfo presenceInfo = presenceList.get(0);
        if (presenceInfo.userId == appUserId)
        {
            showPresence(presenceInfo.presence);
        }
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        // A new task runs on each resume on the common pool; it takes no real parameters, since it
        // reads appUserId directly.
        new ContacterLoadTask().executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, new Integer[0]);
    }
    
    private void showAvatar(Contacter contacter)
    {
        AvatarUtil.loadAvatarFromUrl(avatarView, null, contacter.avatarUrl);
    }

    /**
     * Stores the presence so the status row can pass it to UserStatusActivity, then sets the
     * status text and the icon on the left.
     */
    private void showPresence(PresenceType presence)
    {
        this.presenceType = presence;
        statusView.setText(AvatarUtil.getPresenceText(this, presence));
        statusView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(PresenceManager.getPresenceIcon(presence)), null, null, null);
    }
    
    
    private void updateNewVersionPrompt()
    {
        // The badge is shown when the server's version (Constants.NEW_VERSION) is newer than this
        // one, ignored versions included.
        if (AppBootstrap.needUpgrade(Constants.NEW_VERSION, false))
            newVersionPromptView.setVisibility(View.VISIBLE);
        else
            newVersionPromptView.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy()
    {
        // Removes the receiver and the presence listener registered in onCreate, so neither calls
        // back into a destroyed activity.
        super.onDestroy();
        BroadcastHelper.unregisterLocalReceiver(upgradeReceiver);
        
        PresenceManager.getInstance().removeListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.common_back_btn:
                finish();
                break;
                
            case R.id.avatar_layout:
            case R.id.avatar_iv:
                Intent intent = new Intent(this, ContacterCardActivity.class);
                intent.putExtra("extra_contacter_id", appUserId);
                // setFlags replaces any other flags with SINGLE_TOP, so an open contact card that
                // is already on top is reused.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP); 
                startActivity(intent);
                break;

            case R.id.setting_layout:
                startActivity(new Intent(this, SettingsActivity.class));
                break;

            case R.id.status_layout:
                if (presenceType != null) {
                    Intent statusIntent = new Intent(this, UserStatusActivity.class);
                    statusIntent.putExtra("extra_data", presenceType);
                    // Request code 1 is matched in onActivityResult to apply the chosen status.
                    startActivityForResult(statusIntent, 1);
                } else{
                    PresenceManager.getInstance().requestPresence(new int[] {appUserId});
                }
                break;

            case R.id.todo_achieve_layout:
                // Achievements are shown for the id of the TaskAPI user session, not for
                // appUserId.
                TaskAPI.getInstance().showAchieve(this, UserSession.getInstance().getUserId());
                break;

            case R.id.feedBack_layout:
                startActivity(new Intent(this, FeedBackActivity.class));
                break;
               
            case R.id.tudou_setting_layout:
                TaskAPI.getInstance().showSettings(this);
                break;
   
            case R.id.conf_setting_layout:
                Intent conf = new Intent(MeActivity.this, ConfSettingActivity.class);
                startActivity(conf);
                break;
              
            default:
                break;
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // Expects a non-null result intent carrying a "status" extra; the new status goes to the
        // view, to the cached presence for appUserId, and to this user's own presence.
        if (requestCode == 1 && resultCode == RESULT_OK)
        {
            PresenceType presence = (PresenceType) intent.getSerializableExtra("status");
            showPresence(presence);
            PresenceManager.getInstance().setPresence(appUserId, presence);
            PresenceManager.getInstance().setMyPresence(presence);
        }
    }

    /**
     * Fetches the user's Contacter from ContacterCache off the main thread and applies the result
     * on it.
     */
    class ContacterLoadTask extends AsyncTask<Integer, Void, ReturnMessage>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected ReturnMessage doInBackground(Integer... params)
        {
            return loadContacter(params);
        }
        
        @Override
        protected void onPostExecute(ReturnMessage result)
        {
            onContacterLoaded(result);
        }

        protected ReturnMessage loadContacter(Integer... params)
        {
            return ContacterCache.getInstance().getContacterInfo(appUserId);
        }

        protected void onContacterLoaded(ReturnMessage result)
        {
            // A success with a body loads the avatar; a success without a body shows an error
            // dialog whose dismissal finishes the activity; a failed result shows nothing.
            if (result.isSuccess())
            {
                Contacter contacter = (Contacter) result.body;
                if (contacter != null)
                {
                    showAvatar(contacter);
                }
                else
                {
                    DialogHelper.showProgressResultCode(MeActivity.this, getString(R.string.common_get_contact_card_failure), -1, new DialogInterface.OnDismissListener()
                            {
                                @Override
                                public void onDismiss(DialogInterface arg0)
                                {
                                    finish();
                                }
                            });
                }
            }
            super.onPostExecute(result);
        }
    }
}
