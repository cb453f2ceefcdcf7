/*
 * Turns an ExpandableListView into a target for the platform drag-and-drop framework, so an item
 * can be reordered, combined with another item or used to open a group by dragging it.
 * setDragPosition starts a system drag from a row and records that row's position; the view is its
 * own drag listener, so each event reaches onDrag. Location events map the pointer to a {group,
 * child} pair and ask the SDAdapter whether hovering there schedules a delayed combine or expand,
 * or whether crossing a row's midpoint moves the item. A Handler runnable scrolls the list while
 * the pointer sits near either edge. setRawAdapter must be called before any drag event, since
 * onDrag uses mSDAdapter on each location event.
 */
package com.yydcdut.sdlv.expand;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;
import com.sellelor.base.R;
import com.yydcdut.sdlv.BackgroundCompat;

public class DragExpandableListView<T> extends ExpandableListView implements View.OnDragListener {

    private static final String TAG = "Drag";

    /**
     * Delay before a combine or expand scheduled by hovering is checked again and confirmed.
     */
    private static final long EXPAND_AND_COMBINE_LATENCY = 1000L;

    /**
     * Pixels scrolled per scroller tick when the pointer is in an edge zone.
     */
    private final int DRAG_SCROLL_PX_UNIT = 25;

    /**
     * Used both as the scroller's repost period and as the smoothScrollBy duration.
     */
    private final long SCROLL_HANDLER_DELAY_MILLIS = 5;

    private final float BOUND_GAP_RATIO = 0.2f;

    protected SDAdapter mSDAdapter;

    /**
     * The drag must move four times this slop from the touch-down Y before auto-scrolling starts.
     */
    private float mTouchSlop;
    private int mTopScrollBound;
    private int mBottomScrollBound;

    /**
     * Stops the scroller being posted twice; cleared on drop, end and exit.
     */
    private boolean mIsDragScrollerRunning = false;
    /**
     * True when the last change of hovered position went toward a smaller group or child index, as
     * decided by isUp.
     */
    private boolean mUp = false;
    private int mLastDragY;
    /**
     * Recorded on ACTION_DOWN in onInterceptTouchEvent and compared with later drag Y values.
     */
    private int mTouchDownForDragStartY;

    private int headerUnsortItems;

    private Handler mScrollHandler;

    /**
     * Each pair is {group, child}; a negative child index means the group row itself.
     */
    private int[] mCurrentPosition = new int[2]; // record the position of dragging-item
    private int[] mBeforeCurrentPosition = new int[2]; // record the before position of dragging-item
    private int[] mBeforeBeforePosition = new int[2]; // record the before before position of dragging-item

    private DragListener mOnDragListener;
    /**
     * Set as soon as a combine is scheduled; mCombineTarget is only set once the delayed check
     * confirms it, and clearCombineTarget resets both.
     */
    private boolean mIsCombineTwoItems;
    private boolean mIsExpandingItem;
    private int[] mCombineTarget = null;

    /**
     * When true, onMeasure ignores the parent's height limit and measures every row.
     */
    private boolean canWrapContent;

    public DragExpandableListView(Context context) {
        this(context, null);
    }

    public DragExpandableListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Goes to the superclass because this class overrides setOnDragListener(OnDragListener)
        // with a no-op, so calling it on this would register nothing.
        super.setOnDragListener(this);

