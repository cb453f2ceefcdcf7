package com.sellelor.uc.biz.conf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.activity.OnTaskFinishListener;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.db.DBHelper;
import com.sellelor.uc.base.db.HistoryInputDAO;
import com.sellelor.uc.biz.settings.UserInfo;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The typing history of the add screen (subject, place ...): a saved value is stored once per key
 * and counted up each time it is used again, and the read task hands the values back by key.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryInputTaskTest {

    @Before
    public void createUserTables() throws Exception {
        UserInfo me = new UserInfo();
        me.contacterId = 5;
        MyApplication.getInstance().setUser(me);
        // the tables come with the template the login copies; here they are made from its schema,
        // in a helper of this test's own (an earlier test may have left one open on its files)
        DBHelper.recycle();
        SQLiteDatabase db = DBHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
        String schema = new String(Files.readAllBytes(Paths.get("src/main/res/_db/uc.sql")), StandardCharsets.UTF_8);
        for (String statement : schema.split(";")) {
            if (statement.trim().toUpperCase().startsWith("CREATE TABLE") && !statement.contains("android_metadata")) {
                db.execSQL(statement.replaceFirst("(?i)CREATE TABLE (IF NOT EXISTS )?", "CREATE TABLE IF NOT EXISTS "));
            }
        }
    }

    @After
    public void dropUserDb() {
        String name = DBHelper.getInstance(RuntimeEnvironment.getApplication()).getDbName();
        DBHelper.recycle();
        RuntimeEnvironment.getApplication().deleteDatabase(name);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void usedValuesAreCountedAndReadBackByKey() {

        Map<String, List<String>> typed = new HashMap<String, List<String>>();
        typed.put("location", Arrays.asList("Room A", "Room B", "Room A"));
        assertTrue(new SaveHistoryInputTask(typed).doInBackground().isSuccess());

        HistoryInput roomA = (HistoryInput) AppFactory.getDao(HistoryInputDAO.class).queryEqValueByKey("location", "Room A").body;
        assertEquals(2, roomA.count);

        ReturnMessage read = new ReadHistoryInputTask(new String[] {"location"}).doInBackground();
        assertEquals(0, read.errorCode);
        Map<String, List<String>> history = (Map<String, List<String>>) read.body;
        assertEquals(2, history.get("location").size());
        assertTrue(history.get("location").containsAll(Arrays.asList("Room A", "Room B")));
    }

    @Test
    public void theSaveTaskHandsItsResultToItsListener() {
        Map<String, List<String>> typed = new HashMap<String, List<String>>();
        typed.put("location", Arrays.asList("Room A"));
        final List<ReturnMessage> finished = new ArrayList<ReturnMessage>();
        SaveHistoryInputTask task = new SaveHistoryInputTask(typed, new OnTaskFinishListener<ReturnMessage>() {
            @Override
            public void onFinish(ReturnMessage result) {
                finished.add(result);
            }
        });

        task.onPostExecute(task.doInBackground());
        assertEquals(1, finished.size());
        assertTrue(finished.get(0).isSuccess());
    }
}
