package com.velvovik.cloud.data;

/**
 * TODO
 */
public class EntData extends com.velvovik.library.data.BaseData {
}
