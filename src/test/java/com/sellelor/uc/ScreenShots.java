package com.sellelor.uc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.sellelor.uc.base.db.DBHelper;
import com.sellelor.uc.biz.msgmgr.ChatSessionHelper;
import com.sellelor.uc.biz.settings.AppBootstrap;
import com.sellelor.uc.biz.settings.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** Pictures of the uc part's main screens (target/shots), opened as their callers open them. Not a test of the suite. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenShots {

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

    static void shoot(Activity activity, String name) throws Exception {
        for (int k = 0; k < 10; k++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
        }
        View decor = activity.getWindow().getDecorView();
        int w = decor.getWidth() > 0 ? decor.getWidth() : 480, h = decor.getHeight() > 0 ? decor.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        new File("target/shots").mkdirs();
        StringBuilder tree = new StringBuilder();
        dump(decor, "", tree);
        java.nio.file.Files.write(java.nio.file.Paths.get("target/shots/" + name + ".txt"), tree.toString().getBytes());
        try (FileOutputStream os = new FileOutputStream("target/shots/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
    }

    static void dump(View v, String indent, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) return;
        String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
        out.append(indent).append(v.getClass().getSimpleName()).append(' ').append(id).append(' ')
                .append(v.getTop()).append('+').append(v.getHeight()).append(' ').append(v.getWidth()).append('\n');
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ", out);
        }
    }

    static void open(Class<? extends Activity> cls, Intent intent, String name) throws Exception {
        if (intent == null) intent = new Intent();
        intent.setClass(MyApplication.getInstance(), cls);
        shoot(Robolectric.buildActivity(cls, intent).setup().visible().get(), name);
    }

    static Intent tab() {
        return new Intent().putExtra("extra_is_show_main", true);
    }

    @Test public void settings() throws Exception { open(com.sellelor.uc.activity.settings.SettingsActivity.class, null, "settings"); }
    @Test public void me() throws Exception { open(com.sellelor.uc.activity.settings.MeActivity.class, null, "me"); }
    @Test public void sessions() throws Exception { open(com.sellelor.uc.activity.msgmgr.SessionListActivity.class, tab(), "sessions"); }
    @Test public void contacts() throws Exception { open(com.sellelor.uc.activity.contact.AddressBookActivity.class, tab(), "contacts"); }
    @Test public void calendar() throws Exception { open(com.sellelor.uc.activity.conf.ConferenceCalendarActivity.class, tab(), "calendar"); }
    @Test public void newConference() throws Exception { open(com.sellelor.uc.activity.conf.AddConferenceActivity.class, new Intent().putExtra("extra_share_id", 0), "new_conference"); }
    @Test public void callRecords() throws Exception { open(com.sellelor.uc.activity.call.CallRecordActivity.class, tab(), "call_records"); }
    @Test public void confDialpad() throws Exception { open(com.sellelor.uc.activity.conf.DialpadActivity.class, null, "conf_dialpad"); }
    @Test public void appCenter() throws Exception { open(com.sellelor.uc.activity.settings.AppListActivity.class, tab(), "app_center"); }
    @Test public void bbsBoards() throws Exception { open(com.sellelor.uc.activity.contact.IBroadActivity.class, null, "bbs_boards"); }
    @Test public void bbsFeeds() throws Exception {
        open(com.sellelor.uc.activity.appcenter.FeedListActivity.class, new Intent().putExtra("extra_bbs_board_id", 1)
                .putExtra("extra_bbs_board_name", "Board").putExtra("extra_bbs_feed_type", "bbs"), "bbs_feeds");
    }

    @Test public void callDialpad() throws Exception {
        android.support.v4.app.FragmentActivity host = Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class).setup().visible().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new com.sellelor.uc.activity.call.PhoneCallDialFragment()).commitNow();
        shoot(host, "call_dialpad");
    }

    @Test public void webApp() throws Exception {
        open(com.sellelor.uc.activity.common.WebViewUi.class, new Intent().putExtra("extra_detail_content", "https://pages.invalid/app.html"), "web_app");
    }

    @Test public void userInfo() throws Exception {
        com.sellelor.uc.biz.contact.Contacter c = new com.sellelor.uc.biz.contact.Contacter();
        c.contacterId = 7;
        c.name = "Me";
        c.department = "Sales";
        c.title = "Engineer";
        c.mobile = "13800000000";
        c.email = "me@example.com";
        com.sellelor.uc.base.common.AppFactory.getContacterDAO().mergeContacters(java.util.Arrays.asList(c));
        com.sellelor.uc.biz.contact.CustomTag phone = new com.sellelor.uc.biz.contact.CustomTag();
        phone.code = "tag_u_phone";
        phone.tagName = "Work phone";
        phone.tagValue = "010-1234";
        com.sellelor.uc.base.common.AppFactory.getContacterDAO().saveOrUpdateCustomTags(7, java.util.Arrays.asList(phone));
        Activity a = Robolectric.buildActivity(com.sellelor.uc.activity.settings.UserInfoActivity.class).setup().visible().get();
        for (int k = 0; k < 20; k++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shoot(a, "user_info");
    }

    @Test public void resultPrompt() throws Exception {
        Activity a = Robolectric.buildActivity(com.sellelor.uc.activity.settings.MeActivity.class).setup().visible().get();
        com.sellelor.uc.base.util.DialogHelper.showProgressResultCode(a, "The message could not be forwarded to the group", 1, null);
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        View decor = d.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream os = new FileOutputStream("target/shots/result_prompt.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
    }

    @Test public void organization() throws Exception { open(com.sellelor.uc.activity.contact.OrganizationActivity.class, null, "organization"); }
    @Test public void selectContacts() throws Exception { open(com.sellelor.uc.activity.select.SelectContacterActivity.class, new Intent().putExtra("extra_select_from", new com.sellelor.uc.activity.select.SelectFromAddInMeeting()), "select_contacts"); }
    @Test public void phoneBook() throws Exception { open(com.sellelor.uc.activity.contact.PhoneBookActivity.class, null, "phone_book"); }

    @Test public void chatRoom() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ChatSessionHelper.startSingleChat(from, 42, "Peer", 0, 1, null);
        Intent open = shadowOf(from).getNextStartedActivity();
        open(com.sellelor.uc.activity.chat.ChatRoomActivity.class, open, "chat_room");
    }
}
