package com.sellelor.uc.activity.appcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.view.View;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sellelor.uc.FromStart;
import com.sellelor.uc.R;
import com.sellelor.uc.SecondUser;
import com.sellelor.uc.activity.common.WebViewUi;
import com.sellelor.uc.activity.contact.IBroadActivity;
import com.sellelor.uc.biz.appcenter.BBSSubTask;
import com.sellelor.uc.biz.appcenter.BBSTaskHelper;
import com.sellelor.uc.biz.cloud.CloudFileManager;
import com.sellelor.uc.thrift.ChatMediaType;
import com.sellelor.uc.thrift.MediaContent;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.velvovik.cloud.account.CloudApi;
import com.velvovik.cloud.activitys.FolderActivity;
import com.velvovik.cloud.adapter.MountListAdapter;
import com.velvovik.cloud.data.CompareMount;
import com.velvovik.cloud.data.FileData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import uc.Bbs;

/**
 * A BBS task from the start: its page hands the task to the app (its bar opens its comments), the
 * sub-task screens (a number, then boxes to tick), walked by their buttons' words, send their replies one
 * after the other, the board's editor rejects one, and the page's audit history shows why.
 */
@RunWith(RobolectricTestRunner.class)
public class BbsTasksFromStartTest {
    private SecondUser dave;
    /** The task page's address and what it held when the web screen loaded it. */
    private String address, page;

    @After
    public void stop() {
        if (dave != null) {
            dave.close();
        }
        BBSTaskHelper.getInstance().reset();
        BBSUploadService.stopUpload();
        FromStart.stop(null); // the push channel and the stand-ins end, then the process's user: no late relogin reaches the next test
        FromStart.endProcess();
        CloudApi.reset();
    }

    /** The boards -> "Field Tasks" -> its task of that row (0: the photos, 1: the visit report, 2: the check-in, 3: the manager notes, 4: the walk-through, 5: the plan), opened in the web screen; the page loaded and signed in to the bridge. */
    private WebViewUi taskPage(Activity main, int row) throws Exception {
        IBroadActivity boards = BbsFromStartTest.boards(main);
        ListView list = BbsFromStartTest.field(boards, "listView");
        BaseAdapter shown = BbsFromStartTest.field(boards, "adapter");
        assertTrue(FromStart.until(() -> shown.getCount() == 3));
        list.performItemClick(null, list.getHeaderViewsCount() + 1, 0); // Field Tasks (under F, between Company News and R&D Corner)
        Activity feeds = FromStart.next(boards);
        BaseAdapter feedsShown = BbsFromStartTest.field(feeds, "adapter");
        assertTrue(FromStart.until(() -> feedsShown.getCount() == 6));
        feedsShown.getView(row, null, feeds.findViewById(R.id.bbs_msg_listview)).performClick();
        WebViewUi ui = (WebViewUi) FromStart.next(feeds);
        WebView web = ui.findViewById(R.id.show_webview);
        address = shadowOf(web).getLastLoadedUrl();
        page = AppsFromStartTest.fetch(address);
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        JSONObject config = new JSONObject().put("timestamp", AppsFromStartTest.value(page, "timestamp"))
                .put("randomStr", AppsFromStartTest.value(page, "randomStr")).put("signature", AppsFromStartTest.value(page, "signature"));
        AppsFromStartTest.pageCalls(web, "bbs.config", config, "JS_CB_1");
        assertTrue(AppsFromStartTest.answer(web, "JS_CB_1").contains("success"));
        return ui;
    }

    /** What the page holds under that name (its script's one-line JSON). */
    private static JSONObject pageValue(String page, String name) throws Exception {
        Matcher m = Pattern.compile("var " + name + " = (.*);").matcher(page);
        assertTrue(name, m.find());
        return new JSONObject(m.group(1));
    }

    /** Taps the screen's button (or row) that reads the text, shown with a size. */
    private static void tap(Activity screen, int text) {
        View words = FromStart.withText(screen.getWindow().getDecorView(), screen.getString(text));
        assertTrue(screen.getString(text) + " shows", shown(words));
        while (words != null && !words.hasOnClickListeners()) {
            words = words.getParent() instanceof View ? (View) words.getParent() : null;
        }
        assertTrue(screen.getString(text) + " takes a tap", words != null && words.performClick());
    }

