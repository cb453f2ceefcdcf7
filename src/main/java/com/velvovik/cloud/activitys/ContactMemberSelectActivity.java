/*
 * Lets the user pick members of one library (mount), with behaviour chosen by the check_mode
 * extra. onCreate reads the mount by id and, in mode 1, the enterprise role names. loadMembers
 * shows cached members from ContactDatabase, and when that finishes it starts refreshMembers,
 * which fetches from the server and then reruns the same query. markSelectedMembers decorates each
 * freshly loaded list: mode 15 disables members already in the dialog, while modes 1, 2 and 3
 * check them and mark the current picks. The picks live in selectedMembers, which the list
 * adapter, the SelectContainer bar, the confirm action and the result returned from finish all
 * share.
 */
package com.velvovik.cloud.activitys;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velvovik.cloud.R;
import com.velvovik.cloud.account.DialogUtil;
import com.velvovik.cloud.account.SessionFileUtil;
import com.velvovik.cloud.adapter.MemberSelectAdapter;
import com.velvovik.cloud.data.CompareMount;
import com.velvovik.cloud.data.EntRoleData;
import com.velvovik.cloud.data.MemberData;
import com.velvovik.cloud.launch.MemberAddCallback;
import com.velvovik.cloud.net.ContactDatabase;
import com.velvovik.cloud.net.ContactMemberFetcher;
import com.velvovik.cloud.net.MountDataBaseManager;
import com.velvovik.cloud.views.SelectContainer;
import com.velvovik.library.activitys.BaseActivity;
import com.velvovik.library.data.LoadCallback;
import com.velvovik.library.data.Selectable;
import com.velvovik.library.exception.GKException;
import com.velvovik.library.fragment.ContentCallback;
import com.velvovik.library.util.DialogUtils2;

import java.util.ArrayList;

