/*
 * Backs a list of image attachments for a BBS sub-task, binding each BBSImage to a recycled row
 * that shows the image, an optional second image, an editable description, delete and retry
 * controls and a review note. The adapter owns the mutable list. addImage, removeImage and
 * setImages end in notifyDataSetChanged, which in some attach types keeps an add-image placeholder
 * at the end until maxCount is reached. getView renders each row and also writes back into the
 * image: the description watcher stores edited text, and binding records canDelete and selected.
 * Row actions go to an OnImageActionListener, while retryUpload starts ImageUploadTask, whose
 * callbacks update the image, send local broadcasts and refresh the adapter on the UI thread.
 */
package com.sellelor.uc.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.sellelor.uc.R;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.file.FileTransportFS;
import com.sellelor.uc.base.file.FileTransportManager;
import com.sellelor.uc.base.util.BroadcastHelper;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.biz.appcenter.BBSImage;
import com.sellelor.uc.biz.appcenter.BBSSubTask;
import com.sellelor.uc.biz.appcenter.BBSTaskHelper;
import com.sellelor.uc.view.ProImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows are driven by three integer codes per image: status selects review hints and editability,
 * state tracks the first image's upload, and state2 the second image's.
 */
public class BbsImageAdapter extends BaseAdapter {

    private Context context;

    private List<BBSImage> images; // save bbs attach image save image info

    /**
     * Position of the row whose description was last touched; getView re-focuses that row after
     * each rebind. It starts at 0, so the first row takes focus until another description is
     * touched.
     */
    private int selectedPosition; // save clicked description position

    /**
     * The placeholder is appended only while the list, with the placeholder removed, holds fewer
     * items than this.
     */
    private int maxCount; // max attach size

    /**
     * Taken from the sub-task status: 9, -1 and -3 enable the placeholder, 0, 1 and 2 hide delete
     * icons, and 0 and 1 lock descriptions.
     */
    private int attachType; // save current attach type


    private boolean showDescription; // show image description

    /**
     * One shared instance marked fileType 2; notifyDataSetChanged removes and re-adds this very
     * object, so it is the only placeholder the list ever holds.
     */
    private BBSImage placeholderImage;

    private OnImageActionListener listener;


    public BbsImageAdapter(Context context, BBSSubTask subTask) {
        this.context = context;
        // An imgNum of 0 becomes Integer.MAX_VALUE, so the placeholder is then never dropped for a
        // full list.
        this.maxCount = subTask.imgNum == 0 ? Integer.MAX_VALUE : subTask.imgNum;
        this.showDescription = subTask.isDesc;
        this.attachType = subTask.status;
        this.images = new ArrayList<BBSImage>();
        this.placeholderImage = new BBSImage();
        this.placeholderImage.fileType = 2;// image not exist set placeholder flag

    }


    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object getItem(int position) {
        return getImageAt(position);
    }

