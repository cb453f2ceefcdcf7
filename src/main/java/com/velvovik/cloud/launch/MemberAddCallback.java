/*
 * Sends add-member requests through CloudApi and handles their replies in onResult, with a loading
 * dialog tied to the request task shown meanwhile. Type 148 replies are written into the local
 * contact and mount databases, and the screen then changes according to targetType. Type 137
 * replies are stored as a dialog and opened in DialogMessageActivity. onResult reads the fields
 * set by the add methods, so a second call before the reply arrives overwrites them.
 */
package com.velvovik.cloud.launch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.velvovik.cloud.GKApplication;
import com.velvovik.cloud.R;
import com.velvovik.cloud.account.CloudApi;
import com.velvovik.cloud.activitys.DialogMessageActivity;
import com.velvovik.cloud.activitys.FileListActivity;
import com.velvovik.cloud.activitys.LibMemberActivity;
import com.velvovik.cloud.data.CompareMount;
import com.velvovik.cloud.data.DialogData;
import com.velvovik.cloud.data.DialogMemberData;
import com.velvovik.cloud.data.MemberAndOutIdData;
import com.velvovik.cloud.data.MemberRecord;
import com.velvovik.cloud.data.RelativeMemberListData;
import com.velvovik.cloud.net.ContactDatabase;
import com.velvovik.cloud.net.DialogManager;
import com.velvovik.cloud.net.MountDataBaseManager;
import com.velvovik.library.HttpEngine;
import com.velvovik.library.util.DialogUtils2;

import java.util.ArrayList;

public class MemberAddCallback implements HttpEngine.ResultCallback {

    private AsyncTask task;
    private Context context;
    private int targetType;
    private int libraryId;
    private int mountId;

    /**
     * Leaves targetType and mountId as set by any earlier addMembers call, or zero on a new
     * instance, and onResult reads both.
     */
    public void addMemberByName(Context context, int hostId, int methodType, String name, int orgId) {
        this.context = context;
        libraryId = hostId;
        task = CloudApi.getInstance().addMemberAsync(methodType, name, orgId, this);
        if (task != null) {
            DialogUtils2.showLoading(context, context.getString(R.string.lib_setting_dialog_loading), task);
        }
    }

    /**
     * hostId is stored in libraryId and the libraryId parameter in mountId; an empty or null list
     * shows an error toast and sends nothing.
     */
    public void addMembers(Context context, int hostId, int methodType, int libraryId, ArrayList<MemberAndOutIdData> data, int orgId, int targetType) {
        this.context = context;
        this.libraryId = hostId;
        this.targetType = targetType;
        this.mountId = libraryId;
        if (data != null && data.size() != 0) {
            task = CloudApi.getInstance().addMembersAsync(methodType, data, orgId, this);
            if (task != null) {
                DialogUtils2.showLoading(context, context.getString(R.string.lib_setting_dialog_loading), task);
            }
        } else {
            DialogUtils2.showToastText("Error member data");
        }
    }

    public void cancel() {
        if (task != null) {
            task.cancel(true);
        }
    }


    @Override
    public void onResult(int type, Object result, int code) {
        // The loading dialog is dismissed before any branch, including the network-failure one.
        DialogUtils2.dismissLoading(context);
        if (code == 1) {
            DialogUtils2.showToast(R.string.tip_net_is_not_available);
        } else if (type == 148) {

            if (result != null) {
                RelativeMemberListData data = (RelativeMemberListData) result;
                if (data.getCode() == 200) {
                    ArrayList<MemberRecord> members = data.getMembers();
                    if (members.size() > 0) {
                        // The mount's member count is read before saving so the change can be
                        // detected: 1 before and 3 after triggers a mount broadcast, while 2
                        // before and 4 after does not.
                        CompareMount compareMount = MountDataBaseManager.getInstance().getMount(mountId);
                        int memberCount = compareMount.getMemberCount();
                        // Members are saved both to the mount's enterprise list and to the
                        // library, then counted again to refresh the stored mount count.
                        ContactDatabase.getInstance().saveMemberList(compareMount.getEntId(), members);
                        ContactDatabase.getInstance().saveMembersInLibrary(libraryId, members);
                        int count = ContactDatabase.getInstance().countMembersInLibrary(libraryId, mountId);
                        MountDataBaseManager.getInstance().updateMountMemberCount(mountId, count);
                        if (memberCount <= 1 && count > 1) {
                            FileListActivity.sendMountBroadcast(GKApplication.getInstance(), compareMount.getMountId());
                        }
                    }
                    DialogUtils2.showToast(R.string.contact_add_successful_toast);
                    Intent intent = new Intent();
                    // Target 1 goes back to an existing LibMemberActivity with refresh_view;
                    // target 2 reopens the file list for the mount and finishes the current
                    // screen, so context must be an Activity; any other value only shows the
                    // toast.
                    switch (targetType) {
                        case 1:
                            intent.setClass(context, LibMemberActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.putExtra("refresh_view", 0);
                            context.startActivity(intent);
                            break;
                        case 2:
                            intent.setClass(context, FileListActivity.class);
                            intent.putExtra("mount_id", mountId);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            context.startActivity(intent);
                            ((Activity) context).finish();
                            break;
                    }
                } else {
                    DialogUtils2.showToastText(data.getErrorMsg());
                }
            } else {
                DialogUtils2.showToast(R.string.tip_connect_server_failed);
            }
        } else if (type == 137) {
            if (result != null) {
                DialogData dialogData = (DialogData) result;
                if (dialogData.getCode() == 200) {
                    ArrayList<DialogData> dialogDataArr = new ArrayList<>();
                    dialogDataArr.add(dialogData);
                    // Each member name is filled in from the local contact database, keyed by the
                    // dialog's state value and the member id, before the dialog is stored and
                    // shown.
                    for (DialogMemberData dialogMember : dialogData.getMembers()) {
                        dialogMember.setName(ContactDatabase.getInstance().getMemberName(dialogData.getState(), dialogMember.getMemberId()));
                    }
                    DialogManager.getInstance().insertDialogs(dialogDataArr);

                    Intent intent = new Intent(context, DialogMessageActivity.class);
                    intent.putExtra("dialog_data", dialogData);
                    context.startActivity(intent);
                    ((Activity) context).finish();
                } else {
                    DialogUtils2.showToastText(dialogData.getErrorMsg());
                }
            } else {
                DialogUtils2.showToast(R.string.tip_connect_server_failed);
            }
        }
    }
}
