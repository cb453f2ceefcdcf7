/*
 * Serves chat dialogs, messages and member names from the chat database in DatabaseHelper, and
 * passes events to listeners on the main thread. Each database method takes the inherited lock,
 * opens the database and returns an empty or default value when it is null or closed.
 * searchMessages walks the dialogs returned by getDialogs and queries each dialog's own message
 * table, named by getDialogTableName. fillDialogName sets a dialog's display name (its remark) by
 * dialog type, falling back to a joined member list. MessageHandler runs on the main looper and
 * turns message codes into notifyMessage calls, dialogListener calls or a dialog lookup.
 */
package com.velvovik.cloud.net;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.velvovik.cloud.YKConfig;
import com.velvovik.cloud.account.CloudApi;
import com.velvovik.cloud.data.AccountInfoData;
import com.velvovik.cloud.data.DialogData;
import com.velvovik.cloud.data.DialogMemberData;
import com.velvovik.cloud.data.DialogMessageData;
import com.velvovik.cloud.data.StringPair;
import com.velvovik.cloud.database.DatabaseHelper;
import com.velvovik.cloud.database.SQLiteUtil;
import com.velvovik.library.CustomApplication;
import com.velvovik.library.util.AppInfo2;
import com.velvovik.library.util.Logger2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Every database method synchronizes on the lock from LockHolder. Java monitors are reentrant, so
 * nested calls do not block the thread that already holds the lock: getDialogs calls queryDialogs,
 * which calls getUnreadCounts, and searchMessages calls getDialogs.
 */
public class DialogManager extends LockHolder {
    private final static String logTag = "b";

    /**
     * Order matters: searchMessages reads the dateline, sender and content columns by their
     * positions 1, 2 and 3 in this array.
     */
    private final static String[] messageColumns = new String[]{"id", "dateline", "sender", "content", "file", "property", "act", "stat"};

    private final static String[] dialogColumns = new String[]{"dialogid", "dateline", "lastmessage", "name", "type", "creator", "sticky"};

    private final static String[] memberColumns = new String[]{"memberid", "membername"};

    /**
     * Null until filled, and notifyMessage then does nothing. Only the values are used when
     * dispatching; the keys are not.
     */
    private HashMap<String, MessageListener> messageListeners;

    public DialogListener dialogListener;

    /**
     * Cached name of the current member. An empty value means it is not loaded yet, so
     * getMemberName tries the account lookup again.
     */
    private String memberName = "";

    /**
     * One handler per manager, created with the main looper, so every listener callback it makes
     * runs on the main thread.
     */
    private final Handler handler = new MessageHandler(this);

    /**
     * The code 4 branch in MessageHandler loads the dialog only while this is non-null.
     */
    private DialogTag tag;

    private DialogManager() {
    }

    /**
     * Loads the name lazily from the account info. If there is no account info, or its name is
     * null, the cache stays empty and the next call asks again.
     */
    private String getMemberName() {
        if (TextUtils.isEmpty(memberName)) {
            AccountInfoData infoData;
            if ((infoData = CloudApi.getInstance().getAccountInfo()) != null) {
                memberName = infoData.getMemberName();
                if (memberName == null) {
                    memberName = "";
                }
            }
        }
        return memberName;
    }

    public static DialogManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * The holder class is initialized on the first getInstance call, and the JVM runs that
     * initialization once, so every caller gets the same manager.
     */
    private static class InstanceHolder {
        private final static DialogManager instance = new DialogManager();
    }

    /**
     * Under the lock, logs each dialog and fills in its display name in place. If the database
     * cannot be opened, it returns with the dialogs left unchanged.
     */
    public void insertDialogs(ArrayList<DialogData> dialogs) {
        synchronized (lock) {
            SQLiteDatabase readableDB = DatabaseHelper.getCipherChatInstance(CustomApplication.getInstance()).getWritableDatabase();
            if (readableDB == null || !readableDB.isOpen()) {
                return;
            }

            for (DialogData dialogData : dialogs) {
                Logger2.log(logTag, "insertDialogs:dialogid:" + dialogData.getName());
                fillDialogName(dialogData);
            }
        }
    }

