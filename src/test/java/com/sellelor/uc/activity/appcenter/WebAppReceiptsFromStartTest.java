package com.sellelor.uc.activity.appcenter;

import static com.sellelor.uc.activity.appcenter.AppsFromStartTest.answer;
import static com.sellelor.uc.activity.appcenter.AppsFromStartTest.answered;
import static com.sellelor.uc.activity.appcenter.AppsFromStartTest.config;
import static com.sellelor.uc.activity.appcenter.AppsFromStartTest.fetch;
import static com.sellelor.uc.activity.appcenter.AppsFromStartTest.openApp;
import static com.sellelor.uc.activity.appcenter.AppsFromStartTest.pageCalls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.sellelor.uc.FromStart;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.chat.AlbumsActivity;
import com.sellelor.uc.activity.chat.ViewImageActivity;
import com.sellelor.uc.activity.common.WebViewUi;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * A web app's receipt photos and place from the program's start, in a process of its own: run before the
 * contact-picker test in one process, its screens left the picker's list empty.
 */
@RunWith(RobolectricTestRunner.class)
public class WebAppReceiptsFromStartTest {

    @After
    public void stopStandIns() {
        FromStart.stop(null);
        FromStart.endProcess();
    }

    @Test
    public void aWebAppsReceiptPhotosArePickedUploadedAndShownAndItLearnsWhereThePhoneIs() throws Exception {
        WebViewUi ui = openApp(FromStart.signIn(FromStart.BOB, FromStart.BOB_PWD));
        WebView web = ui.findViewById(R.id.show_webview);
        assertTrue(config(web, "JS_CB_1").contains("success"));
        BbsPlaceTaskTest.deviceAtZhongguancun();
        File dir = Files.createTempDirectory("receipts").toFile();
        File taxi = BbsPlaceTaskTest.photo(dir, "taxi.jpg"), hotel = BbsPlaceTaskTest.photo(dir, "hotel.jpg");

        // "Add receipts": the album gives two photos, the page gets their paths
        pageCalls(web, "bee.chooseImage", new JSONObject().put("count", 2).put("sourceType", new JSONArray().put("album")), "JS_CB_2");
        Intent album = shadowOf(ui).getNextStartedActivityForResult().intent;
        assertEquals(AlbumsActivity.class.getName(), album.getComponent().getClassName());
        shadowOf(ui).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra("picture_picken_data", new String[] {taxi.getPath(), hotel.getPath()}));
        String picked = answer(web, "JS_CB_2").replace("\\", "");
        assertTrue(picked, picked.contains("success") && picked.contains(taxi.getPath()) && picked.contains(hotel.getPath()));

        // "Pick" with no size given: the album opens all the same, and the page gets the photo
        pageCalls(web, "bee.pickImage", new JSONObject().put("count", 1).put("sourceType", new JSONArray().put("album")), "JS_CB_PICK");
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(ui).getNextStartedActivityForResult();
        assertTrue("the album opens", pick != null && AlbumsActivity.class.getName().equals(pick.intent.getComponent().getClassName()));
        shadowOf(ui).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("picture_picken_data", new String[] {taxi.getPath()}));
        String pickedOne = answer(web, "JS_CB_PICK").replace("\\", "");
        assertTrue(pickedOne, pickedOne.contains("success") && pickedOne.contains(taxi.getPath()));

        // a path that is no photo is refused; each photo goes up to the file server, its id and address come back,
        // and comes down again by its id
        pageCalls(web, "bee.uploadImage", new JSONObject().put("localPath", new File(dir, "none.jpg").getPath()), "JS_CB_3");
        assertTrue(answer(web, "JS_CB_3").contains("fail"));
        Files.write(hotel.toPath(), "hotel".getBytes(StandardCharsets.UTF_8), java.nio.file.StandardOpenOption.APPEND); // not the taxi's bytes
        String url = null;
        for (File photo : new File[] {taxi, hotel}) {
            pageCalls(web, "bee.uploadImage", new JSONObject().put("localPath", photo.getPath()), "JS_CB_UP_" + photo.getName());
            String up = answer(web, "JS_CB_UP_" + photo.getName());
            url = url == null ? answered(up, "url") : url;
            pageCalls(web, "bee.downloadImage", new JSONObject().put("serverId", answered(up, "serverId")), "JS_CB_DOWN_" + photo.getName());
            String down = answered(answer(web, "JS_CB_DOWN_" + photo.getName()), "localPath");
            org.junit.Assert.assertArrayEquals(down, Files.readAllBytes(photo.toPath()), Files.readAllBytes(new File(down).toPath()));
        }

        // shown in the image viewer from the file server
        pageCalls(web, "bee.previewImage", new JSONObject().put("urls", new JSONArray().put(url)).put("currentIndex", 0), "JS_CB_5");
        assertTrue(answer(web, "JS_CB_5").contains("success"));
        Intent viewer = shadowOf(ui).getNextStartedActivity();
        assertEquals(ViewImageActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(url, ((com.sellelor.uc.thrift.MediaContent) ((java.util.List<?>) viewer.getSerializableExtra("extra_media_content_list")).get(0)).media_down_url);
        assertEquals(new String(Files.readAllBytes(taxi.toPath()), StandardCharsets.UTF_8), fetch(url)); // what the viewer gets is the photo

        // "Where am I": the phone's place
        pageCalls(web, "bee.getLocation", new JSONObject().put("type", "wgs84"), "JS_CB_6");
        String at = answer(web, "JS_CB_6");
        assertEquals(39.9836, Double.parseDouble(answered(at, "latitude")), 0.01);
        assertEquals(116.3162, Double.parseDouble(answered(at, "longitude")), 0.01);
    }
}
