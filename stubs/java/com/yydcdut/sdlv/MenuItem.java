// Stand-in for MenuItem of the SlideAndDragListView library (com.yydcdut.sdlv), which is not
// served: one button of a row's slide menu, made with MenuItem.Builder.
package com.yydcdut.sdlv;

import android.graphics.drawable.Drawable;

public class MenuItem {
    /** The button shows on the left side, revealed by sliding the row to the right. */
    public static final int DIRECTION_LEFT = 1;
    /** The button shows on the right side, revealed by sliding the row to the left. */
    public static final int DIRECTION_RIGHT = -1;

    /** Return values of OnMenuItemClickListener.onMenuItemClick. */
    public static final int ITEM_NOTHING = 0;
    public static final int ITEM_SCROLL_BACK = 1;
    public static final int ITEM_DELETE_FROM_BOTTOM_TO_TOP = 2;

    public int width;
    public String text;
    public int textSize = 14;
    public int textColor;
    public Drawable icon;
    public Drawable background;
    public int direction = DIRECTION_RIGHT;

    public static class Builder {
        private final MenuItem item = new MenuItem();

        public Builder setWidth(int width) {
            item.width = width;
            return this;
        }

        public Builder setText(String text) {
            item.text = text;
            return this;
        }

        public Builder setTextSize(int textSize) {
            item.textSize = textSize;
            return this;
        }

        public Builder setTextColor(int textColor) {
            item.textColor = textColor;
            return this;
        }

        public Builder setIcon(Drawable icon) {
            item.icon = icon;
            return this;
        }

        public Builder setBackground(Drawable background) {
            item.background = background;
            return this;
        }

        public Builder setDirection(int direction) {
            item.direction = direction;
            return this;
        }

        public MenuItem build() {
            MenuItem copy = new MenuItem();
            copy.width = item.width;
            copy.text = item.text;
            copy.textSize = item.textSize;
            copy.textColor = item.textColor;
            copy.icon = item.icon;
            copy.background = item.background;
            copy.direction = item.direction;
            return copy;
        }
    }
}
