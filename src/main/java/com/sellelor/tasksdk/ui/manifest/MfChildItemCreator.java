/*
 * Builds the view for a child row in the manifest list: it inflates the child layout, gives the
 * first inner group the expanded-item background, binds the inherited holder fields and tags the
 * root with this holder.
 */
package com.sellelor.tasksdk.ui.manifest;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sellelor.tasksdk.R;

/**
 * 任务清单子项界面构造器
 */
public class MfChildItemCreator extends ManifestItemHolder {

    @Override
    public View createView(Context context) {
        // The layout's root and its first child must both be ViewGroups, or the casts here and
        // below fail.
        ViewGroup root = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.ts_mf_child_list_item, null, false);
        ((ViewGroup) root.getChildAt(0)).setBackgroundColor(context.getResources().getColor(R.color.ts_mf_item_expand_bg));
        bindViews(root);
        root.setTag(this);
        return root;
    }
}
