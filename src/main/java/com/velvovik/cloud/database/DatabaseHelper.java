/*
 * Manages the app's SQLite files through one SQLiteOpenHelper subclass: a cached helper each for
 * the provider, file sync, mounts, cipher chat and member databases, plus one compare helper per
 * org id kept in a SparseArray. Static getters create helpers lazily under the class lock, and the
 * single-instance ones use double-checked locking on volatile fields. Because one class serves
 * every file, onCreate and onUpgrade choose a schema by testing which file name the database path
 * contains. closeAllDatabases closes and clears the mounts, compare, file sync, cipher chat and
 * member helpers, each under the lock of the manager named for that database, so the next getter
 * call builds a fresh helper.
 */
package com.velvovik.cloud.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.SparseArray;

import com.velvovik.cloud.YKConfig;
import com.velvovik.cloud.net.ContactDatabase;
import com.velvovik.cloud.net.DialogManager;
import com.velvovik.cloud.net.MountDataBaseManager;
import com.velvovik.cloud.net.NetManager;
import com.velvovik.cloud.net.SyncType;
import com.velvovik.library.util.Logger2;

import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper
{
    /**
     * The fields are volatile so a thread passing the unlocked null check in a getter sees a fully
     * constructed helper, not a partly published one.
     */
    private static volatile DatabaseHelper providerDb;//下载队列数据库
    /**
     * Maps org id to that org's compare helper; created lazily, and read or replaced only while
     * holding the DatabaseHelper class lock.
     */
    private static volatile SparseArray<DatabaseHelper> compareDbs;//用户文件列表数据库
    /**
     * Cleared by closeAllDatabases under NetManager's lock rather than the class lock.
     */
    private static volatile DatabaseHelper fileSyncDb;/** 同步过的文件的表 key:uripath **/
    /**
     * Cleared by closeAllDatabases under MountDataBaseManager's lock.
     */
    private static volatile DatabaseHelper mountsDb;
    /**
     * Cleared by closeAllDatabases under DialogManager's lock.
     */
    private static volatile DatabaseHelper cipherChatDb;
    /**
     * Cleared by closeAllDatabases under ContactDatabase's lock.
     */
    private static volatile DatabaseHelper memberDb;

    /**
     * Schema versions passed to SQLiteOpenHelper: raising one makes the next open of an existing
     * file call onUpgrade with the stored and new numbers, while a new file gets onCreate alone,
     * so onCreate must already build the latest schema.
     */
    static final int PROVIDER_DB_VERSION=7;
    static final int COMPARE_DB_VERSION = 6;
    /**
     * Version for file_sync.db, whose only upgrade step in onUpgrade is 1 to 2.
     */
    static final int FILE_OFFLINE_DB_VERSION=2;
    static final int MOUNTS_DB_VERSION=17;
    static final int CIPHER_CHAT_DB_VERSION=11;
    static final int MEMBER_DB_VERSION=9;


    /**
     * Double-checked locking: the outer test skips the lock once the helper exists, and the inner
     * test stops a thread that waited on the lock from building a second helper. Only the Context
     * of the first successful call is kept; the bare name puts the file in the context's default
     * database directory.
     */
    public static DatabaseHelper getProviderInstance(Context context) {
        if(providerDb ==null) {
            synchronized (DatabaseHelper.class) {
                if(providerDb ==null) {
                    providerDb = new DatabaseHelper(context, "provider.db", null, PROVIDER_DB_VERSION);
                }
            }
        }

        return providerDb;
    }
    /**
     * Always takes the class lock, since the SparseArray itself is not synchronized. Example: org
     * ids 5 and 9 give two separate helpers whose files sit under YKConfig.getUserDirById(5) and
     * (9), while a second call with 5 returns the cached helper.
     */
    public static DatabaseHelper getCompareInstance(Context context,int org_id) {
        synchronized (DatabaseHelper.class){
            if(compareDbs==null)
            {
                // Also recreated here after closeAllDatabases has set the map to null.
                compareDbs=new SparseArray<>();
            }
            // Lookup and creation both run under the lock, so two threads cannot both create a
            // helper for the same org id.
            DatabaseHelper helper = compareDbs.get(org_id);
            if(helper==null) {
                // The file name ends in compare.db, which onCreate and onUpgrade match on to
                // choose the compare schema.
                helper = new DatabaseHelper(context, YKConfig.getUserDirById(org_id)+"compare.db", COMPARE_DB_VERSION);
                compareDbs.put(org_id,helper);
            }
            return helper;
        }
    }

    public static DatabaseHelper getFileSyncInstance(Context context) {
        if(fileSyncDb ==null) {
            synchronized (DatabaseHelper.class) {
                if(fileSyncDb ==null) {
                    // The directory is read once, when the helper is built; the helper keeps that
                    // path until closeAllDatabases clears the field.
                    fileSyncDb = new DatabaseHelper(context, YKConfig.getUserDbDir()+"file_sync.db", FILE_OFFLINE_DB_VERSION);
                }
            }
        }

        return fileSyncDb;
    }

    public static DatabaseHelper getMountsInstance(Context context)
    {
        if(mountsDb ==null){
            synchronized (DatabaseHelper.class) {
                if(mountsDb ==null)
                {
                    // As with the file sync helper, the directory from YKConfig is fixed at
                    // creation until closeAllDatabases clears the field.
                    mountsDb = new DatabaseHelper(context, YKConfig.getUserDbDir()+"mounts.db", MOUNTS_DB_VERSION);
                }
            }
        }
        return mountsDb;
    }

    public static DatabaseHelper getCipherChatInstance(Context context)
    {
        if(cipherChatDb ==null){
            synchronized (DatabaseHelper.class) {
                if(cipherChatDb ==null)
                {
                    cipherChatDb = new DatabaseHelper(context, YKConfig.getUserDbDir()+"cipher_chat.db", CIPHER_CHAT_DB_VERSION);
                }
            }
        }
        return cipherChatDb;
    }

    public static DatabaseHelper getMemberInstance(Context context)
    {
        if(memberDb ==null){
            synchronized (DatabaseHelper.class) {
                if(memberDb ==null)
                {
                    memberDb = new DatabaseHelper(context, YKConfig.getUserDbDir()+"member.db", MEMBER_DB_VERSION);
                }
            }
        }
        return memberDb;
    }


    /**
     * Passing a null CursorFactory makes SQLiteOpenHelper use the default cursor.
     */
    private DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
    }

    /**
     * Being public, this lets callers build a helper outside the cached instances; each such call
     * yields a separate helper for the named file.
     */
    public DatabaseHelper(Context context, String name, int newVersion) {
            this(context,name,null,newVersion);
    }

    /**
     * Runs once when SQLiteOpenHelper opens a file with no stored version, inside its transaction;
     * the stored version is then set to the one the helper was built with.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Logger2.f("DataBaseHelper", "onCreate");
        // The schema is chosen by a substring of the full path, tested in this order; a path
        // matching none of the names gets no tables yet still records the new version.
        if (db.getPath().contains("compare.db"))//create compare.db tables
        {
            createCompareTables(db);
        } else if (db.getPath().contains("file_sync.db")) {
            createFileSyncTable(db);
        } else if (db.getPath().contains("mounts.db")) {
            // The first four creators have no try/catch, so a failure propagates out of onCreate
            // and SQLiteOpenHelper rolls back the transaction, leaving the file unversioned.
            createCompareMountsTable(db);
            createCompareMountsRelativeTable(db);
            createCompareEntTable(db);
            createCompareShortCutsTable(db);
            createFolderPermissionTables(db);
        }else if(db.getPath().contains("provider.db")){
            createProviderTables(db);
        }else if (db.getPath().contains("cipher_chat.db"))
        {
            createDialogListTable(db);
        }
        else if (db.getPath().contains("member.db"))
        {
            // The contact creators catch their own errors and return a success flag, which is
            // ignored here, so a failed table does not stop the rest.
            createContactMemberTable(db);
            createContactGroupTable(db);
            createContactMemberInGroupTable(db);
            createContactMemberInLibraryTable(db);
            createContactGroupInLibraryTable(db);
            createCommonContactTable(db);
        }
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Provider, compare, mounts and member databases apply every step their upgrade crosses.
        // For the others only the exact version pairs listed below migrate; for any other pair
        // nothing runs, yet SQLiteOpenHelper still records the new version.
        if(db.getPath().contains("provider.db"))
        {
            // Each step runs when the upgrade crosses its version, so any jump applies every
            // intermediate step in order.
            if(oldVersion<3&&newVersion>=3)
            {
                // Removes the account_id column from account by copying rows through a backup
                // table.
                rebuildAccountTable(db);
            }
            if(oldVersion<4&&newVersion>=4)
            {
               addNetinfoFileVersionColumn(db);
            }
            if(oldVersion<5&&newVersion>=5)
            {
               addNetinfoCreateDatelineColumn(db);
            }
            if(oldVersion<6&&newVersion>=6){
                addNetinfoErrorDescriptionColumn(db);
            }
            if(oldVersion<7&&newVersion>=7){
                addNetinfoDialogIdColumn(db);
            }
        }
        else if(db.getPath().contains("compare.db"))
        {
            // Each compare_sync step adds columns that createCompareTables already declares, so
            // upgraded and freshly created files end with the same column set.
            if(oldVersion<3&&newVersion>=3)
            {
                addCompareSyncTypeColumn(db);
            }
            if(oldVersion<4&&newVersion>=4)
            {
                addCompareSyncFileColumns(db);
            }
            if(oldVersion<5&&newVersion>=5)
            {
                addCompareSyncPropertyColumn(db);
            }
            if(oldVersion<6 && newVersion>=6)
            {
                addCompareSyncIsUpdateColumn(db);
            }
        }
        else if (db.getPath().contains("cipher_chat.db"))
        {
            // Example: 3 to 5 or 4 to 5 creates dialog_list; any other pair, such as 2 to 5 or 5
            // to 6, runs nothing here.
            if((oldVersion==4||oldVersion==3)&&newVersion==5){
                createDialogListTable(db);
            }
        }
        else if (db.getPath().contains("mounts.db")){
            // Each jump applies, in order, the steps still missing from that starting
            // version.
            if(oldVersion<5&&newVersion>=5) {
                // Version 5 only adds the compare_mounts_relative table; no existing rows are
                // moved.
                migrateMountsRelative(db);
            }
            if(oldVersion<6&&newVersion>=6) {
                // Creates compare_ent with its version 6 columns; the later steps at versions 7,
                // 9, 11, 13, 14 and 16 add the rest of the columns that createCompareEntTable
                // declares at once.
                addCompareMountsEntColumns(db);
            }
            if(oldVersion<7&&newVersion>=7){
                addCompareEntRolesColumn(db);
            }
            if(oldVersion<8&&newVersion>=8){
                addCompareMountsAllowNotifyColumn(db);
            }
            if(oldVersion<9&&newVersion>=9){
                addCompareMountsMemberColumns(db);
            }
            if(oldVersion<10&&newVersion>=10){
                // Example: upgrading from 9 to 17 skips every step above and runs the eight steps
                // from addCompareMountsMemberFlags through addCompareMountsStoragePointColumn in
                // order.
                addCompareMountsMemberFlags(db);
            }
            if(oldVersion<11&&newVersion>=11){
                addCompareEntMemberInitFlag(db);
            }
            if(oldVersion<12&&newVersion>=12){
                // Version 12 reuses the onCreate creator, which catches its own errors, so tables
                // already present do not abort the upgrade.
                createFolderPermissionTables(db);
            }
            if(oldVersion<13&&newVersion>=13){
                addCompareEntSuperAdminColumn(db);
            }
            if(oldVersion<14&&newVersion>=14){
                addCompareOwnMemberColumns(db);
            }
            if(oldVersion<15&&newVersion>=15){
                addCompareMountsRoleIdsColumn(db);
            }
            if(oldVersion<16&&newVersion>=16){
                addCompareEntMemberCountColumn(db);
            }
            if(oldVersion<17&&newVersion>=17){
                addCompareMountsStoragePointColumn(db);
            }
        }else if(db.getPath().contains("member.db")){
            if(oldVersion<7&&newVersion>=7){
                // Only tables whose names start with member_member_ are dropped; the creators
                // below then skip, inside their own try blocks, any contact table that still
                // exists.
                dropMemberTables(db);
                createContactMemberTable(db);
                createContactGroupTable(db);
                createContactMemberInGroupTable(db);
                createContactMemberInLibraryTable(db);
                createContactGroupInLibraryTable(db);
                createCommonContactTable(db);
            }
            if(oldVersion<8&&newVersion>=8){
                // Example: from 6 to 9, the version 7 block already created contact_member with
                // outid, so this ALTER and the first one of the version 9 step fail on duplicate
                // columns and are caught.
                upgradeMember7To8(db);
            }
            if(oldVersion<9&&newVersion>=9){
                upgradeMember8To9(db);
                // From 8 this creates common_contact; from below 7 the table exists already and
                // the creator's failure is swallowed.
                createCommonContactTable(db);
            }
        }
        else if(db.getPath().contains("file_sync.db"))
        {
            // createFileSyncTable already declares dateline, so new files do not need this step.
            if(oldVersion==1&&newVersion==2){
                addFileSyncDatelineColumn(db);
            }
        }
    }

    private void dropMemberTables(SQLiteDatabase db) {
        // Replacing the placeholder with an empty string leaves the prefix member_member_.
        String match = "member_member_%s".replace("%s","");
        List<String> list = SQLiteUtil.getInstance().getTableNames(db);
        for (String tableName : list){
            // Each drop has its own try so one failing table does not stop the others.
            try {
                if (tableName.startsWith(match)){
                    db.execSQL("DROP TABLE "+tableName+";");
                }
            }catch (SQLiteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * SQLite rejects ADD COLUMN when the column already exists; catching the error here lets the
     * remaining upgrade steps still run.
     */
    void addCompareSyncTypeColumn(SQLiteDatabase db)
    {
        try{db.execSQL("ALTER TABLE compare_sync ADD COLUMN type INTEGER default 0;");}catch(SQLiteException ex){ex.printStackTrace();}
    }

    void addCompareSyncFileColumns(SQLiteDatabase db)
    {
        // Both statements share one try, so if file_url cannot be added, photo_dateline is skipped
        // too.
        try{
            // SQLite does not enforce the bracketed size; a declared type containing CHAR gets
            // TEXT affinity.
            db.execSQL("ALTER TABLE compare_sync ADD COLUMN file_url varchar[1000];");
            db.execSQL("ALTER TABLE compare_sync ADD COLUMN photo_dateline bigint;");
        }catch(SQLiteException ex){ex.printStackTrace();}
    }

    void addCompareSyncPropertyColumn(SQLiteDatabase db)
    {
        try{db.execSQL("ALTER TABLE compare_sync ADD COLUMN property varchar[300];");}catch(SQLiteException ex){ex.printStackTrace();}
    }

    void addCompareSyncIsUpdateColumn(SQLiteDatabase db)
    {
        try{db.execSQL("ALTER TABLE compare_sync ADD COLUMN isupdate int default 0;");}catch(SQLiteException ex){ex.printStackTrace();}
    }

    void addNetinfoFileVersionColumn(SQLiteDatabase db)
    {
        try
        {
            db.execSQL("ALTER TABLE netinfo ADD COLUMN file_version TEXT;");
        }catch (SQLiteException e)
        {
            e.printStackTrace();
        }
    }

    void addNetinfoCreateDatelineColumn(SQLiteDatabase db)
    {
        try {
            // Existing netinfo rows read the default 0 for createdateline.
            db.execSQL("ALTER TABLE netinfo ADD COLUMN createdateline BIGINT default 0;");
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    void addNetinfoErrorDescriptionColumn(SQLiteDatabase db)
    {
        try{
            db.execSQL("ALTER TABLE netinfo ADD COLUMN error_description VARCHAR[200];");
        }catch (SQLiteException e){
            e.printStackTrace();
        }
    }
    void addNetinfoDialogIdColumn(SQLiteDatabase db)
    {
        try
        {
            db.execSQL("ALTER TABLE netinfo ADD COLUMN dialogid VARCHAR[50];");
        } catch (SQLiteException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * To drop account_id the rows are copied to a backup table, the table is dropped and recreated
     * with the kept columns, then the rows are copied back.
     */
    void rebuildAccountTable(SQLiteDatabase db) {
        try {
            db.execSQL("CREATE TABLE account_backup(_id,domain,name,account_id); ");
            // Column lists are explicit so the copy does not depend on the column order of the old
            // account table.
            db.execSQL("INSERT INTO account_backup SELECT _id,domain,name,account_id FROM account; ");
            db.execSQL("DROP TABLE account; ");
            db.execSQL("CREATE TABLE account(_id,domain,name); ");
            db.execSQL("INSERT INTO account SELECT _id,domain,name FROM account_backup; ");
            db.execSQL("DROP TABLE account_backup;");
        }catch (SQLiteException e)
        {
            //do nothing
        }
    }

    /**
     * Existing file_sync rows get NULL for dateline, as the column has no default.
     */
    void addFileSyncDatelineColumn(SQLiteDatabase db)
    {
        try{db.execSQL("ALTER TABLE file_sync ADD COLUMN dateline bigint;");}catch(SQLiteException e){e.printStackTrace();}
    }

    /**
     * Keyed by uripath, matching the key described for fileSyncDb.
     */
    private void createFileSyncTable(SQLiteDatabase db)
    {
        try{db.execSQL(
                "CREATE TABLE file_sync(" +
                        "uripath varchar[500]," +
                        "member_id int," +
                        "mount_id int," +
                        "path varchar[50]," +
                        "filedate char[40]," +
                        "filesize bigint," +
                        "status int," +
                        "dateline bigint," +
                        "PRIMARY KEY (uripath));");
        }catch(SQLiteException e){e.printStackTrace();}
    }

    /**
     * Keyed by dialogid; sticky defaults to 0 for new rows.
     */
    private void createDialogListTable(SQLiteDatabase db)
    {
        try {
            db.execSQL(
                    "CREATE TABLE dialog_list(" +
                            "dialogid VARCHAR[100]," +
                            "dateline BIGINT," +
                            "readmessagedateline BIGINT," +
                            "getsettingdateline BIGINT," +
                            "lastmessage varchar[1000]," +
                            "setting VARCHAR[300]," +
                            "name VARCHAR[100]," +
                            "createdateline BIGINT," +
                            "type  VARCHAR[20]," +
                            "creator VARCHAR[20]," +
                            "sticky INTEGER DEFAULT 0," +
                            "PRIMARY KEY (dialogid)" +
                            ");");
        }catch (SQLiteException e)
        {
            e.printStackTrace();
        }
    }

    private void createCompareTables(SQLiteDatabase db)
    {
        // All three tables share one try whose catch is empty, so a failure skips the remaining
        // CREATEs silently.
        try
        {
            // Path columns use COLLATE NOCASE, so keys compare without ASCII case: inserting
            // a/B.txt when A/b.txt exists hits the same primary key.
            db.execSQL("CREATE TABLE compare_share(path varchar[1000] COLLATE NOCASE,dir int, synctype int,local int,org int,PRIMARY KEY (path));");
            db.execSQL("CREATE TABLE compare_version(path varchar[1000] COLLATE NOCASE,version int,dateline bigint,changekey char[40],local int,org int,synctype int,PRIMARY KEY (path));");
            db.execSQL("CREATE TABLE compare_sync(" +
                    "path varchar[1000] COLLATE NOCASE,parent varchar[1000] COLLATE NOCASE,filename varchar[40]," +
                    " dir int, filehash char[40],filesize bigint,uuidhash char[40],lasttime bigint,lastid int," +
                    "lastname varchar[50],creatortime bigint,creatorid int,creatorname varchar[50],lock int,locktime bigint,lockid int,lockname varchar[50]," +
                    "status int,version int,diskversion int,actlast bigint,share int,publish INTEGER default 0,type INTEGER default 0,file_url varchar[1000]," +
                    "photo_dateline bigint,property varchar[400],isupdate int default 0,PRIMARY KEY (path));");
        }
        catch(SQLiteException e)
        {

        }
    }

    private void createCompareMountsTable(SQLiteDatabase db)
    {
        // Declares every column the mounts upgrades 6 through 17 add to compare_mounts, so a new
        // file starts at the version 17 layout; there is no try, so a failure aborts onCreate.
        db.execSQL("CREATE TABLE compare_mounts(" +
                "mountid int," +
                "name varchar[100]," +
                "orgid int," +
                "orgname varchar[100]," +
                "membercount int," +
                "use bigint," +
                "total bigint," +
                "orguse bigint," +
                "orgtotal bigint," +
                "orgdescription varchar[500]," +
                "orgfind int," +
                "orglogurl varchar[200]," +
                "membertype int," +
                "orgbackground varchar[200]," +
                "property varchar[4000],"+
                "orgtype INTEGER default 0,"+
                "adddateline bigint default 0,"+
                "entid int default 0,"+
                "allownotify int default 1, "+
                "memberinitflag int default 0, "+
                "memberdifferdateline bigint default 0, "+
                "ownmemberid int default 0, " +
                "groupcount int default 0, " +
                "roleids varchar[500],"+
                "storagepoint," +
                "PRIMARY KEY (mountid));");
    }

    private void createCompareMountsRelativeTable(SQLiteDatabase db){
        // Holds parent and sub pairs with no key or constraint, so duplicate pairs can be stored.
        db.execSQL("CREATE TABLE compare_mounts_relative (" +
                "parent int," +
                "sub int);");

    }

    private void createCompareEntTable(SQLiteDatabase db)
    {
        db.execSQL("CREATE TABLE compare_ent(" +
                "entid int," +
                "entname varchar[100]," +
                "addtime varchar[30]," +
                "property varchar[4000]," +
                "adddateline int default 0," +
                "roles varchar[1000]," +
                "enablemanagemember int default 0," +
                "enablecreateorg int default 0," +
                "enablepublishnotice int default 0," +
                "membername varchar[50]," +
                "entadmin int default 0," +
                "entmemberinitflag int default 0," +
                "membercount int default 0," +
                "entsuperadmin int default 0," +
                "PRIMARY KEY (entid));");
    }

    private void createCompareShortCutsTable(SQLiteDatabase db){
        db.execSQL("CREATE TABLE compare_short_cuts(list varchar[4000]);");
    }


    private void migrateMountsRelative(SQLiteDatabase db){
        createCompareMountsRelativeTable(db);
    }

    private void addCompareMountsEntColumns(SQLiteDatabase db){

        db.execSQL("ALTER TABLE compare_mounts ADD COLUMN entid  INTEGER default 0;");
        // No try here: if compare_ent already exists the CREATE throws and the whole upgrade rolls
        // back.
        db.execSQL("CREATE TABLE compare_ent(" +
                "entid int," +
                "entname varchar[100]," +
                "addtime varchar[30]," +
                "property varchar[4000]," +
                "adddateline int default 0," +
                "PRIMARY KEY (entid));");
    }

    private void addCompareEntRolesColumn(SQLiteDatabase db)
    {
        db.execSQL("ALTER TABLE compare_ent ADD COLUMN roles  varchar[4000];");
    }

    private void addCompareMountsAllowNotifyColumn(SQLiteDatabase db){
        db.execSQL("ALTER TABLE compare_mounts ADD COLUMN allownotify  INTEGER default 1;");
    }

    private void addCompareMountsMemberColumns(SQLiteDatabase db){
        // All five ALTERs share one try, so the first one that fails skips the rest.
        try {
            db.execSQL("ALTER TABLE compare_mounts ADD COLUMN membercount  int;");
            db.execSQL("ALTER TABLE compare_ent ADD COLUMN enablemanagemember int default 0;");
            db.execSQL("ALTER TABLE compare_ent ADD COLUMN enablecreateorg int default 0;");
            db.execSQL("ALTER TABLE compare_ent ADD COLUMN enablepublishnotice int default 0;");
            db.execSQL("ALTER TABLE compare_ent ADD COLUMN entadmin int default 0;");
        }catch (SQLiteException e){
            e.printStackTrace();
        }
    }

    private void addCompareMountsMemberFlags(SQLiteDatabase db){
        // memberdifferdateline is added as INTEGER here and declared bigint in
        // createCompareMountsTable; both give INTEGER affinity.
        db.execSQL("ALTER TABLE compare_mounts ADD COLUMN memberinitflag  INTEGER default 0;");
        db.execSQL("ALTER TABLE compare_mounts ADD COLUMN memberdifferdateline  INTEGER default 0;");
    }

    private void addCompareEntMemberInitFlag(SQLiteDatabase db){
        db.execSQL("ALTER TABLE compare_ent ADD COLUMN entmemberinitflag  INTEGER default 0;");
    }

    private void addCompareEntSuperAdminColumn(SQLiteDatabase db){
        db.execSQL("ALTER TABLE compare_ent ADD COLUMN entsuperadmin  INTEGER default 0;");
    }

    private void addCompareOwnMemberColumns(SQLiteDatabase db){
        db.execSQL("ALTER TABLE compare_mounts ADD COLUMN ownmemberid int default 0;");
        db.execSQL("ALTER TABLE compare_mounts ADD COLUMN groupcount int default 0;");
        db.execSQL("ALTER TABLE compare_ent ADD COLUMN membername  VARCHAR[50];");
    }

    private void addCompareMountsRoleIdsColumn(SQLiteDatabase db)
    {
        db.execSQL("ALTER TABLE compare_mounts ADD COLUMN roleids  VARCHAR[500];");
    }

    private void addCompareEntMemberCountColumn(SQLiteDatabase db)
    {
        db.execSQL("ALTER TABLE compare_ent ADD COLUMN membercount int default 0;");
    }

    private void addCompareMountsStoragePointColumn(SQLiteDatabase db){
        db.execSQL("ALTER TABLE compare_mounts ADD COLUMN storagepoint VARCHAR[50];");
    }


    /**
     * Returns true only when the ALTER succeeds; onUpgrade ignores the result.
     */
    private boolean upgradeMember7To8(SQLiteDatabase db){
        Logger2.f("DataBaseHelper", "updateMember7to8:");
        boolean success = false;
        try{
            db.execSQL("ALTER TABLE contact_member" +" ADD COLUMN outid  varchar[200];");
            success = true;
        }catch (Exception e){}
        return success;
    }

    private boolean upgradeMember8To9(SQLiteDatabase db){
        Logger2.f("DataBaseHelper", "updateMember8to9:");
        boolean success = false;
        // Both ALTERs share one try, so if roleids already exists the child column is not
        // attempted.
        try{
            db.execSQL("ALTER TABLE contact_member_in_library" +" ADD COLUMN roleids  varchar[500];");
            db.execSQL("ALTER TABLE contact_group" +" ADD COLUMN child int default 0;");
            success = true;
        }catch (Exception e){}
        return success;
    }

    void createProviderTables(SQLiteDatabase db)
    {
        // netinfo and account are created without try, so a failure aborts onCreate for
        // provider.db.
        createNetinfoTable(db);
        createAccountTable(db);
    }

    private void createNetinfoTable(SQLiteDatabase db)
    {
        // Declares the columns provider upgrades 4 through 7 add, so a new file matches an
        // upgraded one; UNIQUE (uri,_data) ON CONFLICT REPLACE means inserting a row with an
        // existing uri and _data pair deletes the old row and stores the new one under a fresh
        // _id.
        db.execSQL(" CREATE TABLE netinfo ( " +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "uri TEXT NOT NULL, " +
                "_data TEXT NOT NULL," +
                "lastmodify INTEGER," +
                "mimetype TEXT," +
                "status INTEGER default 1 ," +
                "title TEXT," +
                "filehash TEXT," +
                "current INTEGER default 0, " +
                "total INTEGER," +
                "operation INTEGER default 0," +
                "mount_id INTEGER, " +
                "server_path TEXT, " +
                "type INTEGER," +
                "visible INTEGER default 0," +
                "sync INTEGER default 0," +
                "account TEXT NOT NULL," +
                "upload_server TEXT," +
                "upload_session TEXT," +
                "data_type INTEGER default 0," +
                "file_version TEXT," +
                "createdateline BIGINT default 0," +
                "error_description VARCHAR[200]," +
                "dialogid VARCHAR[50], " +
                "UNIQUE (uri,_data) ON CONFLICT REPLACE ) ");
    }

    private void createAccountTable(SQLiteDatabase db) {
        // ON CONFLICT REPLACE keeps one row per domain and name pair, replacing the older one on a
        // repeat insert.
        db.execSQL(" CREATE TABLE account ( _id INTEGER PRIMARY KEY AUTOINCREMENT, domain TEXT,name TEXT," +
                " UNIQUE (domain,name) ON CONFLICT REPLACE ) ");
    }

    /**
     * Keyed by id and entid together, so the same member id under two entid values gives two rows;
     * the column set includes outid, which upgradeMember7To8 adds to older files.
     */
    private boolean createContactMemberTable(SQLiteDatabase db){
        Logger2.f("DataBaseHelper", "createMemberTable:");
        boolean success = false;
        try {
            db.execSQL("CREATE TABLE contact_member(" +
                    "entid int ," +
                    "id int," +
                    "name varchar[50]," +
                    "title varchar[50]," +
                    "letter varchar[50]," +
                    "email varchar[100]," +
                    "phone varchar[50]," +
                    "property varchar[4000] ," +
                    "state int," +
                    "outid varchar[200]," +
                    "PRIMARY KEY (id,entid));");
            success = true;
        } catch (Exception ignored) {
        }

        return success;
    }

    private boolean createContactGroupTable(SQLiteDatabase db){
        Logger2.f("DataBaseHelper", "createGroupTable");
        boolean success = false;
        try{
            // Already declares child, which upgradeMember8To9 adds to older files.
            db.execSQL("CREATE TABLE contact_group(entid int ,id int ,name varchar[100],parentid int,code varchar[2000]," +
                    "count int,child int,property varchar[4000],PRIMARY KEY (id,entid));");
            success = true;
        }catch (Exception ignored){}
        return success;
    }
    private boolean createContactMemberInGroupTable(SQLiteDatabase db){
        Logger2.f("DataBaseHelper", "createMemberInGroupTable");
        boolean success = false;
        try{
            db.execSQL("CREATE TABLE contact_member_in_group(entid int ,id int,memberid int,PRIMARY KEY (id,memberid,entid));");
            success = true;
        }catch (Exception ignored){}
        return success;
    }

    private boolean createContactMemberInLibraryTable(SQLiteDatabase db){
        Logger2.f("DataBaseHelper", "createMemberInLibraryTable");
        boolean success = false;
        try {
            // Already declares roleids, which upgradeMember8To9 adds to older files.
            db.execSQL("CREATE TABLE contact_member_in_library(" +
                    "entid int ," +
                    "mountid int," +
                    "memberid int," +
                    "membertype int," +
                    "roleid int," +
                    "roleids varchar[500],"+
                    "state int," +
                    "addtime bigint," +
                    "property varchar[4000]," +
                    "PRIMARY KEY (mountid,memberid,entid));");
            success = true;
        } catch (Exception ignored) {
        }
        return success;
    }

    private boolean createContactGroupInLibraryTable(SQLiteDatabase db){
        Logger2.f("DataBaseHelper", "createGroupInLibraryTable:");
        boolean success = false;
        try {
            db.execSQL("CREATE TABLE contact_group_in_library(" +
                    "entid int ," +
                    "mountid int ," +
                    "groupid int," +
                    "roleid int," +
                    "path varchar[4000]," +
                    "property varchar[4000]," +
                    "PRIMARY KEY (mountid,entid,groupid));");
            success = true;
        } catch (Exception ignored) {
        }
        return success;
    }

    private boolean createCommonContactTable(SQLiteDatabase db){
        Logger2.f("DataBaseHelper", "createCommonMemberTable:");
        boolean success = false;
        try{
            db.execSQL("CREATE TABLE common_contact(entid int ,memberid int,outid varchar[200]," +
                    "userid int,membername varchar[50],membertitle varchar[50],memberemail varchar[100],memberphone varchar[50],memberletter varchar[50],state int,PRIMARY KEY (memberid,entid));");
            success = true;
        }catch (Exception ignored){}
        return success;
    }

    /*文件夹权限*/
    private boolean createFolderPermissionTables(SQLiteDatabase db){
        // Each CREATE has its own try, so the second table is still attempted if the first fails;
        // the result is true only when both are created, and onCreate and onUpgrade ignore it.
        boolean deleteMember = false;
        try{
            // Keyed by mountid and fullpath, so each folder path of a mount holds one row whatever
            // its memberid.
            db.execSQL("CREATE TABLE member_folder_permission(mountid int ,fullpath char[4000] ," +
                    "memberid int ," +
                    "permission char[4000] ," +
                    "PRIMARY KEY (mountid,fullpath));");
            deleteMember = true;
        }catch (Exception ignored){}
        boolean deleteGroup = false;
        try{
            db.execSQL("CREATE TABLE group_folder_permission(mountid int ,fullpath char[4000] ," +
                    "groudid int ," +
                    "permission char[4000] ," +
                    "PRIMARY KEY (mountid,fullpath));");
            deleteGroup = true;
        }catch (Exception ignored){}
        return deleteMember && deleteGroup;
    }

    /**
     * Closes the mounts, compare, file sync, cipher chat and member helpers and clears their
     * fields so the next getter call builds a new one; each close happens under the lock of the
     * manager named for that database.
     */
    public static void closeAllDatabases(){
        synchronized (MountDataBaseManager.getInstance().getLock()){
            if(mountsDb!=null) {
                mountsDb.close();
                mountsDb=null;
            }
        }

        SparseArray<DatabaseHelper> dbs;
        // The map is detached under the class lock and closed outside it, so getCompareInstance is
        // not blocked while each compare helper waits for its SyncType lock; a call meanwhile
        // starts a fresh map.
        synchronized (DatabaseHelper.class) {
            dbs = compareDbs;
            compareDbs = null;
        }
        if (dbs!=null)
        {
            for (int i = 0; i < dbs.size(); i++) {
                int key = dbs.keyAt(i);
                // Each compare helper closes under the SyncType lock for its org id.
                synchronized (SyncType.getInstance(key).getLock()){
                    dbs.get(key).close();
                }
            }
        }
        synchronized (NetManager.getInstance().getLock()) {
            if (fileSyncDb != null) {
                fileSyncDb.close();
                fileSyncDb = null;

            }
        }
        synchronized (DialogManager.getInstance().getLock())
        {
            if(cipherChatDb!=null)
            {
                cipherChatDb.close();
                cipherChatDb = null;
            }
        }
        synchronized (ContactDatabase.getInstance().getLock())
        {
            if(memberDb!=null)
            {
                memberDb.close();
                memberDb = null;
            }
        }
        Logger2.f("DataBaseHelper", "DB close complete");
    }
}
