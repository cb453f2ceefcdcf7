/*
 * Adapts a list of string resource ids into RadioButton rows for a menu dialog. A row's label is
 * the resource string, plus the menuContentList entry at the same index when there is one. If the
 * cancel row is enabled, its id is appended to the list at construction. That row uses its own
 * layout and dismisses the dialog, while other rows pass their id to OnMenuClickListener.
 * Selection and disabled state are fixed when a row view is created, which is why getView only
 * reuses a view built for the same id.
 */
package com.sellelor.base.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;

import com.sellelor.base.BaseResources;
import com.sellelor.base.util.CollectionUtils;

import java.util.List;

/**
 * 类功能描述 DialogMenu数据适配器
 */
public class DialogMenuAdapter extends BaseAdapter {
  private boolean isCancelMenuVisible = true;
  private List<Integer> menuIdList;
  /**
   * menuId marks the row shown as selected, and disalbeMenuId marks a single row that is dimmed
   * and not clickable.
   */
  private Integer menuId;
  private Integer disalbeMenuId;
  private OnMenuClickListener listener;
  private List<String> menuContentList;
  private Context context;
  private Dialog dialog;
  /**
   * When isDisable is true, every row except cancel is dimmed and unclickable, and menuId and
   * disalbeMenuId are ignored.
   */
  private boolean isDisable = false;

  public DialogMenuAdapter(Dialog dialog, List<Integer> menuIdList, Integer menuId, Integer disalbeMenuId,
      List<String> menuContentList, OnMenuClickListener listener, boolean isCancelMenuVisible, boolean isDisable) {
    // The chained constructor appends the cancel id first. These three fields are set afterwards,
    // but that is still before any row is created.
    this(dialog, menuIdList, menuContentList, listener, isCancelMenuVisible);
    this.menuId = menuId;
    this.disalbeMenuId = disalbeMenuId;
    this.isDisable = isDisable;
  }

  /**
   * The cancel id is added to the caller's own list, so that list must be mutable, and passing the
   * same list to a second adapter appends cancel twice. The dialog supplies the context used to
   * inflate rows and read strings, so a null dialog leaves rows unbuildable.
   */
  public DialogMenuAdapter(Dialog dialog, List<Integer> menuIdList, List<String> menuContentList,
      OnMenuClickListener listener, boolean isCancelMenuVisible) {
    this.dialog = dialog;
    this.menuIdList = menuIdList;
    this.listener = listener;
    this.menuContentList = menuContentList;
    this.isCancelMenuVisible = isCancelMenuVisible;
    if (isCancelMenuVisible) {
      this.menuIdList.add(BaseResources.string.base_menu_dialog_cancel_title);
    }
    if (dialog != null) {
      this.context = dialog.getContext();
    }
  }

  @Override
  public int getCount() {
    int result = 0;
    if (!CollectionUtils.isEmpty(menuIdList)) {
      result = menuIdList.size();
    }
    return result;
  }

  @Override
  public Object getItem(int position) {
    Object result = null;
    if (!CollectionUtils.isEmpty(menuIdList)) {
      result = menuIdList.get(position);
    }
    return result;
  }

  /**
   * The row id is the string resource id itself. For example, a cancel row reports
   * base_menu_dialog_cancel_title.
   */
  @Override
  public long getItemId(int position) {
    return menuIdList.get(position);
  }

  @Override
  public View getView(int position, View menuView, ViewGroup parent) {
    // Layout, dimming, selection and click handling are fixed when a row view is created. A view is
    // reused only when it was created for the same menu id, and then only gets its text refreshed.
    ChatMagMenuHolder oldHolder = menuView == null ? null : (ChatMagMenuHolder) menuView.getTag();
    if (oldHolder == null || oldHolder.menuItemRadioBtn == null
        || !menuIdList.get(position).equals(oldHolder.menuItemRadioBtn.getTag())) {
      menuView = createItemView(position);
    }
    setItemContent((ChatMagMenuHolder) menuView.getTag(), position);
    return menuView;
  }

