/*
 * Shows a conference's participants grouped by invite status and keeps that list current while the
 * screen is open. onCreate reads the conference and host flag from the intent, finds the views,
 * binds listeners and registers a receiver keyed by the conference id. The views must exist before
 * refreshParticipants runs, because it sets the title and the adapter. A reject, accept, update or
 * forward broadcast starts LoadConferenceTask, which fetches the conference off the UI thread and,
 * on success, rebuilds the list from it. Parts lacking a name or account are looked up locally,
 * and the remaining ids are synced in the background before the rows are redrawn.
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
import android.widget.TextView;

import com.sellelor.external.swipe.listview.SwipeMenuListView;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.adapter.ConferencePartAdapter;
import com.sellelor.uc.adapter.OnMemberDeleteListener;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.BroadcastHelper;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.biz.conf.Conference;
import com.sellelor.uc.biz.conf.ConferenceManager2;
import com.sellelor.uc.biz.conf.ConferencePart;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.ContacterCache;
import com.sellelor.uc.biz.msgmgr.Message;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PartStatusActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    public static final String TAG = "PartStatusActivity";

    TextView titleView;
    ImageView backButton;
    SwipeMenuListView listView;

    ConferencePartAdapter adapter;
    Conference conference;
    /**
     * Cleared and refilled in place by each refresh rather than replaced, and walked again after
     * the contact sync finishes.
     */
    List<ConferencePart> participants = new ArrayList<>();
    /**
     * Only read when the adapter is first built, so later changes to it would not reach the rows.
     */
    boolean hostInConference = false;

    BroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.part_conf_status);
        readExtras();
        initViews();
        bindListeners();
        registerReceiver();
    }

    private void readExtras() {
        Intent intent = getIntent();
        this.conference = (Conference) intent.getSerializableExtra("extra_conference");
        this.hostInConference = intent.getBooleanExtra("extra_is_host_in_conference", false);
        if (null != conference) {
            LogUtil.info(TAG, "processExtraData -> show image = %b", !this.conference.hideImage);
        }
    }

    private void registerReceiver() {
        if (null == conference) {
            return;
        }

        // Created only when a conference was passed in, so without one no broadcast can trigger a
        // reload.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (null == action) {
                    return;
                }

                if (action.equals("com.sellelor.uc.action.confReject") || action.equals("com.sellelor.uc.action.confAccept") ||
                        action.equals("com.sellelor.uc.action.confUpdate") || action.equals("com.sellelor.uc.action.confForward")) {
                    // Each matching broadcast starts its own fetch, so a quick burst of events can
                    // run several fetches on the common pool.
                    new LoadConferenceTask().executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
                    LogUtil.info(TAG, "Broadcast notify: " + action);
                }
            }
        };
        // The conference id becomes the source string, e.g. confId 42 registers under "42".
        String source = "" + conference.confId;
        BroadcastHelper.registerCustomActionReceiver(receiver, source);
    }

    private long getConfMessageId(long confId) {
        // The long id is narrowed to int before being combined with the meeting app id.
        return Message.makeKey(Constants.meetingAppId, (int) confId);
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
        listView.setOnItemClickListener(this);
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.common_back_btn);
        backButton.setVisibility(View.VISIBLE);

        titleView = (TextView) findViewById(R.id.common_title_tv);

        listView = (SwipeMenuListView) findViewById(R.id.conf_party_list_lv);

        refreshParticipants();
    }

    /**
     * Orders the list as in-conference (host first), then status 0, then partType 2 locals, then
     * status 2; parts with any other status are left out. Example: host (status 0), A (status 2),
     * B (status 1), C (partType 2) gives host, B, C, A and counts {1:2, 0:1, 2:1}.
     */
    private void refreshParticipants() {
        if (null == conference || conference.partList == null) {
            return;
        }
        // The title counts every part in partList, including any left out of the list below.
        titleView.setText(getString(R.string.conf_part_detail, conference.partList.size()));
        List<ConferencePart> tmpParts = conference.partList;
        List<ConferencePart> unknownList = new ArrayList<>();
        List<ConferencePart> inList = new ArrayList<>();
        List<ConferencePart> outList = new ArrayList<>();
        List<ConferencePart> localList = new ArrayList<ConferencePart>();
        // Sized for the worst case of every part needing a sync; only the first index slots are
        // filled.
        final int[] contacterIds = new int[tmpParts.size()];
        int index = 0;
        for (ConferencePart part : tmpParts) {
            // Local parts skip the contact lookup and the host check entirely.
            if (part.partType == 2) {
                localList.add(part);
                continue;
            }
            // Parts with userId 0 are never looked up; an id is queued for syncing only when the
            // name or account is missing and the local lookup fails. This lookup runs on the UI
            // thread and may query the DAO.
            if (part.userId != 0 && (part.detailName == null || part.account == null) && !lookUp(part)) {
                contacterIds[index++] = part.userId;
            }
            // The host is forced to status 1 and placed first, ahead of the status checks.
            if (conference.isHoster(part.userId)) {
                part.partStatus = 1;
                inList.add(0, part);
                continue;
            }
            if (part.partStatus == 0) {
                if (part.partType == 2) {
                    localList.add(part);
                } else {
                    unknownList.add(part);
                }
            } else if (part.partStatus == 1) {
                inList.add(part);
            } else if (part.partStatus == 2) {
                outList.add(part);
            }
        }
        // Locals are appended after the unknowns so they sit between the in and out groups.
        unknownList.addAll(localList);
        participants.clear();
        participants.addAll(inList);
        participants.addAll(unknownList);
        participants.addAll(outList);

        Map<Integer, Integer> statusMap = new HashMap<>();
        statusMap.put(1, inList.size());
        // The status-0 count includes the locals appended above.
        statusMap.put(0, unknownList.size());
        statusMap.put(2, outList.size());

        // The adapter is built once; later refreshes pass the new list and counts through update.
        if (adapter == null) {
            adapter = new ConferencePartAdapter(this, conference.hosterId, this.hostInConference, participants, R.layout.chat_member_item, !conference.hideImage);
            adapter.setOnMemberItemClickListener(new OnMemberDeleteListener() {
                @Override
                public void deleteMember(int position) {
                    // Swiping a row's delete action opens that row's swipe menu.
                    listView.smoothOpenMenu(position);
                }
            });
            adapter.setInviteStateMap(statusMap);
            listView.setAdapter(adapter);
        } else {
            adapter.setInviteStateMap(statusMap);
            adapter.update(participants);
        }

        // Trims the id array to the filled slots, e.g. 5 parts with 2 failed lookups yields 2 ids.
        loadContacters(Arrays.copyOf(contacterIds, index));
    }

    /** Copies the contacter's name, avatar and account onto the part, from the memory cache, else the local DAO; false when neither has it. */
    private static boolean lookUp(ConferencePart part) {
        Contacter contacter = ContacterCache.getInstance().getContacter(part.userId);
        if (contacter == null) {
            ReturnMessage ret = AppFactory.getContacterDAO().queryContacter(part.userId);
            // On a failed DAO query the part is left unchanged and stays queued for syncing.
            if (!ret.isSuccess()) {
                return false;
            }
            contacter = (Contacter) ret.body;
        }
        // All three fields are overwritten, even ones the part already had.
        part.detailName = contacter.name;
        part.avatarUrl = contacter.avatarUrl;
        part.account = contacter.account;
        return true;
    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled; other ids fall through.
        switch (v.getId()) {
            case R.id.common_back_btn: {
                super.onBackPressed();
                break;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ConferencePart part = (ConferencePart) adapter.getItem(position);
        openContacterCard(part);
    }

    private void openContacterCard(ConferencePart part) {
        // Parts without a positive user id open nothing.
        if (part == null || part.userId <= 0)
            return;

        // Resolved by action, so whichever activity declares it handles the card; with none, the
        // error is logged and the screen stays.
        Intent intent = new Intent("com.sellelor.uc.action.viewContacter");
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("extra_contacter_id", part.userId);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtil.error(TAG, "viewContacterCard->contacter activity not found, exception: %s", e.getMessage());
        }
    }

    private void loadContacters(final int[] contacterIds) {
        new AsyncTask<int[], Integer, Void>() {

            @Override
            protected Void doInBackground(int[]... params) {
                int[] contacterIds = params[0];
                // sync in batches of 100 ids
                if (contacterIds.length > 100) {
                    int batchSize = 100;
                    // Example: 250 ids give groupCount 2, so ids 0-99 and 100-199 go out in full
                    // batches and the 50 left from 200 go in a final call. Exactly 100 ids take
                    // the single-call branch below.
                    int groupCount = contacterIds.length / batchSize;
                    for (int i = 0; i < groupCount; i++) {
                        int[] members = new int[batchSize];
                        System.arraycopy(contacterIds, i * batchSize, members, 0, members.length);
                        ContacterCache.getInstance().fetchContacters(members);
                    }
                    if (contacterIds.length % batchSize != 0) {
                        int[] members = new int[contacterIds.length - groupCount * batchSize];
                        System.arraycopy(contacterIds, groupCount * batchSize, members, 0, members.length);
                        ContacterCache.getInstance().fetchContacters(members);
                    }
                } else {
                    ContacterCache.getInstance().fetchContacters(contacterIds);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Runs on the UI thread once syncing ends: the synced names and avatars are copied
                // onto the parts that still lack them, and the rows show them.
                if (adapter != null) {
                    // Parts still missing data after the sync stay blank; there is no further
                    // retry.
                    for (ConferencePart part : participants) {
                        if (part.userId != 0 && (part.detailName == null || part.account == null)) {
                            lookUp(part);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            }

        }.executeOnExecutor(ThreadPools.SERIAL_THREAD_POOL, contacterIds);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreate so the receiver no longer triggers reloads.
        BroadcastHelper.unregisterLocalReceiver(receiver);
    }

    @Override
    public boolean isEnableSildingFinishLayout() {
        return true;
    }

    @Override
    public boolean isLeftOnlySildingFinishLayout() {
        return true;
    }

    /**
     * Inner task that reads and replaces the activity's conference: the fetch runs on a worker
     * thread, the result is applied on the UI thread.
     */
    class LoadConferenceTask extends AsyncTask<Void, Void, ReturnMessage> {

        @Override
        protected ReturnMessage doInBackground(Void... params) {
            return fetchConference(params);
        }

        @Override
        protected void onPostExecute(ReturnMessage ret) {
            onConferenceLoaded(ret);
        }

        protected ReturnMessage fetchConference(Void... voids) {
            ReturnMessage ret = new ReturnMessage();
            // With no conference, an empty ReturnMessage comes back without any fetch.
            if (null == conference)
                return ret;
            LogUtil.debug(TAG, "EVENTTASK getConf");
            // At most two attempts are made: this one and a single retry if it fails.
            ret = ConferenceManager2.getInstance().getConf(conference.confId, 0L, null);
            if (!ret.isSuccess()) {
                LogUtil.debug(TAG, "EventTask->getConf failed, will try again");
                ret = ConferenceManager2.getInstance().getConf(conference.confId, 0L, null);
            }
            if (ret.isSuccess()) {
                // update the stored message of this conference
                AppFactory.getMessageDAO().updateState(getConfMessageId(conference.confId), Constants.CONF_INVITE_TYPE, 4);
            }
            return ret;
        }

        protected void onConferenceLoaded(ReturnMessage result) {
            super.onPostExecute(result);
            if (result.isSuccess()) {
                // On failure the current list is kept unchanged.
                conference = (Conference) result.body;
                refreshParticipants();
            }
        }
    }
}
