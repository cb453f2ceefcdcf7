package com.sellelor.uc.activity.msgmgr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.activity.MainActivity;
import com.sellelor.uc.activity.search.SearchFromSession;
import com.sellelor.uc.adapter.SessionListAdapter;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.BroadcastHelper;
import com.sellelor.uc.base.util.DeviceUtil2;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.IntentUtil;
import com.sellelor.uc.base.widget.PopupWindowCreator;
import com.sellelor.uc.biz.msgmgr.ChatSessionHelper;
import com.sellelor.uc.biz.msgmgr.SessionInfo;
import com.sellelor.uc.biz.msgmgr.SessionMgr;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 会话列表 (the first tab of the main screen): the user's conversations, latest first. The list is
 * read from the local store, then brought up to date from the server; it reloads when a session
 * is added, changed or pinned. A tap opens the conversation.
 */
public class SessionListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private static final String TAG = "SessionListActivity";

    /** How many sessions the list reads from the local store. */
    static final int PAGE_SIZE = 500;

    static final String[] RELOAD_ACTIONS = {"com.sellelor.uc.action.newSession",
            "com.sellelor.uc.action.session.changed", "com.sellelor.uc.action.topsession"};

    /** The sessions last shown, for screens that offer recent chats (the contact picker). */
    private static final List<SessionInfo> sessionList = Collections.synchronizedList(new ArrayList<SessionInfo>());

    private ListView listView;
    private SessionListAdapter adapter;
    private BroadcastReceiver reloadReceiver;

    public static List<SessionInfo> getSessionList() {
        synchronized (sessionList) {
            return new ArrayList<SessionInfo>(sessionList);
        }
    }

    /** Forgets the shown sessions (the user logs out). */
    public static void clearSessionList() {
        sessionList.clear();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msg_session_list);
        listView = (ListView) findViewById(R.id.msg_session_list_view);
        adapter = new SessionListAdapter(this);
        adapter.setSessions(getSessionList());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        initMenuAndSearch();

        reloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                new LoadTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        };
        IntentFilter filter = new IntentFilter();
        for (String action : RELOAD_ACTIONS) {
            filter.addAction(action);
        }
        BroadcastHelper.registerLocalReceiver(reloadReceiver, filter);
        BroadcastHelper.registerActionDataReceiver(this, reloadReceiver, "com.sellelor.uc.action.titleUpdate", "gnet://com.sellelor.uc/message/");
        new LoadTask(true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onResume() {
        super.onResume();
        new LoadTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onDestroy() {
        if (reloadReceiver != null) {
            BroadcastHelper.unregisterLocalReceiver(reloadReceiver);
            reloadReceiver = null;
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int index = position - listView.getHeaderViewsCount();
        SessionInfo info = (SessionInfo) adapter.getItem(index);
        if (info != null) {
            ChatSessionHelper.startSession(this, info);
        }
    }

    /** Scrolls to the first conversation with unread messages (the tab was tapped again). */
    public void scrollToFirstUnread() {
        int position = adapter.findFirstUnread();
        if (position >= 0) {
            listView.setSelection(position + listView.getHeaderViewsCount());
        }
    }

    /**
     * The title's "+" opens the menu (start chat, add conference, new library, scan), the search bar the
     * conversation search; a long press on a row offers to delete the conversation.
     */
    private void initMenuAndSearch() {
        final ImageView menuButton = (ImageView) findViewById(R.id.common_option_btn);
        final PopupWindowCreator menu = new PopupWindowCreator(this, R.layout.msg_menu_popup_bg, R.layout.msg_menu_popup,
                findViewById(R.id.msg_menu_mask), menuButton, DeviceUtil2.getStatusBarHeight(this), false);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menu.toggleMenu(false);
            }
        });
        findViewById(R.id.common_search_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtil.openSearch(SessionListActivity.this, new SearchFromSession());
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final SessionInfo info = (SessionInfo) adapter.getItem(position - listView.getHeaderViewsCount());
                if (info == null) {
                    return false;
                }
                DialogHelper.showItemsDialog(info.getSessionTitle(), new String[] { getString(R.string.msg_del_menu_title),
                        getString(R.string.msg_cancel_menu_title) }, SessionListActivity.this, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            new DeleteTask(info).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            dialog.cancel();
                        }
                    }
                });
                return true;
            }
        });
    }

    void showSessions(List<SessionInfo> sessions) {
        synchronized (sessionList) {
            sessionList.clear();
            sessionList.addAll(sessions);
        }
        adapter.setSessions(sessions);
    }

    /** Hides a conversation from the list (SessionMgr.delSessionMsg), then reads the list again. */
    private class DeleteTask extends AsyncTask<Void, Void, Integer> {
        private final SessionInfo info;

        DeleteTask(SessionInfo info) {
            this.info = info;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            return SessionMgr.getInstance().delSessionMsg(info);
        }

        @Override
        protected void onPostExecute(Integer errorCode) {
            if (errorCode == 0) {
                new LoadTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                LogUtil.w(TAG, "DeleteTask->delete session failed: %d", errorCode);
                DialogHelper.showToastWithContext(getString(R.string.msg_delete_failure_msg), SessionListActivity.this, false);
            }
        }
    }

    /** Reads the stored sessions; with sync, first pulls the changed ones from the server. */
    private class LoadTask extends AsyncTask<Void, List<SessionInfo>, List<SessionInfo>> {
        private final boolean sync;

        LoadTask(boolean sync) {
            this.sync = sync;
        }

        @Override
        protected List<SessionInfo> doInBackground(Void... params) {
            if (sync) {
                publishProgress(readLocal());
                ReturnMessage result = SessionMgr.getInstance().pullUpdateSessionList();
                if (result == null || !result.isSuccess()) {
                    LogUtil.w(TAG, "LoadTask->pull updated sessions failed: %s", result);
                }
            }
            return readLocal();
        }

        private List<SessionInfo> readLocal() {
            ReturnMessage result = SessionMgr.getInstance().getSessionListFromLocal(0L, 0L, PAGE_SIZE);
            if (result != null && result.isSuccess() && result.body instanceof List) {
                return (List<SessionInfo>) result.body;
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(List<SessionInfo>... values) {
            if (values.length > 0 && values[0] != null) {
                showSessions(values[0]);
            }
        }

        @Override
        protected void onPostExecute(List<SessionInfo> sessions) {
            if (sessions != null && !isFinishing()) {
                showSessions(sessions);
                if (getParent() instanceof MainActivity) {
                    ((MainActivity) getParent()).updateUnreadCount(); // the message tab's badge
                }
            }
        }
    }
}
