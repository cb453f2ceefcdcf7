/*
 * Runs keyword searches over files, mounts, chat messages and enterprise members, and shows the
 * hits in one of two layouts. With search_type -1 a combined layout stacks one section per kind in
 * a LinearLayout, each capped at three rows plus a "more" row that reopens this activity in single
 * mode for that kind; any other search_type fills one ListView through an adapter. search() is the
 * single entry point: it cancels running tasks, then, by searchLimits, starts file and mount,
 * message and member searches, either as local AsyncTasks or as CloudApi requests answered through
 * resultCallback. Each result path ends in a show*Results method, and tapping any row goes through
 * openResult to the matching detail screen.
 */
package com.velvovik.cloud.activitys;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velvovik.cloud.R;
import com.velvovik.cloud.account.CloudApi;
import com.velvovik.cloud.account.DialogUtil;
import com.velvovik.cloud.account.SessionFileUtil;
import com.velvovik.cloud.adapter.FileListAdapter;
import com.velvovik.cloud.adapter.MemberListAdapter;
import com.velvovik.cloud.adapter.MountSearchAdapter;
import com.velvovik.cloud.data.CompareMount;
import com.velvovik.cloud.data.DialogData;
import com.velvovik.cloud.data.DialogMessageData;
import com.velvovik.cloud.data.EntData;
import com.velvovik.cloud.data.FileData;
import com.velvovik.cloud.data.FileListData;
import com.velvovik.cloud.data.FolderInfoData;
import com.velvovik.cloud.data.MemberData;
import com.velvovik.cloud.data.MemberListData;
import com.velvovik.cloud.net.ContactDatabase;
import com.velvovik.cloud.net.DialogManager;
import com.velvovik.cloud.net.FileActionHelper;
import com.velvovik.cloud.net.MountDataBaseManager;
import com.velvovik.cloud.views.ItemViewFactory;
import com.velvovik.library.HttpEngine;
import com.velvovik.library.activitys.BaseActivity;
import com.velvovik.library.imageutils.ThumbnailLoader;
import com.velvovik.library.util.AppInfo2;
import com.velvovik.library.util.DialogUtils2;

import java.util.ArrayList;

