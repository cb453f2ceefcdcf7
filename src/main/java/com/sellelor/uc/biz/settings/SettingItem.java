/*
 * Holds a setting entry's label with two integer fields, code and mode.
 */
package com.sellelor.uc.biz.settings;

/**
 * 设置项.
 */
public class SettingItem {
    public String label;
    public int code;
    public int mode;

}
