/*
 * Runs the advanced search screen. It loads tag categories from ContactSyncManager in the
 * background, lists them on the left, and shows one fragment per tag: a DepartmentTagFragment for
 * the department code and a TagValueFragment for the others. Each fragment is built on first visit
 * and kept in the fragments array. The values chosen for each tag live in SelectedDataStore's
 * high-level map, which each fragment receives through setItems. The contactProvider handed to the
 * fragments serializes that map with buildSelectedJson and runs SelectedDataLoadTask, whose result
 * returns through onFinish and onQueryResult into the store. refreshSelectionState rebuilds the
 * count label and confirm-button state from the store. The confirm button passes the display items
 * to selectFrom.doneSelect.
 */
package com.sellelor.uc.activity.select;

import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.activity.FinishCallback;
import com.sellelor.uc.activity.search.SearchFromOrgInTag;
import com.sellelor.uc.api.rest.ContactSyncManager;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.util.DeviceUtil2;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.IntentUtil;
import com.sellelor.uc.base.util.ListUtil;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.Department;
import com.sellelor.uc.biz.contact.HighLevelTag;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 高级搜索
 * <br>Class name: HighLevelActivity
 */
public class HighLevelActivity extends BaseActivity implements View.OnClickListener, FinishCallback {
    private ListView tagList;
    private TextView selectedCountView;
    private TextView confirmButton;
    private View searchBar;
    private LinearLayout hiddenBar;
    private View selectedRow;

    private TagAdapter adapter;
    /**
     * Index into both tags and fragments; it starts at 0, so the first tag opens once tags load.
     */
    private int currentTabIndex;
    /**
     * Sized to the tag list when tags load; an entry stays null until its tab is first shown.
     */
    private SelectFragment[] fragments;
    private ContactListProvider contactProvider;
    /**
     * Only the most recently started load task is referenced.
     */
    private SelectedDataLoadTask searchTask;

    private int filterType;  // 组织部门过滤类型
    private int memberLimit; // 联系人选择数限制
    private SelectFromWhere selectFrom;
    private List<HighLevelTag> tags;
    /**
     * Read from selectFrom and used to leave default-selected users out of the counts.
     */
    private int[] userIds; // 默认选中用户id列表

    @Override
    public void onFinish(Object param) {
        // The cast assumes the callback parameter is a ReturnMessage.
        onQueryResult((ReturnMessage)param);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.high_level);
        // The views are bound before readIntent starts LoadTagsTask, whose completion sets the
        // adapter on tagList.
        initViews();

