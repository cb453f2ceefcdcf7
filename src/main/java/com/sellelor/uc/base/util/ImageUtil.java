/*
 * Static helpers for loading, shrinking, rotating, saving and encoding images, plus thin wrappers
 * over a FinalBitmap cache and a few screen launches for picking, shooting and cropping photos.
 * Decoding goes through getBitmapOptions, which reads the file's bounds, asks computeSampleSize
 * for a power-of-two or multiple-of-eight sample factor, and returns options ready for the real
 * decode. Decoded bitmaps are then turned upright through readPictureDegree and rotaingImageView
 * before being written as JPEG or encoded as Base64. getMediaInfoOfImage chains these steps to
 * build the MediaContent for an outgoing chat image. The class keeps no state of its own.
 */
package com.sellelor.uc.base.util;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.activity.chat.AlbumsActivity;
import com.sellelor.uc.activity.chat.ImageForWhat;
import com.sellelor.uc.activity.chat.MediaHelper;
import com.sellelor.uc.activity.chat.ShootImagePreviewActivity;
import com.sellelor.uc.activity.contact.ImageForAvatar;
import com.sellelor.uc.activity.settings.ClipPhotoActivity;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.Configuration;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.thrift.ChatMediaType;
import com.sellelor.uc.thrift.MediaContent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import net.tsz.afinal.FinalBitmap;

/**
 * The Class ImageUtil.
 * 
 */
public class ImageUtil {

    private final static String TAG = ImageUtil.class.getSimpleName();

    private static final String IMAGE_FILE_NAME = "faceImage.jpg";

    // 禁止构造实例
    private ImageUtil() {

    }

    /**
     * 保存图像
     * 
     * @param sourcePath 原始路径
     * @param destPath 本地路径
     */
    public static void saveImgFile(String sourcePath, String destPath) {
        // The 921600 cap is passed as maxPixels, so large photos are down-sampled before decoding
        // rather than loaded at full size.
        Bitmap bitmap = BitmapFactory.decodeFile(sourcePath, getBitmapOptions(sourcePath, 921600));
        if (bitmap == null) {
            LogUtil.w(TAG, "saveImgFile->decode failure, sourcePath = %s", sourcePath);
        } else {
            // The EXIF angle is read from sourcePath, the original file, because the JPEG written
            // below carries no orientation tag of its own.
            bitmap = rotaingImageView(sourcePath, bitmap);
            saveImgFile(bitmap, destPath);
        }
    }

    /**
     * 保存图像
     * 
     * @param bitmap 位图
     * @param localPath 本地路径
     */
    public static void saveImgFile(Bitmap bitmap, String localPath) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        baos.reset();
        // Recycles the bitmap after writing, so the caller gives up ownership and must not draw or
        // reuse it after this call.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

        FileUtil.writeBytes(baos.toByteArray(), localPath);
        try {
            baos.close();
            bitmap.recycle();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存图像缩略图
     * 
     * @param thumb 缩略图
     * @param localPath 本地路径
     */
    public static void saveImgThumb(Bitmap thumb, String localPath) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        baos.reset();
        thumb.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        // Only one retry is made: if the quality-100 JPEG is over 5120 bytes it is redone at
        // quality 80, and that result is written even if it is still larger.
        if (baos.size() > 5120) {
            baos.reset();
            thumb.compress(Bitmap.CompressFormat.JPEG, 80, baos);
        }

        FileUtil.writeBytes(baos.toByteArray(), localPath);
        try {
            baos.close();
            // Like saveImgFile, this recycles the bitmap it was given, so the caller must not use
            // it afterwards.
            thumb.recycle();
        } catch (IOException e) {
            LogUtil.e(TAG, "saveImgThumb->exception:%s", e.getMessage());
        }
    }

    /**
     * 根据本地文件路径或下载地址删除图像文件
     * 
     * @param imgPath 图像路径
     */
    public static void delImgFile(String imgPath) {
        if (imgPath != null) {
            // A leading slash marks an absolute local path; anything else is treated as a download
            // URL and mapped to the same MD5-named file that getImageLocalPath builds.
            if (imgPath.startsWith("/")) {
                FileUtil.deleteFile(imgPath);
            } else {
                FileUtil.deleteFile(Configuration.getUserImageDirectoryPath()
                        + UniqueKeyUtil.generateMD5(imgPath) + ".jpg");
            }
        }
    }