        mTouchSlop = ViewConfiguration.get(context).getScaledPagingTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mTouchDownForDragStartY = (int) ev.getY();
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onDrag(View v, DragEvent event) {
        int groupPos, childPos;
        switch (event.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED:
                Log.d(TAG, "drag started");
                // Returning true registers this view for the rest of this drag's events.
                return true;
            case DragEvent.ACTION_DRAG_ENTERED:
                // The scroll zones are 20% of the height at each edge. For example, a height of
                // 1000 gives a gap of 200, so the bounds are 200 and 800 in the list's own
                // coordinates, matching the drag Y.
                int boundGap = (int) (getHeight() * BOUND_GAP_RATIO);
                mTopScrollBound = boundGap;
                mBottomScrollBound = getHeight() - boundGap;
                Log.d(TAG, "drag entered");
                return true;
            case DragEvent.ACTION_DRAG_LOCATION:
                mLastDragY = (int) event.getY();
                // if the drag y position has been offset enough from the drag start y position
                // then start the drag scroller
                boolean flag = Math.abs(mLastDragY - mTouchDownForDragStartY) >= mTouchSlop * 4;
                if (!mIsDragScrollerRunning && flag) {
                    mIsDragScrollerRunning = true;
                    ensureScrollHandler();
                    mScrollHandler.postDelayed(mDragScroller, SCROLL_HANDLER_DELAY_MILLIS);
                }

                // Points that do not map to a group or child give the null packed type, and the
                // event is rejected.
                int position = pointToPosition((int) event.getX(), (int) event.getY());
                long packedPosition = getExpandableListPosition(position);
                if (getPackedPositionType(packedPosition) == PACKED_POSITION_TYPE_NULL) {
                    return false;
                }

                groupPos = getPackedPositionGroup(packedPosition);
                childPos = getPackedPositionChild(packedPosition);
                final int[] currentPosition = {groupPos, childPos};

                // Only the group index is range-checked; returning false here also skips
                // onDragMoved for this event.
                if (!mSDAdapter.isPositionDragEnabled(currentPosition) || !isValidPosition(currentPosition)) {
                    return false;
                }

                // mBeforeCurrentPosition holds the last position moved to, so direction is
                // measured from the last move, not from the previous event.
                if (!isTheSamePosition(mBeforeCurrentPosition, currentPosition)) {
                    mUp = isUp(mBeforeCurrentPosition, currentPosition);
                }

                View view = getChildAt(position - getFirstVisiblePosition());
                if (!isTheSamePosition(currentPosition, mCurrentPosition)) {
                    // Hovering within 50 px of a row's centre is treated as combine or expand;
                    // anywhere else in the row leads to reordering.
                    if (isDragYInView(mLastDragY, view)) {
                        if (mSDAdapter.canCombine(mCurrentPosition, currentPosition)) {
                            combineTwoItems(mCurrentPosition, currentPosition);
                            mIsExpandingItem = false;
                        } else if (mSDAdapter.canExpand(mCurrentPosition, currentPosition)) {
                            expandItems(mCurrentPosition, currentPosition);
                            clearCombineTarget();
                        } else {
                            mIsExpandingItem = false;
                            clearCombineTarget();
                        }
                    } else {
                        clearCombineTarget();
                        mIsExpandingItem = false;
                        if (mUp && isDragYBeforeView(mLastDragY, view)) {
                            changePosUp(currentPosition);
                        } else if (mUp && isBeforeBeforePosition(mCurrentPosition, currentPosition)
                                && isDragYBeforeView(mLastDragY, getChildAt(position + 1 - getFirstVisiblePosition()))) {
                            changePosUp(plusPosition(currentPosition));
                        } else if (!mUp && isDragYAfterView(mLastDragY, view)) {
                            changePosDown(currentPosition);
                        } else if (!mUp && isBeforeBeforePosition(currentPosition, mCurrentPosition)
                                && isDragYAfterView(mLastDragY, getChildAt(position - 1 - getFirstVisiblePosition()))) {
                            changePosDown(reducePosition(currentPosition));
                        }
                    }
                }

                if (mOnDragListener != null) {
                    // Reports the item's current position, which changes only when a move
                    // succeeds, not the hovered position.
                    mOnDragListener.onDragMoved(mCurrentPosition, mLastDragY);
                }
                Log.d(TAG, "drag location");
                return true;
            case DragEvent.ACTION_DROP:
                mIsDragScrollerRunning = false;
                ensureScrollHandler();
                mScrollHandler.removeCallbacks(mDragScroller);

                if (mOnDragListener != null) {
                    // mIsCombineTwoItems turns true as soon as a combine is scheduled, so the
                    // target is checked too; a drop inside the 1000 ms latency reports onDrop.
                    if (mIsCombineTwoItems && mCombineTarget != null) {
                        mOnDragListener.onCombine(mCurrentPosition, mCombineTarget);
                    } else {
                        mOnDragListener.onDrop(mCurrentPosition, (int) event.getY());
                    }
                }

                // Rebinds rows so moved items and temporary backgrounds are redrawn.
                mSDAdapter.notifyDataSetChanged();
                clearCombineTarget();
                mIsExpandingItem = false;
                Log.i(TAG, "drag drop");

                return true;
            case DragEvent.ACTION_DRAG_ENDED:
            // Leaving the view also stops the scroller and reports onDragEnded; after a drop the
            // framework still sends ACTION_DRAG_ENDED, so onDragEnded follows onDrop.
            case DragEvent.ACTION_DRAG_EXITED:
                mIsDragScrollerRunning = false;
                ensureScrollHandler();
                mScrollHandler.removeCallbacks(mDragScroller);

                mSDAdapter.notifyDataSetChanged();

                if (mOnDragListener != null) {
                    mOnDragListener.onDragEnded(mCurrentPosition, (int) event.getY());
                }

                Log.i(TAG, "drag ended");
                return true;
        }

        return false;
    }

