/*
 * Shares two storage-point key strings as mutable static fields.
 */
package com.velvovik.cloud;

public class ExtraStorageKeys {
    public static String EXTRA_STORAGE_POINT = "extra_storage_point";
    public static String EXTRA_STORAGE_POINT_LIST = "extra_storage_point_list";

}
