/*
 * Backs a three-column grid of app tiles from a list of AppInfo entries kept in sorted order.
 * Callers fill the list with setApps, addApps, addApp or removeApp. They then call
 * notifyDataSetChanged. That call drops a certain kind of placeholder entry and pads the list to a
 * multiple of three before the grid redraws. getView sizes every cell from the screen width
 * captured at construction. It then draws local entries from resource ids and other entries from a
 * logo URL and name, each with an unread badge whose shape depends on the count.
 */
package com.sellelor.uc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.base.util.DeviceUtil2;
import com.sellelor.uc.biz.settings.AppInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class AppGridAdapter extends BaseAdapter {

    private Context context;
    private List<AppInfo> apps;
    private int layoutResId = 0;
    /**
     * Width in pixels, read once in the constructor, so later display changes do not alter cell
     * height.
     */
    private int screenWidth;

    public AppGridAdapter(Context ctx, int resId) {
        this.context = ctx;
        this.layoutResId = resId;
        this.apps = new ArrayList<AppInfo>();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        screenWidth = wm.getDefaultDisplay().getWidth();
    }

    @Override
    public int getCount() {
        // getApps never returns null, so the count is 0 rather than a crash when the list field is
        // null.
        return getApps().size();
    }

    @Override
    public Object getItem(int position) {
        return getApp(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Replaces the contents and leaves the list in AppInfo's natural order. No mutator here
     * notifies the grid, so the caller must call notifyDataSetChanged afterwards.
     */
    public void setApps(List<AppInfo> infos) {
        getApps().clear();
        addApps(infos);
        Collections.sort(getApps());
    }

    /**
     * Appends at the end without sorting, so the order stays as given until the next setApps or
     * addApps.
     */
    public void addApp(AppInfo info) {
        getApps().add(info);
    }

    public void addApps(List<AppInfo> infos) {
        getApps().addAll(infos);
        Collections.sort(getApps());
    }

    public void removeApp(AppInfo info) {
        getApps().remove(info);
    }

    /**
     * Returns the backing list itself, so edits by callers change the adapter's data. The null
     * branch hands out a new empty list that is not stored.
     */
    public List<AppInfo> getApps() {
        return this.apps == null ? new ArrayList<AppInfo>() : this.apps;
    }

    @Override
    public void notifyDataSetChanged() {
        if (getCount() > 0) {
            Iterator<AppInfo> iterator = apps.iterator();
            while (iterator.hasNext()) {
                AppInfo appInfo = iterator.next();
                // An entry is removed only when it is non-null, both imgId and txtId are zero, and
                // status is exactly "-1". Every other entry, including nulls, is kept.
                if (appInfo == null || appInfo.imgId != 0 || appInfo.txtId != 0 || !"-1".equals(appInfo.status)) {
                    continue;
                }
                iterator.remove();
            }

            // pad the last row with empty cells
            int rem = getCount() % 3;
            if (rem > 0) {
                for (int i = 0; i < 3 - rem; i++) {
                    // Placeholder cells are created through AppInfo(0, 0).
                    AppInfo appInfo = new AppInfo(0, 0);
                    apps.add(appInfo);
                }
            }
        }
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder is stored in the view's tag, so recycled rows skip the findViewById lookups.
        AppViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutResId, null);
            holder = new AppViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.imageView);
            holder.titleText = (TextView) convertView.findViewById(R.id.textView);
            holder.eventText = (TextView) convertView.findViewById(R.id.eventTv);
            holder.dayText = (TextView) convertView.findViewById(R.id.tv_day);
            holder.rootLayout = (LinearLayout) convertView.findViewById(R.id.rootView);
            convertView.setTag(holder);
        } else {
            holder = (AppViewHolder) convertView.getTag();
        }

        // Indexes the list directly, so position must lie in 0..getCount()-1.
        AppInfo app = apps.get(position);
        // 固定item高度
        int itemHeight = ((screenWidth / 3));
        holder.rootLayout.getLayoutParams().height = itemHeight / 6 * 5;

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.eventText.getLayoutParams();
        // Counts above 99 show "99+", so 100 shows "99+" and 99 shows "99".
        String num = app.eventCount > 99 ? "99+" : String.valueOf(app.eventCount);
        holder.eventText.setText(num);
        // 18 dp converted to pixels. It is the fixed width for counts 1 to 9 and the height for
        // every badge.
        int viewSize = (int) DeviceUtil2.dipToPixelFloat(18.0F);
        // Two digits or more, or the "99+" text, need a wrap-content width on the wide background.
        if (app.eventCount >= 10) {
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            holder.eventText.setBackgroundResource(R.drawable.unread_count_bg);
        } else if (app.eventCount == -1) {
            viewSize = (int) DeviceUtil2.dipToPixelFloat(10.0F);
            params.width = viewSize;
            holder.eventText.setText(" ");
            holder.eventText.setBackgroundResource(R.drawable.new_msg_not_show_num_bg);
        }  else if (app.eventCount > 0 && app.eventCount < 10) {
            params.width = viewSize;
            holder.eventText.setBackgroundResource(R.drawable.unread_count_bg_small);
        }

        // Height is set for every count, so the dot case gets 10 dp and the other cases get 18 dp.
        params.height = viewSize;

        // Local entries are drawn from resource ids, and a zero id in either field means a blank
        // cell.
        if (app.isLocal) {
            if (app.imgId == 0 || app.txtId == 0) {
                holder.dayText.setVisibility(View.GONE);
                holder.icon.setVisibility(View.GONE);
                holder.titleText.setVisibility(View.GONE);
                holder.eventText.setVisibility(View.GONE);
            } else {
                holder.dayText.setVisibility(View.VISIBLE);
                holder.icon.setVisibility(View.VISIBLE);
                holder.titleText.setVisibility(View.VISIBLE);
                holder.eventText.setVisibility(View.VISIBLE);
                holder.titleText.setText(app.txtId);
                holder.icon.setImageResource(app.imgId);

                // Day and badge are hidden again after being shown, so local tiles never show
                // them.
                holder.dayText.setVisibility(View.GONE);
                holder.eventText.setVisibility(View.GONE);
            }
        } else {
            // Only positive counts show a badge here, so a remote entry with -1 shows no dot.
            if (app.eventCount > 0) {
                // When displayCount is false, the number is replaced by the generic new-message
                // text on the wide background.
                if (!app.displayCount) {
                    holder.eventText.setBackgroundResource(R.drawable.unread_count_bg);
                    holder.eventText.setText(context.getString(R.string.common_new_msg));
                    params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
                holder.eventText.setVisibility(View.VISIBLE);
            } else {
                holder.eventText.setVisibility(View.GONE);
            }
            holder.icon.setVisibility(View.VISIBLE);
            holder.titleText.setVisibility(View.VISIBLE);
            // Loads the logo from its URL, falling back to the default app-center icon.
            AvatarUtil.loadAvatarOrDrawable(holder.icon, app.logoUrl, R.drawable.appcenter_default_icon);
            holder.titleText.setText(app.name);

            holder.dayText.setVisibility(View.GONE);
        }

        return convertView;
    }

    public AppInfo getApp(int position) {
        // Returns null for positions outside 0..getCount()-1 instead of throwing. getItem relies
        // on this.
        if (position >= 0 && position < getCount()) {
            return apps.get(position);
        } else {
            return null;
        }
    }

    /**
     * Linear scan that returns the first entry with a matching appId. It returns null when the
     * list is empty or has no match.
     */
    public AppInfo findAppById(int appId) {
        if (apps != null && apps.size() > 0) {
            for (AppInfo item : apps) {
                if (item.appId == appId) {
                    return item;
                }
            }
        }
        return null;
    }

    public static class AppViewHolder {
        public ImageView icon;
        public LinearLayout rootLayout;
        public TextView titleText;
        public TextView eventText;
        public TextView dayText;
    }
}
