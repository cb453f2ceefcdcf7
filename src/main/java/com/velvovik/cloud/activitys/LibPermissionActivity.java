package com.velvovik.cloud.activitys;

import android.os.Bundle;

import com.velvovik.cloud.AppConstants;
import com.velvovik.cloud.R;
import com.velvovik.cloud.data.PropertyData;

/**
 * What a role ("role") may do in the library ("role_permission"): one line a permission it has.
 */
public class LibPermissionActivity extends FormActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("role"));
        PropertyData property = getIntent().getParcelableExtra("role_permission");
        if (property == null) {
            addText(getString(R.string.permissions_setting));
            return;
        }
        boolean[] granted = {property.isPreview(), property.isRead(), property.isWrite(), property.isDelete(), property.isLink()};
        String[] keys = {"file_preview", "file_read", "file_write", "file_delete", "file_link"};
        for (int i = 0; i < keys.length; i++) {
            if (granted[i]) {
                addText(getString(AppConstants.permissionNames.get(keys[i])));
            }
        }
    }
}
