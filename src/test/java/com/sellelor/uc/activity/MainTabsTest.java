package com.sellelor.uc.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.RadioButton;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.biz.settings.UserConfig;
import com.sellelor.uc.biz.settings.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The bottom tabs of the main screen (MainActivity.initTabs): the user's navigations, cut by the config. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

    private static final int[] MENUS = { R.id.main_menu_1, R.id.main_menu_2, R.id.main_menu_3, R.id.main_menu_4, R.id.main_menu_5 };
    private static final int[] RADIOS = { R.id.main_rbt_1, R.id.main_rbt_2, R.id.main_rbt_3, R.id.main_rbt_4, R.id.main_rbt_5 };

    /** Titles of the visible tabs, left to right. */
    private static List<String> shownTabs(UserInfo user) {
        MyApplication.getInstance().setUser(user);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < MENUS.length; i++) {
            if (main.findViewById(MENUS[i]).getVisibility() == View.VISIBLE) {
                titles.add(((RadioButton) main.findViewById(RADIOS[i])).getText().toString());
            }
        }
        return titles;
    }

    private static String s(int res) {
        return MyApplication.getInstance().getString(res);
    }

    @Test
    public void tabsFollowTheNavigationsMinusModulesTheConfigTurnsOff() {
        UserInfo user = new UserInfo();
        user.nickName = "alice";
        user.navigations = new ArrayList<>();
        for (int id : new int[] { -1, -3, -6, -2, -5 }) {
            UserInfo.Navigation nav = user.new Navigation();
            nav.navId = id;
            user.navigations.add(nav);
        }
        user.config = new UserConfig();
        user.config.todoTaskType = 0;   // tasks off
        user.config.callType = 2;   // calls on keep the phone tab though the PBX is off

        List<String> expected = new ArrayList<>();
        expected.add(s(R.string.home_message_label));
        expected.add(s(R.string.home_conference_label));
        expected.add(s(R.string.home_addressbook_label));
        expected.add(s(R.string.home_pbx_label));
        assertEquals(expected, shownTabs(user));
    }

    @Test
    public void withoutNavigationsTheFiveDefaultTabsShow() {
        UserInfo user = new UserInfo();
        user.nickName = "alice";
        user.config.todoTaskType = 2;   // the task module is off in a fresh config

        List<String> expected = new ArrayList<>();
        expected.add(s(R.string.home_message_label));
        expected.add(s(R.string.home_conference_label));
        expected.add(s(R.string.uc_app_tudou_title));
        expected.add(s(R.string.home_addressbook_label));
        expected.add(s(R.string.home_oa_label));
        assertEquals(expected, shownTabs(user));
    }
}
