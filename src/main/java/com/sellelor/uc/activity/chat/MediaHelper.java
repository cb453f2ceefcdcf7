package com.sellelor.uc.activity.chat;

import android.graphics.Bitmap;

import com.sellelor.library.im.media.MediaInfo;
import android.support.annotation.NonNull;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.base.common.DirectoryManager;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.VideoUtil;
import com.sellelor.uc.base.util.FileNameUtil;
import com.sellelor.uc.base.util.FileUtil;
import com.sellelor.uc.base.util.MediaUtil;
import com.sellelor.uc.base.util.VoiceUtil;
import com.sellelor.uc.thrift.ChatMediaType;
import com.sellelor.uc.thrift.DocumentContent;
import com.sellelor.uc.thrift.MediaContent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 聊天相关的多媒体内容帮助类
 */
public class MediaHelper {

    public static MediaContent getVideoContent(String videoPath) {
        return VideoUtil.getMediaInfoOfVideo(videoPath);
    }

    /**
     * 构建图片文件内容{@link MediaContent}
     *
     * @param imgPath 图片路径
     * @return {@link MediaContent}
     */
    public static MediaContent getImageContent(String imgPath) {
        return MediaUtil.buildImageContent(imgPath);
    }

    /**
     * 得到媒体文件大小
     *
     * @param containers 媒体文件容器
     * @return 媒体文件总大小
     */
    public static long getTotalSize(List<MediaInfo> containers) {
        // A null list counts as 0 bytes.
        long totalSize = 0;
        if (containers == null) {
            return 0;
        }
        for (MediaInfo container : containers) {
            // Sums the sizes of the files at info.path.
            totalSize += FileUtil.getFileSize(container.path);
        }
        return totalSize;
    }

    public static long getFileSize(String filePath) {
        return FileUtil.getFileSize(filePath);
    }

    /**
     * 得到媒体文件本地路径
     *
     * @param mediaType 媒体类型
     * @param mediaPath 媒体文件路径
     * @return 得到实际文件路径
     */
    public static String getLocalPath(ChatMediaType mediaType, String mediaPath) {
        // Unknown media types are logged and return null.
        String localPath = null;
        if (mediaType == ChatMediaType.MediaTypeAudio) {
            localPath = VoiceUtil.getVoiceLocalPath(mediaPath);
        } else if (mediaType == ChatMediaType.MediaTypeImage) {
            localPath = MediaUtil.getImageLocalPath(mediaPath, new String[0]);
        } else if (mediaType == ChatMediaType.MediaTypeVideo) {
            localPath = VideoUtil.getVideoLocalPath(mediaPath);
        } else {
            LogUtil.d("MediaHelper", "getLocalPath->unknown mediatype: %s", mediaType);
        }
        return localPath;
    }

    /**
     * 拷贝媒体文件到储存目录
     *
     * @param mediaInfoList 媒体文件容器{@link MediaInfo}
     * @return 媒体内容集合
     */
    public static List<MediaContent> toMediaContentsCopied(CopyOnWriteArrayList<MediaInfo> mediaInfoList) {
        // mediaInfoList must not be null. Images go through MediaUtil.saveImageFile here; an image
        // that could not be saved is logged and left out. The video copy is not checked.
        List<MediaContent> items = new ArrayList<MediaContent>(mediaInfoList.size());
        for (MediaInfo info : mediaInfoList) {
            MediaContent item = new MediaContent();
            item.media_filename = info.fileName;
            item.media_filesize = (int) (info.size);
            // A new name is generated for every item.
            String generateFileName = FileNameUtil.generateName();
            // info.mediaType == 3 marks video, and any other value is treated as image. This is unrelated
            // to the 2 and 3 codes used by MediaCompressTask.
            if (info.mediaType == 3) {// 视频
                item.media_type = ChatMediaType.MediaTypeVideo;// 类型根据实际文件类型生成
                item.media_duration = info.duration;
                // The isSet flags mark the optional Thrift fields as present so they are written.
                item.setMedia_durationIsSet(true);
                String videoFilePath = DirectoryManager.getVideoDir() + generateFileName + ".mp4";
                VideoUtil.saveVideoFile(info.path, videoFilePath);
                item.media_down_url = videoFilePath;
                Bitmap thumbPath = VideoUtil.generateVideoThumb(videoFilePath);
                // Video thumbnails are encoded at quality 10, while image thumbnails use the
                // default encoding.
                item.media_thumb = MediaUtil.encodeThumbBase64Quality(thumbPath, 10);
                item.setMedia_thumbIsSet(true);
            } else {
                item.media_type = ChatMediaType.MediaTypeImage;// 类型根据实际文件类型生成
                String imgFilePath = DirectoryManager.getImageDir() + generateFileName + ".jpg";
                MediaUtil.saveImageFile(info.path, imgFilePath);
                if (!FileUtil.isValidFile(imgFilePath)) {
                    LogUtil.d("MediaHelper", "toMediaContentsCopied -> save %s failed", info.path);
                    continue;
                }
                item.media_down_url = imgFilePath;
                Bitmap thumbPath = MediaUtil.getThumbnail(imgFilePath);
                item.media_thumb = MediaUtil.encodeThumbBase64(thumbPath);
                item.setMedia_thumbIsSet(true);
            }
            items.add(item);
        }
        return items;
    }

