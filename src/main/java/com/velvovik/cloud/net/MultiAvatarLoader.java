/*
 * Fills the four avatar slots of a multi-avatar layout. It finds each slot ImageView by a resource
 * name built at runtime and hands each entity back to AvatarLoader.displayAvatar.
 */
package com.velvovik.cloud.net;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.velvovik.cloud.R;
import com.velvovik.library.data.OutIdEntity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MultiAvatarLoader {

    public static MultiAvatarLoader getInstance() {
        return MultiAvatarLoaderHolder.instance;
    }

    public void displayMultiAvatar(Context context, ArrayList<OutIdEntity> files, View parentView) {
        if (parentView.getId() == R.id.search_multi_img_imgs_ll) {
            // In the search layout the row position is kept as a tag on the view under the same
            // id, and a missing tag means position 0. Other layouts pass -1, which leaves the
            // position out of the slot names.
            int id = parentView.getTag(R.id.search_multi_img_imgs_ll) == null ? 0 : (Integer) parentView.getTag(R.id.search_multi_img_imgs_ll);
            displayMultiAvatarAt(context, files, parentView, id);
        } else {
            displayMultiAvatarAt(context, files, parentView, -1);
        }
    }

    public void displayMultiAvatarAt(Context context, ArrayList<OutIdEntity> files, View parentView, int position) {
        int len = Math.min(files.size(), 4);
        for (int i = 0; i < 4; i++) {
            // Slot names are multi_img_<i>_iv, or multi_img_<position>_<i>_iv when there is a
            // position; position 2, slot 1 gives multi_img_2_1_iv.
            String pStr = position > -1 ? (String.valueOf(position) + "_") : "";
            String imgStr = "multi_img_" + pStr + i + "_iv";
            View imageView = parentView.findViewById(context.getResources().getIdentifier(imgStr,
                    "id", context.getPackageName()));
            if (i < len) {
                AvatarLoader.getInstance().displayAvatar(context, files.get(i), imageView);
            } else {
                // Slots without an entity get a transparent image and no background, so a view
                // reused after a larger group shows nothing in them.
                Picasso.with(context).load(R.drawable.ic_transparent).into((ImageView) imageView);
                imageView.setBackgroundResource(0);
            }
        }
    }

    private static class MultiAvatarLoaderHolder {
        private static final MultiAvatarLoader instance = new MultiAvatarLoader();
    }

}
