/*
 * Puts an avatar or icon into an ImageView for any ImageLoadAble, through one process-wide
 * instance. displayAvatar chooses a path by avatar type and, for dialogs, by the description
 * string. Fixed dialog kinds get a bundled drawable, and group dialogs hand up to four members to
 * MultiAvatarLoader. One-to-one dialogs resolve a single member for displayMemberAvatar. Member
 * avatars come either from an AvatarProvider set through setImageLoader, using one AsyncTask per
 * request, or from the avatar URL through Picasso. avatarRequests links each view to its newest
 * provider task, so late results for a reused view are dropped.
 */
package com.velvovik.cloud.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.velvovik.cloud.GKApplication;
import com.velvovik.cloud.R;
import com.velvovik.cloud.account.CloudApi;
import com.velvovik.cloud.data.DialogData;
import com.velvovik.cloud.data.DialogMemberData;
import com.velvovik.library.data.ImageLoadAble;
import com.velvovik.library.data.OutIdEntity;
import android.os.AsyncTask;
import com.velvovik.library.imageutils.AvatarCallback;
import com.velvovik.library.imageutils.AvatarProvider;
import com.velvovik.library.util.AppInfo2;
import com.velvovik.library.util.Logger2;
import com.velvovik.library.views.ImageTransformation;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;

public class AvatarLoader {
    /**
     * When non-null, displayMemberAvatar loads member avatars through this provider by numeric id.
     * When null, it falls back to Picasso with the entity's URL. The field is read at call time,
     * so setting it only affects later calls.
     */
    public AvatarProvider imageLoader;

    // Latest avatar request per view; only that request may set the view's bitmap.
    private final Map<ImageView, AsyncTask<Integer, Bitmap, Void>> avatarRequests = new WeakHashMap<>();

    public static AvatarLoader getInstance() {
        return AvatarLoaderHolder.instance;
    }

