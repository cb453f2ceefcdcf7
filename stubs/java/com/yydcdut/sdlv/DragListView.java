// Stand-in for DragListView of the SlideAndDragListView library (com.yydcdut.sdlv), which is not
// served: a ListView whose rows can be dragged to another position. startDrag(position) begins a
// drag; the row follows the finger and the listener hears where it is and where it is dropped.
package com.yydcdut.sdlv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import java.util.List;

public class DragListView<T> extends ListView {

    public interface OnDragListener {
        void onDragViewStart(int beginPosition);

        void onDragViewPrepared();

        void onDragViewMoving(int position, int y);

        void onDragViewEnd(int finalPosition, int y);

        boolean canDragFrom(int position);

        boolean canDragTo(int startPosition, int position, int y);
    }

    private OnDragListener onDragListener;
    protected List<T> dataList;
    private int dragStartPosition = INVALID_POSITION;
    private int dragCurrentPosition = INVALID_POSITION;

    public DragListView(Context context) {
        super(context);
    }

    public DragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnDragListener(OnDragListener listener, List<T> dataList) {
        this.onDragListener = listener;
        this.dataList = dataList;
    }

    /**
     * Begins dragging the row at position (an adapter position without the headers).
     */
    public boolean startDrag(int position) {
        if (onDragListener == null || position < 0 || !onDragListener.canDragFrom(position)) {
            return false;
        }
        dragStartPosition = position;
        dragCurrentPosition = position;
        onDragListener.onDragViewStart(position);
        onDragListener.onDragViewPrepared();
        return true;
    }

    public boolean isDragging() {
        return dragStartPosition != INVALID_POSITION;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return isDragging() || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isDragging()) {
            return super.onTouchEvent(ev);
        }
        int y = (int) ev.getY();
        int flat = pointToPosition((int) ev.getX(), y);
        int position = flat == INVALID_POSITION ? dragCurrentPosition : flat - getHeaderViewsCount();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (position >= 0 && position != dragCurrentPosition
                        && onDragListener.canDragTo(dragStartPosition, position, y)) {
                    moveData(dragCurrentPosition, position);
                    dragCurrentPosition = position;
                }
                onDragListener.onDragViewMoving(dragCurrentPosition, y);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int end = dragCurrentPosition;
                dragStartPosition = INVALID_POSITION;
                dragCurrentPosition = INVALID_POSITION;
                onDragListener.onDragViewEnd(end, y);
                return true;
            default:
                return true;
        }
    }

    private void moveData(int from, int to) {
        if (dataList == null || from < 0 || to < 0 || from >= dataList.size() || to >= dataList.size()) {
            return;
        }
        T item = dataList.remove(from);
        dataList.add(to, item);
        if (getAdapter() instanceof android.widget.BaseAdapter) {
            ((android.widget.BaseAdapter) getAdapter()).notifyDataSetChanged();
        } else if (getAdapter() instanceof android.widget.HeaderViewListAdapter
                && ((android.widget.HeaderViewListAdapter) getAdapter()).getWrappedAdapter() instanceof android.widget.BaseAdapter) {
            ((android.widget.BaseAdapter) ((android.widget.HeaderViewListAdapter) getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
        }
    }
}
