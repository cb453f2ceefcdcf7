package com.sellelor.uc.view;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid view with header views above its items, like ListView.addHeaderView. Each header takes a
 * whole row: the wrapped adapter puts it in the row's first cell, stretched over the grid's width,
 * and fills the other cells of that row with empty views of the header's height.
 */
public class HeaderGridView extends GridView {

    private static class Header {
        View view;
        ViewGroup container;
        Object data;
        boolean selectable;
    }

    private final List<Header> headers = new ArrayList<Header>();

    public HeaderGridView(Context context) {
        super(context);
    }

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Adds a header above the items. Call before setAdapter.
     *
     * @param view the header
     * @param data the object the adapter returns for the header's row
     * @param isSelectable whether the header's row can be clicked
     */
    public void addHeaderView(View view, Object data, boolean isSelectable) {
        Header header = new Header();
        FrameLayout container = new RowLayout(getContext());
        container.addView(view);
        header.view = view;
        header.container = container;
        header.data = data;
        header.selectable = isSelectable;
        headers.add(header);
        ListAdapter adapter = getAdapter();
        if (adapter instanceof HeaderAdapter) {
            ((HeaderAdapter) adapter).notifyDataSetChanged();
        }
    }

    public void addHeaderView(View view) {
        addHeaderView(view, null, true);
    }

    public int getHeaderViewCount() {
        return headers.size();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(headers.isEmpty() || adapter == null ? adapter : new HeaderAdapter(adapter));
    }

    private int columns() {
        int n = getNumColumns();
        return n > 0 ? n : 1;
    }

    private int measuredColumns;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // With auto-fit the column count is known only after measuring; the header rows take as
        // many cells as there are columns, so the adapter's count follows it.
        if (columns() != measuredColumns) {
            measuredColumns = columns();
            ListAdapter adapter = getAdapter();
            if (adapter instanceof HeaderAdapter) {
                ((HeaderAdapter) adapter).notifyDataSetChanged();
            }
        }
    }

    /** Measures its child at the grid's full inner width, so a header spans all columns. */
    private class RowLayout extends FrameLayout {
        RowLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft()
                    - HeaderGridView.this.getPaddingRight();
            if (width > 0) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /** An empty cell with the height of the header in the same row. */
    private static class FillerView extends View {
        View header;

        FillerView(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int height = header != null ? header.getMeasuredHeight() : 0;
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
        }
    }

    private class HeaderAdapter implements WrapperListAdapter {
        private final ListAdapter wrapped;
        private final DataSetObservable observers = new DataSetObservable();
        private final DataSetObserver forwarder;
        private int observerCount;

        HeaderAdapter(ListAdapter wrapped) {
            this.wrapped = wrapped;
            forwarder = new DataSetObserver() {
                @Override
                public void onChanged() {
                    observers.notifyChanged();
                }

                @Override
                public void onInvalidated() {
                    observers.notifyInvalidated();
                }
            };
        }

        void notifyDataSetChanged() {
            observers.notifyChanged();
        }

        private int headerCells() {
            return headers.size() * columns();
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return wrapped;
        }

        @Override
        public int getCount() {
            return headerCells() + wrapped.getCount();
        }

        @Override
        public Object getItem(int position) {
            if (position < headerCells()) {
                return position % columns() == 0 ? headers.get(position / columns()).data : null;
            }
            return wrapped.getItem(position - headerCells());
        }

        @Override
        public long getItemId(int position) {
            return position < headerCells() ? -1 : wrapped.getItemId(position - headerCells());
        }

        @Override
        public boolean hasStableIds() {
            return wrapped.hasStableIds();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position < headerCells()) {
                Header header = headers.get(position / columns());
                if (position % columns() == 0) {
                    return header.container;
                }
                FillerView filler = convertView instanceof FillerView ? (FillerView) convertView
                        : new FillerView(parent.getContext());
                filler.header = header.container;
                filler.setVisibility(View.INVISIBLE);
                return filler;
            }
            return wrapped.getView(position - headerCells(), convertView, parent);
        }

        @Override
        public int getItemViewType(int position) {
            if (position < headerCells()) {
                // Header rows are never recycled into item cells.
                return position % columns() == 0 ? AdapterView.ITEM_VIEW_TYPE_IGNORE : wrapped.getViewTypeCount();
            }
            return wrapped.getItemViewType(position - headerCells());
        }

        @Override
        public int getViewTypeCount() {
            return wrapped.getViewTypeCount() + 1;
        }

        @Override
        public boolean isEmpty() {
            return wrapped.isEmpty() && headers.isEmpty();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            if (position < headerCells()) {
                return position % columns() == 0 && headers.get(position / columns()).selectable;
            }
            return wrapped.isEnabled(position - headerCells());
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            observers.registerObserver(observer);
            if (observerCount++ == 0) {
                wrapped.registerDataSetObserver(forwarder);
            }
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            observers.unregisterObserver(observer);
            if (--observerCount == 0) {
                wrapped.unregisterDataSetObserver(forwarder);
            }
        }
    }
}