    /**
     * 判断是否是图像文件
     * 
     * @param filePath 文件路径
     * @return 图像文件则true, 否则false
     */
    public static boolean isImg(String filePath) {
        return MediaType.isImageFileType(filePath);
    }

    /**
     * 压缩图片
     * 
     * 
     * @param imgPath 图像路径
     * @return Bitmap 位图(压缩后)
     */
    public static Bitmap compressImg(String imgPath) {
        // Returns a down-sampled but unrotated bitmap, or null if the file cannot be decoded.
        return BitmapFactory.decodeFile(imgPath, getBitmapOptions(imgPath, 921600));
    }

    /**
     * 根据图像生成媒体缩略图信息
     * 
     * @param context android上下文
     * @param mediaID 媒体ID
     * @param mediaType 媒体类型
     * @return Bitmap 位图(缩略图)
     */
    public static Bitmap generateMediaThumb(Context context, int mediaID, int mediaType) {
        Bitmap thumb;

        // The value 3 picks the video thumbnail store; every other value is looked up in the image
        // store. Either call may return null when no thumbnail exists for the ID.
        if (mediaType == 3) {// 生成视频缩略图
            thumb = MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(),
                    mediaID,
                    MediaStore.Video.Thumbnails.MICRO_KIND,
                    null);
        } else {// 生成图像缩略图
            thumb = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(),
                    mediaID,
                    MediaStore.Images.Thumbnails.MICRO_KIND,
                    null);
        }

        return thumb;
    }

    /**
     * 将图片压缩成缩略图并旋转正确
     * 
     * @param imgPath 图像路径
     * 
     * @return Bitmap 位图(缩略图)
     */
    public static Bitmap generateImgThumb(String imgPath) {
        int maxPixels = 200 * 200;

        // Because inJustDecodeBounds is false here, the decode writes the down-sampled size back
        // into outWidth and outHeight, so the sizes below are those of sourceBitmap, not of the
        // file.
        BitmapFactory.Options decodeOptions = getBitmapOptions(imgPath, maxPixels);
        Bitmap sourceBitmap = BitmapFactory.decodeFile(imgPath, decodeOptions);

        Bitmap thumb = null;
        int thumbWidth = 200;
        int thumbHeight = 200;
        // The longer side is fixed at 200 and the shorter side scaled to match but never below 80.
        // Example: a 300x3000 file is sampled by 8 to 37x375; the height branch gives ratio
        // 200/375, tempWidth 19, so the target is 80x200.
        if (decodeOptions.outHeight > 0 && decodeOptions.outWidth > 0) {
            if (decodeOptions.outHeight > decodeOptions.outWidth) {
                thumbHeight = 200;
                float ratio = (float) thumbHeight / decodeOptions.outHeight;
                int tempWidth = (int) (decodeOptions.outWidth * ratio);
                thumbWidth = Math.max(80, tempWidth);
            } else {
                thumbWidth = 200;
                float ratio = (float) thumbWidth / decodeOptions.outWidth;
                int tempHeight = (int) (decodeOptions.outHeight * ratio);
                thumbHeight = Math.max(80, tempHeight);
            }
        }
        // Only a bitmap larger than the target is cut down; ThumbnailUtils scales it and
        // centre-crops it to the target size (80x200 in the example). A smaller one, such as
        // 166x125 from a 4000x3000 photo sampled by 24, is kept as decoded.
        if (decodeOptions.outHeight > thumbHeight || decodeOptions.outWidth > thumbWidth) {
            if (sourceBitmap != null) {
                thumb = ThumbnailUtils.extractThumbnail(sourceBitmap, thumbWidth, thumbHeight);
                if (sourceBitmap != null) {
                    sourceBitmap.recycle();// 回收原图片,优化内存占用
                }
            }
        } else {
            thumb = sourceBitmap;
        }
        // Rotation runs last, on the small bitmap, so turning it is cheap; a null thumb passes
        // through as null.
        thumb = rotaingImageView(imgPath, thumb);
        
        return thumb;
    }

    /**
     * 根据图像媒体信息(文件名、缩略图、图像大小、类型)
     * 
     * @param imgPath 图像路径
     * @return MediaContent 媒体内容
     */
    public static MediaContent getMediaInfoOfImage(String imgPath) {
        String fileKey = UniqueKeyUtil.generateRandomUUID();
        String destFile = Configuration.getUserImageDirectoryPath() + fileKey + ".jpg";

        MediaContent content = new MediaContent();

        // The down-sampled, upright copy is written first so the thumbnail, the size and the down
        // URL all describe the stored copy rather than the original file.
        saveImgFile(imgPath, destFile);// 保存到私有目录下
        // The thumbnail is read back from destFile; that copy has no EXIF orientation, so the
        // rotation already applied is not applied a second time.
        String base64Thumb = convertThumbToBase64Data(generateImgThumb(destFile));

        content.media_type = ChatMediaType.MediaTypeImage;
        content.media_down_url = destFile;// 保存到私有目录下的地址
        content.media_thumb = base64Thumb;
        content.media_filesize = (int) FileUtil.getFileSize(destFile);
        // If imgPath has no separator, lastIndexOf gives -1 and the whole path becomes the file
        // name.
        content.media_filename = imgPath.substring(imgPath.lastIndexOf(File.separatorChar) + 1);

        content.setMedia_thumbIsSet(true);
        content.setMedia_filenameIsSet(true);

        return content;
    }

    /**
     * 保存图像到相机目录
     * 
     * @param context android上下文
     * @param mPath 图像路径
     * @return ReturnMessage
     */
    public static ReturnMessage saveToDCIM(Context context, String mPath) {
        ReturnMessage rm = new ReturnMessage();

        // The error codes map to checks: 203 for an empty or missing source, 202 for unmounted
        // external storage, 201 for too little free space in the camera folder, -1 for a failed
        // copy, and 0 for success with the target path in body.
        if (!TextUtils.isEmpty(mPath) && FileUtil.fileExists(mPath)) {
            if (!DeviceUtil2.isExternalStorageMounted()) {
                rm.errorCode = 202;
            } else {
                String mediaDir = Environment.getExternalStorageDirectory().toString() + "/DCIM/Camera";
                long needSpace = MediaHelper.getFileSize(mPath);
                if (!DeviceUtil2.isPathHasSpace(mediaDir, needSpace)) {
                    rm.errorCode = 201;
                } else {
                    String fileName = mPath.substring(mPath.lastIndexOf(File.separatorChar) + 1);
                    String mediaPath = mediaDir + "/" + fileName;
                    FileUtil.createDir(mediaDir);

                    // A file of the same name and byte size in the camera folder counts as already
                    // saved; it is not copied again or re-announced to the gallery.
                    if (FileUtil.fileExists(mediaPath) && FileUtil.getFileSize(mediaPath) == FileUtil.getFileSize(mPath)) {
                        rm.errorCode = 0;
                        rm.body = mediaPath;
                    } else {
                        boolean result = FileUtil.copyFile(mPath, mediaPath, false);
                        if (result) {
                            // After a successful copy the new file is announced to the gallery so
                            // it shows up in photo apps.
                            DeviceUtil2.galleryAddMedia(context, mediaPath);
                            rm.errorCode = 0;
                            rm.body = mediaPath;
                        } else {
                            rm.errorCode = -1;
                        }
                    }
                }
            }
        } else {
            rm.errorCode = 203;
        }

        return rm;
    }

    /**
     * 复制图像到系统剪切板
     * 
     * @param imgPath 图像路径
     */
    public static void copyImgToClipboard(String imgPath) {
        ClipboardManager clipMgr = (ClipboardManager) MyApplication.getInstance().getSystemService(
                Context.CLIPBOARD_SERVICE);
        // Copies the path string as plain text, not the image data itself.
        clipMgr.setText(imgPath);
    }

    /**
     * 从资源从中获取位图
     * 
     * @param context android上下文
     * @param resID 资源ID
     * @return BitmapDrawable 位图
     */
    public static BitmapDrawable getBitmapFromResource(Context context, int resID) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resID);
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * 回收位图
     * 
     * @param bd BitmapDrawable
     */
    public static void recycleBitmapDrawable(BitmapDrawable bd) {
        /* 将BitmapDrawable的CallBack置空, 方便垃圾回收器回收 */
        bd.setCallback(null);
        Bitmap bitmap = bd.getBitmap();
        if (bitmap != null) {
            // The isRecycled check makes a second call on the same drawable harmless.
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    /**
     * 从一个Drawable获取位图
     * 
     * @param drawable 资源
     * @return Bitmap 位图
     */
    public static Bitmap getBitmapFromDrawable(Drawable drawable) {
        // 取 drawable 的长宽
        int w = drawable.getIntrinsicWidth();
        // The bitmap takes the drawable's intrinsic size, so the drawable must report a positive
        // width and height.
        int h = drawable.getIntrinsicHeight();

        // 取 drawable 的颜色格式
        Bitmap.Config config = (drawable.getOpacity() != PixelFormat.OPAQUE) ? Bitmap.Config.ARGB_8888
                : Bitmap.Config.RGB_565;

        // 建立对应 bitmap
        Bitmap bitmap = Bitmap.createBitmap(w, h, config);

        // 建立对应 bitmap 的画布
        Canvas canvas = new Canvas(bitmap);
        // Without bounds the drawable would not know where to paint, so the new bitmap would stay
        // blank.
        drawable.setBounds(0, 0, w, h);

        // 把 drawable 内容画到画布中
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * 保存用户头像
     * 
     * @param bitmap 位图
     * @param localPath 本地路径
     */
    public static void saveAvatarToLocalPath(Bitmap bitmap, String localPath) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

        // PNG is lossless, so the quality argument has no effect; unlike saveImgFile the bitmap is
        // not recycled, and the caller keeps ownership.
        FileUtil.writeBytes(baos.toByteArray(), localPath);
    }

    /**
     * 显示图片
     * 
     * @param imageView 视图
     * @param uri 地址
     */
    public static void displayImage(View imageView, String uri) {
        // Loading, caching and placeholders are left to the shared FinalBitmap from AppFactory;
        // this method adds no logic of its own.
        FinalBitmap finalBitmap = AppFactory.getFinalDb();
        finalBitmap.display(imageView, uri);
    }

    /**
     * 显示图片
     * 
     * @param imageView 视图
     * @param uri 地址
     * @param loadingBitmap 加载位图
     * @param loadFailBitmap 加载失败位图
     */
    public static void displayImage(View imageView, String uri, Bitmap loadingBitmap, Bitmap loadFailBitmap) {
        AppFactory.getFinalDb().display(imageView, uri, loadingBitmap, loadFailBitmap);
    }

    /**
     * 添加图片到缓存
     * 
     * @param url 访问地址
     * @param localPath 本地路径
     */
    public static void addImageToCache(String url, String localPath) {
        // The file's bytes are stored under the URL key, so later display calls for that URL can
        // be served from the disk cache.
        AppFactory.getFinalDb().addToDiskCache(url, FileUtil.readBytes(localPath));
    }

    /**
     * 添加图片到缓存
     * 
     * @param url 访问地址
     * @param bitmap 位图
     */
    public static void addImageToCache(String url, Bitmap bitmap) {
        AppFactory.getFinalDb().addToMemoryCache(url, bitmap);
    }

    /**
     * 从缓存中获取
     * 
     * @param url 访问地址
     * @param isInDiskCache 是否仅从磁盘缓存
     */
    public static Bitmap getBitmapFromCache(String url, boolean isInDiskCache) {
        FinalBitmap finalBitmap = AppFactory.getFinalDb();
        // False limits the lookup to memory; true uses the library's general cache lookup.
        return isInDiskCache ? finalBitmap.getBitmapFromCache(url) : finalBitmap.getBitmapFromMemoryCache(url);
    }

    /**
     * 根据图片下载地址获取图片的本地路径地址
     * 
     * @param imageUrl 下载地址
     * @return 本地路径
     */
    public static String getImageLocalPath(String imageUrl) {
        String localPath = null;
        // The same MD5 naming is used by delImgFile, so a path built here can be deleted through
        // the URL; null comes back when no key can be made.
        String imageKey = UniqueKeyUtil.generateMD5(imageUrl);
        if (!TextUtils.isEmpty(imageKey)) {
            localPath = Configuration.getUserImageDirectoryPath() + imageKey + ".jpg";
        } else {
            LogUtil.w(TAG, "getImageLocalPath->invalid param of downUrl is null");
        }

        return localPath;
    }

    /**
     * 获取位图选项
     * 
     * @param filePath 文件路径
     * @param maxPixels 最大像素
     * @return BitmapFactory.Options 位图工厂选项
     */
    public static BitmapFactory.Options getBitmapOptions(String filePath, int maxPixels) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // First pass reads only the size; the options are then reused with the computed sample
        // size and inJustDecodeBounds reset, so the caller can decode with them directly.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        options.inSampleSize = computeSampleSize(options, maxPixels);
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inJustDecodeBounds = false;

        return options;
    }

    /**
     * 计算采样大小
     * 
     * @param options 位图工厂选项
     * @param maxNumOfPixels 最大像素数目
     * @return 采样大小
     */
    public static int computeSampleSize(BitmapFactory.Options options, int maxNumOfPixels) {
        int roundedSize;
        double w = options.outWidth;
        double h = options.outHeight;
        // The factor is the square root of the pixel ratio, rounded up. Example: 4000x3000 against
        // 921600 gives 12,000,000 / 921600 ≈ 13.02, sqrt ≈ 3.61, so 4. A limit of zero or less
        // means no down-sampling.
        int initialSize = (maxNumOfPixels <= 0) ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        // Factors up to 8 are raised to the next power of two (4 stays 4, 5 becomes 8); larger
        // ones are rounded up to a multiple of 8, so 18 becomes (18+7)/8*8 = 24.
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }

        return roundedSize;
    }

    /**
     * 根据Base64数据获取缩略图
     * 
     * @param dataInBase64 base64数据
     * @return Bitmap 位图
     */
    public static Bitmap getThumbFromBase64Data(String dataInBase64) {
        Bitmap bm = null;
        // Empty or null input returns null without decoding.
        if (TextUtils.isEmpty(dataInBase64)) return bm;
        try {
            byte[] decodedString = Base64.decode(dataInBase64, Base64.DEFAULT);
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length, opt);
            
            int width, height;
            // The longer side is set to IMAGE_WIDTH_THUMB and the shorter one scaled to match with
            // integer division, which keeps the aspect ratio but truncates fractions.
            if (opt.outWidth >= opt.outHeight) {
                width = Constants.IMAGE_WIDTH_THUMB;
                height = opt.outHeight * width / opt.outWidth;
            } else {
                height = Constants.IMAGE_WIDTH_THUMB;
                width = opt.outWidth * height / opt.outHeight;
            }
            opt.inJustDecodeBounds = false;
            // The full decode reuses opt with bounds-only turned off; the bitmap is then rescaled
            // to the computed size without filtering.
            bm = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length, opt);
            if (bm != null) {
                bm = Bitmap.createScaledBitmap(bm, width, height, false);
            }
        } catch (IllegalArgumentException e) {
            LogUtil.e(TAG, "getThumbFromBase64Data->exception", e);
        }

        return bm;
    }

    /**
     * 转换图像缩略图为Base64数据
     * 
     * @param thumb 图像缩略图
     * @return String base64数据
     */
    public static String convertThumbToBase64Data(Bitmap thumb) {
        String thumbBase64Data = null;
        if (thumb == null) {
            LogUtil.e(TAG, "convertThumbToBase64Data->param of thumb is null");
            return thumbBase64Data;
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        baos.reset();
        thumb.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        // One retry only: the quality-60 result is encoded even if it is still over the limit.
        if (baos.size() > 5120) {// 超过5KB，则以60%的质量重新压缩
            baos.reset(); // 重置baos即清空baos
            thumb.compress(Bitmap.CompressFormat.JPEG, 60, baos);
        }
        thumbBase64Data = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);

        return thumbBase64Data;
    }

    @SuppressWarnings("unused")
    private Bitmap generateNewMsgNumIcon(Context context, Bitmap icon, int newMsgNum) {
        int iconSize = (int) context.getResources().getDimension(android.R.dimen.app_icon_size);
        LogUtil.d(TAG, "generateNewMsgNumIcon->the icon size is " + iconSize);

        //创建联系人图标
        Bitmap contactIcon = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(contactIcon);
        Paint iconPaint = new Paint();
        iconPaint.setDither(true);
        iconPaint.setFilterBitmap(true);
        Rect src = new Rect(0, 0, icon.getWidth(), icon.getHeight());
        Rect dst = new Rect(0, 0, iconSize, iconSize);
        canvas.drawBitmap(icon, src, dst, iconPaint);

        //创建未读数图标
        Paint countPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        countPaint.setColor(Color.RED);
        countPaint.setTextSize(20);
        countPaint.setTypeface(Typeface.DEFAULT_BOLD);
        canvas.drawText(String.valueOf(newMsgNum), iconSize - 18, 25, countPaint);

        return contactIcon;
    }
    
    public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
        if (bitmap != null) {
            // 旋转图片 动作
            Matrix matrix = new Matrix();
            matrix.postRotate(angle);
            LogUtil.d(TAG, "rotaingImageView->angle2=" + angle);
            // 创建新的图片
            Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            bitmap = resizedBitmap;
        }
        return bitmap;
    }
    
    public static Bitmap rotaingImageView(String imagePath, Bitmap bitmap) {
        Bitmap returnBmp = bitmap;
        // 读取图片的旋转角度
        int angle = readPictureDegree(imagePath);
        // Only a positive angle triggers rotation; a normal orientation or an unreadable file
        // gives 0 and the same bitmap comes back.
        if (angle > 0 && bitmap != null) {
            returnBmp = rotaingImageView(angle,bitmap);
        }
        return returnBmp;
    }
    
    /**
     * 读取图片属性：旋转的角度
     * @param path 图片绝对路径
     * @return degree旋转的角度
     */
    public static int readPictureDegree(String path) {
        int degree  = 0;
        try {
                ExifInterface exifInterface = new ExifInterface(path);
                int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);
                // Only the three plain rotation tags are mapped; mirrored or transposed
                // orientations fall through and count as 0 degrees.
                switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                        degree = 90;
                        break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                        degree = 180;
                        break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                        degree = 270;
                        break;
                }
        } catch (IOException e) {
                e.printStackTrace();
        }
        return degree;
    }
    
    /**
     * Perform crop of photo.
     */
    public static void doCropPhoto(Activity context, String path) {
        final Intent intent = new Intent(context, ClipPhotoActivity.class);
        intent.putExtra("extra_file_name", path);
        // The result arrives in the calling activity's onActivityResult with request code 7;
        // ClipPhotoActivity reads the path from the extra_file_name key.
        context.startActivityForResult(intent, 7);// 裁切照片
    }
    
    /**
     * Perform preview of PHOTO.
     */
    public static void doPreviewPhone(Activity context, String curShootFileName) {
        final Intent videoPreIntent = new Intent(context, ShootImagePreviewActivity.class);
        videoPreIntent.putExtra("extra_file_path", curShootFileName);
        // The preview result comes back with request code 5, and the shot's path is passed under
        // extra_file_path.
        context.startActivityForResult(videoPreIntent, 5);
    }
    
    /**
     * Perform crop of photo.
     */
    public static void doCropPhoto(Activity context, Bitmap bitmap) {
        // 启动裁剪程序。
        final Intent intent = new Intent(context, ClipPhotoActivity.class);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] byteArray = stream.toByteArray();
        // The cropper gets the image as PNG bytes under the data key instead of as a path, with
        // the same request code 7 as the path overload.
        intent.putExtra("data", byteArray);
        context.startActivityForResult(intent, 7);// 裁切照片
    }
    
    /**
     * Perform choose photo.
     */
    public static void choosePhoto(Activity context) {
        // go to select photo
        final Intent intent = new Intent(context, AlbumsActivity.class);
        // The album screen is opened for images, with an ImageForAvatar marking what the choice is
        // for; the pick returns with request code 8.
        intent.putExtra("extra_media_type", 1);
        final ImageForWhat imageForAvatar = new ImageForAvatar();
        intent.putExtra("extra_image_for_what", imageForAvatar);
        context.startActivityForResult(intent, 8);// 从相册中选择
    }
    
    /**
     * Perform take photo.
     */
    public static void takePhoto(Activity context, String fileName) {
        final Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Without mounted external storage no output file is given, so the camera app returns only
        // a small bitmap in the result data instead of writing to fileName.
        if (DeviceUtil2.isExternalStorageMounted()) {
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(fileName)));
        }
        context.startActivityForResult(cameraIntent, 2);// 拍照获取图片
    }
    
    
}