    /**
     * Returns null instead of throwing for indices outside 0 to count-1; the count includes the
     * placeholder when present.
     */
    public BBSImage getImageAt(int position) {
        if (position >= 0 && position < getCount()) {
            return images.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Appends after whatever is last, possibly the placeholder; the notify that follows moves the
     * placeholder back to the end or drops it.
     */
    public void addImage(BBSImage image) {
        if (image == null) {
            return;
        }
        images.add(image);
        notifyDataSetChanged();
    }


    /**
     * Null or absent images are ignored without a refresh; the delete dialog uses this for
     * local-only uploads.
     */
    public void removeImage(BBSImage image) {
        if (image == null) {
            return;
        }
        if (images.contains(image)) {
            images.remove(image);
            notifyDataSetChanged();
        }
    }

    /**
     * Linear search by uid returning the first match or null; uid must not be null since equals is
     * called on it. ImageUploadTask relies on this to find its image again after the list may have
     * changed.
     */
    public BBSImage findImage(String uid) {
        for (BBSImage image : images) {
            if (uid.equals(image.uid)) {
                return image;
            }
        }
        return null;
    }

    /**
     * Returns the live backing list, placeholder included; changes made through it show up only
     * after notifyDataSetChanged.
     */
    public List<BBSImage> getImages() {
        return images;
    }

    /**
     * Copies into the existing list rather than keeping the caller's list; a null list leaves
     * everything unchanged.
     */
    public void setImages(List<BBSImage> images) {
        if (images == null) {
            return;
        }
        this.images.clear();
        this.images.addAll(images);
        notifyDataSetChanged();
    }

    public void setOnImageActionListener(OnImageActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        // Example with maxCount 3: [a, b, P] plus addImage(c) gives [a, b, P, c]; P is removed to
        // leave three items, and since 3 is not below 3 it is not added back. Removing c later
        // gives [a, b], below 3, so P returns at the end.
        if (attachType == 9 || attachType == -1 || attachType == -3) {
            // 根据格式设置添加或移除占位图片
            if (images.contains(placeholderImage)) {
                images.remove(placeholderImage);
            }
            if (images.size() < maxCount) {
                images.add(placeholderImage);
            }
        }
        super.notifyDataSetChanged();
    }

    /**
     * get image attachments; those without a file url only when includePlaceholderImg is true
     *
     * @param includePlaceholderImg
     * @return
     */
    public ArrayList<BBSImage> getValidImages(boolean includePlaceholderImg) {
        // Builds a fresh list, so the placeholder (fileType 2) and other non-1 types are never
        // returned. With includePlaceholderImg false, an image still uploading with no fileUrl is
        // left out; with true it is included.
        ArrayList<BBSImage> images = new ArrayList<BBSImage>();
        for (BBSImage image : this.images) {
            if (image.fileType == 1 && (!TextUtils.isEmpty(image.fileUrl) || includePlaceholderImg)) {
                images.add(image);
            }
        }
        return images;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Listeners are attached once per inflated row and read the current image and position
        // from the description's tags, so they stay correct when a recycled row is rebound.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.bbs_img_listview_item, null);
            holder = new ViewHolder();
            holder.image = (ProImageView) convertView.findViewById(R.id.iv_img);
            holder.newImage = (ProImageView) convertView.findViewById(R.id.iv_new_img);
            holder.deleteIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.retryIcon = (ImageView) convertView.findViewById(R.id.iv_icon2);
            holder.description = (EditText) convertView.findViewById(R.id.et_info);
            holder.noteBackground = (ImageView) convertView.findViewById(R.id.iv_note_bg);
            holder.noteText = (TextView) convertView.findViewById(R.id.tv_note);
            holder.noteNum = (TextView) convertView.findViewById(R.id.tv_note_num);
            holder.noteLayout = (LinearLayout) convertView.findViewById(R.id.ll_note);
            holder.rootView = convertView.findViewById(R.id.rootView);
            holder.reuploadText = (TextView) convertView.findViewById(R.id.tv_re_upload);
            holder.reuploadText2 = (TextView) convertView.findViewById(R.id.tv_re_upload2);

            // remember which description was touched
            holder.description.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The position tag is refreshed on every bind, so this records the row being
                    // touched now; returning false lets the EditText handle the touch normally.
                    selectedPosition = (Integer) v.getTag(R.id.bbs_attach_tag); // get click position
                    return false;
                }
            });
            // write the edited text back to the image in the tag
            final ViewHolder textHolder = holder;
            holder.description.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    ((BBSImage) textHolder.description.getTag()).fileDesc = s.toString().trim();
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Reads the list directly, so the placeholder row is bound here like any other item and
        // handled by its fileType below.
        final BBSImage image = images.get(position);

        // init view associate state
        holder.image.setShowProgress(false);
        // Recycled rows keep the previous item's visibility, so optional views are reset before
        // this item's state turns some back on.
        holder.newImage.setShowProgress(false);
        holder.newImage.setVisibility(View.GONE);
        holder.noteBackground.setVisibility(View.GONE);
        holder.noteLayout.setVisibility(View.GONE);
        holder.retryIcon.setVisibility(View.GONE);
        holder.reuploadText.setVisibility(View.GONE);
        holder.reuploadText2.setVisibility(View.GONE);

        // show description
        // 1.IMPORTANT:set description tag as current image
        holder.description.setTag(image);
        // 2. the watcher added at inflate writes the edited text back to the image in the tag

        // 3. set tag(save position)
        // get selection view when description touch
        holder.description.setTag(R.id.bbs_attach_tag, position);
        // if current focus position equal selectedPosition set cursorVisible true
        if (selectedPosition == position) {
            // Rows are rebound on each notify, including every upload progress tick, so the
            // touched row regains focus and the cursor goes to the end of its text.
            holder.description.requestFocus();
            holder.description.setCursorVisible(true);
            holder.description.setSelection(holder.description.getText().length());
        } else {
            holder.description.clearFocus();
        }

