package com.velvovik.cloud.data;

/**
 * TODO
 */
public class EntRoleData extends com.velvovik.library.data.BaseData {
}
