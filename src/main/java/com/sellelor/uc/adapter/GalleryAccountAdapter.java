/*
 * Shows HistoryAccount avatars as RecyclerView tiles whose width depends on how many accounts
 * there are, each with a delete icon. A single adapter-wide flag, bDelIconShow, decides whether
 * every tile shows its delete icon, and a long press sets it and rebinds all tiles. Clicks on the
 * avatar and on the delete icon go to the same OnItemClickListener, which tells them apart by the
 * view passed in. removeData takes an item out of the caller's list.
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

public class GalleryAccountAdapter extends RecyclerView.Adapter<GalleryAccountAdapter.ViewHolder> {
    private final static String tag = GalleryAccountAdapter.class.getSimpleName();
    private List<HistoryAccount> historyAccountData;
    private LayoutInflater mInflater;
    /**
     * Shared by all tiles: true shows every delete icon, false hides them all.
     */
    private boolean bDelIconShow = false;
    private int item_ResID;
    /**
     * Holds only the layout of the most recently created tile; each onCreateViewHolder call
     * reassigns it.
     */
    private RelativeLayout relativeLayout;
    private OnItemClickListener mOnItemClickListener;

    public GalleryAccountAdapter(Context context, List<HistoryAccount> data, int ResId) {
        mInflater = LayoutInflater.from(context);
        // The caller's list is kept by reference, so removeData also removes from it.
        historyAccountData = data;
        item_ResID = ResId;
    }

    public void setmOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = mInflater.inflate(item_ResID, viewGroup, false);
        relativeLayout = (RelativeLayout) view.findViewById(R.id.item_account_layout);

        WindowManager wm = (WindowManager) MyApplication.getInstance().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = DensityUtil.dpToPx(120);
        // Tile width is fixed when the holder is created, from the item count at that moment. One
        // account takes the full screen width, two take half each, and three or more take a third
        // each. On a 1080-pixel-wide screen with four accounts, each tile is 360 pixels wide.
        int dataSize = getItemCount();
        if (dataSize == 1){
            relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
        }else if (dataSize == 2){
            relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(width / 2, height));
        }else{
            relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(width / 3, height));
        }

        final ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.accountImg = (ImageView) view.findViewById(R.id.common_portrait_iv);
        viewHolder.deleteImg = (ImageView) view.findViewById(R.id.portrait_delete_icon);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {
        AvatarUtil.loadAvatarFromUrl(viewHolder.accountImg, null, historyAccountData.get(position).avatarUrl);

        if (bDelIconShow) {
            viewHolder.deleteImg.setVisibility(View.VISIBLE);
        } else {
            viewHolder.deleteImg.setVisibility(View.GONE);
        }

        // Without a listener no handlers are attached, so a long press does not reveal the delete
        // icons either.
        if (mOnItemClickListener != null) {
            viewHolder.accountImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getPosition is read at click time, so the index reflects the holder's
                    // current place even after earlier items were removed.
                    mOnItemClickListener.onItemClick(viewHolder.accountImg, viewHolder.getPosition());
                }
            });

            viewHolder.deleteImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onItemClick(viewHolder.deleteImg, viewHolder.getPosition());
                }
            });

            viewHolder.accountImg.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A long press turns on the delete icon for every item. Returning true consumes
                    // the press, so the click handler does not fire on release.
                    mOnItemClickListener.onItemLongClick(viewHolder.accountImg, viewHolder.getPosition());
                    bDelIconShow = true;
                    notifyDataSetChanged();
                    return true;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return historyAccountData.size();
    }

    public HistoryAccount getItem(int pos){
        return historyAccountData.get(pos);
    }

    /**
     * Only stores the flag. Tiles change on the next bind, so the caller has to trigger a refresh
     * for the change to show.
     */
    public void setDeleteIconState(boolean isShow){
        bDelIconShow = isShow;
    }

    public void removeData(int position) {
        Log.i(tag, "position: " + position + ",size: " + historyAccountData.size());
        historyAccountData.remove(position);
        // notifyItemRemoved lets the RecyclerView drop just that tile; widths of tiles already
        // created are not recomputed.
        notifyItemRemoved(position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView accountImg;
        ImageView deleteImg;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
        void onItemLongClick(View view, int position);
    }
}
