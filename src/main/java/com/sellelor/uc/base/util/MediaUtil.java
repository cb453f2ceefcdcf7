/*
 * Decodes, downsamples, rotates, crops and re-encodes images for chat media, and hands them to
 * files, to the FinalBitmap memory and disk cache reached through AppFactory, to Base64 thumbnail
 * strings, or to activities started for a result. Most file decoding goes through
 * buildSampleOptions, which reads the bounds first and lets computeInSampleSize pick a sample size
 * that brings the pixel count near a budget. fixBitmapOrientation then applies the EXIF rotation.
 * buildImageContent chains these steps: it saves a downsampled, rotated JPEG copy, builds a
 * thumbnail from that copy, Base64-encodes it and fills a MediaContent. The start methods only
 * build intents, and their results come back under request codes 2, 5, 7 and 8.
 */
package com.sellelor.uc.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.sellelor.common.baselib.util.BaseDeviceUtils;
import com.sellelor.uc.activity.chat.AlbumsActivity;
import com.sellelor.uc.activity.chat.MediaHelper;
import com.sellelor.uc.activity.chat.ShootImagePreviewActivity;
import com.sellelor.uc.activity.contact.ImageForAvatar;
import com.sellelor.uc.activity.settings.ClipPhotoActivity;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.DirectoryManager;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.biz.emojis.Expression;
import com.sellelor.uc.thrift.ChatMediaType;
import com.sellelor.uc.thrift.MediaContent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import net.tsz.afinal.bitmap.core.BitmapScaleConfig;
import net.tsz.afinal.bitmap.core.BitmapScaleConfig.AlignType;
import net.tsz.afinal.bitmap.core.BitmapScaleConfig.ScaleType;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * @description 图片操作类
 */
public class MediaUtil {

  private static final String TAG = "MediaUtil";

  /**
   * Fallback JPEG quality, used when a thumbnail at quality 100 exceeds THUMB_MAX_SIZE or when a
   * caller passes a quality of zero or less.
   */
  private static final int THUMB_DEFAULT_QUALITY = 60;
  /**
   * Byte limit of 5120 for an encoded thumbnail, checked once before re-encoding at lower quality.
   */
  private static final int THUMB_MAX_SIZE = 1024 * 5;
  /**
   * Pixel-count budget of 921600 for saved images, not a byte size; it is passed to
   * buildSampleOptions as sizeSuggest.
   */
  private static final int IMAGE_MAX_SIZE = 1280 * 720;

  private MediaUtil() {
  }

  /**
   * @param srcFilePath 源文件路径
   * @param dstFilePath 目标文件路径
   */
  public static void saveImageFile(String srcFilePath, String dstFilePath) {
    // A 4000x3000 source gives 12000000 / 921600 ≈ 13.02, whose square root rounds up to 4, so it
    // decodes at about 1000x750.
    Bitmap bmp = BitmapFactory.decodeFile(srcFilePath, buildSampleOptions(srcFilePath, IMAGE_MAX_SIZE));
    if (bmp == null) {
      LogUtil.d(TAG, "saveImgFile->decode failure, sourcePath = %s", srcFilePath);
      return;
    }
    // The bitmap is rotated from the source file's EXIF before writing, because the written JPEG
    // carries only pixels; saveBitmapAsJpeg recycles whatever bitmap it receives.
    saveBitmapAsJpeg(fixBitmapOrientation(srcFilePath, bmp), dstFilePath);
  }

  /**
   * @param bmp     图片
   * @param dstPath 目标文件路径
   */
  public static void saveBitmapAsJpeg(Bitmap bmp, String dstPath) {
    // Encodes fully in memory at quality 100 and then writes the bytes in one call to FileUtil.
    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
    byteArrayOutputStream.reset();
    bmp.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);

    FileUtil.writeBytes(byteArrayOutputStream.toByteArray(), dstPath);

