package com.velvovik.cloud.activitys;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.velvovik.cloud.R;
import com.velvovik.cloud.fragment.FileListFragment;
import com.velvovik.library.activitys.BaseActivity;

/**
 * One favourites list ("collect_type", 1 to 6): hosts FileListFragment in that mode.
 */
public class FileCollectActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout holder = new FrameLayout(this);
        holder.setId(R.id.fragment_holder);
        setContentView(holder);
        setTitle(getString(R.string.lib_menu_favorite));

        FileListFragment fragment = FileListFragment.newInstance();
        fragment.setMode(getIntent().getIntExtra("collect_type", 1));
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder, fragment).commit();
    }
}