    /** Whether the view shows on the screen with a size. */
    static boolean shown(View view) {
        FromStart.idle();
        android.graphics.Rect seen = new android.graphics.Rect();
        return view != null && view.isShown() && view.getWidth() > 0 && view.getHeight() > 0 && view.getGlobalVisibleRect(seen);
    }

    private static JSONObject subReply(int subTaskId) throws Exception {
        List<JSONObject> replies = Bbs.replies();
        return replies.isEmpty() ? null : replies.get(0).getJSONObject("sub_reply_list").optJSONObject(String.valueOf(subTaskId));
    }

    @Test
    public void aTasksRepliesAreSentScreenByScreenAndItsAuditShowsOnThePage() throws Exception {
        WebViewUi ui = taskPage(FromStart.signIn(FromStart.ALICE, FromStart.ALICE_PWD), 1);
        WebView web = ui.findViewById(R.id.show_webview);
        tap(ui, R.string.uc_bbs_comment_hint); // the page's bar opens its comments
        assertEquals(BBSCommentListActivity.class, FromStart.next(ui).getClass());
        JSONObject taskInfo = pageValue(page, "taskInfo");
        AppsFromStartTest.pageCalls(web, "bbs.processSubTask", new JSONObject().put("taskInfo", taskInfo), "JS_CB_2");

        // the number: a word is not one (the screen says so), a number goes to the server with the next screen
        Activity number = FromStart.next(ui);
        assertEquals(BBSTxtTaskActivity.class, number.getClass());
        EditText field = number.findViewById(R.id.et_info);
        assertEquals("Enter a number", field.getHint().toString());
        field.setText("four");
        assertEquals(View.VISIBLE, number.findViewById(R.id.tv_tip).getVisibility());
        field.setText("4.5");
        tap(number, R.string.common_next_btn_title);
        Activity boxes = FromStart.next(number);
        assertEquals(BBSChooseTaskActivity.class, boxes.getClass());
        assertEquals("4.5", subReply(601).getJSONArray("data").getJSONObject(0).getString("content"));
        tap(boxes, R.string.common_pre_btn_title); // back a step and on again
        Activity again = FromStart.next(boxes);
        assertEquals(BBSTxtTaskActivity.class, again.getClass());
        tap(again, R.string.common_next_btn_title);
        boxes = FromStart.next(again);

        // the brands: two ticked, sent as the last sub-task closes the screen
        LinearLayout options = boxes.findViewById(R.id.ll_select);
        ((CheckBox) options.findViewById(1)).setChecked(true);
        ((CheckBox) options.findViewById(3)).setChecked(true);
        tap(boxes, R.string.common_complete_btn_title);
        assertTrue(FromStart.until(boxes::isFinishing));
        JSONArray ticked = subReply(602).getJSONArray("data");
        assertEquals(2, ticked.length());
        assertEquals(1 + 3, ticked.getJSONObject(0).getInt("value") + ticked.getJSONObject(1).getInt("value"));

        // Dave, the board's editor, rejects the number; the page, loaded again, opens its audit history
        dave = SecondUser.signIn(FromStart.DAVE, FromStart.DAVE_PWD);
        String audit = FromStart.uc().url() + "/bbsapp/bbs/task/reply/audit?session_id=" + URLEncoder.encode(dave.info.loginSessionID, "UTF-8")
                + "&task_id=" + taskInfo.getLong("bbs_id") + "&user_id=1001&sub_task_id=601&status=2&audit_opinion=" + URLEncoder.encode("Measure again", "UTF-8");
        assertEquals(0, new JSONObject(AppsFromStartTest.fetch(audit)).getInt("code"));
        page = AppsFromStartTest.fetch(address);
        AppsFromStartTest.pageCalls(web, "bbs.openAuditHistoryWindow", pageValue(page, "auditHistory"), "JS_CB_3");
        Activity history = FromStart.next(ui);
        assertEquals(BBSAuditActivity.class, history.getClass());
        TextView opinion = history.findViewById(R.id.ll_item).findViewById(R.id.tv_opinion);
        assertTrue(opinion.getText().toString(), opinion.getText().toString().contains("Measure again"));
        long at = pageValue(page, "auditHistory").getJSONArray("data").getJSONObject(0).getLong("audit_at");
        String when = ((TextView) history.findViewById(R.id.ll_item).findViewById(R.id.tv_date)).getText().toString();
        assertTrue(when, when.endsWith(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date(at)))); // the review time
    }

    @Test
    public void aPhotoTasksPhotosAreUploadedAndSent() throws Exception {
        WebViewUi ui = taskPage(FromStart.signIn(FromStart.ALICE, FromStart.ALICE_PWD), 0);
        BbsPlaceTaskTest.deviceAtZhongguancun();
        File dir = Files.createTempDirectory("shop").toFile();
        File front = BbsPlaceTaskTest.photo(dir, "front.jpg"), door = BbsPlaceTaskTest.photo(dir, "door.jpg");
        AppsFromStartTest.pageCalls(ui.findViewById(R.id.show_webview), "bbs.processSubTask", new JSONObject().put("taskInfo", pageValue(page, "taskInfo")), "JS_CB_2");
        BBSImgTaskActivity photos = (BBSImgTaskActivity) FromStart.next(ui);

        // the grid's "add" cell -> "from the album" -> the album gives the two photos
        Dialog before = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        View add = photos.findViewById(R.id.rootView);
        assertTrue("the add cell shows", shown(add));
        add.performClick();
        Dialog menu = FromStart.dialogAfter(before);
        ListView items = menu.findViewById(R.id.msg_menu_list);
        FromStart.withText(items.getAdapter().getView(1, null, items), photos.getString(R.string.chatmedia_photo_label)).performClick();
        Intent album = shadowOf(photos).getNextStartedActivityForResult().intent;
        shadowOf(photos).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra("picture_picken_data", new String[] {front.getPath(), door.getPath()}));
        boolean ready = FromStart.until(() -> BbsPlaceTaskTest.placed(BbsPlaceTaskTest.images(photos))
                && BbsPlaceTaskTest.images(photos).stream().allMatch(i -> i.uid == null || (!i.isTemp && i.state != 1 && i.state != 3)));
        assertTrue("the photos are placed and uploaded: " + BbsPlaceTaskTest.images(photos), ready);

        photos.findViewById(R.id.btn_next).performClick();
        assertTrue(FromStart.until(photos::isFinishing));
        JSONArray sent = subReply(611).getJSONArray("data");
        assertEquals(2, sent.length());
        for (int i = 0; i < sent.length(); i++) {
            assertTrue(sent.getJSONObject(i).toString(), sent.getJSONObject(i).getString("src").startsWith("http")
                    && sent.getJSONObject(i).getString("address").contains("Zhongguancun"));
        }
    }

    @Test
    public void aCheckInTaskSendsThePlaceTheDeviceIsAt() throws Exception {
        WebViewUi ui = taskPage(FromStart.signIn(FromStart.ALICE, FromStart.ALICE_PWD), 2);
        BbsPlaceTaskTest.deviceAtZhongguancun();
        AppsFromStartTest.pageCalls(ui.findViewById(R.id.show_webview), "bbs.processSubTask", new JSONObject().put("taskInfo", pageValue(page, "taskInfo")), "JS_CB_2");
        BBSGeoTaskActivity checkIn = (BBSGeoTaskActivity) FromStart.next(ui);

        // "check in" -> the place screen finds where the device is; its Cancel goes back with no place, its Confirm with the place
        tap(checkIn, R.string.uc_bbs_get_location);
        Activity left = FromStart.next(checkIn);
        FromStart.tap(left, "Cancel");
        assertTrue(left.isFinishing() && shadowOf(left).getResultIntent() == null);
        tap(checkIn, R.string.uc_bbs_get_location);
        BBSGeoTaskLocActivity place = (BBSGeoTaskLocActivity) FromStart.next(checkIn);
        TextView address = place.findViewById(R.id.tv_addr);
        assertTrue(FromStart.until(() -> address.getText().toString().contains("Zhongguancun")));
        FromStart.tap(place, "Confirm");
        assertTrue(place.isFinishing());
        Intent asked = shadowOf(checkIn).getNextStartedActivityForResult().intent;
        shadowOf(checkIn).receiveResult(asked, shadowOf(place).getResultCode(), shadowOf(place).getResultIntent());

        checkIn.findViewById(R.id.btn_next).performClick();
        assertTrue(FromStart.until(checkIn::isFinishing));
        JSONObject sent = subReply(621).getJSONArray("data").getJSONObject(0);
        assertTrue(sent.toString(), sent.getString("address").contains("Zhongguancun") && sent.getJSONObject("location").getDouble("latitude") > 39.9);
    }

    @Test
    public void aCheckInConfirmedBeforeTheDeviceIsFoundShowsAndSendsNoPlace() throws Exception {
        WebViewUi ui = taskPage(FromStart.signIn(FromStart.ALICE, FromStart.ALICE_PWD), 2);
        // the app may use the location, but the device has not found where it is yet
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION,
                android.Manifest.permission.ACCESS_FINE_LOCATION);
        AppsFromStartTest.pageCalls(ui.findViewById(R.id.show_webview), "bbs.processSubTask", new JSONObject().put("taskInfo", pageValue(page, "taskInfo")), "JS_CB_2");
        BBSGeoTaskActivity checkIn = (BBSGeoTaskActivity) FromStart.next(ui);

        // "check in" -> the place screen, confirmed at once: the check-in shows no place, and Next sends none
        tap(checkIn, R.string.uc_bbs_get_location);
        BBSGeoTaskLocActivity place = (BBSGeoTaskLocActivity) FromStart.next(checkIn);
        FromStart.tap(place, "Confirm");
        Intent asked = shadowOf(checkIn).getNextStartedActivityForResult().intent;
        shadowOf(checkIn).receiveResult(asked, shadowOf(place).getResultCode(), shadowOf(place).getResultIntent());
        FromStart.idle();
        assertTrue("no place shows", !checkIn.findViewById(R.id.fl_map).isShown()
                && checkIn.getString(R.string.uc_bbs_get_location).equals(((TextView) checkIn.findViewById(R.id.tv_tip)).getText().toString()));
        checkIn.findViewById(R.id.btn_next).performClick();
        assertTrue(FromStart.until(checkIn::isFinishing));
        assertTrue("no place is sent", subReply(621) == null);
    }

    /** The device's microphone: what it hears while the app records is a short AMR file of three seconds; a recorder not recording (stopped or released) has no level to read. */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        static final byte[] HEARD = { '#', '!', 'A', 'M', 'R', '\n', 0x3c, 0x48, 0x77, 0x44, 0x3c, 0x55, 0x00, 0x12 };

        @Implementation
        protected int getMaxAmplitude() {
            if (getState() != STATE_RECORDING) {
                throw new IllegalStateException();
            }
            return 1200;
        }

        @Override
        @Implementation
        protected void stop() {
            super.stop();
            try {
                Files.write(new File(getOutputPath()).toPath(), HEARD);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            ShadowMediaMetadataRetriever.addMetadata(getOutputPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        }
    }

    @Test
    @Config(shadows = Microphone.class)
    public void aLongTextIsCutToItsLimitAndRecordingsGoUpWithTheirLengthInALongTextAndAsAnAudioTask() throws Exception {
        WebViewUi ui = taskPage(FromStart.signIn(FromStart.ALICE, FromStart.ALICE_PWD), 3);
        BbsPlaceTaskTest.deviceAtZhongguancun();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        AppsFromStartTest.pageCalls(ui.findViewById(R.id.show_webview), "bbs.processSubTask", new JSONObject().put("taskInfo", pageValue(page, "taskInfo")), "JS_CB_2");

        // the long text: past its 40 characters the count says so, and only the first 40 are sent
        Activity notes = FromStart.next(ui);
        assertEquals(BBSLongTxtTaskActivity.class, notes.getClass());
        String said = "Sales are up; the shelf by the door is too small for us.";
        ((EditText) notes.findViewById(R.id.et_info)).setText(said);
        assertEquals(said.length() + "/40", ((TextView) notes.findViewById(R.id.tv_txt_num)).getText().toString());
        notes.findViewById(R.id.btn_next).performClick();
        Activity voice = FromStart.next(notes);
        assertEquals(BBSAudioTaskActivity.class, voice.getClass());
        String kept = subReply(631).getJSONArray("data").getJSONObject(0).getString("content");
        assertTrue(kept, kept.contains("\"" + said.substring(0, 40) + "\"") && !kept.contains(said.substring(0, 41)));

        // the recording: started, stopped and saved by the controls shown, uploaded; sent with its length by the Next shown under the panel
        View record = voice.findViewById(R.id.ic_start_rec), stop = voice.findViewById(R.id.ic_stop_rec), save = voice.findViewById(R.id.ic_save);
        assertTrue("record shows", shown(record));
        record.performClick();
        FromStart.idle();
        assertTrue("stop and save show", shown(stop) && shown(save) && !record.isShown());
        stop.performClick();
        save.performClick();
        TextView state = voice.findViewById(R.id.tv_state);
        assertTrue(FromStart.until(() -> voice.getString(R.string.uc_common_saved).equals(state.getText().toString())
                && state.getVisibility() == View.VISIBLE && voice.findViewById(R.id.ll_del).getVisibility() == View.VISIBLE));
        ShadowMediaMetadataRetriever.addMetadata(((BBSAudioBar) voice.findViewById(R.id.audio_bar)).getUrl(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000"); // the joined take lasts what was heard
        tap(voice, R.string.common_next_btn_title);
        Activity details = FromStart.next(voice);
        assertEquals(BBSLongTxtTaskActivity.class, details.getClass());
        JSONObject sent = subReply(632).getJSONArray("data").getJSONObject(0);
        assertEquals(3000, sent.getInt("duration"));
        assertEquals(new String(Microphone.HEARD, java.nio.charset.StandardCharsets.UTF_8), AppsFromStartTest.fetch(sent.getString("src")));

        // the long text with media: a recording made from its media bar goes up and stands in the text after what was typed
        EditText text = details.findViewById(R.id.et_info);
        assertEquals("Write your answer; add photos, recordings or files with the icons below", text.getHint().toString());
        View noCount = FromStart.withText(details.getWindow().getDecorView(), "0/0");
        assertTrue("no 0/0 under the field", noCount == null || !noCount.isShown());
        text.setText("The manager says:");
        text.setSelection(text.length());
        text.performClick();
        BbsFromStartTest.tap(details, details.findViewById(R.id.iv_audio)); // in the bar under the field
        View panel = details.findViewById(R.id.panel_audio);
        assertTrue("the panel's record shows", shown(panel.findViewById(R.id.ic_start_rec)));
        panel.findViewById(R.id.ic_start_rec).performClick();
        assertTrue("the panel's save shows", shown(panel.findViewById(R.id.ic_save)));
        panel.findViewById(R.id.ic_save).performClick();
        assertTrue(FromStart.until(() -> text.getText().toString().contains("\"type\":\"audio\"")));
        details.findViewById(R.id.btn_next).performClick();
        assertTrue(FromStart.until(details::isFinishing));
        JSONArray rich = new JSONArray(subReply(633).getJSONArray("data").getJSONObject(0).getString("content"));
        assertEquals("The manager says:", rich.getJSONObject(0).getJSONObject("data").getString("text"));
        JSONObject said2 = rich.getJSONObject(1).getJSONObject("data");
        assertEquals(3000, said2.getInt("duration"));
        assertEquals(new String(Microphone.HEARD, java.nio.charset.StandardCharsets.UTF_8), AppsFromStartTest.fetch(said2.getString("src")));
    }

    @Test
    @Config(shadows = Microphone.class)
    public void aRecordingResetAtOnceLeavesNoCheckOfTheMicrophoneRunning() throws Exception {
        List<Throwable> crashes = new java.util.concurrent.CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e)); // what would end the app's process
        try {
            BbsPlaceTaskTest.deviceAtZhongguancun();
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
            BBSSubTask sub = new BBSSubTask();
            sub.id = 641;
            sub.title = "The shop's greeting";
            sub.type = "audio";
            BBSTaskHelper.getInstance().getSubTasks().add(sub);
            Activity voice = Robolectric.buildActivity(BBSAudioTaskActivity.class,
                    new Intent().putExtra(BbsSubTaskBaseActivity.EXTRA_SUB_TASK_ID, 641L)).setup().visible().get();
            voice.findViewById(R.id.ic_start_rec).performClick();
            FromStart.idle();
            assertTrue("reset shows", shown(voice.findViewById(R.id.rl_reset)));
            voice.findViewById(R.id.rl_reset).performClick(); // before the app's 0.8 s check of the microphone has ended
            Thread.sleep(1500);
            FromStart.idle();
            assertEquals("[]", crashes.toString());
            assertTrue("record shows again", shown(voice.findViewById(R.id.ic_start_rec)));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    /** A short clip (mp4) and its thumbnail (a JPEG, Base64), as the camera screen hands them back. */
    private static MediaContent shotVideo(File dir) throws Exception {
        File mp4 = new File(dir, "walk.mp4");
        int made;
        try {
            made = new ProcessBuilder("ffmpeg", "-nostdin", "-loglevel", "error", "-f", "lavfi", "-i", "color=c=green:s=64x48:d=2",
                    "-pix_fmt", "yuv420p", mp4.getPath()).inheritIO().start().waitFor();
        } catch (java.io.IOException noFfmpeg) {
            made = -1;
        }
        Assume.assumeTrue("ffmpeg makes the clip", made == 0);
        MediaContent clip = new MediaContent();
        clip.media_type = ChatMediaType.MediaTypeVideo;
        clip.media_down_url = mp4.getPath();
        clip.media_filesize = (int) mp4.length();
        clip.media_duration = 2;
        clip.media_thumb = Base64.getEncoder().encodeToString(Files.readAllBytes(BbsPlaceTaskTest.photo(dir, "walk.jpg").toPath()));
        return clip;
    }

    @Test
    public void aVideoLeftWhileItUploadsIsSavedInTheBackgroundAndTheScoreIsSent() throws Exception {
        WebViewUi ui = taskPage(FromStart.signIn(FromStart.ALICE, FromStart.ALICE_PWD), 4);
        BbsPlaceTaskTest.deviceAtZhongguancun();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO);
        MediaContent clip = shotVideo(Files.createTempDirectory("walk").toFile());
        byte[] shot = Files.readAllBytes(new File(clip.media_down_url).toPath());
        AppsFromStartTest.pageCalls(ui.findViewById(R.id.show_webview), "bbs.processSubTask", new JSONObject().put("taskInfo", pageValue(page, "taskInfo")), "JS_CB_2");

        // the camera gives the clip; its upload is handed to the upload service
        BBSVideoTaskActivity video = (BBSVideoTaskActivity) FromStart.next(ui);
        tap(video, R.string.im_chat_media_video_capture_label);
        Intent camera = shadowOf(video).getNextStartedActivityForResult().intent;
        shadowOf(video).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("extra_media_content", clip));
        Intent upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (upload != null && !BBSUploadService.class.getName().equals(upload.getComponent().getClassName())) {
            upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(); // the services the sign-in started
        }
        assertTrue("the upload service is started", upload != null);

        // left before the upload ends, the screen asks; told to go on, the next sub-task shows
        Dialog before = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        video.findViewById(R.id.btn_next).performClick();
        Dialog ask = FromStart.dialogAfter(before);
        View goOn = FromStart.withText(ask.getWindow().getDecorView(), video.getString(R.string.common_confirm_btn_title));
        while (!goOn.hasOnClickListeners()) {
            goOn = (View) goOn.getParent();
        }
        goOn.performClick();
        Activity score = FromStart.next(video);
        assertEquals(BBSScoreTaskActivity.class, score.getClass());

        // the service uploads the clip and saves it as the reply, with the place it was shot at
        Robolectric.buildService(BBSUploadService.class, upload).create().startCommand(0, 1);
        assertTrue(FromStart.until(() -> subReply(641) != null));
        JSONObject saved = subReply(641).getJSONArray("data").getJSONObject(0);
        assertEquals(2000, saved.getInt("duration"));
        assertTrue(saved.toString(), saved.getString("address").contains("Zhongguancun"));
        assertEquals(new String(shot, StandardCharsets.UTF_8), AppsFromStartTest.fetch(saved.getString("src")));

        // the score: the fourth star tapped twice clears it, a third time gives four
        android.view.ViewGroup stars = score.findViewById(R.id.rating_bar);
        stars.getChildAt(3).performClick();
        stars.getChildAt(3).performClick();
        assertEquals(0, ((com.sellelor.uc.view.RatingBarView) stars).getFillCount());
        stars.getChildAt(3).performClick();
        score.findViewById(R.id.btn_next).performClick();
        assertTrue(FromStart.until(score::isFinishing));
        assertEquals(4, subReply(642).getJSONArray("data").getJSONObject(0).getInt("value"));
    }

    @Test
    public void aFileTaskSendsAFilePickedFromTheCloudDrive() throws Exception {
        WebViewUi ui = taskPage(FromStart.signIn(FromStart.ALICE, FromStart.ALICE_PWD), 5);
        BbsPlaceTaskTest.deviceAtZhongguancun();
        assertTrue(FromStart.until(() -> CloudFileManager.getInstance().isAuthorized())); // the drive's sign-on the UC sign-in starts
        AppsFromStartTest.pageCalls(ui.findViewById(R.id.show_webview), "bbs.processSubTask", new JSONObject().put("taskInfo", pageValue(page, "taskInfo")), "JS_CB_2");
        BBSFileTaskActivity files = (BBSFileTaskActivity) FromStart.next(ui);

        // "add" opens the drive's picker: Alice's library, then its diagram, confirmed
        tap(files, R.string.add_file);
        FolderActivity picker = (FolderActivity) FromStart.next(files);
        MountListAdapter mounts = BbsFromStartTest.field(picker, "mountAdapter");
        int[] at = {-1, -1};
        assertTrue(FromStart.until(() -> {
            for (int s = 0; s < mounts.getSectionCount(); s++) {
                for (int p = 0; p < mounts.getCountForSection(s); p++) {
                    if ("Alice Chen's files".equals(((CompareMount) mounts.getItem(s, p)).getLibraryName())) {
                        at[0] = s;
                        at[1] = p;
                    }
                }
            }
            return at[0] >= 0;
        }));
        picker.onItemClick(null, null, at[0], at[1], 0);
        ListView list = picker.findViewById(com.velvovik.cloud.R.id.list);
        int[] row = {-1};
        assertTrue(FromStart.until(() -> {
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                if (item instanceof FileData && "diagram.png".equals(((FileData) item).getFileName())) {
                    row[0] = i;
                }
            }
            return row[0] >= 0;
        }));
        Dialog before = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        list.getAdapter().getView(row[0], null, list).findViewById(com.velvovik.cloud.R.id.folder_item_add_btn).performClick();
        ((MaterialDialog) FromStart.dialogAfter(before)).getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(picker.isFinishing());
        Intent asked = shadowOf(files).getNextStartedActivityForResult().intent;
        shadowOf(files).receiveResult(asked, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        // the picked file is sent as a cloud file of the library
        files.findViewById(R.id.btn_next).performClick();
        assertTrue(FromStart.until(files::isFinishing));
        JSONObject sent = subReply(651).getJSONArray("data").getJSONObject(0);
        assertEquals("diagram.png", sent.getString("file_name"));
        assertEquals("cloud", sent.getString("type"));
        assertTrue(sent.toString(), sent.getLong("size") > 0 && new JSONObject(sent.getString("src")).getInt("mount_id") > 0);
    }
}