    try {
      byteArrayOutputStream.close();
      // Recycles the caller's bitmap, so it must not be used after this call.
      bmp.recycle();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * @param filePath 文件路径
   */
  public static void deleteImageFile(String filePath) {
    if (filePath == null) {
      return;
    }

    // Absolute paths are deleted as given; any other string is treated as a download URL and
    // mapped to its cached name in the image directory with ".jpg", the same mapping
    // getImageLocalPath uses by default.
    if (filePath.startsWith("/")) {
      FileUtil.deleteFile(filePath);
    } else {
      FileUtil.deleteFile(DirectoryManager.getImageDir() + FileNameUtil.fromUrl(filePath) + ".jpg");
    }
  }

  /**
   * 本地图片路径是否有效
   *
   * @param localPath
   * @return
   */
  public static boolean isValidImagePath(String localPath) {
    // Judges only the path's file type through MediaType; it does not check that the file exists.
    return MediaType.isImageFileType(localPath);
  }

  /**
   * 获取图片的缩略图
   */
  public static Bitmap getThumbnail(String originPath) {
    return decodeScaledThumbnail(originPath, 200, 200);
  }

  public static Bitmap decodeScaledThumbnail(String originPath, int targetWidth, int targetHeight) {
    // Only negative sizes fall back to 200; a zero size passes through and, through a zero pixel
    // budget, decodes at sample size 1.
    if (targetWidth < 0) {
      targetWidth = 200;
    }
    if (targetHeight < 0) {
      targetHeight = 200;
    }

    // The budget is the target area, so the decoded bitmap is already close to the thumbnail size
    // before the exact extraction below.
    BitmapFactory.Options opt = buildSampleOptions(originPath, targetWidth * targetHeight);

    Bitmap thumb = BitmapFactory.decodeFile(originPath, opt);

    // After a real decode, outWidth and outHeight describe the sampled bitmap, so the aspect fit
    // below works on decoded sizes; a failed decode leaves them non-positive and skips the fit.
    if (opt.outHeight > 0 && opt.outWidth > 0) {
      // The longer side keeps its target and the other side follows the aspect ratio, with a floor
      // of 80: a decoded 300x600 with a 200x200 target gives scale 200/600 and width max(80, 100)
      // = 100, so the target becomes 100x200.
      if (opt.outHeight > opt.outWidth) {
        float scale = (float) (targetHeight) / opt.outHeight;
        targetWidth = Math.max(80, (int) (opt.outWidth * scale));
      } else {
        float scale = (float) (targetWidth) / opt.outWidth;
        targetHeight = Math.max(80, (int) (opt.outHeight * scale));
      }
    }

    // 生成缩略图
    if (opt.outHeight > targetHeight || opt.outWidth > targetWidth) {
      // Extraction only runs when the decoded bitmap exceeds the target on some side; smaller
      // bitmaps are returned unchanged. The intermediate bitmap is recycled once the extracted
      // copy exists.
      if (thumb != null) {
        Bitmap origin = thumb;
        thumb = ThumbnailUtils.extractThumbnail(origin, targetWidth, targetHeight);
        origin.recycle();
      }
    }

    // 修正图片的方向
    thumb = fixBitmapOrientation(originPath, thumb);
    return thumb;
  }

  /**
   * Decodes near 40000 pixels with no rotation and no exact sizing.
   */
  public static Bitmap decodeSmallBitmap(String filePath) {
    BitmapFactory.Options opt = buildSampleOptions(filePath, 200 * 200);
    return BitmapFactory.decodeFile(filePath, opt);
  }

  /**
   * Checks only the memory tier, keyed by the file path; on a miss it decodes with the given pixel
   * budget and stores the result under the same key.
   */
  public static Bitmap loadBitmapWithCache(String thumbPath, int memorySizeSuggest) {
    Bitmap cachedBitmap = getBitmapFromCache(thumbPath, false);
    if (cachedBitmap == null) {
      BitmapFactory.Options opt = buildSampleOptions(thumbPath, memorySizeSuggest);
      cachedBitmap = BitmapFactory.decodeFile(thumbPath, opt);
      putBitmapCache(thumbPath, cachedBitmap);
    }
    return cachedBitmap;
  }

  public static MediaContent buildImageContent(String sourcePath) {
    String fileName = FileNameUtil.generateName();
    String imagePath = DirectoryManager.getImageDir() + fileName + ".jpg";

    MediaContent media = new MediaContent();
    // The copy must be saved before the thumbnail is built, because the thumbnail is read from the
    // saved copy, which is already downsampled and rotated.
    saveImageFile(sourcePath, imagePath);
    Bitmap thumb = getThumbnail(imagePath);
    // Returns null when the copy could not be decoded, which leaves media_thumb null.
    String thumbBase64 = encodeThumbBase64(thumb);
    media.media_type = ChatMediaType.MediaTypeImage;
    media.media_down_url = imagePath;
    media.media_thumb = thumbBase64;
    media.media_filesize = (int) FileUtil.getFileSize(imagePath);
    // Keeps the source's own last path segment, not the generated name; a path without a separator
    // gives lastIndexOf -1 and so the whole string.
    media.media_filename = sourcePath.substring(sourcePath.lastIndexOf(File.separatorChar) + 1);
    media.setMedia_thumbIsSet(true);
    media.setMedia_filenameIsSet(true);
    return media;
  }

  /**
   * Reuses the expression's own URL and Base64 thumbnail, so nothing is written to disk; the size
   * is 0, and unlike buildImageContent no isSet flags are set.
   */
  public static MediaContent buildEmojiContent(Expression expression) {
    MediaContent media = new MediaContent();
    media.media_type = ChatMediaType.MediaTypeImage;
    media.media_down_url = expression.url;
    media.media_thumb = expression.thumbnail;
    media.media_filesize = 0;
    media.media_filename = expression.name;
    return media;
  }

  /**
   * Returns its result in errorCode: 203 when the source is missing or the path is empty, 202
   * without external storage, 201 when space is short, -1 when the copy fails, and 0 with body set
   * to the destination path on success.
   */
  public static ReturnMessage saveImageToDcim(Context context, String sourceFilePath) {
    ReturnMessage rm = new ReturnMessage();
    if (TextUtils.isEmpty(sourceFilePath) || !FileUtil.exists(sourceFilePath)) {//源文件不存在
      rm.errorCode = 203;
      return rm;
    }

    boolean externalStorageAvailable = DeviceUtil2.isExternalStorageAvailable();
    if (!externalStorageAvailable) {//外部存储设备不可用
      rm.errorCode = 202;
      return rm;
    }

    String mediaDir = Environment.getExternalStorageDirectory().toString() + "/DCIM/Camera";
    Log.i(TAG, "saveToDCIM -> mediaDir:" + mediaDir);
    long photoFileSize = MediaHelper.getFileSize(sourceFilePath);
    boolean hasSpace = DeviceUtil2.isPathHasSpace(mediaDir, photoFileSize);
    if (!hasSpace) {//存储空间不够
      rm.errorCode = 201;
      return rm;
    }

    String fileName = sourceFilePath.substring(sourceFilePath.lastIndexOf(File.separatorChar) + 1);
    String dstFilePath = mediaDir + "/" + fileName;

    FileUtil.createDir(mediaDir);
    long sourceFileSize = FileUtil.getFileSize(sourceFilePath);
    boolean exists = FileUtil.exists(dstFilePath);
    // A file of the same name and byte size already in DCIM/Camera counts as saved, so it is
    // neither copied again nor added to the gallery again.
    if (exists && FileUtil.getFileSize(dstFilePath) == sourceFileSize) {
      rm.errorCode = 0;
      rm.body = dstFilePath;
      return rm;
    }

    boolean writeSuccess = FileUtil.copyFile(sourceFilePath, dstFilePath, false);
    if (writeSuccess) {
      // Only a newly copied file is announced to the gallery.
      BaseDeviceUtils.INSTANCE.galleryAddMedia(context, dstFilePath);
      rm.errorCode = 0;
      rm.body = dstFilePath;
      return rm;
    }
    rm.errorCode = -1;
    return rm;
  }

  public static void recycleDrawable(BitmapDrawable oldDrawable) {
    // Detaching the callback stops the drawable from referring back to its view; the bitmap is
    // recycled only if it is not recycled already. A null drawable throws.
    oldDrawable.setCallback(null);
    Bitmap bmp = oldDrawable.getBitmap();
    if (bmp != null && !bmp.isRecycled()) {
      bmp.recycle();
    }
  }

  public static void savePngFile(Bitmap bitmap, String dstFilePath) {
    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
    // PNG is lossless, so the quality argument has no effect here.
    bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
    FileUtil.writeBytes(byteArrayOutputStream.toByteArray(), dstFilePath);
  }

  public static void setCachedImage(View imageView, String key, Bitmap defaultPic, Bitmap errorPic) {
    AppFactory.getFinalDb().display(imageView, key, defaultPic, errorPic);
  }

  public static void cacheImageFile(String cacheKey, String filePath) {
    // Reads the whole file into memory before storing it in the disk cache under cacheKey.
    AppFactory.getFinalDb().addToDiskCache(cacheKey, FileUtil.readBytes(filePath));
  }

  public static void putBitmapCache(String cacheKey, Bitmap imageBitmap) {
    AppFactory.getFinalDb().addToMemoryCache(cacheKey, imageBitmap);
  }

  public static void putBitmapCacheDisk(String cacheKey, Bitmap bitmap) {
    AppFactory.getFinalDb().addToDiskCache(cacheKey, bitmap);
  }

  public static void putBytesCache(String cacheKey, byte[] bytes) {
    AppFactory.getFinalDb().addToDiskCache(cacheKey, bytes);
  }

  public static Bitmap getCachedBitmap(String cacheKey) {
    return AppFactory.getFinalDb().getBitmapFromCache(cacheKey);
  }

  public static byte[] getCachedBytes(String cacheKey) {
    return AppFactory.getFinalDb().getBytesFromDiskCache(cacheKey);
  }

  /**
   * Looks in exactly one tier, chosen by fromDisk, and returns null on a miss there.
   */
  public static Bitmap getBitmapFromCache(String cacheKey, boolean fromDisk) {
    Bitmap bitmap;
    net.tsz.afinal.FinalBitmap db = AppFactory.getFinalDb();
    if (fromDisk) {
      bitmap = db.getBitmapFromDiskCache(cacheKey);
    } else {
      bitmap = db.getBitmapFromMemoryCache(cacheKey);
    }
    return bitmap;
  }

  public static Bitmap getCachedThumb(String downUrl) {
    return AppFactory.getFinalDb().getBitmapFromCache(downUrl);
  }

  /**
   * An optional first extra argument replaces the ".jpg" extension, as in getImageLocalPath(url,
   * ".gif"); further arguments are ignored. Returns null when the URL yields no file name.
   */
  public static String getImageLocalPath(String downUrl, String... args) {
    String ext = ".jpg";
    String fileName = FileNameUtil.fromUrl(downUrl);
    if (args != null && args.length != 0) {
      ext = args[0];
    }
    if (!TextUtils.isEmpty(fileName)) {
      return DirectoryManager.getImageDir() + fileName + ext;
    }
    LogUtil.d(TAG, "getImageLocalPath->invalid param of downUrl is null");
    return null;
  }

  public static BitmapFactory.Options buildSampleOptions(String localPath, int sizeSuggest) {
    BitmapFactory.Options opts = new BitmapFactory.Options();
    // Bounds-only first pass: it reads the dimensions without allocating pixels, so the sample
    // size can be chosen before the real decode.
    opts.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(localPath, opts); // 此时返回的bmp为null, 这样opt对象的width等数据就有了
    int sampleSize = computeInSampleSize(opts, sizeSuggest);
    opts.inSampleSize = sampleSize;
    opts.inPurgeable = true;
    opts.inInputShareable = true;
    // Reset so that the returned options perform a real decode for the caller.
    opts.inJustDecodeBounds = false;
    return opts;
  }

  public static int computeInSampleSize(BitmapFactory.Options options, int sizeSuggest) {
    // Raw height and width of image
    final double height = options.outWidth;
    final double width = options.outHeight;
    final int minSide = 8;
    int roundTo = 1;
    if (sizeSuggest <= 0) {
      roundTo = 1;
    } else {
      // roundTo is the linear shrink factor that brings the area under the budget: 4000x3000 with
      // 921600 gives ceil(sqrt(13.02)) = 4.
      roundTo = (int) Math.ceil(Math.sqrt((height * width / sizeSuggest)));
    }

    int sampleSize = 0;
    // Factors up to 8 round up to a power of two (3 gives 4, 5 gives 8); larger factors round up
    // to a multiple of 8 (9 gives 16, 16 stays 16, 17 gives 24).
    if (roundTo <= minSide) {
      // 缩放比例不大于8时, 采样率取2的幂
      sampleSize = 1;
      while (sampleSize < roundTo) {
        sampleSize <<= 1;
      }
    } else {
      // 大于缩放至8的倍数
      int floor = (roundTo + 7);
      sampleSize = 8 * (floor / 8);
    }

    return sampleSize;
  }

  /**
   * The Base64 string itself is the cache key, so the same thumbnail text skips decoding on later
   * calls.
   */
  public static Bitmap getThumbFromBase64Data(String thumb) {
    Bitmap bitmap = null;
    if (!TextUtils.isEmpty(thumb)) {
      try {
        String mapKey = thumb;
        bitmap = getCachedBitmap(mapKey);
        if (bitmap != null) {
          return bitmap;
        }

        byte[] bytes = Base64.decode(thumb, Base64.DEFAULT);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
        int width, height;
        // The longer side is set to Constants.avatarSizePx and the other side follows with integer
        // division: if that size were 90, a 120x80 thumbnail would become 90x60.
        if (opts.outWidth >= opts.outHeight) {
          width = Constants.avatarSizePx;
          height = opts.outHeight * width / opts.outWidth;
        } else {
          height = Constants.avatarSizePx;
          width = opts.outWidth * height / opts.outHeight;
        }
        opts.inJustDecodeBounds = false;
        // Decodes at full size, because no sample size was set; the scale step after it may
        // enlarge as well as shrink.
        bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
        if (bitmap != null) {
          bitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
          putBitmapCacheDisk(mapKey, bitmap);
        }
      } catch (IllegalArgumentException e) {
        LogUtil.d(TAG, "getThumbFromBase64Data->exception", e);
      }
    }
    return bitmap;
  }

  /**
   * 从base64数据加载gif图片
   *
   * @param gifImageView
   * @param thumb
   */
  public static void loadGifIntoView(GifImageView gifImageView, String thumb) {
    if (TextUtils.isEmpty(thumb)) {
      return;
    }

    try {
      String mapKey = thumb;
      // The decoded bytes, not the Base64 text, are cached on disk under the Base64 string as key.
      byte[] bytes = getCachedBytes(mapKey);
      if (bytes == null) {
        bytes = Base64.decode(thumb, Base64.DEFAULT);
        putBytesCache(mapKey, bytes);
      }

      try {
        // GifDrawable throws IOException for data that is not a GIF, which sends a still image to
        // the fallback below.
        GifDrawable gifDrawable = new GifDrawable(bytes);
        gifImageView.setImageDrawable(gifDrawable);

        ViewGroup.LayoutParams layoutParams = gifImageView.getLayoutParams();
        // Only the layout width is set: the intrinsic width is treated as dp, converted to pixels
        // and capped at avatarSizePx, while the height is left as it was.
        int width = DensityUtil.dpToPx(gifDrawable.getIntrinsicWidth());
        if (width >= Constants.avatarSizePx) {
          layoutParams.width = Constants.avatarSizePx;
        } else {
          layoutParams.width = width;
        }

        gifImageView.setLayoutParams(layoutParams);
      } catch (IOException e) {
        // The fallback sizes the image the same way as getThumbFromBase64Data and then rounds its
        // corners with a radius of 10 pixels.
        int width, height;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
        if (opts.outWidth >= opts.outHeight) {
          width = Constants.avatarSizePx;
          height = opts.outHeight * width / opts.outWidth;
        } else {
          height = Constants.avatarSizePx;
          width = opts.outWidth * height / opts.outHeight;
        }
        opts.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
        if (bitmap != null) {
          bitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
          gifImageView.setImageBitmap(MediaUtil.toRoundedCorners(bitmap, 10));
        }
      }
    } catch (IllegalArgumentException e) {
      LogUtil.d(TAG, "getThumbFromBase64Data->exception", e);
    }
  }

  public static boolean hasValidThumb(MediaContent media) {
    if (TextUtils.isEmpty(media.media_thumb)) {
      return false;
    }

    // A malformed Base64 string is not caught here and its IllegalArgumentException reaches the
    // caller.
    byte[] bytes = Base64.decode(media.media_thumb, Base64.DEFAULT);
    try {
      // Counts as valid only if the bytes parse as a GIF, so a JPEG thumbnail returns false; the
      // drawable is recycled at once because it serves only as a check.
      new GifDrawable(bytes).recycle();
    } catch (IOException e) {
      e.printStackTrace();
      return false;
    }

    return true;
  }

  public static String encodeThumbBase64(Bitmap bitmap) {
    return encodeThumbBase64Quality(bitmap, THUMB_DEFAULT_QUALITY);
  }

  public static String encodeThumbBase64Quality(Bitmap thumb, int quality) {
    if (thumb == null) {
      LogUtil.e(TAG, "convertThumbToBase64Data->param of thumb is null");
      return null;
    }

    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
    byteArrayOutputStream.reset();
    // First pass at quality 100; only if that exceeds 5120 bytes is the image encoded once more,
    // at the given quality or at 60 when that is zero or less. The second result is not checked
    // again, so it can still exceed the limit.
    thumb.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
    if (byteArrayOutputStream.size() > THUMB_MAX_SIZE) {
      byteArrayOutputStream.reset();
      quality = quality <= 0 ? THUMB_DEFAULT_QUALITY : quality;
      thumb.compress(Bitmap.CompressFormat.JPEG, quality, byteArrayOutputStream);
    }
    byte[] bytes = byteArrayOutputStream.toByteArray();
    // NO_WRAP yields a single line with no line breaks.
    return Base64.encodeToString(bytes, Base64.NO_WRAP);
  }

  public static String encodeBitmapBase64(Bitmap bitmap) {
    if (bitmap == null) {
      LogUtil.e(TAG, "convertThumbToBase64Data->param of thumb is null");
      return null;
    }

    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
    byteArrayOutputStream.reset();
    // Always quality 100 with no size limit, unlike encodeThumbBase64Quality.
    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
    byte[] bytes = byteArrayOutputStream.toByteArray();
    return Base64.encodeToString(bytes, Base64.NO_WRAP);
  }

  /**
   * Rotating the bitmap
   *
   * @param degree 角度
   * @param bitmap
   * @return Bitmap
   */
  public static Bitmap rotateBitmap(int degree, Bitmap bitmap) {
    // Null passes through; otherwise a filtered, rotated bitmap is returned and the input is not
    // recycled here.
    if (bitmap == null) {
      return bitmap;
    }
    Matrix matrix = new Matrix();
    matrix.postRotate(degree);
    LogUtil.debug(TAG, "rotaingImageView->angle2=" + degree);
    return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
  }

  /**
   * 根据文件路径修正bitmap的方向
   *
   * @param filePath
   * @param bitmap
   * @return
   */
  public static Bitmap fixBitmapOrientation(String filePath, Bitmap bitmap) {
    // A file that gave no bitmap (none at that path, or no path) has no orientation to read.
    int angle = bitmap == null ? 0 : getExifRotation(filePath);
    // getExifRotation yields only 0, 90, 180 or 270, so any positive value means a rotation is
    // needed.
    if (angle > 0 && bitmap != null) {
      bitmap = rotateBitmap(angle, bitmap);
    }
    return bitmap;
  }

  /**
   * 获取exif中图片方向参数
   *
   * @param imagePath
   * @return
   */
  public static int getExifRotation(String imagePath) {
    int degree = 0;
    try {
      ExifInterface exifInterface = new ExifInterface(imagePath);
      // We only recognize a subset of orientation tag values
      int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

      // Mirrored and transposed orientations, like a missing tag, fall to the default and give 0.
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
        default:
          break;
      }
    } catch (IOException e) {
      // An unreadable file also gives 0, so the bitmap is left as it is.
      e.printStackTrace();
    }

    return degree;
  }

