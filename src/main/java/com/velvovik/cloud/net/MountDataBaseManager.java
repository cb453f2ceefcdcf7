/*
 * Caches mount, enterprise, shortcut and folder-permission records in a local SQLite database
 * reached through DatabaseHelper.getMountsInstance, and turns rows into CompareMount, EntData and
 * ShortCutsData objects. Most methods hold the shared lock while they open a cursor, check or read
 * a row, and then update, insert or delete, so inside this class one caller's read-then-write
 * cannot interleave with another's. Reads map cursor columns by fixed index constants. That works
 * only because those queries pass the matching column array as the projection. The two init*Table
 * methods diff a fresh list against the stored rows and apply upserts and deletes in one
 * transaction. Shortcuts live as a single JSON list in compare_short_cuts.
 */
package com.velvovik.cloud.net;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.SparseArray;

import com.velvovik.cloud.R;
import com.velvovik.cloud.data.CompareMount;
import com.velvovik.cloud.data.EntData;
import com.velvovik.cloud.data.EntRoleData;
import com.velvovik.cloud.data.ShortCutsData;
import com.velvovik.cloud.data.ShortCutsListData;
import com.velvovik.cloud.database.DatabaseHelper;
import com.velvovik.cloud.database.SQLiteUtil;
import com.velvovik.library.CustomApplication;
import com.velvovik.library.util.AppInfo2;
import com.velvovik.library.util.Logger2;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Singleton built by a private constructor and a holder class. Its methods synchronize on the lock
 * field inherited from LockHolder. Java monitors are reentrant, so a locked method such as
 * initMountsTable can call other locked methods like queryMounts or insertOrUpdateMount without
 * deadlocking.
 */
public class MountDataBaseManager extends LockHolder {
    public final static String[] fileColumns = {"path", "parent", "dir", "filehash", "filesize", "uuidhash", "lasttime", "lastid", "lastname", "creatortime", "creatorid", "creatorname",
            "lock", "locktime", "lockid", "lockname", "status", "version", "diskversion", "actlast", "file_url", "photo_dateline"};

    /**
     * Projection for every compare_mounts read that indexes by position. The *Index constants
     * below must equal each column's position here, so reordering or inserting an entry shifts
     * every one of them. Its joined form is also handed to insertRow.
     */
    public final static String[] mountColumns = {"mountid ", "name", "use", "total", "orgid", "orgname ", "orguse", "orgtotal",
            "orglogurl", "orgdescription", "membertype", "property", "orgtype", "adddateline", "entid", "allownotify", "membercount", "memberinitflag", "ownmemberid", "groupcount", "roleids", "storagepoint"};

    /**
     * Positions within mountColumns. For example, entIdIndex 14 is "entid" and storagePointIndex
     * 21 is "storagepoint".
     */
    public static int mountIdIndex = 0;
    public static int nameIndex = 1;
    public static int useIndex = 2;
    public static int totalIndex = 3;
    public static int orgIdIndex = 4;
    public static int orgNameIndex = 5;
    public static int orgUseIndex = 6;
    public static int orgTotalIndex = 7;
    public static int orgLogUrlIndex = 8;
    public static int orgDescriptionIndex = 9;
    public static int memberTypeIndex = 10;
    public static int propertyIndex = 11;
    public static int orgTypeIndex = 12;
    public static int addDatelineIndex = 13;
    public static int entIdIndex = 14;
    public static int allowNotifyIndex = 15;
    public static int memberCountIndex = 16;
    /**
     * Jumps from 16 to 18 because position 17 in mountColumns is memberinitflag, which has no
     * constant and is written only by updateMountMemberInitFlag.
     */
    public static int ownMemberIdIndex = 18;
    public static int groupCountIndex = 19;
    public static int roleIdsIndex = 20;
    public static int storagePointIndex = 21;
    /**
     * Projection for compare_ent reads; the *Pos constants below index into it in this order.
     * insertOrUpdateEnt passes its joined form to insertRow.
     */
    public final static String[] entColumns = {"entid", "entname", "addtime",  "property", "adddateline", "roles",
            "enablemanagemember", "enablecreateorg", "enablepublishnotice", "entadmin", "entsuperadmin", "membername", "membercount"};
    public static int entIdPos = 0;
    public static int entNamePos = 1;
    public static int entAddTimePos = 2;
    public static int entPropertyPos = 3;
    public static int entAddDatelinePos = 4;
    public static int entRolesPos = 5;
    public static int entManageMemberPos = 6;
    public static int entCreateOrgPos = 7;
    public static int entPublishNoticePos = 8;
    public static int entAdminPos = 9;
    public static int entSuperAdminPos = 10;
    public static int entMemberNamePos = 11;
    public static int entMemberCountPos = 12;
    /**
     * compare_short_cuts has a single column, "list", holding the whole shortcut collection as
     * JSON. shortCutListIndex 0 reads it from this projection.
     */
    public final static String[] shortCutColumns = {"list"};
    public static int shortCutListIndex = 0;
    /**
     * Projections for the two folder-permission tables. In both, the id a caller passes is matched
     * against, and stored in, the first column, mountid.
     */
    private static final String[] memberPermissionColumns = {"mountid", "fullpath", "memberid", "permission"};
    private static final String[] groupPermissionColumns = {"mountid", "fullpath", "groudid", "permission"};

    public static int memberPermissionMountIdIndex = 0;
    public static int memberPermissionFullPathIndex = 1;
    public static int memberPermissionMemberIdIndex = 2;
    public static int memberPermissionIndex = 3;
    /**
     * The group projection has the same shape as the member one, so positions 2 and 3 line up with
     * the member constants.
     */
    public static int groupPermissionGroupIdIndex = 2;
    public static int groupPermissionIndex = 3;

    /**
     * Private so that getInstance is the only way to reach the shared manager and its lock.
     */
    private MountDataBaseManager() {

    }

    /**
     * The holder class is initialised on the first call. JVM class initialisation guarantees the
     * instance is created once, even when threads race.
     */
    public static MountDataBaseManager getInstance() {
        return InstanceHolder.instance;
    }

    private static class InstanceHolder {
        private final static MountDataBaseManager instance = new MountDataBaseManager();
    }

    /**
     * Looks up by mount id; see queryMount for how the id picks the WHERE clause.
     */
    public CompareMount getMount(int mountId) {
        return queryMount(mountId, 0);
    }

    /**
     * Passes 0 as the mount id so that queryMount falls through to the orgid filter.
     */
    public CompareMount getMountByOrgId(int orgId) {
        return queryMount(0, orgId);
    }

    /**
     * Treats any id above zero as present. When no row matches, getMount returns the CompareMount
     * made by its no-arg constructor, whose id is what this test sees.
     */
    public boolean hasMount(int mountId) {
        return getMount(mountId).getMountId() > 0;
    }

