/*
 * Shows a full-screen popup of share actions for a web page address: a grid of menu entries plus a
 * close area, built once in the constructor and toggled with setPopupHidden. Grid taps map an
 * entry's type to an action in handleMenuItem, while onClick maps view ids to the same actions.
 * The actions forward the address as plain text to a contact, open it in an external browser,
 * reload or load it in the hosting WebViewUi page, or hand it to the system share chooser. The
 * popup, the inflater and the filtered entry list are fields shared by the adapter and both
 * handlers.
 */
package com.sellelor.uc.base.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.common.WebViewUi;
import com.sellelor.uc.base.util.ActivityUtil;
import com.sellelor.uc.biz.msgmgr.ForwardMsgHelper;
import com.sellelor.uc.thrift.TextContent;
import com.sellelor.uc.thrift.TextContentType;

import java.util.ArrayList;
import java.util.List;

public class ShareWindow implements View.OnClickListener {
    private static final String TAG = "ShareWindow";

    public static enum MenuItemType {
        SHARECONTACTER(0),
        SHAREMOMENT(1),
        OPENBROWSER(2),
        REFRESH(3),
        MORESHARE(4);

        private final int code;

        private MenuItemType(int code) {
            this.code = code;
        }
    }

    private Activity activity;
    private LayoutInflater inflater;
    private PopupWindow popupWindow;

    private GridView gridView;
    private List<WebViewUi.ShareMenuEntry> items;
    private ShareAdapter adapter;

    private View anchorView;
    private int statusBarHeight;

    private String url;

    /**
     * Entries keep their given order. A null menuItemList throws NullPointerException in the loop,
     * and an empty result gives an empty grid. The refresh action casts the activity to WebViewUi,
     * so it has to be one.
     */
    public ShareWindow(Activity activity, View anchorView, int statusBarHeight, String url, List<WebViewUi.ShareMenuEntry> menuItemList) {
        super();
        this.activity = activity;
        this.inflater = LayoutInflater.from(this.activity);
        this.anchorView = anchorView;
        this.statusBarHeight = statusBarHeight;
        this.url = url;
        // keep only the checked entries
        items = new ArrayList<WebViewUi.ShareMenuEntry>();
        for (WebViewUi.ShareMenuEntry entry : menuItemList) {
            if (entry.checked) {
                items.add(entry);
            }
        }
        initialize();
    }

    private void initialize() {
        createPopup();
    }

    private void createPopup() {
        View header = inflater.inflate(R.layout.share_layout, null);
        header.setDrawingCacheEnabled(false);
        // Matching the parent in both directions makes the popup cover the screen; focusable plus
        // a non-null background lets the back key and outside touches dismiss it.
        popupWindow = new PopupWindow(header, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss(){}
        });
        header.findViewById(R.id.close_btn_area).setOnClickListener(this);

