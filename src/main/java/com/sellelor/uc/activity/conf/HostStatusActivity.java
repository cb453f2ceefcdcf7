/*
 * Shows a conference's participants to its host, grouped by how they answered the invitation, and
 * keeps that list current while the screen is visible. onCreate reads the Conference from the
 * launching intent, builds the views and hands the conference to configureMemberslist. That method
 * sorts the parts into one ordered list plus a per-status count map for ConferencePartAdapter.
 * Between onStart and onStop a receiver listens for accept, reject and update actions. Each one
 * starts EventTask, which fetches the conference again, marks the related invite messages and, on
 * success, passes the fetched conference back through configureMemberslist on the main thread.
 * Tapping a row opens that member's contact card.
 */
package com.sellelor.uc.activity.conf;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sellelor.external.swipe.listview.SwipeMenu;
import com.sellelor.external.swipe.listview.SwipeMenuListView;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.adapter.ConferencePartAdapter;
import com.sellelor.uc.adapter.OnMemberDeleteListener;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.BroadcastUtil;
import com.sellelor.uc.base.util.DeleteSwipeMenuCreator;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.base.util.VerifyUtil;
import com.sellelor.uc.biz.conf.Conference;
import com.sellelor.uc.biz.conf.ConferenceMgrImpl;
import com.sellelor.uc.biz.conf.ConferencePart;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.msgmgr.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HostStatusActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener
{
    public static final String TAG = HostStatusActivity.class.getSimpleName();

    SwipeMenuListView mMemberListView;
    /**
     * Read from the "extra_conference" intent extra and used by InitView, the first
     * configureMemberslist pass and EventTask. It may be null, in which case the list stays empty
     * and EventTask returns a fresh ReturnMessage without making a request.
     */
    Conference mConference;
    ConferencePartAdapter mConferencePartAdapter;
    Context mInstance;
    /**
     * Holds startTime in the high 32 bits and confId in the low 32 bits, as built by
     * createmConfKey.
     */
    private long mConfKey;
    ImageView backButton;
    TextView tipsTextView;
    TextView acceptText;
    TextView rejectText;
    TextView undoText;
    TextView emailHostTitleTV;
    TextView emailHostTV;
    ListView mMemberListAcceptView;
    ListView mMemberListRejectView;
    ListView mMemberListUndoView;
    ConferencePartAdapter mConferenceRejectPartAdapter;
    ConferencePartAdapter mConferenceUndoPartAdapter;
    ConferencePartAdapter mConferenceAcceptPartAdapter;
    /**
     * The list handed to the adapter. configureMemberslist clears and refills this same instance
     * on every pass.
     */
    List<ConferencePart> memberList = new ArrayList<ConferencePart>();
    int memailNum;
    BroadcastReceiver mReceivers;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.host_conf_status);
        mInstance = this;
        mConference = (Conference) getIntent().getSerializableExtra("extra_conference");
        // mConference must be read before InitView, which uses its part count for the title.
        // InitView must run before configureMemberslist and initListener, because both use
        // mMemberListView.
        InitView();
        configureMemberslist(mConference);
        initListener();
    }
    
    @Override
    protected void onStart()
    {
        // A new receiver is created on each start and removed in onStop, so reloads only happen
        // while the activity is visible.
        registerPartStateReceiver();
        super.onStart();
    }
    
    private void registerPartStateReceiver() 
    {
        mReceivers = new BroadcastReceiver()
        {
            
            @Override
            public void onReceive(Context context, Intent intent)
            {
                String action = intent.getAction();
                if ("com.sellelor.uc.action.confReject".equals(action) || "com.sellelor.uc.action.confAccept".equals(action) || "com.sellelor.uc.action.confUpdate".equals(action))
                {
                    // All three actions trigger the same full reload, and nothing from the
                    // broadcast's extras is read.
                    new EventTask().executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
                }
                
            }
        };
        BroadcastUtil.registerConfCancelReceiver(mInstance, mReceivers);
    }
    
    private long getChatSessionID(int confId)
    {
        return Message.makeKey(Constants.meetingAppId, confId);
    }

    /**
     * Example: confId 7 and startTime 3 give (3 << 32) | 7 = 12884901895. EventTask casts this
     * back to int, which keeps only the low 32 bits, i.e. 7.
     */
    private void createmConfKey(int confId, long startTime)
    {
        mConfKey = (startTime << 32) | confId;
    }
    
    @Override
    protected void onStop()
    {
        BroadcastUtil.unregisterReceiver(mReceivers);
        super.onStop();
    }

 

    private void initListener()
    {
        backButton.setOnClickListener(this);
        mMemberListView.setOnItemClickListener(this);
    }

    private void InitView()
    {

        backButton = (ImageView) findViewById(R.id.common_back_btn);
        backButton.setVisibility(View.VISIBLE);
        tipsTextView=(TextView)findViewById(R.id.common_title_tv);
        int partySize = 0;
        // The count comes only from the intent's conference, so refreshes by EventTask leave this
        // title unchanged.
        if (mConference != null && !VerifyUtil.isNullOrEmpty(mConference.partList))
        {
            partySize = mConference.partList.size();
        }
        tipsTextView.setText(getString(R.string.conf_part_detail, partySize));
        mMemberListView = (SwipeMenuListView) findViewById(R.id.conf_party_list_lv);
        DeleteSwipeMenuCreator creator = new DeleteSwipeMenuCreator(mInstance);
        mMemberListView.setMenuCreator(creator);
        mMemberListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener1()
        {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index)
            {
                // Only menu item index 0 is acted on; every index is still reported as handled by
                // returning true.
                switch (index)
                {
                    case 0: // delete
                        deleteConfPart(position);
                        break;
                }
                return true;
            }
        });
    }

    private void deleteConfPart(int position)
    {
        
    }

    /**
     * The parameter shadows the mConference field. On a refresh it is the conference fetched by
     * EventTask, while the field keeps the one from the intent.
     */
    private void configureMemberslist(Conference mConference)
    {
        List<ConferencePart> members; 
        if(mConference!=null)
        {
            
            // Set here so EventTask can derive the chat session key, and only when a non-null
            // conference is passed.
            createmConfKey(mConference.confId, mConference.startTime);
            members=mConference.partList;
            
            List<ConferencePart> noDoMembers = new ArrayList<ConferencePart>();
            List<ConferencePart> acceptMembers = new ArrayList<ConferencePart>();
            List<ConferencePart> rejectMembers = new ArrayList<ConferencePart>();
            List<ConferencePart> outEmailMembers = new ArrayList<ConferencePart>();
            for (ConferencePart part : members)
            {
                // The host goes to the front of the accepted group whatever its partStatus is.
                if(mConference.isHoster(part.userId))
                {
                    acceptMembers.add(0, part);
                    continue;
                }
                // partType 2 parts skip both the name lookup and the status check; they are shown
                // after the pending members.
                if (part.partType == 2)
                {
                    outEmailMembers.add(part);
                    continue;
                }
                // Fills a missing display name from the local contacts store. This query runs on
                // the calling thread, which is the main thread in both callers.
                if (part.detailName == null && part.userId != 0)
                {
                    ReturnMessage rm = AppFactory.getContacterDAO().queryContacter(part.userId);
                    if (rm.isSuccess())
                    {
                        Contacter contacter = (Contacter) rm.body;
                        part.detailName = contacter.name;
                    }
                }
                
                // A part whose partStatus is not 0, 1 or 2 matches no branch and is left out of
                // memberList.
                if(part.partStatus==0)
                {
                    if (part.partType != 2)
                    {
                        noDoMembers.add(part);
                    }
                    else
                    {
                        outEmailMembers.add(part);

                    }
                    continue;
                }
                else if (part.partStatus == 1)
                {
                    acceptMembers.add(part);
                    continue;
                }
                else if (part.partStatus == 2)
                {
                    rejectMembers.add(part);
                    continue;
                }

                
            }
            
            // The resulting order is: host, other accepted members, pending members, partType 2
            // members, rejected members.
            noDoMembers.addAll(outEmailMembers);
            memberList.clear();
            memberList.addAll(0, acceptMembers);
            memberList.addAll(memberList.size(), noDoMembers);
            memberList.addAll(memberList.size(), rejectMembers);
            // invite state (1 accepted, 0 pending, 2 rejected) -> member count
            Map<Integer, Integer> inviteStateMap = new HashMap<Integer, Integer>();
            // The pending count includes the partType 2 members, since they were merged into
            // noDoMembers just above. Example: host plus one accepted, one pending, two partType 2
            // and one rejected give {1: 2, 0: 3, 2: 1}.
            inviteStateMap.put(1, acceptMembers.size());
            inviteStateMap.put(0, noDoMembers.size());
            inviteStateMap.put(2, rejectMembers.size());
            // The adapter is built only once, with the first conference's hosterId. Later passes
            // only push the new counts and the refilled list.
            if (mConferencePartAdapter==null)
            {
                mConferencePartAdapter = new ConferencePartAdapter(mInstance, mConference.hosterId, false, memberList, R.layout.chat_member_item);
                mConferencePartAdapter.setOnMemberItemClickListener(new OnMemberDeleteListener()
                {

                    // The adapter's delete callback only opens the swipe menu on that row; the
                    // menu's own item handler then decides what happens.
                    @Override
                    public void deleteMember(int position)
                    {
                        mMemberListView.smoothOpenMenu(position);
                    }
                });
                mConferencePartAdapter.setInviteStateMap(inviteStateMap);
                mMemberListView.setAdapter(mConferencePartAdapter);
            }
            else
            {
                mConferencePartAdapter.setInviteStateMap(inviteStateMap);
                mConferencePartAdapter.update(memberList);
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        switch (id)
        {
        case R.id.common_back_btn:
            super.onBackPressed();
            break;
        }
    }

    @Override
    public boolean isEnableSildingFinishLayout()
    {
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {

        ConferencePart item = (ConferencePart) mConferencePartAdapter.getItem(position);
        viewContacterCard(item);
    }
    
    private void viewContacterCard(ConferencePart conferencePart)
    {
        // Members without a positive userId have no contact card, so tapping them does nothing.
        if (conferencePart != null && conferencePart.userId > 0)
        {
            // Uses an implicit action. If no activity handles it, the exception is logged and the
            // tap is ignored.
            Intent contacterIntent = new Intent("com.sellelor.uc.action.viewContacter");
            contacterIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            contacterIntent.putExtra("extra_contacter_id", conferencePart.userId);
            try
            {
                startActivity(contacterIntent);
            }
            catch (ActivityNotFoundException e)
            {
                LogUtil.e(TAG, "viewContacterCard->contacter activity not found, exception: %s", e.getMessage());
            }
        }
    }
    /**
     * Background reload started by the receiver. doInBackground does the fetch and the database
     * write, and onPostExecute updates the views on the main thread.
     */
    class EventTask extends AsyncTask<Void, Void, ReturnMessage>
    {

        @Override
        protected ReturnMessage doInBackground(Void... params)
        {
            ReturnMessage rm = new ReturnMessage();
            if(mConference==null)
                return rm;

            // A failed fetch is retried once, straight away, with the same arguments.
            rm = ConferenceMgrImpl.getInstance().getConf(mConference.confId, 0L, null, null);
            if (!rm.isSuccess())
            {
                LogUtil.d(TAG, "EventTask->getConf failed, will try again");
                rm = ConferenceMgrImpl.getInstance().getConf(mConference.confId, 0L, null, null);
            }
            
            if (rm.isSuccess())
            {
                // The (int) cast keeps the low 32 bits of mConfKey, which is confId, so the
                // session key is built from confId alone. State 4 is written for CONF_INVITE_TYPE
                // messages of that session.
                AppFactory.getMessageDAO().updateState(getChatSessionID((int)mConfKey), Constants.CONF_INVITE_TYPE, 4);
            }
            
            return rm;
        }

        @Override
        protected void onPostExecute(ReturnMessage result)
        {
            super.onPostExecute(result);
            // A failed result leaves the shown list as it was.
            if(result.isSuccess())
            {
                configureMemberslist((Conference)result.body);
            }
        }
    }
}
