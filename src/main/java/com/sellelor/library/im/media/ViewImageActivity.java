package com.sellelor.library.im.media;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.sellelor.base.activity.SlidingBaseActivity;
import com.sellelor.base.db.DownloadPathManager;
import com.sellelor.base.local.DeviceUtil;
import com.sellelor.base.local.FileUtils2;
import com.sellelor.base.local.SoftCache;
import com.sellelor.base.touchgallery.GalleryWidget.BaseGalleryAdapter;
import com.sellelor.base.touchgallery.GalleryWidget.GalleryViewPager;
import com.sellelor.base.touchgallery.GalleryWidget.MediaPagerAdapter;
import com.sellelor.library.im.data.BaseData;
import com.sellelor.library.im.data.ImageData;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen viewer of the images of a chat: pages through every image message of the chat
 * (SoftCache "extra_media_data_list"), starting at the tapped one ("extra_data_item"). Remote
 * images are downloaded to their download path first. With "extra_auto_copy" the path of the
 * tapped image is copied to the clipboard once it is on the device. A tap closes the viewer.
 */
public class ViewImageActivity extends SlidingBaseActivity {
    private final List<ImageData> images = new ArrayList<ImageData>();
    private GalleryViewPager viewPager;
    private MediaPagerAdapter<ImageData> adapter;
    private ImageData copyPending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseData item = getIntent().getParcelableExtra("extra_data_item");
        boolean autoCopy = getIntent().getBooleanExtra("extra_auto_copy", false);
        collectImages(SoftCache.getInstance().get("extra_media_data_list"), item);

        viewPager = new GalleryViewPager(this);
        viewPager.setBackgroundColor(Color.BLACK);
        setContentView(viewPager, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        adapter = new MediaPagerAdapter<ImageData>(this, images) {
            @Override
            public String getMediaPathOrUrl(ImageData data) {
                return data.mediaDownUrl;
            }

            @Override
            public int getMediaType(ImageData data) {
                return MEDIA_TYPE_IMAGE;
            }

            @Override
            protected void onDownloaded(String url, String localPath) {
                copyIfPending(url, localPath);
            }
        };
        adapter.setLocalPathProvider(new BaseGalleryAdapter.LocalPathProvider<ImageData>() {
            @Override
            public String getLocalPath(ImageData data) {
                return getLocalImagePath(data);
            }
        });
        adapter.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(adapter);

        int index = item instanceof ImageData ? images.indexOf(item) : -1;
        if (index >= 0) {
            viewPager.setCurrentItem(index);
            if (autoCopy) {
                ImageData shown = images.get(index);
                String local = FileUtils2.isFilePath(shown.mediaDownUrl) ? shown.mediaDownUrl : getLocalImagePath(shown);
                if (FileUtils2.fileExists(local)) {
                    DeviceUtil.copyTextToClipboard(this, local);
                } else {
                    copyPending = shown;
                }
            }
        }
    }

    /** the image messages of the chat, or the tapped item alone when the list is missing */
    private void collectImages(Object cached, BaseData item) {
        if (cached instanceof List) {
            for (Object o : (List<?>) cached) {
                if (o instanceof ImageData) {
                    images.add((ImageData) o);
                }
            }
        }
        if (item instanceof ImageData && !images.contains(item)) {
            images.add((ImageData) item);
        }
    }

    private String getLocalImagePath(ImageData data) {
        return DownloadPathManager.getOrCreateLocalPath(data.mediaFileName, data.mediaDownUrl);
    }

    private void copyIfPending(String url, String localPath) {
        if (copyPending != null && url != null && url.equals(copyPending.mediaDownUrl)) {
            DeviceUtil.copyTextToClipboard(this, localPath);
            copyPending = null;
        }
    }
}
