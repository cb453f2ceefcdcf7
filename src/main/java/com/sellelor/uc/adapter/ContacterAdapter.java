/*
 * Lists contacts with a letter header at the start of each group, plus name, title, department,
 * avatar and presence icon. Headers come from the first character of each contact's sortKey, while
 * getPositionForSection searches the first character of pinyinName. Acting as its own scroll
 * listener, the adapter queues avatar loads during a fling in pendingImages, keyed by position,
 * and loads the queued ones on screen once touch scrolling or idle is reached; loadedImages
 * remembers positions already loaded. Presence states live in a concurrent map that other code
 * fills through getPresenceMap and getView reads.
 */
package com.sellelor.uc.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.presence.PresenceManager;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.thrift.PresenceType;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ContacterAdapter extends BaseAdapter implements AbsListView.OnScrollListener, SectionIndexer
{
    private static final String TAG = ContacterAdapter.class.getSimpleName();

    /**
     * Holder cached on each row view under tag R.id.tag_add, so recycled rows skip findViewById.
     */
    public static class ContacterViewHolder
    {
        public TextView headText;//作为一个标题行
        public RelativeLayout headLayout;//标题头
        public TextView nameView;//显示名字
        public ImageView portraitView;//头像
        public ImageView stateView;//用户状态
        public TextView departmentView;//显示部门信息
        public TextView postView;
    }

    /**
     * A deferred avatar load: the row position, the URL and the ImageView that was showing that
     * row when it was queued.
     */
    public static class PendingImage
    {
        public int position;
        public String url;
        public ImageView imageView;

        public PendingImage(int position, String url, ImageView imageView)
        {
            this.position = position;
            this.url = url;
            this.imageView = imageView;
        }

        /**
         * Hash and equality use position only, so two entries for the same row are equal whatever
         * their URL or view.
         */
        @Override
        public int hashCode()
        {
            final int prime = 31;
            int result = 1;
            result = prime * result + position;
            return result;
        }

        @Override
        public boolean equals(Object obj)
        {
            if (this == obj)
            {
                return true;
            }
            if (obj == null)
            {
                return false;
            }
            if (getClass() != obj.getClass())
            {
                return false;
            }
            PendingImage other = (PendingImage) obj;
            return position == other.position;
        }
    }

    private Context context;

    //等待加载头像图片的集合 Key=position, value=PendingImage
    private SparseArray<PendingImage> pendingImages = new SparseArray<PendingImage>();
    //图片已经加载完毕的position列表 Key=position
    private BitSet loadedImages = new BitSet();
    //是否立即加载
    private boolean loadImmediately = true;

    //联系人列表
    private List<Contacter> contacters = new ArrayList<Contacter>();
    /**
     * Contact id to presence, held in a ConcurrentHashMap, which allows updates from other threads
     * while getView reads it.
     */
    private Map<Integer, PresenceType> presenceStates = new ConcurrentHashMap<Integer, PresenceType>();

    public ContacterAdapter(Context context)
    {
        this.context = context;
    }

    @Override
    public int getCount()
    {
        return contacters.size();
    }

    @Override
    public Object getItem(int position)
    {
        return getContacterAt(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Row ids are positions, so they do not follow a contact across setContacters.
        return position;
    }

    /**
     * Copies the new contacts over the old ones; null keeps the current list. It does not notify,
     * so callers must call notifyDataSetChanged.
     */
    public void setContacters(Collection<Contacter> list)
    {
        if (list != null)
        {
            contacters.clear();
            contacters.addAll(list);
        }
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the list.
     */
    public Contacter getContacterAt(final int position)
    {
        return contacters.get(position);
    }

    @Override
    public void notifyDataSetChanged()
    {
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        long beginTime = System.currentTimeMillis();

        Contacter contacter = getContacterAt(position);
        ContacterViewHolder holder = null;

        if (convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(R.layout.addressbook_contacter_item, null);
            holder = new ContacterViewHolder();

            holder.headText = (TextView) convertView.findViewById(R.id.swipe_item_head_tv);
            holder.headLayout = (RelativeLayout) convertView.findViewById(R.id.swipe_item_head);
            holder.portraitView = (ImageView) convertView.findViewById(R.id.common_portrait_iv);
            holder.stateView = (ImageView) convertView.findViewById(R.id.common_userstate_iv);
            holder.nameView = (TextView) convertView.findViewById(R.id.contact_add_item_name_tv);
            holder.departmentView = (TextView) convertView.findViewById(R.id.contact_add_item_dep_tv);
            holder.postView = (TextView) convertView.findViewById(R.id.contact_add_item_post_tv);
            convertView.setTag(R.id.tag_add, holder);
        }
        else
        {
            holder = (ContacterViewHolder) convertView.getTag(R.id.tag_add);
        }

        if (contacter != null)
        {
            //获取字母或数字
            String catalog = "";
            // The header letter is the sortKey's first character in upper case, using the display
            // locale on Android O and later; a missing or empty key gives an empty string.
            if (contacter.sortKey != null && contacter.sortKey.length() > 0)
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                {
                    catalog = contacter.sortKey.substring(0, 1).toUpperCase(Locale.getDefault(Locale.Category.DISPLAY));
                }
                else
                {
                    catalog = contacter.sortKey.substring(0, 1).toUpperCase(Locale.getDefault());
                }
            }

            // 第一条数据需要显示头部
            if (position == 0)
            {
                holder.headLayout.setVisibility(View.VISIBLE);
                holder.headText.setVisibility(View.VISIBLE);
                holder.headText.setText(catalog);
            }
            else
            {
                // 前一个数据的分类catalog
                Contacter preContacter = getContacterAt(position - 1);
                String preCatalog = "";
                if (preContacter.sortKey != null && preContacter.sortKey.length() > 0)
                {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    {
                        preCatalog = preContacter.sortKey.substring(0, 1).toUpperCase(Locale.getDefault(Locale.Category.DISPLAY));
                    }
                    else
                    {
                        preCatalog = preContacter.sortKey.substring(0, 1).toUpperCase(Locale.getDefault());
                    }
                }

                // A header shows only when the letter changes: for sort keys li, liu and ma, rows
                // 0 and 2 get headers L and M. Rows with empty keys share one group.
                if (catalog.equals(preCatalog))
                {
                    holder.headLayout.setVisibility(View.GONE);
                    holder.headText.setVisibility(View.GONE);
                }
                else
                {
                    holder.headLayout.setVisibility(View.VISIBLE);
                    holder.headText.setVisibility(View.VISIBLE);
                    holder.headText.setText(catalog);
                }
            }

            holder.nameView.setText(contacter.name);
            // postView shows the title and departmentView the department. Each is hidden when
            // its value is empty.
            if (!TextUtils.isEmpty(contacter.title))
            {
                holder.postView.setVisibility(View.VISIBLE);
                holder.postView.setText(contacter.title);
            }
            else
            {
                holder.postView.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(contacter.department))
            {
                holder.departmentView.setVisibility(View.VISIBLE);
                holder.departmentView.setText(contacter.department);
            }
            else
            {
                holder.departmentView.setVisibility(View.GONE);
            }

            //显示头像
            Bitmap avatarImage = AppFactory.getFinalDb().getBitmapFromCache(contacter.avatarUrl);
            // A cached bitmap is shown at once; otherwise loading depends on the scroll state.
            if (avatarImage != null)
            {
                holder.portraitView.setImageBitmap(avatarImage);
            }
            else
            {
                if (loadImmediately)
                {
                    AvatarUtil.loadAvatarFromUrl(holder.portraitView, null, contacter.avatarUrl);
                    // Marking the position lets a later deferred bind load it directly instead of
                    // queueing it.
                    loadedImages.set(position);
                }
                else
                {
                    // While a fling defers loading, a position loaded before is loaded again at
                    // once; others show the default portrait and are queued.
                    if (loadedImages.get(position))
                    {
                        AvatarUtil.loadAvatarFromUrl(holder.portraitView, null, contacter.avatarUrl);
                    }
                    else
                    {
                        holder.portraitView.setImageResource(R.drawable.im_contacter_card_default_portrait);
                        // pendingImages is guarded by its own lock here and in loadVisibleImages.
                        synchronized (pendingImages)
                        {
                            // Only the first request per position is queued; later binds of the
                            // same row keep the earlier ImageView and URL.
                            if (pendingImages.get(position) == null)
                            {
                                pendingImages.put(position, new PendingImage(position, contacter.avatarUrl, holder.portraitView));
                            }
                        }
                    }
                }
            }

            //显示状态
            PresenceType presence = presenceStates.get(contacter.contacterId);
            // Without a known presence the state icon is hidden.
            if (presence != null)
            {
                holder.stateView.setVisibility(View.VISIBLE);
                holder.stateView.setImageResource(PresenceManager.getPresenceIcon(presence));
            }
            else
            {
                holder.stateView.setVisibility(View.GONE);
            }
        }

        LogUtil.info(TAG, "getView->position = %d, use time %d ms", position, (System.currentTimeMillis() - beginTime));

        return convertView;
    }

    /**
     * Returns the first contact whose pinyinName starts, in upper case, with the section
     * character, with '#' standing for an empty name; -1 when none does. Section 77 ('M') finds
     * the first name starting with m or M.
     */
    @Override
    public int getPositionForSection(int section)
    {
        String headStr = null;
        char firstChar;
        int len = contacters != null ? contacters.size() : 0;
        int pos = -1;

        for (int i = 0; i < len; i++)
        {
            headStr = contacters.get(i).pinyinName;
            firstChar = Character.toUpperCase(!TextUtils.isEmpty(headStr) ? headStr.charAt(0) : '#');

            if (firstChar == section)
            {
                pos = i;
                break;
            }
        }

        return pos;
    }

    /**
     * No section objects are supplied; only getPositionForSection does real work.
     */
    @Override
    public Object[] getSections()
    {
        return null;
    }

    @Override
    public int getSectionForPosition(int position)
    {
        return 0;
    }

    /**
     * A fling defers loading, and touch scrolling resumes it. Queued avatars for the visible rows
     * are loaded only when touch scrolling or an idle state is reached while loading is deferred.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        switch (scrollState)
        {
            // Touch scrolling always turns immediate loading back on, after loading any queued
            // visible avatars.
            case SCROLL_STATE_TOUCH_SCROLL:
                LogUtil.info(TAG, "SCROLL_STATE_TOUCH_SCROLL");
                if (!loadImmediately)
                {
                    int[] touchRange = getVisibleRange(view);
                    loadVisibleImages(touchRange[0], touchRange[1]);
                }
                loadImmediately = true;
                break;

            case SCROLL_STATE_IDLE:
                LogUtil.info(TAG, "SCROLL_STATE_IDLE");
                // Idle flushes the queue only when a fling had deferred loading.
                if (!loadImmediately)
                {
                    int[] visibleRange = getVisibleRange(view);
                    loadVisibleImages(visibleRange[0], visibleRange[1]);
                    loadImmediately = true;
                }
                break;

            case SCROLL_STATE_FLING:
                LogUtil.info(TAG, "SCROLL_STATE_FLING");
                loadImmediately = false;
                break;

            default:
                LogUtil.warn(TAG, "onScrollStateChanged->unknown scrollState: %d", scrollState);
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
    }

    /**
     * Header views are subtracted so the indices are adapter positions. The end is start plus the
     * child count minus one, and both ends are later used inclusively. First visible 5, one header
     * and 10 children give 4 to 13, capped at the list count minus one. The view must be a ListView.
     */
    private int[] getVisibleRange(AbsListView listView)
    {
        int headersCount = ((ListView) listView).getHeaderViewsCount();
        int startIndex = listView.getFirstVisiblePosition() - headersCount;
        int endIndex = startIndex + listView.getChildCount() - 1;

        int count = listView.getCount();
        startIndex = startIndex < 0 ? 0 : startIndex;
        endIndex = endIndex >= count ? count - 1 : endIndex;

        return new int[]{
                startIndex, endIndex
        };
    }

    /**
     * Loads each queued avatar whose position lies in the inclusive range and marks it loaded,
     * then empties the whole queue. Queued rows outside the range are dropped and are queued again
     * only if getView binds them while loading is deferred.
     */
    private void loadVisibleImages(int sIndex, int endIndex)
    {
        synchronized (pendingImages)
        {
            LogUtil.info(TAG, "startImageLoad->sIndex = %d, endIndex = %d, count of loadingImage: %d", sIndex, endIndex, pendingImages.size());
            for (int i = 0; i < pendingImages.size(); i++)
            {
                PendingImage pi = pendingImages.valueAt(i);
                if (pi.position >= sIndex && pi.position <= endIndex)
                {
                    AvatarUtil.loadAvatarFromUrl(pi.imageView, null, pi.url);
                    loadedImages.set(pi.position);
                }
            }
            pendingImages.clear();
        }
    }

    /**
     * Returns the live map, so entries put by callers show on the next redraw.
     */
    public Map<Integer, PresenceType> getPresenceMap()
    {
        return presenceStates;
    }

    /**
     * False makes the list ask isEnabled per position, which BaseAdapter answers true for every
     * row.
     */
    @Override
    public boolean areAllItemsEnabled()
    {
        return false;
    }

}