    private boolean isDragYBeforeView(float y, View view) {
        if (view == null) {
            return false;
        }
        // The midpoint uses integer division; a row at Y 300 with height 101 has its midpoint at
        // 350.
        return y < view.getY() + view.getMeasuredHeight() / 2 ? true : false;
    }

    private boolean isDragYInView(float y, View view) {
        if (view == null) {
            return false;
        }
        float offset = view.getY() + view.getMeasuredHeight() / 2;
        // For a row at Y 300 and height 100 the centre is 350, so only a Y strictly between 300
        // and 400 counts. This band overlaps the before and after tests, and onDrag checks it
        // first.
        return (y > offset - 50 && y < offset + 50) ? true : false;
    }

    private boolean isDragYAfterView(float y, View view) {
        if (view == null) {
            return false;
        }
        return y > view.getY() + view.getMeasuredHeight() / 2 ? true : false;
    }

    private void combineTwoItems(final int[] sourcePosition, final int[] destPosition) {
        // Only one combine may be pending; another cannot be scheduled until clearCombineTarget
        // resets the flag.
        if (!mIsCombineTwoItems) {
            mIsCombineTwoItems = true;
            ensureScrollHandler();
            // execute receives the two positions in constructor order, after
            // EXPAND_AND_COMBINE_LATENCY.
            mScrollHandler.postDelayed(new DelayedPositionTask<int[]>(sourcePosition, destPosition) {
                @Override
                public void execute(int[]... object) {
                    int[] source = object[0];
                    int[] dest = object[1];
                    int flatPosition = getFlatPosition(dest);
                    int firstVisiblePosition = getFirstVisiblePosition();
                    View view = DragExpandableListView.this.getChildAt(flatPosition - firstVisiblePosition);
                    // Confirms only if the combine is still pending, the target row is on screen
                    // and still under the pointer, and the dragged item has not moved since it was
                    // scheduled.
                    if (mIsCombineTwoItems && view != null && isDragYInView(mLastDragY, view) && isTheSamePosition(source, mCurrentPosition)) {
                        Log.i(TAG, String.format("can combine source position[%d][%d] and to [%d][%d]",
                                source[0], source[1], dest[0], dest[1]));
                        setCombineTarget(dest);
                    } else {
                        Log.d(TAG, "cancel the combine operation");
                        clearCombineTarget();
                    }
                }
            }, EXPAND_AND_COMBINE_LATENCY);
        }
    }

    private void expandItems(final int[] sourcePosition, final int[] destPosition) {
        if (!mIsExpandingItem) {
            mIsExpandingItem = true;
            ensureScrollHandler();
            mScrollHandler.postDelayed(new DelayedPositionTask<int[]>(sourcePosition, destPosition) {
                @Override
                public void execute(int[]... object) {
                    int[] source = object[0];
                    int[] dest = object[1];
                    int flatPosition = getFlatPosition(dest);
                    int firstVisiblePosition = getFirstVisiblePosition();
                    View view = DragExpandableListView.this.getChildAt(flatPosition - firstVisiblePosition);
                    if (mIsExpandingItem && view != null && isDragYInView(mLastDragY, view) && isTheSamePosition(source, mCurrentPosition)) {
                        Log.i(TAG, String.format("can expand group item position [%d][%d]", dest[0], dest[1]));
                        // mIsExpandingItem stays true after a confirmed expand, so no further
                        // expand is scheduled until onDrag or a drop resets it.
                        mOnDragListener.onExpandGroup(dest);
                    } else {
                        Log.d(TAG, "cancel the expand item");
                        mIsExpandingItem = false;
                    }
                }
            }, EXPAND_AND_COMBINE_LATENCY);
        }
    }

    private void changePosUp(int[] position) {
        if (!mSDAdapter.canMove(mCurrentPosition, position)) {
            return;
        }

        // After setDragPosition and after each move, mBeforeCurrentPosition equals
        // mCurrentPosition, so moveItem is given the item's current slot and the new slot.
        mBeforeBeforePosition = mBeforeCurrentPosition;
        mBeforeCurrentPosition = position;
        mSDAdapter.moveItem(mBeforeBeforePosition, mBeforeCurrentPosition);

        mSDAdapter.notifyDataSetChanged();
        mCurrentPosition = mBeforeCurrentPosition;
    }

