/*
 * Shows a grid of chat action menus (conference, photo, shoot, audio call and cloud) and passes
 * each tap to a MediaMenuClickListener. Construction inflates the layout, connects the GridView to
 * a ChatMediaPanelAdapter and loads all five default menus. setFuncConfig or setMenuListData can
 * replace that set later. Every replacement goes through updateMenuData, which drops empty lists,
 * sets the column count and hands the list to the adapter. The adapter sorts the list by id, so a
 * menu's grid position follows its id rather than the order it was added.
 */
package com.sellelor.library.im.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.sellelor.base.log.AppLog;
import com.sellelor.base.util.CollectionUtils;
import com.sellelor.library.im.ImResources;
import com.sellelor.library.im.config.FuncConfig;
import com.sellelor.library.im.listener.MediaMenuClickListener;
import com.sellelor.library.im.media.SelectForWhat;

import java.util.ArrayList;
import java.util.List;

public class ChatMediaPanel extends LinearLayout {
    private static final String TAG = "ChatMediaPanel";
    private Context mContext;

    private GridView gridView;
    private ChatMediaPanelAdapter adapter;
    private MediaMenuClickListener menuClickListener;
    private FuncConfig funcConfig;
    private String curShootFileName;
    private SmileyPanel smileyPanel;
    private SelectForWhat selectForWhat;
    private boolean onlyPicture;

    /**
     * The five default menus are kept in fields so configMenuData can choose among these same
     * objects instead of building new ones.
     */
    private MediaMenu confChatMedia;
    private MediaMenu shootChatMedia;
    private MediaMenu photoChatMedia;
    private MediaMenu cloudChatMedia;
    private MediaMenu callChatMedia;

    public ChatMediaPanel(Context context) {
        this(context, null);
    }

    public ChatMediaPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        // Inflating into this view must happen before initGridView, whose findViewById searches
        // the inflated layout; initGridView must in turn run before initData, because
        // updateMenuData uses both the grid and the adapter.
        LayoutInflater.from(context).inflate(ImResources.layout.im_chat_media_panel, this, true);

