/*
 * Shows a drop-down PopupWindow under an anchor view that lists PopupMenuItem rows, each with an
 * icon, a title and an unread-count badge. The constructor inflates the list and copies the given
 * items into the adapter, and show attaches the popup below the anchor. A tapped row goes to the
 * listener first, then the popup is dismissed. The icon and badge flags are read by the adapter
 * when rows are bound.
 */
package com.sellelor.base.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sellelor.base.BaseResources;
import com.sellelor.base.log.AppLog;

import java.util.List;

public class PopupMenu implements AdapterView.OnItemClickListener {
  private static final String TAG = "PopupMenu";

  private Context context;
  private List<PopupMenuItem> menuList;
  private OnMenuItemClickListener menuListener;
  private PopupWindow pop;
  private ListView mListView;
  private PopupMenuAdapter mAdapter;
  private boolean iconVisible = true;
  private boolean unreadVisible = false;

  /**
   * The items are copied into the adapter here, so the list must be non-null, and later changes to
   * it are not shown.
   */
  public PopupMenu(Context ctx, List<PopupMenuItem> menuList, OnMenuItemClickListener menuListener) {
    this.context = ctx;
    this.menuList = menuList;
    this.menuListener = menuListener;

    initView();
  }

  private void initView() {
    View view = LayoutInflater.from(context).inflate(BaseResources.layout.base_popup_menu_list, null);
    mListView = (ListView) view.findViewById(BaseResources.id.base_popup_menu_list_view);
    pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    // Focus, outside touches and a non-null background together let a tap outside the popup or the
    // back key dismiss it.
    pop.setFocusable(true);
    pop.setOutsideTouchable(true);
    pop.setBackgroundDrawable(new BitmapDrawable());
    pop.setAnimationStyle(BaseResources.style.RightFade);

    mListView.setOnItemClickListener(this);
    mAdapter = new PopupMenuAdapter(this.context);
    mAdapter.addAll(this.menuList);
    mListView.setAdapter(mAdapter);
  }
  
  /**
   * The icon flag is applied only when a row view is first inflated, so rows that already exist
   * keep their old icon visibility.
   */
  public void setIconVisible(boolean iconVisible) {
    this.iconVisible = iconVisible;
  }

  /**
   * The badge flag is read on every bind, so it takes effect the next time rows are drawn.
   */
  public void setUnreadVisible(boolean unreadVisible) {
    this.unreadVisible = unreadVisible;
  }
  
  /** ListView 列表点击事件 */
  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    PopupMenuItem item = mAdapter.getItem(position);
    if (item == null) {
      AppLog.error(TAG, "not found item at pos: %d", position);
      return;
    }
    
    if (menuListener != null) {
      menuListener.onMenuItemClick(view, position, item);
    }

    pop.dismiss();
  }

  public void show(View anchor) {
    pop.showAsDropDown(anchor);
  }

  public interface OnMenuItemClickListener {
    void onMenuItemClick(View view, int position, PopupMenuItem item);
  }

  /**
   * iconResId is a drawable id and titleResId is a string id, and both are used directly by
   * setImageResource and setText.
   */
  public static class PopupMenuItem {
    public int iconResId;
    public int titleResId;
    public int unreadCount;

    public PopupMenuItem(int iconResId, int titleResId, int unreadCount) {
      this.iconResId = iconResId;
      this.titleResId = titleResId;
      this.unreadCount = unreadCount;
    }

    @Override
    public String toString() {
      return "PopupMenuItem{" +
              "iconResId=" + iconResId +
              ", titleResId=" + titleResId +
              ", unreadCount=" + unreadCount +
              '}';
    }
  }

  /**
   * The layout resource is 0 because getView inflates base_popup_menu_item itself.
   */
  public class PopupMenuAdapter extends ArrayAdapter<PopupMenuItem> {
    public PopupMenuAdapter(Context context) {
      super(context, 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      MenuItemHolder viewHolder;
      if (convertView == null) {
        convertView = LayoutInflater.from(context).inflate(BaseResources.layout.base_popup_menu_item, null, false);
        viewHolder = new MenuItemHolder();
        viewHolder.iconIV = (ImageView) convertView.findViewById(BaseResources.id.base_pmenu_item_icon_iv);
        viewHolder.titleTV = (TextView) convertView.findViewById(BaseResources.id.base_pmenu_item_title_tv);
        viewHolder.unreadTV = (TextView) convertView.findViewById(BaseResources.id.base_pmenu_item_num_tv);
        viewHolder.iconIV.setVisibility(iconVisible ? View.VISIBLE : View.GONE);
        convertView.setTag(viewHolder);
      } else {
        viewHolder = (MenuItemHolder) convertView.getTag();
      }

      PopupMenuItem item = getItem(position);
      viewHolder.iconIV.setImageResource(item.iconResId);
      viewHolder.titleTV.setText(item.titleResId);
      viewHolder.unreadTV.setText(String.valueOf(item.unreadCount));
      // The badge needs both the flag and a positive count. For example, with the flag on, a count
      // of 0 hides it and a count of 5 shows "5"; with the flag off, 5 stays hidden.
      viewHolder.unreadTV.setVisibility(unreadVisible && (item.unreadCount > 0) ? View.VISIBLE : View.GONE);

      return convertView;
    }
  }

  /**
   * The holder is stored in the row's tag so that recycled rows skip the findViewById lookups.
   */
  class MenuItemHolder {
    ImageView iconIV;
    TextView titleTV;
    TextView unreadTV;
  }
}
