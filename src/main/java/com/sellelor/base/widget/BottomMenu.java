/*
 * Shows a dialog pinned to the bottom of the screen that holds a list of strings and a cancel
 * text. The constructors store the context, list and listener, then init styles the window,
 * inflates the layout and wires the list and cancel clicks. setMenuList installs an adapter built
 * from the current list, and it can be called again later to replace the items. A tapped row
 * closes the dialog first, then its string is looked up in menuList and handed to the listener
 * together with the row view and position.
 */
package com.sellelor.base.widget;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sellelor.base.BaseResources;
import com.sellelor.base.log.AppLog;

import java.util.List;

/**
 * Android底部弹出菜单
 *
 */
public class BottomMenu extends Dialog implements AdapterView.OnItemClickListener {
  private static final String TAG = "BottomMenu";

  private Context mContext;
  private List<String> menuList;
  private OnMenuItemClickListener menuItemListener;
  private MenuItemAdapter mAdapter;
  private ListView mListView;

  
  public BottomMenu(Context context) {
    this(context, null);
  }

  public BottomMenu(Context context, List<String> menuList) {
    this(context, menuList, null);
  }

  public BottomMenu(Context context, List<String> menuList, OnMenuItemClickListener menuItemListener) {
    super(context);
    mContext = context;
    this.menuList = menuList;
    this.menuItemListener = menuItemListener;
    init();
  }

  /**
   * initWindow must run before setContentView, because Android only accepts requestWindowFeature
   * before content is added to the window.
   */
  private void init() {
    initWindow();
    View view = View.inflate(mContext, BaseResources.layout.base_bottom_menu_list, null);
    setCanceledOnTouchOutside(true);
    setContentView(view);

    // The view with this id must be a NoScrollListView in the layout, or this cast throws
    // ClassCastException.
    mListView = (NoScrollListView) view.findViewById(BaseResources.id.base_bottom_menu_lv);
    mListView.setOnItemClickListener(this);

    TextView cancelTV = (TextView) view.findViewById(BaseResources.id.base_bottom_menu_cancel_tv);
    cancelTV.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
      }
    });

    // This runs even when no list was given, so the list view always has an adapter, possibly an
    // empty one.
    setMenuList(menuList);
  }

  /**
   * The window gets no title, no decor padding, a transparent background and a 0.5 dim behind it.
   * It spans the full width, takes its content's height and sits at the bottom, with a pop
   * animation style.
   */
  private void initWindow() {
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    Window dialogWindow = getWindow();
    dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
    dialogWindow.setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
    dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
    dialogWindow.setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_PAN | android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    LayoutParams attributes = dialogWindow.getAttributes();
    attributes.dimAmount = 0.5f;

    mContext.getResources().getDisplayMetrics();
    attributes.width = LayoutParams.MATCH_PARENT;
    attributes.height = LayoutParams.WRAP_CONTENT;

    attributes.gravity = Gravity.BOTTOM;
    dialogWindow.setAttributes(attributes);
    dialogWindow.setWindowAnimations(BaseResources.style.BottomMenuPopStyle);
  }

  /**
   * The dialog is dismissed before any check, so it closes even when the list is empty or no
   * listener is set. Rows are drawn from the adapter's copy, while the item comes from menuList,
   * so the list must keep the same order it had when setMenuList was called.
   */
  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    if (isShowing()) {
      dismiss();
    }
    if (menuList == null || menuList.isEmpty()) {
      Log.e(TAG, "invalid menulist empty");
      return;
    }
    String item = menuList.get(position);

    if (menuItemListener == null) {
      Log.e(TAG, "invalid menuItemListener not set");
      return;
    }

    menuItemListener.onMenuItemClick(view, position, item);
  }

  public OnMenuItemClickListener getMenuItemListener() {
    return menuItemListener;
  }

  public void setMenuItemListener(OnMenuItemClickListener menuItemListener) {
    this.menuItemListener = menuItemListener;
  }

  public List<String> getMenuList() {
    return menuList;
  }

  /**
   * Each call builds a new adapter instead of updating the old one. A null list gives an empty
   * menu, and the list reference is kept for onItemClick lookups.
   */
  public void setMenuList(List<String> menuList) {
    this.menuList = menuList;
    mAdapter = new MenuItemAdapter(mContext, this.menuList);
    mListView.setAdapter(mAdapter);
  }

  /**
   * The layout resource is 0 because getView inflates its own row layout.
   */
  private class MenuItemAdapter extends ArrayAdapter<String> {

    public MenuItemAdapter(Context context) {
      super(context, 0);
    }

    public MenuItemAdapter(Context context, List<String> menuList) {
      super(context, 0);
      // the menu list may not be set yet
      if (menuList != null) {
        // addAll copies the elements, so later edits to the caller's list do not reach the rows.
        addAll(menuList);
      }
    }

    /**
     * The row's TextView is kept in the view tag, so a recycled row skips findViewById and only
     * gets its text reset.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      AppLog.verbose(TAG, "getView->position: %d", position);
      TextView titleTV;
      if (convertView == null) {
        convertView = LayoutInflater.from(mContext).inflate(BaseResources.layout.base_bottom_menu_item, null, false);
        titleTV = (TextView) convertView.findViewById(BaseResources.id.base_bottom_menu_item_tv);
        convertView.setTag(titleTV);
      } else {
        titleTV = (TextView) convertView.getTag();
      }

      String item = getItem(position);
      titleTV.setText(item);
      return convertView;
    }
  }

  public interface OnMenuItemClickListener {
    /**
     * onMenuItemClick
     * @param view view
     * @param position index
     * @param item item
     */
    void onMenuItemClick(View view, int position, String item);
  }
}
