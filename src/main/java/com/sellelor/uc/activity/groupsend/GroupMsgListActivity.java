/*
 * Shows a paged list of group-sent messages fetched from CloudFaqService on a shared thread pool,
 * and lets the user play a voice message, open an image or file, delete one message, clear all of
 * them, or start a new group send. Paging state lives in queryTime and lastMsgId. When both are
 * zero, the query fetches a first page that replaces the adapter's list; a positive lastMsgId,
 * taken from the last row, appends the next page. A long press stores selectedPosition, and the
 * confirmed delete passes it to DeleteMessagesTask. Each task applies its result on the UI thread
 * in handleResult, which also switches between the list, empty and loading views.
 */
package com.sellelor.uc.activity.groupsend;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sellelor.external.pulltorefresh.library.PullToRefreshBase;
import com.sellelor.external.pulltorefresh.library.PullToRefreshListView;
import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.activity.chat.ViewImageActivity;
import com.sellelor.uc.activity.chat.ChatDialogListener;
import com.sellelor.uc.activity.chat.VoicePlayer;
import com.sellelor.uc.activity.select.SelectContacterActivity;
import com.sellelor.uc.activity.select.SelectFromGroupSendMsg;
import com.sellelor.uc.api.service.CloudFaqService;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.IntentUtil;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.biz.cloud.CloudFileUtil;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.CloudFileContent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class GroupMsgListActivity extends BaseActivity implements View.OnClickListener, ChatDialogListener {
    private TextView titleView;
    private PullToRefreshListView listView;

    private ImageView backButton, moreButton;

    /**
     * Paging cursor sent with every query. A lastMsgId of 0 makes handleResult replace the list,
     * and a positive one makes it append.
     */
    private long queryTime, lastMsgId;
    private GroupMsgListAdapter adapter;

    private VoicePlayer voicePlayer;
    private View loadingView, emptyView;

    private Button sendButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.uc_group_send_list);
        initViews();
        loadMessages();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Restart from the first page so the result replaces the current list rather than being
        // appended to it.
        queryTime = lastMsgId = 0L;
        new QueryMessagesTask().executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.common_title_tv);
        titleView.setText(getString(R.string.uc_group_msg_send_title));

        backButton = (ImageView) findViewById(R.id.common_back_btn);
        backButton.setVisibility(View.VISIBLE);
        loadingView = findViewById(R.id.common_loading_area);
        moreButton = (ImageView) findViewById(R.id.common_more_btn);
        moreButton.setOnClickListener(this);
        emptyView = findViewById(R.id.empty);

        sendButton = (Button) findViewById(R.id.uc_group_send_btn);

        listView = (PullToRefreshListView) findViewById(R.id.listview);
        adapter = new GroupMsgListAdapter(this);
        listView.setAdapter(adapter);

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                queryTime = lastMsgId = 0L;
                new QueryMessagesTask().executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up uses the id of the last shown message as the cursor; with an empty
                // adapter position is -1 and no query is started.
                final int position = adapter.getCount() - 1;
                if (position >= 0) {
                    lastMsgId = adapter.getMessage(position).id;
                    new QueryMessagesTask().executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
                }
            }
        });

        backButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);

        listView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // ListView positions count header views, so they are subtracted before indexing
                // the adapter; with one header, clicked position 1 becomes message 0.
                position -= listView.getRefreshableView().getHeaderViewsCount();
                int itemType = adapter.getItemViewType(position);
                Message message = adapter.getMessage(position);

                // view types of GroupMsgListAdapter
                if (itemType == 4) {
                    // While a player is already playing, the clicked message goes to that player;
                    // otherwise a new player is built on the clicked row's record view.
                    if (voicePlayer != null && voicePlayer.isPlaying()) {
                        voicePlayer.playOrPauseMessage(message);
                    } else {
                        playVoice(view, message);
                    }
                } else if (itemType == 3) {
                    // Type 3 opens the image viewer, 5 previews a cloud file, 6 opens file
                    // receive; other types do nothing on click.
                    openImage(message, 0);
                } else if (itemType == 5) {
                    CloudFileUtil.previewCloudFile(GroupMsgListActivity.this,
                            (CloudFileContent) message.getContent());
                } else if (itemType == 6) {
                    IntentUtil.openFileReceive(GroupMsgListActivity.this,
                            message);
                }
            }
        });

        listView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
                position -= listView.getRefreshableView().getHeaderViewsCount();
                // Kept for the delete confirmation, which reads it later in onDialogButtonClick.
                selectedPosition = position;

                List<Integer> menuItems = new ArrayList<Integer>(2);
                menuItems.add(R.string.msg_del_menu_title);
                menuItems.add(R.string.msg_cancel_menu_title);
                // The chosen item comes back through onDialogButtonClick, identified by its string
                // resource id.
                DialogHelper.showMsgMenu(null, menuItems,
                        GroupMsgListActivity.this,
                        GroupMsgListActivity.this, false);

                // Returning true consumes the long press so no item click follows it.
                return true;
            }
        });
    }

    private void loadMessages() {
        new QueryMessagesTask().executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.common_back_btn:
                onBackPressed();
                break;
            case R.id.common_more_btn:
                // The clear-all choice is handled in onDialogButtonClick like the long-press menu.
                List<Integer> menuItems = new ArrayList<Integer>(2);
                menuItems.add(R.string.uc_group_msg_clear_all);
                menuItems.add(R.string.msg_cancel_menu_title);
                DialogHelper.showMsgMenu(null, menuItems,
                        this, this, false);
                break;
            case R.id.uc_group_send_btn:
                Intent intent = new Intent(this, SelectContacterActivity.class);
                intent.putExtra("extra_select_from", new SelectFromGroupSendMsg());
                // Integer.MAX_VALUE puts no practical cap on how many contacts can be picked.
                intent.putExtra("extra_member_count_limit",
                        Integer.MAX_VALUE);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    private int selectedPosition;

    @Override
    public void onDialogButtonClick(Dialog dialog, int menuItem) {
        // Both menus arrive here; the cancel item matches no case and only leads to the dismissal
        // below.
        switch (menuItem) {
            case R.string.uc_group_msg_clear_all:
                DialogHelper.showCustomAlertMessageWithColors(null,
                        getString(R.string.uc_group_msg_clear_all_confirm),
                        getString(R.string.common_confirm_btn_title), null,
                        R.color.base_bg_red, R.color.dialog_cancel_btn_color,
                        this, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Position -1 leaves the task's msgIds null, which both
                                // deleteMessages and handleResult receive as the clear-all case.
                                new DeleteMessagesTask(-1).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        }, true);
                break;

            case R.string.msg_del_menu_title:
                DialogHelper.showCustomAlertMessageWithColors(null,
                        getString(R.string.uc_group_msg_clear_specified_confirm),
                        getString(R.string.common_confirm_btn_title), null,
                        R.color.base_bg_red, R.color.dialog_cancel_btn_color,
                        this, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // selectedPosition is read when the user confirms, and
                                // DeleteMessagesTask turns it into a message id in its
                                // constructor.
                                new DeleteMessagesTask(selectedPosition).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        }, true);
                break;
        }

        // The menu is closed after every choice, including cancel.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void openImage(Message message, int pos) {
        Intent intent = new Intent(this, ViewImageActivity.class);
        intent.putExtra("extra_message", message);
        intent.putExtra("extra_clip_Msg_Flag", false);
        // The whole current list is cached so ViewImageActivity can browse the other media around
        // the opened message.
        MyApplication.getInstance().pushToCache("extra_view_medialist", adapter.getMessages());
        startActivity(intent);
    }

    private void playVoice(View view, Message message) {
        // Kept in a field so later clicks and onDestroy reach the player that is currently
        // playing.
        voicePlayer = new VoicePlayer(this, null, message,
                view.findViewById(R.id.chat_record_msg_view));
        voicePlayer.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops playback so audio does not go on after the activity is destroyed.
        if (voicePlayer != null && voicePlayer.isPlaying()) {
            voicePlayer.stop();
        }
    }

    /**
     * 查询消息
     */
    class QueryMessagesTask extends AsyncTask<Void, Void, ReturnMessage> {

        @Override
        protected void onPreExecute() {
            // The loading indicator takes the title's place until handleResult restores it.
            loadingView.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.GONE);
        }

        @Override
        protected ReturnMessage doInBackground(Void... params) {
            // Requests a page of 12 using the cursor fields as they are when the background thread
            // runs.
            return CloudFaqService.getInstance().queryGroupMessages(12, queryTime, lastMsgId);
        }

        @Override
        protected void onPostExecute(ReturnMessage result) {
            handleResult(result);
        }

        protected void handleResult(ReturnMessage result) {
            loadingView.setVisibility(View.GONE);
            titleView.setVisibility(View.VISIBLE);

            // Ends the pull indicator for either direction and resets to the non-empty layout; the
            // empty case below overrides it.
            listView.onRefreshComplete();
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            moreButton.setVisibility(View.VISIBLE);

            if (result.isSuccess()) {
                // A positive lastMsgId means a pull-up; e.g. after a first page of 12, the next
                // page is appended, and an empty page only shows a toast and leaves the list as it
                // is.
                if (lastMsgId > 0) {
                    Collection<Message> results = (Collection<Message>) result.body;
                    if (results == null || results.isEmpty()) {
                        DialogHelper.showToast(getString(R.string.chat_no_more_msg), false);
                    } else {
                        adapter.getMessages().addAll(results);
                    }
                } else {
                    // First-page result replaces the adapter's list; an empty result shows the
                    // empty view and hides the more button.
                    List<Message> msgList = (List<Message>) result.body;
                    if (msgList == null || msgList.isEmpty()) {
                        listView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                        moreButton.setVisibility(View.GONE);
                    } else {
                        adapter.setMessages(msgList);
                    }
                }
                // Refreshes the list even when nothing was added.
                adapter.notifyDataSetChanged();
            } else {
                // On failure the current list is kept and only a toast is shown.
                DialogHelper.showToast(getString(R.string.common_query_fail), false);
            }
        }
    }

    /**
     * 删除消息
     */
    class DeleteMessagesTask extends AsyncTask<Void, Void, ReturnMessage> {
        /**
         * Null means delete everything; otherwise it holds the one id of the chosen message.
         */
        private long[] msgIds;
        private Dialog progressDialog;
        private int position;

        public DeleteMessagesTask(int pos) {
            this.position = pos;

            // The id is captured now, while the position still points at the chosen message.
            if (position >= 0) {
                Message msg = adapter.getMessage(pos);
                msgIds = new long[1];
                msgIds[0] = msg.id;
            }
        }

        @Override
        protected void onPreExecute() {
            progressDialog = DialogHelper.showProgressMessage(getString(R.string.common_deleting_msg),
                    GroupMsgListActivity.this, null);
        }

        @Override
        protected ReturnMessage doInBackground(Void... params) {
            return CloudFaqService.getInstance().deleteMessages(msgIds);
        }

        @Override
        protected void onPostExecute(ReturnMessage result) {
            handleResult(result);
        }

        protected void handleResult(ReturnMessage result) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (result.isSuccess()) {
                if (msgIds == null) {
                    adapter.getMessages().clear();
                    adapter.notifyDataSetChanged();

                    listView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    moreButton.setVisibility(View.GONE);
                } else {
                    // The list may have been reloaded during the delete, so the row is removed
                    // only if the position is still in range and holds the same id; otherwise the
                    // list is left as it is.
                    if (position < adapter.getCount() && msgIds[0] == adapter.getMessage(position).id) {
                        adapter.getMessages().remove(position);
                        adapter.notifyDataSetChanged();
                        // Removing the last remaining message switches to the empty view.
                        if (adapter.getCount() <= 0) {
                            listView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                            moreButton.setVisibility(View.GONE);
                        }
                    }
                }
            } else {
                // The list is left unchanged when the delete fails.
                DialogHelper.showToast(getString(R.string.meeting_record_delete_failure), false);
            }
        }
    }

}
