/*
 * Base activity that wraps each subclass screen in a shared toolbar holder layout. Subclass
 * content goes into the holder's view_holder frame, and a custom title view replaces the action
 * bar title. Menu creation counts the visible items, plus the progress spinner when it is shown,
 * and pads the title text to match. Showing or hiding the spinner invalidates the menu, so that
 * padding is recomputed. Thumbnail loaders live in a keyed map, are paused and resumed with the
 * activity, and are all released on destroy. A menu SearchView can also be wired up: opening and
 * closing it hides or restores the other menu items and reaches an optional SearchCallback.
 */
package com.velvovik.library.activitys;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velvovik.library.CustomApplication;
import com.velvovik.library.ResourceIds.ColorIds;
import com.velvovik.library.ResourceIds.DimenIds;
import com.velvovik.library.ResourceIds.DrawableIds;
import com.velvovik.library.ResourceIds.LayoutIds;
import com.velvovik.library.ResourceIds.ViewIds;
import com.velvovik.library.fragment.ContentCallback;
import com.velvovik.library.imageutils.ThumbnailLoader;
import com.velvovik.library.util.Logger2;
import com.velvovik.library.util.MenuTintUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class BaseActivity extends AppCompatActivity {

    /**
     * Supplied by subclasses. While touch reporting is on, it receives ACTION_DOWN as what 0 and
     * ACTION_UP as what 1, with the touch x and y truncated to ints in arg1 and arg2. onDestroy
     * removes both message codes.
     */
    protected Handler handler;
    private boolean touchReportEnabled = false;
    private boolean reservedFlag = false;
    private int reservedCount = 0;
    /**
     * Read only in onCreate, so enableProgressSpinner takes effect only when called before
     * super.onCreate; otherwise progressBar stays null.
     */
    private boolean progressEnabled;
    private ProgressBar progressBar;
    /**
     * Created on the first createThumbnailLoader call and keyed by a caller-chosen name.
     * releaseThumbnailLoaders sets it back to null, so it may be null at any point.
     */
    private HashMap<String, ThumbnailLoader> thumbnailLoaders;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calls the superclass method directly because the overrides below inflate into the
        // view_holder frame, which exists only once this holder layout is in place.
        super.setContentView(LayoutIds.toolbar_acitvity_holder);
        Toolbar toolbar = findViewById(ViewIds.toolbar);
        setSupportActionBar(toolbar);
        if(progressEnabled){
            progressBar = findViewById(ViewIds.progress_spinner);
        }
        // Must follow setSupportActionBar, because getSupportActionBar returns the toolbar-backed
        // action bar only after that call.
        isMultiSelect();
    }

    protected void enableProgressSpinner(){
        progressEnabled = true;
    }

    @Override
    public void setContentView(int layoutResID) {
        // Clears whatever the frame held, so a second call swaps the content rather than stacking
        // it. This must run after super.onCreate: before the holder layout exists, the lookup is
        // null and removeAllViews throws NullPointerException.
        FrameLayout frameLayout = findViewById(ViewIds.view_holder);
        frameLayout.removeAllViews();
        LayoutInflater.from(this).inflate(layoutResID, (FrameLayout) findViewById(ViewIds.view_holder));
    }

    @Override
    public void setContentView(View view) {
        // Same precondition and replacement behaviour as the layout-id overload.
        FrameLayout frameLayout = findViewById(ViewIds.view_holder);
        frameLayout.removeAllViews();
        ((FrameLayout) findViewById(ViewIds.view_holder)).addView(view);
    }

    /**
     * Invalidating the menu re-runs onCreateOptionsMenu, which counts the spinner as one more slot
     * and re-pads the title. Without an enabled spinner, asking to show it throws
     * IllegalArgumentException, while hiding still hides any spinner view found in the layout.
     */
    public void setProgressVisible(boolean isVisible) {
        if (progressBar != null) {
            progressBar.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            supportInvalidateOptionsMenu();
        } else {
            if (isVisible) {
                throw new IllegalArgumentException("may not execute enableProgress() ");
            }
            View pb = findViewById(ViewIds.progress_spinner);
            if (pb != null) {
                pb.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 设置带居中标题的ActionBar
     */
    private void isMultiSelect() {
        // Turns on the back arrow with a custom icon and hides the built-in title in favour of a
        // custom view; setTitle and adjustTitlePadding later look up action_bar_title_tv inside
        // that view.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(DrawableIds.ic_actionbar_back);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(LayoutIds.base_actionbar_align_center_title_layout);
    }

    /**
     * count is the number of visible menu items, plus one for a visible spinner. minHeight is the
     * default action bar height and height is the title bar height, both in pixels. Zero gives
     * right padding minHeight; one gives right padding |minHeight − height|; two gives left
     * padding |minHeight − 2·height|. For example, 112 and 96 give right 16 for one item and left
     * 80 for two. Three or more leave the padding from the previous call unchanged.
     */
    private void adjustTitlePadding(int count) {
        LinearLayout layout = (LinearLayout) getSupportActionBar().getCustomView().findViewById(ViewIds.action_bar_ll);
        if (layout != null) {

            // Params are reset to MATCH_PARENT on every call, replacing whatever the inflated
            // layout declared.
            Toolbar.LayoutParams params = new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT,
                    Toolbar.LayoutParams.MATCH_PARENT);
            layout.setLayoutParams(params);
            int minHeight = getResources().getDimensionPixelSize(DimenIds.abc_action_bar_default_height_material);
            int height = getResources().getDimensionPixelSize(DimenIds.title_bar_height);
            View view = findViewById(ViewIds.progress_spinner);
            if (view != null && view.getVisibility() == View.VISIBLE) {
                count++;
            }
            if (count != 0) {
                switch (count) {
                    case 1:
                        layout.findViewById(ViewIds.action_bar_title_tv).setPadding(0, 0, Math.abs(minHeight - count * height), 0);
                        break;
                    case 2:
                        layout.findViewById(ViewIds.action_bar_title_tv).setPadding(Math.abs(minHeight - count * height), 0, 0, 0);
                        break;
                    default:
                        break;
                }
            } else {
                layout.findViewById(ViewIds.action_bar_title_tv).setPadding(0, 0, minHeight, 0);
            }
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // The built-in title is hidden, so besides keeping the activity title in step, the text is
        // also written into the custom title view; a missing custom or title view just skips that
        // step.
        super.setTitle(title);
        View view = getSupportActionBar().getCustomView();
        if (view != null) {
            TextView textView = view.findViewById(ViewIds.action_bar_title_tv);
            if (textView != null) {
                textView.setText(title);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Reports the pause to the application singleton and pauses the loaders currently in the
        // map; onResume undoes both in the same order.
        CustomApplication.getInstance().activityPaused();
        setThumbnailsPaused(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Afterwards the map is null; a later createThumbnailLoader would start a new map.
        releaseThumbnailLoaders();
        if (handler != null) {
            handler.removeMessages(0);
            handler.removeMessages(1);
            // Cleared so no further touch is posted after the pending down and up messages have
            // been dropped.
            touchReportEnabled = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        CustomApplication.getInstance().activityResumed();
        setThumbnailsPaused(false);
    }

    /**
     * 取得默认key为loader的ThumbnailLoader
     */
    public ThumbnailLoader getThumbnailLoader() {
        // Each call builds a new loader. An older loader under the same key is released as it
        // leaves the map.
        return createThumbnailLoader("loader", DimenIds.list_item_image_size);
    }

    /**
     * 创建ThumbnailLoader
     */
    public ThumbnailLoader createThumbnailLoader(String key, int dimenId) {
        // Thumbnail size is the pixel size of dimenId, and every loader is pointed at the same
        // ".thumbnail/" cache directory name.
        ThumbnailLoader loader = new ThumbnailLoader(this, getResources().getDimensionPixelSize(dimenId));
        loader.initDiskCache(this, ".thumbnail/");

        if (thumbnailLoaders == null) {
            thumbnailLoaders = new HashMap<>();
        }

        // Callers holding a loader must stop using it once they ask again for the same key,
        // because the map drops and releases it.
        ThumbnailLoader previous = thumbnailLoaders.put(key, loader);
        if (previous != null) {
            previous.release();
        }
        return loader;
    }

    /**
     * 释放加载器
     */
    private void releaseThumbnailLoaders() {
        if (thumbnailLoaders != null) {
            // Each entry is removed through the iterator while iterating, which avoids
            // ConcurrentModificationException; the emptied map is then discarded.
            Iterator iter = thumbnailLoaders.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, ThumbnailLoader> entry = (Map.Entry<String, ThumbnailLoader>) iter.next();
                ThumbnailLoader value = entry.getValue();
                value.release();
                iter.remove();
            }
            thumbnailLoaders = null;
        }
    }

    /**
     * 设置加载器状态 paused
     */
    private void setThumbnailsPaused(boolean paused) {
        // Only loaders already in the map are affected; a loader created later is not paused by an
        // earlier call.
        if (thumbnailLoaders != null) {
            Iterator iter = thumbnailLoaders.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, ThumbnailLoader> entry = (Map.Entry<String, ThumbnailLoader>) iter.next();
                ThumbnailLoader value = entry.getValue();
                value.setPaused(paused);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Items are tinted before counting, and the superclass result is passed through unchanged.
        MenuTintUtils.tintMenu(this, menu, ColorIds.theme_main_color);
        adjustTitleForMenu(menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Counts only visible items, so items hidden while search is open take no title space. For
     * example, three items with two hidden give a count of 1, which becomes 2 if the spinner
     * shows. A null menu is ignored.
     */
    public void adjustTitleForMenu(Menu menu) {
        if (menu != null) {
            int visibleCount = 0;
            for (int i = 0; i < menu.size(); i++) {
                if (menu.getItem(i).isVisible()) {
                    visibleCount++;
                }
            }
            adjustTitlePadding(visibleCount);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN and ACTION_UP are reported; moves and cancels are not. The event always
        // continues to the normal dispatch, so reporting never consumes a touch. handler must be
        // non-null whenever this flag is true.
        if (touchReportEnabled) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                Message message = new Message();
                message.arg1 = (int) ev.getX();
                message.arg2 = (int) ev.getY();
                message.what = 0;
                handler.sendMessage(message);
            } else if (ev.getAction() == MotionEvent.ACTION_UP) {
                Message message = new Message();
                message.arg1 = (int) ev.getX();
                message.arg2 = (int) ev.getY();
                message.what = 1;
                handler.sendMessage(message);
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        // The toolbar's back arrow finishes the activity rather than navigating to a parent.
        if (i == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Compared by identity, so only that exact navItem instance is left alone; every other item
     * gets the same visibility, whatever its previous state.
     */
    protected void setOtherItemsVisible(Menu menu, MenuItem navItem, boolean visible) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item != navItem) {
                item.setVisible(visible);
            }
        }
    }

    /**
     * Builds the tag FragmentPagerAdapter gives its pages: "android:switcher:" plus the pager view
     * id plus ":" plus the item id. pageIndex therefore matches only while the item id equals the
     * position. Returns null when that page has not been created yet, which is logged.
     */
    public Fragment getFragmentAt(int pageIndex) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("android:switcher:" + ViewIds.pager + ":" + pageIndex);

        if (fragment == null) {
            Logger2.log(BaseActivity.class.getSimpleName() + "getCurrentFragment instance get null,page index" + pageIndex);
            return null;
        }
        return fragment;
    }

    /**
     * item must carry a SearchView action view; otherwise nothing is wired and onSearchSetup is
     * not called. Clicking to open the search hides every other item, and closing it, detected
     * through the edit frame's visibility, restores them.
     */
    protected void setupSearchView(final MenuItem item, final Menu menu, String hint, SearchView.OnQueryTextListener listener, SearchCallback callback) {
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);

        if (searchView != null) {
            searchView.setOnQueryTextListener(listener);
            searchView.setQueryHint(hint);
            searchView.setOnSearchClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    setOtherItemsVisible(menu, item, false);
                    onSearchVisibilityChanged(true);
                }
            });

            View frame = searchView.findViewById(ViewIds.search_edit_frame);
            // The frame's visibility is read on every global layout pass, but acted on only when
            // it differs from the last value seen.
            frame.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                // −1 matches no View visibility, so the first layout pass always reports the
                // current state.
                int lastVisibility = -1;

                @Override
                public void onGlobalLayout() {
                    int visibility = frame.getVisibility();
                    if (visibility != lastVisibility) {
                        if (visibility == View.VISIBLE) {// 显示
                            // Opening only notifies the callback here, because the search click
                            // listener already hid the other items.
                            if (callback != null) {
                                callback.onSearchToggled(true);
                            }
                        } else {// 隐藏
                            // Safe without an enabled spinner, since hiding never throws. Skipped on
                            // the first pass, so a spinner shown at setup stays visible.
                            if (lastVisibility != -1) {
                                setProgressVisible(false);
                            }
                            setOtherItemsVisible(menu, item, true);

                            onSearchVisibilityChanged(false);

                            if (callback != null) {
                                callback.onSearchToggled(false);
                            }
                        }
                        lastVisibility = visibility;
                    }
                }
            });

            // Called once, after both listeners are attached.
            if (callback != null) {
                callback.onSearchSetup();
            }
        }
    }

    /**
     * 搜索框隐藏或者关闭回调
     *
     * @param isVisible 显示还是隐藏
     */
    protected void onSearchVisibilityChanged(boolean isVisible) {
        // The cast calls ContentCallback's own releaseThumbnailLoaders, not the private method of
        // the same name here, and only when search closes; opening does nothing unless a subclass
        // overrides this.
        if (this instanceof ContentCallback) {
            if (!isVisible) {
                ((ContentCallback) this).releaseThumbnailLoaders();
            }
        }
    }

    /**
     * Both divider variants get the same visibility, and whichever is absent from the layout is
     * skipped.
     */
    public void setDivideLinesVisible(boolean isVisible) {
        View lineA = findViewById(ViewIds.toolbar_divide_line_normal);
        if (lineA != null) {
            lineA.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }

        View lineB = findViewById(ViewIds.toolbar_divide_line_dark);
        if (lineB != null) {
            lineB.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * onSearchSetup runs once per setupSearchView call; onSearchToggled reports edit-frame
     * visibility changes, including the first layout pass.
     */
    public interface SearchCallback {

        /**
         * 初始化搜索框
         */
        void onSearchSetup();

        /**
         * 搜索框显示隐藏操作
         */
        void onSearchToggled(boolean isShow);
    }
}
