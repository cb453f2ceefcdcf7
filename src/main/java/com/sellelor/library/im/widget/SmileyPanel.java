/*
 * A LinearLayout emoji picker that pages through static emoji and, when enabled, dynamic emoji
 * groups in a ViewPager, with a tab bar and a row of page dots. init works out the page counts,
 * builds one tab per non-empty dynamic group and one GridView per page. When a page is selected,
 * showPage fills that page's grid and refreshPageSelect redraws the dots and the highlighted tab.
 * Static pages hold 20 emoji plus a delete cell. Taps on them edit the attached EmojiIconEditText
 * through listeners that exist only after setChatMsgTV has been called. Dynamic pages hand the
 * MediaSendListener and their page info to DyGridView.
 */
package com.sellelor.library.im.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellelor.base.emoji.EmojiCache;
import com.sellelor.base.emoji.EmojiIconEditText;
import com.sellelor.base.emoji.EmojiSpan;
import com.sellelor.base.emoji.EmojiTable;
import com.sellelor.base.emoji.EmojiTable2;
import com.sellelor.base.local.DeviceUtil;
import com.sellelor.base.local.ImageLoader;
import com.sellelor.base.log.AppLog;
import com.sellelor.base.util.DensityUtil;
import com.sellelor.base.util.StringUtils2;
import com.sellelor.library.im.ImResources;
import com.sellelor.library.im.dyemoji.DyEmoji;
import com.sellelor.library.im.dyemoji.DyEmojiGroup;
import com.sellelor.library.im.dyemoji.DyEmojiManager;
import com.sellelor.library.im.dyemoji.DyEmojiPageInfo;
import com.sellelor.library.im.dyemoji.DyGridView;
import com.sellelor.library.im.listener.MediaSendListener;

import java.util.ArrayList;
import java.util.List;

public class SmileyPanel extends LinearLayout {
    public static final String TAG = "SmileyPanel";
    private Context context;
    private final int smileyCountPerRow = 7;
    private final int rowNumPerPage = 3;
    /**
     * Each static page has 7 columns by 3 rows, which is 21 cells: 20 emoji plus the delete
     * button. imageCountPerPage is therefore smileyCountPerPage + 1.
     */
    private final int smileyCountPerPage = 20;
    private final int imageCountPerPage = 21;
    /**
     * Static pages take pager indices 0 to basePageNum - 1, and dynamic pages follow them.
     */
    private int basePageNum;
    private int emojiCount = 0;
    private MediaSendListener msgSender;
    private EmojiIconEditText chatMsgTV;
    private Integer[] emojiResIdArray;
    private LinearLayout pageSelect, baseEmojily, dynamicEmojily;
    private ViewPager viewPager;
    private List<GridView> gridViewList;
    private LayoutInflater inflater;
    /**
     * Total page count across static and dynamic pages. The pager adapter's getCount returns it,
     * and showPage uses it as its range limit.
     */
    private int pageNum;
    private List<ImageView> pages;
    /**
     * The last page passed to showPage. show uses it to decide which page to restore.
     */
    private int currentPage = 0;
    SmileyPanel.onItemSelectListener itemSelectListener;
    SmileyPanel.onDelBtnClickListener delBtnClickListener;

    private final int dyemjCountPerRow = 4;
    private final int dyemjRowNumPerPage = 2;
    /**
     * Eight dynamic emoji per page, laid out as 4 columns by 2 rows.
     */
    private final int dyemjCountPerPage = dyemjCountPerRow * dyemjRowNumPerPage;
    private List<DyEmojiGroup> dynamicEmojis;
    private boolean enableDynamicEmoji = false;


    public SmileyPanel(Context context) {
        this(context, null);
    }

    /**
     * Inflates the panel layout into this view, looks up the pager, dots and tab containers, and
     * starts hidden. init needs those views, so it runs last.
     */
    public SmileyPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        LayoutInflater.from(context).inflate(ImResources.layout.im_chat_smiley_panel, this, true);
        pageSelect = (LinearLayout)findViewById(ImResources.id.common_page_dots);
        viewPager = (ViewPager)findViewById(ImResources.id.common_view_pager);
        baseEmojily = (LinearLayout)findViewById(ImResources.id.base_emoji_ly);
        dynamicEmojily = (LinearLayout)findViewById(ImResources.id.dynamic_emoji_ly);

