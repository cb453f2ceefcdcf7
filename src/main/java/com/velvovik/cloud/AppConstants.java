/*
 * Holds app-wide static lookup tables and fields that other classes read directly: permission keys
 * mapped to string resources and to ordinal codes, a list of server error codes, chat function
 * icon drawables, and account fields that start unset. The static block fills the tables once,
 * when the class is first loaded, so no setup call is needed before reading them.
 */
package com.velvovik.cloud;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashMap;

public class AppConstants {

    public static final HashMap<String, Integer> permissionNames = new HashMap<>();
    /**
     * Has one key more than permissionNames ("file_sync" with code 5), so looking that key up in
     * permissionNames returns null.
     */
    public static final HashMap<String, Integer> permissionCodes = new HashMap<>();

    public static final ArrayList<Integer> errorCodes = new ArrayList<>();

    public static String defaultAccountName;

    public static String accountType;
    public static String accountDomain;


    public static final int[] chatFunctionIcons = new int[]{
            R.drawable.chat_add_function_item_remind_btn,
            R.drawable.chat_add_function_item_file_btn,
            R.drawable.chat_add_function_item_gallery_btn,
            R.drawable.chat_add_function_item_photos_btn
    };

    /**
     * Maps 0 and 1 to themselves; get on any other key returns null.
     */
    public final static SparseArray<Integer> typeLabels = new SparseArray<Integer>();


    public static String defaultValue = "";
    public static String schemePrefix="ykp://";


    static {
        errorCodes.add(40323);
        errorCodes.add(403);
        errorCodes.add(404);
        errorCodes.add(40310);
        errorCodes.add(40310);
        errorCodes.add(40402);


        permissionNames.put("file_preview", R.string.folder_permission_preview);
        permissionNames.put("file_read", R.string.folder_permission_download);
        permissionNames.put("file_write", R.string.folder_permission_editor);
        permissionNames.put("file_delete", R.string.folder_permission_del);
        permissionNames.put("file_link", R.string.folder_permission_link);

        permissionCodes.put("file_preview", 0);
        permissionCodes.put("file_read", 1);
        permissionCodes.put("file_write", 2);
        permissionCodes.put("file_delete", 3);
        permissionCodes.put("file_link", 4);
        permissionCodes.put("file_sync", 5);

        typeLabels.put(0, 0);
        typeLabels.put(1, 1);
    }
}
