package com.velvovik.cloud.data;

/**
 * TODO
 */
public class EntRoleListData extends com.velvovik.library.data.BaseData {
}
