/*
 * Shows saved history accounts as avatar cells in a RecyclerView. Each cell's width is a share of
 * the screen width that depends on how many accounts there are. The adapter keeps the caller's
 * list, and removeAccount removes entries from it. A listener set through setListener receives
 * avatar taps, delete-icon taps and long presses. A long press switches the adapter into edit mode
 * and rebinds every cell so all delete icons appear; setEditMode changes the flag without any
 * rebind.
 */
package com.sellelor.uc.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.base.util.DensityUtil;
import com.sellelor.uc.biz.settings.HistoryAccount;

import java.util.List;

public class AccountAvatarAdapter extends RecyclerView.Adapter<AccountAvatarAdapter.AvatarViewHolder> {
    private static final String TAG = "AccountAvatarAdapter";

    /**
     * Layout inflated for every cell; onCreateViewHolder casts and uses its item_account_layout,
     * common_portrait_iv and portrait_delete_icon views, so the layout must contain all three.
     */
    private int itemLayoutRes;

    /**
     * The list object the caller passed in, held by reference, so removeAccount also removes the
     * entry from the caller's list.
     */
    private List<HistoryAccount> accounts;

    private LayoutInflater inflater;

    private AvatarItemListener listener;

    /**
     * When true, every bound cell shows its delete icon. A long press sets it to true, and
     * setEditMode can set it either way.
     */
    private boolean editMode = false;

    /**
     * Refers only to the container of the most recently created cell, because each
     * onCreateViewHolder call overwrites it.
     */
    private RelativeLayout accountLayout;

    public AccountAvatarAdapter(Context context, List<HistoryAccount> accountList, int resource) {
        this.inflater = LayoutInflater.from(context);
        this.accounts = accountList;
        this.itemLayoutRes = resource;
    }

    public void setListener(AvatarItemListener listener) {
        this.listener = listener;
    }

    @Override
    public AvatarViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the root layout params from the
        // RecyclerView without adding the view, which RecyclerView does itself.
        View view = inflater.inflate(itemLayoutRes, parent, false);
        accountLayout = (RelativeLayout) view.findViewById(R.id.item_account_layout);

        WindowManager wm = (WindowManager) MyApplication.getInstance().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = wm.getDefaultDisplay().getWidth();
        int height = DensityUtil.dpToPx(120);

        // Width depends on the item count at creation time: one account fills the width, two take
        // half each, three or more take a third each. For example, with 5 accounts on a 1080 px
        // screen each cell is 360 px wide and 120 dp high. Holders that already exist keep their
        // width if the count changes later.
        int listSize = getItemCount();
        if (listSize == 1) {
            accountLayout.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, height));
        } else if (listSize == 2) {
            accountLayout.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth / 2, height));
        } else {
            accountLayout.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth / 3, height));
        }

        AvatarViewHolder viewHolder = new AvatarViewHolder(view);
        viewHolder.avatarView = (ImageView) view.findViewById(R.id.common_portrait_iv);
        viewHolder.deleteView = (ImageView) view.findViewById(R.id.portrait_delete_icon);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final AvatarViewHolder viewHolder, final int position) {
        AvatarUtil.loadAvatarFromUrl(viewHolder.avatarView, (String) null, accounts.get(position).avatarUrl);
        if (editMode) {
            viewHolder.deleteView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.deleteView.setVisibility(View.GONE);
        }
        // Click handlers are attached only if a listener was set before this bind, so a listener
        // set later reaches only cells bound after that.
        if (listener != null) {
            viewHolder.avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the click happens, not taken from the bind-time
                    // argument, so it matches the cell's current index after earlier rows were
                    // removed.
                    listener.onItemClick(viewHolder.avatarView, viewHolder.getPosition());
                }
            });

            viewHolder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Delete taps go through the same onItemClick as avatar taps; the listener
                    // tells them apart by the view it is passed.
                    listener.onItemClick(viewHolder.deleteView, viewHolder.getPosition());
                }
            });

            viewHolder.avatarView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    listener.onItemLongClick(viewHolder.avatarView, viewHolder.getPosition());
                    // notifyDataSetChanged rebinds every cell, so every delete icon becomes
                    // visible, not just the one on the pressed cell.
                    editMode = true;
                    notifyDataSetChanged();
                    // Returning true consumes the long press, so the avatar's click
                    // listener does not also fire on release.
                    return true;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return accounts.size();
    }

    public HistoryAccount getAccount(int position) {
        return accounts.get(position);
    }

    public void setEditMode(boolean editMode) {
        // Nothing is refreshed here; the caller must notify the adapter before bound cells show
        // the new state.
        this.editMode = editMode;
    }

    public void removeAccount(int position) {
        // remove(int) throws IndexOutOfBoundsException for a position outside the list.
        // notifyItemRemoved then tells RecyclerView about this single removal.
        Log.i(TAG, "position: " + position + ",size: " + accounts.size());
        accounts.remove(position);
        notifyItemRemoved(position);
    }

    public static class AvatarViewHolder extends RecyclerView.ViewHolder {
        ImageView avatarView;
        ImageView deleteView;

        public AvatarViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface AvatarItemListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }
}
