/*
 * Screen that shows one call partner's details in a list header, their paged call history below
 * it, and tap-to-call actions on the header's number rows. The CallRecord in the intent's
 * extra_data decides in initData, which runs from onAttachedToWindow, which lookups start: a
 * directory contact fetch, or a phone-book lookup by raw id or by number, plus the first page of
 * records. Each lookup runs as a RecordLoadTask on the shared pool. Its result comes back on the
 * main thread through dispatchResult, which sends it to the handler for its task type to fill the
 * header or the adapter. Pull-up loads records after the last one shown, and a broadcast receiver
 * puts newly logged calls at the top. The context field is set in onCreate and nulled in
 * onDestroy, and callbacks that find it null drop their result.
 */
package com.sellelor.uc.activity.call;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sellelor.external.pulltorefresh.library.PullToRefreshBase;
import com.sellelor.external.pulltorefresh.library.PullToRefreshListView;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.activity.OnFinishCallback;
import com.sellelor.uc.base.common.ErrorHandler;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.base.util.BroadcastHelper;
import com.sellelor.uc.base.util.DeviceUtil2;
import com.sellelor.uc.base.util.IntentUtil;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.base.widget.CircleImageView;
import com.sellelor.uc.biz.call.CallRecord;
import com.sellelor.uc.biz.call.CallRecordManager;
import com.sellelor.uc.biz.call.LocalAddrCheckTask;
import com.sellelor.uc.biz.call.CallManager;
import com.sellelor.uc.biz.call.CallUtil;
import com.sellelor.uc.biz.contact.ContacterCache;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.CustomTag;
import com.sellelor.uc.biz.contact.PhoneBookManager;
import com.sellelor.uc.biz.contact.PhoneContacter;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.util.List;

