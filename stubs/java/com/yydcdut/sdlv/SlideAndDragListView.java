// Stand-in for SlideAndDragListView of the SlideAndDragListView library (com.yydcdut.sdlv), which
// is not served: a DragListView whose rows slide sideways to show the buttons of their Menu.
// Positions given to the listeners are list positions, headers included.
package com.yydcdut.sdlv;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.List;

public class SlideAndDragListView<T> extends DragListView<T> {

    public interface OnListItemClickListener {
        void onListItemClick(View v, int position);
    }

    public interface OnListItemLongClickListener {
        void onListItemLongClick(View view, int position);
    }

    public interface OnListScrollListener {
        void onScrollStateChanged(AbsListView view, int scrollState);

        void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }

    public interface OnSlideListener {
        void onSlideOpen(View view, View parentView, int position, int direction);

        void onSlideClose(View view, View parentView, int position, int direction);

        boolean canSlide(View view, View parentView, int position, int direction);
    }

    public interface OnMenuItemClickListener {
        int onMenuItemClick(View v, int itemPosition, int buttonPosition, int direction);
    }

    private final SparseArray<Menu> menus = new SparseArray<>();
    private OnListItemClickListener onListItemClickListener;
    private OnListItemLongClickListener onListItemLongClickListener;
    private OnListScrollListener onListScrollListener;
    private OnSlideListener onSlideListener;
    private OnMenuItemClickListener onMenuItemClickListener;
    private boolean canWrapContent;

    private final int touchSlop;
    private float downX;
    private float downY;
    private ItemLayout slidingItem;
    private ItemLayout openedItem;
    private boolean sliding;

    public SlideAndDragListView(Context context) {
        this(context, null);
    }