  public static void startClipPhoto(Activity act, String fileName) {
      Intent intent = new Intent(act, ClipPhotoActivity.class);
      intent.putExtra("extra_file_name", fileName);
      // The result returns to the caller's onActivityResult under request code 7.
      act.startActivityForResult(intent, 7);
  }

  public static void startShootImagePreview(Activity act, String imagePath) {
    Intent intent = new Intent(act, ShootImagePreviewActivity.class);
    intent.putExtra("extra_file_path", imagePath);
    act.startActivityForResult(intent, 5);
  }

  public static void startClipPhotoWithBitmap(Activity act, Bitmap bitmap) {
    Intent intent = new Intent(act, ClipPhotoActivity.class);
    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
    bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
    // The image travels inside the intent as PNG bytes under "data"; the request code 7 is the
    // same as startClipPhoto, so the code alone does not tell the two apart.
    intent.putExtra("data", byteArrayOutputStream.toByteArray());
    act.startActivityForResult(intent, 7);
  }

  public static void startAlbumPicker(Activity act) {
    Intent intent = new Intent(act, AlbumsActivity.class);
    // Media type 1 and the ImageForAvatar marker tell the album screen what to pick; the result
    // returns under request code 8.
    intent.putExtra("extra_media_type", 1);
    intent.putExtra("extra_image_for_what", new ImageForAvatar());
    act.startActivityForResult(intent, 8);
  }

