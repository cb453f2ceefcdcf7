/*
 * Builds a chat emoji picker as a ViewPager of grid pages held in one list: base emoji pages
 * first, then pages for each enabled dynamic emoji group, then pages for the user's custom emojis,
 * with a tab row and page dots below. init decides which sections exist from the current user's
 * module list. It builds base and dynamic pages at once and loads custom emojis from the local
 * store and the server on a background task. Page adapters are bound in showPage when a page is
 * selected, and refreshPageSelect redraws the dots and highlights the tab of that page's section.
 * Base-emoji taps insert into or delete from the bound EmojiIconEditText; dynamic and custom grids
 * get the ChatContentListener.
 */
package com.sellelor.uc.activity.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.api.ServerApi;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.BitmapLoader;
import com.sellelor.uc.base.util.DensityUtil;
import com.sellelor.uc.base.util.DeviceUtil2;
import com.sellelor.uc.base.util.MediaUtil;
import com.sellelor.uc.base.util.StringUtil2;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.base.emoji.EmojiIconEditText;
import com.sellelor.base.emoji.EmojiSpan;
import com.sellelor.uc.base.widget.emoji.EmojiCodePoints;
import com.sellelor.uc.base.widget.emoji.EmojiConverter;
import com.sellelor.uc.base.widget.emoji.EmojiFactory;
import com.sellelor.uc.biz.emojis.CustomEmojiGridView;
import com.sellelor.uc.biz.emojis.DyGridView;
import com.sellelor.uc.biz.emojis.DynamicEmojiGroup;
import com.sellelor.uc.biz.emojis.DynamicEmojiItem;
import com.sellelor.uc.biz.emojis.EmojiManager;
import com.sellelor.uc.biz.emojis.EmojiPosition;
import com.sellelor.uc.biz.emojis.Expression;
import com.sellelor.uc.biz.settings.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class SmileyPanel extends LinearLayout
{
    public static final String TAG = "SmileyPanel";

    private final int smileyCountPerRow = 7;
    private final int rowNumPerPage = 3;

    /**
     * A base page has 3 rows of 7 = 21 cells; the last cell holds the delete button, so 20 emojis
     * fit per page.
     */
    private final int smileyCountPerPage = rowNumPerPage * smileyCountPerRow - 1; //排除delBTn
    /**
     * Cells per base page (21), used as the length of each page's resource array and to find the
     * delete cell at index 20.
     */
    private final int imageCountPerPage = rowNumPerPage * smileyCountPerRow;

    private Context context;

    private LinearLayout baseEmojily;
    private LinearLayout customEmojily;
    private LinearLayout dynamicEmojily;

    /**
     * Also the pager index of the first dynamic page, since every later section's offset is
     * counted from it.
     */
    private int basePageNum; // base_emoji 页数
    /**
     * The code point for a tapped emoji is read from EmojiCodePoints.codePoints at the same index
     * as its image here, so both must share one order.
     */
    private Integer[] emojiResIdArray; //全部emoji资源
    /**
     * Order is base pages, then dynamic pages, then custom pages; a pager position is an index
     * into this list.
     */
    private List<GridView> gridViewList; //需要显示的gridvieew集合

    private LayoutInflater inflater;

    private ViewPager viewPager;
    private EmojiIconEditText chatMsgTV;

    private ChatContentListener msgSender;

    /**
     * Row of page-indicator dots, rebuilt on every page change.
     */
    private LinearLayout pageSelect;

    /**
     * Number of base emojis, used to size the last base page and to reject taps on its blank
     * cells.
     */
    private int emojiCount = 0;

    /**
     * Index of the last page shown; drives show() and whether the pager adapter forces a rebuild.
     */
    private int currentPage = 0;

    // 动态表情
    private final int dyemjCountPerRow = 4;
    /**
     * Dynamic and custom pages both use this 2 x 4 grid, so dyemjCountPerPage is 8.
     */
    private final int dyemjRowNumPerPage = 2;
    private final int dyemjCountPerPage = dyemjRowNumPerPage * dyemjCountPerRow; // 一屏最多显示数量
    /**
     * Total pages across all kept dynamic groups; basePageNum plus this is the index of the first
     * custom page.
     */
    private int dynamicPageNum;
    /**
     * All groups from EmojiManager, before filtering by type.
     */
    private List<DynamicEmojiGroup> dynamicEmojis;
    /**
     * Groups that passed the type filter and have items, in the same order as the tabs in
     * dynamicEmojily, so a group's index here is its tab's child index.
     */
    private List<DynamicEmojiGroup> releadynamicEmojis;

    // 是否开始基础表情
    private boolean enableBase;
    // 是否开部分动态表情
    private boolean enableDynamicEmoji;
    // 是否开自定义表情
    private boolean enableCustomEmoji;

    /**
     * Custom emojis with a settings entry inserted at index 0 by initCustom.
     */
    private List<Expression> customEmojis;
    /**
     * Grids currently in gridViewList for the custom section, kept so the next load can remove
     * them before adding new ones.
     */
    private List<GridView> customGrid;
    /**
     * Pages needed for customEmojis, the settings entry included.
     */
    private int customPageNum;

    public SmileyPanel (Context context) {
        this(context, null);
    }

    /**
     * Inflates the panel layout into itself, finds the pager, dot row and three tab areas, and
     * starts hidden; no pages exist until init runs.
     */
    public SmileyPanel (Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LayoutInflater.from(context).inflate(R.layout.chat_smiley_panel, this, true);

        pageSelect = (LinearLayout) findViewById(R.id.common_page_dots);
        viewPager = (ViewPager) findViewById(R.id.common_view_pager);
        baseEmojily = (LinearLayout) findViewById(R.id.base_emoji_ly);
        customEmojily = (LinearLayout) findViewById(R.id.custom_emoji_ly);
        dynamicEmojily = (LinearLayout) findViewById(R.id.dynamic_emoji_ly);

        setVisibility(View.GONE);

        gridViewList = new ArrayList<GridView>(basePageNum);

        // The adapter reads gridViewList, empty here, so the pager shows nothing until a section
        // adds pages and calls notifyDataSetChanged.
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(listener);
    }

    public SmileyPanel (Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Same as init(enableDynamicEmoji, true): custom emojis stay allowed unless the user's module
     * list leaves them out.
     */
    public void init (boolean enableDynamicEmoji) {
        init(enableDynamicEmoji, true);
    }

    /**
     * Chooses sections from the current user's emojiList. With no user or an empty list, base is
     * on, all four dynamic types are on when enableDynamicEmoji is set, and custom follows
     * enableCustomEmoji. Otherwise each section is on only if its module name is listed, and
     * custom also needs enableCustomEmoji. Base is set first because dynamic pages are inserted
     * after the base pages and their tab targets count from basePageNum.
     */
    public void init (boolean enableDynamicEmoji, boolean enableCustomEmoji) {
        //设置底部显示项
        UserInfo user = MyApplication.getInstance().getCurrentUser();
        if (user == null || user.emojiList == null || user.emojiList.isEmpty()) {
            setEnbaleBase(true);
            if (enableDynamicEmoji) {
                setEnableDynamicEmoji(true, true, true, true);
            }
            setEnableCustomEmoji(enableCustomEmoji);
        } else //动态设置
        {
            boolean emoji = false;
            boolean custom = false;
            boolean quiffguy1 = false;
            boolean quiffguy = false;
            boolean greensb = false;
            boolean designer = false;

            // Unknown module names are ignored; a repeated name just sets the same flag again.
            for (String module : user.emojiList) {
                if ("emoji".equals(module)) {
                    emoji = true;
                } else if ("custom".equals(module)) {
                    custom = true;
                } else if ("quiffguy1".equals(module)) {
                    quiffguy1 = true;
                } else if ("quiffguy".equals(module)) {
                    quiffguy = true;
                } else if ("greensb".equals(module)) {
                    greensb = true;
                } else if ("designer".equals(module)) {
                    designer = true;
                }
            }

            setEnbaleBase(emoji);
            // When enableDynamicEmoji is false the dynamic section is not touched, so whatever
            // state it had stays.
            if (enableDynamicEmoji) {
                setEnableDynamicEmoji(quiffguy1, quiffguy, greensb, designer);
            }

            setEnableCustomEmoji(custom && enableCustomEmoji);
        }
    }

    /**
     * Turns the dynamic section on when any of the four types is enabled. It acts only when the
     * on/off state changes, so a later call with a different mix of types while already on does
     * not rebuild the pages.
     */
    private void setEnableDynamicEmoji (boolean enableTypeA, boolean enableTypeB, boolean enableTypeC, boolean enableTypeD) {
        boolean enable = enableTypeA || enableTypeB || enableTypeC || enableTypeD;
        if (this.enableDynamicEmoji != enable) {
            this.enableDynamicEmoji = enable;
            if (enable) {
                initDynamic(enableTypeA, enableTypeB, enableTypeC, enableTypeD);
            }
        }
    }

    /**
     * Enabling shows the custom tab and starts a load that publishes locally stored emojis first,
     * then fetches updates from the server; both results reach initCustom on the UI thread. Acts
     * only on a state change.
     */
    private void setEnableCustomEmoji (boolean enable) {
        if (this.enableCustomEmoji != enable) {
            this.enableCustomEmoji = enable;
            if (enable) {
                customEmojily.setVisibility(VISIBLE);

                // The two arguments are loadLocal and loadRemote, in that order.
                new CustomEmojiLoadTask().executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, true, true);
            } else {
                customEmojily.setVisibility(GONE);
            }
        }
    }

    /**
     * Acts only on a state change, so enabling builds the base pages once.
     */
    private void setEnbaleBase (boolean enable) {
        if (this.enableBase != enable) {
            this.enableBase = enable;
            if (enable) {
                baseEmojily.setVisibility(VISIBLE);
                initBase();
            } else {
                baseEmojily.setVisibility(GONE);
            }
        }
    }

    /**
     * init panel listener
     */
    public void initListener (ChatContentListener listener) {
        // The listener is passed to dynamic and custom grids each time their page is bound in
        // showPage, so a later call takes effect on the next page bind.
        this.msgSender = listener;
    }

    /**
     * 初始化基础表情ui
     */
    private void initBase () {
        // Tapping the base tab jumps to page 0, the first base page.
        baseEmojily.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick (View v) {
                viewPager.setCurrentItem(0);
            }
        });

        // set resource array (the factory resolves the pictures through the context it was made with)
        EmojiFactory.getInstance(getContext().getApplicationContext());
        // Resource ids of all base emojis, one per cell; the array length fixes the base page
        // count.
        emojiResIdArray = EmojiFactory.getEmojiResourceIdArray();

        emojiCount = emojiResIdArray.length;
        // Ceiling of emojiCount / 20: e.g. 45 emojis give 45 / 20 = 2 with remainder 5, so 3
        // pages.
        basePageNum = emojiCount % smileyCountPerPage > 0 ? emojiCount / smileyCountPerPage + 1 : emojiCount / smileyCountPerPage;

        //init grid
        for (int i = 0; i < basePageNum; i++) {
            // Pages start as empty grids; showPage fills one with a SmileyAdapter when it is
            // selected.
            GridView pageLayout = (GridView) inflater.inflate(R.layout.chat_smiley_page, null);
            pageLayout.setNumColumns(smileyCountPerRow);
            pageLayout.setGravity(Gravity.CENTER);
            gridViewList.add(pageLayout);
        }

        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds the dynamic tabs and pages: filters groups by type, adds one tab per kept group,
     * and inserts all their pages right after the base pages.
     */
    private void initDynamic (boolean enableTypeA, boolean enableTypeB, boolean enableTypeC, boolean enableTypeD) {
        // The caller sets enableDynamicEmoji before calling, so this branch reads the groups from
        // EmojiManager, falling back to an empty list.
        if (enableDynamicEmoji) {
            //set dynamic emoji  array;
            dynamicEmojis = EmojiManager.getInstance().getDynamicEmojis();
            if (dynamicEmojis == null) {
                dynamicEmojis = new ArrayList<DynamicEmojiGroup>();
            }
        } else {
            dynamicEmojis = new ArrayList<DynamicEmojiGroup>();
        }

        // Clears old tabs and restarts the page count; tabs and releadynamicEmojis are rebuilt
        // together so their indexes match.
        dynamicEmojily.removeAllViews();
        dynamicPageNum = 0;
        releadynamicEmojis = new ArrayList<DynamicEmojiGroup>();
        for (int i = 0; i < dynamicEmojis.size(); i++) {
            DynamicEmojiGroup emojiGroup = dynamicEmojis.get(i);
            // Groups of the four named types are skipped when their type is off; groups of any
            // other type are not filtered by type.
            if (("quiffguy1".equals(emojiGroup.type) && !enableTypeA) || ("quiffguy".equals(emojiGroup.type) && !enableTypeB)
                    || ("greensb".equals(emojiGroup.type) && !enableTypeC) || ("designer".equals(emojiGroup.type) && !enableTypeD)) {
                continue;
            }
            int numbers = emojiGroup.items.size();
            // Empty groups get no tab, no pages and no entry in releadynamicEmojis.
            if (numbers <= 0) {
                continue;
            }
            releadynamicEmojis.add(emojiGroup);
            LinearLayout dyemojily = new LinearLayout(context);
            // The tab is 60dp wide: a 26dp icon plus 17dp margins on each side.
            dyemojily.setLayoutParams(new LayoutParams(DensityUtil.dpToPx(60), LayoutParams.MATCH_PARENT));
            dyemojily.setGravity(Gravity.CENTER);
            dyemojily.setBackgroundColor(getResources().getColor(R.color.base_tab_bg_grey));

            ImageView icon = new ImageView(context);
            LinearLayout.LayoutParams iconlayoutParams = new LinearLayout.LayoutParams(DensityUtil.dpToPx(26), DensityUtil.dpToPx(26));
            iconlayoutParams.setMargins(DensityUtil.dpToPx(17), 0, DensityUtil.dpToPx(17), 0);
            icon.setLayoutParams(iconlayoutParams);
            dyemojily.addView(icon);

            // Tag is the pager index of this group's first page: base pages plus pages of earlier
            // groups, read before this group's pages are counted below.
            dyemojily.setTag(basePageNum + dynamicPageNum);
            dyemojily.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick (View v) {
                    int position = (Integer) v.getTag();
                    viewPager.setCurrentItem(position);
                }
            });
            dynamicEmojily.addView(dyemojily);
            // Local groups load their icon from assets, others from a file path.
            if (emojiGroup.isLocal) {
                BitmapLoader.displayAsset(context, emojiGroup.iconUrl, icon, R.drawable.albums_default_icon);
            } else {
                BitmapLoader.displayFile(context, emojiGroup.iconUrl, icon, R.drawable.albums_default_icon);
            }
            // Ceiling of items / 8: a group of 10 items adds 2 pages, one of 8 adds 1.
            dynamicPageNum += numbers % dyemjCountPerPage > 0 ? numbers / dyemjCountPerPage + 1 : numbers / dyemjCountPerPage;
        }

        List<GridView> cacheGrids = new ArrayList<GridView>(dynamicPageNum);
        for (int i = 0; i < dynamicPageNum; i++) {
            // Inflated with this panel as layout parent only for its layout params; it is not
            // attached here.
            GridView pageLayout = (GridView) inflater.inflate(R.layout.dynamic_emoji_grid_layout, this, false);
            pageLayout.setNumColumns(dyemjCountPerRow);
            pageLayout.setGravity(Gravity.CENTER);
            cacheGrids.add(pageLayout);
        }
        // Inserted at index basePageNum so dynamic pages sit between base and custom pages even
        // when custom pages were already added.
        gridViewList.addAll(basePageNum, cacheGrids);

        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds the custom section from a freshly loaded list. A settings entry goes into index 0
     * of the given list itself, the old custom grids leave gridViewList and new ones are appended
     * at the end. With refresh set and the pager on a custom page, that page is rebound and its
     * dots redrawn so it shows the new data without a page change.
     */
    private void initCustom (List<Expression> data, boolean refresh) {
        customEmojis = data;
        if (customEmojis == null) {
            customEmojis = new ArrayList<Expression>(1);
        }
        Expression setting = new Expression();
        setting.isSetting = true;
        setting.resId = R.drawable.uc_custom_emoji_setting_icon;
        customEmojis.add(0, setting);

        // Ceiling of size / 8 with the settings entry counted: 19 entries give 2 full pages plus
        // 3, so 3 pages; an empty load still gives 1 page holding only the settings entry.
        customPageNum = customEmojis.size() % dyemjCountPerPage > 0 ? customEmojis.size() / dyemjCountPerPage + 1 : customEmojis.size() / dyemjCountPerPage;

        // Tapping the custom tab jumps to the first custom page and starts a server-only reload.
        customEmojily.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                viewPager.setCurrentItem(basePageNum + dynamicPageNum);
                reloadCustomEmoji(true);
            }
        });

        // Old grids are removed by identity so repeated loads do not stack extra custom pages.
        if (customGrid != null) {
            gridViewList.removeAll(customGrid);
        }
        customGrid = new ArrayList<GridView>(customPageNum);

        //init grid
        for (int i = 0; i < customPageNum; i++) {

            GridView pageLayout = (GridView) inflater.inflate(R.layout.uc_custom_emoji_grid_layout, this, false);
            pageLayout.setNumColumns(dyemjCountPerRow);
            pageLayout.setGravity(Gravity.CENTER);
            // The item click listener reaches only grids built after it was set, so it must be set
            // before a load finishes.
            if (this.getOnCustomEmojiItemClickListener() != null) {
                pageLayout.setOnItemClickListener(this.getOnCustomEmojiItemClickListener());
            }
            customGrid.add(pageLayout);
        }

        gridViewList.addAll(customGrid);

        // currentPage may lie past the new list end when fewer pages exist now, hence the size
        // check.
        if (refresh && currentPage < gridViewList.size()) {
            GridView gridView = gridViewList.get(currentPage);
            if (gridView instanceof CustomEmojiGridView) {
                CustomEmojiGridView customGridView = (CustomEmojiGridView) gridView;
                // Page index within the custom section, e.g. currentPage 6 with 3 base and 2
                // dynamic pages gives 1.
                int position = currentPage - basePageNum - dynamicPageNum;
                List<Expression> pageData;
                // A list shorter than one page is shown whole; otherwise the page takes items from
                // position*8 up to the next multiple of 8 or the list end, e.g. 19 items at
                // position 2 give items 16 to 18.
                if (customEmojis.size() < dyemjCountPerPage) {
                    pageData = customEmojis;
                } else {
                    int end = (position + 1) * dyemjCountPerPage;
                    pageData = customEmojis.subList(position * dyemjCountPerPage, customEmojis.size() <= end ? customEmojis.size() : end);
                }

                customGridView.setAdapter(new CustomEmojiAdapter(pageData));
                customGridView.setSenderListener(msgSender);
                customGridView.setData(pageData);
                customGridView.invalidateViews();

                ImageView imageView;
                // Same dot drawing as the custom branch of refreshPageSelect: no dots for a single
                // page.
                ImageView[] tips = new ImageView[customPageNum];
                pageSelect.removeAllViews();
                for (int i = 0; i < customPageNum; i++) {
                    if (customPageNum <= 1) {
                        break;
                    }
                    imageView = new ImageView(context);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(20, 20);
                    layoutParams.setMargins(11, 11, 11, 11);
                    imageView.setLayoutParams(layoutParams);
                    imageView.setScaleType(ScaleType.MATRIX);
                    imageView.setBackgroundResource(R.drawable.page_indicator_bg);
                    imageView.setEnabled(false);
                    tips[i] = imageView;
                    pageSelect.addView(imageView);
                }
                // Guards a position taken from a page list that has shrunk.
                if (position >= 0 && position < tips.length && tips[position] != null) {
                    tips[position].setEnabled(true);
                }
                customEmojily.setBackgroundColor(getResources().getColor(R.color.base_tab_selbg_grey));
            }
        }

        // With getItemPosition returning POSITION_NONE while a custom page is current, this makes
        // the pager drop and re-add its pages so the new grids appear.
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * Total page count over all sections, equal to the pager's item count.
     */
    private int getToatalNum () {

        return gridViewList.size();
    }

    /**
     * Maps a pager index in the dynamic range to its group and page. Each kept group uses
     * ceil(items / 8) pages, so the walk subtracts pages until the remaining position reaches 0;
     * start is the group's index (and tab index) and end is the page within the group. E.g. 3 base
     * pages, groups of 10 and 5 items: index 5 gives position 2, group 0 uses 2, so start 1, end
     * 0. Custom indexes run past every group and return null.
     */
    private EmojiPosition getCurrentPackage (int index) {
        if (index >= basePageNum && index < getToatalNum()) {
            int position = index - basePageNum;
            for (int i = 0; i < releadynamicEmojis.size(); i++) {
                DynamicEmojiGroup emojiGroup = releadynamicEmojis.get(i);
                int numbers = emojiGroup.items.size();
                if (numbers <= 0) {
                    continue;
                }
                int range = numbers % dyemjCountPerPage > 0 ? numbers / dyemjCountPerPage + 1 : numbers / dyemjCountPerPage;
                for (int j = 0; j < range; j++, position--) {
                    if (position == 0) {
                        EmojiPosition emojiPosition = new EmojiPosition();
                        emojiPosition.emoji = emojiGroup;
                        emojiPosition.start = i;
                        emojiPosition.end = j;
                        return emojiPosition;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Resets every tab to the normal background, then draws the dots and highlights the tab of the
     * section holding index: the base pages, the custom pages, or the pages of one dynamic group.
     */
    private void refreshPageSelect (int index) {
        pageSelect.removeAllViews();
        ImageView imageView;
        baseEmojily.setBackgroundColor(getResources().getColor(R.color.base_tab_bg_grey));
        customEmojily.setBackgroundColor(getResources().getColor(R.color.base_tab_bg_grey));

        for (int i = 0; i < dynamicEmojily.getChildCount(); i++) {
            LinearLayout linearLayout = (LinearLayout) dynamicEmojily.getChildAt(i);
            linearLayout.setBackgroundColor(getResources().getColor(R.color.base_tab_bg_grey));
        }
        // In the base section a dot is drawn for every base page, even a single one.
        ImageView[] tips = new ImageView[basePageNum];
        if (index < basePageNum) {
            for (int i = 0; i < basePageNum; i++) {
                imageView = new ImageView(context);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(20, 20);
                layoutParams.setMargins(11, 11, 11, 11);
                imageView.setLayoutParams(layoutParams);
                imageView.setScaleType(ScaleType.MATRIX);
                imageView.setBackgroundResource(R.drawable.page_indicator_bg);
                imageView.setEnabled(false);
                tips[i] = imageView;
                pageSelect.addView(imageView);
            }
            tips[index].setEnabled(true);
            baseEmojily.setBackgroundColor(getResources().getColor(R.color.base_tab_selbg_grey));
            return;
        } else if (index >= basePageNum + dynamicPageNum) {
            tips = new ImageView[customPageNum];
            for (int i = 0; i < customPageNum; i++) {
                if (customPageNum <= 1) {
                    break;
                }
                imageView = new ImageView(context);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(20, 20);
                layoutParams.setMargins(11, 11, 11, 11);
                imageView.setLayoutParams(layoutParams);
                imageView.setScaleType(ScaleType.MATRIX);
                imageView.setBackgroundResource(R.drawable.page_indicator_bg);
                imageView.setEnabled(false);
                tips[i] = imageView;
                pageSelect.addView(imageView);
            }
            if (index - basePageNum - dynamicPageNum >= 0 && index - basePageNum - dynamicPageNum < tips.length
                    && tips[index - basePageNum - dynamicPageNum] != null) {
                tips[index - basePageNum - dynamicPageNum].setEnabled(true);
            }
            customEmojily.setBackgroundColor(getResources().getColor(R.color.base_tab_selbg_grey));
            return;
        }

        // A dynamic page shows dots only for its own group, with its page within the group
        // enabled.
        EmojiPosition packageInfo = getCurrentPackage(index);
        if (packageInfo == null || packageInfo.emoji == null) {
            return;
        }
        int numbers = packageInfo.emoji.items.size();
        if (numbers <= 0) {
            return;
        }
        int range = numbers % dyemjCountPerPage > 0 ? numbers / dyemjCountPerPage + 1 : numbers / dyemjCountPerPage;
        // Skips when end lies outside the group's page range.
        if (range <= packageInfo.end || packageInfo.end < 0) {
            return;
        }

        if (range > 1) {
            tips = new ImageView[range];
            for (int i = 0; i < range; i++) {
                imageView = new ImageView(context);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(20, 20);
                layoutParams.setMargins(11, 11, 11, 11);
                imageView.setLayoutParams(layoutParams);
                imageView.setScaleType(ScaleType.MATRIX);
                imageView.setBackgroundResource(R.drawable.page_indicator_bg);
                imageView.setEnabled(false);
                tips[i] = imageView;
                pageSelect.addView(imageView);
            }
            tips[packageInfo.end].setEnabled(true);
        }
        // start is the group's index in releadynamicEmojis, which matches its tab's child index.
        LinearLayout child = (LinearLayout) dynamicEmojily.getChildAt(packageInfo.start);
        if (child != null) {
            child.setBackgroundColor(getResources().getColor(R.color.base_tab_selbg_grey));
        }
    }

    /**
     * 显示面板
     */
    public void show () {
        // Makes the panel visible and rebinds a page: any base page resets to page 0, while a
        // dynamic or custom page is shown again where it was left.
        setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.VISIBLE);
        // The dot row is hidden when there is at most one page in total.
        if (getToatalNum() > 1) {
            pageSelect.setVisibility(View.VISIBLE);
        } else {
            pageSelect.setVisibility(View.GONE);
        }

        if (currentPage < basePageNum) {
            viewPager.setCurrentItem(0);
            showPage(0);
        } else {
            PagerAdapter adapter = viewPager.getAdapter();
            // currentPage may exceed the count after the custom pages were rebuilt with fewer
            // pages.
            if (currentPage >= 0 && adapter != null && adapter.getCount() > currentPage) {
                showPage(currentPage);
            }
        }
    }

    /**
     * 隐藏面板
     */
    public void hidden () {
        this.viewPager.setVisibility(View.GONE);
        this.pageSelect.setVisibility(View.GONE);
        this.setVisibility(View.GONE);
    }

    /****************************viewpager setting****************************/

    //显示表情页
    void showPage (int index) {
        // Records index as currentPage, redraws dots and tabs, then binds the grid by its kind:
        // custom grids get their slice of customEmojis, dynamic grids their group page, other
        // grids a base page. Binding here rather than at build time means adapters hold the latest
        // data and listener.
        if (index >= 0 && index < getToatalNum()) {
            currentPage = index;
            refreshPageSelect(index);
            GridView gridView = gridViewList.get(index);
            if (gridView instanceof CustomEmojiGridView) {
                CustomEmojiGridView customgrid = (CustomEmojiGridView) gridView;
                int position = index - basePageNum - dynamicPageNum;
                List<Expression> pageData;
                if (customEmojis.size() < dyemjCountPerPage) {
                    pageData = customEmojis;
                } else {
                    int end = (position + 1) * dyemjCountPerPage;
                    pageData = customEmojis.subList(position * dyemjCountPerPage, customEmojis.size() <= end ? customEmojis.size() : end);
                }
                customgrid.setAdapter(new CustomEmojiAdapter(pageData));
                customgrid.setSenderListener(msgSender);
                customgrid.setData(pageData);
                customgrid.invalidateViews();
            } else if (gridView instanceof DyGridView) {
                DyGridView dyGirdView = (DyGridView) gridView;
                EmojiPosition packageInfo = getCurrentPackage(index);
                if (packageInfo == null || packageInfo.emoji == null) {
                    return;
                }
                int count = packageInfo.emoji.items.size();
                if (count <= 0) {
                    return;
                }
                // Turns the item count into the group's page count to check that end is in range.
                count = count % dyemjCountPerPage > 0 ? count / dyemjCountPerPage + 1 : count / dyemjCountPerPage;
                if (count < 1 || count <= packageInfo.end) {
                    return;
                }

                dyGirdView.setAdapter(new DynamicEmojiAdapter(packageInfo));
                dyGirdView.setSenderListener(msgSender);
                dyGirdView.setPackageInfo(packageInfo);
                dyGirdView.invalidateViews();
            } else {
                // The last base page holds the remainder, e.g. 45 emojis on page 2 give 45 - 40 =
                // 5; every other page holds 20.
                int emojiNumber = currentPage == basePageNum - 1 ? emojiCount - currentPage * smileyCountPerPage : smileyCountPerPage;
                // 21 cells: 20 emoji slots and the delete button at index 20.
                Integer[] smileyResIds = new Integer[imageCountPerPage];
                // Copies this page's emojis from index page*20 of the full array.
                System.arraycopy(emojiResIdArray, currentPage * smileyCountPerPage, smileyResIds, 0, emojiNumber);
                if (emojiNumber < smileyCountPerPage) {
                    // Unused slots on the last page get a blank image so the delete button stays
                    // in the last cell.
                    for (int i = emojiNumber; i < smileyCountPerPage; i++) {
                        smileyResIds[i] = R.drawable.blank_background;
                    }
                }
                smileyResIds[smileyCountPerPage] = R.drawable.btn_expression_del_selector;
                gridView.setAdapter(new SmileyAdapter(smileyResIds));
                // The listener maps a tapped cell back to an emoji index using this page index.
                gridView.setOnItemClickListener(new SmileyItemClickListener(index, imageCountPerPage));
                gridView.invalidateViews();
            }
        }
    }

    /****************************DelBtn And ChatEditText binding****************************/
    OnDelBtnClickListener delBtnClickListener;

    /**
     * Set by setOnItemSelectListener, which setChatMsgTV calls; the base click path calls it with
     * no null check, so it must be set before a base emoji is tapped.
     */
    OnItemSelectListener itemSelectListener;

    /**
     * Binds the text field that base-emoji taps edit and creates both listeners that write to it.
     */
    public void setChatMsgTV (EmojiIconEditText chatMsgTV) {
        this.chatMsgTV = chatMsgTV;
        setListenerForSmileyPanel();
    }

    public interface OnDelBtnClickListener
    {
        void onDelBtnClick ();
    }

    public void setOnDelBtnClickListener () {
        this.delBtnClickListener = new OnDelBtnClickListener()
        {
            @Override
            public void onDelBtnClick () {
                SmileyPanel.this.onDelBtnClick();
            }

        };
    }

    /**
     * Deletes backwards from the cursor: a whole emoji span if one ends exactly at the cursor,
     * otherwise one character. With no selection the cursor is taken as the text end; at position
     * 0 nothing happens.
     */
    private void onDelBtnClick () {
        LogUtil.info(TAG, "onClick->delBtn clicked");
        //删除表情
        int index = chatMsgTV.getSelectionStart();
        index = index < 0 ? chatMsgTV.length() : index;
        LogUtil.debug(TAG, "delSmiley-> index = %d", index);
        // delete index
        if (index > 0) {
            // Spans overlapping the text before the cursor; only the last one returned is checked.
            EmojiSpan[] spans = chatMsgTV.getEditableText().getSpans(0, index, EmojiSpan.class);
            if (spans != null && spans.length > 0) {
                EmojiSpan span = spans[spans.length - 1];
                int startIndex = chatMsgTV.getEditableText().getSpanStart(span);
                int endIndex = chatMsgTV.getEditableText().getSpanEnd(span);
                LogUtil.debug(TAG, "delSmiley->startIndex = %d, endIndex = %d", startIndex, endIndex);
                // E.g. text "ab" followed by an emoji span over 2 to 4 with the cursor at 4: both
                // span characters go at once; with the cursor at 2 only "b" is deleted.
                if (endIndex == index) {
                    chatMsgTV.getEditableText().delete(startIndex, endIndex);
                    chatMsgTV.getEditableText().removeSpan(span);
                } else {
                    chatMsgTV.getEditableText().delete(index - 1, index);
                }
            } else {
                chatMsgTV.getEditableText().delete(index - 1, index);
            }
        }
    }

    public interface OnItemSelectListener
    {
        void onItemSelect (String emojiCodePoint);
    }

    /**
     * Inserts the emoji text for the tapped code point at the cursor, or appends it when there is
     * no cursor.
     */
    public void setOnItemSelectListener () {
        this.itemSelectListener = new OnItemSelectListener()
        {
            @Override
            public void onItemSelect (String emojiCodePoint) {
                LogUtil.info(TAG, "onSelect->select smiley emojiCodePoint = %s", emojiCodePoint);
                //获取选择的位置
                int index = chatMsgTV.getSelectionStart();
                //显示在输入框
                if (index >= 0) {
                    chatMsgTV.getEditableText().insert(index, getEmojiStrValue(emojiCodePoint));
                } else {
                    chatMsgTV.append(getEmojiStrValue(emojiCodePoint));
                }
            }
        };
    }

    /**
     * 获取emoji的字符码值
     */
    private String getEmojiStrValue (String emojiCodePoint) {
        return EmojiConverter.toEmojiString(emojiCodePoint);
    }

    /**
     * Given to each custom grid built after it is set.
     */
    private AdapterView.OnItemClickListener onCustomEmojiItemClickListener;

    public AdapterView.OnItemClickListener getOnCustomEmojiItemClickListener () {
        return onCustomEmojiItemClickListener;
    }

    public void setOnCustomEmojiItemClickListener (AdapterView.OnItemClickListener onCustomEmojiItemClickListener) {
        this.onCustomEmojiItemClickListener = onCustomEmojiItemClickListener;
    }

    /**
     * set listener for the chat panel
     */
    public void setListenerForSmileyPanel () {
        // Both listeners read chatMsgTV when they fire, not when they are made.
        setOnDelBtnClickListener();
        setOnItemSelectListener();
    }

    /**
     * check=true fetches only from the server; check=false reloads only the local store and
     * rebinds the visible custom page.
     */
    public void reloadCustomEmoji (boolean check) {
        if (check) {
            new CustomEmojiLoadTask().executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, false, true);
        } else {
            new CustomEmojiLoadTask().executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, true, false);
        }
    }

    /*****************************viewPager chang listener*************************************/
    /**
     * OnPageChangeListener
     */
    ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener()
    {

        @Override
        public void onPageSelected (int page) {
            // Binds the newly selected page and updates dots and tabs.
            showPage(page);
        }

        @Override
        public void onPageScrolled (int arg0, float arg1, int arg2) {
            //hide any popup view
            if (arg0 >= basePageNum) {
                GridView gridView = gridViewList.get(arg0);
                if (gridView instanceof DyGridView) {
                    DyGridView dyGridView = (DyGridView) gridView;
                    if (dyGridView.getPopView() != null) {
                        dyGridView.getPopView().dismiss();
                    }
                }
            }
        }

        @Override
        public void onPageScrollStateChanged (int arg0) {

        }
    };

    /*******************************viewpager adapter***************************************/

    PagerAdapter pagerAdapter = new PagerAdapter()
    {
        // Pages are the GridView objects themselves, so a view matches its key by identity.
        @Override
        public boolean isViewFromObject (View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public int getCount () {
            return gridViewList.size();
        }

        // While a custom page is current, every page is reported as changed so
        // notifyDataSetChanged rebuilds the pager and picks up replaced custom grids; otherwise
        // pages keep their place.
        @Override
        public int getItemPosition (Object object) {
            if (currentPage >= (basePageNum + dynamicPageNum)) {
                return POSITION_NONE;
            }
            return POSITION_UNCHANGED;
        }

        // Removes the page's view from the pager. For a custom grid it first removes any pager
        // children no longer in gridViewList, which are old custom grids replaced by initCustom.
        @Override
        public void destroyItem (View container, int position, Object object) {
            if (position >= getToatalNum()) { //防止删除时数据源还没加载完
                return;
            }
            GridView gridView = gridViewList.get(position);
            ViewPager pViewPager = ((ViewPager) container);
            if (gridView instanceof CustomEmojiGridView) { //移除已不在列表中的子视图
                View[] views = new View[pViewPager.getChildCount()];
                boolean isNeedRemove = false;
                for (int i = 0; i < pViewPager.getChildCount(); i++) {
                    if (!gridViewList.contains(pViewPager.getChildAt(i))) {
                        views[i] = pViewPager.getChildAt(i);
                        isNeedRemove = true;
                    }
                }
                if (isNeedRemove) {
                    for (View view : views) {
                        if (view != null) {
                            pViewPager.removeView(view);
                        }
                    }
                }
            }

            pViewPager.removeView(gridViewList.get(position));
        }

        @Override
        public Object instantiateItem (View container, int position) {
            // Adds the stored grid rather than creating one; the position is kept as its tag.
            GridView gridView = gridViewList.get(position);
            ((ViewPager) container).addView(gridView);
            gridView.setTag(position);
            return gridView;
        }
    };

    /**************************************SmileyItemClickListener****************************/

    class SmileyItemClickListener implements AdapterView.OnItemClickListener
    {
        /**
         * Base page this listener serves and its cell count (21).
         */
        private int pageIndex;
        private int itemCountPerPage;

        public SmileyItemClickListener (int pageIndex, int itemCountPerPage){
            this.pageIndex = pageIndex;
            this.itemCountPerPage = itemCountPerPage;
        }

        @Override
        public void onItemClick (AdapterView<?> adapterView, View view, int position, long l) {
            // The last cell, index 20, is the delete button.
            if (position == itemCountPerPage - 1) {
                if (delBtnClickListener != null) {
                    delBtnClickListener.onDelBtnClick();
                }
            } else {
                // E.g. page 1, cell 3 gives 1*20 + 3 = 23. Blank cells on the last page map past
                // emojiCount and are only logged.
                int emojiIndex = pageIndex * smileyCountPerPage + position;
                if (emojiIndex >= 0 && emojiIndex < emojiCount) {
                    itemSelectListener.onItemSelect(EmojiCodePoints.codePoints[emojiIndex]);
                } else {
                    LogUtil.error(TAG, "onItemClick->not  found smiley at position %d", emojiIndex);
                }
            }
        }
    }

    /**************************************SmileyAdapter*************************************/
    class SmileyAdapter extends BaseAdapter
    {
        /**
         * 21 ids for one base page, blanks and the delete button included.
         */
        private Integer[] resIds;

        @Override
        public Object getItem (int i) {
            return getResIdAt(i);
        }

        @Override
        public long getItemId (int i) {
            return i;
        }

        public SmileyAdapter(Integer[] resIds){
            this.resIds = resIds;
        }

        @Override
        public int getCount () {
            return resIds.length;
        }

        public Integer getResIdAt (int index) {
            return resIds[index];
        }

        @Override
        public View getView (int i, View convertView, ViewGroup parent) {
            SmileyItemHolder itemHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.chat_smiley_item, parent, false);
                itemHolder = new SmileyItemHolder();
                itemHolder.icon = (ImageView) convertView.findViewById(R.id.emoji_icon);
                convertView.setTag(itemHolder);
            } else {
                itemHolder = (SmileyItemHolder) convertView.getTag();
            }

            int resId = getResIdAt(i);
            // Non-positive ids hide the icon but keep its cell.
            if (resId > 0) {
                itemHolder.icon.setVisibility(VISIBLE);
                itemHolder.icon.setImageResource(resId);
            } else {
                itemHolder.icon.setVisibility(INVISIBLE);
            }

            return convertView;
        }

        class SmileyItemHolder
        {
            public ImageView icon;
        }

    }

    /**************************************DynamicEmojiAdapter*************************************/
    class DynamicEmojiAdapter extends BaseAdapter
    {
        /**
         * Group plus page within it; getCount and getDynamicItem index from end * 8.
         */
        private EmojiPosition packageInfo;

        @Override
        public Object getItem (int i) {
            return getDynamicItem(i);
        }

        @Override
        public long getItemId (int i) {
            return i;
        }

        public DynamicEmojiAdapter(EmojiPosition packageInfo){
            this.packageInfo = packageInfo;
        }

        @Override
        public int getCount () {
            int count = packageInfo.emoji.items.size();
            int range = count % dyemjCountPerPage > 0 ? count / dyemjCountPerPage + 1 : count / dyemjCountPerPage;
            // Pages before the group's last are full; the last holds the remainder, e.g. 10 items
            // give 8, then 2.
            if (packageInfo.end < range - 1) {
                return dyemjCountPerPage;
            }

            return count % dyemjCountPerPage == 0 ? dyemjCountPerPage : count % dyemjCountPerPage;
        }

        public DynamicEmojiItem getDynamicItem (int index) {
            int count = packageInfo.emoji.items.size();
            // E.g. page 1, cell 0 reads item 8.
            int position = packageInfo.end * dyemjCountPerPage + index;

            return (position < count) ? packageInfo.emoji.items.get(position) : null;
        }

        @Override
        public View getView (int i, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.chat_dyemoji_item, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.icon = (ImageView) convertView.findViewById(R.id.dyemoji_icon);
                viewHolder.description = (TextView) convertView.findViewById(R.id.dyemoji_des);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            DynamicEmojiItem dynamicEmojiItem = getDynamicItem(i);
            if (dynamicEmojiItem != null) {
                viewHolder.icon.setVisibility(VISIBLE);
                if (packageInfo.emoji.isLocal) {
                    BitmapLoader.displayAsset(context, dynamicEmojiItem.imageUrl, viewHolder.icon, R.drawable.albums_default_icon);
                } else {
                    BitmapLoader.displayFile(context, dynamicEmojiItem.imageUrl, viewHolder.icon, R.drawable.albums_default_icon);
                }
                // Simplified Chinese, or no localized name, shows name; otherwise localizedName is
                // shown.
                if (DeviceUtil2.isChineseSimplified(context) || StringUtil2.isEmpty(dynamicEmojiItem.localizedName)) {
                    if (!StringUtil2.isEmpty(dynamicEmojiItem.name)) {
                        viewHolder.description.setText(dynamicEmojiItem.name);
                    }
                } else {
                    viewHolder.description.setText(dynamicEmojiItem.localizedName);
                }
            } else {
                viewHolder.icon.setVisibility(INVISIBLE);
            }

            return convertView;
        }

    }

    /**************************************ViewHolder*************************************/
    class ViewHolder
    {
        /**
         * Shared by the dynamic and custom adapters; custom cells set only the icon.
         */
        public ImageView icon;
        public TextView description;
    }

    class CustomEmojiAdapter extends BaseAdapter
    {
        private List<Expression> customEmojiList;

        public CustomEmojiAdapter(List<Expression> data){
            customEmojiList = data;
        }

        @Override
        public int getCount () {
            return customEmojiList != null ? customEmojiList.size() : 0;
        }

        @Override
        public Object getItem (int position) {
            return getCustomEmoji(position);
        }

        @Override
        public long getItemId (int position) {
            return position;
        }

        public Expression getCustomEmoji (int position) {
            return customEmojiList.get(position);
        }

        @Override
        public View getView (int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.chat_custom_emoji_item, parent, false);
                holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.dyemoji_icon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The settings entry shows its drawable; others decode the Base64 thumbnail each time
            // the cell is bound.
            Expression expression = getCustomEmoji(position);
            if (expression.isSetting) {
                holder.icon.setImageResource(expression.resId);
            } else {
                if (!TextUtils.isEmpty(expression.thumbnail)) {
                    Bitmap emojibitmap = MediaUtil.getThumbFromBase64Data(expression.thumbnail);
                    holder.icon.setImageBitmap(emojibitmap);
                } else {
                    holder.icon.setImageBitmap(null);
                    LogUtil.error(TAG, "thumbnail is null :" + expression.id + " " + expression.url);
                }
            }
            return convertView;
        }
    }

    /**
     * Loads custom emojis off the UI thread. The two Boolean params select the local store and the
     * server; local results are published as progress and applied at once, and a server result
     * with new items is saved, re-read in full from the store and applied in onPostExecute. Both
     * paths end in initCustom on the UI thread.
     */
    class CustomEmojiLoadTask extends AsyncTask<Boolean, List<Expression>, ReturnMessage>
    {
        /**
         * Kept so onProgressUpdate knows whether a server load follows.
         */
        boolean loadLocal;
        boolean loadRemote;

        @Override
        protected ReturnMessage doInBackground (Boolean... params) {
            return loadInBackground(params);
        }

        @Override
        protected void onProgressUpdate (List<Expression>[] values) {
            updateCustomEmojis(values);
        }

        @Override
        protected void onPostExecute (ReturnMessage result) {
            applyLoadResult(result);
        }

        /**
         * Expects two values: loadLocal, then loadRemote.
         */
        protected ReturnMessage loadInBackground (Boolean... params) {
            loadLocal = params[0];
            loadRemote = params[1];
            if (loadLocal) {//local
                publishProgress(AppFactory.getExpressionDAO().getExpressions());
            }

            if (loadRemote) {//remote
                // Sync timestamp under key 'e' for the current user; 0 or less means no earlier
                // sync, and the second argument is then 1 instead of 0.
                long lastSyncTime = AppFactory.getTimestampDAO().getTimestamp('e', MyApplication.getInstance().getAppUserId());
                ReturnMessage returnMessage = ServerApi.getInstance().fetchExpressions(lastSyncTime, lastSyncTime > 0 ? 0 : 1);
                if (returnMessage.isSuccess()) {
                    // The server's time in data, when present, replaces the local clock as the
                    // next sync point; it is saved even when no items come back.
                    long ts = System.currentTimeMillis();
                    if (returnMessage.data != null) {
                        ts = (Long) returnMessage.data;
                    }
                    AppFactory.getTimestampDAO().saveTimestamp('e', MyApplication.getInstance().getAppUserId(), ts);
                    if (returnMessage.body != null) {
                        List<Expression> list = (List<Expression>) returnMessage.body;
                        if (!list.isEmpty()) {
                            AppFactory.getExpressionDAO().saveExpressions(list);
                            // Returns the full stored list, not just the fetched changes, so
                            // initCustom sees every emoji.
                            returnMessage.body = AppFactory.getExpressionDAO().getExpressions();
                            return returnMessage;
                        }
                    }
                } else {
                    LogUtil.error(TAG, "CustomEmojiLoadTask-> return  err");
                }
            }
            // null means nothing new to apply, so onPostExecute does nothing.
            return null;
        }

        protected void updateCustomEmojis (List<Expression>[] values) {
            if (values != null) {
                // The visible page is refreshed only for a local-only load; when a server load
                // follows, only its result, if any, refreshes it.
                initCustom(values[0], loadLocal && !loadRemote);
            }
        }

        protected void applyLoadResult (ReturnMessage result) {
            if (result != null && result.isSuccess()) {
                initCustom((List<Expression>) result.body, true);
            }
        }
    }
}