        setVisibility(View.GONE);

        init();
    }

    public SmileyPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Does nothing if the flag is unchanged. Otherwise it rebuilds all pages and tabs for the new
     * setting and shows page 0 so the grid and indicators match.
     */
    public void setEnableDynamicEmoji(boolean enable) {
        if(enableDynamicEmoji == enable) {
            return;
        }
        enableDynamicEmoji = enable;
        init();
        showPage(0);
    }

    public void initListener(MediaSendListener msgSender) {
        this.msgSender = msgSender;
    }

    /**
     * Rebuilds the page model from scratch: the dynamic groups, the static emoji ids, the page
     * counts, the tab views and one GridView per page. It then attaches the adapter and page
     * listener. It can run more than once, through setEnableDynamicEmoji.
     */
    private void init() {

        baseEmojily.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(0);
            }
        });

        if(enableDynamicEmoji) {
            // A null result from the manager becomes an empty list, so the group loops here and in
            // getCurrentPackage need no null checks.
            dynamicEmojis = DyEmojiManager.getInstance().getGroups();
            if (null == dynamicEmojis) {
                dynamicEmojis = new ArrayList<>();
            }
        } else {
            dynamicEmojis = new ArrayList<>();
        }

        emojiResIdArray = EmojiCache.getEmojiIds();
        emojiCount = emojiResIdArray.length;

        // calculate how many pages
        basePageNum = (emojiCount % smileyCountPerPage) > 0 ? (emojiCount / smileyCountPerPage + 1) : (emojiCount / smileyCountPerPage);
        // With 45 emoji ids, 45 % 20 = 5, so basePageNum = 45 / 20 + 1 = 3. With 40 ids it is
        // exactly 2, and with no ids it is 0.
        AppLog.debug(TAG, "init->basePageNum = %d", basePageNum);
        pageNum = basePageNum;

        // Old tabs are cleared first so that a repeated init does not add a second set.
        dynamicEmojily.removeAllViews();
        for (int i = 0; i < dynamicEmojis.size(); i++) {
            final DyEmojiGroup emojis = dynamicEmojis.get(i);
            int count = emojis.items.size();
            // Empty groups get neither a tab nor any pages. getCurrentPackage skips them the same
            // way, so tab indices stay in step with dynamicEmojily's children.
            if (0 >= count) {
                continue;
            }

            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    DensityUtil.dip2px(getContext(), 60),
                    ViewGroup.LayoutParams.MATCH_PARENT));
            linearLayout.setGravity(Gravity.CENTER);
            linearLayout.setBackgroundColor(getResources().getColor(ImResources.color.base_tab_bg_grey));

            ImageView imageView = new ImageView(context);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    DensityUtil.dip2px(getContext(),26),
                    DensityUtil.dip2px(getContext(),26)
            );

            layoutParams.setMargins(DensityUtil.dip2px(getContext(), 17), 0,DensityUtil.dip2px(getContext(), 17),0);
            imageView.setLayoutParams(layoutParams);

            linearLayout.addView(imageView);
            // At this point pageNum equals the index of this group's first page, so tapping the
            // tab jumps there. For example, with basePageNum 3 and a first group of 10 items, the
            // tag is 3, the group adds 2 pages, and the next group's tag is 5.
            linearLayout.setTag(pageNum);
            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int index = (Integer) view.getTag();
                    viewPager.setCurrentItem(index);
                }
            });
            dynamicEmojily.addView(linearLayout);

            // Icons for enabled groups load from assets, and those for other groups through
            // loadImage. Both use the same placeholder.
            if(emojis.enabled) {
                ImageLoader.loadAssetImage(context, emojis.packageName, imageView, ImResources.mipmap.albums_default_icon);
            } else {
                ImageLoader.loadImage(context, emojis.packageName, imageView, ImResources.mipmap.albums_default_icon);
            }

            // Adds the group's page count as ceil(count / 8). For example, 10 items give 2 pages
            // and 16 items give 2 pages.
            pageNum += (count % dyemjCountPerPage) > 0 ? count / dyemjCountPerPage + 1 : count / dyemjCountPerPage;
        }

        // Every page gets its grid up front. Static pages use the smiley page layout with 7
        // columns. Dynamic pages use the dynamic grid layout with 4 columns and are later cast to
        // DyGridView in showPage and onPageScrolled.
        gridViewList = new ArrayList<GridView>(pageNum);
        for (int i = 0; i < pageNum; i++) {
            if (i < basePageNum) {
                GridView gridView = (GridView) inflater.inflate(ImResources.layout.im_chat_smiley_page, null);
                gridView.setNumColumns(smileyCountPerRow);
                gridView.setGravity(Gravity.CENTER);
                gridViewList.add(gridView);
            } else {
                GridView gridView = (GridView) inflater.inflate(ImResources.layout.im_dynamic_emoji_grid_layout, this, false);
                gridView.setNumColumns(dyemjCountPerRow);
                gridView.setGravity(Gravity.CENTER);
                gridViewList.add(gridView);
            }
        }
        // The adapter is attached only after gridViewList and pageNum are final, because getCount
        // and instantiateItem read them directly.
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(listener);

    }

    /**
     * Maps an absolute pager page to a dynamic group and a page within that group. It walks
     * non-empty groups in the same order init used. It returns null for static or out-of-range
     * pages. Example: basePageNum 3 and group sizes 10, 0, 5. Page 5 gives current 2, which the
     * first group's two pages use up, making tab 1. The empty group is skipped without counting a
     * tab, so the third group is returned with tab 1 and pageIndex 0.
     */
    private DyEmojiPageInfo getCurrentPackage(int currentPage) {
        if (null == dynamicEmojis || currentPage < basePageNum || currentPage >= pageNum) {
            return null;
        }

        int current = currentPage - basePageNum;
        int tab = 0;
        for (int j = 0; j < dynamicEmojis.size(); j++) {
            DyEmojiGroup item = dynamicEmojis.get(j);
            int count = item.items.size();
            if (0 >= count) {
                continue;
            }

            int page = (count % dyemjCountPerPage) > 0 ? count / dyemjCountPerPage + 1 : count / dyemjCountPerPage;
            for (int k = 0; k < page; k++) {
                if (current == 0) {
                    DyEmojiPageInfo info = new DyEmojiPageInfo();
                    info.group = item;
                    // pageSize receives the group's tab index among non-empty groups, not a size.
                    info.pageSize = tab;
                    info.pageIndex = k;
                    return info;
                }
                current--;
            }
            // tab is counted only for non-empty groups, so it matches the child index of the tab
            // views built in init.
            tab++;
        }

        return null;
    }

    /**
     * Resets every tab to the unselected colour, then rebuilds the dots. A static page gets one
     * dot per static page and the base tab is highlighted. A dynamic page gets one dot per page of
     * its group, shown only when the group has more than one page, and that group's tab is
     * highlighted.
     */
    private void refreshPageSelect(int currentPage) {
        pageSelect.removeAllViews();
        baseEmojily.setBackgroundColor(getResources().getColor(ImResources.color.base_tab_bg_grey));
        for (int i = 0; i < dynamicEmojily.getChildCount(); i++) {
            LinearLayout item = (LinearLayout)dynamicEmojily.getChildAt(i);
            item.setBackgroundColor(getResources().getColor(ImResources.color.base_tab_bg_grey));
        }

        pages = new ArrayList<>();
        if (currentPage < basePageNum) {
            for (int i = 0; i < basePageNum; i++) {
                ImageView imgView = new ImageView(context);
                // The dot size and margins are raw pixel values, not dip conversions.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(7, 7);
                layoutParams.setMargins(11, 11, 11, 11);
                imgView.setLayoutParams(layoutParams);
                imgView.setScaleType(ImageView.ScaleType.MATRIX);
                imgView.setBackgroundResource(ImResources.drawable.page_indicator_bg);
                imgView.setEnabled(false);
                pages.add(imgView);
                pageSelect.addView(imgView);
            }
            // This branch runs only when currentPage < basePageNum, so the index always falls
            // inside the dots just added.
            pages.get(currentPage).setEnabled(true);
            baseEmojily.setBackgroundColor(getResources().getColor(ImResources.color.base_tab_selbg_grey));
        } else {
            DyEmojiPageInfo pkgInfo = getCurrentPackage(currentPage);
            if(null == pkgInfo || null == pkgInfo.group) {
                return;
            }

            int count = pkgInfo.group.items.size();
            if (0 >= count) {
                return;
            }

            int dyPageNum = (count % dyemjCountPerPage) > 0 ? count / dyemjCountPerPage + 1 : count / dyemjCountPerPage;
            // Draws nothing unless pageIndex lies within the group's page range.
            if(dyPageNum > pkgInfo.pageIndex && pkgInfo.pageIndex >= 0) {
                if(dyPageNum > 1) {
                    for (int i = 0; i < dyPageNum; i++) {
                        ImageView imgView = new ImageView(context);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(7, 7);
                        layoutParams.setMargins(11, 11, 11, 11);
                        imgView.setLayoutParams(layoutParams);
                        imgView.setScaleType(ImageView.ScaleType.MATRIX);
                        imgView.setBackgroundResource(ImResources.drawable.page_indicator_bg);
                        imgView.setEnabled(false);
                        pages.add(imgView);
                        pageSelect.addView(imgView);
                    }
                    pages.get(pkgInfo.pageIndex).setEnabled(true);
                }

                // pageSize holds the tab index from getCurrentPackage, and getChildAt returns null
                // when the index is out of range.
                LinearLayout linearLayout = (LinearLayout)dynamicEmojily.getChildAt(pkgInfo.pageSize);
                if(null != linearLayout) {
                    linearLayout.setBackgroundColor(getResources().getColor(ImResources.color.base_tab_selbg_grey));
                }
            }
        }
    }

    /**
     * Makes the panel visible and hides the dots when there is only one page in total. It then
     * restores the last position. A static position always resets to page 0. A dynamic position is
     * restored only if it still fits the adapter, since pageNum can shrink after a re-init.
     */
    public void show() {
        this.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.VISIBLE);
        if (pageNum > 1) {
            pageSelect.setVisibility(View.VISIBLE);
        } else {
            pageSelect.setVisibility(View.GONE);
        }
        AppLog.debug(TAG, "panel.height = %d, pageSelect.height = %d", this.getHeight(), pageSelect.getHeight());

        if(currentPage < basePageNum) {
            viewPager.setCurrentItem(0);
            // showPage is called directly so the grid and dots are filled whether or not the pager
            // reports a page change for setCurrentItem(0).
            showPage(0);
        } else {
            PagerAdapter pgApt = viewPager.getAdapter();
            if(currentPage >= 0 && pgApt != null && pgApt.getCount() > currentPage) {
                viewPager.setCurrentItem(currentPage);
            }
        }
    }

    /**
     * Hides the pager, the dots and the panel. currentPage is left as it is so a later show can
     * restore it.
     */
    public void hidden() {
        viewPager.setVisibility(View.GONE);
        pageSelect.setVisibility(View.GONE);
        this.setVisibility(View.GONE);
    }

    /**
     * Each page object is the prebuilt GridView itself, which is why isViewFromObject compares
     * identities. The grids live in gridViewList and are only attached and detached here, never
     * recreated.
     */
    PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public int getCount() {
            return pageNum;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            AppLog.debug(TAG, "destroyItem->position = %d", position);
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public Object instantiateItem(View container, int position) {
            AppLog.debug(TAG, "instantiateItem->position = %d", position);
            ((ViewPager) container).addView(gridViewList.get(position));
            return gridViewList.get(position);
        }
    };

    /**
     * A grid's adapter is filled only when its page is selected or shown, through showPage.
     */
    OnPageChangeListener listener = new OnPageChangeListener() {
        @Override
        public void onPageSelected(int page) {
            AppLog.debug(TAG, "onPageSelected->page = %d", page);
            showPage(page);
        }

        @Override
        public void onPageScrolled(int position, float arg1, int arg2) {
            AppLog.debug(TAG, "onPageScrolled->currentPage = %d", position);
            // dismiss the popup of a dynamic emoji page while scrolling
            if(position >= basePageNum) {
                // The cast holds because every page at or above basePageNum was inflated from the
                // dynamic grid layout in init.
                DyGridView grid = (DyGridView)gridViewList.get(position);
                if(null != grid.getPopView()) {
                    grid.getPopView().dismiss();
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            AppLog.debug(TAG, "onPageScrollStateChanged->state: ", state);

        }
    };

    /**
     * Ignores pages outside 0 to pageNum - 1. It records the page and refreshes the indicators
     * before filling the grid, so a dynamic page that later fails its guards still shows updated
     * indicators.
     */
    void showPage(int page) {
        if (page < 0 || page >= pageNum) {
            return;
        }

        currentPage = page;
        refreshPageSelect(page);

        if(page < basePageNum) {
            GridView gridView = gridViewList.get(page);
            int columns = emojiCount;
            // Only the last static page holds the remainder. With 45 emoji, page 2 gets 45 - 2 *
            // 20 = 5 images and pages 0 and 1 get 20 each. With 40 emoji, the last page also gets
            // 20.
            int curPageImgCount = (page == basePageNum - 1) ? (columns - page * smileyCountPerPage) : smileyCountPerPage;
            // 21 cells: indices 0 to 19 hold an emoji or a blank, and index 20 holds the delete
            // icon.
            Integer[] itemArray = new Integer[imageCountPerPage];
            System.arraycopy(emojiResIdArray, page * smileyCountPerPage, itemArray, 0, curPageImgCount);

            if (curPageImgCount < smileyCountPerPage) { // less than one page
                // Padding with the blank drawable keeps the delete button in the last cell even on
                // a short page.
                for (int j = curPageImgCount; j < smileyCountPerPage; j++) {
                    itemArray[j] = ImResources.drawable.im_emoji_blank;
                }
            }

            // the last cell of the page is the delete button
            itemArray[smileyCountPerPage] = ImResources.mipmap.chat_smiley_del;

            gridView.setAdapter(new GridEmojiAdapter(itemArray));
            // The listener gets the page and the cell count so it can pick out the delete cell and
            // turn a position into a global emoji index.
            gridView.setOnItemClickListener(new OnSmileyItemClickListener(page, imageCountPerPage));

            gridView.invalidateViews();
        } else {

            DyGridView gridView = (DyGridView)gridViewList.get(page);
            DyEmojiPageInfo pkgInfo = getCurrentPackage(page);
            if(null == pkgInfo || null == pkgInfo.group) {
                return;
            }

            int count = pkgInfo.group.items.size();
            if ( 0 >= count) {
                return;
            }

            int dyPageCount = (count % dyemjCountPerPage) > 0 ? count / dyemjCountPerPage + 1 : count / dyemjCountPerPage;
            if(dyPageCount < 1) {
                return;
            }

            // Leaves the grid unchanged when pageIndex lies beyond the group's pages.
            if(dyPageCount <= pkgInfo.pageIndex) {
                return;
            }

            // The adapter shows only this page's slice of the group. DyGridView receives the
            // sender and the same page info.
            gridView.setAdapter(new GridDynamicEmojiAdapter(pkgInfo));
            gridView.setSenderListener(msgSender);
            gridView.setPackageInfo(pkgInfo);
            gridView.invalidateViews();
        }
    }

    /**
     * Stores the target editor and creates the delete and select listeners. It must be called
     * before any static emoji cell is tapped.
     */
    public void setChatMsgTV(EmojiIconEditText chatMsgTV) {
        this.chatMsgTV = chatMsgTV;

        setListenerForSmileyPanel();
    }

    /**
     * Replaces the delete listener with one that edits chatMsgTV through onDelBtnClick.
     */
    public void setOnDelBtnClickListener() {
        delBtnClickListener = new onDelBtnClickListener() {
            @Override
            public void onClick() {
                onDelBtnClick();
            }
        };
    }

    /**
     * Deletes backwards from the cursor. It falls back to the end of the text when there is no
     * selection and does nothing at index 0. If the last emoji span found before the cursor ends
     * exactly at it, the whole span is removed. Otherwise one character is deleted. Example: with
     * an emoji span at 2 to 4 and the cursor at 4, characters 2 to 4 go. With the cursor at 1,
     * only character 0 goes.
     */
    private void onDelBtnClick() {
        AppLog.debug(TAG, "onClick->delBtn clicked");
        int index = chatMsgTV.getSelectionStart();
        if (index < 0) {
            index = chatMsgTV.length();
        }
        AppLog.info(TAG, "delSmiley-> index = %d", index);
        if (index > 0) {
            EmojiSpan[] smileys = chatMsgTV.getEditableText().getSpans(0, index, EmojiSpan.class);

            if (smileys != null && smileys.length > 0) {
                // retrieve the last emoji if multi emoji at same position
                EmojiSpan smiley = smileys[smileys.length - 1];

                int startIndex = chatMsgTV.getEditableText().getSpanStart(smiley);
                int endIndex = chatMsgTV.getEditableText().getSpanEnd(smiley);
                AppLog.info(TAG, "delSmiley->startIndex = %d, endIndex = %d", startIndex, endIndex);

                if (endIndex == index) {
                    chatMsgTV.getEditableText().delete(startIndex, endIndex);
                    chatMsgTV.getEditableText().removeSpan(smiley);
                } else {
                    chatMsgTV.getEditableText().delete(index - 1, index);
                }
            } else {
                chatMsgTV.getEditableText().delete(index - 1, index);
            }
        }
    }

    /**
     * The new listener inserts the emoji text at the selection start, or appends it when there is
     * no selection.
     */
    public void setOnItemSelectListener() {
        itemSelectListener = new onItemSelectListener() {
            @Override
            public void onSelect(String emojiCodePoint) {
                AppLog.debug(TAG, "onSelect->select smiley emojiCodePoint = %s", emojiCodePoint);
                int index = chatMsgTV.getSelectionStart();
                if (index >= 0) {
                    chatMsgTV.getEditableText().insert(index, getEmojiStrValue(emojiCodePoint));
                } else {
                    chatMsgTV.append(getEmojiStrValue(emojiCodePoint));
                }
            }
        };
    }

    /**
     * Turns a code point string into the emoji text by calling EmojiTable2.getEmojiText.
     */
    private String getEmojiStrValue(String emojiCodePoint) {
        return EmojiTable2.getEmojiText(emojiCodePoint);
    }

    public void setListenerForSmileyPanel() {
        setOnDelBtnClickListener();
        setOnItemSelectListener();
    }

    /**
     * Callback for the delete cell.
     */
    public interface onDelBtnClickListener {
        public void onClick();
    }

    /**
     * Callback for choosing a static emoji, which receives its code point string.
     */
    public interface onItemSelectListener {
        public void onSelect(String emojiVaule);
    }

    /**
     * An ArrayAdapter over drawable ids whose count and items come from smileyArray rather than
     * the adapter's own item storage. Recycled views are reused as plain ImageViews.
     */
    class SmileyAdapter extends ArrayAdapter<Integer> {
        private Integer[] smileyArray;

        public SmileyAdapter(Context context, int textViewResourceId, Integer[] smileys) {
            super(context, textViewResourceId);
            smileyArray = smileys;
            AppLog.debug(TAG, "SmileyAdapter");
        }

        @Override
        public int getCount() {
            return smileyArray.length;
        }

        @Override
        public Integer getItem(int position) {
            return smileyArray[position];
        }

        @Override
        public int getPosition(Integer item) {
            int count = getCount();
            for (int i = 0; i < count; i++) {
                if (smileyArray[i] == item) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AppLog.debug(TAG, "getView->position = %d", position);

            int resId = getItem(position);
            ImageView img = (ImageView) convertView;
            if (img == null) {
                img = new ImageView(context);
                AbsListView.LayoutParams pm = new AbsListView.LayoutParams((int) getResources().getDimension(ImResources.dimen.emojiPanelIconSize), (int) getResources()
                        .getDimension(ImResources.dimen.emojiPanelIconSize));

                img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                img.setPadding(10, 10, 10, 10);
                img.setLayoutParams(pm);
                img.setBackgroundResource(ImResources.drawable.emoji_icon_bg);
            }
            // Ids of zero or less hide the cell instead of loading an image.
            if (resId > 0) {
                img.setImageResource(resId);
                img.setAdjustViewBounds(true);
            } else {
                img.setVisibility(View.INVISIBLE);
            }
            return img;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }
    }

    /**
     * Adapter for one static page's 21 drawable ids. It uses the view-holder pattern so recycled
     * cells skip findViewById.
     */
    class GridEmojiAdapter extends BaseAdapter {
        private Integer[] emojiIdArray;

        public GridEmojiAdapter(Integer[] itemArray) {
            emojiIdArray = itemArray;
        }

        @Override
        public int getCount() {
            return emojiIdArray.length;
        }

        @Override
        public Integer getItem(int position) {
            return emojiIdArray[position];
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(ImResources.layout.im_chat_smiley_item, parent, false);
                holder = new ViewHolder();
                holder.imageView = (ImageView)convertView.findViewById(ImResources.id.emoji_icon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            int resId = getItem(position);
            // Visibility is set on both branches because a recycled cell may have been hidden for
            // a blank id earlier.
            if (resId > 0) {
                holder.imageView.setVisibility(View.VISIBLE);
                holder.imageView.setImageResource(resId);
            } else {
                holder.imageView.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }

        class ViewHolder {
            public ImageView imageView;
        }
    }

    /**
     * Adapter over one page of a dynamic group, picked out by pkgInfo.pageIndex.
     */
    class GridDynamicEmojiAdapter extends BaseAdapter {
        private DyEmojiPageInfo pkgInfo;

        public GridDynamicEmojiAdapter(DyEmojiPageInfo info) {
            pkgInfo = info;
        }

        /**
         * Full pages show 8 cells, and the last page shows the remainder, or 8 when the count
         * divides evenly. With 10 items, page 0 has 8 cells and page 1 has 2. With 16 items, both
         * pages have 8.
         */
        @Override
        public int getCount() {
            int count = pkgInfo.group.items.size();
            int end = count % dyemjCountPerPage;
            int pageCount = (end > 0) ? count / dyemjCountPerPage + 1 : count / dyemjCountPerPage;
            if(pkgInfo.pageIndex < pageCount - 1) {
                return dyemjCountPerPage;
            } else {
                return (end == 0) ? dyemjCountPerPage : end;
            }
        }

        @Override
        public DyEmoji getItem(int position) {
            int count = pkgInfo.group.items.size();
            int end = count % dyemjCountPerPage;
            int pageCount = (end > 0 ) ? count / dyemjCountPerPage + 1 : count / dyemjCountPerPage ;

            // The position is offset by the page start, so with pageIndex 1 position 1 maps to
            // item 9. Indices past the group's end give null.
            int index = pkgInfo.pageIndex * dyemjCountPerPage + position;
            if(index < count) {
                return pkgInfo.group.items.get(index) ;
            }

            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(ImResources.layout.im_chat_dyemoji_item, parent, false);
                holder = new ViewHolder();
                holder.imageView = (ImageView)convertView.findViewById(ImResources.id.dyemoji_icon);
                holder.textview = (TextView)convertView.findViewById(ImResources.id.dyemoji_des);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            DyEmoji info = getItem(position);
            // A null item hides the image. The label shows the name only under an English locale
            // when the name is not blank, and otherwise the code when that is not blank.
            if(null != info) {

                holder.imageView.setVisibility(View.VISIBLE);
                if(pkgInfo.group.enabled) {
                    ImageLoader.loadAssetImage(context, info.thumb, holder.imageView, ImResources.mipmap.albums_default_icon);
                } else {
                    ImageLoader.loadImage(context, info.thumb, holder.imageView, ImResources.mipmap.albums_default_icon);
                }

                if(DeviceUtil.isEn(context) && !StringUtils2.isBlank(info.name)) {
                    holder.textview.setText(info.name);
                } else if (!StringUtils2.isBlank(info.code)) {
                    holder.textview.setText(info.code);
                }
            } else {
                holder.imageView.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }

        class ViewHolder {
            public ImageView imageView;
            public TextView textview;
        }
    }

    /**
     * Turns a tap on a static grid cell into either a delete or an emoji selection.
     */
    class OnSmileyItemClickListener implements GridView.OnItemClickListener {
        private int curPage;
        private int curPageCount;

        public OnSmileyItemClickListener(int page, int imgCount) {
            curPage = page;
            curPageCount = imgCount;
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View arg1, int position, long id) {
            // The last cell, position 20 of 21, is the delete button.
            if (position == (curPageCount - 1)) {
                if (delBtnClickListener != null) {
                    delBtnClickListener.onClick();
                }
            } else {
                // The global index is page * 20 + position. For example, page 2, position 4 gives
                // 44. Blank padding cells fall at or beyond emojiCount and are only logged. With
                // 45 emoji, page 2, position 6 gives 46 and is logged.
                int emojiIndex = curPage * smileyCountPerPage + position;
                if (emojiIndex >= 0 && emojiIndex < emojiCount) {
                    // This relies on EmojiTable.hexNames sharing the order of
                    // EmojiCache.getEmojiIds, since the same index picks both the icon and the
                    // code point.
                    itemSelectListener.onSelect(EmojiTable.hexNames[emojiIndex]);
                } else {
                    AppLog.info(TAG, "onItemClick->not  found smiley at position %d", emojiIndex);
                }
            }
        }
    }
}
