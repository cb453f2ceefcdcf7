/*
 * Shows a list of contacts with avatar, name and department/title, and opens a contact card when a
 * row is tapped. The contacts come from one of two intent sources. One is a Serializable
 * IGetUseIdCallback whose ids LoadContactersTask resolves through ContacterCache in the
 * background. The other, used when the caller class is GroupMsgEditActivity, is a contact list
 * passed directly as an extra. The count is appended to the title, and the loading area is hidden
 * once either source is handled; with neither source it stays visible over an empty list.
 */
package com.sellelor.uc.activity.contact;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.activity.groupsend.GroupMsgEditActivity;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.ContacterCache;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 用户列表
 *  源传递参数类型IGetUseIdCallback
 */
public class UserListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener
{
    static final String TAG = FellowListActivity.class.getSimpleName();

    TextView titleView;
    ImageView backButton;
    ListView listView;
    RelativeLayout loadingArea;

    /**
     * Backing list for ContacterAdapter. It stays null until loaded, which the adapter treats as
     * zero rows.
     */
    private List<Contacter> contacters;
    private String title;
    private ContacterAdapter adapter;
    /**
     * Serializable so it can travel in the intent; LoadContactersTask clears it after reading its
     * ids.
     */
    private IGetUseIdCallback idCallback;
    private Class<?> fromClass;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_list);

        // initViews must come first, because loadArguments writes to the adapter, title view and
        // loading area that it creates.
        initViews();
        loadArguments();
    }

    private void loadArguments() {
        this.title = getIntent().getStringExtra("extra_title");
        // A missing title becomes an empty string, so the count suffix alone, such as "(3)", is
        // shown.
        if (title == null) {
            title = "";
        }
        this.idCallback = (IGetUseIdCallback) getIntent().getSerializableExtra("extra_getuserids_callback");
        this.fromClass = (Class<?>) getIntent().getSerializableExtra("extra_from_class");

        if (idCallback != null) {
            new LoadContactersTask().executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
        } else if (fromClass != null && fromClass.equals(GroupMsgEditActivity.class)) {
            // Reached only when the class extra equals GroupMsgEditActivity exactly; a subclass
            // does not match.
            contacters = (List<Contacter>) getIntent().getSerializableExtra("extra_contacter_data");
            loadingArea.setVisibility(View.GONE);
            if (contacters != null) {
                // Example: a title of "Members" with 3 contacts becomes "Members(3)".
                this.title += "(" + contacters.size() + ")";
                titleView.setText(title);
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void initViews()
    {
        this.titleView = (TextView) this.findViewById(R.id.common_title_tv);

        this.backButton = (ImageView) this.findViewById(R.id.common_back_btn);
        backButton.setVisibility(View.VISIBLE);

        this.listView = (ListView) this.findViewById(R.id.contacter_list_view);

        this.backButton.setOnClickListener(this);
        this.listView.setOnItemClickListener(this);

        adapter = new ContacterAdapter();
        this.listView.setAdapter(adapter);

        loadingArea = (RelativeLayout) findViewById(R.id.common_loading_area);
        // Visible from the start, and hidden again in loadArguments or showContacters.
        loadingArea.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.common_back_btn:
                super.onBackPressed();
                break;

            default:
        }
    }

    public static class ContacterViewHolder
    {
        public ImageView portraitView;
        public TextView nameView;
        public TextView postView;
    }

    /**
     * 联系人适配器
     * 
     */
    public class ContacterAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            // Returning 0 for a null list lets the ListView draw before data arrives.
            return (contacters != null ? contacters.size() : 0);
        }

        @Override
        public Object getItem(int position)
        {
            return getContacter(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        public Contacter getContacter(int position)
        {
            return contacters.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View view = null;
            ContacterViewHolder holder = null;
            if (convertView == null)
            {
                view = getLayoutInflater().inflate(R.layout.user_list_item, null);

                holder = new ContacterViewHolder();
                holder.portraitView = (ImageView) view.findViewById(R.id.common_portrait_iv);
                holder.nameView = (TextView) view.findViewById(R.id.contact_add_item_name_tv);
                holder.postView = (TextView) view.findViewById(R.id.contact_add_item_post_tv);
                // The holder is stored under the R.id.tag_add key and read back from the same key
                // for recycled rows.
                view.setTag(R.id.tag_add, holder);
            }
            else
            {
                view = convertView;
                holder = (ContacterViewHolder)view.getTag(R.id.tag_add);
            }

            Contacter contacter = contacters.get(position);
            AvatarUtil.loadAvatarFromUrl(holder.portraitView, (String) null, contacter.avatarUrl);

            holder.nameView.setText(contacter.name);

            // Department and title are joined by two spaces. With only a title, the text starts
            // with those spaces, e.g. "  Manager".
            String detail = "";
            if (!TextUtils.isEmpty(contacter.department))
            {
                detail += contacter.department;
            }
            if (!TextUtils.isEmpty(contacter.title))
            {
                detail += ("  " + contacter.title);
            }
            holder.postView.setText(detail);
            return view;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        LogUtil.info(TAG, "onItemClick->view.id = %d, position = %d, id = %d", view.getId(), position, id);
        Intent intent = new Intent(UserListActivity.this, ContacterCardActivity.class);
        // getItemAtPosition goes through the adapter's getItem, so this is the contact drawn in
        // that row.
        Contacter contacter = (Contacter) listView.getItemAtPosition(position);
        intent.putExtra("extra_contacter_id", contacter.contacterId);
        intent.putExtra("extra_cardversion", contacter.updateTime);

        // SINGLE_TOP reuses a ContacterCardActivity already at the top of the task instead of
        // stacking a second one.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        LogUtil.info(TAG, "userID=%d.cardVersion=%d ", contacter.contacterId, contacter.updateTime);

        startActivity(intent);
    }

    /**
     * Resolves the callback's ids on ThreadPools.COMMON_THREAD_POOL. Cached contacts are taken
     * first, then one batch fetch covers the rest.
     */
    public class LoadContactersTask extends AsyncTask<Void, Void, List<Contacter>> {

        @Override
        protected List<Contacter> doInBackground(Void... params) {
            List<Contacter> contacters = null;
            if (idCallback != null) {
                long[] contacterIds = idCallback.getUserIds();
                // The callback is dropped after one use, so a later LoadContactersTask finds none
                // and returns null.
                idCallback = null;
                if (contacterIds != null && contacterIds.length > 0) {
                    // The count comes from the requested ids, so it can exceed the rows shown if
                    // some ids are not found.
                    title += "(" + contacterIds.length + ")";
                    contacters = new ArrayList<Contacter>(contacterIds.length);
                    int[] remainIds = new int[contacterIds.length];
                    int i = 0;
                    for (long contacterId : contacterIds) {
                        // Long ids are narrowed to int for the cache, which keeps only their low
                        // 32 bits.
                        Contacter contacter = ContacterCache.getInstance().fetchContacter((int) contacterId);
                        if (contacter != null) {
                            contacters.add(contacter);
                        } else {
                            // Misses are packed at the front of remainIds, and i counts them.
                            remainIds[i++] = (int) contacterId;
                        }
                    }

                    if (remainIds.length > 0) {
                        // copyOf trims remainIds to the i misses; e.g. 5 ids with 2 misses sends a
                        // 2-element array.
                        ReturnMessage result = ContacterCache.getInstance().fetchContacters(Arrays.copyOf(remainIds, i));
                        if (result != null && result.isSuccess()) {
                            contacters.addAll((List<Contacter>) result.body);
                        }
                    }
                }
            }

            return contacters;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(List<Contacter> result) {
            showContacters(result);
        }

        protected void showContacters(List<Contacter> result) {
            loadingArea.setVisibility(View.GONE);

            if (result != null) {
                // A null result keeps the previous list and title but still hides the loading
                // area.
                contacters = result;
                titleView.setText(title);
                adapter.notifyDataSetChanged();
            }

        }
    }

    /**
     * Extends Serializable so an implementation can be put into the intent as
     * extra_getuserids_callback.
     */
    public static interface IGetUseIdCallback extends Serializable {
        long[] getUserIds();
    }

}
