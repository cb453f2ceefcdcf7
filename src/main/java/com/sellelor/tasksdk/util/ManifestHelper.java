/*
 * Groups manifests and names them. One method moves the manifests that belong to a folder out of a
 * shared list into a new one. The other two turn a manifest's type number into a localized name
 * from string resources, falling back to the stored mfName.
 */
package com.sellelor.tasksdk.util;

import android.content.Context;
import android.text.TextUtils;

import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.core.entity.Folder;
import com.sellelor.tasksdk.core.entity.Manifest;
import com.sellelor.tasksdk.core.entity.SmartManifest;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 分组工具类
 */
public class ManifestHelper {

    /**
     * Changes the caller's list: each match is removed through the iterator. Calling this once per
     * folder therefore partitions the list, and what remains afterwards are manifests matching
     * none of those folders. A null folder or empty uid returns null and leaves the list as it
     * was.
     */
    public static List<Manifest> filterManifestsByFolder(Folder folder, List<Manifest> manifests) {
        if (folder == null || TextUtils.isEmpty(folder.uid)) {
            return null;
        }

        List<Manifest> filteredManifests = new ArrayList<Manifest>();
        Iterator<Manifest> iter = manifests.iterator();

        while (iter.hasNext()) {
            Manifest manifest = iter.next();
            if (folder.uid.equals(manifest.folderUid)) {
                filteredManifests.add(manifest);
                iter.remove();
            }
        }
        return filteredManifests;
    }

    public static String getSmartManifestName(SmartManifest manifest, Context context) {
        String name = null;
        // Types 2 through 9 map to fixed localized names; any other type shows the manifest's own
        // mfName.
        switch (manifest.mfType) {
            case 2:
                name = context.getString(R.string.ts_mf_assign_me_name);
                break;
            case 3:
                name = context.getString(R.string.ts_mf_star_name);
                break;
            case 4:
                name = context.getString(R.string.ts_mf_today_name);
                break;
            case 5:
                name = context.getString(R.string.ts_mf_week_name);
                break;
            case 6:
                name = context.getString(R.string.ts_smartmf_type_executor_me_name);
                break;
            case 7:
                name = context.getString(R.string.ts_smartmf_type_attention_me_name);
                break;
            case 8:
                name = context.getString(R.string.ts_smartmf_type_create_me_name);
                break;
            case 9:
                name = context.getString(R.string.ts_smartmf_type_calendar_name);
                break;
            default:
                name = manifest.mfName;
                break;
        }
        return name;
    }

    public static String getManifestDisplayName(Manifest manifest, Context context) {
        // Only type 2 is renamed here, and it uses a different string from the smart-manifest name
        // for type 2.
        return manifest.mfType == 2 ? context.getString(R.string.ts_mf_to_assign_name) : manifest.mfName;
    }
}