    public void deleteDialogMembers(String name, DialogMemberData dialogMemberData) {
        synchronized (lock) {
            SQLiteDatabase readableDB = DatabaseHelper.getCipherChatInstance(CustomApplication.getInstance()).getWritableDatabase();
            if (readableDB == null || !readableDB.isOpen()) {
                return;
            }

            String tableName = getMemberTableName(name);
        }
    }


    public DialogData getDialog(String dialogId) {
        synchronized (lock) {
            SQLiteDatabase readableDB = DatabaseHelper.getCipherChatInstance(CustomApplication.getInstance()).getReadableDatabase();
            DialogData data = new DialogData();
            if (readableDB == null || !readableDB.isOpen()) {
                return data;
            }

            return data;
        }
    }

    public boolean hasDialog(String dialogId) {
        synchronized (lock) {
            SQLiteDatabase readableDB = DatabaseHelper.getCipherChatInstance(CustomApplication.getInstance()).getWritableDatabase();
            if (readableDB == null || !readableDB.isOpen()) {
                return false;
            }

            return false;
        }
    }

    private ArrayList<DialogData> queryDialogs(String name) {
        synchronized (lock) {
            ArrayList<DialogData> dialogs = new ArrayList<>();

            SQLiteDatabase readableDB = DatabaseHelper.getCipherChatInstance(CustomApplication.getInstance()).getReadableDatabase();
            HashMap<String, Integer> unreadCount = getUnreadCounts();
            if (readableDB == null || !readableDB.isOpen()) {
                return dialogs;
            }

            return dialogs;
        }
    }

    public ArrayList<DialogData> getDialogs() {
        synchronized (lock) {
            return queryDialogs(null);
        }
    }


    /**
     * Joins member names with commas, taking at most 30 members and keeping at most 29 characters.
     * For example, Ann and Bob build ",Ann,Bob", which becomes "Ann,Bob". memberDatas must not be
     * null. An empty list gives "".
     */
    private String buildMemberNames(ArrayList<DialogMemberData> memberDatas) {
        int MEMBER_LIMIT = 30;
        int MEMBER_TITLE_LIMIT = 30;

        int limitMember = Math.min(memberDatas.size(), MEMBER_LIMIT);
        String memberNames = "";

        for (int i = 0; i < limitMember; i++) {
            DialogMemberData dialogMemberData = memberDatas.get(i);
            memberNames += "," + dialogMemberData.getName();
            // Stops early once the text passes 30 characters. With 12-character names this happens
            // at the third name, when the text reaches 39 characters.
            if (memberNames.length() > MEMBER_TITLE_LIMIT) {
                break;
            }
        }

        if (memberNames.length() > MEMBER_TITLE_LIMIT) {
            // Drops the leading comma and cuts at index 30, so 29 characters are kept and the last
            // name may be cut part-way.
            memberNames = memberNames.substring(1, MEMBER_TITLE_LIMIT);
        } else if (!memberNames.isEmpty()) {
            memberNames = memberNames.substring(1);
        }
        return memberNames;
    }

