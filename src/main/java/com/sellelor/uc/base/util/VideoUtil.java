/*
 * Handles local video files for chat messages. It copies videos into the user's video directory,
 * names cached downloads by an MD5 of their URL, and builds thumbnails. It also fills a
 * MediaContent record with path, thumbnail, name, duration and size, and exports copies to the
 * public camera folder. Thumbnails come from ThumbnailUtils first and fall back to a frame grabbed
 * by MediaMetadataRetriever. getVideoLocalPath and delVideoFile use the same <md5>.mp4 naming, so
 * a file found by one is deleted by the other.
 */
package com.sellelor.uc.base.util;

import android.content.ClipboardManager;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.base.common.Configuration;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.thrift.ChatMediaType;
import com.sellelor.uc.thrift.MediaContent;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 视频工具类
 * 
 */
public class VideoUtil
{
    private static final String TAG = VideoUtil.class.getSimpleName();
    
    private VideoUtil()
    {
        
    }
    
    /**
     * <p>本地持久化存在视频文件<p>
     * @param sourceFile
     * @param destFile
     */
    public static void saveVideoFile(String sourceFile, String destFile)
    {
        FileUtil.copyFile(sourceFile, destFile, false);
    }
    
    /**
     * <p>本地持久化存在视频文件删除<p>
     * @param videoPath
     */
    public static void delVideoFile(String videoPath)
    {
        if (videoPath != null)
        {
            // A leading slash marks an absolute local path, which is deleted as given. Any other
            // value is treated as a download URL and mapped to its cached file.
            if (videoPath.startsWith("/"))
            {
                FileUtil.deleteFile(videoPath);
            }
            else
            {
                FileUtil.deleteFile(Configuration.getUserVideoDirectoryPath()
                    + UniqueKeyUtil.generateMD5(videoPath) + ".mp4");
            }
        }
    }
    
    /**
     * <p>下载视频文件<p>
     * @param is
     * @param destVideoPath
     */
    public static void downloadVideoFile(InputStream is, String destVideoPath)
    {
        
    }
    
    /**
     * <p>上传视频文件<p>
     * @param videoPath
     * @param os
     */
    public static void uploadVideoFile(String videoPath, OutputStream os)
    {
        
    }
    
    /**
     * 判断指定文件路径是否为视频类型
     * @param filePath
     * @return
     */
    public static boolean isVideo(String filePath)
    {
        return MediaType.isVideoFileType(filePath);
    }
    
    /**
     * <p>根据当前规则，压缩视频<p>
     * @param origicanlPath
     * @return 压缩视频的路径
     */
    public static String compressVideo(String origicanlPath)
    {
        return null;
    }
    
    /**
     * <p>根据视频路径生成视频缩略图<p>
     * @param videoPath
     * @return 视频缩略图
     */
    public static Bitmap generateVideoThumb(String videoPath)
    {
        Bitmap bmp = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
        // createVideoThumbnail gives null when it cannot decode the file; the code then grabs a
        // frame itself.
        if (bmp == null)
        {
            Bitmap sourceBmp = generateVideoSnapShot(videoPath);
            if (sourceBmp != null)
            {
                // Scales and centre-crops the frame to 100x100, then recycles the full-size frame.
                bmp = ThumbnailUtils.extractThumbnail(sourceBmp, 100, 100);
                sourceBmp.recycle();
            }
        }
        
        return bmp;
    }
    
    /**
     * <p>进行视频截图操作</p>
     * @param videoPath
     * @return 视频快照
     */
    public static Bitmap generateVideoSnapShot(String videoPath)
    {
        Bitmap bmp = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try
        {
            // Errors from an unreadable path or format are logged, and null is returned.
            retriever.setDataSource(videoPath);
            bmp = retriever.getFrameAtTime();
        } catch (Exception e)
        {
            LogUtil.e(TAG, "exception", e);
        }
        finally
        {
            try
            {
                // Releases the retriever's native resources on both the success and the failure
                // path.
                retriever.release();
            } catch (Exception ex)
            {
                // 释放失败时忽略
            }
        }
        return bmp;
    }
    
    /**
     * <p>将视频路径复制到剪切板</p>
     * @param videoPath
     */
    public static void copyVideoToClipboard(String videoPath)
    {
        ClipboardManager clipMgr =
            (ClipboardManager)MyApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
        // Replaces the clipboard content with the path as plain text.
        clipMgr.setText(videoPath);
    }
    
