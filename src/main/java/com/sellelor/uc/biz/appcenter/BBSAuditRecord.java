/*
 * Serializable record of an audit: a title, a numeric status and type, and a list of per-user
 * entries, each holding a user id, an opinion, a timestamp and its own status.
 */
package com.sellelor.uc.biz.appcenter;

import java.io.Serializable;
import java.util.ArrayList;

public class BBSAuditRecord implements Serializable
{
    public String title;

    /**
     * May be null; toString then prints list=null.
     */
    public ArrayList<AuditItem> items;

    public int status;

    public int type;

    @Override
    public String toString()
    {
        return "BBSAuditRecord{" + "title='" + title + '\'' + ", status=" + status + ", type=" + type + ", list=" + items + '}';
    }

    public static class AuditItem implements Serializable
    {

        public int userId;
        public String opinion;
        public long timestamp;
        public int status;

        @Override
        public String toString()
        {
            return "AuditItem{" + "userId=" + userId + ", opinion='" + opinion + '\'' + ", timestamp=" + timestamp + ", status=" + status + '}';
        }
    }
}
