/*
 * Opens and versions a per-user SQLite database and hands out one data-access object per table.
 * getInstance keys the singleton on the database name from UserSession, so a change of that name
 * builds a new helper pointing at another file. The constructor builds all the daos around this
 * helper, and daos such as AtMsgDao and AttachDao borrow databases from it and return them with
 * releaseDatabase. SQLiteOpenHelper calls onCreate to run the DbSchema table and index statements.
 * onUpgrade drops every listed table, clears the user's last-sync times and recreates the schema,
 * and getDao maps entity type codes to daos.
 */
package com.sellelor.tasksdk.core.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.sellelor.base.local.AppContext;
import com.sellelor.base.local.PreferencesHelper;
import com.sellelor.base.log.AppLog;
import com.sellelor.tasksdk.common.codes.CodeList;
import com.sellelor.tasksdk.common.config.DbSchema;
import com.sellelor.tasksdk.core.UserSession;
import com.sellelor.tasksdk.util.SyncScheduler;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String TAG = "DatabaseHelper";
    private Context context;

    /**
     * Name of the file this helper opens; getInstance compares it with the current user's name to
     * decide whether the cached instance can be reused.
     */
    private String dbName;
    /**
     * volatile, so a helper assigned inside the synchronized block is seen fully built by threads
     * that read it outside the lock.
     */
    private static volatile DatabaseHelper instance;

    private ManifestDao manifestDao;
    private MemberDao memberDao;
    private TagDao tagDao;
    private SmartManifestDao smartManifestDao;
    private TaskDao taskDao;
    private SubTaskDao subTaskDao;
    private AttachDao attachDao;
    private FolderDao folderDao;
    private NotifyDao notifyDao;
    private MfMemRelationDao mfMemRelationDao;
    private UserSettingDao userSettingDao;
    private MemTopDao memTopDao;
    private AtMsgDao atMsgDao;
    private TaskAttentionDao taskAttentionDao;
    private TaskChatDraftDao taskChatDraftDao;
    private TaskRelevanceDao taskRelevanceDao;

    private InboxRuleDao inboxRuleDao;
    private MfThirdDao mfThirdDao;
    private TaskSourceDao taskSourceDao;

    /**
     * Private, so instances come only from getInstance. Each dao receives this helper, so they all
     * work on the same database file.
     */
    private DatabaseHelper(Context context, String dbName, int version) {
        super(context, dbName, null, version);
        AppLog.info(TAG, "constructor, dbName = %s, version = %d", dbName, version);
        this.context = context;
        this.dbName = dbName;
        manifestDao = new ManifestDao(this);
        memberDao = new MemberDao(this);
        smartManifestDao = new SmartManifestDao(this);
        tagDao = new TagDao(this);
        taskDao = new TaskDao(this);
        subTaskDao = new SubTaskDao(this);
        attachDao = new AttachDao(this);
        notifyDao = new NotifyDao(this);
        folderDao = new FolderDao(this);
        mfMemRelationDao = new MfMemRelationDao(this);
        userSettingDao = new UserSettingDao(this);
        memTopDao = new MemTopDao(this);
        atMsgDao = new AtMsgDao(this);
        taskAttentionDao = new TaskAttentionDao(this);
        taskChatDraftDao = new TaskChatDraftDao(this);
        taskRelevanceDao = new TaskRelevanceDao(this);
        inboxRuleDao = new InboxRuleDao(this);
        mfThirdDao = new MfThirdDao(this);
        taskSourceDao = new TaskSourceDao(this);
    }

    public static DatabaseHelper getInstance() {
        String dbName = UserSession.getInstance().getUserDbName();

        // Double-checked: the first test avoids the lock on the common path, and the second stops
        // two threads that both saw a mismatch from building two helpers. String.valueOf turns a
        // null name into "null", so the comparison never dereferences null. On a mismatch the
        // field is replaced, and the previous helper is no longer referenced here.
        if (instance == null || !String.valueOf(dbName).equals(instance.dbName)) {
            synchronized (TAG) {
                if (instance == null || !String.valueOf(dbName).equals(instance.dbName)) {
                    // SQLiteOpenHelper compares this version argument with the one stored in the
                    // file when the database is opened: a higher value runs onUpgrade and a lower
                    // one runs onDowngrade.
                    instance = new DatabaseHelper(AppContext.getContext(), dbName, 64);
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Tables are created before the indexes that refer to them. Each batch runs in its own
        // transaction, and an SQLException propagates out of onCreate.
        executeStatements(sqLiteDatabase, DbSchema.tableStatements);
        executeStatements(sqLiteDatabase, DbSchema.indexStatements);

        AppLog.info(TAG, "onCreate");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVer, int newVer) {
        AppLog.info(TAG, "db upgrade, oldVer = %d, newVer = %d", oldVer, newVer);
        // Each drop uses "if exists", so a table missing from an older schema is skipped. A drop
        // error is logged, and the upgrade still goes on to clear sync times and recreate the
        // schema.
        try {
            sqLiteDatabase.execSQL("drop table if exists folder");          //共享文件夹
            sqLiteDatabase.execSQL("drop table if exists manifest");            //清单
            sqLiteDatabase.execSQL("drop table if exists member");          //用戶
            sqLiteDatabase.execSQL("drop table if exists smart_manifest");         //智能清单
            sqLiteDatabase.execSQL("drop table if exists mf_mem_relation");         //清单-用户关系

            sqLiteDatabase.execSQL("drop table if exists task");            //任务
            sqLiteDatabase.execSQL("drop table if exists sub_task");         //子任务
            sqLiteDatabase.execSQL("drop table if exists attach");          //附件
            sqLiteDatabase.execSQL("drop table if exists tag");         //标签
            sqLiteDatabase.execSQL("drop table if exists user_settings");         //用户个人配置
            sqLiteDatabase.execSQL("drop table if exists notify_msg");         //通知

            sqLiteDatabase.execSQL("drop table if exists member_top");         //用户置顶
            sqLiteDatabase.execSQL("drop table if exists at_msg");           //@消息
            sqLiteDatabase.execSQL("drop table if exists task_attention");           //任务关注
            sqLiteDatabase.execSQL("drop table if exists task_chat_draft");           //任务看板-任务草稿
            sqLiteDatabase.execSQL("drop table if exists task_relevance");           //任务推荐

            sqLiteDatabase.execSQL("drop table if exists inbox_rule");
            sqLiteDatabase.execSQL("drop table if exists mf_third");
            sqLiteDatabase.execSQL("drop table if exists task_source");        //任务来源
        } catch (SQLException e) {
            AppLog.errorThrowable(TAG, "drop table exception: ", e);
        }
        //upgrade -> delete all tables, and create again
        PreferencesHelper userPrefs = UserSession.getInstance().getUserPrefs();
        SyncScheduler.clearLastSyncTimes(userPrefs, CodeList.CODES);

        // Recreates the schema in the same file; data from before the upgrade is discarded, not
        // migrated.
        onCreate(sqLiteDatabase);
    }

    /**
     * Overriding this stops SQLiteOpenHelper's default, which throws on a downgrade, from running;
     * the existing tables are left as they are.
     */
    @Override
    public void onDowngrade(SQLiteDatabase sqLiteDatabase, int oldVer, int newVer) {
        AppLog.info(TAG, "nothing to do for db downgrade, oldVer = %d, newVer = %d, do nothing", oldVer, newVer);
    }

    /**
     * Runs the statements in one transaction and skips null or empty entries. An SQLException
     * rolls back the whole batch, is logged and is rethrown to the caller.
     */
    private void executeStatements(SQLiteDatabase mDb, String[] statements) {
        try {
            mDb.beginTransaction();
            for (String statement : statements) {
                if (!TextUtils.isEmpty(statement)) {
                    mDb.execSQL(statement);
                }
            }
            mDb.setTransactionSuccessful();
            AppLog.info(TAG, "init db successful");
        } catch (SQLException e) {
            AppLog.errorThrowable(TAG, "init db failure: ", e);
            throw e;
        } finally {
            mDb.endTransaction();
        }
    }

    public ManifestDao getManifestDao() {
        return manifestDao;
    }

    public MemberDao getMemberDao() {
        return memberDao;
    }

    public TagDao getTagDao() {
        return tagDao;
    }

    public SmartManifestDao getSmartManifestDao() {
        return smartManifestDao;
    }

    public TaskDao getTaskDao() {
        return taskDao;
    }

    public SubTaskDao getSubTaskDao() {
        return subTaskDao;
    }

    public AttachDao getAttachDao() {
        return attachDao;
    }

    public FolderDao getFolderDao() {
        return folderDao;
    }

    public NotifyDao getNotifyDao() {
        return notifyDao;
    }

    public MfMemRelationDao getMfMemRelationDao() {
        return mfMemRelationDao;
    }

    public UserSettingDao getUserSettingDao() {
        return userSettingDao;
    }

    public MemTopDao getMemTopDao() {
        return memTopDao;
    }

    public AtMsgDao getAtMsgDao() {
        return atMsgDao;
    }

    public TaskAttentionDao getTaskAttentionDao() {
        return taskAttentionDao;
    }

    public TaskChatDraftDao getTaskChatDraftDao() {
        return taskChatDraftDao;
    }

    public TaskRelevanceDao getTaskRelevanceDao() {
        return taskRelevanceDao;
    }

    public InboxRuleDao getInboxRuleDao() {
        return inboxRuleDao;
    }

    public MfThirdDao getMfThirdDao() {
        return mfThirdDao;
    }

    public TaskSourceDao getTaskSourceDao() {
        return taskSourceDao;
    }

    /**
     * Maps an entity type code to the dao for that entity; for example, 7 returns attachDao. Any
     * code without a case returns null, and memberDao, atMsgDao and taskChatDraftDao are never
     * returned. Each result is an InternalDao, returned through the EntityDao type.
     */
    public EntityDao getDao(byte entityType) {
        InternalDao dao;
        // entity type code -> dao of that entity
        switch (entityType) {
            case 3:
                dao = manifestDao;
                break;
            case 8:
                dao = tagDao;
                break;
            case 1:
                dao = smartManifestDao;
                break;
            case 5:
                dao = taskDao;
                break;
            case 6:
                dao = subTaskDao;
                break;
            case 7:
                dao = attachDao;
                break;
            case 11:
                dao = notifyDao;
                break;
            case 4:
                dao = mfMemRelationDao;
                break;
            case 2:
                dao = folderDao;
                break;
            case 9:
                dao = userSettingDao;
                break;
            case 14:
                dao = memTopDao;
                break;
            case 16:
                dao = taskAttentionDao;
                break;
            case 18:
                dao = taskRelevanceDao;
                break;
            case 19:
                dao = inboxRuleDao;
                break;
            case 20:
                dao = mfThirdDao;
                break;
            case 21:
                dao = taskSourceDao;
                break;
            default:
                dao = null;
                break;
        }
        return dao;
    }

    /**
     * Closes the helper's open database when the object is garbage-collected, for example after
     * getInstance has replaced it.
     */
    @Override
    protected void finalize() throws Throwable {
        close();
        super.finalize();
    }

    /**
     * Every method in AtMsgDao and AttachDao calls this in its finally block, so the database
     * opened by SQLiteOpenHelper stays open and is reused across calls; it is closed through
     * close(), which finalize calls.
     */
    public void releaseDatabase(SQLiteDatabase db) {
        // intentionally does nothing
    }
}