        // 4.get attach image description editable status
        boolean enabled = true;
        // Descriptions are read-only in attach types 0 and 1 and for status 0 or 1; status 2 may
        // be locked further below depending on redo and expiry.
        if (attachType == 0
                || attachType == 1
                || image.status == 0 || image.status == 1) {
            enabled = false;
        }
        holder.description.setEnabled(enabled);
        if (showDescription) {
            if (enabled) {
                holder.description.setHint(R.string.uc_bbs_task_img_desc_hint);
            } else {
                holder.description.setHint(null);
            }
            holder.description.setVisibility(View.VISIBLE);
            // setText fires the watcher added at inflate, which stores the trimmed text into the
            // image tagged above; tagging before this call keeps the text from landing on the
            // row's previous image.
            holder.description.setText(image.fileDesc);
            holder.description.setMovementMethod(ScrollingMovementMethod.getInstance()); // 设置滚动
        } else {
            holder.description.setVisibility(View.GONE);
        }

        // set image delete button visible
        if (image.status == 0 || image.status == 1
                || image.status == 2) {
            // The delete icon passes several rules where the last match wins: status 0, 1 or 2
            // hides it, attach types 0, 1 and 2 hide it, upload state 1 to 3 shows it again, and
            // the placeholder hides it.
            holder.deleteIcon.setVisibility(View.GONE);
        } else {
            holder.deleteIcon.setVisibility(View.VISIBLE);
        }

        if (attachType == 0 || attachType == 1 || attachType == 2) {
            holder.deleteIcon.setVisibility(View.GONE);
        }

        // 5.get new attach state
        switch (image.state) {
            // State 1 is an upload in progress, 2 a finished upload and 3 a failed one offering
            // re-upload; these are the values retryUpload and ImageUploadTask assign. Other states
            // leave the earlier rules in place.
            case 1: {
                holder.deleteIcon.setVisibility(View.VISIBLE);
                holder.deleteIcon.setImageResource(R.drawable.ibroad_img_delete);
                holder.image.setProgress(image.progress);
                break;
            }
            case 2: {
                holder.deleteIcon.setVisibility(View.VISIBLE);
                holder.deleteIcon.setImageResource(R.drawable.ibroad_img_delete);
                break;
            }
            case 3: {
                holder.deleteIcon.setVisibility(View.VISIBLE);
                holder.deleteIcon.setImageResource(R.drawable.ibroad_img_delete);
                holder.reuploadText.setVisibility(View.VISIBLE);
                break;
            }
        }

        // 6.get new attach state 2
        if (!TextUtils.isEmpty(image.filePath2)) {
            // The second image's retry icon shows only when a local second file exists and state2
            // is 2 or 3; state 3 also shows the second re-upload text.
            switch (image.state2) {
                case 1:
                    holder.retryIcon.setVisibility(View.GONE);
                    break;
                case 2: {
                    holder.retryIcon.setVisibility(View.VISIBLE);
                    holder.retryIcon.setImageResource(R.drawable.ibroad_img_delete);
                    break;
                }
                case 3: {
                    holder.retryIcon.setVisibility(View.VISIBLE);
                    holder.retryIcon.setImageResource(R.drawable.ibroad_img_delete);
                    holder.reuploadText2.setVisibility(View.VISIBLE);
                    break;
                }
            }
        }

