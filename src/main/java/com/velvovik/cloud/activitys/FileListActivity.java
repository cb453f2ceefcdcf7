package com.velvovik.cloud.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.velvovik.cloud.R;
import com.velvovik.cloud.data.CompareMount;
import com.velvovik.cloud.fragment.FileListFragment2;
import com.velvovik.cloud.net.BroadcastIntents;
import com.velvovik.cloud.net.MountDataBaseManager;
import com.velvovik.library.activitys.BaseActivity;

import java.lang.ref.WeakReference;

/**
 * The folders and files of one library ("mount_id"): hosts FileListFragment2, which reads the
 * redirect extras (fullpath, dir, is_redirect) itself. Finishes when its library is removed.
 */
public class FileListActivity extends BaseActivity {

    private static WeakReference<FileListActivity> current = new WeakReference<FileListActivity>(null);

    private FileListFragment2 fragment;
    private int mountId;

    private final BroadcastReceiver mountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int changedMountId = intent.getIntExtra("mount_id", 0);
            if (changedMountId != mountId) {
                return;
            }
            if (BroadcastIntents.ACTION_FINISH_LIBRARY_BY_MOUNT_ID.equals(intent.getAction())) {
                finish();
            } else if (fragment != null) {
                fragment.setMountInfo(MountDataBaseManager.getInstance().getMount(mountId));
                fragment.reloadData();
            }
        }
    };

    /** The library's data changed (members, name): an open list of it reloads. */
    public static void sendMountBroadcast(Context context, int mountId) {
        Intent intent = new Intent(BroadcastIntents.ACTION_REFRESH_LIBRARY_BY_MOUNT_ID);
        intent.putExtra("mount_id", mountId);
        context.sendBroadcast(intent);
    }

    /** The library is gone (deleted, quit): an open list of it closes. */
    public static void sendMountChangedBroadcast(Context context, int mountId) {
        Intent intent = new Intent(BroadcastIntents.ACTION_FINISH_LIBRARY_BY_MOUNT_ID);
        intent.putExtra("mount_id", mountId);
        context.sendBroadcast(intent);
    }

    /** Reloads the list shown now (after a transfer changed it). */
    public static void isMultiSelect() {
        FileListActivity activity = current.get();
        if (activity != null && activity.fragment != null && !activity.isFinishing()) {
            activity.fragment.reloadData();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout holder = new FrameLayout(this);
        holder.setId(R.id.fragment_holder);
        setContentView(holder);

        mountId = getIntent().getIntExtra("mount_id", 0);
        CompareMount mount = MountDataBaseManager.getInstance().getMount(mountId);
        setTitle(mount.getLibraryName());

        fragment = new FileListFragment2();
        fragment.setMountInfo(mount);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder, fragment).commit();

        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastIntents.ACTION_REFRESH_LIBRARY_BY_MOUNT_ID);
        filter.addAction(BroadcastIntents.ACTION_FINISH_LIBRARY_BY_MOUNT_ID);
        registerReceiver(mountReceiver, filter);
        current = new WeakReference<FileListActivity>(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (fragment == null) {
            return;
        }
        String redirectPath = intent.getStringExtra("redirect_file_path");
        if (redirectPath != null) {
            fragment.openFileLocation(redirectPath, mountId);
        } else if (intent.getBooleanExtra("is_redirect", false)) {
            fragment.openFromIntent(intent);
        } else if (intent.getBooleanExtra("refresh_view", false)) {
            fragment.reloadData();
        }
    }

    @Override
    public void onBackPressed() {
        if (fragment != null && !fragment.isAtRoot()) {
            fragment.navigateUp();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mountReceiver);
        if (current.get() == this) {
            current.clear();
        }
        super.onDestroy();
    }
}
