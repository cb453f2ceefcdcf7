/*
 * Lets the user browse the organization tree one level at a time and tick departments into the
 * items selection inherited from SelectFragment. Child lists come from a map of department to
 * children held behind a static soft reference, next to a static root department, so later
 * fragment instances can reuse them until the garbage collector clears the map. A cache miss
 * starts a QueryDepartmentTask, which first shows the locally cached children and then the result
 * of fetchOrgList. Drilling in appends to departmentPath, which feeds a horizontal breadcrumb bar;
 * tapping an entry trims the path back to it, and long-pressing one opens a dialog of its
 * children.
 */
package com.sellelor.uc.activity.select;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.api.rest.ContactSyncManager;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DeviceUtil2;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.biz.contact.ContacterCache;
import com.sellelor.uc.biz.contact.Department;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 创建组织架构快速选择标签Fragment
 */
public class DepartmentTagFragment extends SelectFragment implements AdapterView.OnItemClickListener {
    private final String logTag = "DepartmentTagFragment";
    private HorizontalScrollView slidePickBar;
    private LinearLayout slideContainer;
    /*** List of ancestor departments **/
    private List<Department> departmentPath;
    private ImageView homeButton;
    private ListView listView;
    /*** Root department */
    private static Department rootDepartment;
    /*** Cache of the subordinate department node corresponding to the department */
    private static SoftReference<Map<Department, List<Department>>> departmentCache;
    /*** The cache of subordinate department node corresponding to the department */
    private Map<Department, List<Department>> childDepartmentCache;
    /**
     * The department whose children the list shows; set only in showChildDepartments, before any
     * breadcrumb is built, so the breadcrumb handlers can read its deptId in isCurrentDepartment.
     */
    private Department currentDepartment;
    private int screenWidth;
    private int filterType;
    /**
     * False during the initial load, so the first list appears without a breadcrumb bar; set by
     * the first row click and never cleared, so every later showChildDepartments call rebuilds the
     * bar.
     */
    private boolean itemClicked;
    /**
     * Adapter of the most recently opened choose-department dialog; that dialog's click handler
     * reads the picked department back through this field.
     */
    private com.sellelor.uc.adapter.ChooseDeptAdapter chooseDeptAdapter;
    private DepartmentListAdapter departmentAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parentView = inflater.inflate(R.layout.high_level_tag_fragment, container, false);
        slidePickBar = (HorizontalScrollView) parentView.findViewById(R.id.slide_pick_bar);
        slideContainer = (LinearLayout) parentView.findViewById(R.id.horizontal_slip_container);
        homeButton = (ImageView) parentView.findViewById(R.id.iv_home);
        listView = (ListView) parentView.findViewById(R.id.listview);
        departmentAdapter = new DepartmentListAdapter();
        listView.setAdapter(departmentAdapter);
        listView.setOnItemClickListener(this);

