/*
 * Shows contacter search results as rows with avatar, name, department, title and an add button,
 * and sends add requests in the background. A click stores an AddContacterTask in addingTaskList
 * under the contacter id; while that key exists, getView draws the row as adding. onPostExecute
 * removes the key, marks matching contacters as favourites on success, updates the row directly if
 * its holder still shows that contacter, and refreshes the list. update replaces the data, setData
 * appends to it and setNoneResult empties it. Section lookup scans the manager's full contact
 * list, not this adapter's data.
 */
package com.sellelor.uc.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.ContacterMgr;
import com.sellelor.uc.biz.contact.Discussion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchContacterAdapter extends ArrayAdapter<Contacter> implements SectionIndexer {

    private static final String TAG = SearchContacterAdapter.class.getSimpleName();
    /**
     * Stored from the constructor; no other shown code reads it.
     */
    private int mTextViewResourceID = 0;
    private Context mContext;
    /**
     * Entries are cast to Contacter in getView; markAdded skips entries of any other type.
     */
    public List<Object> contacters; //the adapter data
    /**
     * Ids with an add request in flight. onClick, getView and onPostExecute all run on the UI
     * thread, so the map is touched from that thread only.
     */
    private Map<Integer, AsyncTask> addingTaskList;
    List<Discussion> discussions = null;

    public List<Object> getData() {
        return contacters;
    }

    /**
     * A null list becomes an empty one. Otherwise the caller's list becomes the adapter's own, so
     * later changes by either side are shared.
     */
    public void update(List<Object> list) {
        contacters = (list == null) ? (new ArrayList<Object>(0)) : list;
        notifyDataSetChanged();
    }

    public SearchContacterAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        mTextViewResourceID = textViewResourceId;
        mContext = context;
        addingTaskList = new HashMap<Integer, AsyncTask>(5);
    }

    /**
     * Appends instead of replacing: 3 existing rows plus a result of 2 give 5 rows. A null result
     * adds nothing but still notifies.
     */
    public void setData(List<Object> result) {
        if (contacters == null) {
            contacters = new ArrayList<Object>();
        }
        contacters.addAll((result == null) ? new ArrayList<Object>(0) : result);
        notifyDataSetChanged();
    }

    /**
     * Clears in place, so a list handed in through update is emptied for its caller too.
     */
    public void setNoneResult() {
        if (contacters != null) {
            contacters.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return contacters != null ? contacters.size() : 0;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View itemView = convertView;

        AddViewHolder contacterViewHolder = null;
        // Only views carrying a holder under R.id.tag_add are reused. Any other convertView is
        // ignored and a new row is inflated.
        if ((itemView != null) && (itemView.getTag(R.id.tag_add) != null)) {
            contacterViewHolder = (AddViewHolder) itemView.getTag(R.id.tag_add);
        } else {
            itemView = LayoutInflater.from(mContext).inflate(R.layout.addressbook_contacter_search_item, null);

            contacterViewHolder = new AddViewHolder();

            contacterViewHolder.portraitIV = (ImageView) itemView.findViewById(R.id.common_portrait_iv);
            contacterViewHolder.nameTV = (TextView) itemView.findViewById(R.id.contact_search_item_name_tv);
            contacterViewHolder.addBtn = (TextView) itemView.findViewById(R.id.contacter_search_item_isadd);
            contacterViewHolder.positionTV = (TextView) itemView.findViewById(R.id.contact_search_item_position_tv);
            contacterViewHolder.depTV = (TextView) itemView.findViewById(R.id.contact_search_item_dep_tv);
            contacterViewHolder.pBar = (ImageView) itemView.findViewById(R.id.loadProgressBar);

            contacterViewHolder.statusIV = (ImageView) itemView.findViewById(R.id.common_userstate_iv);
            contacterViewHolder.statusIV.setVisibility(View.VISIBLE);
            itemView.setTag(R.id.tag_add, contacterViewHolder);
        }

        Contacter contacter = (Contacter) contacters.get(position);

        // Favourites get no new listener here; further down, their button is made unclickable.
        if (!contacter.isFavorite) {
            contacterViewHolder.addBtn.setOnClickListener(new addButtonListener(contacter.contacterId));
        }

        if (contacter != null) {
            contacterViewHolder.nameTV.setText(contacter.name);

            // Recording the id lets a finishing AddContacterTask check whether this recycled row
            // still shows its contacter.
            contacterViewHolder.contacterId = contacter.contacterId;

            if (!TextUtils.isEmpty(contacter.department)) {
                contacterViewHolder.depTV.setText(contacter.department);
            } else {
                contacterViewHolder.depTV.setText("");
            }

            if (!TextUtils.isEmpty(contacter.title)) {
                contacterViewHolder.positionTV.setText(contacter.title);
            } else {
                contacterViewHolder.positionTV.setText("");
            }

            AvatarUtil.loadAvatarFromUrl(contacterViewHolder.portraitIV, null, contacter.avatarUrl);

            // The in-flight state is checked before the favourite state, so a pending add shows as
            // adding even if the contacter is already marked.
            contacterViewHolder.pBar.setVisibility(addingTaskList.containsKey(contacter.contacterId) ? View.VISIBLE : View.GONE);
            if (addingTaskList.containsKey(contacter.contacterId)) {
                contacterViewHolder.addBtn.setText(mContext.getString(R.string.contact_search_adding));
                contacterViewHolder.addBtn.setClickable(false);
            } else if (contacter.isFavorite) {
                contacterViewHolder.addBtn.setText(mContext.getString(R.string.contact_search_added));
                contacterViewHolder.addBtn.setTextColor(mContext.getResources().getColor(R.color.grey));
                contacterViewHolder.addBtn.setClickable(false);
            } else {
                contacterViewHolder.addBtn.setText(mContext.getString(R.string.contact_search_add_not));
                // The underline marks the button as an active add link.
                contacterViewHolder.addBtn.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            }
        }

        return itemView;
    }

    /**
     * Asks the discussion DAO for members and reads the body as an int array. The count is its
     * length, or 0 when the request fails.
     */
    @SuppressWarnings("unchecked")
    public int getMemberCount(int grpid) {

        int count = 0;
        ReturnMessage rm = AppFactory.getDiscussionDAO().getMembers(grpid);
        if (rm.isSuccess()) {
            int[] arr = (int[]) rm.body;
            count = arr.length;
        }
        return count;
    }

    /**
     * Sets isFavorite on every Contacter with this id, duplicates included, so rows redrawn later
     * show the added state.
     */
    private void markAdded(int contacterID) {
        if (contacters == null) {
            return;
        }
        for (Object o : contacters) {
            if ((o instanceof Contacter) && (((Contacter) o).contacterId == contacterID)) {
                ((Contacter) o).isFavorite = true;
            }
        }
    }

    public static class GroupViewHolder {
        public GridView groupPortraitGV;
        public TextView groupNameTV;
        public TextView groupCountTV;
    }

    /**
     * contacterId tracks which contacter a recycled row currently displays.
     */
    public class AddViewHolder {
        public ImageView portraitIV;
        public TextView nameTV;
        public TextView addBtn;
        public TextView depTV;
        public ImageView pBar;
        public ImageView statusIV;
        public TextView positionTV;
        public int contacterId;
    }

    /**
     * Captures the contacter id when the row is bound, so the request targets that contacter even
     * if the row is recycled before the click.
     */
    class addButtonListener implements View.OnClickListener {

        private int contacterID;

        addButtonListener(int cID) {
            contacterID = cID;
        }

        @Override
        public void onClick(View v) {

            // Relies on the button's direct parent being the row root that getView tagged with
            // R.id.tag_add.
            View headArea = (View) v.getParent();
            AddViewHolder viewHolder = (AddViewHolder) headArea.getTag(R.id.tag_add);

            viewHolder.addBtn.setText(R.string.contact_search_adding);
            viewHolder.pBar.setVisibility(View.VISIBLE);
            // The progress image's background must be an AnimationDrawable for this cast and start
            // to work.
            AnimationDrawable anim = (AnimationDrawable) viewHolder.pBar.getBackground();
            anim.start();

            AddContacterTask task = new AddContacterTask(viewHolder, contacterID);
            // The id is stored before the task starts, so any getView call until completion draws
            // this row as adding.
            addingTaskList.put(contacterID, task);
            task.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
        }
    }

    /**
     * Returns the request's errorCode; 0 means success and any other value means failure.
     */
    class AddContacterTask extends AsyncTask<Void, Void, Integer> {

        private Dialog pDialog;
        private AddViewHolder viewHolder;
        private int contacterID;

        public AddContacterTask(AddViewHolder viewHolder, int conacterID) {
            this.viewHolder = viewHolder;
            this.contacterID = conacterID;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Runs on the ThreadPools.COMMON_THREAD_POOL executor, off the UI thread.
            ReturnMessage rm = ContacterMgr.getInstance().requestAddContacter(contacterID);
            return rm.errorCode;
        }

        @Override
        protected void onPostExecute(Integer resultCode) {

            LogUtil.d(TAG, "onPostExecute->resultCode = ", resultCode);

            if (((pDialog != null) && pDialog.isShowing())) {
                pDialog.dismiss();
                pDialog = null;
            }

            // Removing the id before the switch clears the in-flight state on both success and
            // failure before the list redraws.
            addingTaskList.remove(contacterID);

            switch (resultCode) {
                case 0:
                    markAdded(contacterID);
                    PromptUtil.showProgressResult(mContext, mContext.getString(R.string.common_add_ok_msg), 0, null);
                    // Rows are recycled, so the holder may now show another contacter. In that
                    // case only notifyDataSetChanged redraws, using the isFavorite flag set by
                    // markAdded.
                    if (viewHolder.contacterId == contacterID) {
                        viewHolder.pBar.setVisibility(View.GONE);
                        viewHolder.addBtn.setText(R.string.contact_search_added);
                        viewHolder.addBtn.setClickable(false);
                        viewHolder.addBtn.setTextColor(mContext.getResources().getColor(R.color.grey));
                    }
                    notifyDataSetChanged();
                    break;

                // On failure the button text goes back to the not-added label and the contacter
                // stays unmarked.
                default:
                    PromptUtil.showProgressResult(mContext, mContext.getString(R.string.common_add_failure_msg), -1, null);
                    if (viewHolder.contacterId == contacterID) {
                        viewHolder.addBtn.setText(R.string.contact_search_add_not);
                        viewHolder.pBar.setVisibility(View.GONE);
                    }
                    notifyDataSetChanged();
                    break;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }
    }

    /**
     * Compares section as a char with the uppercased first letter of each pinyinName. Section 'Z'
     * matches the first name starting with "z" and returns its index; no match returns -1. The
     * index refers to ContacterMgr's list, not to this adapter's rows.
     */
    @Override
    public int getPositionForSection(int section) {

        List<Contacter> contacters = ContacterMgr.getInstance().getContacters();
        int resultIndex = -1;
        int len = contacters != null ? contacters.size() : 0;
        for (int i = 0; i < len; i++) {
            String l = contacters.get(i).pinyinName.substring(0, 1);
            char firstChar = l.toUpperCase().charAt(0);
            if (firstChar == section) {
                resultIndex = i;
                break;
            }
        }
        return resultIndex;
    }

    /**
     * Gives no section labels, and getSectionForPosition maps every position to section 0.
     */
    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    public int getSectionForPosition(int pos) {
        return 0;
    }
}
