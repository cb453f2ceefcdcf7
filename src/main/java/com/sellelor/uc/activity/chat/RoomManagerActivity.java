/*
 * Shows a pull-to-refresh list of conference rooms loaded page by page through ConferenceManager,
 * and opens a room's management page in a web view. Each request runs as a RoomDataTask on a
 * shared thread pool, with load type 0 for the first page, 1 for the next page and 2 for marking
 * items read; the fetch runs in the background and onPostExecute applies the result to the adapter
 * on the UI thread. pageIndex is shared between tasks: advanced before a load-more request and
 * stepped back when it fails. Tapping an unread item marks it read; users with a manager role get
 * a URL carrying the room, event, user and an encrypted, hex-encoded session id, and others see a
 * no-permission dialog.
 */
package com.sellelor.uc.activity.chat;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.sellelor.external.pulltorefresh.library.PullToRefreshBase;
import com.sellelor.external.pulltorefresh.library.PullToRefreshListView;
import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.activity.common.WebViewActivity;
import com.sellelor.uc.adapter.ConferenceItemAdapter;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.BroadcastHelper;
import com.sellelor.uc.base.util.DeviceUtil2;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.biz.conf.ConferenceItem;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.conf.json.ConferenceManager;

import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class RoomManagerActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
    PullToRefreshBase.OnRefreshListener2 {

    private static final String TAG = "RoomManagerActivity";
    private PullToRefreshListView listView;
    private View backButton;
    private TextView titleView;
    private ConferenceItemAdapter adapter;
    /**
     * One-based page number of the last page requested; reset to 1 by every full refresh.
     */
    private int pageIndex = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.room_manager);

        LogUtil.i(TAG, "onCreate");

        initViews();
        loadData();
    }

    private void initViews() {
        listView = (PullToRefreshListView) findViewById(R.id.bbs_board_listview);
        backButton = findViewById(R.id.common_back_btn);
        backButton.setVisibility(View.VISIBLE);
        titleView = (TextView) findViewById(R.id.common_title_tv);

        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
        backButton.setOnClickListener(this);

        adapter = new ConferenceItemAdapter(RoomManagerActivity.this);
        listView.setAdapter(adapter);

    }

    private void loadData() {
        titleView.setText(getString(R.string.uc_room_manager));
        executeLoad(0);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The pull-to-refresh list adds header views, so they are subtracted to get the adapter
        // index.
        int index = position - listView.getRefreshableView().getHeaderViewsCount();

        ConferenceItem conferenceItem = (ConferenceItem) adapter.getItem(index);
        // set item readed only when it is not readed
        if (conferenceItem.readState == 0) {
            // The read request runs in the background; readState is updated in handleResult only
            // after it returns.
            List<ConferenceItem> list = new ArrayList<ConferenceItem>(1);
            list.add(conferenceItem);
            executeLoad(2, list);
        }

        UserInfo userInfo = MyApplication.getInstance().getCurrentUser();
        // Opening a room needs a current user whose meetingManager is set with a role other than
        // -1; anything else shows the no-permission dialog.
        if (userInfo != null
            && (userInfo.meetingManager != null)
            && (userInfo.meetingManager.role != -1)) {
            // Rooms with status 2 or type 3 open nothing and show no dialog.
            if ((conferenceItem.status != 2) && (conferenceItem.type != 3)) {

                String strUrl = userInfo.meetingManager.mobileUrl;
                try {
                    // If encrypt returns null, toHex throws, the catch below logs it and no page
                    // opens. getBytes uses the platform default charset.
                    String encryptedSessionId = toHex(encrypt(userInfo.loginSessionID.getBytes()));

                    String param = "?roomId=" + conferenceItem.roomId
                                   + "&eventId=" + conferenceItem.eventId
                                   + "&from=bee_client"
                                   + "&userId=" + userInfo.contacterId
                                   + "&sessionId=" + encryptedSessionId
                                   + "&lang=" + DeviceUtil2.getLanguage(this);

                    // The query string starts with '?', so it is appended straight onto mobileUrl.
                    strUrl = strUrl + param;

                    // 打开网页
                    Intent intent = new Intent(this, WebViewActivity.class);
                    // Extras for WebViewActivity: the page URL, the title and a flag turning its
                    // cache off.
                    intent.putExtra("extra_data", strUrl);
                    intent.putExtra("extra_title", getString(R.string.uc_room_manager));
                    intent.putExtra("extra_enable_webview_cache", false);
                    startActivity(intent);

                }
                catch (Exception e) {
                    LogUtil.e(TAG, e.getMessage());
                }
            }
        } else {
            String txtKnown = getString(R.string.meeting_record_known);
            // A single-button alert whose button only dismisses it.
            DialogHelper.showCustomAlertMessage(null, getString(R.string.uc_room_no_permission),
                txtKnown, null,
                this, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, null, false);
        }

    }

    // AES/CBC with a fixed key and IV; returns null on failure
    public static byte[] encrypt(byte[] plainText) {
        // PKCS5 padding rounds up to the next 16-byte block: a 20-byte input gives 32 bytes, which
        // toHex turns into 64 characters.
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec("REPLACE_WITH_16B"
                .getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, new IvParameterSpec("1234567890123456".getBytes()));
            return cipher.doFinal(plainText);
        } catch (Exception e) {
            LogUtil.d(TAG, e.getMessage());
            return null;
        }
    }

    /**
     * Two lowercase hex digits per byte: 0x0A gives "a", padded to "0a"; -1 masked with 0xFF gives
     * "ff". The capacity is only a starting size and grows as needed.
     */
    public static String toHex(byte[] buf) {
        StringBuffer result = new StringBuffer(buf.length);
        for (int i = 0; i < buf.length; i++) {
            String str = Integer.toHexString(buf[i] & 0xFF);
            if (str.length() < 2) {
                result.append(0);
            }
            result.append(str);
        }
        return result.toString();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_back_btn:
                onBackPressed();
                break;
            default:
                break;
        }

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        executeLoad(0);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        executeLoad(1);
    }

    /**
     * Each call starts a new task on the shared pool, so several loads may overlap; extra params
     * are used only by type 2.
     */
    private void executeLoad(int type, Object... params) {
        RoomDataTask loadTask = new RoomDataTask(type);
        loadTask.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, params);
    }

    class RoomDataTask extends AsyncTask<Object, Object, ReturnMessage> {

        /**
         * Selects the branch in both the background work and the result handling.
         */
        private int loadType = 0;
        private List<ConferenceItem> conferences;

        public RoomDataTask(int loadType) {
            this.loadType = loadType;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ReturnMessage doInBackground(Object... params) {
            return loadInBackground(params);
        }

        @Override
        protected void onPostExecute(ReturnMessage result) {
            handleResult(result);
        }

        protected ReturnMessage loadInBackground(Object... params) {
            ReturnMessage result = null;
            // Load types other than 0, 1 and 2 return null.
            switch (loadType) {
                case 0: // first load, load the first page
                    pageIndex = 1;
                    result = ConferenceManager.getInstance().requestRoomList(pageIndex);
                    break;

                case 1: // pull up to load more
                    // Advanced before the request; handleResult steps it back if the request
                    // fails.
                    pageIndex++;
                    result = ConferenceManager.getInstance().requestRoomList(pageIndex);
                    break;

                case 2: // set item readed
                    // For type 2 the first parameter is the list of items to mark, kept for
                    // handleResult.
                    conferences = (List<ConferenceItem>) params[0];
                    result = ConferenceManager.getInstance().setRoomsRead(conferences);
                    break;


            }
            return result;
        }

        protected void handleResult(ReturnMessage result) {
            // Called for every type, including mark-read, so any pending refresh indicator stops.
            listView.onRefreshComplete();
            switch (loadType) {
                case 0:
                    if (result.isSuccess()) {
                        if (result.body != null) {
                            // A full refresh replaces the adapter's list; a null body logs and
                            // keeps the old list.
                            adapter.setDataList((List<ConferenceItem>) result.body);
                            adapter.notifyDataSetChanged();
                        } else {
                            LogUtil.d(TAG, "no data");
                        }
                    } else {
                        DialogHelper.showToast(getString(R.string.common_loading_failure_msg), false);
                    }
                    break;
                case 1:
                    if (result.isSuccess()) {
                        if (result.body != null) {
                            // Load-more appends to the adapter's existing list; a null body shows
                            // the no-more toast and keeps pageIndex advanced.
                            adapter.getDataList().addAll((List<ConferenceItem>) result.body);
                            adapter.notifyDataSetChanged();
                        } else {
                            DialogHelper.showToast(getString(R.string.chat_no_more_msg), false);
                        }

                    } else {
                        // Stepping back lets the next pull-up request the same page again.
                        pageIndex--;
                        DialogHelper.showToast(getString(R.string.common_loading_failure_msg), false);
                    }
                    break;
                case 2:
                    if (conferences != null) {
                        for (ConferenceItem item : conferences) {
                            // Set once the request returns, without checking the result, so the
                            // list shows the items as read.
                            item.readState = 1; // set state
                        }
                        adapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Sent before the activity finishes so listeners of this local action hear that the room
        // manager closed.
        BroadcastHelper.sendLocalBroadcast(new Intent("com.sellelor.uc.action.roommanager.msg"));

        super.onBackPressed();
    }
}