        // Sizing this area to the status bar height keeps the popup content below the status bar;
        // the params type assumes this area sits in a LinearLayout.
        RelativeLayout statusBarArea = (RelativeLayout)header.findViewById(R.id.status_bar_area);
        LinearLayout.LayoutParams statusBarParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                statusBarHeight);
        statusBarArea.setLayoutParams(statusBarParams);

        gridView = (GridView) header.findViewById(R.id.gridview);
        adapter = new ShareAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter returns the filtered entry at this position, so the type read here
                // always belongs to a checked entry.
                WebViewUi.ShareMenuEntry menuItem = (WebViewUi.ShareMenuEntry) adapter.getItem(position);
                handleMenuItem(menuItem.type);
            }
        });
    }

    /**
     * Handles taps on views registered with this listener; createPopup registers the close area,
     * and the other ids run the same actions as the matching menu types in handleMenuItem.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_contacter: // 分享联系人
                TextContent content = new TextContent((byte)TextContentType.PlainText.getValue(), url);
                ForwardMsgHelper.forwardContent(activity, content);
                popupWindow.dismiss();
                break;

            case R.id.open_browser: // 在浏览器打开
                Uri uri = Uri.parse(url);
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                activity.startActivity(it);
                popupWindow.dismiss();
                break;

            case R.id.refresh: // 刷新
                popupWindow.dismiss();
                // When the address is already the current page the view is reloaded, otherwise the
                // address is loaded; a null url throws here.
                if(url.equals(((WebViewUi)activity).getBridgeWebView().getUrl())){
                    ((WebViewUi)activity).getBridgeWebView().reload();
                }else{
                    ((WebViewUi)activity).getBridgeWebView().loadUrl(url);
                }
                break;

            // Unlike the other actions, this one leaves the popup showing while the chooser is
            // open.
            case R.id.share: //静态分享
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");

                intent.putExtra(Intent.EXTRA_SUBJECT, activity.getText(R.string.more_shre_msg));
                intent.putExtra(Intent.EXTRA_TEXT, url);

                activity.startActivity(Intent.createChooser(intent, activity.getText(R.string.more_shre_msg)));
                break;

            case R.id.close_btn_area:
                popupWindow.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Every action uses the url given to the constructor. The popup is dismissed before a refresh
     * and after forwarding or opening the browser, and types with no case do nothing.
     */
    private void handleMenuItem(MenuItemType type) {
        TextContent content;
        switch (type) {
            case SHARECONTACTER: // 分享联系人
                content = new TextContent((byte)TextContentType.PlainText.getValue(), url);
                ForwardMsgHelper.forwardContent(activity, content);
                popupWindow.dismiss();
                break;

            case OPENBROWSER: // 在浏览器打开
                Uri uri = Uri.parse(url);
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                activity.startActivity(it);
                popupWindow.dismiss();
                break;

            case REFRESH: // 刷新
                popupWindow.dismiss();
                if(url.equals(((WebViewUi)activity).getBridgeWebView().getUrl())){
                    ((WebViewUi)activity).getBridgeWebView().reload();
                }else{
                    ((WebViewUi)activity).getBridgeWebView().loadUrl(url);
                }
                break;

            case MORESHARE: //静态分享
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");

                intent.putExtra(Intent.EXTRA_SUBJECT, activity.getText(R.string.more_shre_msg));
                intent.putExtra(Intent.EXTRA_TEXT, url);

                activity.startActivity(Intent.createChooser(intent, activity.getText(R.string.more_shre_msg)));
                break;
            default:
                break;
        }
    }

    /**
     * Caches the two child views of a grid cell so getView can skip findViewById when a cell is
     * reused.
     */
    class ItemViewHolder {
        public TextView label;
        public ImageView icon;
    }

    class ShareAdapter extends BaseAdapter {

        public ShareAdapter() {
            super();
        }

        public int getCount() {
            if (items != null)
                return items.size();
            else
                return 0;
        }

        /**
         * Indexes past the end give null instead of throwing; negative indexes are not guarded and
         * throw from the list.
         */
        public Object getItem(int arg0) {
            if (items != null && items.size() > arg0)
                return items.get(arg0);
            else
                return null;
        }

        public long getItemId(int arg0) {
            return arg0;
        }

        /**
         * Reuses convertView when the grid passes one, taking its holder from the tag set at first
         * inflation, then fills the title and icon from the entry's resource ids.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder holder;
            View v;
            if (convertView == null) {
                holder = new ItemViewHolder();
                v = inflater.inflate(R.layout.menu_item, null);
                holder.label = (TextView) v.findViewById(R.id.txt);
                holder.icon = (ImageView) v.findViewById(R.id.img);
                v.setTag(holder);
            } else {
                v = convertView;
                holder = (ItemViewHolder) convertView.getTag();
            }

            WebViewUi.ShareMenuEntry item = (WebViewUi.ShareMenuEntry) getItem(position);
            holder.label.setText(activity.getText(item.titleRes));
            holder.icon.setImageResource(item.iconRes);

            return v;
        }
    }

    /**
     * Passing true always dismisses. Passing false shows the popup at the window's top-left when
     * ActivityUtil.shouldShowDirectly returns true. Otherwise it acts as a toggle, showing a
     * hidden popup and dismissing a shown one.
     */
    public void setPopupHidden(boolean isHide) {
        if (!isHide) {
            if(ActivityUtil.shouldShowDirectly(activity))
                popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, 0);
            else if (popupWindow == null || !popupWindow.isShowing()) {
                popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, 0);
            }
            else
                popupWindow.dismiss();
        } else {
            popupWindow.dismiss();
        }
    }

}
