// Stand-in for Menu of the SlideAndDragListView library (com.yydcdut.sdlv), which is not served:
// the slide menu of the rows whose adapter view type is viewType.
package com.yydcdut.sdlv;

import java.util.ArrayList;
import java.util.List;

public class Menu {
    private final boolean wannaTransparentWhileDragging;
    private final boolean wannaOver;
    private final int viewType;
    private final List<MenuItem> leftItems = new ArrayList<>();
    private final List<MenuItem> rightItems = new ArrayList<>();

    public Menu(boolean wannaTransparentWhileDragging, boolean wannaOver) {
        this(wannaTransparentWhileDragging, wannaOver, 0);
    }

    public Menu(boolean wannaTransparentWhileDragging, boolean wannaOver, int viewType) {
        this.wannaTransparentWhileDragging = wannaTransparentWhileDragging;
        this.wannaOver = wannaOver;
        this.viewType = viewType;
    }

    public void addItem(MenuItem item) {
        if (item.direction == MenuItem.DIRECTION_LEFT) {
            leftItems.add(item);
        } else {
            rightItems.add(item);
        }
    }

    public List<MenuItem> getItems(int direction) {
        return direction == MenuItem.DIRECTION_LEFT ? leftItems : rightItems;
    }

    public int getTotalWidth(int direction) {
        int width = 0;
        for (MenuItem item : getItems(direction)) {
            width += item.width;
        }
        return width;
    }

    public int getMenuViewType() {
        return viewType;
    }

    public boolean isWannaTransparentWhileDragging() {
        return wannaTransparentWhileDragging;
    }

    public boolean isWannaOver() {
        return wannaOver;
    }
}
