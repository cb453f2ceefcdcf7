/*
 * Lets the user pick a library icon from a grid and either saves it on the server or hands the
 * choice back to the caller. The intent supplies the org id, the images shown in the grid and a
 * parallel list of values to send. A tap records the position and enables the OK item. With a
 * non-zero org id, OK sends the matching value and, on success, stores the new logo URL and
 * refreshes the library page before returning. With org id 0 it returns at once, and in both cases
 * the "lib_logo_URL" extra holds the selected position, an int, not a URL.
 */
package com.velvovik.cloud.activitys;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.velvovik.cloud.R;
import com.velvovik.cloud.account.CloudApi;
import com.velvovik.cloud.adapter.ImageGridAdapter;
import com.velvovik.cloud.data.CompareMount;
import com.velvovik.cloud.fragment.LibraryFragment;
import com.velvovik.cloud.net.MountDataBaseManager;
import com.velvovik.library.HttpEngine;
import com.velvovik.library.activitys.BaseActivity;
import com.velvovik.library.util.DialogUtils2;

import java.util.ArrayList;

public class LibIconActivity extends BaseActivity implements HttpEngine.ResultCallback {
    private GridView gridView;
    private ImageGridAdapter adapter;
    private MenuItem nextMenuItem;
    /**
     * Images shown and values sent are read by the same index, so both lists must have the same
     * order and length.
     */
    private ArrayList<String> logos;
    private ArrayList<String> logoValues;
    /**
     * Position of the last tapped cell; it starts at 0, but OK stays disabled until a tap sets it.
     */
    private int selectedIndex;
    private int orgId;

    private AsyncTask task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lib_icon);

        gridView = (GridView) findViewById(R.id.gridview);
        setTitle(R.string.lib_setting_icon_text);
        // 0 is the default when no org id is passed, and it selects the path in
        // onOptionsItemSelected that returns without a request.
        orgId = getIntent().getIntExtra("org_id", 0);
        logos = getIntent().getStringArrayListExtra("lib_logos");
        logoValues = getIntent().getStringArrayListExtra("lib_logo_values");
        adapter = new ImageGridAdapter(this, logos);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The adapter is given the position and redrawn so the chosen cell shows as
                // selected.
                adapter.setSelectedPosition(position);
                adapter.notifyDataSetChanged();
                nextMenuItem.setEnabled(true);
                selectedIndex = position;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_contact_next, menu);
        nextMenuItem = menu.findItem(R.id.btn_menu_next);
        nextMenuItem.setTitle(R.string.menu_ok);
        // OK starts disabled and is enabled only by a grid tap.
        nextMenuItem.setEnabled(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.btn_menu_next) {
            if (orgId != 0) {
                // Example: a tap on the third cell gives selectedIndex 2 and sends
                // logoValues.get(2).
                task = CloudApi.getInstance().updateLibraryLogoAsync(this, orgId, logoValues.get(selectedIndex));
                if (task != null) {
                    DialogUtils2.showLoadingDialog(this, this.getString(R.string.lib_setting_dialog_loading), task);
                }
            } else {
                Intent data = new Intent();
                data.putExtra("lib_logo_URL", selectedIndex);
                setResult(RESULT_OK, data);
                finish();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // A pending update is cancelled before the activity is torn down.
        if (task != null) {
            task.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void onResult(int cmd, Object result, int engineError) {
        DialogUtils2.dismissDialog(this);

        if (engineError == 1) {
            DialogUtils2.showToast(R.string.tip_net_is_not_available);
            return;
        }

        // Only the reply with code 95 is handled; on code 200 the org's stored logo URL is
        // replaced by the one in the reply and the library page is told to refresh before the
        // index is returned.
        if (cmd == 95) {
            if (result != null) {
                CompareMount data = (CompareMount) result;
                if (data.getCode() == 200) {
                    MountDataBaseManager.getInstance().updateOrgLogUrl(orgId, data.getOrgLogoUrl());
                    LibraryFragment.sendLocalPageRefresh(this, true);
                    Intent intentData = new Intent();
                    intentData.putExtra("lib_logo_URL", selectedIndex);
                    setResult(RESULT_OK, intentData);
                    finish();
                } else {
                    // On failure the screen stays open with the same selection and OK still
                    // enabled, so the user can try again.
                    DialogUtils2.showToastText(data.getErrorMsg());
                }
            } else {
                DialogUtils2.showToast(R.string.tip_connect_server_failed);
            }
        }
    }
}
