/*
 * Focusable popup whose content depends on the type code: 2 inflates a list with text-and-icon
 * rows, 3 a list with text rows, and 1 two clickable message buttons. Callers add PopupItem
 * entries, set a PopupActionListener and call show with an anchor view. show rebuilds the list
 * adapter only if items were added since the last build, then places the popup with its top edge
 * at the anchor's vertical midpoint, centered horizontally. List taps dismiss the popup and report
 * the item, position and type; button taps report the clicked view.
 */
package com.velvovik.library.popup;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velvovik.library.ResourceIds;

import java.util.ArrayList;

public class ContextPopupWindow extends PopupWindow implements View.OnClickListener {

    private ListView listView;
    private View collectView;
    private View atView;
    private Context context;
    /**
     * Items are only appended, in add order. A list position indexes straight into this list, and
     * the adapters read it live.
     */
    private ArrayList<PopupItem> items = new ArrayList<PopupItem>();
    protected final int maxVisibleItems = 10;
    private Rect anchorRect = new Rect();
    private final int[] anchorLocation = new int[2];
    private int gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
    private PopupActionListener listener;
    /**
     * Set by addItem and cleared when an adapter is built, so show recreates the adapter only
     * after new items arrive.
     */
    private boolean needsRefresh;
    /**
     * Chosen at construction. It selects the layout and the wiring, and is passed back unchanged
     * to onItemSelected.
     */
    private int type;
    private int screenWidth;
    private int screenHeight;

    public ContextPopupWindow(Context context, int width, int height, int type) {
        super();
        this.context = context;
        this.type = type;
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        screenWidth = wm.getDefaultDisplay().getWidth();
        screenHeight = wm.getDefaultDisplay().getHeight();
        setWidth(width);
        setHeight(height);
        // A non-null background lets outside taps and the back key dismiss the popup on older
        // Android releases.
        setBackgroundDrawable(new BitmapDrawable());
        // listView is only assigned for types 2 and 3, which is why show builds adapters only for
        // those types.
        if (type == 2) {
            setContentView(LayoutInflater.from(this.context).inflate(ResourceIds.LayoutIds.title_popup, null));
            initTitleList();
        } else if (type == 1) {
            setContentView(LayoutInflater.from(this.context).inflate(ResourceIds.LayoutIds.yk_message_popup, null));
            initMessageButtons();
        } else if (type == 3) {
            setContentView(LayoutInflater.from(this.context).inflate(ResourceIds.LayoutIds.yk_contact_popup, null));
            initContactList();
        }
        setAnimationStyle(ResourceIds.StyleIds.AnimHead);
    }

    private void initTitleList() {
        listView = (ListView) getContentView().findViewById(ResourceIds.ViewIds.title_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismisses first; with no listener set, a tap only closes the popup.
                ContextPopupWindow.this.dismiss();
                if (ContextPopupWindow.this.listener != null) {
                    ContextPopupWindow.this.listener.onItemSelected(items.get(position), position, type);
                }
            }
        });
    }

    private void initMessageButtons() {
        collectView = getContentView().findViewById(ResourceIds.ViewIds.message_popup_collect_ll);
        atView = getContentView().findViewById(ResourceIds.ViewIds.message_popup_at_ll);
        collectView.setOnClickListener(this);
        atView.setOnClickListener(this);
    }

    private void initContactList() {
        listView = (ListView) getContentView().findViewById(ResourceIds.ViewIds.contact_ent_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ContextPopupWindow.this.dismiss();

                if (ContextPopupWindow.this.listener != null) {
                    ContextPopupWindow.this.listener.onItemSelected(items.get(position), position, type);
                }
            }
        });
    }

    public void show(View anchor) {
        // 获取当前view在屏幕上的坐标
        anchor.getLocationOnScreen(anchorLocation);

        // 获取view的范围
        anchorRect.set(anchorLocation[0], anchorLocation[1], anchorLocation[0] + anchor.getWidth(), anchorLocation[1] + anchor.getHeight());

        //刷新item数据和状态
        if (needsRefresh) {
            // Type 1 has no list, so nothing is rebuilt and needsRefresh stays set.
            if (type == 2) {
                initCollectAdapter();
            } else if (type == 3) {
                initContactAdapter();
            }
        }

        //取得在窗口中的坐标
        int[] absoluteLocation = new int[2];
        anchor.getLocationInWindow(absoluteLocation);

        // With TOP|CENTER_HORIZONTAL gravity, y is measured from the window top. An anchor at
        // window y 200 with height 80 puts the popup's top at 240, the anchor's midpoint.
        showAtLocation(
                anchor,
                gravity,
                0,
                absoluteLocation[1] + anchor.getHeight() / 2);
    }

    private void initCollectAdapter() {
        needsRefresh = false;
        // Rows are recycled through convertView, and ViewHolder caches the text and icon lookups
        // on each row.
        listView.setAdapter(new BaseAdapter() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = convertView;
                if (view == null) {
                    view = LayoutInflater.from(context).inflate(ResourceIds.LayoutIds.layout_item_pop, parent, false);
                }

                TextView text = ViewHolder.findViewCached(view, ResourceIds.ViewIds.collect_text);
                ImageView icon = ViewHolder.findViewCached(view, ResourceIds.ViewIds.collect_checkbox);

                PopupItem action = items.get(position);
                text.setText(action.text);
                // Uses the resource id rather than the preloaded drawable.
                icon.setImageResource(action.iconRes);
                return view;
            }

            @Override
            public Object getItem(int position) {
                return items.get(position);
            }

            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public long getItemId(int position) {
                // Ids equal positions, matching how item clicks index into items.
                return position;
            }
        });
    }

    private void initContactAdapter() {
        needsRefresh = false;
        listView.setAdapter(new BaseAdapter() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = convertView;
                if (view == null) {
                    view = LayoutInflater.from(context).inflate(ResourceIds.LayoutIds.yk_contact_popup_item, parent, false);
                }
                TextView text = ViewHolder.findViewCached(view, ResourceIds.ViewIds.ent_text);
                PopupItem action = items.get(position);
                text.setText(action.text);
                return view;
            }

            @Override
            public Object getItem(int position) {
                return items.get(position);
            }

            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public long getItemId(int position) {
                return position;
            }
        });
    }

    public void addItem(PopupItem action) {
        // Null items are ignored and do not mark the list for refresh.
        if (action != null) {
            items.add(action);
            // A popup that is already showing keeps its current adapter until the next show call.
            needsRefresh = true;
        }
    }

    public void setListener(PopupActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Only type 1 registers this handler. A listener must be set before either message button
        // is tapped.
        listener.onAnchorClick(v);
    }

    /**
     * Receives list selections together with the popup's type code, and message-button clicks
     * together with the clicked view.
     */
    public static interface PopupActionListener {
        public void onItemSelected(PopupItem item, int position, int type);

        public void onAnchorClick(View anchor);
    }
}
