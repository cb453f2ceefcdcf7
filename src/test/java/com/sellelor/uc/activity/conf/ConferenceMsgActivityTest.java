package com.sellelor.uc.activity.conf;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.sellelor.uc.biz.settings.AppBootstrap;
import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.base.db.DBHelper;
import com.sellelor.uc.biz.conf.Conference;
import com.sellelor.uc.biz.settings.UserInfo;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The details of a conference opened from the list: the last meeting message is read from the store, and the screen shows the conference. */
@RunWith(RobolectricTestRunner.class)
public class ConferenceMsgActivityTest {

    @Before
    public void setUp() {
        UserInfo me = new UserInfo();
        me.contacterId = 7;
        me.siteId = 1;
        me.name = "Me";
        me.account = "me";
        MyApplication.getInstance().setUser(me);
        DBHelper.recycle();
        AppBootstrap.initDb("uc.db", 71, R.raw.uc);
    }

    @After
    public void tearDown() {
        DBHelper.recycle();
    }

    @Test
    public void aConferenceFromTheListOpens() {
        Conference c = new Conference();
        c.eventId = 5;
        c.confName = "Weekly sync";
        c.startTime = System.currentTimeMillis() / 1000 + 3600;
        c.endTime = c.startTime + 3600;
        c.hosterId = 7;
        c.hosterName = "Me";
        c.partList = new ArrayList<>();
        Activity a = Robolectric.buildActivity(ConferenceMsgActivity.class, new Intent().putExtra("extra_conference", c)).setup().get();
        assertEquals("Weekly sync", ((TextView) a.findViewById(R.id.conf_detail_subject)).getText().toString());
    }
}
