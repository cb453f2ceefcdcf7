/*
 * Shows one block of search results for a single scope: a header title, a list backed by
 * SearchResultAdapter and an optional load-more footer. createView inflates and wires the views,
 * and setScope and setKeyword must be called before updateResults, which reads both. updateResults
 * picks the title and footer text from the scope, trims results to searchFrom's per-scope limit,
 * and adds the footer only when results were cut. Clicking the footer, once setLoadMoreListener is
 * wired, opens SearchActivity narrowed to this scope with the same keyword. Item clicks go to
 * searchFrom.onItemClick.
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

import java.util.List;

/**
 * The constructor's context is kept for item clicks and the load-more launch. createView's own
 * context argument is used only to inflate views and build the adapter.
 */
public class SearchFromMsgHolder implements AdapterView.OnItemClickListener {

    private Context context;
    /**
     * Supplies the per-scope result limit and handles item clicks. Its concrete class decides
     * which SearchFrom the load-more screen receives.
     */
    private SearchFrom searchFrom;
    private ListView listView;
    private TextView titleView;
    private SearchResultAdapter resultAdapter;
    private RelativeLayout loadMoreView;
    private RelativeLayout headLayout;

    /**
     * Must be set through setScope before updateResults or a footer click, since both read it.
     */
    private SearchScopeType scope;

    private String keyword;
    private TextView loadMoreText;
    /**
     * While false, createView builds the footer and its text view. updateResults writes that text
     * for most scopes, so it relies on the footer existing.
     */
    private boolean noLoadMore;
    
    public SearchFromMsgHolder(Context context, SearchFrom searchFrom){
        this.context = context;
        this.searchFrom = searchFrom;
    }
    
    public View createView(Context context){
        View view = LayoutInflater.from(context).inflate(R.layout.search_from_msg_item, null);
        this.headLayout=(RelativeLayout)view.findViewById(R.id.swipe_item_head);
        this.titleView=(TextView)view.findViewById(R.id.msg_search_title);
        this.listView = (ListView)view.findViewById(R.id.search_from_msg_item_list_view);
        
        if(!noLoadMore){
            loadMoreView=(RelativeLayout)LayoutInflater.from(context).inflate(R.layout.addressbook_search_load_more,
                    null);
            loadMoreText = (TextView)loadMoreView.findViewById(R.id.search_load_more_text);
        }
        // The adapter is built with createView's context, not the one stored by the constructor.
        this.resultAdapter = new SearchResultAdapter(context, searchFrom);
        resultAdapter.setSelectable(false);
        this.listView.setAdapter(resultAdapter);
        this.listView.setOnItemClickListener(this);
        // The tag lets a caller get this holder back from the inflated view.
        view.setTag(this);
        return view;
    }

