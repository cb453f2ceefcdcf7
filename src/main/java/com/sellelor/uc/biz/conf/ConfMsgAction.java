/*
 * Mutable holder pairing action and content types with untyped data and a result.
 */
package com.sellelor.uc.biz.conf;

public class ConfMsgAction
{
    public int actionType;
    public int contentType;
    public Object data;
    public int result;
}
