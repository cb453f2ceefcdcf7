package com.sellelor.uc.receiver;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.db.DBHelper;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.settings.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/** The group remind alarm as TimerUtil.registRemindTask sets it, arriving at AlarmAlertReceiver. */
@RunWith(RobolectricTestRunner.class)
public class AlarmAlertReceiverTest {

    @Test
    public void remindAlarmUriOfTheCurrentUserIsReadBackWithoutError() throws Exception {
        UserInfo user = new UserInfo();
        user.nickName = "alice";
        user.contacterId = 5;
        MyApplication.getInstance().setUser(user);
        DBHelper.recycle();
        SQLiteDatabase db = DBHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
        String schema = new String(Files.readAllBytes(Paths.get("src/main/res/_db/uc.sql")), StandardCharsets.UTF_8)
                .replaceAll("(?m)^--.*$", "");
        for (String statement : schema.split(";")) {
            if (statement.trim().toUpperCase().startsWith("CREATE") && !statement.contains("android_metadata")) {
                db.execSQL(statement.trim());
            }
        }
        Discussion group = new Discussion();
        group.groupId = 77;
        group.memberIds = new int[] { 5, 6 };
        assertEquals(0, AppFactory.getDiscussionDAO().saveDiscussion(group).errorCode);

        // the data URI as registRemindTask writes it: gnet://com.sellelor.uc/remind/<userId>/<groupId>
        Intent alarm = new Intent("com.sellelor.uc.action.remind");
        alarm.setData(Uri.parse("gnet://com.sellelor.uc/remind/5/77"));
        new AlarmAlertReceiver().onReceive(RuntimeEnvironment.getApplication(), alarm);

        // an alarm left from another user of the device is dropped
        alarm.setData(Uri.parse("gnet://com.sellelor.uc/remind/9/77"));
        new AlarmAlertReceiver().onReceive(RuntimeEnvironment.getApplication(), alarm);
        DBHelper.recycle();
    }
}