        initGridView();
        initData();
    }

    public ChatMediaPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        LayoutInflater.from(context).inflate(ImResources.layout.im_chat_media_panel, this, true);

        initGridView();
        initData();
    }

    public void setMenuListData(List<MediaMenu> menuList) {
        // Null or empty input is logged and ignored, so the current menu stays on screen. A
        // non-empty list is kept by the adapter and sorted in place by id, so the caller's list is
        // reordered.
        if (CollectionUtils.isEmpty(menuList)) {
            AppLog.warn(TAG, "Invalid params of menuList empty: %s", menuList);
            return;
        }
        updateMenuData(menuList);
    }

    private void initData() {
        List<MediaMenu> list = new ArrayList<>();
        // Ids 1 to 5 fix the display order after the adapter sorts: conference, photo, shoot,
        // call, cloud.
        confChatMedia = new MediaMenu(1, ImResources.drawable.im_app_panel_conf, ImResources.string.im_chat_media_conf_label);
        list.add(confChatMedia);
        photoChatMedia = new MediaMenu(2, ImResources.drawable.im_app_panel_pic, ImResources.string.im_chat_media_photo_label);
        list.add(photoChatMedia);
        shootChatMedia = new MediaMenu(3, ImResources.drawable.im_app_panel_video, ImResources.string.im_chat_media_shoot_label);
        list.add(shootChatMedia);
        callChatMedia = new MediaMenu(4, ImResources.mipmap.app_panel_phone_call, ImResources.string.im_chat_media_audiocall_label);
        list.add(callChatMedia);
        cloudChatMedia = new MediaMenu(5, ImResources.drawable.im_app_panel_cloud, ImResources.string.im_chat_media_cloud_label);
        list.add(cloudChatMedia);
        updateMenuData(list);
    }

    private void initGridView() {
        gridView = (GridView) findViewById(ImResources.id.gridView);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the adapter's id-sorted list, so it returns the item the
                // grid drew in that cell.
                MediaMenu menu = adapter.getItem(position);
                AppLog.info(TAG, "onItemClick->menu: %s", menu);
                if (menuClickListener != null) {
                    menuClickListener.onMenuItemClick(menu);
                }
            }
        });
        adapter = new ChatMediaPanelAdapter(mContext);
        gridView.setAdapter(adapter);
    }

    public MediaMenuClickListener getMenuClickListener() {
        return menuClickListener;
    }

    public void setMenuClickListener(MediaMenuClickListener menuClickListener) {
        this.menuClickListener = menuClickListener;
    }

    public boolean isAvailable() {
        // Counts through the adapter's overridden getCount; construction loads five defaults and
        // updateMenuData never passes an empty list on.
        return !adapter.isEmpty();
    }

    public String getCurShootFileName() {
        return curShootFileName;
    }

    public void setCurShootFileName(String curShootFileName) {
        this.curShootFileName = curShootFileName;
    }

    public SmileyPanel getSmileyPanel() {
        return smileyPanel;
    }

    public void setSmileyPanel(SmileyPanel smileyPanel) {
        this.smileyPanel = smileyPanel;
    }

    public void setSelectForWhat(SelectForWhat selectForWhat) {
        this.selectForWhat = selectForWhat;
    }

    public FuncConfig getFuncConfig() {
        return funcConfig;
    }

    public void setFuncConfig(FuncConfig funcConfig) {
        this.funcConfig = funcConfig;
        // Rebuilds right away so the grid follows the newest config; passing null keeps the menu
        // that is already shown.
        configMenuData();
    }

    public boolean isOnlyPicture() {
        return onlyPicture;
    }

    private void configMenuData() {
        if (funcConfig == null)
            return;
        // Insertion order does not matter here, because the adapter sorts by id. Example: with
        // only cloudEnabled and confEnabled set, the list is [cloud, conf] and is shown as conf
        // (id 1) then cloud (id 5) in two columns.
        List<MediaMenu> list = new ArrayList<>(2);
        if (funcConfig.cloudEnabled) {
            list.add(cloudChatMedia);
        }
        // Photo needs media plus album or image; shoot, below, needs media plus camera or video.
        if (funcConfig.mediaEnabled && (funcConfig.albumEnabled || funcConfig.imageEnabled)) {
            list.add(photoChatMedia);
        }
        if (funcConfig.mediaEnabled && (funcConfig.cameraEnabled || funcConfig.videoEnabled)) {
            list.add(shootChatMedia);
        }

        if (funcConfig.audioCallEnabled) {
            list.add(callChatMedia);
        }
        if (funcConfig.confEnabled) {
            list.add(confChatMedia);
        }
        // If every flag is off the list is empty, and updateMenuData keeps the previous menu
        // instead of clearing the grid.
        updateMenuData(list);
    }

    private void updateMenuData(List<MediaMenu> menuList) {
        if (menuList.isEmpty()) {
            AppLog.warn(TAG, "invalid params of menuList empty");
            return;
        }
        // The column count equals the item count, capped at four: three items give three columns,
        // and five items give four columns over two rows.
        int cols = menuList.size() <= 4 ? menuList.size() : 4;
        gridView.setNumColumns(cols);
        adapter.setDataSet(menuList);
    }

    public MediaMenu getMenuItem(int index) {
        // The index points into the id-sorted list; an index outside 0 to count minus one throws
        // IndexOutOfBoundsException from List.get.
        return adapter.getItem(index);
    }

    /**
     * The id decides the grid position after sorting; imgId and txtId are resource ids that the
     * adapter passes to setImageResource and setText.
     */
    public static class MediaMenu {
        public int id;
        public int imgId;
        public int txtId;

        public MediaMenu(int id, int imgId, int txtId) {
            this.id = id;
            this.imgId = imgId;
            this.txtId = txtId;
        }

        @Override
        public String toString() {
            return "MediaMenu{" +
                    "id=" + id +
                    ", imgId=" + imgId +
                    ", txtId=" + txtId +
                    '}';
        }
    }
}
