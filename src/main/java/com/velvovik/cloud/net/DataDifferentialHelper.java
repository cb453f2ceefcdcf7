/*
 * Applies server change messages about the account, enterprises, member groups and libraries
 * ("orgs") to local storage, then tells the UI what to refresh. Each message goes through
 * dealData, which parses its metadata JSON and sends it to one handler by action name. Handlers
 * write to the mount database or config at once, but only set dirty flags or queue org ids for
 * refresh work. flushPendingChanges later turns those flags into broadcasts or background reloads.
 * The flags and the pendingOrgs queue live on one shared instance, so messages from different
 * calls add to the same pending work.
 */
package com.velvovik.cloud.net;

import android.os.AsyncTask;

import com.velvovik.cloud.GKApplication;
import com.velvovik.cloud.YKConfig;
import com.velvovik.cloud.account.CloudApi;
import com.velvovik.cloud.account.OfflineCache;
import com.velvovik.cloud.activitys.FileListActivity;
import com.velvovik.cloud.data.AccountInfoData;
import com.velvovik.cloud.data.CompareMount;
import com.velvovik.cloud.data.DialogMessageData;
import com.velvovik.cloud.data.EntData;
import com.velvovik.cloud.data.EntRoleData;
import com.velvovik.cloud.fragment.LibraryFragment;
import com.velvovik.cloud.fragment.SettingFragment;
import com.velvovik.library.exception.GKException;
import com.velvovik.library.util.Logger2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataDifferentialHelper {

    /**
     * One org id waiting to be fetched again from the server; equals is not overridden, so
     * removeAll in the fetch task matches entries by object identity, and two entries with the
     * same id are both fetched.
     */
    static class PendingOrg {
        int orgId;

        public PendingOrg(int orgId) {
            this.orgId = orgId;
        }
    }

    private DataDifferentialHelper() {
    }

    /**
     * Holder class: INSTANCE is built once, by class initialization, the first time getInstance
     * touches it.
     */
    private static class InstanceHolder {
        private static final DataDifferentialHelper INSTANCE = new DataDifferentialHelper();
    }

    public static DataDifferentialHelper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Flags set by the handlers and read and cleared by flushPendingChanges; they stay set across
     * calls until a flush consumes them.
     */
    private boolean mountsDirty;
    private boolean orgsDirty;
    private boolean accountChanged;
    private boolean entJoined;
    private boolean groupsDirty;
    private boolean refreshing;
    private boolean currentEntChanged;
    /**
     * Org ids queued for a single-org re-fetch; every read and write goes through a lock on this
     * list, because the fetch task reads it on a worker thread.
     */
    private final ArrayList<PendingOrg> pendingOrgs = new ArrayList<>();

    /**
     * Batch path: each message is handled with isBroadcast false, so flags from the whole list
     * build up and one flush at the end sends a single set of refreshes.
     */
    public void handleMessages(ArrayList<DialogMessageData> dialogMessageDataList) {
        for (DialogMessageData messageData : dialogMessageDataList) {
            dealData(messageData, false);
        }
        flushPendingChanges();
    }

    /**
     * 处理socket数据.数据差异化处理
     */
    public synchronized void dealData(DialogMessageData dialogMessageData, boolean isBroadcast) {
        Logger2.debug("DataDifferentialHelper", "dealDataDifferentialData:isSocket:" + isBroadcast);
        // If the metadata is not valid JSON the error is logged, jsonObject stays null, and the
        // message is dropped with no flush.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(dialogMessageData.getMetadataJson());
        } catch (JSONException e) {
            Logger2.error("DataDifferentialHelper", "json parse exception:");
        }
        if (null == jsonObject) {
            return;
        }
        // Action names with no case here fall through silently; the flush below still runs for
        // broadcasts.
        switch (dialogMessageData.getAction()) {
            case "modify_member"://修改用户资料
                doModifyMember(jsonObject);
                break;
            case "modify_ent"://修改企业
                doModifyEnt(jsonObject);
                break;
            case "join_ent"://加入企业
                doJoinEnt(jsonObject);
                break;
            case "modify_ent_member"://修改企业成员
                doModifyEntMember(jsonObject);
                break;
            case "quit_ent"://退出企业
                doQuitEnt(jsonObject);
                break;
            case "add_ent_role"://添加成员组
                doAddEntRole(jsonObject);
                break;
            case "modify_ent_role"://修改成员组
                doModifyEntRole(jsonObject);
                break;
            case "del_ent_role"://删除成员组
                doDelEntRole(jsonObject);
                break;
            case "join_group"://加入群组
                doJoinGroup(jsonObject);
                break;
            case "quit_group"://退出群组
                doQuitGroup(jsonObject);
                break;
            case "modify_org"://修改仓库
                doModifyOrg(jsonObject);
                break;
            case "join_org"://加入仓库
                doJoinOrg(jsonObject);
                break;
            case "quit_org"://退出仓库
                doQuitOrg(jsonObject);
                break;
            case "del_org"://删除仓库
                doDelOrg(jsonObject);
                break;
            case "modify_org_role"://修改仓库权限
                doModifyOrgRole(jsonObject);
                break;
            case "modify_org_state"://修改仓库状态
                doModifyOrgState(jsonObject);
                break;
            case "join_org_group"://我加入仓库群组
                doJoinOrgGroup(jsonObject);
                break;
            case "quit_org_group"://我退出仓库群组
                doQuitOrgGroup(jsonObject);
                break;
            case "modify_org_group_role"://群组权限变更
                doModifyOrgGroupRole(jsonObject);
                break;
            case "modify_member_ent":
                doModifyMemberEnt(jsonObject);
                break;
        }

        // A single broadcast message is flushed at once, while handleMessages defers the flush
        // until its whole list is done.
        if (isBroadcast) {
            flushPendingChanges();
        }
    }

    private void flushPendingChanges() {
        // An account change only needs the settings screen refreshed, so it is handled apart from
        // the mount flags.
        if (accountChanged) {
            SettingFragment.sendRefreshBroadcast(GKApplication.getInstance());
            accountChanged = false;
        }
        // A plain library refresh is sent only when no full reload is due, because the reload task
        // sends its own refresh when it finishes; when a reload is due, mountsDirty is left as it
        // is.
        if (mountsDirty && !entJoined && !groupsDirty) {
            LibraryFragment.sendLocalPageRefresh(GKApplication.getInstance(), true);
            mountsDirty = false;
        }
        synchronized (pendingOrgs) {
            // The refreshing check stops a second full reload from starting while one is still
            // running in the background.
            if ((entJoined || groupsDirty) && !refreshing) {
                // A full initMounts reload replaces every mount, so the queued single-org fetches
                // are dropped as redundant.
                pendingOrgs.clear();
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        // Runs on the worker thread; enterprises are reloaded before mounts only
                        // when an enterprise was joined, so a new enterprise is known before its
                        // mounts load.
                        refreshing = true;
                        try {
                            if (entJoined) {
                                CloudApi.getInstance().initEnts();
                            }
                            CloudApi.getInstance().initMounts();
                        } catch (GKException e) {
                            Logger2.error("DataDifferentialHelper", e.getErrorMessage());
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        // onPostExecute runs on the main thread after the background work, so
                        // entJoined is cleared only once the reload it asked for is done.
                        refreshing = false;
                        LibraryFragment.sendLocalPageRefresh(GKApplication.getInstance(), true);
                        entJoined = false;
                    }
                }.execute();
                // groupsDirty is cleared as soon as the task is started, not when it ends, so a
                // group change that arrives during the reload will start another reload at a later
                // flush.
                groupsDirty = false;
            }
            // Not empty only when the reload branch above did not run, since that branch clears
            // the queue.
            if (pendingOrgs.size() > 0) {
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        //需要新加入群组的权限修改到新的mount中
                        ArrayList<PendingOrg> batch;
                        synchronized (pendingOrgs) {
                            // The work is done on a copy so the lock is not held during network
                            // calls; org ids queued during the loop stay in the list for the next
                            // round.
                            batch = new ArrayList<>(pendingOrgs);
                        }
                        for (PendingOrg pendingOrg : batch) {
                            CompareMount newMount = CloudApi.getInstance().getLibraryInfo(0, pendingOrg.orgId);
                            // Only a response with code 200 is stored; other responses and null
                            // results are skipped without retry, and the org is still removed from
                            // the queue below.
                            if (newMount != null && newMount.getCode() == 200) {
                                // The re-fetched mount is saved with the EDITOR member type's
                                // ordinal as its member type before it is stored and broadcast by
                                // mount id.
                                newMount.setMemberType(CompareMount.MemberType.EDITOR.ordinal());
                                MountDataBaseManager.getInstance().saveMount(newMount);
                                FileListActivity.sendMountBroadcast(GKApplication.getInstance(), newMount.getMountId());
                            }
                            try {
                                // A 100 ms pause between orgs spaces out the requests; a batch of
                                // three orgs takes at least 300 ms.
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        synchronized (pendingOrgs) {
                            // Removes only the snapshotted objects (by identity), so entries added
                            // while the task ran are kept for the next flush.
                            pendingOrgs.removeAll(batch);
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        // Marks mounts dirty and flushes again from the main thread; with no
                        // reload flags set this sends the library refresh, and any org ids queued
                        // in the meantime start another fetch round.
                        mountsDirty = true;
                        currentEntChanged = true;
                        flushPendingChanges();
                    }
                }.execute();
            }
        }
    }

    private void doJoinEnt(JSONObject jsonObject) {
        Logger2.debug("DataDifferentialHelper", "doActJoinEnt:" + jsonObject);

        // The joined enterprise becomes the current one only when none is set (id 0); an existing
        // choice is kept.
        if (YKConfig.getEntId(GKApplication.getInstance()) == 0) {
            EntData entData = EntData.create(jsonObject);
            if (null != entData) {
                int entId = entData.getEntId();
                YKConfig.setEntId(GKApplication.getInstance(), entId);
            }
        }
        // Set even if the enterprise data fails to parse, so the next flush still reloads
        // enterprises and mounts.
        entJoined = true;
    }

    private void doModifyEnt(JSONObject jsonObject) {
        Logger2.debug("DataDifferentialHelper", "doActJoinEnt:" + jsonObject);
        EntData entData = EntData.create(jsonObject);
        if (null != entData) {
            MountDataBaseManager.getInstance().updateEnt(entData);
            mountsDirty = true;
            // currentEntChanged is set only when the changed enterprise is the one now selected in
            // config.
            if (entData.getEntId() == YKConfig.getEntId(GKApplication.getInstance())) {
                currentEntChanged = true;
            }
        }
    }

    private void doModifyOrgGroupRole(JSONObject jsonObject) {
        synchronized (pendingOrgs) {
            Logger2.debug("DataDifferentialHelper", "doActModifyOrgGroupRole:" + jsonObject);
            // optInt gives 0 when org_id is missing, so the check above 0 skips messages with no
            // valid org id.
            int orgId = jsonObject.optInt("org_id");
            if (orgId > 0) {
                pendingOrgs.add(new PendingOrg(orgId));
            }
        }
    }

    private void doJoinOrgGroup(JSONObject jsonObject) {
        synchronized (pendingOrgs) {
            Logger2.debug("DataDifferentialHelper", "doActJoinOrgGroup:" + jsonObject);
            int orgId = jsonObject.optInt("org_id");
            if (orgId > 0) {
                pendingOrgs.add(new PendingOrg(orgId));
            }
        }
    }

    private void doModifyEntMember(JSONObject jsonObject) {
        Logger2.debug("DataDifferentialHelper", "doActModifyEntMember:" + jsonObject);
        // Only the field names listed in update_fields are acted on; a message without this array
        // changes nothing.
        JSONArray updateArray = jsonObject.optJSONArray("update_fields");
        if (null != updateArray) {
            ArrayList<String> modifyArray = new ArrayList<>();
            for (int i = 0; i < updateArray.length(); i++) {
                modifyArray.add(updateArray.optString(i));
            }
            if (modifyArray.contains("state")) {
                // The default of -1 means a missing state matches neither branch below.
                int state = jsonObject.optInt("state", -1);
                int entId = jsonObject.optInt("ent_id");
                if (state == 1) {//成员状态:1:已激活,0:待加入企业
                    if (YKConfig.getEntId(GKApplication.getInstance()) == 0) {
                        YKConfig.setEntId(GKApplication.getInstance(), entId);
                    }
                    entJoined = true;
                } else if (state == 0) {//0:未激活,被移除企业
                    // State 0 means the member was removed, so that enterprise's local data is
                    // dropped and the current enterprise is picked again.
                    removeEntMounts(entId);
                    mountsDirty = true;
                    currentEntChanged = true;
                }
            }

            if (modifyArray.contains("group_ids")) {//成员组变更
                groupsDirty = true;
            }

            // A change to member space is handled the same way as a group change: both force a
            // full mount reload.
            if (modifyArray.contains("member_space")) {//成员空间变动
                groupsDirty = true;
            }
        }
    }

    /**
     * Also synchronized on the instance, which dealData already holds when it calls this, so the
     * lock is taken again on the same thread.
     */
    private synchronized void doJoinOrg(JSONObject jsonObject) {
        synchronized (pendingOrgs) {
            Logger2.debug("DataDifferentialHelper", "doActJoinOrg:" + jsonObject);
            CompareMount compateMount = CompareMount.parseJson(jsonObject);
            if (null != compateMount) {
                int orgId = compateMount.getOrgId();
                // The org id comes from the parsed mount and is queued only when above 0; the
                // parsed mount itself is not saved here but fetched again later.
                if (orgId > 0) {
                    pendingOrgs.add(new PendingOrg(orgId));
                }
            }
        }
    }

    private void doQuitEnt(JSONObject jsonObject) {
        Logger2.debug("DataDifferentialHelper", "doActQuitEnt:" + jsonObject);
        EntData entData = EntData.create(jsonObject);
        if (null != entData) {
            removeEntMounts(entData.getEntId());
        }
        // The flags are set even when the enterprise data fails to parse, so the library page is
        // still refreshed.
        mountsDirty = true;
        currentEntChanged = true;
    }

    private void removeEntMounts(int entId) {
        // Contacts, mounts and the enterprise record for that id are removed before the remaining
        // enterprise ids are read, so the removed id cannot be picked again.
        ContactDatabase.getInstance().clearEnterprise(entId);
        MountDataBaseManager.getInstance().deleteMountsByEntId(entId);
        MountDataBaseManager.getInstance().deleteEnt(entId);
        ArrayList<Integer> entIds = MountDataBaseManager.getInstance().getEntIds();
        // The first remaining enterprise becomes current, or 0 when none are left; for example,
        // with enterprises 5 and 9 stored, removing 5 makes 9 current.
        if (entIds.size() > 0) {
            YKConfig.setEntId(GKApplication.getInstance(), entIds.get(0));
        } else {
            YKConfig.setEntId(GKApplication.getInstance(), 0);
        }
    }

    private void doAddEntRole(JSONObject jsonObject) {
        Logger2.debug("DataDifferentialHelper", "doActAddEntRole:" + jsonObject);
        EntRoleData entRoleData = EntRoleData.create(jsonObject);
        if (null != entRoleData) {
            int entId = jsonObject.optInt("ent_id");
            // Adding a role only updates the stored role list and sets no flag, so nothing is
            // refreshed.
            MountDataBaseManager.getInstance().updateEntRole(entRoleData, entId, MountDataBaseManager.EntRoleAct.ADD);
        }
    }

    private void doModifyEntRole(JSONObject jsonObject) {
        Logger2.debug("DataDifferentialHelper", "doActModifyEntRole:" + jsonObject);
        EntRoleData entRoleData = EntRoleData.create(jsonObject);
        if (null != entRoleData) {
            int entId = jsonObject.optInt("ent_id");
            MountDataBaseManager.getInstance().updateEntRole(entRoleData, entId, MountDataBaseManager.EntRoleAct.UPDATE);
            // Only a role change sets groupsDirty, because it may change access to mounts; add and
            // delete just update the stored roles.
            groupsDirty = true;
        }
    }

    private void doDelEntRole(JSONObject jsonObject) {
        Logger2.debug("DataDifferentialHelper", "doActDelEntRole:" + jsonObject);
        EntRoleData entRoleData = EntRoleData.create(jsonObject);
        if (null != entRoleData) {
            int entId = jsonObject.optInt("ent_id");
            MountDataBaseManager.getInstance().updateEntRole(entRoleData, entId, MountDataBaseManager.EntRoleAct.DEL);
        }
    }

    private void doJoinGroup(JSONObject jsonObject) {
        Logger2.debug("DataDifferentialHelper", "doActJoinGroup:" + jsonObject);
        groupsDirty = true;
    }

    private void doQuitGroup(JSONObject jsonObject) {
        Logger2.debug("DataDifferentialHelper", "doActQuitGroup:" + jsonObject);
        JSONArray mountIdsArray = jsonObject.optJSONArray("mount_ids");
        if (null != mountIdsArray) {
            ArrayList<Integer> mountIds = new ArrayList<>();
            for (int i = 0; i < mountIdsArray.length(); i++) {
                int mountId = mountIdsArray.optInt(i);
                mountIds.add(mountId);
            }
            if (mountIds.size() > 0) {
                for (int mountId : mountIds) {
                }
            }
        }
        // Group exit sets groupsDirty, so the next flush reloads all mounts instead of removing
        // single ones.
        orgsDirty = true;
        groupsDirty = true;
    }

    private void doModifyOrg(JSONObject jsonObject) {
        Logger2.debug("DataDifferentialHelper", "doActModifyOrg:" + jsonObject);
        CompareMount compareMount = CompareMount.parseJson(jsonObject);
        if (null != compareMount) {
            // The parsed mount replaces the stored one; the refresh flags are set even when
            // parsing fails.
            MountDataBaseManager.getInstance().saveMount(compareMount);
        }
        mountsDirty = true;
        currentEntChanged = true;
    }

    private void doQuitOrg(JSONObject jsonObject) {
        Logger2.debug("DataDifferentialHelper", "doActQuitOrg:" + jsonObject);
        // optInt gives 0 when org_id is missing, and that 0 is passed to the delete call
        // unchecked, unlike the queueing handlers, which skip ids not above 0.
        int orgId = jsonObject.optInt("org_id");
        int mountId = jsonObject.optInt("mount_id");

        MountDataBaseManager.getInstance().deleteMountsByOrgId(orgId);
        mountsDirty = true;
        orgsDirty = true;
    }

    private void doDelOrg(JSONObject jsonObject) {
        Logger2.debug("DataDifferentialHelper", "doActDelOrg:" + jsonObject);
        int orgId = jsonObject.optInt("org_id");
        int mountId =jsonObject.optInt("mount_id");

        // Deleting an org is handled the same way as leaving one: its mounts are removed locally
        // with no server fetch.
        MountDataBaseManager.getInstance().deleteMountsByOrgId(orgId);
        mountsDirty = true;
        orgsDirty = true;
    }

    private void doModifyOrgRole(JSONObject jsonObject) {
        synchronized (pendingOrgs) {
            Logger2.debug("DataDifferentialHelper", "doActModifyOrgRole:" + jsonObject);
            CompareMount mount = CompareMount.parseJson(jsonObject);
            if (null != mount) {
                int orgId = mount.getOrgId();
                if (orgId > 0) {
                    pendingOrgs.add(new PendingOrg(orgId));
                }
            }
        }
    }

    private void doModifyOrgState(JSONObject jsonObject) {
        Logger2.debug("DataDifferentialHelper", "doActModifyOrgState:" + jsonObject);
        int orgID = jsonObject.optInt("org_id");
        // A missing state reads as 0 and so takes the delete branch; values other than 0 and 1 are
        // ignored.
        int state = jsonObject.optInt("state");
        if (state == 0) {
            MountDataBaseManager.getInstance().getMountByOrgId(orgID);
            MountDataBaseManager.getInstance().deleteMountsByOrgId(orgID);
            mountsDirty = true;
            orgsDirty = true;
        } else if (state == 1) {
            synchronized (pendingOrgs) {
                // An org enabled again (state 1) is queued for a single-org fetch, not a full
                // reload.
                pendingOrgs.add(new PendingOrg(orgID));
                mountsDirty = true;
            }
        }
    }

    private void doQuitOrgGroup(JSONObject jsonObject) {
        Logger2.debug("DataDifferentialHelper", "doActQuitOrgGroup:" + jsonObject);
        int orgID = jsonObject.optInt("org_id");
        // Unlike doQuitOrg, this skips messages whose org id is not above 0.
        if (orgID > 0) {
            MountDataBaseManager.getInstance().getMountByOrgId(orgID);
            MountDataBaseManager.getInstance().deleteMountsByOrgId(orgID);
            mountsDirty = true;
            orgsDirty = true;
        }
    }

    private void doModifyMember(JSONObject jsonObject) {
        Logger2.debug("DataDifferentialHelper", "doModifyMember:" + jsonObject);
        int memberID = jsonObject.optInt("member_id");
        String memberName = jsonObject.optString("name");
        String email = jsonObject.optString("email");
        // optString returns an empty string and optInt returns 0 for missing fields, so a partial
        // message clears the fields it leaves out in the cached account.
        String phone = jsonObject.optString("phone");

        AccountInfoData accountInfoData = CloudApi.getInstance().getAccountInfo();
        if (accountInfoData != null) {
            accountInfoData.setEmail(email);
            accountInfoData.setMemberId(memberID);
            accountInfoData.setMemberName(memberName);
            accountInfoData.setMemberPhone(phone);
            // The updated account is written to the offline cache before accountChanged makes the
            // next flush refresh the settings screen.
            OfflineCache.saveUserInfo(accountInfoData);
            accountChanged = true;
        }
    }

    private void doModifyMemberEnt(JSONObject jo) {
        Logger2.debug("DataDifferentialHelper", "doModifyMemberEnt:" + jo);
        EntData entData = EntData.create(jo);
        // Updates the stored enterprise record but sets no flag, so no refresh is sent for this
        // action.
        MountDataBaseManager.getInstance().updateEnt(entData);
    }
}