    /**
     * Requires createView and setScope first, and setKeyword for highlighting. A scope that
     * matches none of the branches leaves the previous title in place.
     */
    public void updateResults(Context context, List<Object> searchResult){
        int size = searchResult.size();
        
        // Each branch formats conf_list_foot_load_more with a label. The phone-book and
        // message-title scopes set only the title and leave the footer text as it was.
        if(scope.matches(SearchScopeType.SEARCH_SCOPE_MESSAGE)){
            String name = context.getString(R.string.setting_chat_record);
            titleView.setText(name);
            loadMoreText.setText(String.format(context.getString(R.string.conf_list_foot_load_more), name));
        }else if(scope.matches(SearchScopeType.SEARCH_SCOPE_ORGANIZATION)){
            String desc = context.getString(R.string.contact_title);
            titleView.setText(desc);
            loadMoreText.setText(String.format(context.getString(R.string.conf_list_foot_load_more), desc));
        }else if(scope.matches(SearchScopeType.SEARCH_SCOPE_DISCUSSION)){
            String desc = context.getString(R.string.contact_group_activity_title);
            titleView.setText(desc);
            loadMoreText.setText(String.format(context.getString(R.string.conf_list_foot_load_more), desc));
        }else if(scope.matches(SearchScopeType.SEARCH_SCOPE_MULTICHAT)){
            String desc = context.getString(R.string.multi_chat);
            titleView.setText(desc);
            loadMoreText.setText(String.format(context.getString(R.string.conf_list_foot_load_more), desc));
        }else if(scope.matches(SearchScopeType.SEARCH_SCOPE_CONFERENCE)){
            String desc = context.getString(R.string.home_conference_label);
            titleView.setText(desc);
            loadMoreText.setText(String.format(context.getString(R.string.conf_list_foot_load_more), desc));
        }else if(scope.matches(SearchScopeType.SEARCH_SCOPE_CLOUDGROUP)){
            String desc = context.getString(R.string.yunku_group_title);
            titleView.setText(desc);
            loadMoreText.setText(context.getString(R.string.conf_list_foot_load_more, desc));
        }else if(scope.matches(SearchScopeType.SEARCH_SCOPE_CALLRECORD)){
            String desc = context.getString(R.string.search_call_record);
            titleView.setText(desc);
            loadMoreText.setText(context.getString(R.string.conf_list_foot_load_more, context.getString(R.string.contact_title)));
        }else if(scope.matches(SearchScopeType.SEARCH_SCOPE_PHONEBOOK)){
            String desc = context.getString(R.string.uc_call_search_phoneaddr_title);
            titleView.setText(desc);
        }else if(scope.matches(SearchScopeType.SEARCH_SCOPE_ORG)){
            String desc = context.getString(R.string.contact_card_dept);
            titleView.setText(desc);
            loadMoreText.setText(context.getString(R.string.conf_list_foot_load_more, desc));
        }else if(scope.matches(SearchScopeType.SEARCH_SCOPE_HIGH_LEVEL_TAG_POSITION)){
            String desc = context.getString(R.string.uc_position);
            titleView.setText(desc);
            loadMoreText.setText(context.getString(R.string.conf_list_foot_load_more, desc));
        }else if(scope.matches(SearchScopeType.SEARCH_SCOPE_HIGH_LEVEL_TAG_REGION)){
            String desc = context.getString(R.string.uc_region);
            titleView.setText(desc);
            loadMoreText.setText(context.getString(R.string.conf_list_foot_load_more, desc));
        }else if(scope.matches(SearchScopeType.SEARCH_SCOPE_BROADCAST)){
            String desc = context.getString(R.string.uc_bbs_name);
            titleView.setText(desc);
            loadMoreText.setText(context.getString(R.string.conf_list_foot_load_more, desc));
        }else if(scope.matches(SearchScopeType.SEARCH_SCOPE_BBS)){
            String desc = context.getString(R.string.uc_bbs_content);
            titleView.setText(desc);
            loadMoreText.setText(context.getString(R.string.conf_list_foot_load_more, desc));
        }else if(scope.matches(SearchScopeType.SEARCH_SCOPE_MESSAGE_TITLE)){
            String desc = context.getString(R.string.setting_chat_record);
            titleView.setText(desc);
        }
        
        
        // With limit 3: 0 results hides the block and drops the footer. 1 to 3 keep the header
        // and drop the footer. 5 results shows the first 3 and adds the footer.
        if(size == 0){
            headLayout.setVisibility(View.GONE);
            // The count check lets repeated calls with few results skip removing a footer that is
            // not there.
            if(listView.getFooterViewsCount() > 0){
                listView.removeFooterView(loadMoreView);
            }
        }else if(size <= searchFrom.getResultLimit(scope)){
            headLayout.setVisibility(View.VISIBLE);
            if(listView.getFooterViewsCount() > 0){
                listView.removeFooterView(loadMoreView);
            }
        }else{
            headLayout.setVisibility(View.VISIBLE);
        }
        this.resultAdapter.setKeyword(keyword);
        // With limit 3 and 5 results, subList(0, 3) is a view backed by searchResult, so the
        // adapter holds items 0 to 2.
        if(size > searchFrom.getResultLimit(scope)){
            List<Object> scopeList = searchResult.subList(0, searchFrom.getResultLimit(scope));
            // The footer is added only once. Setting the adapter again after addFooterView lets
            // the ListView wrap it together with the footer.
            if(listView.getFooterViewsCount() < 1){
                listView.addFooterView(loadMoreView);
                listView.setAdapter(resultAdapter);
            }
            resultAdapter.setItems(scopeList);
        }else{
            resultAdapter.setItems(searchResult);
        }
    }

    public void setScope(SearchScopeType scope){
        this.scope = scope;
    }

    /**
     * Must run after createView, since loadMoreView is built only there. The listener reads scope
     * and keyword at click time, so later setScope or setKeyword calls change what the next screen
     * gets.
     */
    public void setLoadMoreListener(){
        this.loadMoreView.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                // 进入每种数据类型对应的单一类型暂按，每种类型内的关键字高亮
                Intent i = new Intent(context, SearchActivity.class);
                // Each known SearchFrom kind gets a fresh instance limited to this scope.
                // Address-book search keeps its select mode and select-from, and org-in-tag keeps
                // its tags and the keyword. Any other kind sends no extra_search_from.
                if(searchFrom instanceof SearchFromSession){
                    i.putExtra("extra_search_from",
                            new SearchFromSession(new SearchScope(scope)));
                }else if(searchFrom instanceof SearchFromAddressBook){
                    SearchFromAddressBook sfab = new SearchFromAddressBook(new SearchScope(scope));
                    sfab.setSelectMode(((SearchFromAddressBook)searchFrom).isSelectMode());
                    sfab.setSelectFrom(((SearchFromAddressBook)searchFrom).getSelectFrom());
                    i.putExtra("extra_search_from", sfab);

                }else if(searchFrom instanceof SearchFromOrgInTag){
                    SearchFromOrgInTag sfoit = new SearchFromOrgInTag(((SearchFromOrgInTag)searchFrom).getTags(), new SearchScope(scope));
                    sfoit.setKeyword(keyword);
                    i.putExtra("extra_search_from", sfoit);
                }else if(searchFrom instanceof SearchFromBroadcast){
                    i.putExtra("extra_search_from", new SearchFromBroadcast(new SearchScope(
                            scope)));
                }

                i.putExtra("extra_keyword", keyword);
                context.startActivity(i);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id){
        this.searchFrom.onItemClick((Activity)context, resultAdapter.getItem(position));
    }

    public void setKeyword(String keyword){
        this.keyword=keyword;
    }
}