    /**
     * 将根据实际媒体文件集合构建{@link MediaContent}集合
     *
     * @param mediaInfoList 媒体文件容器{@link MediaInfo}
     * @return 媒体内容集合
     */
    @NonNull
    public static List<MediaContent> toMediaContents(@NonNull List<MediaInfo> mediaInfoList) {
        List<MediaContent> items = new ArrayList<MediaContent>(mediaInfoList.size());
        for (MediaInfo info : mediaInfoList) {
            MediaContent item = new MediaContent();// 媒体文件实体
            item.media_filename = info.fileName;
            item.media_filesize = (int) (info.size);
            String generateFileName = FileNameUtil.generateName();
            if (info.mediaType == 3) {// 视频
                item.media_type = ChatMediaType.MediaTypeVideo;// 类型根据实际文件类型生成
                item.media_duration = info.duration;
                item.setMedia_durationIsSet(true);

                String videoFilePath = DirectoryManager.getVideoDir() + generateFileName + ".mp4";
                VideoUtil.saveVideoFile(info.path, videoFilePath);
                item.media_down_url = videoFilePath;

                Bitmap thumbPath = VideoUtil.generateVideoThumb(videoFilePath);
                item.media_thumb = MediaUtil.encodeThumbBase64Quality(thumbPath, 10);
                item.setMedia_thumbIsSet(true);
            } else {
                item.media_type = ChatMediaType.MediaTypeImage;// 类型根据实际文件类型生成
                String imgFilePath = DirectoryManager.getImageDir() + generateFileName + ".jpg";
                // If the copy fails, the item is logged and left out of the result.
                if (FileUtil.copyFile(info.path, imgFilePath, false)) {
                    item.media_down_url = imgFilePath;
                    Bitmap thumbPath = MediaUtil.getThumbnail(imgFilePath);
                    item.media_thumb = MediaUtil.encodeThumbBase64(thumbPath);
                } else {
                    LogUtil.d("MediaHelper", "convert2MediaList -> copyFile %s failed", info.path);
                    continue;
                }

                item.setMedia_thumbIsSet(true);
            }
            items.add(item);
        }
        return items;
    }

    /**
     * 将根据实际媒体文件集合构建{@link DocumentContent}集合
     *
     * @param mediaInfoList 媒体文件容器{@link MediaInfo}
     * @return 文件内容集合
     */
    @NonNull
    public static List<DocumentContent> toDocumentContents(@NonNull List<MediaInfo> mediaInfoList) {
        // Files are not copied: down_url is the original path in info.path, and the operator is the
        // current user.
        List<DocumentContent> items = new ArrayList<DocumentContent>(mediaInfoList.size());
        for (MediaInfo info : mediaInfoList) {
            DocumentContent item = new DocumentContent();
            item.setDoc_name(info.fileName);
            item.setDown_url(info.path);
            item.setSize((int) (info.size));
            item.setOperatorid(MyApplication.getInstance().getAppUserId());
            items.add(item);
        }
        return items;
    }
}
