package com.velvovik.cloud.data;

/**
 * TODO
 */
public class SettingData extends com.velvovik.library.data.BaseData {
}