    private void changePosDown(int[] position) {
        if (!mSDAdapter.canMove(mCurrentPosition, position)) {
            return;
        }

        mBeforeBeforePosition = mBeforeCurrentPosition;
        mBeforeCurrentPosition = position;
        mSDAdapter.moveItem(mBeforeBeforePosition, mBeforeCurrentPosition);

        mSDAdapter.notifyDataSetChanged();
        mCurrentPosition = mBeforeCurrentPosition;
    }

    /**
     * Reposts itself unconditionally every tick, so it runs until removeCallbacks on drop, end or
     * exit. It scrolls only while the last drag Y is at or beyond a bound.
     */
    private Runnable mDragScroller = new Runnable() {
        @Override
        public void run() {
            if (mLastDragY <= mTopScrollBound) {
                smoothScrollBy(-DRAG_SCROLL_PX_UNIT, (int) SCROLL_HANDLER_DELAY_MILLIS);
            } else if (mLastDragY >= mBottomScrollBound) {
                smoothScrollBy(DRAG_SCROLL_PX_UNIT, (int) SCROLL_HANDLER_DELAY_MILLIS);
            }
            mScrollHandler.postDelayed(this, SCROLL_HANDLER_DELAY_MILLIS);
        }
    };

    private void ensureScrollHandler() {
        if (mScrollHandler == null) {
            // getHandler returns null while the view is detached; new Handler() then binds to the
            // calling thread's looper.
            Handler handler = getHandler();
            mScrollHandler = handler != null ? handler : new Handler();
        }
    }

    /*
     * Public function
     */
    public void setRawAdapter(SDAdapter sdAdapter) {
        mSDAdapter = sdAdapter;
    }

    private void setCombineTarget(int[] target) {
        this.mCombineTarget = target;
        int flatPosition = getFlatPosition(mCombineTarget);
        View view = getChildAt(flatPosition - getFirstVisiblePosition());

        Log.d(TAG, "combine->position:" + mCombineTarget[0] + ", " + mCombineTarget[1] + ", flatPosition: " + flatPosition + ", firstPos:" + getFirstVisiblePosition());

        if (view != null) {
            // Keeps the row's background in a tag so clearCombineTarget can restore it.
            view.setTag(R.id.tag_origin_background, view.getBackground());
            view.setBackgroundResource(R.drawable.base_drag_item_bg);
        } else {
            Log.d(TAG, "not found item at position:" + mCombineTarget[0] + ", " + mCombineTarget[1]);
        }
    }

    private void clearCombineTarget() {
        // The flag is cleared even when there is no target, so a pending combine task sees it and
        // cancels.
        mIsCombineTwoItems = false;
        int[] target = mCombineTarget;
        if (target == null) {
            return;
        }

        int flatPosition = getFlatPosition(target);
        int firstVisiblePosition = getFirstVisiblePosition();
        View view = getChildAt(flatPosition - firstVisiblePosition);
        Log.d(TAG, "combine->clear position:" + target[0] + ", " + target[1]);

        if (view != null) {
            Drawable drawable = (Drawable) view.getTag(R.id.tag_origin_background);
            if (drawable != null) {
                BackgroundCompat.setBackground(view, drawable);
            } else {
                BackgroundCompat.setBackground(view, new ColorDrawable(0xffffff));
            }
        } else {
            Log.e(TAG, "not found item at position:" + target[0] + ", " + target[1]);
        }

        // Cleared last because the flat position above is derived from this target.
        mCombineTarget = null;
    }