  public static void startCameraCapture(Activity act, String photoPath) {
    LogUtil.debug(TAG, "start take phone to change avatar");
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        // Installs an empty VM policy for the whole process, which clears any VM checks set
        // before, including the one that rejects file URIs given to other apps.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
    }
    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    boolean exist = DeviceUtil2.isExternalStorageAvailable();
    // Without external storage no output URI is set, and the camera app decides where its result
    // goes.
    if (exist) {
        Uri photoUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority must match a FileProvider declared by the app, or getUriForFile
            // throws.
            photoUri = FileProvider.getUriForFile(act, act.getPackageName() + ".FileReceiveActivity.fileprovider", new File(photoPath));
        } else {
            photoUri = Uri.fromFile(new File(photoPath));
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
    }
    act.startActivityForResult(intent, 2);
  }

  /**
   * Round-trips through an in-memory JPEG at quality 100 so that the sample-size rule can shrink a
   * bitmap already in memory; JPEG drops transparency and the input is not recycled.
   */
  public static Bitmap compressBitmapToSize(Bitmap bitmap, int sizeSuggest) {
    ByteArrayOutputStream os = new ByteArrayOutputStream();
    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
    byte[] buffer = os.toByteArray();
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeByteArray(buffer, 0, buffer.length, options);
    options.inSampleSize = computeInSampleSize(options, sizeSuggest);
    options.inPurgeable = true;
    options.inInputShareable = true;
    options.inJustDecodeBounds = false;
    return BitmapFactory.decodeStream(new ByteArrayInputStream(buffer), null, options);
  }

  public static Bitmap scaleBitmapByConfig(Bitmap bmp, BitmapScaleConfig scaleConf) {
    int bmpWidth = bmp.getWidth();
    int bmpHeight = bmp.getHeight();
    int scaleWidth = scaleConf.width;
    int scaleHeight = scaleConf.height;
    if (scaleConf != null) {
      // ORIGINAL crops without scaling: horizontally by alignType (RIGHT, LEFT, or centred
      // otherwise), vertically always from the top. A 400x300 bitmap into 200x200, centred, gives
      // x 100, y 0 and 200x200; a bitmap that already fits is returned as is.
      if (ScaleType.ORIGINAL.equals(scaleConf.scaleType)) {
        int x = 0;
        int w = bmpWidth;
        if (bmpWidth > scaleWidth) {
          if (AlignType.RIGHT.equals(scaleConf.alignType)) {
            x = bmpWidth - scaleWidth;
            w = scaleWidth;
          } else if (AlignType.LEFT.equals(scaleConf.alignType)) {
            x = 0;
            w = scaleWidth;
          } else {
            x = (bmpWidth - scaleWidth) / 2;
            w = scaleWidth;
          }
        }
        int y = 0;
        int h = bmpHeight;
        if (bmpHeight > scaleHeight) {
          y = 0;
          h = scaleHeight;
        }
        if (bmpWidth <= scaleWidth && bmpHeight <= scaleHeight) {
          return bmp;
        }
        return Bitmap.createBitmap(bmp, x, y, w, h);
      } else if (ScaleType.HEIGHT.equals(scaleConf.scaleType)
              || (ScaleType.AUTO.equals(scaleConf.scaleType) && (1.0 * bmpWidth / bmpHeight) < (1.0 * scaleWidth / scaleHeight))) {
        // Reached for HEIGHT, or for AUTO when the source is narrower than the target. AUTO fits
        // inside the target without filling it: 300x600 into 200x200 scales by 1/3 to 100x200, and
        // no crop follows.
        float scale = scaleHeight * 1.0F / bmpHeight;
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);

        int newWidth = (int) (bmpWidth * scale);
        if (newWidth > scaleWidth) {
          if (AlignType.RIGHT.equals(scaleConf.alignType)) {
            bmp = Bitmap.createBitmap(bmp, newWidth - scaleWidth, 0, scaleWidth, scaleHeight);
          } else if (AlignType.LEFT.equals(scaleConf.alignType)) {
            bmp = Bitmap.createBitmap(bmp, 0, 0, scaleWidth, scaleHeight);
          } else {
            bmp = Bitmap.createBitmap(bmp, (newWidth - scaleWidth) / 2, 0, scaleWidth, scaleHeight);
          }
        }
      } else {
        // Width branch, for WIDTH and for AUTO with a wider source: 400x300 into 200x200 scales by
        // 0.5 to 200x150. Any extra height is cut from the top-left, whatever the alignment.
        float scale = scaleWidth * 1.0F / bmpWidth;
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
        int newHeight = (int) (bmpHeight * scale);
        if (newHeight > scaleHeight) {
          bmp = Bitmap.createBitmap(bmp, 0, 0, scaleWidth, scaleHeight);
        }
      }
    }
    return bmp;
  }


  public static Bitmap toRoundedCorners(Bitmap bitmap, int cornerRadius) {
    // The output is always a new ARGB_8888 bitmap, and the input is not recycled.
    Bitmap roundedCorners = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(roundedCorners);
    Paint paint = new Paint();
    Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
    RectF roundedRect = new RectF(rect);
    float roundPx = cornerRadius;

    paint.setAntiAlias(true);
    canvas.drawARGB(0, 0, 0, 0);
    paint.setColor(0xff424242);

    // The opaque rounded rectangle acts as a mask; its colour does not matter as long as it is
    // opaque.
    canvas.drawRoundRect(roundedRect, roundPx, roundPx, paint);

    // SRC_IN keeps source pixels only where the mask was drawn, so the corners stay transparent.
    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    canvas.drawBitmap(bitmap, rect, rect, paint);

    return roundedCorners;
  }

  public static byte[] bitmapToPngBytes(Bitmap bitmap, boolean recycle) {
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
    // Recycling comes after compressing, so the bytes are taken before the pixels are freed.
    if (recycle) {
      bitmap.recycle();
    }
    byte[] bytes = bos.toByteArray();
    try {
      bos.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return bytes;
  }
}
