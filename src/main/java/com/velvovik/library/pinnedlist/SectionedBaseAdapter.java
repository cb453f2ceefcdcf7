package com.velvovik.library.pinnedlist;

/**
 * TODO
 */
public abstract class SectionedBaseAdapter extends android.widget.BaseAdapter {
}