    /**
     * Resets all three position records to the start position, so the first move compares against
     * it. The drag is started only when a DragListener is set.
     */
    public void setDragPosition(int[] currentPosition, boolean bgChange) {
        mCurrentPosition = currentPosition;
        mBeforeCurrentPosition = currentPosition;
        mBeforeBeforePosition = currentPosition;

        int flatPosition = getFlatPosition(currentPosition);
        if (mOnDragListener != null) {
            View view = getChildAt(flatPosition - getFirstVisiblePosition());
            Drawable originalBackground = view.getBackground();
            // The shadow is drawn from the row while startDrag runs, so the temporary background
            // appears in the shadow and is restored afterward.
            if (bgChange) {
                BackgroundCompat.setBackground(view, new ColorDrawable(getContext().getResources().getColor(R.color.base_item_drag_bg_color)));
            }
            // onDrag never reads this clip data; it exists only because startDrag needs a
            // ClipData.
            ClipData.Item item = new ClipData.Item("1");
            ClipData data = new ClipData("1", new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN}, item);
            View.DragShadowBuilder builder = new View.DragShadowBuilder(view);
            view.startDrag(data, builder, null, 0);
            mOnDragListener.onDragStarted(currentPosition);

            if (bgChange) {
                BackgroundCompat.setBackground(view, originalBackground);
            }
        }
    }

    /**
     * Returns -1 when the pair maps to no row; callers subtract the first visible position and
     * pass the result to getChildAt, which gives null for an index out of range.
     */
    public int getFlatPosition(int[] position) {
        long packedPos;
        if (position[1] < 0) {
            packedPos = getPackedPositionForGroup(position[0]);
        } else {
            packedPos = getPackedPositionForChild(position[0], position[1]);
        }
        if (packedPos == PACKED_POSITION_VALUE_NULL) {
            return -1;
        } else {
            return getFlatListPosition(packedPos);
        }
    }

    public void setOnDragListener(DragListener onDragListener) {
        mOnDragListener = onDragListener;
    }

    private boolean isValidPosition(int[] position) {
        return position[0] >= 0 && position[0] < mSDAdapter.getGroupCount();
    }

    private boolean isUnsortPosition(int[] position) {
        return position[0] < headerUnsortItems;
    }

    private boolean isTheSamePosition(int[] positionA, int[] positionB) {
        return positionA[0] == positionB[0] && positionA[1] == positionB[1];
    }

    /**
     * [3, 2] becomes [3, 3]; the group row [3, -1] becomes [4, -1].
     */
    private int[] plusPosition(int[] destPosition) {
        if (destPosition[1] >= 0) {
            return new int[]{destPosition[0], destPosition[1] + 1};
        } else {
            return new int[]{destPosition[0] + 1, destPosition[1]};
        }
    }

    /**
     * A child index never drops below 0: [3, 0] stays [3, 0], while the group row [3, -1] becomes
     * [2, -1].
     */
    private int[] reducePosition(int[] destPosition) {
        if (destPosition[1] >= 0) {
            if (destPosition[1] - 1 >= 0) {
                return new int[]{destPosition[0], destPosition[1] - 1};
            } else {
                return new int[]{destPosition[0], 0};
            }
        } else {
            return new int[]{destPosition[0] - 1, destPosition[1]};
        }
    }

    /**
     * True when B is more than one slot before A: for example B [1, x] and A [3, y], or B [2, 1]
     * and A [2, 4]. For adjacent groups it is true only if A is a child row.
     */
    private boolean isBeforeBeforePosition(int[] positionA, int[] positionB) {
        if (positionB[0] + 1 < positionA[0]) {
            return true;
        } else if (positionB[0] + 1 == positionA[0]) {
            return positionA[1] >= 0 ? true : false;
        } else if (positionB[0] == positionA[0]) {
            return positionB[1] + 1 < positionA[1] ? true : false;
        } else {
            return false;
        }
    }

    /**
     * True when B comes before A, by group first and then by child index; [2, 0] against [2, 3]
     * gives true.
     */
    private boolean isUp(int[] positionA, int[] positionB) {
        if (positionB[0] < positionA[0]) {
            return true;
        } else if (positionB[0] == positionA[0]) {
            return positionB[1] < positionA[1];
        } else {
            return false;
        }
    }

    /**
     * Empty, so outside callers cannot replace the internal listener set in the constructor.
     */
    @Deprecated
    @Override
    public void setOnDragListener(OnDragListener l) {

    }

    /**
     * Each yOffset is the drag Y in this view's coordinates, and each position is a {group, child}
     * pair.
     */
    public interface DragListener {
        void onDragStarted(int[] position);

        void onDragMoved(int[] position, int yOffset);

        void onCombine(int[] source, int[] target);

        void onExpandGroup(int[] position);

        void onDrop(int[] position, int yOffset);

        void onDragEnded(int[] position, int yOffset);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int spec = heightMeasureSpec;
        if (canWrapContent) {
            // A measure spec keeps its mode in the top two bits, so the size is shifted right by
            // two to fit; with AT_MOST the list can take the height of all its rows.
            spec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,    View.MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, spec);
    }

    public void setCanWrapContent(boolean canWrapContent) {
        this.canWrapContent = canWrapContent;
    }
}