        // The fragment must be created with arguments; a missing key gives 0. The value goes
        // unchanged to every fetchOrgList call.
        filterType = getArguments().getInt("extra_filter_type");
        loadDepartments();
        return parentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds every row so the checkboxes are read from items again when the page returns.
        departmentAdapter.notifyDataSetChanged();
    }

    /**
     * Load the department list
     */
    private void loadDepartments() {
        // Kept for the breadcrumb scroll target and the dialog width.
        screenWidth = DeviceUtil2.getScreenWidth(getActivity());
        // Each load starts with an empty path, even when the children come from the cache.
        departmentPath = new ArrayList<Department>();
        // Reuses the static map if the soft reference still holds it; otherwise a new map is made
        // and published through a fresh soft reference. The childDepartmentCache field is a strong
        // reference, so the map cannot be collected while this fragment holds it.
        Map<Department, List<Department>> cached = departmentCache != null ? departmentCache.get() : null;
        if (cached != null) {
            childDepartmentCache = cached;
        } else {
            childDepartmentCache = new HashMap<Department, List<Department>>();
            departmentCache = new SoftReference<Map<Department, List<Department>>>(childDepartmentCache);
        }

        // If an earlier instance already resolved the root and its children are still cached, they
        // are shown without a query.
        if (rootDepartment != null) {
            List<Department> subDepartments = childDepartmentCache.get(rootDepartment);
            if (subDepartments != null) {
                showChildDepartments(rootDepartment, subDepartments);
                return;
            }
        }

        QueryDepartmentTask queryDepartmentTask = new QueryDepartmentTask();
        // A null argument tells QueryDepartmentTask to resolve the root department first.
        queryDepartmentTask.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, (Department) null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int positon, long id) {
        // A row click drills into that department; ticking the row's checkbox is handled by its
        // own listener. The flag makes showChildDepartments rebuild the breadcrumb bar from now
        // on.
        itemClicked = true;
        Department department = departmentAdapter.getDepartment(positon);
        List<Department> subDepartments = childDepartmentCache.get(department);
        // Cached children show at once; otherwise the task shows them when they arrive.
        if (subDepartments != null) {
            showChildDepartments(department, subDepartments);
        } else {// if cache is null, async query child department list
            QueryDepartmentTask queryDepartmentTask = new QueryDepartmentTask();
            queryDepartmentTask.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, department);
        }
    }

    @Override
    public void refresh() {
        if (departmentAdapter != null) {
            departmentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Display the children of the parent department
     */
    private void showChildDepartments(Department department, List<Department> subDepartments) {
        // A null or empty list only shows the no-child toast; list, path and currentDepartment
        // stay as they were. Only non-empty lists reach the cache, so a childless department is
        // queried again on every click.
        if (subDepartments != null && !subDepartments.isEmpty()) {
            currentDepartment = department;
            departmentAdapter.setDepartments(subDepartments);
            departmentAdapter.notifyDataSetChanged();
            // Also caches children that arrived from a query, so the next visit is served from
            // memory.
            childDepartmentCache.put(currentDepartment, subDepartments);
            if (currentDepartment != null) {
                // The contains check keeps departmentPath free of duplicates, which the indexOf
                // lookups in trimPathTo and the dialog rely on.
                if (!departmentPath.contains(currentDepartment)) {
                    departmentPath.add(currentDepartment);
                }
            }

            if (itemClicked) {// When switching department information by clicking on entry, need to refresh department context information
                refreshPathBar();
            }
        } else {
            DialogHelper.showToastWithContext(getString(R.string.choose_dept_no_child_dept), getActivity(), false);
        }
    }

    /*
     * Refresh department context information
     */
    private void refreshPathBar() {
        // Rebuilds the bar from scratch, one inflated entry per path element in path order; e.g.
        // path [root, Sales, East] with East current gives a hidden root entry, then Sales, then
        // East in blue without an arrow.
        LogUtil.i(logTag, "init layout container");
        slidePickBar.setVisibility(View.VISIBLE);
        slideContainer.removeAllViews();
        int count = departmentPath.size();
        for (int i = 0; i < count; i++) {
            final Department department = departmentPath.get(i);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            layoutParams.gravity = Gravity.CENTER;
            RelativeLayout rl = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.addressbook_org_guide_item, null);
            ImageView arrow = (ImageView) rl.findViewById(R.id.iv_dept_arrow);
            TextView nameTv = (TextView) rl.findViewById(R.id.tv_dept_name);
            nameTv.setText(department.deptName);
            nameTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDepartmentSelected(department);
                }
            });
            nameTv.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    // Long-pressing the current department does nothing, and entries with deptId
                    // -1 are skipped.
                    if (isCurrentDepartment(department.deptId)) {
                        LogUtil.i(logTag, "onLongClick->click current department, nothing to do, depId = %d", department.deptId);
                    } else if (department.deptId != -1) {
                        showChooseDeptMenu(department);
                    }
                    // Returning true consumes the long press, so releasing it does not run the
                    // click listener of this entry.
                    return true;
                }
            });

            if (isCurrentDepartment(department.deptId)) {// if selected department is same with current department, set the color of name text view
                nameTv.setTextColor(getResources().getColor(R.color.base_text_color_blue));
                arrow.setVisibility(View.GONE);
            }

            // The first path entry is hidden in the bar; the home button takes its place,
            // selecting that department and hiding the whole bar.
            if (i == 0) {
                rl.setVisibility(View.GONE);
                homeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onDepartmentSelected(department);
                        slidePickBar.setVisibility(View.GONE);
                    }
                });
            }
            slideContainer.addView(rl, i, layoutParams);
        }

        // Posted so the scroll runs after the current UI-thread work, once the new entries have
        // been added; scrolling to screenWidth moves toward the end, where the deepest entries
        // are.
        MyApplication.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                slidePickBar.smoothScrollTo(screenWidth, 0);
            }
        });
    }

    /*
     * Click department information
     */
    private void onDepartmentSelected(Department department) {
        if (isCurrentDepartment(department.deptId)) {// if selected department is same with current department, nothing to do
            LogUtil.i(logTag, "onClick->click current department, nothing to do, depId = %d", department.deptId);
            return;
        }

        // Entries with deptId -1 are ignored. The path is cut back to the tapped entry, e.g.
        // tapping Sales in [root, Sales, East] leaves [root, Sales]; its children are then shown
        // only if still cached, otherwise the path is trimmed but the list stays.
        if (department.deptId != -1) {
            int pos = departmentPath.indexOf(department);
            trimPathTo(pos);
            List<Department> subDepartments = childDepartmentCache.get(department);
            if (subDepartments != null) {
                showChildDepartments(department, subDepartments);
            }
        }
    }

    /**
     * Remove the path entries after the selected position
     */
    protected void trimPathTo(int pos) {
        // Keeps indices 0..pos and removes the rest. Removing later entries never shifts earlier
        // ones, so indexOf still returns each survivor's original position; with pos -1 every
        // entry is removed.
        if (departmentPath == null) {
            return;
        }
        Iterator<Department> it = departmentPath.iterator();
        while (it.hasNext()) {
            Department department = it.next();
            int position = departmentPath.indexOf(department);
            if (position > pos) {
                it.remove();
            }
        }
    }

    /**
     * Determine if depid is the same as department of current node
     */
    private boolean isCurrentDepartment(int depId) {
        // Compares by deptId, not by object identity or equals.
        return depId == currentDepartment.deptId;
    }

    /**
     * Show the dialog for choosing a child department
     */
    private void showChooseDeptMenu(Department department) {
        // The dialog opens only if the pressed department's children are cached; otherwise the
        // long press has no visible effect.
        List<Department> subDepartments = childDepartmentCache.get(department);
        if (subDepartments != null) {
            showChooseDeptMenuDialog(getActivity(), department, subDepartments);
        }
    }

    /**
     * popup dialog for choosing department
     *
     * @param department       current department
     * @param subDepartments   child departments
     */
    public Dialog showChooseDeptMenuDialog(Context context, Department department, List<Department> subDepartments) {

        Dialog dialog = null;
        if (context != null) {
            // The dialog is shown first, then its window is dimmed to 40%, sized and given its
            // content.
            final AlertDialog dialog1 = new AlertDialog.Builder(context, R.style.dialogViewStyle).create();
            dialog1.show();

            WindowManager.LayoutParams params = dialog1.getWindow().getAttributes();
            params.dimAmount = 0.40f;
            dialog1.getWindow().setAttributes(params);

            LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View menuView = factory.inflate(R.layout.common_choose_dept_dialog, null);
            ListView listview = (ListView) menuView.findViewById(R.id.choose_dept_listview);

            // currentPos + 1 is the path entry below the pressed department, and its deptId goes
            // to the adapter, so the pressed department has to have a following entry in the path.
            final int currentPos = departmentPath.indexOf(department);
            chooseDeptAdapter = new com.sellelor.uc.adapter.ChooseDeptAdapter(context, R.layout.addressbook_org_dept_pop_item, subDepartments, (departmentPath.get(currentPos + 1)).deptId);
            listview.setAdapter(chooseDeptAdapter);

            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Picking a child cuts the path back to the pressed department, then shows the
                    // picked child's children from the cache or via a query; showChildDepartments
                    // appends the picked child to the path.
                    dialog1.dismiss();
                    trimPathTo(currentPos);

                    Department clickDepartment = chooseDeptAdapter.getItem(position);
                    List<Department> subDepartments = childDepartmentCache.get(clickDepartment);
                    if (subDepartments != null) {
                        showChildDepartments(clickDepartment, subDepartments);
                    } else {
                        // query child department
                        QueryDepartmentTask queryDepartmentTask = new QueryDepartmentTask();
                        queryDepartmentTask.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, clickDepartment);
                    }
                }
            });
            // Width is 80% of the screen; height is 60 dip per child up to five, capped at 300
            // dip, e.g. 3 children give 180 dip and 8 give 300 dip.
            dialog1.getWindow().setLayout((int) (screenWidth * 0.8), (int) DeviceUtil2.dipToPixelFloat(subDepartments.size() <= 5 ? subDepartments.size() * 60 : 300));
            dialog1.setContentView(menuView);
            dialog1.setCancelable(true);
            dialog = dialog1;
        } else {
            LogUtil.e(logTag, "showChooseDeptMenuDialog-> execute error, param of context is null!");
        }
        // Null when context is null, e.g. when getActivity() returned null because the fragment
        // was no longer attached.
        return dialog;
    }

    /**
     * 部门Adapter
     */
    class DepartmentListAdapter extends BaseAdapter {
        /**
         * The list passed in by setDepartments is held as is; showChildDepartments puts the same
         * list object into the child cache.
         */
        private List<Department> departments;

        public void setDepartments(List<Department> departments) {
            this.departments = departments;
        }

        @Override
        public int getCount() {
            return departments != null ? departments.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return getDepartment(position);
        }

        public Department getDepartment(int position) {
            return departments.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final View view;
            final ViewHolder holder;
            // The checkbox and arrow are made visible only when a row is first inflated; recycled
            // rows keep that state.
            if (convertView == null) {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.high_level_fragment_tag_item, null);
                holder = new ViewHolder();
                holder.content = (TextView) view.findViewById(R.id.content);
                holder.checkBox = (CheckBox) view.findViewById(R.id.checkbox);
                holder.checkBox.setVisibility(View.VISIBLE);
                view.findViewById(R.id.arrow).setVisibility(View.VISIBLE);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) convertView.getTag();
            }
            final Department department = departments.get(position);
            holder.content.setText(department.deptName);
            // The old listener is removed before setChecked; otherwise rebinding a recycled row
            // would fire the previous department's listener and add or remove the wrong
            // department.
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setChecked(items.contains(department));
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Each tick or untick updates items and, when a listener is set, asks it to
                    // reload contacts.
                    if (isChecked) items.add(department);
                    else items.remove(department);
                    if (listener != null) listener.loadContacts();
                }
            });
            return view;
        }

        class ViewHolder {
            TextView content;
            CheckBox checkBox;
        }
    }

    /**
     * 查询部门信息
     */
    class QueryDepartmentTask extends AsyncTask<Department, List<Department>, ReturnMessage> {
        /**
         * Department whose children this task loads; set on the background thread before
         * publishing progress, and replaced by the server's current department in
         * handleQueryResult.
         */
        Department targetDepartment;// 查询的目标部门

        @Override
        protected ReturnMessage doInBackground(Department... departments) {
            return queryDepartments(departments);
        }

        @Override
        protected void onPostExecute(ReturnMessage result) {
            handleQueryResult(result);
        }

        @Override
        protected void onProgressUpdate(List<Department>... values) {
            updateChildList(values);
        }

        /**
         * For null, the DAO's queryChildDepartments(0) gives the top-level departments and the
         * first becomes the static rootDepartment; the root's cached children are published for
         * immediate display, then fetchOrgList(0, ...) runs, even if the root query failed. The
         * local variable shadows the field, so the field is set through this.
         */
        protected ReturnMessage queryDepartments(Department... departments) {
            Department targetDepartment = departments[0];
            if (targetDepartment == null) {
                ReturnMessage findRootDepartmentResult = AppFactory.getContacterDAO().queryChildDepartments(0);
                if (findRootDepartmentResult.isSuccess()) {
                    rootDepartment = ((List<Department>) findRootDepartmentResult.body).get(0);
                    this.targetDepartment = rootDepartment;
                    publishProgress(ContacterCache.getInstance().getChildDepartments(rootDepartment.deptId));
                }
                return ContacterCache.getInstance().fetchOrgList(0, false, filterType);
            } else {
                this.targetDepartment = targetDepartment;
                // Cached children are published first, then the fresh list is fetched.
                publishProgress(ContacterCache.getInstance().getChildDepartments(this.targetDepartment.deptId));
                return ContacterCache.getInstance().fetchOrgList(targetDepartment.deptId, false, filterType);
            }
        }

        @SuppressWarnings("unchecked")
        protected void updateChildList(List<Department>... values) {
            // The screen may be left while the query runs; a detached fragment has no resources.
            if (!isAdded()) {
                return;
            }
            // values[0] is the list given to publishProgress; null means nothing cached, so the
            // display waits for onPostExecute.
            List<Department> subDepartments = values[0];
            if (subDepartments != null) {
                showChildDepartments(targetDepartment, subDepartments);
            } else {
                LogUtil.d(logTag, "onProgressUpdate-> the return values is null");
            }
        }

        protected void handleQueryResult(ReturnMessage result) {
            if (!isAdded()) {
                return;
            }
            // -1, 170 and every other non-zero code each map to their own toast; nothing in the
            // list changes.
            switch (result.errorCode) {
                case -1:
                    DialogHelper.showToastWithContext(getString(R.string.choose_dept_staff_num_less_than_0), getActivity(), false);
                    break;

                case 0:
                    // The body is a map; the returned current department replaces
                    // targetDepartment, and its children go through showChildDepartments, which
                    // caches them and may extend the path.
                    Map<String, Object> body = (Map<String, Object>) result.body;
                    targetDepartment = (Department) body.get("org_current_info");
                    List<Department> subDepartments = (List<Department>) body.get("org_child_list");
                    showChildDepartments(targetDepartment, subDepartments);
                    break;

                case 170:// 断网或网络异常
                    DialogHelper.showToastWithContext(getString(R.string.common_network_error_msg), getActivity(), false);
                    break;

                default:
                    DialogHelper.showToastWithContext(getString(R.string.common_query_fail), getActivity(), false);
                    break;
            }
        }
    }
}
