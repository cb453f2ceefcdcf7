package com.sellelor.calendar;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

/**
 * Calendar pager adapter whose ViewGroup entry points only cast and forward to View-based methods,
 * so subclasses override the View variants. Subclasses must override instantiateItemView and
 * destroyItemView (the defaults throw), plus getCount2 and isViewFromObject.
 */
public abstract class CalendarPagerAdapter {
    private DataSetObservable observable = new DataSetObservable();

    /**
     * Start update pager
     *
     * @param container The containing View in which the page will be shown.
     */
    public void startUpdate(ViewGroup container) {
        // The container is passed on unchanged; only the static type is widened to View.
        startUpdateView((View) container);
    }

    /**
     * Instantiate item
     *
     * @param container The containing View in which the page will be shown.
     * @param position  The page position to be instantiated.
     * @return Returns an Object representing the new page.
     */
    public Object instantiateItem(ViewGroup container, int position) {
        return instantiateItemView((View) container, position);
    }

    /**
     * Destroy selected item
     *
     * @param container The containing View from which the page will be removed.
     * @param position  The page position to be removed.
     * @param object    The same object that was returned by {@link #instantiateItem(ViewGroup, int)}.
     */
    public void destroyItem(ViewGroup container, int position, Object object) {
        destroyItemView((View) container, position, object);
    }

    /**
     * @param container The containing View from which the page will be removed.
     * @param position  The page position that is now the primary.
     * @param object    The same object that was returned by {@link #instantiateItem(ViewGroup, int)}.
     */
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        setPrimaryItemView((View) container, position, object);
    }

    /**
     * finish update pager
     *
     * @param container The containing View from which the page will be removed.
     */
    public void finishUpdate(ViewGroup container) {
        finishUpdateView((View) container);
    }

    /**
     * Start update view
     *
     * @param container The containing View in which the page will be shown.
     */
    public void startUpdateView(View container) {
    }

    /**
     * Instantiate item
     *
     * @param container The containing View in which the page will be shown.
     * @param position  The page position to be instantiated.
     * @return Returns an Object representing the new page.
     */
    public Object instantiateItemView(View container, int position) {
        // Throws so that a subclass that never supplies pages fails on the first page request
        // instead of showing nothing.
        throw new UnsupportedOperationException("Required method instantiateItem was not overridden");
    }

    /**
     * Destroy selected view
     *
     * @param container The containing View from which the page will be removed.
     * @param position  The page position to be removed.
     * @param object    The same object that was returned by {@link #instantiateItem(ViewGroup, int)}.
     */
    public void destroyItemView(View container, int position, Object object) {
        throw new UnsupportedOperationException("Required method destroyItem was not overridden");
    }

    /**
     * @param container The containing View from which the page will be removed.
     * @param position  The page position that is now the primary.
     * @param object    The same object that was returned by {@link #instantiateItem(ViewGroup, int)}.
     */
    public void setPrimaryItemView(View container, int position, Object object) {
    }

    /**
     * finish update view
     *
     * @param container The containing View from which the page will be removed.
     */
    public void finishUpdateView(View container) {}

    /**
     * Return the number of views available.
     *
     * @return The number of views available.
     */
    public abstract int getCount2();

    /**
     * Determines whether a page View is associated with a specific key object
     *
     * @param view   Page View to check for association with <code>object</code>
     * @param object Object to check for association with <code>view</code>
     * @return true if <code>view</code> is associated with the key object <code>object</code>
     */
    public abstract boolean isViewFromObject(View view, Object object);

    /**
     * Save any instance state associated with this adapter and its pages that should be
     * restored if the current UI state needs to be reconstructed.
     */
    public Parcelable saveState() {
        // Null means there is no state to save. The default restoreState ignores whatever it is
        // given.
        return null;
    }

    /**
     * Restore any instance state associated with this adapter and its pages
     * that was previously saved.
     */
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    /**
     * Get the position of the calendar.
     *
     * @param object The calendar object
     * @return -1 by default
     */
    public int getItemPosition(Object object) {
        // Returns -1 for every object unless a subclass overrides it.
        return -1;
    }

    /**
     * Defaults to 1 for every position; subclasses can return a different factor per page.
     */
    public float getPageWidth(int position) {
        return 1;
    }

    public float getPageScale(int position) {
        return 1;
    }

    /**
     * Package-private, so only code in com.sellelor.calendar can attach observers. DataSetObservable
     * rejects a null observer or one that is already registered.
     */
    void registerObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    /**
     * DataSetObservable throws if this observer was never registered.
     */
    void unregisterObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }

    /**
     * Notifies registered observers that the data backing this adapter has changed.
     */
    public void notifyDataSetChanged() {
        observable.notifyChanged();
    }
}