    /**
     * Collects up to limit matching messages across all dialogs, in the order getDialogs returns
     * them. text must not be null. Each result carries only its dialog id, content, dateline and
     * sender.
     */
    public ArrayList<DialogMessageData> searchMessages(int limit, String text) {
        synchronized (lock) {
            SQLiteDatabase readableDB = DatabaseHelper.getCipherChatInstance(CustomApplication.getInstance()).getReadableDatabase();
            ArrayList<DialogMessageData> results = new ArrayList<>();
            if (readableDB == null || !readableDB.isOpen()) {
                return results;
            }

            // Search each dialog's message table until the limit is reached
            Iterator<DialogData> iterator = getDialogs().iterator();
            // The loop ends when the dialogs run out or results reach limit. It always queries at
            // least one dialog if any exist, so a limit of 0 stops after the first one.
            do {
                if (!iterator.hasNext()) {
                    break;
                }
                String dialogId = iterator.next().getName();
                String tableName = getDialogTableName(dialogId);
                // Single quotes are doubled so the text stays inside the SQL string. Any % or _ in
                // the text still acts as a LIKE wildcard. Each table returns at most limit rows.
                Cursor cursor = SQLiteUtil.getInstance().rawQueryCursor("SELECT " + AppInfo2.join(messageColumns, ",") + " FROM " + tableName
                        + " WHERE content LIKE '%" + text.replace("'", "''") + "%' LIMIT " + limit, null, readableDB);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        DialogMessageData data = new DialogMessageData();
                        data.setDialogId(dialogId);
                        data.setContent(cursor.getString(3));
                        data.setDateline(cursor.getLong(1));
                        data.setSender(cursor.getInt(2));
                        results.add(data);
                        // Stops reading this cursor once the total is reached. The cursor is still
                        // closed below before the loop condition ends the search.
                        if (results.size() >= limit) {
                            break;
                        }
                        cursor.moveToNext();
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
            } while (results.size() < limit);

            return results;
        }
    }

    /**
     * Sets the display name from the type stored in the description. "org" takes the library name
     * of the org whose id is in the icon. "private" takes the first member whose id is not the
     * current member's. Any other type, including null, keeps the existing remark or builds one
     * from the members.
     */
    private void fillDialogName(DialogData dialog) {

        String type = dialog.getDescription();

        if(type != null) {

            if (type.equals("org")) {

                // The icon must hold a decimal integer, or parseInt throws NumberFormatException.
                int orgId = Integer.parseInt(dialog.getIcon());
                dialog.setRemark(MountDataBaseManager.getInstance().getMountByOrgId(orgId).getLibraryName());
                return;

            } else if (type.equals("private")) {

                ArrayList<DialogMemberData> dialogMemberData = dialog.getMembers();

                for (DialogMemberData it : dialogMemberData) {
                    // If every member is the current member, the loop finds no one and the remark
                    // is left unchanged.
                    if (it.getMemberId() != CloudApi.getInstance().getMemberId()) {
                        dialog.setRemark(it.getName());
                        return;
                    }

                }

                return;

            }

        }

        // An existing non-empty remark is kept as is. Only an empty one is replaced by the joined
        // member names.
        String name = dialog.getRemark();

        if(TextUtils.isEmpty(name)){
            name = buildMemberNames(dialog.getMembers());
        }

        dialog.setRemark(name);
    }

    /**
     * Holds the manager through a WeakReference, so queued messages do not keep it alive. Once the
     * manager has been collected, messages are ignored.
     */
    private static class MessageHandler extends Handler {
        private final WeakReference<DialogManager> messageServiceTaskManagerWeakReference;

