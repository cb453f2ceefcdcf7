/*
 * Shows a horizontal bar of tags for a keyword and reports which tag the user taps. show asks the
 * task DAO from TaskSdkManager for tags and returns at once. The result arrives later through
 * onTagQueryResult, which this view receives because init registers it as a callback listener with
 * the same manager. A non-empty result replaces the adapter contents and makes the bar visible,
 * while an empty or failed result hides it. Item clicks look up the tapped Tag in the adapter and
 * forward it to the OnTagItemSelectedListener. recycle unregisters the view from the manager and
 * empties the adapter.
 */
package com.sellelor.tasksdk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.base.log.AppLog;
import com.sellelor.base.widget.HorizontalListView;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.TaskSdkManager;
import com.sellelor.tasksdk.core.callback.TaskCallbacks;
import com.sellelor.tasksdk.core.entity.Tag;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TagListView extends RelativeLayout implements AdapterView.OnItemClickListener, TaskCallbacks.TagQueryCallback {
    private final static String TAG = TagListView.class.getSimpleName();
    private HorizontalListView mListView;
    private TagAdapter mAdapter;
    /**
     * Keyword of the most recent load request; show compares against it to decide whether a reload
     * is needed.
     */
    private String lastKeyword;
    /**
     * Receives the tapped Tag from onItemClick; while it is null, taps are only logged.
     */
    private OnTagItemSelectedListener listener;
    private ImageView mBackBtn;

    public interface OnTagItemSelectedListener {
        public void onTagItemSelected(Tag tag);
    }

    public TagListView(Context context) {
        this(context, null);
    }

    public TagListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Attaches the inflated layout to this view, so the findViewById calls in init can locate
        // the list and the back button.
        inflater.inflate(R.layout.ts_tag_list_bar, this, true);

        init();
    }

    private void init() {
        mListView = (HorizontalListView) findViewById(R.id.ts_tag_list);
        mBackBtn = (ImageView) findViewById(R.id.ts_common_back_btn);

        // This view handles item clicks itself by default; setItemClickListener replaces it on the
        // list, after which the OnTagItemSelectedListener is no longer called.
        mListView.setOnItemClickListener(this);
        mListView.setAutoScrollToRight(false);

        mAdapter = new TagAdapter(getContext());
        mListView.setAdapter(mAdapter);

        // From here on the manager holds this view as a listener until recycle or finalize removes
        // it.
        registerEvent();
    }

    public AdapterView.OnItemClickListener getItemClickListener() {
        return mListView.getOnItemClickListener();
    }

    public void setItemClickListener(AdapterView.OnItemClickListener l) {
        mListView.setOnItemClickListener(l);
    }

    private void setDataSet(Collection<? extends Tag> collection) {
        if (collection == null) {
            AppLog.error(TAG, "setDataSet->invalid param of collection null");
            return;
        }
        // The adapter notifies on every change, so clear and addAll each refresh the list; the
        // adapter is handed to the list view again while it is empty, before the new tags are
        // added.
        mAdapter.clear();
        mListView.setAdapter(mAdapter);

        mAdapter.addAll(collection);
        AppLog.info(TAG, "setDataSet, size= %d", collection.size());
    }

    public void recycle() {
        unregisterEvent();
        mAdapter.clear();
        AppLog.info(TAG, "recycle");
    }

    public void show(String keyword) {
        // String.valueOf turns a null keyword into the text "null", which never equals a null
        // lastKeyword, so a null keyword always triggers a load. An empty adapter also always
        // reloads; only a repeat of the same keyword while tags are shown just makes the bar
        // visible again.
        if (mAdapter.getCount() > 0 && String.valueOf(keyword).equals(lastKeyword)) {
            AppLog.info(TAG, "keyword equals to the last:%s, no need to reload tag list", lastKeyword);
            setVisibility(View.VISIBLE);
            return;
        }

        // Stored before the result arrives; if the adapter still holds tags from an earlier
        // keyword, a repeat call with this keyword before the result comes back shows those older
        // tags without reloading.
        lastKeyword = keyword;
        loadData(keyword);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    private void loadData(String keyword) {
        // Passes the keyword with the fixed arguments 1 and 1000; the returned call id is only
        // logged, and the data comes back through onTagQueryResult.
        int callId = TaskSdkManager.getInstance().getTaskDao().listTags(keyword, 1, 1000);
        AppLog.info(TAG, "loadData->callId = %d", callId);
    }

    @Override
    public void onTagQueryResult(int callId, ReturnData<List<Tag>> rs) {
        AppLog.info(TAG, "onTagQueryResult->callId = %d, rs = %s", callId, rs);
        // The call id is not compared with the one from loadData, so every tag query result
        // delivered to this listener updates the bar.
        if (rs.isOk()) {
            List<Tag> result = rs.getFirstData();
            if (result.isEmpty()) {
                AppLog.info(TAG, "query tag list result empty");
                setVisibility(View.GONE);
            } else {
                setDataSet(result);
                setVisibility(View.VISIBLE);
            }
        } else {
            AppLog.error(TAG, "onTAgQueryResult->invalid resultCode = %d", rs.getCode());
            setVisibility(View.GONE);
        }
    }

    /**
     * Orders tags by descending frequency, then by tag name ascending, with null tags placed last;
     * tags b(5), a(2) and a(5) sort as a(5), b(5), a(2).
     */
    private class TagComparator implements Comparator<Tag> {
        @Override
        public int compare(Tag lhs, Tag rhs) {
            if (lhs == null) {
                return 1;
            }
            if (rhs == null) {
                return -1;
            }

            // descend sort by frequency
            if (lhs.frequency > rhs.frequency) {
                return -1;
            }
            if (lhs.frequency < rhs.frequency) {
                return 1;
            }

            // String.valueOf keeps a null left-hand name from throwing; it compares as the text
            // "null".
            return String.valueOf(lhs.tagName).compareTo(rhs.tagName);
        }
    }

    /**
     * Sorts the given list in place and returns the same list object.
     */
    private List<Tag> sortTag(List<Tag> tagList) {
        Collections.sort(tagList, new TagComparator());
        return tagList;
    }

    public void setBackBtnVisible(boolean visible) {
        mBackBtn.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setBackClickListener(OnClickListener l) {
        mBackBtn.setOnClickListener(l);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AppLog.info(TAG, "position = %d, uid = %d", position, id);

        // Reads the adapter's current list by position; the null check covers null entries stored
        // in it.
        Tag tag = mAdapter.getItem(position);
        if (tag == null) {
            AppLog.error(TAG, "unexpected tag null at position %d", position);
            return;
        }

        if (listener != null) {
            listener.onTagItemSelected(tag);
        }
    }

    private void registerEvent() {
        TaskSdkManager.getInstance().addCallbackListener(this);
    }

    private void unregisterEvent() {
        TaskSdkManager.getInstance().removeCallbackListener(this);
    }

    public OnTagItemSelectedListener getOnItemSelectedListener() {
        return listener;
    }

    public void setOnItemSelectedListener(OnTagItemSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Also removes the manager registration when the object is finalized, covering the case where
     * recycle was never called.
     */
    @Override
    protected void finalize() throws Throwable {
        unregisterEvent();
        super.finalize();
    }

    private class TagAdapter extends ArrayAdapter<Tag> {
        private final String TAG = TagAdapter.class.getSimpleName();

        public TagAdapter(Context context) {
            // Resource id 0 is passed because getView inflates ts_tag_item itself rather than
            // using ArrayAdapter's default view creation.
            super(context, 0);
            setNotifyOnChange(true);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView tv;
            // Recycled rows carry their TextView in the view tag, so findViewById runs only for
            // newly inflated rows.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.ts_tag_item, null, false);
                tv = (TextView) convertView.findViewById(R.id.ts_tag_item_content_tv);
                convertView.setTag(tv);
            } else {
                tv = (TextView) convertView.getTag();
            }

            Tag tag = getItem(position);
            tv.setText(tag.getFormatTagName());

            return convertView;
        }
    }
}
