package com.yydcdut.sdlv.expand;

import android.widget.BaseExpandableListAdapter;

/**
 * Adapter of DragExpandableListView. Positions are {group, child} pairs; a negative child means
 * the group row itself. The list asks the adapter which rows may be dragged and what a drag over
 * another row does: move there, combine with it, or expand it.
 */
public abstract class SDAdapter<T> extends BaseExpandableListAdapter {

    /**
     * Whether the row at position may be dragged.
     */
    public abstract boolean isPositionDragEnabled(int[] position);

    /**
     * Whether dropping the item at from onto the row at to combines the two.
     */
    public abstract boolean canCombine(int[] from, int[] to);

    /**
     * Whether the item at from may move to the slot at to.
     */
    public abstract boolean canMove(int[] from, int[] to);

    /**
     * Moves the item at from to the slot at to; false when it could not be placed.
     */
    public abstract boolean moveItem(int[] from, int[] to);

    /**
     * Whether hovering the item at from over the row at to expands that group.
     */
    public abstract boolean canExpand(int[] from, int[] to);
}