public class PhoneCallUserRecordActivity extends BaseActivity implements View.OnClickListener,
        PullToRefreshBase.OnRefreshListener2, CallRecordAdapter2.OnRecordDetailListener {
    private static final String TAG = "PhoneCallUserRecordActivity";
    /**
     * Besides serving as a Context, a null value here marks the activity as destroyed for task and
     * check callbacks.
     */
    private Context context; //上下文对象
    private View headerView;
    private TextView titleView;
    private ImageView backButton;
    private Button completeButton;
    private CircleImageView avatarView; //头像
    private TextView avatarNameView; //头像名字
    private TextView nameView; //名字
    private View tangArea; //Tang通话区域
    private View pbxArea; //PBX分机号对话区域
    private View mobileArea; //手机电话区域
    private View workPhoneArea; //固定电话区域
    private TextView pbxNumberView; //PBX分机号TextView
    private TextView mobileNumberView;//手机号TextView
    private TextView workNumberView; //固定电话号码TextView
    private TextView workNumberLabel; //固定电话标签TextView
    private TextView mobileNumberLabel; //手机号标签TextView
    private TextView pbxNumberLabel;//PBX分机号标签TextView
    private PullToRefreshListView refreshListView; //通话人通话记录View
    private ListView listView;
    private BroadcastReceiver receiver;
    private CallRecordAdapter2 adapter; //通话记录适配器
    private CallRecord callRecord; //通话记录
    /**
     * Set only by showContacter after a successful directory fetch. It stays null for records that
     * took a phone-book path, and call actions pass it on as it is.
     */
    private Contacter contacter; //通讯录联系人
    /**
     * Set by either phone-book result handler. dialMobile uses it as the call target when the
     * record is not a phone contact.
     */
    private PhoneContacter phoneContacter; //手机联系人

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.debug(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.call_user_records);
        context = this;
        //控件初始化
        initViews();
        //绑定监听
        bindListeners();
        //注册广播接收器
        initReceiver();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.common_title_tv);
        backButton = (ImageView) findViewById(R.id.common_back_btn);
        completeButton = (Button) findViewById(R.id.common_complete_btn);
        refreshListView = (PullToRefreshListView) findViewById(R.id.call_user_record_listview);
        // The header and the record rows belong to this inner ListView, not to the pull-to-refresh
        // wrapper.
        listView = refreshListView.getRefreshableView();

        // Inflated without a parent because addHeaderView attaches it below. Its child views are
        // looked up through headerView, since they are not yet part of the activity's hierarchy.
        headerView = LayoutInflater.from(this).inflate(R.layout.call_user_records_header, null);
        avatarView = (CircleImageView) headerView.findViewById(R.id.call_user_info_avatar_iv);
        avatarNameView = (TextView) headerView.findViewById(R.id.call_user_info_avatarname_tv);
        nameView = (TextView) headerView.findViewById(R.id.call_user_info_name_tv);
        tangArea = headerView.findViewById(R.id.call_user_tang_area);
        pbxArea = headerView.findViewById(R.id.call_user_pbx_area);
        mobileArea = headerView.findViewById(R.id.call_user_mobile_area);
        workPhoneArea = headerView.findViewById(R.id.call_user_workphone_area);
        workNumberView = (TextView) headerView.findViewById(R.id.call_user_work_number_tv);
        pbxNumberView = (TextView) headerView.findViewById(R.id.call_user_pbx_number_tv);
        mobileNumberView = (TextView) headerView.findViewById(R.id.call_user_mobile_number_tv);
        workNumberLabel = (TextView) headerView.findViewById(R.id.call_user_work_number_label);
        mobileNumberLabel = (TextView) headerView.findViewById(R.id.call_user_mobile_number_label);
        pbxNumberLabel = (TextView) headerView.findViewById(R.id.call_user_pbx_number_label);

        listView.addHeaderView(headerView);
        // The Tang, PBX and work-phone rows start hidden. initData shows the Tang row only when
        // call permission is present, and showContacter shows the other two only when a matching
        // non-empty tag is found. The mobile row starts visible.
        tangArea.setVisibility(View.GONE);
        pbxArea.setVisibility(View.GONE);
        workPhoneArea.setVisibility(View.GONE);

        backButton.setVisibility(View.VISIBLE);
        titleView.setText(R.string.phone_call_user_records_title);
        titleView.setVisibility(View.INVISIBLE);
        // The complete button acts as an add-contact button. handlePhoneContacterResult decides
        // whether it is visible.
        completeButton.setText(R.string.common_add_btn_title);
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        tangArea.setOnClickListener(this);
        mobileArea.setOnClickListener(this);
        pbxArea.setOnClickListener(this);
        completeButton.setOnClickListener(this);
        refreshListView.setOnRefreshListener(this);
        workPhoneArea.setOnClickListener(this);
    }

    private void initReceiver() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                LogUtil.debug(TAG, "initReceiver->action: %s", intent.getAction());
                // The action is compared without regard to case. The record from extra_data is
                // inserted at index 0, so the newest call appears first.
                if ("com.sellelor.uc.action.newCallRecord".equalsIgnoreCase(action)) {
                    CallRecord record = (CallRecord) intent.getSerializableExtra("extra_data");
                    adapter.insertRecord(record, 0);
                }
            }
        };
        // Registered in onCreate and unregistered at the start of onDestroy, so it covers the
        // whole life of the activity.
        BroadcastHelper.registerCustomActionReceiver(receiver, "com.sellelor.uc.action.newCallRecord");
    }

    private void initData() {
        adapter = new CallRecordAdapter2(context, this);
        listView.setAdapter(adapter);
        callRecord = (CallRecord) getIntent().getSerializableExtra("extra_data");
        // Without a record there is nothing to load, so the screen closes and no task starts.
        if (callRecord == null) {
            LogUtil.e(TAG, "initData->invalid param of record null");
            finish();
            return;
        }

        nameView.setText(callRecord.userName);
        // If isUserContact holds, the record's number is shown and the phone book is searched with
        // the handler that also sets the name. If isPhoneContact holds, the directory contact is
        // fetched by userId, and the Tang row appears when CallUtil reports call permission. Any
        // other record shows its number and uses the phone-book handler that sets only the avatar.
        if (callRecord.isUserContact()) {
            mobileNumberView.setText(callRecord.phoneNumber);
            loadRecords(RecordLoadTask.TASK_LOAD_PHONECONTACTER, callRecord);
        } else if (callRecord.isPhoneContact()) {
            if (CallUtil.hasCallPermission()) {
                tangArea.setVisibility(View.VISIBLE);
            }
            loadRecords(RecordLoadTask.TASK_LOAD_CONTACTER, callRecord.userId);
        } else {
            mobileNumberView.setText(callRecord.phoneNumber);
            loadRecords(RecordLoadTask.TASK_LOAD_PHONECONTACTER2, callRecord);
        }
        // The first page of history is requested in every branch, as a task separate from the
        // lookup above.
        loadRecords(RecordLoadTask.TASK_LOAD_INIT, callRecord.userId, callRecord.contactType);
    }

    @Override
    protected void onStart() {
        LogUtil.debug(TAG, "onStart");
        super.onStart();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Loading starts here rather than in onCreate, after the views, listeners and receiver
        // have been set up.
        initData();
    }

    @Override
    protected void onStop() {
        LogUtil.debug(TAG, "onStop");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        LogUtil.debug(TAG, "onDestroy");
        // The receiver is removed first, so no broadcast can reach an adapter that is about to be
        // released.
        BroadcastHelper.unregisterLocalReceiver(receiver);
        super.onDestroy();

        // With adapter, list views and context nulled, task results that arrive late see a null
        // context in dispatchResult and return, and stopRefreshing skips the null list view.
        if (adapter != null) {
            adapter.release();
            adapter = null;
        }
        refreshListView = null;
        listView = null;
        context = null;

        super.onDestroy();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Paging is keyed on the timestamp of the last record shown. If the list ends with a
        // record stamped 1500, the next request continues from 1500 with a page size of 15. An
        // empty list sends 0, which is the same starting point as the first page.
        CallRecord lastItem = adapter.getLastRecord();
        long lastItemTimestamp = 0L;
        if (lastItem != null) {
            lastItemTimestamp = lastItem.timestamp;
        }
        LogUtil.debug(TAG, "onPullUpToRefresh->lastItemTimestamp = %d", lastItemTimestamp);
        // The timestamp is boxed as a Long, which matches the (Long) cast in queryInBackground. A
        // boxed int would fail that cast.
        loadRecords(RecordLoadTask.TASK_LOAD_MORE, callRecord.userId, callRecord.contactType, lastItemTimestamp);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        LogUtil.debug(TAG, "onClick->v.id = %d", viewId);

        // The contact card opens only for a record that isPhoneContact and that has a positive
        // userId.
        if (viewId == R.id.call_user_info_avatar_iv) { //头像
            if (callRecord.userId > 0 && callRecord.isPhoneContact()) {
                IntentUtil.openContacterCard(context, callRecord.userId, 0L);
            }
        } else if (viewId == R.id.call_user_mobile_area) { //手机号码对话区域
            // The number is read from the view, so the mobile tag that showContacter may have
            // written there takes precedence over the record's own number.
            final String phone = mobileNumberView.getText().toString();
            // On Xiaomi, CALL_PHONE is checked directly: if denied, it is requested with request
            // code 0 and no call is placed by this branch. Below Android M, it is dialed at once.
            // Other makers use the Rx request and dial only once it is granted.
            if (DeviceUtil2.isManufacturer("xiaomi")) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(PhoneCallUserRecordActivity.this, Manifest.permission.CALL_PHONE)
                            == PackageManager.PERMISSION_DENIED) {
                        LogUtil.debug(TAG, "ContextCompat.requestPermissions :");
                        ActivityCompat.requestPermissions(PhoneCallUserRecordActivity.this, new String[]{Manifest.permission.CALL_PHONE}, 0);
                    } else {
                        dialMobile(phone);
                    }
                } else {
                    dialMobile(phone);
                }
            } else {
                RxPermissions mRxPermissionRequest = new RxPermissions(PhoneCallUserRecordActivity.this);
                mRxPermissionRequest.request(Manifest.permission.CALL_PHONE).subscribe(new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        handlePermissionResult((Boolean) o);
                    }

                    public void handlePermissionResult(Boolean isSuccess) throws Exception {
                        if (isSuccess) {
                            dialMobile(phone);
                        }
                    }
                });
            }
        } else if (viewId == R.id.call_user_pbx_area) { //UC分机号码对话区域
            // The PBX and work-phone rows become visible only through showContacter, so contacter
            // is already set by the time either can be tapped. Each dials the number currently
            // shown in its row.
            CallUtil.startCall(view.getContext(), pbxNumberView.getText().toString(), contacter);
        } else if (viewId == R.id.call_user_tang_area) { //Tang通话区域
            // The class name is written out in full because the imported CallUtil is the biz.call
            // one. This overload takes only the contact and no number.
            com.sellelor.uc.activity.call.CallUtil.startCall(this, contacter);
        } else if (viewId == R.id.call_user_workphone_area) { //固定电话号码对话区域
            CallUtil.startCall(view.getContext(), workNumberView.getText().toString(), contacter);
        } else if (viewId == R.id.common_back_btn) {
            onBackPressed();
        } else if (viewId == R.id.common_complete_btn) {
            // A new menu is built on each tap, because ContactActionMenu drops its dialog after
            // one use. It receives the record's number, no name, autoCreate set to true and source
            // type 2.
            new ContactActionMenu(this, callRecord.phoneNumber, null, true, 2).show();
        }
    }

    private void dialMobile(String phone) {
        // A number that contains a slash goes to UserCallMenu together with the directory contact
        // and is not dialed directly. Otherwise the call target is contacter for phone-contact
        // records and phoneContacter for all others. Either one is still null if its lookup has
        // not returned or has failed.
        if (CallUtil.containsSlash(phone)) {
            new UserCallMenu(this, contacter, phone).show();
        } else {
            Object target = callRecord.isPhoneContact() ? contacter : phoneContacter;
            CallUtil.startCall(this, phone, target);
        }
    }

    @Override
    public void onRecordDetailClick(View view, int position) {
        LogUtil.debug(TAG, "onRecordBtnClick->position = %d", position);
        // A null item means the adapter has no record at that position, so nothing opens.
        CallRecord item = adapter.getRecord(position);
        if (item == null) {
            LogUtil.e(TAG, "onRecordBtnClick->invalid item null at pos: %d", position);
            return;
        }

        // The record is passed under extra_data, the same key this screen uses to read its own
        // record in initData.
        Intent intent = new Intent(context, CallSoundRecordsActivity.class);
        intent.putExtra("extra_data", item);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 2 re-runs the number check whatever the resultCode is. A phone-book match
        // found now updates the name and avatar and hides the add button.
        if (requestCode == 2) {
            LogUtil.debug(TAG, "onActivityResult->start check phoneNumber = %s", callRecord.phoneNumber);
            checkPhoneNumber(callRecord.phoneNumber);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 校验手机号码
     */
    private void checkPhoneNumber(String phoneNumber) {
        // Both paths pass the result to handlePhoneContacterResult, so a successful check must
        // carry a PhoneContacter as its body to pass that cast.
        OnFinishCallback callback = new OnFinishCallback() {
            @Override
            public void onFinish(Object o) {
                handleCheckResult((ReturnMessage) o);
            }

            public void handleCheckResult(ReturnMessage returnMessage) {
                // A null context means the activity has been destroyed, so the result is dropped
                // without touching any views.
                if (context == null) {
                    return;
                }
                if (returnMessage.isSuccess()) {
                    handlePhoneContacterResult(returnMessage);
                } else {
                    LogUtil.debug(TAG, "executeNumberCheckTask->invalid reuslt: %d", returnMessage.errorCode);
                }
            }
        };
        // The task runs on the shared pool with the phone number as its only argument, and its
        // callback is wrapped in OnFinishCallback.
        new LocalAddrCheckTask(callback).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, phoneNumber);
    }

    public void showContacter(Contacter contacter) {
        // A null contact is ignored, and both the header and the contacter field stay as they
        // were.
        if (contacter == null) {
            return;
        }
        this.contacter = contacter;

        // 手机电话
        CustomTag mobileTag = contacter.detail.findCustomTag("tag_u_mobile");
        // A row appears only when its tag exists and has a non-empty value, and is hidden
        // otherwise. A contact without a mobile tag therefore also hides the mobile row, which
        // starts visible.
        if (mobileTag != null && !TextUtils.isEmpty(mobileTag.tagValue)) {
            LogUtil.debug(TAG, "mobileTag: " + mobileTag.tagValue);
            mobileArea.setVisibility(View.VISIBLE);
            mobileNumberView.setText(mobileTag.tagValue);
        } else {
            mobileArea.setVisibility(View.GONE);
        }

        // 头像
        AvatarUtil.loadAvatarFromUrl(avatarView, null, contacter.avatarUrl);

        // UC分机号码
        CustomTag pbxTag = contacter.detail.findCustomTag("tag_u_pbx_extension");
        if (pbxTag != null && !TextUtils.isEmpty(pbxTag.tagValue)) {
            LogUtil.debug(TAG, "pbxTag: " + pbxTag.tagValue);
            pbxArea.setVisibility(View.VISIBLE);
            // The PBX and work rows take their label from the tag's own name, while the mobile
            // label keeps its text from the layout.
            pbxNumberLabel.setText(pbxTag.tagName);
            pbxNumberView.setText(pbxTag.tagValue);
        } else {
            pbxArea.setVisibility(View.GONE);
        }

        // 固定电话
        CustomTag workTag = contacter.detail.findCustomTag("tag_u_phone");
        if (workTag != null && !TextUtils.isEmpty(workTag.tagValue)) {
            LogUtil.debug(TAG, "workTag: " + workTag.tagValue);
            workPhoneArea.setVisibility(View.VISIBLE);
            workNumberLabel.setText(workTag.tagName);
            workNumberView.setText(workTag.tagValue);
        } else {
            workPhoneArea.setVisibility(View.GONE);
        }
    }

    //按任务类型异步加载数据
    private void loadRecords(int taskType, Object... params) {
        // params become the task's varargs unchanged. Each task type expects its own argument
        // order and types, and queryInBackground checks only how many arguments there are.
        new RecordLoadTask(taskType).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, params);
    }

    private void handleInitResult(ReturnMessage result) {
        if (result.isSuccess()) {
            // A successful first page replaces whatever list the adapter holds.
            List<CallRecord> resultList = (List<CallRecord>) result.body;
            adapter.setRecords(resultList);
        } else if (result.errorCode == 158) {
            LogUtil.debug(TAG, "handleInitResult->no data can load");
        } else {
            ErrorHandler.showNetworkError(context, result.errorCode, null);
        }
    }

    private void handleMoreResult(ReturnMessage result) {
        if (result.isSuccess()) {
            List<CallRecord> resultList = (List<CallRecord>) result.body;
            // A successful page is appended after the existing rows. Any failure, including error
            // 158, shows a network error here.
            adapter.addAll(resultList);
        } else {
            ErrorHandler.showNetworkError(context, result.errorCode, null);
        }
    }

    private void handleContacterResult(ReturnMessage result) {
        if (result.isSuccess()) {
            Contacter contacter = (Contacter) result.body;
            // showContacter ignores a null body, so a success with no contact leaves the header
            // unchanged.
            showContacter(contacter);
        } else {
            LogUtil.d(TAG, "handleContacterResult->failure, errorCode = %d", result.errorCode);
        }
    }

    /**
     * On success, the name and avatar come from the phone book entry and the add button is hidden.
     * On failure, the button is shown only when CallManager reports available; otherwise its
     * visibility is left as is.
     */
    private void handlePhoneContacterResult(ReturnMessage result) {
        if (result.isSuccess()) {
            // Both this handler and handleRecordContacterResult store the phone-book entry, so
            // dialMobile can use it whichever path loaded it.
            phoneContacter = (PhoneContacter) result.body;
            nameView.setText(phoneContacter.getDisplayName());
            AvatarUtil.setPhoneContacterAvatar(avatarView, avatarNameView, phoneContacter);
            completeButton.setVisibility(View.GONE);
        } else if (CallManager.getInstance().isAvailable()) {
            completeButton.setVisibility(View.VISIBLE);
        }
    }

    private void handleRecordContacterResult(ReturnMessage result) {
        // Unlike handlePhoneContacterResult, this handler keeps the name from the record and
        // leaves the add button alone. It sets only the avatar.
        if (result.isSuccess()) {
            phoneContacter = (PhoneContacter) result.body;
            AvatarUtil.setPhoneContacterAvatar(avatarView, avatarNameView, phoneContacter);
        } else {
            LogUtil.d(TAG, "handlePhoneContacterByRecordResult->errorCode = %d", result.errorCode);
        }
    }

    /**
     * One AsyncTask per load, typed by taskType. It is added with addTask before running and
     * removed on completion or cancel, so BaseActivity's onDestroy can cancel it. Results arrive
     * on the main thread.
     */
    class RecordLoadTask extends AsyncTask<Object, Void, ReturnMessage> {
        private int taskType;
        public static final int TASK_LOAD_INIT = 0;
        public static final int TASK_LOAD_MORE = 1;
        public static final int TASK_LOAD_CONTACTER = 2;
        public static final int TASK_LOAD_PHONECONTACTER = 3;
        public static final int TASK_LOAD_PHONECONTACTER2 = 4;

        public RecordLoadTask(int type) {
            taskType = type;
        }

        @Override
        protected void onPreExecute() {
            addTask(this);
            super.onPreExecute();
        }

        @Override
        protected ReturnMessage doInBackground(Object... params) {
            return queryInBackground(params);
        }

        @Override
        protected void onPostExecute(ReturnMessage result) {
            dispatchResult(result);
        }

        protected void dispatchResult(ReturnMessage result) {
            // The task is removed before the context check, so a task that finishes after destroy
            // is still unregistered.
            removeTask(this);
            if (context == null) {
                return;
            }
            switch (taskType) {
                case TASK_LOAD_INIT:
                    handleInitResult(result);
                    break;
                case TASK_LOAD_MORE:
                    handleMoreResult(result);
                    break;
                case TASK_LOAD_CONTACTER:
                    handleContacterResult(result);
                    break;
                case TASK_LOAD_PHONECONTACTER:
                    handlePhoneContacterResult(result);
                    break;
                case TASK_LOAD_PHONECONTACTER2:
                    handleRecordContacterResult(result);
                    break;
            }
            // The refresh indicator is stopped after every task type, not only after more-records
            // loads.
            stopRefreshing();
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            // dispatchResult never runs for a cancelled task, so cancellation has to unregister
            // the task and stop the indicator itself.
            removeTask(this);
            stopRefreshing();
            super.onCancelled();
        }

        protected ReturnMessage queryInBackground(Object... params) {
            ReturnMessage result;

            switch (taskType) {
                case TASK_LOAD_INIT:
                    // params[0] and params[1] must be Integer or the cast throws. If arguments are
                    // missing the result is ReturnMessage(101), which handleInitResult shows as a
                    // network error.
                    if (params != null && params.length >= 2) {
                        int friendId = (Integer) params[0];
                        int contactType = (Integer) params[1];
                        // The first page starts at timestamp 0 with a page size of 15. The
                        // more-records branch below uses the same size.
                        result = CallRecordManager.getInstance().loadRecordsPage(friendId, contactType, 0L, 15);
                    } else {
                        LogUtil.e(TAG, "recordTask->invalid params empty");
                        result = new ReturnMessage(101);
                    }
                    break;
                case TASK_LOAD_MORE:
                    if (params != null && params.length >= 3) {
                        int friendId = (Integer) params[0];
                        int contactType = (Integer) params[1];
                        long lastItemTimestamp = (Long) params[2];
                        result = CallRecordManager.getInstance().loadRecordsPage(friendId, contactType, lastItemTimestamp,
                                15);
                    } else {
                        LogUtil.e(TAG, "recordTask->invalid params empty");
                        result = new ReturnMessage(101);
                    }
                    break;
                case TASK_LOAD_CONTACTER:
                    if (params != null && params.length >= 1) {
                        // The fetch is tried with true first. If that fails, the same id is
                        // fetched again with false, and the second result is returned whether or
                        // not it succeeds.
                        result = ContacterCache.getInstance().fetchContacterInfo((Integer) params[0], true);
                        if (!result.isSuccess()) {
                            result = ContacterCache.getInstance().fetchContacterInfo((Integer) params[0], false);
                        }
                    } else {
                        LogUtil.e(TAG, "recordTask->invalid params empty");
                        result = new ReturnMessage(101);
                    }
                    break;
                case TASK_LOAD_PHONECONTACTER:
                // Both phone-book task types share this lookup and differ only in which handler
                // receives the result in dispatchResult.
                case TASK_LOAD_PHONECONTACTER2:
                    if (params != null && params.length >= 1) {
                        CallRecord record = (CallRecord) params[0];
                        PhoneContacter phoneContacter;
                        // For group-contact records, userId is converted to a string and used as a
                        // raw id. Every other record is looked up by its phone number.
                        if (record.isGroupContact()) {
                            phoneContacter = PhoneBookManager.getInstance().findContacterByRawId(context,
                                    String.valueOf(record.userId));
                        } else {
                            phoneContacter = PhoneBookManager.getInstance().lookupContacterByPhone(record.phoneNumber);
                        }
                        if (phoneContacter != null) {
                            // A match returns code 0 with the PhoneContacter as its body. A miss
                            // returns code -1 with no body.
                            result = new ReturnMessage(0, null, phoneContacter);
                        } else {
                            result = new ReturnMessage(-1);
                        }
                    } else {
                        LogUtil.e(TAG, "recordTask->invalid params empty");
                        result = new ReturnMessage(101);
                    }
                    break;
                default:
                    LogUtil.d(TAG, "recordTask->unknown task type: %d", taskType);
                    result = new ReturnMessage(-1);
                    break;
            }
            return result;
        }

        private void stopRefreshing() {
            // refreshListView is null after onDestroy, and this check lets late results and
            // cancellations finish without touching the view.
            if (refreshListView != null && refreshListView.isRefreshing()) {
                refreshListView.onRefreshComplete();
            }
        }
    }

}