    /**
     * True when at least one compare_mounts row has this org name in the given enterprise. It
     * takes no lock because it only reads.
     */
    public boolean hasOrgMount(String libName, int entId) {
        boolean bRet = false;
        SQLiteDatabase db = DatabaseHelper.getMountsInstance(CustomApplication.getInstance()).getReadableDatabase();
        if (db != null && db.isOpen()) {
            // libName is bound as a ? argument, so quotes in a library name need no escaping.
            // entId is an int and is concatenated into the selection directly.
            Cursor cursor = SQLiteUtil.getInstance().queryRows("compare_mounts", mountColumns, "orgname =? AND entid=" + entId, new String[]{libName}, null, db, null, null);

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    bRet = true;
                }
                cursor.close();
            }
        }

        return bRet;
    }

    /**
     * Shared reader for getMount and getMountByOrgId. It never returns null: an empty CompareMount
     * stands for no database or no matching row.
     */
    private CompareMount queryMount(int mountId, int orgId) {
        synchronized (lock) {
            CompareMount compareMount = new CompareMount();
            Cursor cursor;

            SQLiteDatabase db = DatabaseHelper.getMountsInstance(CustomApplication.getInstance()).getReadableDatabase();
            if (db == null || !db.isOpen()) {
                return compareMount;
            }

            // mountId above zero wins; otherwise orgId decides. For example, getMount(0) builds
            // "orgid=0" and getMountByOrgId(7) builds "orgid=7". Both are ints, so concatenating
            // them cannot inject SQL text.
            cursor = SQLiteUtil.getInstance().queryRows("compare_mounts", mountColumns, mountId > 0 ? "mountid =" + mountId : "orgid=" + orgId, null, null, db, null, null);

            if (cursor == null || cursor.getCount() == 0) {
                if (cursor != null) {
                    cursor.close();
                }
                return compareMount;
            } else {
                // Only the first matching row is read. use, total, orguse, orgtotal, adddateline
                // and roleids are not copied here and keep the CompareMount defaults;
                // fillMountById does copy them.
                if (cursor.moveToFirst()) {
                    compareMount.setMountId(cursor.getInt(mountIdIndex));
                    compareMount.setMemberName(cursor.getString(nameIndex));
                    compareMount.setLibraryName(cursor.getString(orgNameIndex));
                    compareMount.setOrgDescription(cursor.getString(orgDescriptionIndex));
                    compareMount.setOrgLogoUrl(cursor.getString(orgLogUrlIndex));
                    compareMount.setMemberType(cursor.getInt(memberTypeIndex));
                    compareMount.setMemberName(cursor.getString(nameIndex));
                    compareMount.setOrgType(cursor.getInt(orgTypeIndex));
                    compareMount.setOrgId(cursor.getInt(orgIdIndex));
                    compareMount.setProperty(cursor.getString(propertyIndex), true);
                    compareMount.setEntId(cursor.getInt(entIdIndex));
                    compareMount.setMemberCount(cursor.getInt(memberCountIndex));
                    compareMount.setOwnerMemberId(cursor.getInt(ownMemberIdIndex));
                    compareMount.setGroupCount(cursor.getInt(groupCountIndex));
                    compareMount.setStoragePoint(cursor.getString(storagePointIndex));
                }

                cursor.close();
            }

            return compareMount;
        }
    }

    /**
     * Changes the member count only on an existing row. The query first serves as an existence
     * check, so an unknown mountId writes nothing and no row is created.
     */
    public void updateMountMemberCount(int mountId, int memberCount) {
        synchronized (lock) {
            Logger2.log("updateMountMemberCount:" + mountId + ":" + memberCount);

            SQLiteDatabase db = DatabaseHelper.getMountsInstance(CustomApplication.getInstance()).getReadableDatabase();
            if (db == null || !db.isOpen()) {
                return;
            }

            String selection = "mountid =" + mountId;

            Cursor cursor = SQLiteUtil.getInstance().queryRows("compare_mounts", mountColumns, selection, null, null, db, null, null);

            ContentValues values = new ContentValues();
            values.put("membercount", memberCount);
            // The check and the update run under the same lock, so no other method of this class
            // can delete the row between them.
            if (cursor != null && cursor.getCount() > 0) {
                SQLiteUtil.getInstance().updateRows("compare_mounts", values, selection, null, db);
            }

            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Stores the flag as 1 or 0 in memberinitflag, and only for a mount row that already exists.
     */
    public void updateMountMemberInitFlag(int mountId, boolean initFlag) {
        synchronized (lock) {
            Logger2.debug("MountDataBaseManager", "updateMountMemberInitFlag: mountId:" + mountId + ":" + initFlag);

            SQLiteDatabase db = DatabaseHelper.getMountsInstance(CustomApplication.getInstance()).getReadableDatabase();
            if (db == null || !db.isOpen()) {
                return;
            }

            String selection = "mountid =" + mountId;

            // Projects just memberinitflag because the cursor is used only to count rows.
            Cursor cursor = SQLiteUtil.getInstance().queryRows("compare_mounts", new String[]{"memberinitflag"}, selection, null, null, db, null, null);

            ContentValues values = new ContentValues();
            values.put("memberinitflag", initFlag ? 1 : 0);
            if (cursor != null && cursor.getCount() > 0) {
                SQLiteUtil.getInstance().updateRows("compare_mounts", values, selection, null, db);
            }

            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns 0 when the database is unavailable or no row matches. 0 is also the id queryEnts
     * gives its my-cloud entry, so callers cannot tell "not found" from a stored entid of 0.
     */
    public int getMountEntId(int mountId) {
        synchronized (lock) {
            SQLiteDatabase db = DatabaseHelper.getMountsInstance(CustomApplication.getInstance()).getReadableDatabase();
            if (db == null || !db.isOpen()) {
                return 0;
            }

            String selection = "mountid =" + mountId;

            Cursor cursor = SQLiteUtil.getInstance().queryRows("compare_mounts", new String[]{"entid"}, selection, null, null, db, null, null);

            int entId = 0;
            if (cursor == null || cursor.getCount() == 0) {
                if (cursor != null) {
                    cursor.close();
                }
                return 0;
            } else {
                if (cursor.moveToFirst()) {
                    // Column 0 because the projection holds only entid.
                    entId = cursor.getInt(0);
                }

                cursor.close();
            }

            return entId;
        }
    }

    /**
     * Removes every mount row of the org in one statement; the filter can match several rows.
     */
    public void deleteMountsByOrgId(int orgId) {
        synchronized (lock) {
            SQLiteDatabase db = DatabaseHelper.getMountsInstance(CustomApplication.getInstance()).getReadableDatabase();
            if (db == null || !db.isOpen()) {
                return;
            }

            String selection = "orgid=" + orgId;
            String[] selectionArgs = null;
            SQLiteUtil.getInstance().deleteRows("compare_mounts", selection, selectionArgs, db);
        }
    }

    /**
     * Removes all mount rows of an enterprise. The compare_ent row itself is removed separately by
     * deleteEnt.
     */
    public void deleteMountsByEntId(int entId) {
        synchronized (lock) {
            SQLiteDatabase db = DatabaseHelper.getMountsInstance(CustomApplication.getInstance()).getReadableDatabase();
            if (db == null || !db.isOpen()) {
                return;
            }

            String selection = "entid=" + entId;
            String[] selectionArgs = null;
            SQLiteUtil.getInstance().deleteRows("compare_mounts", selection, selectionArgs, db);
        }
    }

    /**
     * Deletes only from compare_ent. Mounts of that enterprise stay until deleteMountsByEntId is
     * called for the same id.
     */
    public void deleteEnt(int entId) {
        synchronized (lock) {
            SQLiteDatabase db = DatabaseHelper.getMountsInstance(CustomApplication.getInstance()).getReadableDatabase();
            if (db == null || !db.isOpen()) {
                return;
            }

            String selection = "entid=" + entId;
            String[] selectionArgs = null;
            SQLiteUtil.getInstance().deleteRows("compare_ent", selection, selectionArgs, db);
        }
    }

    /**
     * Fetches the writable database outside the lock. insertOrUpdateMount then takes the lock for
     * the existence check and the write.
     */
    public void saveMount(CompareMount mount) {
        SQLiteDatabase db = DatabaseHelper.getMountsInstance(CustomApplication.getInstance()).getWritableDatabase();
        if (db == null || !db.isOpen()) {
            return;
        }

        insertOrUpdateMount(mount, db);
    }

    /**
     * Upsert keyed by mount id. A query with a null projection checks whether the row exists, then
     * the row is updated or inserted. It expects an open database; initMountsTable calls it inside
     * its transaction.
     */
    private void insertOrUpdateMount(CompareMount mount, SQLiteDatabase db) {
        synchronized (lock) {
            Logger2.debug("sql", "insert mountId:" + mount.getMountId());

            Cursor cursor = SQLiteUtil.getInstance().queryRows("compare_mounts", null, "mountid =" + mount.getMountId(), null, null, db, null, null);

            ContentValues values = new ContentValues();
            // Fields still at their "unset" values are left out of values, so an update keeps the
            // stored column. The threshold depends on the field: ids, orgType and addDateline need
            // a value above 0, while memberCount and memberType need 0 or more.
            if (mount.getMountId() > 0) {
                values.put("mountid ", mount.getMountId());
            }
            if (!TextUtils.isEmpty(mount.getMemberName())) {
                values.put("name", mount.getMemberName());
            }
            if (mount.getOrgId() > 0) {
                values.put("orgid", mount.getOrgId());
            }
            if (!TextUtils.isEmpty(mount.getLibraryName())) {
                values.put("orgname ", mount.getLibraryName());
            }
            if (mount.getMemberCount() > -1) {
                values.put("membercount", mount.getMemberCount());
            }
            // Sizes use > -2, so -1 is still written and only -2 or lower is skipped. For example,
            // getSizeOrgTotal() of -1 stores -1 in orgtotal, while -2 leaves orgtotal untouched.
            if (mount.getSizeOrgTotal() > -2) {
                values.put("orgtotal", mount.getSizeOrgTotal());
            }
            if (mount.getSizeOrgUse() > -2) {
                values.put("orguse", mount.getSizeOrgUse());
            }
            if (mount.getSizeUse() > -2) {
                values.put("use", mount.getSizeUse());
            }
            if (mount.getSizeTotal() > -2) {
                values.put("total", mount.getSizeTotal());
            }

            // Written even when null, so an update overwrites the stored description and logo URL
            // with whatever the object holds.
            values.put("orgdescription", mount.getOrgDescription());
            values.put("orglogurl", mount.getOrgLogoUrl());

            if (mount.getMemberType() > -1) {
                values.put("membertype", mount.getMemberType());
            }
            // An empty or null property is skipped, keeping the stored property on update.
            if (!TextUtils.isEmpty(mount.getProperty())) {
                values.put("property", mount.getProperty());
            }
            if (mount.getOrgType() > 0) {
                values.put("orgtype", mount.getOrgType());
            }
            if (mount.getAddDateline() > 0) {
                values.put("adddateline", mount.getAddDateline());
            }
            // entid, groupcount, roleids and storagepoint are written unconditionally as well,
            // replacing the stored values on every update.
            values.put("entid", mount.getEntId());
            if (mount.getOwnerMemberId() > 0) {
                values.put("ownmemberid", mount.getOwnerMemberId());
            }
            values.put("groupcount", mount.getGroupCount());
            values.put("roleids", mount.getRoleString());
            values.put("storagepoint", mount.getStoragePoint());

            // Each array entry is joined with a comma, giving "mountid ,name,use,..." with the
            // entries exactly as spelled in mountColumns.
            String columns = AppInfo2.join(mountColumns, ",");

            // Decided by the query above. That query ran under the same lock, so no other caller
            // in this class can insert this mount in between.
            if (cursor != null && cursor.getCount() > 0) {
                SQLiteUtil.getInstance().updateRows("compare_mounts", values, "mountid =" + mount.getMountId(), null, db);
            } else {
                SQLiteUtil.getInstance().insertRow("compare_mounts", columns, values, db);
            }

            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Treats compare_short_cuts as a single-row store. It updates with no selection when any row
     * exists, and otherwise inserts one.
     */
    private void saveShortCutsList(String list, SQLiteDatabase db) {
        synchronized (lock) {
            Logger2.debug("sql", "update shortcuts:" + list);

            Cursor cursor = SQLiteUtil.getInstance().queryRows("compare_short_cuts", null, null, null, null, db, null, null);

            ContentValues values = new ContentValues();

            // An empty or null list leaves the list key out of values, so nothing is put for that
            // column.
            if (!TextUtils.isEmpty(list)) {
                values.put("list", list);
            }

            if (cursor != null && cursor.getCount() > 0) {
                SQLiteUtil.getInstance().updateRows("compare_short_cuts", values, null, null, db);
            } else {
                SQLiteUtil.getInstance().insertRow("compare_short_cuts", "list", values, db);
            }

            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Reads every mount matching a caller-built selection. selection is raw SQL with no bound
     * arguments, so callers must quote any strings themselves. It returns an empty list, never
     * null, when the database or cursor is unavailable.
     */
    public ArrayList<CompareMount> queryMounts(String selection, String order) {
        synchronized (lock) {
            SQLiteDatabase db = DatabaseHelper.getMountsInstance(CustomApplication.getInstance()).getReadableDatabase();
            ArrayList<CompareMount> mounts = new ArrayList<CompareMount>();
            if (db == null || !db.isOpen()) {
                return mounts;
            }


            Cursor cursor = SQLiteUtil.getInstance().queryRows("compare_mounts", mountColumns, selection, null, order, db, "orgtype DESC,adddateline ASC,orgtotal!=0", null);
            if (cursor == null) {
                return mounts;
            }

            // On an empty cursor, moveToFirst fails and isAfterLast is true, so the loop never
            // runs and an empty list is returned.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                int mountId = cursor.getInt(mountIdIndex);
                String memberName = cursor.getString(nameIndex);
                String orgName = cursor.getString(orgNameIndex);
                int orgId = cursor.getInt(orgIdIndex);
                long total = cursor.getLong(totalIndex);
                long use = cursor.getLong(useIndex);
                long orgUse = cursor.getLong(orgUseIndex);
                long orgTotal = cursor.getLong(orgTotalIndex);
                String orgLogUrl = cursor.getString(orgLogUrlIndex);
                String orgDescription = cursor.getString(orgDescriptionIndex);
                int memberType = cursor.getInt(memberTypeIndex);
                String property = cursor.getString(propertyIndex);
                int orgType = cursor.getInt(orgTypeIndex);
                long addDateline = cursor.getLong(addDatelineIndex);
                int entId = cursor.getInt(entIdIndex);
                int memberCount = cursor.getInt(memberCountIndex);
                int ownMemberid = cursor.getInt(ownMemberIdIndex);
                int groupCount = cursor.getInt(groupCountIndex);
                String storagePoint = cursor.getString(storagePointIndex);

                // Built with the long-form constructor. roleids and memberinitflag are not read on
                // this path.
                CompareMount compareMount = new CompareMount(mountId, memberName, orgId, entId, orgName, use, total, orgUse, orgTotal, orgLogUrl, orgDescription, memberType, property, orgType, addDateline, memberCount, ownMemberid, groupCount, storagePoint);
                mounts.add(compareMount);

                cursor.moveToNext();
            }

            cursor.close();

            return mounts;
        }
    }

    /**
     * Groups org mounts (orgid not 0, BOOKER members excluded) by enterprise id, keeping only
     * mounts whose entid appears in queryEnts(true). Because that list starts with an entry of id
     * 0, mounts with entid 0 land under key 0. A mount whose entid has no stored enterprise is
     * left out. For example, mounts with entid 0, 5 and 9 plus a stored enterprise 5 give keys 0
     * and 5.
     */
    public SparseArray<ArrayList<CompareMount>> getMountsGroupedByEnt() {
        synchronized (lock) {
            SparseArray<ArrayList<CompareMount>> mountsGroupedByEnt = new SparseArray<ArrayList<CompareMount>>();
            // BOOKER.ordinal() ties the stored membertype number to the declaration order of
            // MemberType, so reordering that enum changes which rows this filter excludes.
            ArrayList<CompareMount> list = queryMounts("orgid!=0 AND membertype!=" + CompareMount.MemberType.BOOKER.ordinal(), null);
            ArrayList<EntData> entList = queryEnts(true);

            for (CompareMount mount : list) {
                for (EntData ent : entList) {
                    if (mount.getEntId() == ent.getEntId()) {
                        int entId = ent.getEntId();
                        // Creates the bucket the first time an enterprise id is seen, then appends
                        // to it.
                        if (mountsGroupedByEnt.get(entId) == null) {
                            mountsGroupedByEnt.put(entId, new ArrayList<CompareMount>());
                        }
                        mountsGroupedByEnt.get(entId).add(mount);
                    }
                }

            }
            return mountsGroupedByEnt;
        }
    }

    /**
     * Loads every stored enterprise, optionally preceded by a my-cloud entry with id 0 and a
     * localized name.
     */
    public ArrayList<EntData> queryEnts(boolean withMyCloud) {
        synchronized (lock) {
            SQLiteDatabase db = DatabaseHelper.getMountsInstance(CustomApplication.getInstance()).getReadableDatabase();
            ArrayList<EntData> entList = new ArrayList<EntData>();

            // Added before the database check, so the my-cloud entry is present whenever
            // withMyCloud is true, even if nothing else could be read.
            if (withMyCloud) {
                EntData myCloudEnt = new EntData();
                myCloudEnt.setEntId(0);
                myCloudEnt.setEntName(CustomApplication.getInstance().getString(R.string.tab_title_my_cloud_lib));
                entList.add(0, myCloudEnt);
            }

            if (db == null || !db.isOpen()) {
                return entList;
            }

            Cursor cursor = SQLiteUtil.getInstance().queryRows("compare_ent", entColumns, null, null, null, db, null, null);
            if (cursor == null) {
                return entList;
            }

            // Same empty-cursor behaviour as queryMounts: no rows leaves only the optional
            // my-cloud entry.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                int entId = cursor.getInt(entIdPos);
                String name = cursor.getString(entNamePos);
                String addTime = cursor.getString(entAddTimePos);
                String property = cursor.getString(entPropertyPos);
                int addDateline = cursor.getInt(entAddDatelinePos);
                String roles = cursor.getString(entRolesPos);
                // Flag columns are stored as 1 or 0 by insertOrUpdateEnt and updateEnt; any value
                // other than 1 reads as false.
                boolean enableManageMenber = cursor.getInt(entManageMemberPos) == 1;
                boolean enableCreateOrg = cursor.getInt(entCreateOrgPos) == 1;
                boolean enablePublishNotice = cursor.getInt(entPublishNoticePos) == 1;
                boolean entAdmin = cursor.getInt(entAdminPos) == 1;
                boolean entSuperAmin = cursor.getInt(entSuperAdminPos) == 1;
                // membername at position 11 is not read here, unlike in getEnt.
                int memberCount = cursor.getInt(entMemberCountPos);

                EntData ent = new EntData(entId, name, property, addTime,
                        addDateline, roles, enableManageMenber, enableCreateOrg, enablePublishNotice, entAdmin, entSuperAmin, memberCount);

                entList.add(ent);

                cursor.moveToNext();
            }

            cursor.close();
            return entList;
        }
    }

    /**
     * Prepends a shortcut to the stored JSON list and writes the list back with an update. With no
     * stored row, there is nothing to update.
     */
    public void addShortCut(ShortCutsData shortCutsData) {
        synchronized (lock) {
            SQLiteDatabase db = DatabaseHelper.getMountsInstance(CustomApplication.getInstance()).getWritableDatabase();
            ArrayList<ShortCutsData> allShortCuts = new ArrayList<ShortCutsData>();

            if (db == null || !db.isOpen()) {
                return;
            }

            Cursor cursor = SQLiteUtil.getInstance().queryRows("compare_short_cuts", shortCutColumns, null, null, null, db, null, null);

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String shortCutsListStr = cursor.getString(shortCutListIndex);
                // When fromJson gives null, allShortCuts keeps the list it held before this row:
                // the empty list created above on the first row.
                ShortCutsListData shortCutsListData = ShortCutsListData.fromJson(shortCutsListStr);
                if (shortCutsListData != null) {
                    allShortCuts = shortCutsListData.getShortCuts();
                }

                // The insert sits inside the row loop, so it happens once per stored row. With no
                // stored row, the loop is skipped and the list written is empty.
                allShortCuts.add(0, shortCutsData);

                cursor.moveToNext();
            }

            ContentValues values = new ContentValues();
            // The whole list is serialised with Gson and replaces the stored JSON in one update.
            values.put("list", new Gson().toJson(allShortCuts));

            SQLiteUtil.getInstance().updateRows("compare_short_cuts", values, null, null, db);

            cursor.close();
        }
    }

    /**
     * Drops the first stored shortcut whose value equals the given one and rewrites the JSON list.
     */
    public void removeShortCut(ShortCutsData shortCutsData) {
        synchronized (lock) {
            SQLiteDatabase db = DatabaseHelper.getMountsInstance(CustomApplication.getInstance()).getWritableDatabase();
            ArrayList<ShortCutsData> allShortCuts = new ArrayList<ShortCutsData>();

            if (db == null || !db.isOpen()) {
                return;
            }

            Cursor cursor = SQLiteUtil.getInstance().queryRows("compare_short_cuts", shortCutColumns, null, null, null, db, null, null);

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String list = cursor.getString(shortCutListIndex);
                ShortCutsListData shortCutsListData = ShortCutsListData.fromJson(list);
                if (shortCutsListData != null) {
                    allShortCuts = shortCutsListData.getShortCuts();
                }

                // Removing inside the for-each works only because break leaves the loop at once;
                // continuing to iterate after remove would throw ConcurrentModificationException.
                // As a result, at most one matching shortcut is removed per row.
                for (ShortCutsData scd : allShortCuts) {
                    if (scd.getValue() == shortCutsData.getValue()) {
                        allShortCuts.remove(scd);
                        break;
                    }
                }


                cursor.moveToNext();
            }

            ContentValues values = new ContentValues();
            // Written back even when nothing matched, which leaves the stored list unchanged apart
            // from re-serialisation.
            values.put("list", new Gson().toJson(allShortCuts));

            SQLiteUtil.getInstance().updateRows("compare_short_cuts", values, null, null, db);

            cursor.close();
        }
    }

    /**
     * Returns the getMountShortCuts subset of the stored list. Each row replaces shortcuts, so
     * with several rows the last one read wins, and a row whose JSON does not parse keeps the
     * previous result.
     */
    public ArrayList<ShortCutsData> getShortCuts() {
        synchronized (lock) {
            SQLiteDatabase db = DatabaseHelper.getMountsInstance(CustomApplication.getInstance()).getReadableDatabase();

            ArrayList<ShortCutsData> shortcuts = new ArrayList<ShortCutsData>();
            if (db == null || !db.isOpen()) {
                return shortcuts;
            }

            Cursor cursor = SQLiteUtil.getInstance().queryRows("compare_short_cuts", shortCutColumns, null, null, null, db, null, null);
            if (cursor == null) {
                return shortcuts;
            }

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String shortCutsListStr = cursor.getString(shortCutListIndex);
                ShortCutsListData shortCutsListData = ShortCutsListData.fromJson(shortCutsListStr);
                if (shortCutsListData != null) {
                    shortcuts = shortCutsListData.getMountShortCuts();
                }
                cursor.moveToNext();
            }

            cursor.close();
            return shortcuts;
        }
    }

    /**
     * Same reading scheme as getShortCuts, but it returns the getDirectShortCuts subset.
     * getShortCutEntIds treats these values as enterprise ids.
     */
    public ArrayList<ShortCutsData> getShortCutsByType() {
        synchronized (lock) {
            SQLiteDatabase db = DatabaseHelper.getMountsInstance(CustomApplication.getInstance()).getReadableDatabase();

            ArrayList<ShortCutsData> shortcuts = new ArrayList<ShortCutsData>();
            if (db == null || !db.isOpen()) {
                return shortcuts;
            }

            Cursor cursor = SQLiteUtil.getInstance().queryRows("compare_short_cuts", shortCutColumns, null, null, null, db, null, null);
            if (cursor == null) {
                return shortcuts;
            }

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String list = cursor.getString(shortCutListIndex);
                ShortCutsListData shortCutsListData = ShortCutsListData.fromJson(list);
                if (shortCutsListData != null) {
                    shortcuts = shortCutsListData.getDirectShortCuts();
                }
                cursor.moveToNext();
            }

            cursor.close();
            return shortcuts;
        }
    }

    /**
     * Returns the entid of every compare_ent row in cursor order, or an empty list when the
     * database or cursor is unavailable.
     */
    public ArrayList<Integer> getEntIds() {
        synchronized (lock) {
            SQLiteDatabase db = DatabaseHelper.getMountsInstance(CustomApplication.getInstance()).getReadableDatabase();
            ArrayList<Integer> ents = new ArrayList<Integer>();
            if (db == null || !db.isOpen()) {
                return ents;
            }

            Cursor cursor = SQLiteUtil.getInstance().queryRows("compare_ent", new String[]{"entid"}, null, null, null, db, null, null);
            if (cursor == null) {
                return new ArrayList<Integer>();
            }

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // Column 0 because the projection holds only entid.
                ents.add(cursor.getInt(0));
                cursor.moveToNext();
            }

            cursor.close();
            return ents;
        }
    }

    /**
     * Returns an empty EntData when the database is unavailable or no row exists, but null when
     * queryRows gives no cursor, so callers must handle both outcomes.
     */
    public EntData getEnt(int ent_id) {
        synchronized (lock) {
            SQLiteDatabase db = DatabaseHelper.getMountsInstance(CustomApplication.getInstance()).getReadableDatabase();
            EntData result = new EntData();
            if (db == null || !db.isOpen()) {
                return result;
            }

            Cursor cursor = SQLiteUtil.getInstance().queryRows("compare_ent", entColumns, "entid=" + ent_id, null, null, db, null, null);
            if (cursor == null) {
                return null;
            }

            // moveToFirst doubles as the existence test, and only the first matching row is read.
            boolean isExist = cursor.moveToFirst();
            if (isExist) {
                String name = cursor.getString(entNamePos);
                String addtime = cursor.getString(entAddTimePos);
                String property = cursor.getString(entPropertyPos);
                int addDateline = cursor.getInt(entAddDatelinePos);
                String roles = cursor.getString(entRolesPos);
                boolean enableManageMenber = cursor.getInt(entManageMemberPos) == 1;
                boolean enableCreateOrg = cursor.getInt(entCreateOrgPos) == 1;
                boolean enablePublishNotice = cursor.getInt(entPublishNoticePos) == 1;
                boolean isAdmin = cursor.getInt(entAdminPos) == 1;
                boolean isSuperAdmin = cursor.getInt(entSuperAdminPos) == 1;
                String memberName = cursor.getString(entMemberNamePos);
                int memberCount = cursor.getInt(entMemberCountPos);

                // The id comes from the argument rather than the cursor, since the row was
                // selected by it.
                result.setEntId(ent_id);
                result.setEntName(name);
                result.setProperty(property);
                result.setAddTime(addtime);
                result.setAddDateline(addDateline);
                result.setRoles(roles);
                result.setEnableManageMember(enableManageMenber);
                result.setEnableCreateOrg(enableCreateOrg);
                result.setEnablePublishNotice(enablePublishNotice);
                result.setEntAdmin(isAdmin);
                result.setEntSuperAdmin(isSuperAdmin);
                result.setMemberCount(memberCount);
                result.setMemberName(memberName);
            }

            cursor.close();
            return result;
        }
    }

    /**
     * Reads the enterprise row and returns the roles that EntData.getRoleList parses from the
     * stored roles column. Returns an empty list when the database, cursor or row is absent.
     */
    public ArrayList<EntRoleData> getEntRoles(int ent_id) {
        synchronized (lock) {
            SQLiteDatabase db = DatabaseHelper.getMountsInstance(CustomApplication.getInstance()).getReadableDatabase();
            ArrayList<EntRoleData> roleList = new ArrayList<EntRoleData>();
            if (db == null || !db.isOpen()) {
                return roleList;
            }

            Cursor cursor = SQLiteUtil.getInstance().queryRows("compare_ent", entColumns, "entid=" + ent_id, null, null, db, null, null);
            if (cursor == null) {
                return roleList;
            }

            boolean isExist = cursor.moveToFirst();
            if (isExist) {
                String name = cursor.getString(entNamePos);
                String addTime = cursor.getString(entAddTimePos);
                String property = cursor.getString(entPropertyPos);
                int addDateline = cursor.getInt(entAddDatelinePos);
                String roles = cursor.getString(entRolesPos);
                boolean enableManageMenber = cursor.getInt(entManageMemberPos) == 1;
                boolean enableCreateOrg = cursor.getInt(entCreateOrgPos) == 1;
                boolean enablePublishNotice = cursor.getInt(entPublishNoticePos) == 1;
                boolean isAdmin = cursor.getInt(entAdminPos) == 1;
                boolean isSuperAdmin = cursor.getInt(entSuperAdminPos) == 1;
                String memberName = cursor.getString(entMemberNamePos);
                int memberCount = cursor.getInt(entMemberCountPos);

                // A full EntData is built only to reach getRoleList; its other fields are thrown
                // away.
                EntData entData = new EntData(ent_id, name, property, addTime, addDateline, roles, enableManageMenber, enableCreateOrg, enablePublishNotice, isAdmin, isSuperAdmin, memberCount);
                entData.setMemberName(memberName);

                // Closed before the early return, because that path skips the close further down.
                cursor.close();
                return entData.getRoleList();
            }

            cursor.close();

            return roleList;
        }
    }

    /**
     * Maps each role id of the enterprise to its name. It takes no lock itself; getEntRoles does.
     */
    public SparseArray<String> getEntRoleNames(int ent_id, Context context) {
        SparseArray<String> idNameMap = new SparseArray<String>();
        ArrayList<EntRoleData> roleList = getEntRoles(ent_id);
        for (EntRoleData roleData : roleList) {
            idNameMap.put(roleData.getId(), roleData.getName());
        }

        // Put after the roles, so key -1 always maps to the owner label and replaces a stored role
        // with id -1 if there is one.
        idNameMap.put(-1, context.getString(R.string.lib_setting_owner_text));
        return idNameMap;
    }

    /**
     * Substring search on orgname, returning at most limit mounts.
     */
    public ArrayList<CompareMount> searchMounts(String text, int limit) {
        synchronized (lock) {
            SQLiteDatabase db = DatabaseHelper.getMountsInstance(CustomApplication.getInstance()).getReadableDatabase();
            String searchSql;

            // limit is an int concatenated into the SQL. The search text goes through a ? argument
            // instead.
            searchSql = "SELECT " + AppInfo2.join(mountColumns, ",")
                    + " FROM compare_mounts WHERE orgname "
                    + " LIKE ? LIMIT " + limit;

            // Wrapped in % for a substring match; for example, "doc" becomes "%doc%". Any % or _
            // in the text also acts as a LIKE wildcard.
            Cursor cursor = SQLiteUtil.getInstance().rawQueryCursor(searchSql, new String[]{"%" + text + "%"}, db);

            ArrayList<CompareMount> mountList = new ArrayList<CompareMount>();
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        // ownmemberid, groupcount, roleids and storagepoint are not copied into
                        // search results.
                        CompareMount mount = new CompareMount();
                        mount.setMountId(cursor.getInt(mountIdIndex));
                        mount.setMemberName(cursor.getString(nameIndex));
                        mount.setLibraryName(cursor.getString(orgNameIndex));
                        mount.setOrgId(cursor.getInt(orgIdIndex));
                        mount.setSizeTotal(cursor.getLong(totalIndex));
                        mount.setSizeUse(cursor.getLong(useIndex));
                        mount.setSizeOrgUse(cursor.getLong(orgUseIndex));
                        mount.setSizeOrgTotal(cursor.getLong(orgTotalIndex));
                        mount.setOrgLogoUrl(cursor.getString(orgLogUrlIndex));
                        mount.setOrgDescription(cursor.getString(orgDescriptionIndex));
                        mount.setMemberType(cursor.getInt(memberTypeIndex));
                        mount.setProperty(cursor.getString(propertyIndex), true);
                        mount.setOrgType(cursor.getInt(orgTypeIndex));
                        mount.setAddDateline(cursor.getLong(addDatelineIndex));
                        mount.setEntId(cursor.getInt(entIdIndex));
                        mount.setMemberCount(cursor.getInt(memberCountIndex));

                        mountList.add(mount);
                        cursor.moveToNext();
                    }
                }
                cursor.close();
            }

            return mountList;
        }
    }

    /**
     * Copies a stored row into the caller's object and returns true. When no row is found it
     * returns false and leaves the object untouched. storagepoint is not copied.
     */
    public boolean fillMountById(int mountId, CompareMount compareMount) {
        synchronized (lock) {
            SQLiteDatabase db = DatabaseHelper.getMountsInstance(CustomApplication.getInstance()).getReadableDatabase();
            Cursor cursor;

            cursor = SQLiteUtil.getInstance().queryRows("compare_mounts", mountColumns, "mountid =" + mountId, null, null, db, null, null);

            if (cursor != null) {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    compareMount.setMountId(mountId);
                    compareMount.setMemberName(cursor.getString(nameIndex));
                    compareMount.setLibraryName(cursor.getString(orgNameIndex));
                    compareMount.setOrgId(cursor.getInt(orgIdIndex));
                    compareMount.setSizeTotal(cursor.getLong(totalIndex));
                    compareMount.setSizeUse(cursor.getLong(useIndex));
                    compareMount.setSizeOrgUse(cursor.getLong(orgUseIndex));
                    compareMount.setSizeOrgTotal(cursor.getLong(orgTotalIndex));
                    compareMount.setOrgLogoUrl(cursor.getString(orgLogUrlIndex));
                    compareMount.setOrgDescription(cursor.getString(orgDescriptionIndex));
                    compareMount.setMemberType(cursor.getInt(memberTypeIndex));
                    compareMount.setProperty(cursor.getString(propertyIndex), true);
                    compareMount.setOrgType(cursor.getInt(orgTypeIndex));
                    compareMount.setAddDateline(cursor.getLong(addDatelineIndex));
                    compareMount.setEntId(cursor.getInt(entIdIndex));
                    compareMount.setMemberCount(cursor.getInt(memberCountIndex));
                    compareMount.setOwnerMemberId(cursor.getInt(ownMemberIdIndex));
                    compareMount.setGroupCount(cursor.getInt(groupCountIndex));
                    compareMount.setRoleString(cursor.getString(roleIdsIndex));
                    // Closed here because the early return skips the close below.
                    cursor.close();

                    return true;
                }

                cursor.close();
            }

            return false;
        }
    }

    /**
     * Writes the shortcut JSON inside a transaction. If saveShortCutsList throws, the error is
     * logged, setTransactionSuccessful is skipped, and endTransaction rolls the change back.
     */
    public void initShortCutsTable(String list) {
        synchronized (lock) {
            SQLiteDatabase db = DatabaseHelper.getMountsInstance(CustomApplication.getInstance()).getWritableDatabase();
            if (db == null || !db.isOpen()) {
                return;
            }
            db.beginTransaction();
            try {
                saveShortCutsList(list, db);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                Logger2.error("MountDataBaseManager", "initShortCutsTable:" + e.getMessage());
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Syncs compare_mounts to externalList. Stored mounts equal to an incoming one are left alone,
     * the rest of the incoming list is upserted, and stored mounts whose id is absent are deleted.
     * For example, stored ids {1,2,3} with incoming 1 unchanged, 2 changed and 4 new leave oldList
     * {3}, same {1} and externalList {2,4}. Then 2 is updated, 4 inserted and 3 deleted.
     */
    public void initMountsTable(ArrayList<CompareMount> externalList) {
        synchronized (lock) {
            SQLiteDatabase db = DatabaseHelper.getMountsInstance(CustomApplication.getInstance()).getWritableDatabase();

            // A snapshot of stored rows. Whatever is still in oldList after the loop below is what
            // gets deleted.
            ArrayList<CompareMount> oldList = queryMounts(null, null);

            ArrayList<CompareMount> same = new ArrayList<CompareMount>();

            // Iterator.remove lets stored entries be dropped while iterating without
            // ConcurrentModificationException.
            Iterator<CompareMount> oldIt = oldList.iterator();
            while (oldIt.hasNext()) {
                CompareMount olderMount = oldIt.next();
                // equals is tried before the id test. An unchanged mount goes to same; a changed
                // one (same id, other values) is only dropped from oldList and is rewritten by the
                // upsert later.
                for (CompareMount mount : externalList) {
                    //在里面都有并且值相等的
                    if (olderMount.equals(mount)) {
                        oldIt.remove();
                        same.add(mount);
                        break;
                    }

                    //ID相同值不相同的
                    if (olderMount.getMountId() == mount.getMountId()) {
                        oldIt.remove();
                        break;
                    }

                }
            }

            Logger2.debug("sql", "initMountsTable:same list:" + same.size());

            // Strips unchanged mounts from externalList, which changes the caller's list in place.
            // What remains are new or changed mounts.
            Iterator<CompareMount> newIt = externalList.iterator();
            while (newIt.hasNext()) {
                CompareMount mount = newIt.next();
                for (CompareMount rmsame : same) {
                    if (rmsame.equals(mount)) {
                        newIt.remove();
                        break;
                    }
                }
            }

            // Checked only after the diff; queryMounts already returns an empty list when the
            // database is unavailable.
            if (db == null || !db.isOpen()) {
                return;
            }

            // Upserts run before deletes, all in one transaction. An exception is logged,
            // setTransactionSuccessful is skipped, and endTransaction rolls back every change,
            // leaving the previous table.
            db.beginTransaction();
            try {
                for (CompareMount mount : externalList) {
                    insertOrUpdateMount(mount, db);
                }

                for (CompareMount mount : oldList) {
                    if (mount != null) {
                        String selection = "mountid =" + mount.getMountId();
                        String[] selectionArgs = null;
                        SQLiteUtil.getInstance().deleteRows("compare_mounts", selection, selectionArgs, db);
                    }
                }

                db.setTransactionSuccessful();
            } catch (Exception e) {
                Logger2.error("MountDataBaseManager", "initMountsTable:" + e.getMessage());
            } finally {
                db.endTransaction();
            }

        }
    }

    /**
     * Action for updateEntRole. ADD and UPDATE both replace any role with the same id and append
     * the new one; DEL only removes it.
     */
    public enum EntRoleAct {
        ADD, UPDATE, DEL
    }

    /**
     * Upsert keyed by entid. Unlike insertOrUpdateMount, every column is written, so an update
     * overwrites all stored fields, nulls included.
     */
    private void insertOrUpdateEnt(EntData ent, SQLiteDatabase db) {
        synchronized (lock) {
            Cursor cursor = SQLiteUtil.getInstance().queryRows("compare_ent", null, "entid=" + ent.getEntId(), null, null, db, null, null);

            ContentValues values = new ContentValues();
            values.put("entid", ent.getEntId());
            values.put("entname", ent.getEntName());
            values.put("adddateline", ent.getAddDateline());
            values.put("addtime", ent.getAddTime());
            values.put("property", ent.getProperty());
            values.put("roles", ent.getRoles());
            values.put("enablemanagemember", ent.isEnableManageMember() ? 1 : 0);
            values.put("enablecreateorg", ent.isEnableCreateOrg() ? 1 : 0);
            values.put("enablepublishnotice", ent.isEnablePublishNotice() ? 1 : 0);
            values.put("entadmin", ent.isEntAdmin() ? 1 : 0);
            values.put("entsuperadmin", ent.isEntSuperAdmin() ? 1 : 0);
            values.put("membername", ent.getMemberName());
            values.put("membercount", ent.getMemberCount());

            // The existence test and the write share the lock, so the row cannot appear or vanish
            // in between through this class.
            if (cursor != null && cursor.getCount() != 0) {
                SQLiteUtil.getInstance().updateRows("compare_ent", values, "entid=" + ent.getEntId(), null, db);
            } else {
                SQLiteUtil.getInstance().insertRow("compare_ent", AppInfo2.join(entColumns, ","), values, db);
            }

            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Rewrites the roles JSON of one enterprise after adding, replacing or removing a single role.
     */
    public void updateEntRole(EntRoleData roleData, int entid, EntRoleAct act) {
        synchronized (lock) {
            // Runs under the same reentrant lock as the write below, so the role list read and the
            // update form one locked sequence.
            ArrayList<EntRoleData> roles = getEntRoles(entid);

            SQLiteDatabase db = DatabaseHelper.getMountsInstance(CustomApplication.getInstance()).getWritableDatabase();
            Cursor cursor = SQLiteUtil.getInstance().queryRows("compare_ent", null, "entid=" + entid, null, null, db, null, null);

            Iterator<EntRoleData> iterator = roles.iterator();
            while (iterator.hasNext()) {
                EntRoleData roleDataInList = iterator.next();
                // Every role with this id is dropped, not only the first, which keeps ids unique
                // before a new role is appended.
                if (roleDataInList.getId() == roleData.getId()) {
                    iterator.remove();
                }
            }

            switch (act) {
                case ADD:
                case UPDATE:
                    // Appended at the end, so an UPDATE moves the role last. For example, ids
                    // [1,2,3] with an UPDATE of 2 become [1,3,2].
                    roles.add(roleData);
                    break;
                default:
                    break;
            }

            // Each role becomes a map via toJsonHashMap, and Gson serialises the list into the
            // roles column that getEntRoles parses.
            ArrayList<Object> sqlRoles = new ArrayList<Object>();
            for (EntRoleData data : roles) {
                sqlRoles.add(data.toJsonHashMap());
            }
            String rolesStr = new Gson().toJson(sqlRoles);

            ContentValues values = new ContentValues();
            values.put("roles", rolesStr);

            // Writes only when the enterprise row exists; otherwise the role change is dropped.
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    SQLiteUtil.getInstance().updateRows("compare_ent", values, "entid=" + entid, null, db);
                }
                cursor.close();
            }
        }
    }

    /**
     * Same diff-and-apply scheme as initMountsTable, for compare_ent. Stored enterprises equal to
     * an incoming one stay untouched, other incoming ones are upserted, and stored ones with no
     * incoming entry of the same id are deleted, all in one transaction. externalList is modified
     * in place.
     */
    public void initEntsTable(ArrayList<EntData> externalList) {
        synchronized (lock) {
            SQLiteDatabase db = DatabaseHelper.getMountsInstance(CustomApplication.getInstance()).getWritableDatabase();

            // false keeps the my-cloud entry with id 0 out of the diff, so it is never compared or
            // deleted.
            ArrayList<EntData> oldList = queryEnts(false);

            ArrayList<EntData> same = new ArrayList<EntData>();

            Iterator<EntData> oldIt = oldList.iterator();
            while (oldIt.hasNext()) {
                EntData olderEnt = oldIt.next();
                for (EntData ent : externalList) {
                    //在里面都有并且值相等的
                    if (olderEnt.equals(ent)) {
                        oldIt.remove();
                        same.add(ent);
                        continue;
                    }

                    //ID相同值不相同的
                    if (olderEnt.getEntId() == ent.getEntId()) {
                        oldIt.remove();
                    }

                }
            }


            // Removes the unchanged enterprises from the incoming list, leaving only new or
            // changed ones to upsert.
            Iterator<EntData> newIt = externalList.iterator();
            while (newIt.hasNext()) {
                EntData ent = newIt.next();
                for (EntData rmsame : same) {
                    if (rmsame.equals(ent)) {
                        newIt.remove();
                    }
                }
            }


            if (db == null || !db.isOpen()) {
                return;
            }

            // An exception inside the transaction is logged and rolled back by endTransaction,
            // since setTransactionSuccessful is then skipped.
            db.beginTransaction();
            try {
                for (EntData ent : externalList) {
                    insertOrUpdateEnt(ent, db);
                }

                for (EntData ent : oldList) {
                    if (ent != null) {
                        String selection = "entid=" + ent.getEntId();
                        String[] selectionArgs = null;
                        SQLiteUtil.getInstance().deleteRows("compare_ent", selection, selectionArgs, db);
                    }
                }

                db.setTransactionSuccessful();
            } catch (Exception e) {
                Logger2.error("MountDataBaseManager", "initEntsTable:" + e.getMessage());
            } finally {
                db.endTransaction();
            }

        }
    }

    /**
     * Updates only the name, permission flags, membername and property of an existing row. roles,
     * addtime, adddateline and membercount keep their stored values, and a missing row is not
     * created.
     */
    public void updateEnt(EntData ent) {
        synchronized (lock) {
            SQLiteDatabase db = DatabaseHelper.getMountsInstance(CustomApplication.getInstance()).getWritableDatabase();
            Cursor cursor = SQLiteUtil.getInstance().queryRows("compare_ent", null, "entid=" + ent.getEntId(), null, null, db, null, null);

            ContentValues values = new ContentValues();
            values.put("entname", ent.getEntName());
            values.put("enablemanagemember", ent.isEnableManageMember() ? 1 : 0);
            values.put("enablecreateorg", ent.isEnableCreateOrg() ? 1 : 0);
            values.put("enablepublishnotice", ent.isEnablePublishNotice() ? 1 : 0);
            values.put("entadmin", ent.isEntAdmin() ? 1 : 0);
            values.put("entsuperadmin", ent.isEntSuperAdmin() ? 1 : 0);
            values.put("membername", ent.getMemberName());
            values.put("property", ent.getProperty());
            if (cursor != null) {
                if (cursor.getCount() != 0) {
                    SQLiteUtil.getInstance().updateRows("compare_ent", values, "entid=" + ent.getEntId(), null, db);
                }
            }

            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Compares orgId with getMountId() of each mount from getShortCutMounts; returns false when
     * there are none.
     */
    public boolean isMountShortCut(int orgId) {
        ArrayList<CompareMount> shortCutMounts = getShortCutMounts();
        if (shortCutMounts.size() == 0) {
            return false;
        }
        for (CompareMount mount : shortCutMounts) {
            if (orgId == mount.getMountId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when entid is among the values from getShortCutsByType.
     */
    public boolean isEntShortCut(int entid) {
        ArrayList<Integer> entIds = getShortCutEntIds();
        if (entIds.size() > 0) {
            for (int id : entIds) {
                if (entid == id) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Turns each shortcut value into a mount through fillMountById and keeps only those whose id
     * is above zero afterwards. Each lookup is a separate locked query, so the result is not one
     * atomic snapshot.
     */
    public ArrayList<CompareMount> getShortCutMounts() {
        ArrayList<CompareMount> shortCutMounts = new ArrayList<CompareMount>();
        ArrayList<ShortCutsData> shortCutsOfAll = getShortCuts();
        for (int i = 0; i < shortCutsOfAll.size(); i++) {
            int key = shortCutsOfAll.get(i).getValue();
            CompareMount mount = new CompareMount();
            fillMountById(key, mount);
            if (mount.getMountId() > 0) {
                shortCutMounts.add(mount);
            }
        }
        return shortCutMounts;
    }

    /**
     * Collects the value of each shortcut from getShortCutsByType, in stored order.
     */
    public ArrayList<Integer> getShortCutEntIds() {
        ArrayList<Integer> shortCutEntIds = new ArrayList<Integer>();
        ArrayList<ShortCutsData> shortCutsOfAll = getShortCutsByType();
        for (int i = 0; i < shortCutsOfAll.size(); i++) {
            shortCutEntIds.add(shortCutsOfAll.get(i).getValue());
        }
        return shortCutEntIds;
    }

    /**
     * Calls SQLiteDatabase.update directly, renaming every mount row of the org at once. An org
     * with no rows simply affects zero rows.
     */
    public void updateOrgName(int orgId, String orgName) {
        synchronized (lock) {
            SQLiteDatabase db = DatabaseHelper.getMountsInstance(CustomApplication.getInstance()).getWritableDatabase();
            if (db == null || !db.isOpen()) {
                return;
            }

            ContentValues values = new ContentValues();
            values.put("orgname ", orgName);

            db.update("compare_mounts", values, "orgid=" + orgId, null);
        }
    }

    /**
     * Same as updateOrgName, for the logo URL of every mount row of the org.
     */
    public void updateOrgLogUrl(int orgId, String orgLogoUrl) {
        synchronized (lock) {
            SQLiteDatabase db = DatabaseHelper.getMountsInstance(CustomApplication.getInstance()).getWritableDatabase();
            if (db == null || !db.isOpen()) {
                return;
            }

            ContentValues values = new ContentValues();
            values.put("orglogurl", orgLogoUrl);

            db.update("compare_mounts", values, "orgid=" + orgId, null);
        }
    }

    /**
     * Upsert keyed by (mountid, fullpath). memberId is matched against, and written to, the
     * mountid column. fullPath is bound as a ? argument in both the query and the update, so paths
     * containing quotes need no escaping.
     */
    public void saveMemberFolderPermission(int memberId, String fullPath, String permission) {
        synchronized (lock) {
            SQLiteDatabase db = DatabaseHelper.getMountsInstance(CustomApplication.getInstance()).getWritableDatabase();
            if (db == null || !db.isOpen()) {
                return;
            }

            String selection = "mountid=" + memberId + " AND fullpath= ?";
            Cursor cursor = SQLiteUtil.getInstance().queryRows("member_folder_permission", memberPermissionColumns, selection, new String[]{fullPath}, null, db, null, null);

            ContentValues values = new ContentValues();
            values.put("mountid", memberId);
            values.put("fullpath", fullPath);
            values.put("permission", permission);

            // The update reuses the selection and argument of the query, so it touches exactly the
            // row just found.
            if (cursor != null && cursor.getCount() > 0) {
                SQLiteUtil.getInstance().updateRows("member_folder_permission", values, selection, new String[]{fullPath}, db);
            } else {
                SQLiteUtil.getInstance().insertRow("member_folder_permission", AppInfo2.join(memberPermissionColumns, ","), values, db);
            }

            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns the stored permission text for this id and path. When the database is unavailable or
     * nothing is stored, it returns the initial empty string.
     */
    public String getMemberFolderPermission(int memberId, String fullPath) {
        synchronized (lock) {
            String permission = "";

            SQLiteDatabase db = DatabaseHelper.getMountsInstance(CustomApplication.getInstance()).getReadableDatabase();
            if (db == null || !db.isOpen()) {
                return permission;
            }

            String selection = "mountid=" + memberId + " AND fullpath= ?";
            Cursor cursor = SQLiteUtil.getInstance().queryRows("member_folder_permission", memberPermissionColumns, selection, new String[]{fullPath}, null, db, null, null);
            if (cursor != null) {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    permission = cursor.getString(memberPermissionIndex);
                }

                cursor.close();
            }

            return permission;
        }
    }

    /**
     * Same upsert as saveMemberFolderPermission, against group_folder_permission; groupId is also
     * stored in the mountid column.
     */
    public void saveGroupFolderPermission(int groupId, String fullPath, String permission) {
        synchronized (lock) {
            SQLiteDatabase db = DatabaseHelper.getMountsInstance(CustomApplication.getInstance()).getWritableDatabase();
            if (db == null || !db.isOpen()) {
                return;
            }

            String selection = "mountid=" + groupId + " AND fullpath= ?";
            Cursor cursor = SQLiteUtil.getInstance().queryRows("group_folder_permission", groupPermissionColumns, selection, new String[]{fullPath}, null, db, null, null);

            ContentValues values = new ContentValues();
            values.put("mountid", groupId);
            values.put("fullpath", fullPath);
            values.put("permission", permission);

            if (cursor != null && cursor.getCount() > 0) {
                SQLiteUtil.getInstance().updateRows("group_folder_permission", values, selection, new String[]{fullPath}, db);
            } else {
                SQLiteUtil.getInstance().insertRow("group_folder_permission", AppInfo2.join(groupPermissionColumns, ","), values, db);
            }

            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Group counterpart of getMemberFolderPermission, reading position 3 of
     * groupPermissionColumns.
     */
    public String getGroupFolderPermission(int groupId, String fullPah) {
        synchronized (lock) {
            String permission = "";

            SQLiteDatabase db = DatabaseHelper.getMountsInstance(CustomApplication.getInstance()).getReadableDatabase();
            if (db == null || !db.isOpen()) {
                return permission;
            }

            String selection = "mountid=" + groupId + " AND fullpath= ?";
            Cursor cursor = SQLiteUtil.getInstance().queryRows("group_folder_permission", groupPermissionColumns, selection, new String[]{fullPah}, null, db, null, null);
            if (cursor != null) {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    permission = cursor.getString(groupPermissionIndex);
                }

                cursor.close();
            }

            return permission;
        }
    }
}