  /**
   * With ids [A, B, cancel] and content ["(3)"], row 0 shows getString(A)+"(3)", while rows 1 and
   * 2 show only their resource strings. Content beyond the id count is never shown.
   */
  private void setItemContent(ChatMagMenuHolder holder, int position) {
    String resultMenuTitle;
    if (menuContentList != null && position < menuContentList.size()) {
      resultMenuTitle = context.getString(menuIdList.get(position)) + menuContentList.get(position);
    } else {
      resultMenuTitle = context.getString(menuIdList.get(position));
    }
    if (holder.menuItemRadioBtn != null) {
      holder.menuItemRadioBtn.setText(resultMenuTitle);
    }
  }

  /**
   * The cancel row is recognised by id, not by position. Its id is stored on the button tag, and
   * menuListener reads it back from there on click.
   */
  private View createItemView(int position) {
    ChatMagMenuHolder holder = new ChatMagMenuHolder();
    Integer menuItemId = menuIdList.get(position);
    View view;
    if (menuItemId == BaseResources.string.base_menu_dialog_cancel_title) {
      view = LayoutInflater.from(context).inflate(BaseResources.layout.base_menu_dialog_cancle_item, null);
    } else {
      view = LayoutInflater.from(context).inflate(BaseResources.layout.base_menu_dialog_item, null);
    }
    holder.menuItemRadioBtn = (RadioButton) view.findViewById(BaseResources.id.base_menu_item_btn);
    if (holder.menuItemRadioBtn != null) {
      holder.menuItemRadioBtn.setTag(menuItemId);
      if (isDisable) {
        // The cancel row stays clickable while the rest are disabled, so the dialog can still be
        // closed.
        if (menuItemId != BaseResources.string.base_menu_dialog_cancel_title) {
          holder.menuItemRadioBtn.setAlpha(0.4f);
          holder.menuItemRadioBtn.setClickable(false);
        } else {
          holder.menuItemRadioBtn.setOnClickListener(menuListener);
        }
      } else {
        // Selected is set explicitly either way, so the inflated row never carries a stale state.
        if (menuItemId.equals(menuId)) {
          holder.menuItemRadioBtn.setSelected(true);
        } else {
          holder.menuItemRadioBtn.setSelected(false);
        }
        if (menuItemId.equals(disalbeMenuId)) {
          holder.menuItemRadioBtn.setAlpha(0.4f);
          holder.menuItemRadioBtn.setClickable(false);
        } else {
          holder.menuItemRadioBtn.setOnClickListener(menuListener);
        }
      }
    }
    view.setTag(holder);
    return view;
  }

  /**
   * A non-cancel click calls the listener without dismissing, so the dialog stays open unless the
   * listener closes it.
   */
  private View.OnClickListener menuListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      Integer btnCode = (Integer) v.getTag();
      if (btnCode == BaseResources.string.base_menu_dialog_cancel_title) {
        dialog.dismiss();
      } else if (listener != null) {
        listener.onClick(dialog, btnCode);
      }
    }
  };

  public void setCancelMenuVisible(boolean isCancelMenuVisible) {
    this.isCancelMenuVisible = isCancelMenuVisible;
  }

  public void setMenuIdList(List<Integer> menuIdList) {
    // The list is used as given, and no cancel id is appended here.
    this.menuIdList = menuIdList;
  }

  /**
   * A row's holder lives in the view tag, and getView relies on that tag to decide whether a view
   * can be reused.
   */
  final class ChatMagMenuHolder {
    RadioButton menuItemRadioBtn;
  }


  public interface OnMenuClickListener {
    /**
     * 当Dialog上菜单点击时回调
     * 
     * @param dialog dialog
     * @param menuCode code
     */
    void onClick(Dialog dialog, int menuCode);
  }
}
