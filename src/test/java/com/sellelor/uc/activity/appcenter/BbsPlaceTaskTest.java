package com.sellelor.uc.activity.appcenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.os.Looper;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.biz.appcenter.BBSImage;
import com.sellelor.uc.adapter.BbsImageAdapter;
import com.sellelor.uc.biz.appcenter.BBSSubTask;
import com.sellelor.uc.biz.appcenter.BBSTaskHelper;
import com.sellelor.uc.biz.settings.UserInfo;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A BBS photo task places each added photo: an album photo by the position in its EXIF tags, a
 * photo without them by the device's position, each the address of the nearest seeded place.
 */
@RunWith(RobolectricTestRunner.class)
public class BbsPlaceTaskTest {

    @After
    public void tearDown() {
        BBSTaskHelper.getInstance().getSubTasks().clear();
    }

    static File photo(File dir, String name) throws Exception {
        File jpg = new File(dir, name);
        int made;
        try {
            made = new ProcessBuilder("ffmpeg", "-nostdin", "-loglevel", "error", "-f", "lavfi", "-i",
                    "color=c=blue:s=64x48", "-frames:v", "1", jpg.getPath()).inheritIO().start().waitFor();
        } catch (java.io.IOException noFfmpeg) {
            made = -1;
        }
        Assume.assumeTrue("ffmpeg makes the photo", made == 0);
        return jpg;
    }

    /** The images of the task's photo grid (its header wraps the images' adapter). */
    static java.util.List<BBSImage> images(BBSImgTaskActivity activity) {
        Object grid = ((android.widget.AdapterView<?>) activity.findViewById(R.id.gridView)).getAdapter();
        if (grid instanceof android.widget.WrapperListAdapter) {
            grid = ((android.widget.WrapperListAdapter) grid).getWrappedAdapter();
        }
        return ((BbsImageAdapter) grid).getImages();
    }

    static boolean placed(java.util.List<BBSImage> images) {
        int n = 0;
        for (BBSImage image : images) {
            if (image.address != null && image.address.contains(",")) {
                n++;
            }
        }
        return n == 2;
    }

    /** The app may use the camera, location and storage; the device stands by Zhongguancun Plaza, Beijing, with room for the compressed photos. */
    static void deviceAtZhongguancun() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.98360);
        here.setLongitude(116.31620);
        here.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(here);

        org.robolectric.shadows.ShadowStatFs.registerStats(new File(com.sellelor.uc.base.common.DirectoryManager.getImageDir()), 100000, 100000, 100000);
    }

    @Test
    public void addedPhotosArePlacedAtTheNearestSeededPlace() throws Exception {
        UserInfo me = new UserInfo();
        me.contacterId = 1001;
        me.name = "Alice Chen";
        MyApplication.getInstance().setUser(me);
        deviceAtZhongguancun();

        File dir = Files.createTempDirectory("bbs").toFile();
        // taken at Lujiazui Tower, Shanghai (31.2398 N, 121.4997 E)
        File shanghai = photo(dir, "shanghai.jpg");
        ExifInterface exif = new ExifInterface(shanghai.getPath());
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, "31/1,14/1,2328/100");
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "N");
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, "121/1,29/1,5892/100");
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "E");
        exif.setAttribute(ExifInterface.TAG_DATETIME, "2026:12:01 10:30:00");
        exif.saveAttributes();
        File plain = photo(dir, "plain.jpg");

        BBSSubTask sub = new BBSSubTask();
        sub.id = 501;
        sub.title = "Shop front photos";
        sub.type = "image";
        BBSTaskHelper.getInstance().getSubTasks().add(sub);
        BBSImgTaskActivity activity = Robolectric.buildActivity(BBSImgTaskActivity.class,
                new Intent().putExtra(BbsSubTaskBaseActivity.EXTRA_SUB_TASK_ID, 501L)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // the album returns the two photos
        Intent picked = new Intent().putExtra("picture_picken_data", new String[] {shanghai.getPath(), plain.getPath()});
        activity.onActivityResult(100, Activity.RESULT_OK, picked);
        java.util.List<BBSImage> images = images(activity);
        for (int i = 0; i < 200 && !placed(images); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();

        // besides the grid's "add" cell (no photo), the two photos, in either order
        assertEquals(3, images.size());
        for (BBSImage image : images) {
            if (image.uid == null) {
                continue;
            } else if (image.latitude < 35) {
                assertEquals("Pudong New Area, 100 Century Avenue", image.address);
                assertEquals(121.4997, image.longitude, 1e-4);
            } else {
                assertEquals("Haidian District, 27 Zhongguancun Street", image.address);
                assertEquals(39.9836, image.latitude, 1e-4);
            }
        }
    }
}
