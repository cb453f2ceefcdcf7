/*
 * Shows one preview fragment in fragment_holder, chosen by the preview_file_type extra. The first
 * switch applies window settings that must come before super.onCreate: an overlay action bar for
 * images and a video theme for video. The second switch picks the fragment after the layout is
 * set, and an unknown type leaves the holder empty. Back presses are offered first to the note and
 * gknote fragments.
 */
package com.velvovik.cloud.activitys;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Window;

import com.velvovik.cloud.R;
import com.velvovik.cloud.fragment.DownloadFragment;
import com.velvovik.cloud.fragment.GalleryFragment;
import com.velvovik.cloud.fragment.GknoteFragment;
import com.velvovik.cloud.fragment.NotePreviewFragment;
import com.velvovik.cloud.fragment.PreviewFragment;
import com.velvovik.cloud.fragment.VideoPreviewFragment;
import com.velvovik.library.activitys.BaseActivity;

public class PreviewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String fileType = getIntent().getStringExtra("preview_file_type");

        switch (fileType) {
            case "image":
                supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
                break;
            case "video":
                setTheme(R.style.Theme_VideoPreview);
                break;
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.yk_activity_preview);

        switch (fileType) {
            case "doc":
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder, new PreviewFragment()).commit();
                break;
            case "image":
                // Images get a custom title view in the action bar, on top of the overlay
                // requested earlier.
                setDivideLinesVisible(false);
                getSupportActionBar().setDisplayShowCustomEnabled(true);
                getSupportActionBar().setCustomView(R.layout.yk_gallery_title_view);
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder, new GalleryFragment()).commit();
                break;
            case "video":
                setDivideLinesVisible(false);
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder, new VideoPreviewFragment()).commit();
                break;
            case "gknote":
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder, new GknoteFragment()).commit();
                break;
            case "txt":
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder, new NotePreviewFragment()).commit();
                break;
            case "unsupport_format":
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder, new DownloadFragment()).commit();
                break;
        }

    }

    @Override
    public void onBackPressed() {
        Fragment fragment;
        // Note and gknote fragments handle back themselves and stop the activity from closing. All
        // others fall through to the default.
        if ((fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_holder)) != null) {
            if (fragment instanceof NotePreviewFragment) {
                ((NotePreviewFragment) fragment).exitPreview();
                return;
            } else if (fragment instanceof GknoteFragment) {
                ((GknoteFragment) fragment).handleBackPressed();
                return;
            }
        }

        super.onBackPressed();
    }
}
