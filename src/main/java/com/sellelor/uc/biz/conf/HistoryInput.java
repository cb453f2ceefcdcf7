/*
 * Plain record holding an id, a count, a long update timestamp and a key–value pair.
 */
package com.sellelor.uc.biz.conf;

public class HistoryInput
{
    public int id;
    public int count;
    public long updatetimestamp;
    public String key;
    public String value;
}