    /**
     * Does nothing for a null loadAble. Each branch casts the view to ImageView, so imgView must
     * be one, except on the multi path, where it is the parent that holds the multi_img slots.
     */
    public void displayAvatar(final Context context, ImageLoadAble loadAble, final View imgView) {
        if (loadAble == null) {
            return;
        }
        // Dropping the view's entry first means a provider task still running for it fails the
        // check in onProgressUpdate. Its late bitmap therefore can't replace what this call shows.
        avatarRequests.remove(imgView);
        if (loadAble.getAvatarType().equals(ImageLoadAble.ImageType.DIALOG)) {
            DialogData dialogData = (DialogData) loadAble;
            if (dialogData.getDescription().equals("global")) {
                Picasso.with(context).load(R.drawable.yk_dialog_ic_global).into((ImageView) imgView);
            } else if (dialogData.getDescription().equals("sys")) {
                Picasso.with(context).load(R.drawable.yk_dialog_ic_sys).into((ImageView) imgView);
            } else if (dialogData.getDescription().equals("notice")) {
                Picasso.with(context).load(R.drawable.yk_dialog_ic_notice).into((ImageView) imgView);
            } else if (dialogData.getDescription().equals("link")) {
                Picasso.with(context).load(R.drawable.yk_dialog_ic_link).into((ImageView) imgView);
            } else if (dialogData.getDescription().equals("remind")) {
                Picasso.with(context).load(R.drawable.yk_dialog_ic_remind).into((ImageView) imgView);
            } else if (dialogData.getDescription().equals("discuss")) {
                // discussion dialogs leave the view untouched
            } else if (dialogData.getDescription().equals("multi")) {
                ArrayList<DialogMemberData> dialogMemberDatas = dialogData.getMembers();
                ArrayList<OutIdEntity> outIdEntities = new ArrayList<>();

                // At most four members are taken, one for each slot MultiAvatarLoader fills; six
                // members give entries 0 to 3.
                for (int i = 0, len = Math.min(dialogMemberDatas.size(), 4); i < len; i++) {
                    outIdEntities.add(dialogMemberDatas.get(i));
                }
                MultiAvatarLoader.getInstance().displayMultiAvatar(context, outIdEntities, imgView);
            } else if (dialogData.getDescription().equals("private")) {
                // The first member whose id differs from the signed-in account's member id is
                // shown. If none differs, the view is left as it is.
                for (DialogMemberData dialogMemberData : dialogData.getMembers()) {
                    if (dialogMemberData.getMemberId() != CloudApi.getInstance().getMemberId()) {
                        displayMemberAvatar(context, dialogMemberData, (ImageView) imgView);
                        break;
                    }
                }
            } else if (dialogData.getDescription().equals("send")) {
                // The member id is the part of the icon string before the first &, and a
                // non-numeric part throws NumberFormatException out of this method. A temporary
                // member entity carries that id, with the remark as its name.
                int memberId = Integer.parseInt(dialogData.getIcon().split("&")[0]);
                DialogMemberData dialogMemberData = new DialogMemberData();
                dialogMemberData.setMemberId(memberId);
                dialogMemberData.setName(dialogData.getRemark());
                displayMemberAvatar(context, dialogMemberData, (ImageView) imgView);
            } else {
                // Any other description uses the dialog's own avatar URL. The cloud default
                // drawable shows while loading, on error, or when the URL is empty.
                if (TextUtils.isEmpty(dialogData.getAvatar())) {
                    Picasso.with(context).load(R.drawable.ic_cloud_default).into((ImageView) imgView);
                } else {
                    Picasso.with(context).load(dialogData.getAvatar())
                            .placeholder(R.drawable.ic_cloud_default)
                            .error(R.drawable.ic_cloud_default)
                            .transform(new ImageTransformation(context))
                            .into((ImageView) imgView);
                }
            }
        } else {
            // LIBRARY and FILE share displayTypedImage. Any other type, including SYS, leaves the
            // view unchanged here.
            switch (loadAble.getAvatarType()) {
                case LIBRARY:
                case FILE:
                    displayTypedImage(context, loadAble.getAvatarType(), loadAble.getAvatarUrl(), (ImageView) imgView);
                    break;
                case MEMBER:
                    displayMemberAvatar(context, (OutIdEntity) loadAble, (ImageView) imgView);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Each handled type has its own fallback drawable. It is the placeholder and error image when
     * there is a URL, and it is loaded directly when the URL is empty. Only LIBRARY images pass
     * through ImageTransformation, and any other type leaves the view untouched.
     */
    public void displayTypedImage(final Context context, ImageLoadAble.ImageType type, String url, final ImageView imageView) {

        if (type.equals(ImageLoadAble.ImageType.LIBRARY)) {
            if (!TextUtils.isEmpty(url)) {
                Picasso.with(context).load(url)
                        .placeholder(R.drawable.ic_cloud_default)
                        .error(R.drawable.ic_cloud_default)
                        .transform(new ImageTransformation(context))
                        .into(imageView);
            } else {
                Picasso.with(context).load(R.drawable.ic_cloud_default).into(imageView);
            }
        } else if (type.equals(ImageLoadAble.ImageType.FILE)) {
            if (!TextUtils.isEmpty(url)) {
                Picasso.with(context).load(url).placeholder(R.drawable.ic_img).error(R.drawable.ic_img).into(imageView);
            } else {
                Picasso.with(context).load(R.drawable.ic_img).into(imageView);
            }
        } else if (type.equals(ImageLoadAble.ImageType.SYS)) {
            if (!TextUtils.isEmpty(url)) {
                Picasso.with(context)
                        .load(url)
                        .placeholder(R.drawable.yk_dialog_message_sys_img_holder)
                        .error(R.drawable.yk_dialog_message_sys_img_holder)
                        .into(imageView);
            } else {
                Picasso.with(context)
                        .load(R.drawable.yk_dialog_message_sys_img_holder)
                        .into(imageView);
            }
        }
    }

    /**
     * With an AvatarProvider set, the avatar is loaded by numeric outId. Without one, Picasso loads
     * the avatar URL with the person placeholder.
     */
    public void displayMemberAvatar(final Context context, final OutIdEntity outIdEntity, final ImageView imageView) {
        if (imageLoader != null) {
            // If the outId is not a number, the failure is logged and id 0 is requested.
            int getId = 0;
            try {
                getId = Integer.parseInt(outIdEntity.getOutId());
            } catch (NumberFormatException e) {
                Logger2.debug(AvatarLoader.class.getSimpleName(), "image loader outId:" + e.getMessage());
            }

            // onPreExecute shows the person drawable at once. doInBackground only starts the
            // provider request and returns, so the bitmap arrives later through the callback and
            // publishProgress.
            AsyncTask<Integer, Bitmap, Void> asyncTask = new AsyncTask<Integer, Bitmap, Void>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    imageView.setImageResource(R.drawable.person);
                }

                @Override
                protected Void doInBackground(Integer... made) {
                    final int getId = made[0];
                    imageLoader.requestAvatar(getId, new AvatarCallback() {
                        @Override
                        public void onAvatarLoaded(Bitmap bitmap, int id) {
                            // Callbacks for another id are ignored, so only the requested member's
                            // bitmap is published.
                            if (id == getId) {
                                publishProgress(bitmap);
                            }
                        }
                    });
                    return null;
                }

                @Override
                protected void onProgressUpdate(Bitmap... bitmaps) {
                    super.onProgressUpdate(bitmaps);
                    // Only the task still stored for this view may draw, so a view reused for
                    // another member keeps the newer result. A null bitmap leaves the person
                    // drawable in place.
                    if (bitmaps[0] != null && avatarRequests.get(imageView) == this)
                        imageView.setImageBitmap(AppInfo2.processBitmap(bitmaps[0], GKApplication.getInstance(), false));
                }
            };
            // Registering before execute makes this task the current one for the view and replaces
            // any older task's entry.
            avatarRequests.put(imageView, asyncTask);
            asyncTask.execute(getId);
        } else {
            // Clears any provider task so it can't overwrite the Picasso result. An empty URL
            // becomes null, which makes Picasso show the person placeholder without a request.
            avatarRequests.remove(imageView);
            Picasso.with(context).load(TextUtils.isEmpty(outIdEntity.getAvatarUrl()) ? null : outIdEntity.getAvatarUrl())
                    .placeholder(R.drawable.person)
                    .error(R.drawable.person)
                    .transform(new ImageTransformation(context))
                    .into(imageView);
        }
    }

    public void setImageLoader(AvatarProvider imageLoader) {
        this.imageLoader = imageLoader;
    }

    /**
     * The holder defers creating the single instance until getInstance first reads it, and class
     * initialization runs only once.
     */
    private static class AvatarLoaderHolder {
        private static final AvatarLoader instance = new AvatarLoader();
    }

}
