/*
 * Lists folders for choosing where a task manifest goes, with an extra "no folder" entry at the
 * top. That entry has uid "" and stands for the manifest staying in the root folder. setFolders
 * rebuilds the list, setSelectedFolder records the choice, and getView marks the row whose uid
 * matches the choice. Automatic change notification is turned off, so the list refreshes only when
 * these setters call notifyDataSetChanged themselves.
 */
package com.sellelor.tasksdk.ui.manifest;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.base.util.CollectionUtils;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.core.entity.Folder;

import java.util.List;

/**
 * 任务清单文件夹选择适配器
 */
public class FolderAdapter extends ArrayAdapter<Folder> {

    public static class ViewHolder {
        ImageView selectBox;
        TextView titleView;
        ImageView avatarView;
    }

    private Context context;
    private int layoutResId;
    private Folder selectedFolder;
    //清单默认在根文件夹下时
    private Folder noSelectFolder;

    public FolderAdapter(Context context, int layoutResId) {
        super(context, layoutResId);
        this.context = context;
        this.layoutResId = layoutResId;
        noSelectFolder = createNoSelectFolder(context);
        // With auto-notify off, the clear, add and addAll calls in setFolders don't each redraw
        // the list; that method notifies once at the end.
        setNotifyOnChange(false);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;
        if(convertView == null) {
            view = LayoutInflater.from(context).inflate(layoutResId, null, false);
            holder = new ViewHolder();
            holder.avatarView = (ImageView) view.findViewById(R.id.ts_common_item_avatar_iv);
            holder.titleView = (TextView) view.findViewById(R.id.ts_common_item_title_tv);
            holder.selectBox = (ImageView) view.findViewById(R.id.ts_common_item_select_box);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        Folder item = getItem(position);
        holder.titleView.setText(item.folderName);
        holder.avatarView.setVisibility(isNoSelectFolder(item) ? View.GONE : View.VISIBLE);
        // Uids are compared as strings. With no folder selected, only the root entry gets the
        // check mark. For example, selecting a folder with uid "7" marks only the row whose uid is
        // "7".
        boolean isSelect = selectedFolder != null ? String.valueOf(selectedFolder.uid).equals(item.uid) : isNoSelectFolder(item);
        holder.selectBox.setVisibility(isSelect ? View.VISIBLE : View.GONE);
        return view;
    }

    public void setFolders(List<Folder> folders) {
        // A null or empty list leaves the current rows untouched, including the root entry, and
        // does no refresh.
        if (CollectionUtils.isEmpty(folders)) {
            return;
        }
        clear();
        add(noSelectFolder);
        addAll(folders);
        notifyDataSetChanged();
    }

    public void setSelectedFolder(Folder folder) {
        // Passing null or the root entry clears the choice, so getView falls back to checking the
        // root row.
        if (folder == null || isNoSelectFolder(folder)) {
            selectedFolder = null;
        } else {
            selectedFolder = folder;
        }
        notifyDataSetChanged();
    }

    private static Folder createNoSelectFolder(Context context) {
        Folder folder = new Folder();
        //设置默认根文件夹uid为“”
        folder.uid = "";
        folder.folderName = context.getString(R.string.ts_folder_noselect_title);
        return folder;
    }

    private boolean isNoSelectFolder(Folder folder) {
        // String.valueOf turns a null uid into "null". That never equals "", so a folder with a
        // null uid is not treated as the root entry.
        return String.valueOf(folder.uid).equals(noSelectFolder.uid);
    }
}