public class ContactMemberSelectActivity extends BaseActivity implements SearchView.OnQueryTextListener,
        View.OnClickListener, SelectContainer.ItemSelectListener, SelectContainer.MultiSelectCheck, ContentCallback,
        LoadCallback {

    ListView memberListView;
    TextView statusText, searchEmptyText;
    View networkErrorView;
    LinearLayout roleContainer;

    private ArrayList<EntRoleData> roles;
    /**
     * Index of the chosen role in both roles and roleNames; -1 means none chosen. It is seeded
     * from the intent only in mode 1 and updated from RoleSelectedActivity.
     */
    private int selectedRoleIndex = -1;
    private CompareMount mount;
    private int mountId;
    /**
     * Role names in the same order as roles; built only in mode 1, so it stays null in other
     * modes.
     */
    private ArrayList<String> roleNames;
    private SelectContainer<MemberData> memberSelector;
    /**
     * The user's current picks. The same list is given to memberSelector and returned as
     * member_datas on finish.
     */
    private ArrayList<MemberData> selectedMembers = new ArrayList<>();
    private MemberAddCallback roleAssigner;
    private MemberSelectAdapter adapter;

    /**
     * Mode from the check_mode extra. The code reacts to 1, 2, 3 and 15; the default 0 gets no
     * marking at all.
     */
    private int checkMode;
    /**
     * Set once the first load produced a list; onCreateOptionsMenu adds the search menu only after
     * that.
     */
    private boolean dataLoaded;
    /**
     * Becomes true after the first marking pass in modes 1 to 3, so the member_datas extra is
     * copied into selectedMembers only once.
     */
    private boolean selectionSeeded;
    /**
     * Kept so onDestroy can cancel the two background queries.
     */
    private AsyncTask loadTask;
    private AsyncTask refreshTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yk_contact_member_select);
        roleContainer = (LinearLayout) findViewById(R.id.yk_contact_member_select_container_ll);
        memberListView = (ListView) findViewById(R.id.yk_contact_member_select_lv);
        statusText = (TextView) findViewById(R.id.yk_common_empty_view_text_tv);
        searchEmptyText = (TextView) findViewById(R.id.yk_search_empty_view_tip_tv);
        networkErrorView = findViewById(R.id.yk_internet_empty_view_rl);

        // Both extras default to 0 when missing.
        this.mountId = getIntent().getIntExtra("mount_id", 0);
        this.checkMode = getIntent().getIntExtra("check_mode", 0);

        mount = new CompareMount();
        // Fills the mount in place. Its library name becomes the title, and its enterprise id
        // scopes the member and role queries.
        MountDataBaseManager.getInstance().fillMountById(mountId, mount);
        setTitle(mount.getLibraryName());

        // Only mode 1 restores a previous role and builds roleNames, and this must happen before
        // loadMembers reads roleNames.
        if (checkMode == 1) {
            selectedRoleIndex = getIntent().getIntExtra("role_selected_item", -1);
            adjustTitlePadding(mount.getEntId());
        }
        loadMembers();
        // Used only when confirming in mode 1, and cancelled in onDestroy.
        roleAssigner = new MemberAddCallback();
    }

    private void loadMembers() {
        // Builds the selection bar inside roleContainer and points it at selectedMembers. Taps on
        // its role row and its confirm button come back to onClick.
        memberSelector = new SelectContainer<>(this, this);
        memberSelector.bindContainer(roleContainer);
        memberSelector.setItems(selectedMembers);
        memberSelector.setConfirmClickListener(this);
        memberSelector.addListener(this, ContactMemberSelectActivity.class.getSimpleName());

        roleContainer.findViewById(R.id.select_container_role_ll).setOnClickListener(this);
        // A restored role (index 0 or more) is shown right away. Only mode 1 sets the index, and
        // roleNames exists only in that mode.
        if (selectedRoleIndex > -1) {
            memberSelector.setRoleName(roleNames.get(selectedRoleIndex));
        }

        networkErrorView.setVisibility(View.GONE);
        // Until an adapter with items exists the list shows the empty view, whose text reads
        // loading at first.
        memberListView.setEmptyView(findViewById(R.id.yk_contact_member_select_empty_view_rl));
        statusText.setText(R.string.tip_is_loading);

        // The first pass reads only the local database, so cached members appear before any
        // network call.
        loadTask = new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                return loadMembersInBackground(params);
            }

            private Object loadMembersInBackground(Void[] params) {
                return ContactDatabase.getInstance().getMembersInLibrary(mount.getEntId(), mountId);
            }

            @Override
            protected void onPostExecute(Object ret) {
                super.onPostExecute(ret);
                // A null result leaves no adapter and no menu, but the refresh below still runs.
                if (ret != null) {
                    ArrayList<MemberData> members = (ArrayList<MemberData>) ret;
                    markSelectedMembers(members);
                    adapter = new MemberSelectAdapter(ContactMemberSelectActivity.this, members,
                            ContactMemberSelectActivity.this, false, checkMode != 15);
                    memberListView.setAdapter(adapter);
                    dataLoaded = true;
                    // Rebuilds the options menu so the search item appears now that dataLoaded is
                    // true.
                    supportInvalidateOptionsMenu();
                }
                // The refresh is chained here so it starts only after the cached load has finished
                // and never overlaps it.
                refreshMembers();
            }
        }.execute();
    }

    private void refreshMembers() {
        // When offline, the empty view switches to the network message and the cached list stays
        // as it is.
        if (!SessionFileUtil.isNetworkAvailable()) {
            statusText.setText(R.string.tip_net_is_not_available);
            networkErrorView.setVisibility(View.VISIBLE);
            DialogUtil.showNetUnavailable();
            return;
        }

        refreshTask = new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                return refreshMembersInBackground(params);
            }

            private Object refreshMembersInBackground(Void[] params) {
                try {
                    // A server failure is only printed; the database is still read, so cached
                    // members are returned.
                    ContactMemberFetcher.getInstance().loadLibraryMembers(mount);
                } catch (GKException e) {
                    e.printStackTrace();
                }
                return ContactDatabase.getInstance().getMembersInLibrary(mount.getEntId(), mountId);
            }

            @Override
            protected void onPostExecute(Object ret) {
                super.onPostExecute(ret);
                ArrayList<MemberData> members = (ArrayList<MemberData>) ret;
                if (ret != null) {
                    markSelectedMembers(members);
                }
                // Only an adapter made by the first load is updated with the refreshed list.
                if (adapter != null) {
                    adapter.setItems(members);
                    adapter.notifyDataSetChanged();
                }
                // Once loading is over the empty view reads no members, and the bar is redrawn
                // with the picks that markSelectedMembers restored.
                statusText.setText(R.string.yk_empty_view_no_member_text);
                memberSelector.setItems(selectedMembers);
            }
        }.execute();
    }

    /**
     * Decorates a freshly loaded list in place before the adapter gets it. It runs after both the
     * load and the refresh, so each pass has to mark the new member objects again. Members are
     * matched by member id.
     */
    private void markSelectedMembers(ArrayList<MemberData> members) {
        if (checkMode == 15) {
            ArrayList<MemberData> membersInDialog = getIntent().getParcelableArrayListExtra("member_in_dialog");
            // Each member already in the dialog is disabled so it cannot be picked again.
            // member_in_dialog is read from the intent on every pass.
            for (MemberData memberInDialog : membersInDialog) {
                for (MemberData member : members) {
                    if (memberInDialog.getMemberId() == member.getMemberId()) {
                        member.setState(MemberData.MEMBER_STATE_DISABLE);
                        break;
                    }
                }
            }
        } else if (checkMode == 1
                || checkMode == 3
                || checkMode == 2) {
            ArrayList<MemberData> membersInDialog = getIntent().getParcelableArrayListExtra("member_in_dialog");
            // Members already in the dialog are shown checked.
            if (membersInDialog != null && membersInDialog.size() > 0) {
                for (MemberData memberInDialog : membersInDialog) {
                    for (MemberData member : members) {
                        if (memberInDialog.getMemberId() == member.getMemberId()) {
                            member.setChecked(true);
                            break;
                        }
                    }
                }
            }

            ArrayList<MemberData> selected = getIntent().getParcelableArrayListExtra("member_datas");
            // This runs after both the load and the refresh, so the extras seed the selection
            // only once; later calls keep the user's picks and mark them on the new list.
            if (selected != null && !selectionSeeded) {
                selectedMembers.clear();
                selectedMembers.addAll(selected);
            }
            selectionSeeded = true;
            // Example: member_datas holding ids 4 and 7 seeds the picks. If the user then drops 7
            // and adds 9, the refreshed list marks ids 4 and 9 as selected.
            for (MemberData member : members) {
                for (MemberData data : selectedMembers) {
                    if (member.getMemberId() == data.getMemberId()) {
                        member.setSelected(true);
                    }
                }
            }
        }
    }

    /**
     * Fills roleNames from the enterprise's roles index for index, so selectedRoleIndex addresses
     * both lists. For an entId of 0 or less, roleNames stays empty and roles stays null.
     */
    private void adjustTitlePadding(int entId) {
        roleNames = new ArrayList<>();
        if (entId > 0) {
            roles = MountDataBaseManager.getInstance().getEntRoles(entId);
            for (int i = 0; i < roles.size(); i++) {
                String role = roles.get(i).getName();
                roleNames.add(role);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The search menu is inflated only after members have loaded; until then the menu stays
        // empty.
        if (dataLoaded) {
            getMenuInflater().inflate(R.menu.yk_menu_contact_lib_member_select, menu);
            setupSearchView(menu.findItem(R.id.yk_contact_lib_member_select_search_menu), menu,
                    getString(R.string.yk_library_search_members_hint), this, null);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Called by the adapter when a row's check changes; err carries the new selected state for the
     * row at position.
     */
    @Override
    public void onLoadComplete(boolean err, int position) {
        MemberData data = (MemberData) adapter.getItem(position);
        // Mode 3 allows at most 30 picks. Selecting a 31st shows a limit toast and leaves the row
        // unchanged; deselecting is never blocked.
        if (checkMode == 3 && err && selectedMembers.size() >= 30) {
            DialogUtils2.showToast(R.string.yk_share_file_max_tip);
            return;
        }
        data.setSelected(err);
        if (data.isSelected()) {
            // add and remove keep selectedMembers in step with the row flag; remove matches by
            // MemberData.equals.
            selectedMembers.add(data);
        } else {
            selectedMembers.remove(data);
        }
        adapter.notifyDataSetChanged();
        memberSelector.setItems(selectedMembers);
    }

    @Override
    public void onProgress(int position) {
        // Only mode 15 reacts to this call. It opens TransferMemberActivity for that member,
        // bringing an existing instance forward and clearing the activities above it.
        MemberData data = (MemberData) adapter.getItem(position);
        if (checkMode == 15) {
            Intent intent = new Intent(this, TransferMemberActivity.class);
            intent.putExtra("member_data", data);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // The role row opens RoleSelectedActivity with the roles, and its answer returns as
        // request 1016 in onActivityResult.
        if (viewId == R.id.select_container_role_ll) {
            Intent intent = new Intent(this, RoleSelectedActivity.class);
            intent.putExtra("role_datas", roles);
            startActivityForResult(intent, 1016);
        } else if (viewId == R.id.select_container_member_selected_confirm_btn) {
            switch (checkMode) {
                case 1: {
                    // In mode 1 a role must be chosen before confirming.
                    if (selectedRoleIndex < 0) {
                        DialogUtils2.showToast(R.string.tip_select_a_role);
                        return;
                    }
                    String member = "";
                    // Builds a comma-separated id list without a trailing comma. Ids 5, 9 and 12
                    // give "5,9,12"; no picks give an empty string.
                    for (int i = 0; i < selectedMembers.size(); i++) {
                        if (i == selectedMembers.size() - 1) {
                            member = member + selectedMembers.get(i).getMemberId();
                        } else {
                            member = member + selectedMembers.get(i).getMemberId() + ",";
                        }
                    }
                    // roles shares its indexes with roleNames, so the chosen index gives the
                    // role's id.
                    int roleId = roles.get(selectedRoleIndex).getId();
                    int orgId = getIntent().getIntExtra("org_id", 0);
                    roleAssigner.addMemberByName(this, mount.getEntId(), orgId, member, roleId);
                    break;
                }
                case 2: {
                    String member = "";
                    for (int i = 0; i < selectedMembers.size(); i++) {
                        if (i == selectedMembers.size() - 1) {
                            member = member + selectedMembers.get(i).getMemberId();
                        } else {
                            member = member + selectedMembers.get(i).getMemberId() + ",";
                        }
                    }
                    int groupId = getIntent().getIntExtra("add_group_member_group_id", 0);
                    int orgId = getIntent().getIntExtra("ent_id", 0);
                    break;
                }
            }
        }
    }

    @Override
    public void onItemSelected(Selectable data) {
        // Called when a pick is removed from the selection bar: the adapter row is cleared, the
        // pick is dropped and the bar is redrawn.
        adapter.deselectMember((MemberData) data);
        selectedMembers.remove(data);
        memberSelector.setItems(selectedMembers);
    }

    /**
     * Every exit, back included, returns the picks and role index as RESULT_OK under the same
     * extras that onCreate and markSelectedMembers read, so the caller can pass them back in.
     */
    @Override
    public void finish() {
        Intent intent = new Intent();
        intent.putExtra("member_datas", selectedMembers);
        intent.putExtra("role_selected_item", selectedRoleIndex);
        setResult(RESULT_OK, intent);
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed result from the role picker changes the role. An index of 0 or more is
        // also shown in the bar.
        if (requestCode == 1016 && resultCode == RESULT_OK) {
            selectedRoleIndex = data.getIntExtra("role_selected_item", -1);
            if (selectedRoleIndex > -1) {
                memberSelector.setRoleName(roleNames.get(selectedRoleIndex));
            }
        }
    }

    @Override
    public boolean isMultiSelect() {
        // Multi-select holds only in mode 1, and not while the role index is -2.
        return checkMode == 1 && selectedRoleIndex != -2;
    }

    @Override
    protected void onDestroy() {
        // Cancels the role request and both queries. A cancelled AsyncTask does not run
        // onPostExecute, so its results never reach the views of a destroyed activity.
        super.onDestroy();
        if (roleAssigner != null) {
            roleAssigner.cancel();
        }

        if (loadTask != null) {
            loadTask.cancel(true);
        }

        if (refreshTask != null) {
            refreshTask.cancel(true);
        }
    }

    @Override
    public void onItemSelected(String type) {
        if (adapter != null) {
            adapter.setKeyword(type);
            adapter.getFilter().filter(type);

            if (TextUtils.isEmpty(type)) {
                statusText.setText(R.string.yk_empty_view_no_member_text);
            } else {
                statusText.setText(R.string.yk_search_empty_view_text);
            }

            searchEmptyText.setVisibility(TextUtils.isEmpty(type) ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void releaseThumbnailLoaders() {
        // Clears the search by filtering with an empty keyword.
        onItemSelected("");
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        onItemSelected(query);
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        onItemSelected(query);
        return false;
    }
}
