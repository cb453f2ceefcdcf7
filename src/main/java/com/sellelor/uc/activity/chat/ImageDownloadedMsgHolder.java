/*
 * Extends the image message holder so that a picture whose media is not yet loaded is shown as a
 * thumbnail read from disk. bindData lets the parent bind first. Then, if mediaDownloadUrl is set
 * and the media is not loaded, loadThumbnail checks the bitmap cache and otherwise decodes a
 * down-sampled copy, either from an absolute path or from the local path derived for that name.
 * setThumbnail then puts the result into contentImageView. bindData also replaces the sender name
 * with the app's name when AppInfoManager knows the sender.
 */
package com.sellelor.uc.activity.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sellelor.external.touchgallery.TouchView.ProgressInputStream;
import com.sellelor.uc.R;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.NetworkUtil;
import com.sellelor.uc.base.util.DeviceUtil2;
import com.sellelor.uc.base.util.FileUtil;
import com.sellelor.uc.base.util.MediaUtil;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.biz.msgmgr.OaMessageViewHelper;
import com.sellelor.uc.biz.settings.AppInfo;
import com.sellelor.uc.biz.settings.AppInfoManager;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * 聊天区域自动下载图片渲染类
 */
public class ImageDownloadedMsgHolder extends ImageMsgHolder {

    /**
     * Thumbnail edge length in dp; it is converted to pixels and squared to give the target pixel
     * count for sampling.
     */
    public int thumbnailSize = 120;

    /**
     * 设置内容区域的值
     * @param message 自动下载图片消息内容
     * @param isFromSelf 当前消息是否是自己发出的
     * @param objects 不定变量数组
     */
    @Override
    public void bindData(Context context, Message message, boolean isFromSelf, Object... objects) {
        super.bindData(context, message, isFromSelf, objects);

        if (!this.isMediaLoaded() &&(null != this.mediaDownloadUrl)) {
            Bitmap bm = this.loadThumbnail(context, this.mediaDownloadUrl);
            this.setThumbnail(context, bm);
        }

        // Runs whether or not a thumbnail was set, and the parent's sender name is kept when no
        // AppInfo exists for the sender id.
        AppInfo appInfo = AppInfoManager.getInstance().getAppInfo(OaMessageViewHelper.getSenderId(message));
        if (null != appInfo) {
            this.fromName.setText(appInfo.name);
        }
    }

    /**
     * 加载图片缩略图
     * @param fileName 图片文件名称
     */
    private Bitmap loadThumbnail(Context context, String fileName) {
        Bitmap bitmap = null;
        // A cache hit is returned as stored; only freshly decoded bitmaps are rotated and cached
        // below.
        bitmap = MediaUtil.getBitmapFromCache(fileName, false);
        if (null != bitmap) {
            return bitmap;
        }

        String imageLocalPath = fileName;
        BitmapFactory.Options sampleOptions = null;
        // A name starting with / is treated as a local file path. For example, at a density where
        // 120 dp is 240 px, the sampling target is 240 × 240 = 57600 pixels. The decode reads
        // mediaDownloadUrl, which equals fileName in the only caller, bindData.
        if (fileName.startsWith("/")) {
            //从本地路径获取
            int thumbnailSizePixel = DeviceUtil2.dipToPixel(context, this.thumbnailSize);
            sampleOptions = MediaUtil.buildSampleOptions(fileName, thumbnailSizePixel * thumbnailSizePixel);
            bitmap = downloadBitmap("file://" + mediaDownloadUrl, sampleOptions);
        } else {
            imageLocalPath = MediaUtil.getImageLocalPath(fileName);
            boolean isFileExist = FileUtil.fileExists(imageLocalPath);
            // If the derived local file does not exist yet, bitmap stays null and the method
            // returns null without caching anything.
            if (isFileExist) {
                int thumbnailSizePixel = DeviceUtil2.dipToPixel(context, this.thumbnailSize);
                sampleOptions = MediaUtil.buildSampleOptions(imageLocalPath,
                        thumbnailSizePixel*thumbnailSizePixel);
                bitmap = downloadBitmap("file://" + imageLocalPath, sampleOptions);
            }
        }

        if (bitmap != null) {
            // 根据图片的方向旋转bitmap
            Bitmap newbm = MediaUtil.fixBitmapOrientation(imageLocalPath, bitmap);
            // 将该图片添加到缓存中
            MediaUtil.putBitmapCache(mediaDownloadUrl, newbm);
            return newbm;
        }
        return null;
    }

    /**
     * 设置图片缩略图
     * @param context 上下文实体对象
     * @param bitmap 图片bitmap示例
     */
    private void setThumbnail(Context context, Bitmap bitmap) {
        if (null == bitmap) {
            // Records under this key whether the thumbnail is missing (true) or shown (false);
            // when it is missing the image view is left as it was.
            this.contentArea.setTag(R.id.chat_msg_content_area, true);
            return;
        }

        this.contentArea.setTag(R.id.chat_msg_content_area, false);
        this.contentImageView.setImageBitmap(bitmap);
    }

    /**
     * 按采样参数从地址解码图片，失败时返回null
     */
    private Bitmap downloadBitmap(String url, BitmapFactory.Options options) {
        Bitmap bitmap = null;
        try {
            URLConnection connection = new URL(url).openConnection();
            NetworkUtil.applyHostnameVerifier(connection);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.connect();
            InputStream inputStream = connection.getInputStream();
            ProgressInputStream wrappedStream = null;
            try {
                int contentLength = connection.getContentLength();
                // Wraps the stream with an 8192-byte buffer and the reported content length, which
                // is -1 when the length is unknown.
                wrappedStream = new ProgressInputStream(inputStream, 8192, contentLength);
                bitmap = BitmapFactory.decodeStream(wrappedStream, null, options);
                if (null != bitmap) {
                    LogUtil.i("ImageDownloadedMsgHolder", "loading bitmap, bm.length = %d , bm.width = %d  , bm.heigth = %d",
                            Integer.valueOf(bitmap.getByteCount()), Integer.valueOf(bitmap.getWidth()),
                            Integer.valueOf(bitmap.getHeight()));
                }
            } finally {
                // Both streams are closed in finally, so they are released even when decoding
                // throws.
                if (null != wrappedStream) {
                    wrappedStream.close();
                }
                inputStream.close();
            }
        } catch (Exception e) {
            // Any failure is printed and the method returns null, or returns the bitmap if
            // decoding had already succeeded before the error.
            e.printStackTrace();
        }
        return bitmap;
    }
}
