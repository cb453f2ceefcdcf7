/*
 * Lists a department's child departments together with its video rooms, and drills into a child
 * department by starting another instance of this same activity. Start-up runs DepartmentLoadTask,
 * which first publishes the current department and its children as progress, then returns a cached
 * organisation list. handleOrgResult handles both results: it fills the adapter, appends the
 * department to the breadcrumb list navDepts, builds the navigation bar once, and starts
 * RoomListTask when the department id changes. navDepts travels between instances as an intent
 * extra, so each stacked instance matches one breadcrumb entry. Tapping a breadcrumb trims
 * navDepts and finishes the instances above it; long-pressing one shows its child departments in a
 * popup dialog.
 */
package com.sellelor.uc.activity.conf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.activity.select.SelectFromWhere;
import com.sellelor.uc.adapter.ChooseDeptAdapter;
import com.sellelor.uc.adapter.OrganizationListAdapter;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.PrefsManager;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DeviceUtil2;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.biz.conf.VideoRoom;
import com.sellelor.uc.biz.contact.ContacterCache;
import com.sellelor.uc.biz.contact.Department;
import com.sellelor.uc.conf.json.ConferenceManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class VideoRoomActivity extends BaseActivity implements GestureDetector.OnGestureListener, View.OnClickListener,
        View.OnTouchListener, AdapterView.OnItemClickListener, OrganizationListAdapter.OnOrgItemListener {
    private static final String TAG = VideoRoomActivity.class.getSimpleName();

    TextView titleView;

    ImageView backButton;

    ListView listView;

    LinearLayout searchBar;

    EditText searchInput;

    RelativeLayout guideView;

    private HorizontalScrollView slideBar;

    private LinearLayout hiddenBar;

    private LinearLayout navContainer;

    /**
     * Department to load, from the intent extra; defaults to 0 when absent. It is also passed to
     * ChooseDeptAdapter.
     */
    int orgId;

    /**
     * When true, the org info comes from the first child of department 0 instead of orgId.
     */
    boolean firstPage;

    /**
     * Set each time handleOrgResult runs. Navigation items are built only after it is non-null, so
     * isCurrentDept can dereference it from their listeners.
     */
    Department currentDept;

    OrganizationListAdapter adapter;

    /**
     * Set in DepartmentLoadTask.onPreExecute and cleared in onCancelled.
     */
    DepartmentLoadTask loadTask;

    /**
     * Replaced by every showDeptDialog call; that dialog's item-click handler reads back the
     * selected department through this field.
     */
    ChooseDeptAdapter deptPopupAdapter;

    SelectFromWhere fromWhere;

    /**
     * Breadcrumb of departments, root first and current department last. Entry i belongs to the
     * i-th stacked instance of this activity, which is what the finish counts rely on.
     */
    private List<Department> navDepts = null;

    /**
     * handleOrgResult can run twice per load (progress and post-execute), so this flag limits the
     * bar to being built once per instance.
     */
    private boolean navInited;

    /**
     * Last department id rooms were requested for. It starts at 0, so a department whose id is 0
     * never triggers a room load.
     */
    private int currentOrgId;

    /**
     * Kept so a later handleOrgResult can append the rooms again after it replaces the adapter
     * items.
     */
    private List<VideoRoom> rooms;

    private int shareId;

    /**
     * When true the back button is hidden and both sliding-finish checks return false.
     */
    private boolean showMain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_room);
        // Extras must be read before initViews, because showMain decides the back button
        // visibility; initViews must run before initAdapter, which attaches to listView.
        readIntentExtras();
        initViews();
        initAdapter();

        // The hint appears only on the first visit; the flag is written right after, so later
        // launches skip it.
        if (!PrefsManager.getDefaultInstance().getBoolean("video_room_remind")) {
            //视频会议号提示（首次进入时）
            DialogHelper.showVideoRoomHint(this);
            PrefsManager.getDefaultInstance().putBoolean("video_room_remind", true);
        }
    }

    private void readIntentExtras() {
        fromWhere = (SelectFromWhere)this.getIntent().getSerializableExtra("extra_select_from");
        orgId = getIntent().getIntExtra("extra_organization_id", 0);
        firstPage = getIntent().getBooleanExtra("is_first_page", false);
        shareId = getIntent().getIntExtra("extra_share_id", 0);
        // Unchecked cast; the result is null when the extra is absent, and initNavLayout and
        // handleOrgResult both handle null.
        navDepts = (List<Department>)getIntent().getSerializableExtra("extra_navigation_entity");
        showMain = getIntent().getBooleanExtra("extra_is_show_main", false);
    }

    @Override
    protected void onResume() {
        // onItemClick ignores taps while hiddenBar is GONE, so it is made visible again whenever
        // the screen resumes.
        hiddenBar.setVisibility(View.VISIBLE);
        super.onResume();
    }

    private void initViews() {
        titleView = (TextView)findViewById(R.id.common_title_tv);
        titleView.setMaxWidth((int)DeviceUtil2.dipToPixelFloat(200));
        titleView.setText( getString(R.string.videoroom_title));

        backButton = (ImageView)findViewById(R.id.common_back_btn);
        if (showMain) {
            backButton.setVisibility(View.GONE);
        } else {
            backButton.setVisibility(View.VISIBLE);
        }
        backButton.setOnClickListener(this);
        listView = (ListView)findViewById(R.id.addressbook_organization_list_view);

        // Inflated without a parent; its hidden bar acts only as a gate for list item clicks.
        searchBar = (LinearLayout)getLayoutInflater().inflate(R.layout.common_search_bar, null);
        hiddenBar = (LinearLayout)searchBar.findViewById(R.id.hidden_bar);
        searchInput = (EditText)searchBar.findViewById(R.id.common_search_btn);

        //导航定位栏
        guideView = (RelativeLayout)getLayoutInflater().inflate(R.layout.addressbook_org_guide_scroll_view, null);
        slideBar = (HorizontalScrollView)guideView.findViewById(R.id.slide_pick_bar);
        navContainer = (LinearLayout)guideView.findViewById(R.id.horizontal_slip_container);
        listView.setOnItemClickListener(this);
        // The header goes in before initAdapter calls setAdapter. The header occupies position 0,
        // so item clicks work from id rather than position.
        listView.addHeaderView(guideView);
        //默认不显示部门导航条
        guideView.setVisibility(View.GONE);
    }

    @SuppressWarnings("deprecation")
    private void initNavLayout() {
        // Returning early keeps the breadcrumb views from being duplicated when handleOrgResult
        // runs a second time.
        if (navInited) {
            LogUtil.debug(TAG, "initLayoutContainer->navigation bar already inited");
            return;
        }

        LogUtil.debug(TAG, "init layout container");
        navContainer.removeAllViews();
        // Without a breadcrumb list the container is left empty and the guide header stays hidden.
        if (null == navDepts) {
            LogUtil.d(TAG, "initLayoutContainer->invalid navigationDeptEntity null");
            return;
        }

        int size = navDepts.size();
        LogUtil.debug(TAG, "initLayoutContainer->size of navigationDeptEntity: %d", size);
        for (int i = 0; i < size; i++) {
            final Department dept = navDepts.get(i);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.FILL_PARENT);
            lp.gravity = Gravity.CENTER;
            RelativeLayout selectView =
                    (RelativeLayout)LayoutInflater.from(this).inflate(R.layout.addressbook_org_guide_item, null);

            final ImageView rightArrow = (ImageView)selectView.findViewById(R.id.iv_dept_arrow);
            final TextView nameTextView = (TextView)selectView.findViewById(R.id.tv_dept_name);

            nameTextView.setText(dept.deptName);
            nameTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Example: navDepts [A,B,C] with C current; tapping A gives index 0, trims
                    // navDepts to [A] and finishes (3-1)-0 = 2 instances, leaving the A screen on
                    // top.
                    if (isCurrentDept(dept.deptId)) {
                        LogUtil.debug(TAG, "onClick->click current department, nothing to do, depId = %d", dept.deptId);
                    } else {
                        int numOfActivityToKill = navDepts.size();
                        // An entry with id -1 finishes size-1 instances without trimming, which
                        // returns to the first instance.
                        if (dept.deptId == -1) {
                            finishSameActivities(VideoRoomActivity.this, (numOfActivityToKill - 1));
                        } else {
                            // indexOf, like the contains check in handleOrgResult, depends on how
                            // Department defines equality.
                            int index = navDepts.indexOf(dept);
                            trimNavigation(index);
                            finishSameActivities(VideoRoomActivity.this, (numOfActivityToKill - 1) - index);
                        }
                    }
                }
            });

            // Long-pressing an entry other than the current one or id -1 loads its child
            // departments for the popup dialog.
            nameTextView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (isCurrentDept(dept.deptId)) {
                        LogUtil.debug(TAG, "onLongClick->click current department, nothing to do, depId = %d", dept.deptId);
                    } else if (dept.deptId != -1) {
                        loadSubDepts(dept);
                    }
                    // Returning true consumes the long press, so the click listener above does not
                    // run when the finger lifts.
                    return true;
                }
            });


            // The current department is drawn in the highlight colour, and its arrow is hidden
            // because nothing follows it.
            if (isCurrentDept(dept.deptId)) {
                nameTextView.setTextColor(getResources().getColor(R.color.btn_dept_guide_current_text));
                rightArrow.setVisibility(View.GONE);
            }
            navContainer.addView(selectView, i, lp);
        }

        guideView.setVisibility(View.VISIBLE);

        // part item no scroll
        Runnable action = new Runnable() {
            @Override
            public void run() {
                int offset = DeviceUtil2.getScreenWidth(VideoRoomActivity.this);
                slideBar.smoothScrollTo(offset, 0);
            }
        };
        // With more than three entries the bar scrolls toward its end, so the current department
        // is visible. The scroll is posted to run after the added views are laid out;
        // HorizontalScrollView clamps an offset of one screen width to its scroll range.
        if (size > 3) {
            final Runnable item = action;
            MyApplication.getInstance().getHandler().post(item);
        }
        navInited = true;
    }

    /**
     * The parameter is a list index, not a department id. Entries after that index are removed
     * through the iterator, which avoids a concurrent-modification error. Example: [A,B,C,D] with
     * 1 keeps [A,B].
     */
    protected void trimNavigation(int depId) {
        if (null == navDepts) {
            return;
        }

        Iterator<Department> it = navDepts.iterator();
        while (it.hasNext()) {
            Department d = it.next();
            if (navDepts.indexOf(d) > depId) {
                it.remove();
            }
        }
    }

    /**
     * Walks the application's activity list from the top down, finishing up to number activities
     * of the same class as context. It stops at the first activity of another class, so only the
     * contiguous run on top is closed; number 0 finishes none.
     */
    public void finishSameActivities(Context context, int number) {
        List<Activity> activityList = MyApplication.getInstance().getActivityList();

        int j = activityList.size() - 1;
        for (int i = j; i > j - number; i--) {
            Activity a = activityList.get(i);
            if (a.getClass().getName().equals(context.getClass().getName())) {
                a.finish();
            } else {
                break;
            }
        }
    }

    private boolean isCurrentDept(int depId) {
        return depId == currentDept.deptId;
    }

    /**
     * The adapter takes shareId and fromWhere, and the load runs on the shared thread pool rather
     * than AsyncTask's default serial executor.
     */
    private void initAdapter() {
        adapter =
                new OrganizationListAdapter(this, R.layout.addressbook_contacter_pure_item, false, null, shareId, false,
                        fromWhere);
        adapter.setListener(this);
        listView.setAdapter(adapter);
        new DepartmentLoadTask().executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, orgId);
    }

    private void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

    private long lastClickTime;

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, final int position, final long id) {
        // Taps are ignored while the search bar's hidden section is collapsed.
        if (hiddenBar.getVisibility() == View.GONE) {
            return;
        }

        long currentTime = System.currentTimeMillis();
        // Debounce: the time is stored as soon as a tap passes this check, so with taps at 1000 ms
        // and 1500 ms the second is dropped.
        if (currentTime - lastClickTime < 800) {
            return;
        }
        lastClickTime = currentTime;

        // HeaderViewListAdapter reports -1 as the id of header rows, so taps on the navigation
        // header end here.
        if (id < 0) {
            return;
        }

        // id is used as an index into the adapter's items, so this relies on
        // OrganizationListAdapter returning each item's position as its id.
        Object object = adapter.getItems().get((int)id);
        // A department opens a nested instance of this screen; a room opens its detail screen with
        // the room passed as a Serializable extra.
        if (object instanceof Department) {
            Department department = (Department)object;
            openOrgPage(department);
        } else if (object instanceof VideoRoom) {
            VideoRoom room = (VideoRoom)object;
            Intent intent = new Intent(this, VideoRoomDetailActivity.class);
            intent.putExtra("extra_data",(Serializable) room);
            startActivity(intent);
        }
    }

    @Override
    public void onItemClick2(int arg2, View arg1) {
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.common_back_btn: {
                onBackPressed();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // When this activity is embedded in a parent activity, back handling goes to the parent.
        if(getParent() != null) {
            getParent().onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void setStatusBarBg(Activity act) {
        return;
    }

    /**
     * The gesture and touch callbacks all return false, so they never consume events.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }


    /**
     * 展示部门列表
     * 
     * @param orgResult
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void handleOrgResult(ReturnMessage orgResult) {
        // The body must be a map holding the same two keys that loadOrgInfo writes.
        Map<String, Object> map = (Map<String, Object>)orgResult.body;

        currentDept = (Department)map.get("org_current_info");
        List childs = (List)map.get("org_child_list");

        if (null != adapter) {
            if (rooms != null) {
                // The child list from the result is changed in place. Appending the stored rooms
                // keeps them in the list after the adapter items are replaced.
                childs.addAll(rooms);
            }
            adapter.setItems(childs);
        }
        if (null != currentDept) {
            // 部门导航信息
            if (null == navDepts) {
                navDepts = new ArrayList<Department>();
            }
            // Prevents a duplicate last entry when the result is handled twice, or when the
            // inherited breadcrumb already ends with this department.
            if (!navDepts.contains(currentDept)) {
                navDepts.add(currentDept);
            }
            initNavLayout();

            // 更新会议室列表
            if (currentOrgId != currentDept.deptId) {
                currentOrgId = currentDept.deptId;
                new RoomListTask().executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, currentOrgId);
            }

        } else {
            LogUtil.debug(TAG, "handleResult->invalid curOrg: %s", currentDept);
        }
    }

    /**
     * 展示点击部门导航条的下拉列表
     * 
     * @param department
     * @param dialogList
     * @return Dialog
     */
    public Dialog showDeptDialog(Context context, final Department department, final List<Department> dialogList) {
        // Returns null when context is null, and no dialog is shown.
        if (context == null) {
            LogUtil.e(TAG, "showChooseDeptMenuDialog-> execute error, param of context is null!");
            return null;
        }
        final AlertDialog dialog = new AlertDialog.Builder(context, R.style.dialogViewStyle).create();

        // The dialog is shown before its window attributes and content are set. 0.4 dims the
        // screen behind it partly.
        dialog.show();

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.dimAmount = 0.4f;
        dialog.getWindow().setAttributes(params);

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View delView = inflater.inflate(R.layout.common_choose_dept_dialog, null);
        ListView deptList = (ListView)delView.findViewById(R.id.choose_dept_listview);

        deptPopupAdapter =
                new ChooseDeptAdapter(context, R.layout.addressbook_org_dept_pop_item, dialogList, orgId);
        deptList.setAdapter(deptPopupAdapter);
        deptList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Example: navDepts [A,B,C], long-press on B (index 1): one instance (C) is
                // finished and navDepts becomes [A,B]. The chosen child of B then opens with that
                // trimmed breadcrumb.
                dialog.dismiss();
                int index = navDepts.indexOf(department);
                int numOfActivityToKill = navDepts.size();

                trimNavigation(index);
                finishSameActivities(VideoRoomActivity.this, (numOfActivityToKill - 1) - index);

                //部门重新打开时，使用部门导航列表
                Department selDept = deptPopupAdapter.getItem(position);
                openOrgPage(selDept);
            }
        });
        // set list view height 要根据list的要显示的条数来改变高度
        int screenWidth = DeviceUtil2.getScreenWidth(this);
        int itemNum = dialogList.size();

        //default: 60dp per item, limit: 300dp
        int itemHeight = (itemNum <= 5) ? itemNum * 60 : 300;
        // Height is 60dp per item up to five items, otherwise capped at 300dp: three items give
        // 180dp, seven give 300dp. Width is 80% of the screen.
        dialog.getWindow().setLayout((int)(screenWidth * 0.80), (int)DeviceUtil2.dipToPixelFloat(itemHeight));
        dialog.setContentView(delView);
        dialog.setCancelable(true);

        return dialog;
    }

    private void openOrgPage(Department selDept) {
        // is_first_page and extra_is_show_main are not passed, so the new instance reads false for
        // both.
        Intent intent = new Intent(this, VideoRoomActivity.class);
        intent.putExtra("extra_organization_id", selDept.deptId);
        intent.putExtra("extra_select_from",fromWhere);
        intent.putExtra("extra_share_id",shareId);
        // The cast needs the list's runtime type to be Serializable.
        intent.putExtra("extra_navigation_entity", (Serializable)navDepts);
        startActivity(intent);
    }

    /**
     * 长按部门导航栏，展示下拉列表
     * 
     * @param department
     */
    private void loadSubDepts(final Department department) {
        // Queries the long-pressed department's children off the UI thread. The dialog is shown
        // only on success; otherwise the failure is just logged.
        new AsyncTask<Integer, Integer, ReturnMessage>() {
            @Override
            protected ReturnMessage doInBackground(Integer... params) {
                return loadOrgChildren(params);
            }

            @Override
            protected void onPostExecute(ReturnMessage result) {
                handleChildren(result);
                super.onPostExecute(result);
            }

            protected ReturnMessage loadOrgChildren(Integer... params) {
                return AppFactory.getContacterDAO().queryChildDepartments(params[0]);
            }

            protected void handleChildren(ReturnMessage result) {
                if (result.isSuccess()) {
                    List<Department> dialogList = (List<Department>)result.body;
                    showDeptDialog(VideoRoomActivity.this, department, dialogList);
                } else {
                    LogUtil.d(TAG, "onPostExecute->can't found son department of current long clicked org, orgid = %d",
                            department.deptId);
                }
            }
        }.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, department.deptId);
    }

    @Override
    public void onItemCheck(int arg2) {
        // Casts without checking, so the adapter must call this only for department rows.
        Object object = adapter.getItems().get(arg2);
        Department department = (Department)object;
        openOrgPage(department);
    }

    @Override
    public boolean isEnableSildingFinishLayout() {
        return !showMain;
    }

    @Override
    public boolean isLeftOnlySildingFinishLayout() {
        return !showMain;
    }

    /**
     * Loads in two phases. publishProgress hands the current department and its children to the UI
     * thread early, then the fetchOrgList result reaches onPostExecute.
     */
    class DepartmentLoadTask extends AsyncTask<Integer, ReturnMessage, ReturnMessage> {
        @Override
        protected ReturnMessage doInBackground(Integer... params) {
            return loadDepartmentData(params);
        }

        @Override
        protected void onPostExecute(ReturnMessage ret) {
            handleLoadResult(ret);
        }

        @Override
        protected void onProgressUpdate(ReturnMessage... values) {
            handleProgress(values);
        }

        protected ReturnMessage loadDepartmentData(Integer... params) {
            // On the first page, department 0's children are queried and the first child's id is
            // used for the org info. This assumes that list is non-empty.
            if (firstPage) {
                ReturnMessage msg = AppFactory.getContacterDAO().queryChildDepartments(0);
                if (msg.isSuccess()) {
                    loadOrgInfo(((List<Department>)msg.body).get(0).deptId);
                }
            } else {
                loadOrgInfo(params[0]);
            }
            // fetchOrgList always uses the id passed in, even when firstPage picked a different
            // department above.
            return ContacterCache.getInstance().fetchOrgList(params[0], false);
        }

        private void loadOrgInfo(int orgId) {
            ReturnMessage childRm = AppFactory.getContacterDAO().queryChildDepartments(orgId);
            ReturnMessage infoRm = AppFactory.getContacterDAO().queryDepartment(orgId);
            // Both queries must succeed. The map uses the keys handleOrgResult reads, and
            // errorCode 0 marks the message as a success.
            if (childRm.isSuccess() && infoRm.isSuccess()) {
                ReturnMessage msg = new ReturnMessage();
                msg.errorCode = 0;
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("org_current_info", infoRm.body);
                map.put("org_child_list", childRm.body);
                msg.body = map;
                publishProgress(new ReturnMessage[]{msg});
            } else {
                LogUtil.d(TAG, "doInBackground-> query fail :" + childRm.toString() + infoRm.toString());
            }
        }

        protected void handleProgress(ReturnMessage... values) {
            super.onProgressUpdate(values);
            // A result without a body is only logged, because handleOrgResult would fail on it.
            if (values[0].body != null) {
                handleOrgResult(values[0]);
            } else {
                LogUtil.d(TAG, "onProgressUpdate-> the return values is null");
            }
        }

        protected void handleLoadResult(ReturnMessage ret) {
            // 0 is a success and fills the list. 170 shows the network error message, -1 shows the
            // staff-count message, and any other code shows the timeout message.
            switch (ret.errorCode) {
                case 0:
                    handleOrgResult(ret);
                    refreshAdapter();
                    break;
                case 170:
                    DialogHelper.showToastWithContext(getString(R.string.common_network_error_msg),
                            VideoRoomActivity.this, false);
                    break;
                case -1:
                    DialogHelper.showToastWithContext(getString(R.string.choose_dept_staff_num_less_than_0),
                            VideoRoomActivity.this, false);
                    break;
                default:
                    DialogHelper.showToastWithContext(getString(R.string.login_network_timeout_msg),
                            VideoRoomActivity.this, false);
                    break;
            }
        }

        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the UI thread before doInBackground, so the field is set before
            // any result arrives.
            loadTask = this;
            super.onPreExecute();
        }

        @Override
        protected void onCancelled() {
            loadTask = null;
            super.onCancelled();
        }
    }

    /**
     * 视频会议室列表加载
     * 
     */
    class RoomListTask extends AsyncTask<Integer, Integer, ReturnMessage> {
        @Override
        protected ReturnMessage doInBackground(Integer... params) {
            return loadRooms(params);
        }

        @Override
        protected void onPostExecute(ReturnMessage ret) {
            handleRooms(ret);
        }

        protected ReturnMessage loadRooms(Integer... params) {
            LogUtil.debug(TAG, "get room list, orgId :" + params[0]);
            // Rooms are requested for the department id passed by handleOrgResult.
            return ConferenceManager.getInstance().getRoomsByOrgId(params[0]);
        }

        protected void handleRooms(ReturnMessage ret) {
            if (ret.isSuccess() ) {
                // Rooms are stored so a later handleOrgResult can re-append them, then added
                // straight to the adapter's current items and the list is redrawn.
                rooms =(List<VideoRoom>)ret.body;
                adapter.getItems().addAll(rooms);
                adapter.notifyDataSetChanged();
            }
        }
    }
}