        public MessageHandler(DialogManager manager) {
            super(Looper.getMainLooper());
            this.messageServiceTaskManagerWeakReference = new WeakReference<>(manager);
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            DialogManager manager = this.messageServiceTaskManagerWeakReference.get();

            if (manager == null) {
                return;
            }

            // Code 1 needs a DialogMessageData in obj. Code 2 tells dialogListener that dialogs
            // changed. Code 4 needs a StringPair. Any other code is ignored.
            switch (message.what) {
                case 1:
                    DialogMessageData obj = (DialogMessageData) message.obj;
                    manager.notifyMessage(obj);
                    break;
                case 2:
                    if (manager.dialogListener != null) {
                        manager.dialogListener.onDialogChanged();
                    }
                    break;
                case 4:
                    // Code 4 acts only when no activity is visible and YKConfig allows push
                    // messages. Otherwise the message is dropped.
                    if (!CustomApplication.getInstance().isActivityVisible()) {
                        if (!YKConfig.isAccessPushMessage(CustomApplication.getInstance())) {
                            return;
                        }

                        StringPair stringPair = (StringPair) message.obj;

                        if (stringPair == null) {
                            return;
                        }

                        // Pairs whose value equals the current member name are skipped. Otherwise
                        // the key is used as the dialog id to load.
                        if (!stringPair.getValue().equals(manager.getMemberName())) {
                            if (manager.tag != null) {
                                try {
                                    DialogData data = DialogManager.getInstance().getDialog(stringPair.getKey());
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                default:
                    break;
            }
        }
    }

    /**
     * Calls every listener in the map with the same message, on the thread that calls it (the main
     * thread when it comes from MessageHandler). Adding or removing listeners during this loop
     * would make the HashMap iterator throw ConcurrentModificationException.
     */
    public void notifyMessage(DialogMessageData dialogMessageData) {
        if (this.messageListeners != null) {
            for (String key : this.messageListeners.keySet()) {
                MessageListener listener = this.messageListeners.get(key);
                listener.onMessage(dialogMessageData);
            }
        }
    }

    public void setDialogListener(DialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    /**
     * Turns a dialog id into a table name by replacing '-', ':' and '&' with '_', so "a-b:c&d"
     * becomes "dialog_a_b_c_d". Ids that differ only in these characters map to the same table.
     */
    private String getDialogTableName(String dialogId) {
        return String.format("dialog_%s", dialogId).replace("-", "_").replace(":", "_").replace("&", "_");
    }

    private String getMemberTableName(String dialogId) {
        return String.format("dialog_member_%s", dialogId).replace("-", "_").replace(":", "_").replace("&", "_");
    }

    public void deleteDialog(String dialogId) {
        synchronized (lock) {
            SQLiteDatabase readableDB = DatabaseHelper.getCipherChatInstance(CustomApplication.getInstance()).getWritableDatabase();

            if (readableDB == null || !readableDB.isOpen()) {
                return;
            }

            // Removes only the dialog's row in dialog_list. The quote doubling keeps the id inside
            // the SQL string. Its message table is removed separately by dropDialogTable.
            SQLiteUtil.getInstance().deleteRows("dialog_list", "dialogid='" + dialogId.replace("'", "''") + "'", null, readableDB);

            return;
        }
    }

    public void dropDialogTable(String dialogId) {
        synchronized (lock) {
            String dialogTableName = getDialogTableName(dialogId);
            SQLiteDatabase readableDB = DatabaseHelper.getCipherChatInstance(CustomApplication.getInstance()).getWritableDatabase();

            // DROP TABLE runs only on a table that exists, so it does not fail on a missing one.
            if (!SQLiteUtil.getInstance().tableExists(dialogTableName, readableDB)) {
                return;
            }

            if (readableDB == null || !readableDB.isOpen()) {
                return;
            }

            readableDB.execSQL("DROP TABLE " + dialogTableName);

        }
    }


    public void updateDialog(DialogData dialogData) {
        synchronized (lock) {
            SQLiteDatabase readableDB = DatabaseHelper.getCipherChatInstance(CustomApplication.getInstance()).getWritableDatabase();

            if (readableDB == null || !readableDB.isOpen()) {
                return;
            }

        }
    }


    public int countDialogs() {
        synchronized (lock) {
            SQLiteDatabase readableDB = DatabaseHelper.getCipherChatInstance(CustomApplication.getInstance()).getReadableDatabase();
            if (readableDB == null || !readableDB.isOpen()) {
                return 0;
            }

            return 0;
        }
    }

    public HashMap<String, Integer> getUnreadCounts() {
        synchronized (lock) {
            SQLiteDatabase readableDB = DatabaseHelper.getCipherChatInstance(CustomApplication.getInstance()).getReadableDatabase();
            HashMap<String, Integer> unreadCount = new HashMap<>();
            if (readableDB == null || !readableDB.isOpen()) {
                return unreadCount;
            }

            return unreadCount;
        }
    }

    public interface DialogListener {
        void onDialogChanged();
    }

    public interface MessageListener {
        void onMessage(DialogMessageData dialogMessageData);
    }

    public interface DialogTag {
    }
}
