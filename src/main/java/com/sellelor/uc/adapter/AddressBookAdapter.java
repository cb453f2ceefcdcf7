/*
 * Backs an alphabetic contact list whose data lives in ContacterMgr, not in the ArrayAdapter's own
 * storage; each call to count or fetch an item reads from it. getView shows a letter header when a
 * row's first pinyin letter differs from the row above, and takes avatars from the memory cache or
 * loads them through AvatarUtil. The adapter is also a scroll listener. Once registered on the
 * list, a fling turns canShowImage off and queues rows whose avatars were never loaded. When the
 * fling ends, the queued rows in the visible range are loaded.
 */
package com.sellelor.uc.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.ContacterMgr;

import java.util.BitSet;
import java.util.List;
import java.util.Locale;

public class AddressBookAdapter extends ArrayAdapter<Contacter> implements SectionIndexer, AbsListView.OnScrollListener {

    private static final String TAG = AddressBookAdapter.class.getSimpleName();

    private Context mContext;
    /**
     * Queued avatar loads keyed by adapter position, so a later put for the same position replaces
     * the earlier one. It is accessed only inside synchronized blocks on itself.
     */
    private SparseArray<LoadImage> loadingContainer = new SparseArray<LoadImage>();
    private int mTextViewResourceID = 0;
    /**
     * One bit per position that has started an avatar load. A set bit lets that row load its
     * avatar even during a fling.
     */
    private BitSet mLoadedStatus = new BitSet();
    /**
     * False only while a fling is in progress, set by onScrollStateChanged.
     */
    private boolean canShowImage = true;