    /**
     * <p>根据视频路径，获取Thrift 数据视频对象</p>
     * <p>本地路径存放在media_down_url</p>
     * @param videoPath
     * @return
     */
    public static MediaContent getMediaInfoOfVideo(String videoPath)
    {
        MediaContent media = new MediaContent();
        media.media_type = ChatMediaType.MediaTypeVideo;
        // 保存文件到本地
        String key = UniqueKeyUtil.generateRandomUUID();
        String videoDirPath = Configuration.getUserVideoDirectoryPath();
        String filePath = videoDirPath + key + ".mp4";
        VideoUtil.saveVideoFile(videoPath, filePath);
        // Here media_down_url holds the path of the local copy, not a remote URL.
        media.media_down_url = filePath;
        // 生成缩略图
        Bitmap thumb = VideoUtil.generateVideoThumb(videoPath);
        media.media_thumb = ImageUtil.convertThumbToBase64Data(thumb);
        media.setMedia_thumbIsSet(true);
        media.setMedia_durationIsSet(true);
        media.setMedia_filenameIsSet(true);
        // 获取文件名、文件大小和视频时长
        Cursor cursor =
            MyApplication
                .getInstance()
                .getContentResolver()
                .query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[] {MediaStore.Video.Media.DISPLAY_NAME,
                    MediaStore.Video.Media.DURATION, MediaStore.Video.Media.SIZE},
                    MediaStore.Video.Media.DATA + "=?", new String[] {videoPath}, null);
        try
        {
            // MediaStore is matched on its DATA column equal to the path. A file not indexed there
            // leaves the cursor empty, and the fallback reads the file with
            // MediaMetadataRetriever.
            if (cursor != null && cursor.moveToFirst())
            {
                media.media_filename = cursor.getString(0);
                // Duration comes in milliseconds and is cut to whole seconds, e.g. 65432 ms gives
                // 65.
                media.media_duration = cursor.getInt(1) / 1000;
                media.media_filesize = (int)cursor.getLong(2);
            }
            else
            {
                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                try
                {
                    mmr.setDataSource(videoPath);
                    // The fallback filename is the embedded title metadata, which is null for
                    // files without a title.
                    media.media_filename = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
                    media.media_duration =
                        StringUtil.parseStringToInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000;
                    media.media_filesize = (int)FileUtil.getFileSize(videoPath);
                }
                finally
                {
                    try
                    {
                        mmr.release();
                    } catch (Exception ex)
                    {
                        // 释放失败时忽略
                    }
                }
            }
        }
        finally
        {
            // The cursor is closed on both the MediaStore and the fallback path.
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return media;
    }
    
    /**
     * 保存视频到手机公共文件夹
     * 
     * @param mPath 视频路径
     * @return
     */
    public static String saveToDCIM(Context context, String mPath)
    {
        // The name is the text after the last separator, and ".mp4" is added when missing, checked
        // case-insensitively. For example, "/x/clip" becomes "clip.mp4" and "/x/A.MP4" stays as
        // is.
        String name = mPath.substring(mPath.lastIndexOf(File.separatorChar) + 1);
        String fileName = name;
        if (!fileName.toLowerCase().endsWith(".mp4".toLowerCase()))
        {
            fileName = fileName + ".mp4";
        }
        String savePath = Environment.getExternalStorageDirectory().toString() + "/DCIM/Camera/" + fileName;
        
        // Copies only when no file of that name exists or the sizes differ. A file with the same
        // name and size is kept as the same video, and the path is returned in both cases.
        if (!FileUtil.fileExists(savePath)
            || FileUtil.getFileSize(savePath) != FileUtil.getFileSize(mPath))
        {
            FileUtil.copyFile(mPath, savePath, false);
            DeviceUtil2.galleryAddMedia(context, savePath);
        }
        return savePath;
    }
    
    public static String getVideoLocalPath(String downUrl)
    {
        // A null or empty downUrl gives a null MD5, so null is returned and a warning is logged.
        String md5 = UniqueKeyUtil.generateMD5(downUrl);
        String filePath = null;
        if (!TextUtils.isEmpty(md5))
        {
            filePath = Configuration.getUserVideoDirectoryPath() + md5 + ".mp4";
        }
        else
        {
            LogUtil.w(TAG, "getVideoLocalPath->invalid param of downUrl is null");
        }
        return filePath;
    }
    
}
