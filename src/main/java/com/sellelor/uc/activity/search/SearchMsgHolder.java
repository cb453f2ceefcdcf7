/*
 * Builds and fills one category section of a search results page: a header title, a list showing
 * at most three matches, and a footer that opens SearchActivity for the full results.
 * createItemView must run first, because it inflates the views and creates the adapter that later
 * calls rely on. showWhatItem stores category flags that are read twice: setItemView uses them for
 * the header and footer text, and setLoadMoreListener uses them to build the scope sent to the
 * next screen. Row taps go to the SearchFrom given at construction, together with the context cast
 * to an Activity.
 */
package com.sellelor.uc.activity.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.uc.R;

import java.util.ArrayList;
import java.util.List;

public class SearchMsgHolder implements AdapterView.OnItemClickListener
{
    public static final String TAG = "SearchMsgHolder";
    private TextView catalogView;
    private TextView loadMoreTV;
    private RelativeLayout catalogArea;
    private RelativeLayout loadMoreView;
    private ListView contentLV;
    private Context context;
    /**
     * Created once in createItemView and reused; setItemView replaces its contents on every call
     * instead of building a new adapter.
     */
    private SearchAdapter adapter;

    /**
     * The five category flags below are tested in a fixed order (msg, contact, group, multi-chat,
     * conf), and the first true one wins in both setItemView and the footer click.
     */
    private boolean showMsg;
    private boolean showContact;
    private boolean showGroup;
    private boolean showMultiChat;
    private boolean showConf;
    /**
     * When true, createItemView skips inflating the footer, so loadMoreView and loadMoreTV stay
     * unset.
     */
    private boolean isSearchSingleItem;

    private SearchFrom searchFrom;
    private String keyWord;

    public SearchMsgHolder(Context context, SearchFrom searchFrom, String keyword)
    {
        this.context = context;
        this.searchFrom = searchFrom;
        keyWord = keyword;
    }

    public View createItemView(Context context)
    {
        View convertView = (View)LayoutInflater.from(context).inflate(R.layout.search_from_msg_item, null);
        catalogArea = (RelativeLayout)convertView.findViewById(R.id.swipe_item_head);
        catalogView = (TextView)convertView.findViewById(R.id.msg_search_title);
        contentLV = (ListView)convertView.findViewById(R.id.search_from_msg_item_list_view);
        if (!isSearchSingleItem)
        {
            // The footer is inflated on its own and is not attached here; setItemView attaches it
            // only when there are more than three results.
            loadMoreView = (RelativeLayout)LayoutInflater.from(context).inflate(R.layout.addressbook_search_load_more, null);
            loadMoreTV = (TextView)loadMoreView.findViewById(R.id.search_load_more_text);
        }
        adapter = new SearchAdapter(context, this.searchFrom);
        contentLV.setAdapter(adapter);
        contentLV.setOnItemClickListener(this);
        // Tagging the view with this holder lets a caller that gets the view back recover the
        // holder without looking up the views again.
        convertView.setTag(this);
        return convertView;
    }