/**
 * Implements OnClickListener for combined-mode rows, OnItemClickListener for single-mode lists,
 * OnMemberClickListener for the member adapter, and ResultCallback for the file-info request
 * started from openResult; search requests report to the separate resultCallback field instead.
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, MemberListAdapter.OnMemberClickListener,
        HttpEngine.ResultCallback {
    /**
     * Lives in the action bar's custom view, not in the content layout.
     */
    private EditText searchEdit;
    /**
     * Last non-blank query: starts as the intent's keyword and is replaced only when search() gets
     * non-blank text, so the more rows and onActivityResult reuse it.
     */
    private String keyword;
    /**
     * Set only in combined mode; single mode uses resultList instead and leaves this null.
     */
    private LinearLayout allResultsContainer;
    /**
     * From the intent, default 0. With 0 the file hints name the library and searchFiles also
     * searches mounts; a non-zero value is passed to the file search and sends member taps to
     * LibMemberDetailActivity.
     */
    private int mountId;
    /**
     * Set only in single mode.
     */
    private ListView resultList;
    /**
     * -1 (the default) selects the combined layout and lets every kind allowed by searchLimits
     * run; 0 files, 1 messages, 2 members and 3 mounts restrict the screen to that kind, matching
     * the values the more rows send.
     */
    private int searchType;
    /**
     * Chooses which searches search() starts and which hint and idle text show: 1 files and
     * mounts, 2 members and messages, 3 members; any other value, such as the default 0, starts no
     * search and leaves the hint blank.
     */
    private int searchLimits;
    /**
     * Created on the first single-mode file result and reused with new data after that;
     * memberAdapter and mountAdapter follow the same pattern.
     */
    private FileListAdapter fileAdapter;

    private MemberListAdapter memberAdapter;
    /**
     * Shows the searching, not-found or idle text in both layouts.
     */
    private TextView emptyTextView;
    /**
     * Hidden by showEmptyHint and shown again by showSearching once results arrive.
     */
    private TextView emptyTipView;
    /**
     * Created in onCreate before any view or result needs it, paused and resumed with the
     * activity, and closed in onDestroy.
     */
    private ThumbnailLoader thumbnailLoader;

    /**
     * Builds combined-mode rows and single-mode message rows; it keeps its own copy of the
     * keyword, so search() updates it before any task starts.
     */
    private ItemViewFactory itemViewFactory;

    /**
     * Handles of running searches; cancelTasks cancels each non-null one before a new search and
     * in onDestroy.
     */
    private AsyncTask fileSearchTask;
    private AsyncTask dialogSearchTask;
    private AsyncTask mountSearchTask;
    private AsyncTask memberSearchTask;
    private AsyncTask pendingTask;
    /**
     * File-info request started by tapping a file; only onDestroy cancels it, so starting a new
     * search does not stop it.
     */
    private AsyncTask destroyTask;

    /**
     * One member request per enterprise when entId is 0 and the network is up; cancelTasks cancels
     * them all and drops the list.
     */
    private ArrayList<AsyncTask> entTasks;

    private MountSearchAdapter mountAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Thumbnails are sized to the list item image dimension, cached on disk under
        // ".thumbnail/", with fallback drawables for files without a preview.
        thumbnailLoader = new ThumbnailLoader(this, getResources()
                .getDimensionPixelSize(R.dimen.list_item_image_size));
        thumbnailLoader.addImageCache(this, ".thumbnail/");
        thumbnailLoader.setDefaultImages(R.drawable.ic_ai, R.drawable.ic_psd, R.drawable.ic_img);

        Intent intent = getIntent();
        searchLimits = intent.getIntExtra("search_limits", 0);
        mountId = intent.getIntExtra("mount_id", 0);
        searchType = intent.getIntExtra("search_type", -1);
        keyword = intent.getStringExtra("keyword");
        // Stored in the entId field declared further down; 0 means every enterprise is searched.
        entId = intent.getIntExtra("ent_id", 0);
        setupViews();

        // Only single-mode launches, such as those from a more row, search at once; the combined
        // screen waits for input. Setting the text afterwards fires the TextWatcher, which runs
        // search with the same text.
        if (searchType > -1) {
            search(keyword);
            searchEdit.setText(keyword);
        }
    }

    /**
     * Handles the keyboard's search action by hiding the keyboard and searching; returning true
     * consumes it, while other actions return false so their default handling runs.
     */
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                AppInfo2.hideSoftInput(SearchActivity.this);
                search(view.getText().toString());
                return true;
            }
            return false;
        }
    };

    /**
     * Searches when Enter is released on a hardware keyboard; it always returns false, so the key
     * event still reaches the EditText.
     */
    private View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                AppInfo2.hideSoftInput(SearchActivity.this);
                search(((TextView) view).getText().toString());
            }
            return false;
        }
    };

    /**
     * Picks the layout by searchType, wires the action-bar search field, sets the hint and idle
     * text, and finally creates itemViewFactory with the intent's keyword.
     */
    private void setupViews() {
        if (searchType == -1) {
            setContentView(R.layout.search_all_layout);
            allResultsContainer = (LinearLayout) findViewById(R.id.content_ll);
            emptyTextView = (TextView) findViewById(R.id.yk_search_empty_view_text_tv);
            emptyTipView = (TextView) findViewById(R.id.yk_search_empty_view_tip_tv);
        } else {
            setContentView(R.layout.search_single_layout);
            resultList = (ListView) findViewById(R.id.list);
            View emptyView = findViewById(R.id.yk_search_empty_view_rl);
            emptyTextView = (TextView) emptyView.findViewById(R.id.yk_search_empty_view_text_tv);
            emptyTipView = (TextView) emptyView.findViewById(R.id.yk_search_empty_view_tip_tv);
            // The ListView shows this view on its own while its adapter is empty, so single mode
            // needs no manual toggling of the empty state.
            resultList.setEmptyView(emptyView);
        }

        // The search field replaces the action bar's normal content through a custom view.
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.search_edit_layout);
        View customView = getSupportActionBar().getCustomView();
        searchEdit = (EditText) customView.findViewById(R.id.search_stick_edit);
        searchEdit.setOnKeyListener(keyListener);
        searchEdit.setOnEditorActionListener(editorActionListener);
        // Searches on every text change, so typing alone updates results; each call cancels the
        // previous search's tasks first.
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String content = searchEdit.getText().toString();
                search(content);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        String hint;
        // Same searchLimits cases as showEmptyHint; with limits 1, mountId 0 picks the library
        // wording.
        switch (searchLimits) {
            case 1:
                if (mountId == 0) {
                    hint = getString(R.string.global_search_library_file_hint);
                } else {
                    hint = getString(R.string.global_search_file_hint);
                }
                break;
            case 2:
                hint = getString(R.string.global_search_dialog_hint);
                break;
            case 3:
                hint = getString(R.string.global_search_members_hint);
                break;
            default:
                hint = "";
        }
        searchEdit.setHint(hint);
        // Shows the idle text before any search has run.
        showEmptyHint();

        // Built last, with the intent's keyword, which may be null on the combined screen until
        // search() sets one.
        itemViewFactory = new ItemViewFactory(keyword);
    }


    /**
     * Shows file hits. Combined mode appends a Files section made of a header, the first three
     * files, a more row when there are over three, and a separator; single mode adds the header
     * once and swaps the data into a reused FileListAdapter. Null input returns without touching
     * the screen.
     */
    private void showFileResults(ArrayList<FileData> files) {
        if (files == null) {
            return;
        }

        // Runs for every list that arrives, even an empty one, so the empty view switches from the
        // searching text to the not-found text.
        showSearching();
        ArrayList<FileData> firstShowData = new ArrayList<>();

        if (searchType == -1) {
            final int totalSize = files.size();
            // No hits adds no section at all, so the combined screen lists only kinds with
            // results.
            if (totalSize == 0) {
                return;
            }

            // File search has no row cap, so the count decides: 7 hits show rows 0 to 2 plus a
            // more row, while exactly 3 show all three and no more row.
            final int showSize = Math.min(totalSize, 3);
            for (int i = 0; i < showSize; i++) {
                firstShowData.add(files.get(i));
            }
            boolean showMore = totalSize > 3;

            // Called with 3 and a title for a section header; rows use 0 for files, 1 messages, 2
            // members and 5 mounts, and 4 builds the more row.
            View header = itemViewFactory.createView(this, 3, 0,
                    getString(R.string.title_file), thumbnailLoader);
            allResultsContainer.addView(header);

            for (int i = 0; i < firstShowData.size(); i++) {
                View child = itemViewFactory.createView(this, 0, i, files.get(i), thumbnailLoader);
                child.setOnClickListener(this);
                allResultsContainer.addView(child);
            }

            // The more row reopens this activity in single file mode with the same keyword and
            // mount, and limits 1 so the hint and idle text fit files.
            if(showMore){
                View view=itemViewFactory.createView(this,4,0,
                        String.format(getString(R.string.search_more),getString(R.string.title_file)),null);
                allResultsContainer.addView(view);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent=new Intent(SearchActivity.this,SearchActivity.class);
                        intent.putExtra("keyword",keyword);
                        intent.putExtra("search_type",0);
                        intent.putExtra("mount_id",mountId);
                        intent.putExtra("search_limits",1);
                        startActivity(intent);
                    }
                });
            }

            // Each section ends with a separator; sections appear in the order their results
            // arrive.
            View separateLine = LayoutInflater.from(this).inflate(R.layout.separate_item, null);
            allResultsContainer.addView(separateLine);
        } else {
            // The header is added only once; without this guard every new search would stack
            // another header above the list.
            if (resultList.getHeaderViewsCount() == 0) {
                View searchHeader = getLayoutInflater().inflate(R.layout.search_header, null);
                TextView headerText = (TextView) searchHeader.findViewById(R.id.search_header_type_name);
                headerText.setText(R.string.title_file);
                resultList.addHeaderView(searchHeader);
            }

            if (fileAdapter == null) {
                fileAdapter = new FileListAdapter(this, files, resultList, thumbnailLoader,null);
                resultList.setAdapter(fileAdapter);
            } else {
                fileAdapter.setFileList(files);
                fileAdapter.notifyDataSetChanged();
            }

            // Updated on every result so the adapter always holds the current query, even when it
            // is reused.
            fileAdapter.setKeyword(keyword);
            // Taps go to onItemClick; a tap on the header yields no data item, so openResult
            // ignores it.
            resultList.setOnItemClickListener(this);
        }
    }

    /**
     * Shows message hits with the same combined and single layouts as files, but the message query
     * is capped, so a fourth row marks more results.
     */
    private void showDialogResults(ArrayList<DialogMessageData> sessions) {
        if (sessions == null) {
            return;
        }

        showSearching();

        if (searchType == -1) {
            final int totalSize = sessions.size();
            if (totalSize == 0) {
                return;
            }

            // one more row than shown is fetched to tell whether there are more results
            boolean showMore = false;
            // With 4 rows the fourth is dropped and the more row appears; 1 to 3 rows show as they
            // are with no more row.
            if (totalSize == 4) {
                sessions.remove(3);
                showMore = true;
            }

            View header = itemViewFactory.createView(this, 3, 1,
                    getString(R.string.yk_search_dialog_message_content), null);
            allResultsContainer.addView(header);

            for (int i = 0; i < sessions.size(); i++) {
                View child = itemViewFactory.createView(this, 1, i, sessions.get(i), null);
                child.setOnClickListener(this);
                allResultsContainer.addView(child);
            }

            if (showMore) {
                View moreButton = itemViewFactory.createView(this, 4, 1,
                        String.format(getString(R.string.search_more), getString(R.string.yk_search_dialog_message_content)), null);
                allResultsContainer.addView(moreButton);
                moreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // No mount_id is passed, since message search does not use it.
                        Intent intent = new Intent(SearchActivity.this, SearchActivity.class);
                        intent.putExtra("keyword", keyword);
                        intent.putExtra("search_type", 1);
                        intent.putExtra("search_limits", 2);
                        startActivity(intent);
                    }
                });
            }

            View separateLine = LayoutInflater.from(this).inflate(R.layout.separate_item, null);
            allResultsContainer.addView(separateLine);
        } else {
            if (resultList.getHeaderViewsCount() == 0) {
                View searchHeader = getLayoutInflater().inflate(R.layout.search_header, null);
                TextView headerText = (TextView) searchHeader.findViewById(R.id.search_header_type_name);
                headerText.setText(R.string.yk_search_dialog_message_content);
                resultList.addHeaderView(searchHeader);
            }

            // The rows are the combined mode's message rows.
            resultList.setAdapter(new ArrayAdapter<DialogMessageData>(this, 0, sessions) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // Builds a fresh row on each call; the resource id 0 given to ArrayAdapter is
                    // never used because getView is overridden.
                    return itemViewFactory.createView(getContext(), 1, position, getItem(position), null);
                }
            });
            resultList.setOnItemClickListener(this);
        }
    }

    /**
     * Called once per enterprise. In combined mode each enterprise with hits gets its own section
     * titled with its name, so several member sections can appear in one search.
     */
    private void showMemberResults(ArrayList<MemberData> members, EntData ent) {
        if (members == null) {
            return;
        }
        showSearching();

        if (searchType == -1) {
            final int totalSize = members.size();

            if (totalSize == 0) {
                return;
            }

            boolean showMore = false;
            // Same capped query as messages: 4 rows means the fourth is dropped and a more row is
            // added.
            if (totalSize == 4) {
                members.remove(3);
                showMore = true;
            }

            View header = itemViewFactory.createView(this, 3, 2, ent.getEntName(), null);
            allResultsContainer.addView(header);

            for (int i = 0; i < members.size(); i++) {
                View child = itemViewFactory.createView(this, 2, i, members.get(i), null);
                // Enabled members get the activated flag cleared and all other states get it set,
                // so rows can style members by state.
                if (members.get(i).getState()== MemberData.MEMBER_STATE_ENABLE){
                    child.setActivated(false);
                }else{
                    child.setActivated(true);
                }
                child.setOnClickListener(this);
                allResultsContainer.addView(child);
            }

            if (showMore) {
                View moreButton = itemViewFactory.createView(this, 4, ent.getEntId(),
                        String.format(getString(R.string.search_more),
                                getString(R.string.title_member)), null);
                // The more row carries its enterprise id as a tag, because one screen can hold
                // several member more rows and the click handler must know which one was tapped.
                moreButton.setTag(ent.getEntId());
                allResultsContainer.addView(moreButton);
                moreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The enterprise is passed only to the new screen. This activity's entId
                        // is left as it is, so later searches here still cover every enterprise.
                        int moreEntId = (Integer) view.getTag();
                        Intent intent = new Intent(SearchActivity.this, SearchActivity.class);
                        intent.putExtra("keyword", keyword);
                        intent.putExtra("ent_id", moreEntId);
                        intent.putExtra("mount_id", mountId);
                        intent.putExtra("search_type", 2);
                        intent.putExtra("search_limits", 3);
                        startActivity(intent);
                    }
                });
            }
            View separateLine = LayoutInflater.from(this).inflate(R.layout.separate_item, null);
            allResultsContainer.addView(separateLine);
        } else {
            if (resultList.getHeaderViewsCount() == 0) {
                View searchHeader = getLayoutInflater().inflate(R.layout.search_header, null);
                TextView headerText = (TextView) searchHeader.findViewById(R.id.search_header_type_name);
                headerText.setText(R.string.title_member);
                resultList.addHeaderView(searchHeader);
            }

            // Single-mode member taps arrive through onMemberClick, not onItemClick, so no item
            // listener is set here.
            if (memberAdapter == null) {
                memberAdapter = new MemberListAdapter(this, members, 2, this);
                // The keyword is set before the adapter is attached so the first rows are drawn
                // with it.
                memberAdapter.setKeyword(keyword);
                resultList.setAdapter(memberAdapter);
            } else {
                memberAdapter.setKeyword(keyword);
                memberAdapter.setItems(members);
                memberAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Shows mount hits; in combined mode each mount row uses row kind 5.
     */
    private void showMountResults(ArrayList<CompareMount> mounts) {
        if (mounts == null) {
            return;
        }
        showSearching();

        if (searchType == -1) {
            final int totalSize = mounts.size();

            if (totalSize == 0) {
                return;
            }

            boolean showMore = false;
            // A fourth row only marks that there are more mounts and is not shown.
            if (totalSize == 4) {
                mounts.remove(3);
                showMore = true;
            }

            View header = itemViewFactory.createView(this, 3, 3,
                    getString(R.string.title_mount), null);
            allResultsContainer.addView(header);

            for (int i = 0; i < mounts.size(); i++) {
                View child = itemViewFactory.createView(this, 5, i, mounts.get(i), null);
                child.setOnClickListener(this);
                allResultsContainer.addView(child);
            }

            if (showMore) {
                View moreButton = itemViewFactory.createView(this, 4, 3,
                        String.format(getString(R.string.search_more),
                                getString(R.string.title_mount)), null);
                allResultsContainer.addView(moreButton);
                moreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(SearchActivity.this, SearchActivity.class);
                        // No mount_id is passed, so the new screen has mountId 0, which
                        // searchFiles needs before it runs a mount search with search type 3.
                        intent.putExtra("search_type", 3);
                        intent.putExtra("keyword", keyword);
                        intent.putExtra("search_limits", 1);
                        startActivity(intent);
                    }
                });
            }

            View separateLine = LayoutInflater.from(this).inflate(R.layout.separate_item, null);
            allResultsContainer.addView(separateLine);
        } else {
            if (resultList.getHeaderViewsCount() == 0) {
                View searchHeader = getLayoutInflater().inflate(R.layout.search_header, null);
                TextView headerText = (TextView) searchHeader.findViewById(R.id.search_header_type_name);
                headerText.setText(R.string.title_mount);
                resultList.addHeaderView(searchHeader);
            }

            if (mountAdapter == null) {
                mountAdapter = new MountSearchAdapter(mounts, this, keyword);
                resultList.setAdapter(mountAdapter);
                // Set only when the adapter is created; the listener stays on the list for later
                // searches.
                resultList.setOnItemClickListener(this);
            } else {
                mountAdapter.setKeyword(keyword);
                mountAdapter.setMounts(mounts);
                mountAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Cancels the earlier tasks first so results for an older query cannot add to the new screen.
     * The combined container is cleared even for blank input, and text of only spaces counts as
     * blank: it shows the idle text and keeps the previous keyword.
     */
    private void search(String content) {
        cancelTasks();

        if (searchType == -1) {
            allResultsContainer.removeAllViews();
        }

        if (TextUtils.isEmpty(content.trim())) {
            showEmptyHint();
            return;
        }
        emptyTextView.setText(R.string.tip_is_searching);
        keyword = content;
        // The factory gets the keyword before any task starts, so every row built from these
        // results uses it.
        itemViewFactory.setKeyword(keyword);

        // Limits 1 searches files and mounts, 2 searches members and messages, and 3 searches
        // members only; each search method also checks searchType, so in single mode only the
        // chosen kind runs.
        switch (searchLimits) {
            case 1:
                searchFiles();
                break;
            case 2:
                searchMembers();
                resetState();
                searchDialogs();
                break;
            case 3:
                searchMembers();
                break;
        }
    }

    /**
     * Runs only in combined or member mode. Offline it reads cached contacts in a background task;
     * online it asks the server. The row cap is 4 in combined mode, three shown plus one to detect
     * more, and 100 in single mode.
     */
    private void searchMembers() {
        if (searchType == -1 || searchType == 2) {
            if (!SessionFileUtil.isNetworkAvailable()) {
                memberSearchTask = new AsyncTask<Void, Void, Object>() {
                    @Override
                    protected Object doInBackground(Void... params) {
                        // entId here is the field: a single enterprise returns one list, otherwise
                        // the result is a SparseArray keyed by enterprise.
                        if(entId>0){
                            return ContactDatabase.getInstance().searchCommonContacts(keyword,
                                    searchType ==-1 ?4:100,entId);
                        }else{
                            // Every enterprise from queryEnts(false) is searched, and results are
                            // keyed by enterprise id so onPostExecute can title each section.
                            ArrayList<EntData>ents=MountDataBaseManager.getInstance().queryEnts(false);

                            SparseArray<ArrayList<MemberData>>resultsSparseArray=new SparseArray<>();

                            for(int i=0;i<ents.size();i++){
                                // This local entId shadows the field, so the field keeps its value
                                // while the loop runs.
                                int entId=ents.get(i).getEntId();
                                ArrayList<MemberData> entMembers=ContactDatabase.getInstance().
                                        searchCommonContacts(keyword,
                                        searchType ==-1 ?4:100,
                                        entId);
                                resultsSparseArray.put(entId,entMembers);
                            }

                            return resultsSparseArray;
                        }
                    }

                    @Override
                    protected void onPostExecute(Object o) {
                        super.onPostExecute(o);
                        if(o!=null){
                            // The result type follows the same entId test as doInBackground, which
                            // keeps both casts in step.
                            if(entId>0){
                                EntData entData=MountDataBaseManager.getInstance().getEnt(entId);
                                ArrayList<MemberData>members= (ArrayList<MemberData>) o;

                                showMemberResults(members,entData);
                            }else{
                                SparseArray<ArrayList<MemberData>>resultsSparseArray= (SparseArray<ArrayList<MemberData>>) o;

                                for(int i=0;i<resultsSparseArray.size();i++){
                                    int ent=resultsSparseArray.keyAt(i);
                                    EntData entData=MountDataBaseManager.getInstance().getEnt(ent);
                                    ArrayList<MemberData> members=resultsSparseArray.get(ent);
                                    // Enterprises without hits are skipped, so no empty member
                                    // sections appear.
                                    if(members.size()>0){
                                        showMemberResults(members,entData);
                                    }
                                }
                            }
                        }
                    }
                }.execute();
            } else {
                if (entId > 0) {
                    // The reply arrives at resultCallback with request code 193.
                    memberSearchTask = CloudApi.getInstance().searchEntMembersAsync(entId, 0,
                            keyword, searchType == -1 ? 4 : 100, resultCallback);
                } else {
                    // One request per enterprise; each reply carries the enterprise it searched,
                    // which resultCallback uses to title its section.
                    entTasks = new ArrayList<>();

                    ArrayList<EntData> ents = MountDataBaseManager.getInstance().queryEnts(false);

                    for (int i = 0; i < ents.size(); i++) {
                        int entId = ents.get(i).getEntId();
                        AsyncTask task = CloudApi.getInstance().searchEntMembersAsync(entId, 0, keyword, searchType == -1 ? 4 : 100, resultCallback);
                        entTasks.add(task);
                    }
                }
            }
        }
    }

    /**
     * Files are searched on the server when searchType is -1 or 0; mounts are searched in the
     * local database when no mount is chosen and searchType is -1 or 3. In combined mode both run
     * at once and their sections appear in arrival order.
     */
    private void searchFiles() {
        if (searchType == -1 || searchType == 0) {
            // The reply arrives at resultCallback with request code 116.
            fileSearchTask = CloudApi.getInstance().searchFilesAsync(resultCallback, keyword, mountId);
        }
        if (mountId == 0 && (searchType == -1 || searchType == 3)) {
            mountSearchTask = new AsyncTask<Void, Void, Object>() {
                @Override
                protected Object doInBackground(Void... params) {
                    // Capped at 4 in combined mode to detect more results, 100 in single mode.
                    return MountDataBaseManager.getInstance().searchMounts(keyword, searchType == -1 ? 4 : 100);
                }

                @Override
                protected void onPostExecute(Object o) {
                    super.onPostExecute(o);
                    ArrayList<CompareMount> mounts= (ArrayList<CompareMount>) o;
                    showMountResults(mounts);
                }
            }.execute();
        }
    }

    /**
     * Searches stored messages in the background when searchType is -1 or 1; the limit is passed
     * before the keyword here.
     */
    private void searchDialogs() {
        if (searchType == -1 || searchType == 1) {
            dialogSearchTask = new AsyncTask<Void, Void, Object>() {
                @Override
                protected Object doInBackground(Void... params) {
                    return DialogManager.getInstance().searchMessages(searchType == -1 ? 4 : 100, keyword);
                }

                @Override
                protected void onPostExecute(Object o) {
                    super.onPostExecute(o);
                    ArrayList<DialogMessageData>messages= (ArrayList<DialogMessageData>) o;
                    showDialogResults(messages);
                }
            }.execute();
        }
    }

    /**
     * Hides the tip and picks the idle text by searchLimits; any other limits value returns and
     * leaves the current text unchanged.
     */
    private void showEmptyHint() {
        emptyTipView.setVisibility(View.GONE);
        String emptyString;
        switch (searchLimits) {
            case 1:
                if (mountId == 0) {
                    emptyString = getString(R.string.search_file_library_empty_description);
                } else {
                    emptyString = getString(R.string.search_file_empty_description);
                }
                break;
            case 2:
                emptyString = getString(R.string.search_dialog_empty_description);
                break;
            case 3:
                emptyString = getString(R.string.search_members_empty_description);
                break;
            default:
                return;
        }
        emptyTextView.setText(emptyString);
    }

    /**
     * Switches the empty view from the searching text to the not-found text with its tip; lists
     * that do have rows hide it.
     */
    private void showSearching() {
        emptyTextView.setText(R.string.yk_search_empty_view_text);
        emptyTipView.setVisibility(View.VISIBLE);
    }

    /**
     * Closes the thumbnail cache and cancels the file-info request and every search before the
     * activity is torn down, so no task ends by touching a destroyed screen.
     */
    @Override
    protected void onDestroy() {
        if (thumbnailLoader != null) {
            thumbnailLoader.closeCache();
        }

        if (destroyTask != null) {
            destroyTask.cancel(true);
        }

        cancelTasks();
        super.onDestroy();
    }

    /**
     * cancel(true) may interrupt running work. Cancelling a task that has already finished only
     * returns false, so the handles are not cleared here, except entTasks, which is rebuilt for
     * each search.
     */
    private void cancelTasks() {
        if (fileSearchTask != null) {
            fileSearchTask.cancel(true);
        }

        if (dialogSearchTask != null) {
            dialogSearchTask.cancel(true);
        }

        if (memberSearchTask != null) {
            memberSearchTask.cancel(true);
        }

        if (mountSearchTask != null) {
            mountSearchTask.cancel(true);
        }

        if (pendingTask != null) {
            pendingTask.cancel(true);
        }

        if (entTasks != null) {
            for (AsyncTask task : entTasks) {
                task.cancel(true);
            }
            entTasks = null;
        }
    }

    private void resetState() {

    }

    /**
     * Lets the loader's tasks run again after onPause told them to stop early.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (thumbnailLoader != null) {
            thumbnailLoader.setExitTasksEarly(false);
        }
    }

    /**
     * Unpauses loader work, makes pending image tasks exit early and flushes the disk cache while
     * the screen is hidden.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (thumbnailLoader != null) {
            thumbnailLoader.setPauseWork(false);
            thumbnailLoader.setExitTasksEarly(true);
            thumbnailLoader.flushCache();
        }
    }


    /**
     * Single-mode list taps pass the adapter's item at that position.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        openResult(parent.getItemAtPosition(position));
    }

    /**
     * Combined-mode row taps rely on the clicked view's tag holding the result object.
     */
    @Override
    public void onClick(View view) {
        openResult(view.getTag());
    }

    /**
     * Dispatches on the runtime type of the tapped item; null or any other type matches no branch
     * and is ignored.
     */
    private void openResult(Object object) {
        if (object instanceof MemberData) {
            MemberData memberData = (MemberData) object;
            // With a mount chosen, the library member screen opens with that mount; otherwise the
            // enterprise member screen opens for a result.
            if (mountId != 0) {
                Intent intent = new Intent(this, LibMemberDetailActivity.class);
                intent.putExtra("member_data", memberData);
                intent.putExtra("mount_id", mountId);
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, MemberDetailActivity.class);
                intent.putExtra("member_data", memberData);
                intent.putExtra("ent_id", memberData.getEntId());
                // 1217 is the code onActivityResult checks before searching again.
                startActivityForResult(intent, 1217);
            }
        } else if (object instanceof FileData) {
            FileData fileData = (FileData) object;
            // A file tap first fetches the item's info; the reply reaches this activity's
            // onResult, which opens the file list or reports missing rights.
            destroyTask = CloudApi.getInstance().getFileInfoAsync(fileData.getFullPath(),
                    fileData.getMountId(), "", SearchActivity.this);
            // The loading dialog is given the task; onResult dismisses the dialog when the reply
            // comes.
            DialogUtils2.showLoadDialog(this, getString(R.string.tip_is_handling), destroyTask);
        } else if (object instanceof DialogMessageData){
            DialogMessageData data = (DialogMessageData) object;
            DialogData dialogData = DialogManager.getInstance().getDialog(data.getDialogId());
            // Dialogs whose description is "remind" open the reminder screen and all others open
            // the chat; both get the message's dateline and is_redirect set to true.
            if (dialogData.getDescription().equals("remind")) {
                Intent intent = new Intent(this, RemindMessageActivity.class);
                intent.putExtra("dialog_data", dialogData);
                intent.putExtra("need_clear_when_finish", false);
                intent.putExtra("dateline", data.getDateline());
                intent.putExtra("is_redirect", true);
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, ChatActivity.class);
                intent.putExtra("dateline", data.getDateline());
                intent.putExtra("need_clear_when_finish", false);
                intent.putExtra("is_redirect", true);
                intent.putExtra("dialog_data", dialogData);
                startActivity(intent);
            }
        } else if (object instanceof CompareMount) {
            CompareMount mount = (CompareMount) object;
            Intent intent = new Intent(this, FileListActivity.class);
            intent.putExtra("mount_id", mount.getMountId());
            startActivity(intent);
        }else if(object instanceof DialogData){
            DialogData data= (DialogData) object;
            boolean isLibAdmin = data.getMessageFile().getProperty().isOrgAdmin();
            FileData fileData = FileData.fromDialogMessage(data.getMessageFile());
            FileActionHelper.getInstance().preview(this, fileData, isLibAdmin, 2, 1,data.getState());
        }
    }

    /**
     * Handles only the file-info reply started in openResult. Error 1 means no network: the
     * loading dialog is dismissed before the toast so it does not stay open.
     */
    @Override
    public void onResult(int requestCode, Object result, int error) {
        if (error == 1) {
            DialogUtils2.dismissDialog(this);
            DialogUtils2.showToast(R.string.tip_net_is_not_available);
            return;
        }

        if (requestCode == 124) {
            DialogUtils2.dismissDialog(this);
            if (result != null) {
                final FolderInfoData data = (FolderInfoData) result;
                if (data.getCode() == 200) {
                    // Needs preview or read rights: preview false with read true still opens the
                    // list, while both false shows the no-rights message, worded for a folder when
                    // folderFlag is 1.
                    if (!data.getProperty().isPreview() && !data.getProperty().isRead()) {
                        DialogUtil.showNoRightTo(getString(data.getFolderFlag() == 1 ? R.string.view_this_folder : R.string.view_this_file));
                    } else {
                        Intent intent = new Intent(this, FileListActivity.class);
                        intent.putExtra("fullpath", data.getPath());
                        // The info's type field is used as the mount id of the list to open.
                        intent.putExtra("mount_id", data.getType());
                        intent.putExtra("dir", data.getFolderFlag());
                        intent.putExtra("is_redirect", true);
                        startActivity(intent);
                    }
                } else {
                    DialogUtils2.showErrorMessage(data.getErrorMsg());
                }
            } else {
                DialogUtils2.showToast(R.string.tip_connect_server_failed);
            }
        }
    }

    /**
     * When the member detail screen returns OK, the current keyword is searched again so the
     * results show any change made there.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1217 && resultCode == RESULT_OK) {
            search(keyword);
        }
    }

    /**
     * Single-mode member rows report taps here instead of through onItemClick.
     */
    @Override
    public void onMemberClick(MemberListAdapter adapter, View view, int position) {
        Object item = adapter.getItem(position);
        openResult(item);
    }

    /**
     * Positive limits member search to that enterprise; 0 searches every enterprise. Taps on the
     * more row pass an id to the new screen and leave this field alone.
     */
    private int entId;

    /**
     * Receives every CloudApi search reply; it is kept apart from the activity's own onResult, and
     * no loading dialog is open for searches, so none is dismissed here.
     */
    private HttpEngine.ResultCallback resultCallback = new HttpEngine.ResultCallback() {
        @Override
        public void onResult(int requestCode, Object result, int error) {
            if (error == 1) {
                DialogUtils2.showToast(R.string.tip_net_is_not_available);
                return;
            }

            // 116 is the file search reply: code 200 shows the files, any other code shows the
            // server's error message, and a null result shows the connection-failed toast.
            if (requestCode == 116) {
                FileListData data = (FileListData) result;
                if (data != null) {
                    if (data.getCode() == 200) {
                        ArrayList<FileData> files = data.getFiles();
                        showFileResults(files);
                    } else {
                        DialogUtils2.showErrorMessage(data.getErrorMsg());
                    }
                } else {
                    DialogUtils2.showToast(R.string.tip_connect_server_failed);
                }
            } else if (requestCode == 193) {
                MemberListData memberListData= (MemberListData) result;
                if (memberListData != null) {
                    if (memberListData.getCode() == 200) {
                        // Each reply names the enterprise it searched, so with several enterprises
                        // every reply adds its own section under the right title.
                        EntData entData = MountDataBaseManager.getInstance().getEnt(memberListData.getEntIdForSearch());
                        showMemberResults(memberListData.getList(), entData);
                    } else {
                        DialogUtils2.showErrorMessage(memberListData.getErrorMsg());
                    }
                } else {
                    DialogUtils2.showToast(R.string.tip_connect_server_failed);
                }
            }
        }
    };
}
