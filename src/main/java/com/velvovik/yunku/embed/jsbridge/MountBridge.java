/*
 * Carries bridge requests about libraries into the app UI. openFileList fetches library info on a
 * background task and caches it with EDITOR member type. It then opens either the library root or
 * the item found at the given path in FileListActivity. getMountInfo returns a JSON summary of a
 * locally cached library and its members, and launchMountPage hands off to LibraryFragment.
 */
package com.velvovik.yunku.embed.jsbridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.velvovik.cloud.account.CloudApi;
import com.velvovik.cloud.account.DialogUtil;
import com.velvovik.cloud.activitys.FileListActivity;
import com.velvovik.cloud.data.CompareMount;
import com.velvovik.cloud.data.FileData;
import com.velvovik.cloud.data.MemberData;
import com.velvovik.cloud.data.PropertyData;
import com.velvovik.cloud.fragment.LibraryFragment;
import com.velvovik.cloud.net.ContactDatabase;
import com.velvovik.cloud.net.MountDataBaseManager;
import com.velvovik.library.util.DialogUtils2;
import com.velvovik.yunku.embed.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 云库JS跳转操作工具类
 */
public class MountBridge {

    /**
     * Overwritten by each openFileList call, since the single instance keeps only the latest task.
     */
    private AsyncTask task;

    private MountBridge() {
    }

    private static class SingletonHolder {
        private final static MountBridge INSTANCE = new MountBridge();
    }

    public static MountBridge getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 打开云库文件夹
     *
     * @param mount_id
     * @param fullpath
     */
    public void openFileList(final Context context, final int mount_id, final String fullpath) {
        task = new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... voids) {
                // Every path needs the library info first, and a null reply ends in a null result,
                // shown as a connection failure.
                CompareMount compareMount = CloudApi.getInstance().getLibraryInfo(mount_id, 0);
                if (compareMount != null) {
                    if (compareMount.getCode() == 200) {
                        compareMount.setMemberType(CompareMount.MemberType.EDITOR.ordinal());
                        MountDataBaseManager.getInstance().saveMount(compareMount);

                        // An empty path means the library root, so the result is flagged
                        // isRedirect and carries no file.
                        if (TextUtils.isEmpty(fullpath)) {
                            OperationResult result = new OperationResult(compareMount.getCode(), compareMount.getErrorMsg(), null);
                            result.isRedirect = true;
                            return result;
                        }

                        // fullpath is passed as the hash argument of getFileInfoByHash, and a null
                        // reply falls through to the null return below.
                        FileData fileData = CloudApi.getInstance().getFileInfoByHash(fullpath, mount_id);

                        if (fileData != null) {
                            if (fileData.getCode() == 200) {
                                return new OperationResult(fileData.getCode(), fileData.getErrorMsg(), fileData);
                            } else {
                                return new OperationResult(fileData.getCode(), fileData.getErrorMsg(), null);
                            }
                        }
                    } else {
                        return new OperationResult(compareMount.getCode(), compareMount.getErrorMsg(), null);
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                DialogUtils2.dismissLoading(context);
                if (o != null) {
                    OperationResult result = (OperationResult) o;
                    if (result.code == 200) {
                        if (result.isRedirect) {
                            Intent intent = new Intent(context, FileListActivity.class);
                            intent.putExtra("mount_id", mount_id);
                            context.startActivity(intent);
                        } else {

                            // Only folders are checked for read or preview rights here; files open
                            // the list at their directory path without a check.
                            if (result.file.getDir() == 1) {
                                PropertyData propertyData = result.file.getPropertyData();
                                if (!propertyData.isRead() && !propertyData.isPreview()) {
                                    DialogUtil.showNoRightTo(context.getString(R.string.view_this_folder));
                                    return;
                                }
                            }

                            Intent intent = new Intent(context, FileListActivity.class);
                            intent.putExtra("fullpath", result.file.getDirPath());
                            intent.putExtra("mount_id", result.file.getMountId());
                            intent.putExtra("is_redirect", true);
                            intent.putExtra("dir", result.file.getDir());
                            context.startActivity(intent);
                        }
                    } else {
                        DialogUtils2.showMessage(result.message);
                    }
                } else {
                    DialogUtils2.showMessageRes(R.string.tip_connect_server_failed);
                }
            }
        };
        DialogUtils2.showLoading(context, context.getString(R.string.tip_is_loading), task);
        // The field is a raw AsyncTask: a bare execute() would hand this Void task an Object[].
        task.execute(new Void[0]);
    }

    /**
     * 获取当前库的信息
     *
     * @param mount_id
     */
    public String getMountInfo(int mount_id) {

        // Only the local cache is read, so the result reflects whatever was last saved for this
        // mount id.
        CompareMount compareMount = MountDataBaseManager.getInstance().getMount(mount_id);

        Map<String, Object> map = new HashMap<>();
        map.put("mount_id", compareMount.getMountId());
        map.put("mount_name", compareMount.getLibraryName());
        map.put("url", compareMount.getOrgLogoUrl());
        map.put("org_type", compareMount.getMemberType());

        // Each member becomes one map. For example, out id "7", name "m" and role "admin" give
        // {"member_id":"7","member_name":"m","permissions":["admin"]}, and with an empty role the
        // permissions key is left out.
        ArrayList<MemberData> memberList = ContactDatabase.getInstance().getMembersInLibrary(compareMount.getEntId(), compareMount.getMountId());

        List<Object> array = new ArrayList<>();
        for (MemberData memberData : memberList) {
            Map<String, Object> memberMap = new HashMap();
            memberMap.put("member_id", memberData.getOutId());
            memberMap.put("member_name", memberData.getName());
            String member_role = memberData.getUcMemberRole();
            if (!TextUtils.isEmpty(member_role)) {
                memberMap.put("permissions", new String[]{member_role});
            }
            array.add(memberMap);
        }

        map.put("list", array);
        // The top-level object holds mount_id, mount_name, url, org_type and the member list.
        return new Gson().toJson(map);

    }

    /**
     * 打开或创建库
     */
    public void launchMountPage(Activity activity) {
        LibraryFragment.onCreateLibrary(activity);
    }
}