    /**
     * Only the first three items reach the adapter; the footer is added or removed to match the
     * size of data.
     */
    public void setItemView(Context context, List<Object> data)
    {
        int size = data.size();

        // If no flag is set, none of these branches runs, and the header and footer keep whatever
        // text they had before.
        if (showMsg)
        {
            String chatRecord = context.getString(R.string.setting_chat_record);
            catalogView.setText(chatRecord); // 设置标题
            // The footer label is the shared load-more pattern with the category name inserted
            // into it.
            loadMoreTV.setText(String.format(context.getString(R.string.conf_list_foot_load_more), chatRecord)); // 设置加载跟多的标题
        }
        else if (showContact)
        {
            String contact = context.getString(R.string.contact_title);
            catalogView.setText(contact); // 设置标题
            loadMoreTV.setText(String.format(context.getString(R.string.conf_list_foot_load_more), contact)); // 设置加载跟多的标题
        }
        else if (showGroup)
        {
            String group = context.getString(R.string.contact_group_activity_title);
            catalogView.setText(group); // 设置标题
            loadMoreTV.setText(String.format(context.getString(R.string.conf_list_foot_load_more), group)); // 设置加载跟多的标题
        }
        else if (showMultiChat)
        {
            String multichat = context.getString(R.string.multi_chat);
            catalogView.setText(multichat); // 设置标题
            loadMoreTV.setText(String.format(context.getString(R.string.conf_list_foot_load_more), multichat)); // 设置加载跟多的标题
        }
        else if (showConf)
        {
            String conf = context.getString(R.string.search_conf);
            catalogView.setText(conf); // 设置标题
            loadMoreTV.setText(String.format(context.getString(R.string.conf_list_foot_load_more), conf)); // 设置加载跟多的标题
        }

        // No results hides the header and drops the footer. Up to three results fit without
        // truncation, so the footer is removed there as well.
        if (size == 0)
        {
            catalogArea.setVisibility(View.GONE);
            if (contentLV.getFooterViewsCount() > 0)
            {
                contentLV.removeFooterView(loadMoreView);
            }
        }
        else if (size <= 3)
        {
            catalogArea.setVisibility(View.VISIBLE);
            if (contentLV.getFooterViewsCount() > 0)
            {
                contentLV.removeFooterView(loadMoreView);
            }
        }
        else
        {
            catalogArea.setVisibility(View.VISIBLE);
        }

        // For five results, the loop copies items 0 to 2 and still counts i up to 5, so newObjs
        // holds three items.
        if (size > 3)
        {
            List<Object> newObjs = new ArrayList<Object>();
            int i = 0;
            for (Object obj : data)
            {
                if (i < 3)
                {
                    newObjs.add(obj);
                }
                i++;

            }
            // The footer-count check makes repeated calls attach the footer only once.
            if (contentLV.getFooterViewsCount() < 1)
            {
                contentLV.addFooterView(loadMoreView);
                // Re-setting the adapter after addFooterView lets the ListView wrap the adapter
                // together with the new footer.
                contentLV.setAdapter(adapter);
            }
            adapter.update(newObjs);
        }
        else
        {
            adapter.update(data);
        }

    }

    /**
     * Call this before setItemView and before the footer can be clicked, because both read these
     * flags.
     */
    public void showWhatItem(boolean showMsg, boolean showContact, boolean showGroup, boolean showMultichat, boolean showConf)
    {
        this.showMsg = showMsg;
        this.showContact = showContact;
        this.showGroup = showGroup;
        this.showMultiChat = showMultichat;
        this.showConf = showConf;

    }

    /**
     * Needs createItemView to have run, since it attaches the listener to loadMoreView. The click
     * keeps the same kind of SearchFrom, session or address book, and passes it a SearchScope with
     * exactly one of its six arguments set to true.
     */
    public void setLoadMoreListener()
    {
        loadMoreView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                Intent intent = new Intent(context, SearchActivity.class);
                if (showMsg)
                {
                    // Chat records set the first SearchScope argument.
                    intent.putExtra(
                            "extra_search_from",
                            searchFrom instanceof SearchFromSession ? new SearchFromSession(new SearchScope(true, false, false, false, false,
                                    false)) : new SearchFromAddressBook(new SearchScope(true, false, false, false, false, false)));
                }
                else if (showContact)
                {
                    // Contacts set the second argument.
                    intent.putExtra(
                            "extra_search_from",
                            searchFrom instanceof SearchFromSession ? new SearchFromSession(new SearchScope(false, true, false, false, false,
                                    false)) : new SearchFromAddressBook(new SearchScope(false, true, false, false, false, false)));
                }
                else if (showGroup)
                {
                    // Groups set the third argument.
                    intent.putExtra(
                            "extra_search_from",
                            searchFrom instanceof SearchFromSession ? new SearchFromSession(new SearchScope(false, false, true, false, false,
                                    false)) : new SearchFromAddressBook(new SearchScope(false, false, true, false, false, false)));
                }
                else if (showMultiChat)
                {
                    // Multi-chat sets the sixth argument, not the fourth.
                    intent.putExtra(
                            "extra_search_from",
                            searchFrom instanceof SearchFromSession ? new SearchFromSession(new SearchScope(false, false, false, false, false,
                                    true)) : new SearchFromAddressBook(new SearchScope(false, false, false, false, false, true)));
                }
                else
                {
                    // This fallback sets the fifth argument. It is reached when showConf is set
                    // and also when no flag is set at all.
                    intent.putExtra(
                            "extra_search_from",
                            searchFrom instanceof SearchFromSession ? new SearchFromSession(new SearchScope(false, false, false, false, true,
                                    false)) : new SearchFromAddressBook(new SearchScope(false, false, false, false, true, false)));
                }
                // The current keyword goes along, so the new screen searches for the same text.
                intent.putExtra("extra_keyword", keyWord);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The context is cast to Activity here, so the holder must be built with an Activity
        // context.
        searchFrom.onItemClick((Activity)context, adapter.getItem(position));
    }
}