        readIntent();
    }

    private void initViews() {
        ImageView backBtn = (ImageView)findViewById(R.id.common_back_btn);
        backBtn.setOnClickListener(this);
        backBtn.setVisibility(View.VISIBLE);

        ImageView moreBtn = (ImageView)findViewById(R.id.common_more_btn);
        moreBtn.setImageResource(R.drawable.uc_high_level_help_icon);
        moreBtn.setVisibility(View.VISIBLE);
        moreBtn.setOnClickListener(this);

        TextView titleView = (TextView)findViewById(R.id.common_title_tv);
        titleView.setText(getString(R.string.uc_high_level));

        EditText searchTitle = (EditText)findViewById(R.id.common_search_btn);
        searchTitle.setHint(R.string.uc_high_level_search_hint);
        searchTitle.setOnClickListener(this);

        tagList = (ListView)findViewById(R.id.listview);

        selectedRow = findViewById(R.id.selected_rl);
        selectedRow.setOnClickListener(HighLevelActivity.this);
        selectedCountView = (TextView)findViewById(R.id.selected_contact_btn);
        selectedCountView.setOnClickListener(HighLevelActivity.this);

        confirmButton = (TextView)findViewById(R.id.confirm_btn);
        confirmButton.setOnClickListener(this);

        tagList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Clicking the current tab does nothing; otherwise the adapter redraws the
                // highlight and the new tab is shown.
                if (i != currentTabIndex) {
                    currentTabIndex = i;
                    adapter.notifyDataSetChanged();
                    showCurrentTab();
                }
            }
        });

        searchBar = findViewById(R.id.search_bar);
        searchBar.setOnClickListener(this);
        hiddenBar = (LinearLayout)searchBar.findViewById(R.id.hidden_bar);

        // 获取最终搜索的联系人
        contactProvider = new ContactListProvider() {

            @Override
            public List<Contacter> loadContacts() {

                // A null JSON means no tag value is selected, so the keyword and contact results
                // are cleared synchronously instead of querying. Either way this returns null, and
                // results arrive asynchronously through onFinish.
                String selectedJson = buildSelectedJson();
                if (selectedJson != null) {
                    searchTask = new SelectedDataLoadTask(HighLevelActivity.this, HighLevelActivity.this, selectFrom);
                    searchTask.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, selectedJson);
                } else {
                    SelectedDataStore.getInstance().setKeyword(null);
                    SelectedDataStore.getInstance().setContacters(null);
                    refreshSelectionState();
                }
                return null;
            }
        };
    }

    private void readIntent() {
        filterType = getIntent().getIntExtra("extra_filter_type", 0);
        memberLimit = getIntent().getIntExtra("extra_member_count_limit", 0);
        selectFrom  = (SelectFromWhere)getIntent().getSerializableExtra("extra_select_from");
        // selectFrom must be present in the intent; loadExtraData runs before getDefaultUserIds
        // reads the defaults.
        selectFrom.loadExtraData(getIntent());
        userIds = selectFrom.getDefaultUserIds();

        new LoadTagsTask().executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A null tags list means the tags have not loaded yet, and the incoming selection is
        // dropped.
        if (intent == null || tags == null) {
            return;
        }
        Serializable obj = intent.getSerializableExtra("extra_data");
        if (obj instanceof Department) {
            for (HighLevelTag t : tags) {
                // A Department goes to the tag whose code is the department code; if no such tag
                // exists, it is ignored.
                if ("tag_u_g_department".equals(t.code)) {
                    addSelection(t, obj);
                    break;
                }
            }
        } else if (obj instanceof HighLevelTag.Value) {
            HighLevelTag.Value value = (HighLevelTag.Value)obj;
            HighLevelTag parentTag = value.parentTag;
            addSelection(parentTag, value);
        }
    }

    private void addSelection(HighLevelTag tag, Object obj) {
        // The value is added to the list the store returns, and duplicates are skipped. The
        // visible fragment refreshes only when it belongs to the same tag and has already been
        // created.
        List<Object> currentTagValues = SelectedDataStore.getInstance().getHighLevelItems(tag);
        if (!currentTagValues.contains(obj)) {
            currentTagValues.add(obj);

            HighLevelTag currentTag = tags.get(currentTabIndex);
            if (tag.equals(currentTag) && fragments[currentTabIndex] != null) {
                fragments[currentTabIndex].refresh();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshSelectionState();
        // Restores the bar that onClick hides when it opens the search screen.
        hiddenBar.setVisibility(View.VISIBLE);
    }

    /**
     * 构建已选择的高级搜索参数Json串
     */
    public static String buildSelectedJson() {
        // Builds a JSON array with one object per tag that has selections, of the form {"tag_id":
        // id, "tag_value": [ids]}. A Department contributes its deptId, and any other value is
        // cast to HighLevelTag.Value for its valueId. Tags with null or empty lists are skipped,
        // and if none remain the result is null. Example: a region tag with two chosen values
        // yields a single object whose tag_value holds two ids.
        JSONArray array = new JSONArray();
        Map<HighLevelTag, List<Object>> highLevelTags = SelectedDataStore.getInstance().getHighLevelTags();
        for (Map.Entry<HighLevelTag, List<Object>> entry : highLevelTags.entrySet()) {
            List<Object> selectedObjs = entry.getValue();
            if (selectedObjs != null && !selectedObjs.isEmpty()) {

                JSONObject obj = new JSONObject();
                try {
                    obj.put("tag_id", entry.getKey().tagId);

                    JSONArray values = new JSONArray();
                    for (Object valueObj : selectedObjs) {
                        if (valueObj instanceof Department) {
                            values.put(((Department)valueObj).deptId);
                        } else {
                            values.put(((HighLevelTag.Value)valueObj).valueId);
                        }
                    }

                    obj.put("tag_value", values);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                array.put(obj);
            }
        }
        if (array.length() > 0) {
            return array.toString();
        }
        return null;
    }

    /**
     * 接口调用返回
     */
    public void onQueryResult(ReturnMessage returnMsg) {
        if (returnMsg.isSuccess()) {
            List<Contacter> list = (List<Contacter>)returnMsg.body;
            // A successful query replaces the store's contact list, then the count label and
            // confirm state are recomputed.
            SelectedDataStore.getInstance().setContacters(list);
            refreshSelectionState();
        } else {
            DialogHelper.showToast(getString(R.string.common_query_fail), false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_back_btn:
                onBackPressed();
                break;
            case R.id.common_more_btn:
                DialogHelper.showHighLevelHelp(this);
                break;
            case R.id.common_search_btn:
            case R.id.search_bar:
                hiddenBar.setVisibility(View.GONE);
                // The bar is hidden while the search screen is open and shown again in onResume.
                IntentUtil.openSearch(this, new SearchFromOrgInTag(tags).setSelectFrom(selectFrom));
                break;
            case R.id.selected_contact_btn:
            case R.id.selected_rl: {
                Intent intent = new Intent(HighLevelActivity.this, SelectedListActivity.class);
                intent.putExtra("extra_select_from", selectFrom);
                intent.putExtra("extra_member_count_limit", memberLimit);
                intent.putExtra("extra_userid_list", userIds);
                startActivity(intent);
                overridePendingTransition(R.anim.push_bottom_in, 0);
                break;
            }
            case R.id.confirm_btn: {
                // ---- 统计选择的人数
                int count = SelectedDataStore.countSelected(userIds);
                if (userIds != null) count -= userIds.length;
                if (SelectedDataStore.getInstance().getSpecialContacts() != null)
                    count -= SelectedDataStore.getInstance().getSpecialContacts().size();

                if (count > 30) {
                    DialogHelper.showCustomAlertMessage(
                            getString(R.string.common_prompt_dialog_title), String.format(getString(R.string.uc_contact_confirm_member_count_msg), count),
                            getString(R.string.common_confirm_btn_title),
                            getString(R.string.common_cancel_btn_title), this, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // ---- 确定按钮
                                    ArrayList<Object> items = SelectedDataStore.getInstance().getDisplayItems();
                                    // doneSelect runs only if something was chosen: display items,
                                    // a keyword or phone contacts.
                                    if (!ListUtil.isEmpty(items) || !TextUtils.isEmpty(SelectedDataStore.getInstance().getKeyword()) || !SelectedDataStore.getInstance()
                                            .getPhoneContacters().isEmpty()) {
                                        selectFrom.doneSelect(HighLevelActivity.this, items);
                                    }
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }, true);

                } else {
                    ArrayList<Object> items = SelectedDataStore.getInstance().getDisplayItems();
                    // Without the dialog, a tag text alone is also enough to finish.
                    if (!ListUtil.isEmpty(items) || !TextUtils.isEmpty(SelectedDataStore.getInstance().getKeyword()) || !TextUtils.isEmpty(SelectedDataStore.getInstance()
                            .getTagText()) || !SelectedDataStore.getInstance().getPhoneContacters().isEmpty()) {
                        selectFrom.doneSelect(HighLevelActivity.this, items);
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    private void showCurrentTab() {
        // Each tab's fragment is built once. The department tab receives the filter type, and the
        // other tabs receive the tag's value list. Each fragment also gets the provider, its tag
        // id, and the store's list of chosen values for that tag.
        if (fragments[currentTabIndex] == null) {
            Bundle args = new Bundle();
            if ("tag_u_g_department".equals(tags.get(currentTabIndex).code)) {
                fragments[currentTabIndex] = new DepartmentTagFragment();
                args.putInt("extra_filter_type", filterType);
            } else {
                fragments[currentTabIndex] = new TagValueFragment();
                args.putSerializable("extra_data", (Serializable)tags.get(currentTabIndex).values);
            }

            fragments[currentTabIndex].setArguments(args);
            HighLevelTag tag = tags.get(currentTabIndex);
            fragments[currentTabIndex].setListener(contactProvider).setIndex(tag.tagId);
            fragments[currentTabIndex].setItems(SelectedDataStore.getInstance().getHighLevelItems(tag));
        }

        // The other fragments are hidden. A fragment already added is shown, and a new one is
        // added to the container.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // Hides every other built fragment. The current one is shown if it was already added, or
        // added to the container on its first visit.
        for (int i = 0; i < fragments.length; ++i) {
            if (i != currentTabIndex && fragments[i] != null) {
                transaction.hide(fragments[i]);
            }
        }
        if (fragments[currentTabIndex].isAdded()) {
            transaction.show(fragments[currentTabIndex]).commit();
        } else {
            transaction.add(R.id.container, fragments[currentTabIndex], "").commit();
        }
    }

    private String memberLimitSuffix() {
        // Integer.MAX_VALUE means no limit, so no suffix is shown. Example: 12 selected with a
        // limit of 50 reads "12/50".
        if (memberLimit < Integer.MAX_VALUE) {
            return "/" + memberLimit;
        }
        return "";
    }

    private void refreshSelectionState() {
        int selectCount = SelectedDataStore.countSelected(userIds);
        int defaultCount = SelectedDataStore.getCount(userIds);
        String tagText = SelectedDataStore.getInstance().getTagText();
        String keyword = SelectedDataStore.getInstance().getKeyword();

        // The selected-list row and count can be tapped only when at least one contact is counted.
        if (selectCount > 0) {
            selectedRow.setEnabled(true);
            selectedCountView.setEnabled(true);

        } else {
            selectedRow.setEnabled(false);
            selectedCountView.setEnabled(false);
        }
        selectedCountView.setText(selectCount + memberLimitSuffix());

        boolean active = false;
        // Confirm becomes active when more are selected than by default, when the keyword differs
        // from the tag text, or when a tag text exists but the keyword was cleared. Example:
        // keyword "sales" with a null tag text enables it. Otherwise the button is disabled and
        // dimmed to 0.4 alpha.
        if (selectCount > defaultCount) { // 选人比默认选人要多
            active = true;
        } else if (keyword != null && !keyword.equals(tagText)) { // 关键字更改
            active = true;
        } else if (tagText != null && keyword == null) { // 清空关键字
            active = true;
        }

        if (active) {
            confirmButton.setEnabled(true);
            confirmButton.setAlpha(1.0f);
        } else {
            confirmButton.setEnabled(false);
            confirmButton.setAlpha(0.4f);
        }
    }

    @Override
    public boolean isLeftOnlySildingFinishLayout() {
        return true;
    }

    class TagAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Shows no rows until the tags have loaded.
            return tags != null ? tags.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.high_level_tag_item, null);
                holder.divider = convertView.findViewById(R.id.line);
                holder.label = (TextView)convertView.findViewById(R.id.content);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            HighLevelTag tag = tags.get(position);
            holder.label.setText(tag.tagName);
            // The current tab shows its divider and a blue label, and all other tabs hide the
            // divider.
            if (currentTabIndex == position) {
                holder.divider.setVisibility(View.VISIBLE);
                holder.label.setTextColor(getResources().getColor(R.color.soft_blue));
            } else {
                holder.divider.setVisibility(View.GONE);
                holder.label.setTextColor(getResources().getColor(R.color.common_msg_content_color));
            }
            return convertView;
        }

        class ViewHolder {
            View divider;
            TextView label;
        }
    }

    class LoadTagsTask extends AsyncTask<Void, Integer, ReturnMessage> {

        @Override
        protected ReturnMessage doInBackground(Void... voids) {
            return ContactSyncManager.getInstance().queryHighLevelTags();
        }

        @Override
        protected void onPostExecute(ReturnMessage returnMsg) {
            if (returnMsg.isSuccess()) {
                tags = (List<HighLevelTag>)returnMsg.body;
                if (tags != null && !tags.isEmpty()) {
                    // Outside a simplified-Chinese locale, the three known tag codes are renamed
                    // in English; any other tag keeps the name it was loaded with.
                    if (!DeviceUtil2.isChineseSimplified(HighLevelActivity.this)) {
                        for (HighLevelTag t : tags) {
                            if ("tag_u_g_region".equals(t.code)) {
                                t.tagName = "Area";
                            } else if ("tag_u_g_department".equals(t.code)) {
                                t.tagName = "Department";
                            } else if ("tag_u_g_position".equals(t.code)) {
                                t.tagName = "Position";
                            }
                        }
                    }
                    tagList.setAdapter(adapter = new TagAdapter());

                    // The fragment array is sized to the tags, and the tab at currentTabIndex is
                    // opened. A null or empty tag list sets no adapter and builds no fragments.
                    fragments = new SelectFragment[tags.size()];
                    showCurrentTab();
                }

            } else {
                DialogHelper.showToast(getString(R.string.common_query_fail), false);
            }
        }
    }

    /**
     * Handed to each tag fragment through setListener. The implementation in this activity always
     * returns null and delivers its results asynchronously.
     */
    public interface ContactListProvider {
        List<Contacter> loadContacts();
    }
}