    public SlideAndDragListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideAndDragListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (onListItemClickListener != null) {
                    onListItemClickListener.onListItemClick(contentOf(view), position);
                }
            }
        });
        super.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (onListItemLongClickListener != null) {
                    onListItemLongClickListener.onListItemLongClick(contentOf(view), position);
                    return true;
                }
                return false;
            }
        });
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (onListScrollListener != null) {
                    onListScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (onListScrollListener != null) {
                    onListScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
    }

    public void setMenu(Menu... menuArray) {
        menus.clear();
        for (Menu menu : menuArray) {
            menus.put(menu.getMenuViewType(), menu);
        }
    }

    public void setMenu(List<Menu> menuList) {
        setMenu(menuList.toArray(new Menu[0]));
    }

    public void setOnListItemClickListener(OnListItemClickListener listener) {
        onListItemClickListener = listener;
    }

    public void setOnListItemLongClickListener(OnListItemLongClickListener listener) {
        onListItemLongClickListener = listener;
    }

    public void setOnListScrollListener(OnListScrollListener listener) {
        onListScrollListener = listener;
    }

    public void setOnSlideListener(OnSlideListener listener) {
        onSlideListener = listener;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        onMenuItemClickListener = listener;
    }

    public void setCanWrapContent(boolean canWrapContent) {
        this.canWrapContent = canWrapContent;
    }

    /**
     * Slides the open row, if any, back.
     */
    public void closeSlidedItem() {
        if (openedItem != null) {
            ItemLayout item = openedItem;
            openedItem = null;
            item.close(true);
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new WrapperAdapter(adapter));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int spec = heightMeasureSpec;
        if (canWrapContent) {
            spec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, spec);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isDragging()) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                sliding = false;
                int position = pointToPosition((int) downX, (int) downY);
                View child = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
                slidingItem = child instanceof ItemLayout ? (ItemLayout) child : null;
                if (openedItem != null && openedItem != slidingItem) {
                    closeSlidedItem();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (slidingItem != null && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    int direction = dx < 0 ? MenuItem.DIRECTION_RIGHT : MenuItem.DIRECTION_LEFT;
                    if (slidingItem.canSlide(direction)) {
                        sliding = true;
                        return true;
                    }
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!sliding || slidingItem == null || isDragging()) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                slidingItem.slideTo(ev.getX() - downX + slidingItem.openOffset());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                sliding = false;
                if (slidingItem.settle()) {
                    openedItem = slidingItem;
                } else if (openedItem == slidingItem) {
                    openedItem = null;
                }
                return true;
            default:
                return true;
        }
    }

    private static View contentOf(View view) {
        return view instanceof ItemLayout ? ((ItemLayout) view).content : view;
    }

    /**
     * A row: the menu buttons of both sides under the adapter's view, which slides over them.
     */
    private static class ItemLayout extends FrameLayout {
        private final SlideAndDragListView<?> list;
        private final LinearLayout leftMenu;
        private final LinearLayout rightMenu;
        private View content;
        private Menu menu;
        private int position;
        private int openDirection;

        ItemLayout(Context context, SlideAndDragListView<?> list) {
            super(context);
            this.list = list;
            leftMenu = new LinearLayout(context);
            rightMenu = new LinearLayout(context);
            addView(leftMenu, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.START));
            addView(rightMenu, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END));
        }

        void bind(View newContent, Menu newMenu, int newPosition) {
            if (content != newContent) {
                if (content != null) {
                    removeView(content);
                }
                content = newContent;
                ViewGroup.LayoutParams lp = newContent.getLayoutParams();
                int height = lp != null ? lp.height : LayoutParams.WRAP_CONTENT;
                addView(newContent, new LayoutParams(LayoutParams.MATCH_PARENT, height));
            }
            position = newPosition;
            if (menu != newMenu) {
                menu = newMenu;
                fillMenu(leftMenu, MenuItem.DIRECTION_LEFT);
                fillMenu(rightMenu, MenuItem.DIRECTION_RIGHT);
            }
            close(false);
        }

        private void fillMenu(LinearLayout layout, final int direction) {
            layout.removeAllViews();
            if (menu == null) {
                return;
            }
            List<MenuItem> items = menu.getItems(direction);
            for (int i = 0; i < items.size(); i++) {
                final int buttonPosition = i;
                MenuItem item = items.get(i);
                TextView button = new TextView(getContext());
                button.setGravity(Gravity.CENTER);
                button.setText(item.text);
                button.setTextSize(item.textSize);
                button.setTextColor(item.textColor);
                if (item.icon != null) {
                    button.setCompoundDrawablesWithIntrinsicBounds(null, item.icon, null, null);
                }
                button.setBackground(item.background);
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int result = MenuItem.ITEM_SCROLL_BACK;
                        if (list.onMenuItemClickListener != null) {
                            result = list.onMenuItemClickListener.onMenuItemClick(v, position, buttonPosition, direction);
                        }
                        if (result != MenuItem.ITEM_NOTHING) {
                            list.closeSlidedItem();
                        }
                    }
                });
                layout.addView(button, new LinearLayout.LayoutParams(item.width, LayoutParams.MATCH_PARENT));
            }
        }

        boolean canSlide(int direction) {
            if (menu == null || menu.getItems(direction).isEmpty() && openDirection == 0) {
                return false;
            }
            return list.onSlideListener == null || openDirection != 0
                    || list.onSlideListener.canSlide(content, this, position, direction);
        }

        float openOffset() {
            return content == null ? 0 : content.getTranslationX();
        }

        void slideTo(float x) {
            if (menu == null || content == null) {
                return;
            }
            float max = menu.getTotalWidth(MenuItem.DIRECTION_LEFT);
            float min = -menu.getTotalWidth(MenuItem.DIRECTION_RIGHT);
            content.setTranslationX(Math.max(min, Math.min(max, x)));
        }

        /**
         * Opens the side that is more than half shown, closes otherwise; true when left open.
         */
        boolean settle() {
            float x = openOffset();
            int rightWidth = menu.getTotalWidth(MenuItem.DIRECTION_RIGHT);
            int leftWidth = menu.getTotalWidth(MenuItem.DIRECTION_LEFT);
            if (x < 0 && -x > rightWidth / 2f) {
                open(MenuItem.DIRECTION_RIGHT, -rightWidth);
                return true;
            } else if (x > 0 && x > leftWidth / 2f) {
                open(MenuItem.DIRECTION_LEFT, leftWidth);
                return true;
            }
            close(true);
            return false;
        }

        private void open(int direction, int offset) {
            content.setTranslationX(offset);
            if (openDirection != direction) {
                openDirection = direction;
                if (list.onSlideListener != null) {
                    list.onSlideListener.onSlideOpen(content, this, position, direction);
                }
            }
        }

        void close(boolean notify) {
            if (content != null) {
                content.setTranslationX(0);
            }
            int direction = openDirection;
            openDirection = 0;
            if (notify && direction != 0 && list.onSlideListener != null) {
                list.onSlideListener.onSlideClose(content, this, position, direction);
            }
        }
    }

    /**
     * Wraps each row of the caller's adapter in an ItemLayout with the menu of its view type.
     */
    private class WrapperAdapter extends BaseAdapter {
        private final ListAdapter adapter;

        WrapperAdapter(ListAdapter adapter) {
            this.adapter = adapter;
            adapter.registerDataSetObserver(new android.database.DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemLayout item = convertView instanceof ItemLayout ? (ItemLayout) convertView : new ItemLayout(getContext(), SlideAndDragListView.this);
            View content = adapter.getView(position, item.content, item);
            int viewType = adapter.getItemViewType(position);
            item.bind(content, menus.get(viewType < 0 ? 0 : viewType), position + getHeaderViewsCount());
            return item;
        }
    }
}
