/*
 * Turns attachment states in a post editor into ImageSpan objects that draw a rendered picture in
 * place of a tag string. Most factories inflate a layout, fill its views for the given type code,
 * render the view into a BitmapDrawable through ActivityUtil.getDrawableFromView, set the
 * drawable's bounds and wrap it with the type and payload; the Bitmap image case skips inflation.
 * buildSpannable then attaches a span to its tag text. Taps reach one static listener through
 * dispatchClick, which hands back the stored type and payload.
 */
package com.sellelor.uc.activity.appcenter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.base.util.ActivityUtil;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.base.util.DeviceUtil2;
import com.sellelor.uc.base.util.MediaUtil;
import com.sellelor.uc.base.util.StringUtil2;
import com.sellelor.uc.base.util.TimeUtil;
import com.sellelor.uc.thrift.MediaContent;
import com.sellelor.uc.view.ProImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class BbsTagSpan extends ImageSpan {

    /**
     * Payload handed to the click listener: a String for images, audio and files, a Bitmap for
     * type 3 images, a MediaContent for videos, or whatever object createImageStatusTag was given.
     */
    public Object data;
    /**
     * Type code the factory was called with, or 10 for file tags; it reaches the listener
     * unchanged.
     */
    public int type;
    /**
     * Shared by every span, so setting a new listener replaces the old one for all spans already
     * placed in text.
     */
    public static OnTagClickListener sListener;

    public interface OnTagClickListener {
        void onTagClick(int type, Object data);
    }

    /**
     * Builds a status placeholder: type -1 shows the loading image and text, -2 shows the
     * download-failed text followed by a coloured retry prompt, and any other type renders the
     * layout as inflated. The drawable keeps the rendered view's own size.
     */
    public static BbsTagSpan createImageStatusTag(Context context, int type, Object data) {
        View view = View.inflate(context, R.layout.bbs_dn_tag, null);
        ImageView ivTip = (ImageView) view.findViewById(R.id.iv_tip);
        TextView tvTip = (TextView) view.findViewById(R.id.tv_tip);
        switch (type) {
        case -1:
            ivTip.setImageResource(R.drawable.loading_01);
            tvTip.setText(R.string.bbs_loading);
            break;
        case -2:
            ivTip.setImageResource(R.drawable.bbs_img_load_failed);
            tvTip.setText(Html.fromHtml(context.getString(R.string.bbs_img_download_fail) + "<font color = \"#f96868\">" + context.getString(R.string.uc_common_please_retry) + "</font>"));
            break;
        default:
            break;
        }
        // The view is rendered to a bitmap here, so later changes to the inflated views no longer
        // affect the span; a changed state needs a new span.
        BitmapDrawable bitmapDrawable = (BitmapDrawable) ActivityUtil.getDrawableFromView(view);
        bitmapDrawable.setBounds(0, 0, bitmapDrawable.getIntrinsicWidth(), bitmapDrawable.getIntrinsicHeight());
        return new BbsTagSpan(bitmapDrawable, type, data);
    }

    /**
     * Types 1 and 2 load the image from the path in data onto the thumbnail view, with the upload
     * progress for 1 and an upload-failed label for 2; type 3 uses a Bitmap in data directly. Any
     * other type, or type 3 without a Bitmap, returns null, so callers must check the result.
     */
    public static BbsTagSpan createImageTag(Context context, int type, Object data, int progress) {
        switch (type) {
        case 1: {
            View view = View.inflate(context, R.layout.bbs_image_tag, null);
            ProImageView ivThumb = (ProImageView) view.findViewById(R.id.iv_thumb);
            Bitmap bitmap = MediaUtil.loadBitmapWithCache((String) data, 1920 * 1080);
            ivThumb.setImageBitmap(bitmap);
            ivThumb.setProgress(progress);
            BitmapDrawable bitmapDrawable = (BitmapDrawable) ActivityUtil.getDrawableFromView(view);
            bitmapDrawable.setBounds(0, 0, bitmapDrawable.getIntrinsicWidth(), bitmapDrawable.getIntrinsicHeight());
            return new BbsTagSpan(bitmapDrawable, type, data);
        }
        case 2: {
            View view = View.inflate(context, R.layout.bbs_image_tag, null);
            ProImageView ivThumb = (ProImageView) view.findViewById(R.id.iv_thumb);
            TextView tvTip = (TextView) view.findViewById(R.id.tv_tip);
            Bitmap bitmap = MediaUtil.loadBitmapWithCache((String) data, 1920 * 1080);
            ivThumb.setImageBitmap(bitmap);
            tvTip.setVisibility(View.VISIBLE);
            tvTip.setTextColor(context.getResources().getColor(R.color.grape_fruit));
            tvTip.setText(R.string.bbs_img_upload_fail);
            BitmapDrawable bitmapDrawable = (BitmapDrawable) ActivityUtil.getDrawableFromView(view);
            bitmapDrawable.setBounds(0, 0, bitmapDrawable.getIntrinsicWidth(), bitmapDrawable.getIntrinsicHeight());
            return new BbsTagSpan(bitmapDrawable, type, data);
        }
        case 3: {
            if (!(data instanceof Bitmap)) {
                return null;
            }
            BitmapDrawable bitmapDrawable = new BitmapDrawable((Bitmap) data);
            bitmapDrawable.setTargetDensity(MyApplication.getInstance().getResources().getDisplayMetrics());
            // Height follows the bitmap's aspect ratio so the image spans the screen width minus
            // 55 dp without distortion. Example: a 1080 px screen at density 3 loses 165 px,
            // leaving 915; a 400x300 bitmap has ratio 0.75, giving a height of 686.
            float imageRatio = (float) (bitmapDrawable.getIntrinsicHeight()) / (float) (bitmapDrawable.getIntrinsicWidth());
            // The context must be an Activity here and in the video and audio factories; any other
            // Context fails this cast.
            int screenWidth = (int) (DeviceUtil2.getScreenWidth((Activity) context) - DeviceUtil2.dipToPixel(context, 55f));
            int screenHeight = (int) (screenWidth * imageRatio);
            bitmapDrawable.setBounds(0, 0, screenWidth, screenHeight);
            return new BbsTagSpan(bitmapDrawable, type, data);
        }
        default:
            break;
        }
        return null;
    }

    /**
     * Builds a video card from content: type 4 shows upload text, 5 an upload-failed label, and 6
     * shows the play icon and hides the empty-state image. Null content or any other type returns
     * null. The span stores content itself as its payload.
     */
    public static BbsTagSpan createVideoTag(Context context, int type, MediaContent content, int progress) {
        View view = View.inflate(context, R.layout.bbs_video_tag, null);
        ImageView ivThumb = (ImageView) view.findViewById(R.id.iv_thumb);
        ImageView ivPlay = (ImageView) view.findViewById(R.id.iv_play);
        ImageView ivEmpty = (ImageView) view.findViewById(R.id.iv_empty);
        TextView tvTip = (TextView) view.findViewById(R.id.tv_tip);
        if (content == null) {
            return null;
        }
        // When no thumbnail bitmap comes back, the layout's default thumbnail stays.
        Bitmap mediaThumbBitmap = MediaUtil.getThumbFromBase64Data(content.media_thumb);
        if (mediaThumbBitmap != null) {
            ivThumb.setImageBitmap(mediaThumbBitmap);
        }
        switch (type) {
        case 4: {
            tvTip.setVisibility(View.VISIBLE);
            tvTip.setTextColor(context.getResources().getColor(R.color.white));
            // The uploaded size is derived from the percentage: a 10,000,000-byte file at progress
            // 25 shows 2,500,000 bytes over the total; progress 0 or below shows the plain
            // uploading text.
            if (progress > 0) {
                String uploadedStr = StringUtil2.formatFileSize((long) (content.media_filesize * (progress / 100.0f)), 2);
                String totalStr = StringUtil2.formatFileSize(content.media_filesize, 2);
                tvTip.setText(context.getString(R.string.bbs_uploading_with_progress, uploadedStr + "/" + totalStr));
            } else {
                tvTip.setText(R.string.bbs_uploading);
            }
        }
            break;
        case 5: {
            tvTip.setVisibility(View.VISIBLE);
            tvTip.setTextColor(context.getResources().getColor(R.color.grape_fruit));
            tvTip.setText(R.string.bbs_video_upload_fail);
        }
            break;
        case 6: {
            ivPlay.setVisibility(View.VISIBLE);
            ivEmpty.setVisibility(View.GONE);
        }
            break;
        default:
            return null;
        }
        BitmapDrawable bitmapDrawable = (BitmapDrawable) ActivityUtil.getDrawableFromView(view);
        bitmapDrawable.setTargetDensity(MyApplication.getInstance().getResources().getDisplayMetrics());
        // The card height is fixed at 0.6 of its width whatever the thumbnail's shape, so 915 px
        // wide gives 549 px.
        float imageRatio = 0.6f;
        int screenWidth = (int) (DeviceUtil2.getScreenWidth((Activity) context) - DeviceUtil2.dipToPixel(context, 55f));
        int screenHeight = (int) (screenWidth * imageRatio);
        bitmapDrawable.setBounds(0, 0, screenWidth, screenHeight);
        return new BbsTagSpan(bitmapDrawable, type, content);
    }

    /**
     * Type 11 is the idle bar with the duration read from data, a play icon, zero progress and a
     * grey background; type 12 is the active bar with the stop icon, the given progress, a blue
     * background and the caller's time text. Other types render the layout unchanged.
     */
    public static BbsTagSpan createAudioTag(Context context, int type, String data, String time, int progress) {
        View view = View.inflate(context, R.layout.bbs_audio_bar_tag, null);
        LinearLayout llBg = (LinearLayout) view.findViewById(R.id.ll_bg);
        ImageView ivPlay = (ImageView) view.findViewById(R.id.iv_play);
        ImageView ivStop = (ImageView) view.findViewById(R.id.iv_stop);
        TextView tvTime = (TextView) view.findViewById(R.id.tv_time);
        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        switch (type) {
        case 11:
            JSONObject dataJson;
            try {
                // data must hold the marker followed by JSON containing a data object; text before
                // the marker is ignored. Only JSONException is caught, so a string without the
                // marker or JSON without data throws an exception not handled here.
                String[] msgDatas = data.split("<bbs.media>");
                dataJson = new JSONObject(msgDatas[1]).optJSONObject("data");
                int duration = dataJson.optInt("duration");
                tvTime.setTextSize(15);
                // The duration is divided by 1000 before formatting, so 65000 becomes 65.
                tvTime.setText(TimeUtil.formatDuration(duration / 1000, false));
                progressBar.setProgress(0);
                ivPlay.setVisibility(View.VISIBLE);
                ivStop.setVisibility(View.GONE);
                llBg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.grey_bg_50dp_corner_no_border));

            } catch (JSONException e) {
                e.printStackTrace();
            }
            break;
        case 12:
            progressBar.setProgress(progress);
            ivPlay.setVisibility(View.GONE);
            ivStop.setVisibility(View.VISIBLE);
            llBg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.blue_bg_50dp_corner_no_border));
            tvTime.setTextSize(12);
            tvTime.setText(time);
            break;
        default:
            break;
        }
        BitmapDrawable bitmapDrawable = (BitmapDrawable) ActivityUtil.getDrawableFromView(view);
        bitmapDrawable.setTargetDensity(MyApplication.getInstance().getResources().getDisplayMetrics());
        int screenWidth = (int) (DeviceUtil2.getScreenWidth((Activity) context) - DeviceUtil2.dipToPixel(context, 55f));
        // The bar is 8/30 of its width tall; 915 px wide gives 244 px.
        int screenHeight = (int) (screenWidth * (8f / 30));
        bitmapDrawable.setBounds(0, 0, screenWidth, screenHeight);
        return new BbsTagSpan(bitmapDrawable, type, data);
    }

    /**
     * Builds a file card from the file name and size in data's JSON, with the type icon chosen by
     * file name, the arrow hidden and a 15 dp top margin; it always carries type 10 and keeps its
     * rendered size. If the JSON fails to parse, the card still renders with the layout's default
     * text.
     */
    public static BbsTagSpan createFileTag(Context context, String data) {
        View view = View.inflate(context, R.layout.bbs_file_listview_item, null);
        ImageView summary_document_iv = (ImageView) view.findViewById(R.id.summary_document_iv);
        TextView summary_item_title_tv = (TextView) view.findViewById(R.id.summary_item_title_tv);
        TextView summary_item_size_tv = (TextView) view.findViewById(R.id.summary_item_size_tv);
        TextView summary_document_format_tv = (TextView) view.findViewById(R.id.summary_document_format_tv);

        ImageView arrow = (ImageView) view.findViewById(R.id.iv_more);
        LinearLayout llContainer = (LinearLayout) view.findViewById(R.id.ll_container);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) llContainer.getLayoutParams();
        layoutParams.topMargin = DeviceUtil2.dipToPixel(context, 15f);
        llContainer.setLayoutParams(layoutParams);
        llContainer.setBackgroundResource(R.drawable.common_white_corner_6dp_bg);
        summary_document_format_tv.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/DIN Condensed Bold.ttf"));
        JSONObject dataJson;
        try {
            String[] msgData = data.split("<bbs.media>");
            dataJson = new JSONObject(msgData[1]).optJSONObject("data");
            String fileName = dataJson.optString("file_name");
            long size = dataJson.optLong("size");
            arrow.setVisibility(View.GONE);
            AvatarUtil.setFileTypeIcon(summary_document_iv, summary_document_format_tv, fileName);
            summary_item_title_tv.setText(fileName);
            summary_item_size_tv.setText(StringUtil2.formatFileSize(size));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        BitmapDrawable bitmapDrawable = (BitmapDrawable) ActivityUtil.getDrawableFromView(view);
        bitmapDrawable.setBounds(0, 0, bitmapDrawable.getIntrinsicWidth(), bitmapDrawable.getIntrinsicHeight());
        return new BbsTagSpan(bitmapDrawable, 10, data);
    }

    /**
     * The span covers the whole tag, so the drawable is shown in place of the tag's characters
     * while the text itself keeps the tag; with EXCLUSIVE_EXCLUSIVE, text typed at either edge
     * stays outside the span.
     */
    public static SpannableString buildSpannable(BbsTagSpan span, String tag) {
        SpannableString spannableString = new SpannableString(tag);
        spannableString.setSpan(span, 0, tag.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    private BbsTagSpan(Drawable b, int type, Object data) {
        super(b);
        this.type = type;
        this.data = data;
    }

    /**
     * The static listener is read once into a local so the null check and the call see the same
     * listener.
     */
    public void dispatchClick(View view) {
        OnTagClickListener listener = sListener;
        if (listener != null) {
            listener.onTagClick(type, data);
        }
    }

    public static void setOnTagClickListener(OnTagClickListener listener) {
        sListener = listener;
    }

    /**
     * Maps an error code and success flag to a status code: -1 gives -3 on success or -2 on
     * failure, -4 gives -6 or -5, and any other code gives 0. The value -2 is the one
     * createImageStatusTag draws as the download-failed tag.
     */
    public static int mapResultCode(int errorCode, boolean success) {
        switch (errorCode) {
        case -1:
            return (success ? -3 : -2);
        case -4:
            return (success ? -6 : -5);
        default:
            break;
        }
        return 0;
    }
}