        // 7.set bbs attach image info
        if (image.fileType == 2) {
            // The placeholder shows the add-image drawable with no delete icon or description.
            Glide.with(context).load(Integer.valueOf(R.drawable.icon_bbs_add_image)).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(holder.image);
            holder.deleteIcon.setVisibility(View.GONE);
            holder.description.setVisibility(View.GONE);
        } else {
            holder.image.setImageResource(R.drawable.albums_default_icon);
            // A local filePath is preferred over the remote fileUrl, so a freshly picked image
            // shows before its upload finishes.
            if (TextUtils.isEmpty(image.filePath)) {
                Glide.with(context).load(image.fileUrl).placeholder(R.drawable.albums_default_icon).error(R.drawable.albums_default_icon).into(holder.image);
            } else {
                Glide.with(context).load(image.filePath).placeholder(R.drawable.albums_default_icon).error(R.drawable.albums_default_icon).into(holder.image);
            }
            // set weather new attach show
            if (!TextUtils.isEmpty(image.filePath2) || !TextUtils.isEmpty(image.fileUrl2)) {
                // The second image appears when either its local path or URL is set, again
                // preferring the local path.
                holder.newImage.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(image.filePath2)) {
                    Glide.with(context).load(image.fileUrl2).placeholder(R.drawable.albums_default_icon).error(R.drawable.albums_default_icon).into(holder.newImage);
                } else {
                    Glide.with(context).load(image.filePath2).placeholder(R.drawable.albums_default_icon).error(R.drawable.albums_default_icon).into(holder.newImage);
                }
                // upload process
                if (image.progress != 0 && image.isTemp) {
                    // Progress is drawn on the second image only for temporary uploads with
                    // nonzero progress.
                    holder.newImage.setProgress(image.progress);
                } else {
                    holder.newImage.setShowProgress(false);
                }
            }
            // show pass status hint
            if (image.status == 1) { // 通过
                // Status 1 shows the note area with the number of postilDots, for example 2 dots
                // gives ' 2', over the passed background color; with no dots the number is hidden.
                holder.noteLayout.setVisibility(View.VISIBLE);
                holder.noteText.setText(null);
                if (image.postilDots.size() > 0) {
                    holder.noteNum.setVisibility(View.VISIBLE);
                    holder.noteNum.setText(" " + image.postilDots.size());
                    holder.noteBackground.setVisibility(View.VISIBLE);
                    holder.noteBackground.setBackgroundColor(context.getResources().getColor(R.color.bbs_img_passed_bg));
                } else {
                    holder.noteNum.setVisibility(View.GONE);
                }
            } else if (image.status == 2) { // 未通过
                holder.noteLayout.setVisibility(View.VISIBLE);
                holder.noteNum.setVisibility(View.VISIBLE);
                holder.noteText.setText(null);
                // 未通过时，只有允许重做且未过期才能编辑描述
                if (!BBSTaskHelper.getInstance().getRedo() || BBSTaskHelper.getInstance().getExpired()) {
                    // For a rejected image the description stays editable only when the task
                    // helper reports redo allowed and not expired; this can only narrow the
                    // earlier enabled flag.
                    holder.description.setEnabled(false);
                }
                if (image.postilDots.size() > 0) {
                    holder.noteNum.setVisibility(View.VISIBLE);
                    holder.noteNum.setText(" " + image.postilDots.size());
                    holder.noteBackground.setVisibility(View.VISIBLE);
                    // Rejected images use the red background behind the note count.
                    holder.noteBackground.setBackgroundColor(context.getResources().getColor(R.color.base_bg_red));
                } else {
                    holder.noteNum.setVisibility(View.GONE);
                }

            }
        }

        // set listener
        holder.deleteIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // show delete confirm dialog
                DialogHelper.showShortCustomAlertMessage(null, context.getString(R.string.bbs_task_attach_delete_tip), context, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // State 0 items are reported to the listener marked with action 'delete';
                        // states 1 to 3 are removed from the list directly when their uid contains
                        // 'local', otherwise also reported. With no listener, reported deletions
                        // do nothing, and other states are ignored.
                        dialog.dismiss();
                        // delete attach image
                        switch (image.state) {
                            case 0:
                                // delete server already exits attach
                                if (listener != null) {
                                    image.action = "delete";
                                    listener.onImageDelete(image);
                                }
                                break;
                            case 1:
                            case 2:
                            case 3:
                                if (image.uid.contains("local")) {
                                    removeImage(image);
                                } else {
                                    if (listener != null) {
                                        image.action = "delete";
                                        listener.onImageDelete(image);
                                    }
                                }
                                break;
                        }
                    }

                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, false);
            }
        });

        // Re-uploads the first image; the second image's retry icon and text go to the listener
        // through onImageClick.
        holder.reuploadText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryUpload(image);
            }
        });

        // Row clicks pass the bound position, which may be the placeholder row.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }
                listener.onItemClick(position, v);
            }
        });

        holder.retryIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }
                listener.onImageClick(image, v);
            }
        });
        holder.reuploadText2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }
                listener.onImageClick(image, v);
            }
        });

        // Binding records the computed visibility on the image, so canDelete and selected reflect
        // only rows that have been drawn and change on every rebind.
        image.canDelete = (holder.deleteIcon.getVisibility() == View.VISIBLE) ? true : false;
        image.selected = (holder.retryIcon.getVisibility() == View.VISIBLE) ? true : false;
        return convertView;
    }

    /**
     * Receives row actions; onImageDelete gets images already marked with action 'delete', and
     * removing them is left to the implementer.
     */
    public interface OnImageActionListener {
        /**
         * when attach delete submit image action to adapter
         *
         * @param image
         */
        public void onImageDelete(BBSImage image);

        /**
         * when image view clicked
         *
         * @param image
         * @param view
         */
        public void onImageClick(BBSImage image, View view);

        public void onItemClick(int position, View view);
    }

    /**
     * 重新上传方法
     *
     * @param image
     */
    public void retryUpload(BBSImage image) {
        // Marking state 1 first makes the next bind show the delete icon and progress. The task
        // gets the uid as the key it later passes to findImage, and filePath as the value passed
        // to fsUpload.
        image.state = 1;
        ImageUploadTask task = new BbsImageAdapter.ImageUploadTask(image.uid, image.filePath, BbsImageAdapter.this);
        task.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);// 启动上传
    }

    /**
     * Caches a row's child views so recycled rows skip the lookups.
     */
    public static class ViewHolder {
        ProImageView image;
        ProImageView newImage;
        ImageView deleteIcon;
        ImageView retryIcon;
        EditText description;
        ImageView noteBackground;
        TextView noteText;
        TextView noteNum;
        LinearLayout noteLayout;
        View rootView;
        TextView reuploadText;
        TextView reuploadText2;
    }

    /**
     * Uploads one file in the background and applies each callback to the adapter's image on the
     * UI thread through publishProgress; it holds the adapter until the task ends.
     */
    public static class ImageUploadTask extends AsyncTask<Void, Object, ReturnMessage> {
        String localPath;
        String remoteUrl;
        BbsImageAdapter adapter;

        /**
         * localPath is the key matched against image uids; remotePath is what fsUpload receives
         * and is later replaced with the URL the callback reports.
         */
        public ImageUploadTask(String localPath, String remotePath, BbsImageAdapter adapter) {
            this.localPath = localPath;
            this.remoteUrl = remotePath;
            this.adapter = adapter;
        }

        @Override
        protected ReturnMessage doInBackground(Void... aParams) {
            // The callback turns each report into a progress message: status 0 stores the returned
            // url and becomes (0, progress), any other status becomes (1).
            ReturnMessage msg = FileTransportManager.instance().fsUpload(remoteUrl, 0, 8, new FileTransportFS.FSUploadCallBack() {

                @Override
                public void callBack(long id, String localPath, String remotePath, int status, int progress, String url, String public_url) {
                    if (status == 0) {
                        remoteUrl = url;
                        publishProgress(0, progress);
                    } else {
                        publishProgress(1);
                    }
                }
            });
            return msg;
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            // Runs on the UI thread. The image is looked up again each time, so one removed during
            // the upload gets no further updates; the null branch hands null to removeImage, which
            // returns at once.
            int status = (Integer) values[0];
            BBSImage image = adapter.findImage(localPath);
            if (image == null) { // 不存在
                adapter.removeImage(image);
                return;
            }
            switch (status) {
                case 0:    // 上传中
                    // Each tick broadcasts the image under 'extra_attach_image' so other screens
                    // can follow progress.
                    image.progress = (Integer) values[1];

                    Intent intent = new Intent("action_img_upload_ing");
                    intent.putExtra("extra_attach_image", image); // set current image
                    BroadcastHelper.sendLocalBroadcast(intent);

                    // 加载完成
                    if (image.progress >= 100) {
                        // At 100 or more the progress is clamped, the uploaded URL becomes fileUrl
                        // and the image leaves the temporary state as state 2, after which
                        // getValidImages(false) includes it. A report of 100 sends both the
                        // in-progress and the success broadcast.
                        image.progress = 100;
                        image.fileUrl = remoteUrl;
                        image.isTemp = false;
                        image.state = 2;

                        Intent intent2 = new Intent("action_img_upload_suc");
                        intent2.putExtra("extra_attach_image", image);
                        BroadcastHelper.sendLocalBroadcast(intent2);
                    }
                    // Refreshing here rebinds visible rows on every tick, which also re-applies
                    // focus to the selected description.
                    adapter.notifyDataSetChanged();
                    break;
                // A failure marks state 3, so the next bind shows the re-upload text, and
                // refreshes before broadcasting the failure.
                case 1:    // 上传失败
                    image.isTemp = false;
                    image.state = 3;
                    adapter.notifyDataSetChanged();

                    Intent intent2 = new Intent("action_img_upload_fail");
                    intent2.putExtra("extra_attach_image", image);
                    BroadcastHelper.sendLocalBroadcast(intent2);
                    break;
            }

        }
    }
}