    public AddressBookAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        mTextViewResourceID = textViewResourceId;
        mContext = context;
    }

    @Override
    public int getCount() {
        List<Contacter> list = ContacterMgr.getInstance().getContacters();
        // Reads ContacterMgr on each call, so the adapter's add and clear methods do not change
        // what is shown. A null list counts as 0 rows.
        return list != null ? list.size() : 0;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public Contacter getItem(int position) {
        return ContacterMgr.getInstance().getContacterWithPosition(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across data changes.
        return position;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AddrViewHolder viewHolder = null;
        long startTime = System.currentTimeMillis();
        Contacter contacter = getItem(position);
        if (convertView == null) {

            convertView = LayoutInflater.from(mContext).inflate(mTextViewResourceID, null);
            viewHolder = new AddrViewHolder();
            viewHolder.catalogTV = (TextView) convertView.findViewById(R.id.swipe_item_head_tv);
            viewHolder.catalogArea = (RelativeLayout) convertView.findViewById(R.id.swipe_item_head);
            viewHolder.portraitIV = (ImageView) convertView.findViewById(R.id.common_portrait_iv);
            viewHolder.deviceIV = (ImageView) convertView.findViewById(R.id.device_type);
            viewHolder.nameTV = (TextView) convertView.findViewById(R.id.contact_add_item_name_tv);
            viewHolder.deptTV = (TextView) convertView.findViewById(R.id.contact_add_item_dep_tv);
            viewHolder.posTV = (TextView) convertView.findViewById(R.id.contact_add_item_post_tv);

            // Stored under the R.id.tag_add key rather than the plain tag.
            convertView.setTag(R.id.tag_add, viewHolder);
        } else {
            viewHolder = (AddrViewHolder) convertView.getTag(R.id.tag_add);
        }

        // A recycled view drops any queued load left over from the row it showed before.
        removeQueuedLoads(viewHolder.portraitIV);

        // Stays "" when pinyinName is null or empty, so such rows group under an empty header.
        String catalog = "";
        if (contacter != null) {
            if (contacter.pinyinName != null && contacter.pinyinName.length() > 0) {
                // E.g. pinyinName "zhang" gives header "Z".
                catalog = contacter.pinyinName.substring(0, 1).toUpperCase(Locale.getDefault());
            }
            if (position == 0) {
                viewHolder.catalogArea.setVisibility(View.VISIBLE);
                viewHolder.catalogTV.setVisibility(View.VISIBLE);
                viewHolder.catalogTV.setText(catalog);

            } else {
                Contacter preItem = getItem(position - 1);
                String lastCatalog = "";
                if (preItem.pinyinName != null && preItem.pinyinName.length() > 0) {
                    lastCatalog = preItem.pinyinName.substring(0, 1).toUpperCase(Locale.getDefault());
                }
                // E.g. "liu" after "li" both give "L", so the header is hidden for the second row.
                if (catalog.equals(lastCatalog)) {
                    viewHolder.catalogArea.setVisibility(View.GONE);
                    viewHolder.catalogTV.setVisibility(View.GONE);
                } else {
                    viewHolder.catalogArea.setVisibility(View.VISIBLE);
                    viewHolder.catalogTV.setVisibility(View.VISIBLE);
                    viewHolder.catalogTV.setText(catalog);
                }
            }

            viewHolder.nameTV.setText(contacter.name);
            viewHolder.deptTV.setText(contacter.department);
            viewHolder.posTV.setText(contacter.title);

            // Looks up the in-memory cache by avatar URL before any load is started.
            Bitmap bitmap = AppFactory.getFinalDb().getBitmapFromMemoryCache(contacter.avatarUrl);
            if (bitmap != null) {
                viewHolder.portraitIV.setImageBitmap(bitmap);
            } else {
                // Outside a fling the avatar loads at once. During a fling, only positions already
                // loaded before get their avatar. Others show the placeholder and are queued, and
                // only the latest queued entry per position is kept.
                if (canShowImage) {
                    AvatarUtil.loadAvatarFromUrl(viewHolder.portraitIV, null, contacter.avatarUrl);
                    // Marks the row so it may keep loading during a later fling.
                    mLoadedStatus.set(position);
                } else if (mLoadedStatus.get(position)) {
                    AvatarUtil.loadAvatarFromUrl(viewHolder.portraitIV, null, contacter.avatarUrl);
                } else {
                    // While flinging, show the default portrait and defer loading until scrolling stops
                    viewHolder.portraitIV.setImageResource(R.drawable.im_contacter_card_default_portrait);
                    // The queued entry keeps the ImageView, which removeQueuedLoads uses to drop
                    // it if the view is recycled.
                    synchronized (loadingContainer) {
                        loadingContainer
                                .put(position, new LoadImage(position, contacter.avatarUrl, viewHolder.portraitIV));
                    }
                }
            }
        }
        LogUtil.d(TAG, "getView->position = %d, use time %d ms", position, (System.currentTimeMillis() - startTime));

        return convertView;
    }

    /**
     * Matches on pinyinName, not the realPinyin used for headers. Empty names count as '#'. The
     * section is compared as a char code, e.g. section 'A' (65) matches names starting with "a" or
     * "A". This is a linear scan that returns -1 when nothing matches.
     */
    @Override
    public int getPositionForSection(int section) {
        List<Contacter> list = ContacterMgr.getInstance().getContacters();
        int len = 0;
        if (list != null) {
            len = list.size();
        }
        for (int i = 0; i < len; i++) {
            String name = list.get(i).pinyinName;
            char firstChar = ' ';
            if (!TextUtils.isEmpty(name)) {
                firstChar = name.charAt(0);
            } else {
                firstChar = '#';
            }
            // E.g. "wang" becomes 'W' (87) and matches section 87; an empty name becomes '#' (35).
            firstChar = Character.toUpperCase(firstChar);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
        // Queued avatars are loaded when a fling comes to rest or is stopped by a touch, which
        // also re-enables loading.
        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
            LogUtil.d(TAG, "SCROLL_STATE_IDLE");
            // Acts only if a fling had disabled loading; a plain touch scroll coming to rest
            // queues nothing.
            if (!canShowImage) {
                int[] sr = getVisibleItems(view);
                startImageLoad(sr[0], sr[1]);
                canShowImage = true;
            }
            break;
        // A touch during a fling also flushes the visible queue, and loading is re-enabled in
        // every case.
        case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
            LogUtil.d(TAG, "SCROLL_STATE_TOUCH_SCROLL");
            if (!canShowImage) {
                int[] tr = getVisibleItems(view);
                startImageLoad(tr[0], tr[1]);
            }
            canShowImage = true;
            break;
        case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
            LogUtil.d(TAG, "SCROLL_STATE_FLING");
            // From here, getView queues rows not loaded before instead of loading them.
            canShowImage = false;
            break;
        default:
            LogUtil.i(TAG, "onScrollStateChanged->unknown scrollState: %d", scrollState);
            break;
        }
    }

    private int[] getVisibleItems(AbsListView view) {
        // Subtracting header rows turns list positions into adapter positions. The cast requires a
        // ListView. E.g. first visible 3, 1 header and 5 children gives 2..6, with the end clamped
        // to count - 1.
        int startIndex = ((AbsListView) view).getFirstVisiblePosition() - ((ListView) view).getHeaderViewsCount();
        // E.g. start 2 with 5 children gives end 6, clamped to count - 1.
        int endIndex = startIndex + view.getChildCount() - 1;
        int count = view.getCount();
        if (endIndex >= count) {
            endIndex = count - 1;
        }
        if (startIndex < 0) {
            startIndex = 0;
        }
        return new int[]{startIndex, endIndex};
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * Loads queued avatars whose position falls in [startIndex, endIndex] and marks them loaded.
     * All entries are then cleared, including out-of-range ones, which load in getView when their
     * rows are shown again.
     */
    private void startImageLoad(int startIndex, int endIndex) {
        synchronized (loadingContainer) {
            LogUtil.d(TAG, "startImageLoad->sIndex = %d, endIndex = %d, count of loadingImage: %d", startIndex,
                    endIndex, loadingContainer.size());
            for (int index = 0; index < loadingContainer.size(); index++) {
                LoadImage image = loadingContainer.valueAt(index);
                if ((image.position >= startIndex) && (image.position <= endIndex)) {
                    AvatarUtil.loadAvatarFromUrl(image.portraitIV, null, image.imageUrl);
                    mLoadedStatus.set(image.position);
                }
            }
            loadingContainer.clear();
        }
    }

    private void removeQueuedLoads(ImageView portraitIV) {
        synchronized (loadingContainer) {
            // Walks backwards so removeAt does not shift entries not yet checked. Views are
            // matched by identity.
            for (int i = loadingContainer.size() - 1; i >= 0; i--) {
                if (loadingContainer.valueAt(i).portraitIV == portraitIV) {
                    loadingContainer.removeAt(i);
                }
            }
        }
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    /**
     * A deferred avatar load. equals and hashCode use the position alone, so two entries for the
     * same position are equal whatever their URL or view.
     */
    public static class LoadImage {
        public int position;
        public String imageUrl;
        public ImageView portraitIV;

        public LoadImage(int position, String imageUrl, ImageView portraitIV) {
            super();
            this.position = position;
            this.imageUrl = imageUrl;
            this.portraitIV = portraitIV;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            // E.g. position 5 gives 31 * 1 + 5 = 36.
            result = prime * result + position;
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            LoadImage other = (LoadImage) obj;
            if (position != other.position) {
                return false;
            }
            return true;
        }

    }

    public static class AddrViewHolder {
        public TextView catalogTV;
        public RelativeLayout catalogArea;
        public ImageView portraitIV;
        public TextView nameTV;
        public TextView deptTV;
        public TextView posTV;
        public ImageView deviceIV;//设备类型
        public ImageView statusIV;
        public ImageView off;
    }
}
