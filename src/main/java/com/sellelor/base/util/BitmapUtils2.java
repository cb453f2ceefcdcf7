/*
 * Static helpers that decode, downscale, rotate, encode and release images for display. File
 * decoding goes through createSampleOptions, which reads only the image bounds and picks a sample
 * size. The thumbnail methods then decode with those options and pass the result through
 * rotateBitmapByExif, so EXIF orientation is applied last. Base64 helpers convert between JPEG
 * text and 200-pixel thumbnails, and the GIF helpers fill a GifImageView, falling back to a
 * rounded-corner bitmap when the data is not a GIF. recycleDrawable and saveBitmapToFile recycle
 * the bitmap they are given, so callers must not reuse it afterwards.
 */
package com.sellelor.base.util;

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
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.ViewGroup;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import com.sellelor.base.local.FileUtils2;
import com.sellelor.base.log.AppLog;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class BitmapUtils2 {
    private static final String TAG = "BitmapUtils2";

    private BitmapUtils2() {
    }

    /**
     * Releases the pixels behind a drawable. For a BitmapDrawable it clears the callback so the
     * drawable stops referring to its view, then recycles the bitmap unless it is already
     * recycled. A GifDrawable is recycled directly, and any other drawable, or null, is left as
     * is. The drawable must not be drawn afterwards.
     */
    public static void recycleDrawable(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            drawable.setCallback(null);
            Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        } else if (drawable instanceof GifDrawable) {
            ((GifDrawable)drawable).recycle();
        }

    }

    /**
     * Returns options ready to decode sourcePath at a reduced size. The first decodeFile call only
     * fills outWidth and outHeight without allocating pixels, which calculateInSampleSize needs.
     * inJustDecodeBounds is then reset so the caller's own decodeFile with these options yields
     * pixels. maxNum is a pixel-count budget, not an edge length.
     */
    public static BitmapFactory.Options createSampleOptions(String sourcePath, int maxNum) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(sourcePath, options);
        options.inSampleSize = BitmapUtils2.calculateInSampleSize(options, maxNum);
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inJustDecodeBounds = false;
        return options;
    }

    // Rounds up to a power of two for sizes up to 8, otherwise to a multiple of 8.
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqNum) {
        double width = (double)options.outWidth;
        double height = (double)options.outHeight;
        int initialSize;
        if (reqNum <= 0) {
            initialSize = 1;
        } else {
            // The side of a square holding the requested pixel count relative to the image: for
            // 4000x3000 and reqNum 40000, 12,000,000 / 40000 = 300, whose square root is about
            // 17.3, so initialSize is 18.
            initialSize = (int)Math.ceil(Math.sqrt(width * height / (double)reqNum));
        }

        int roundedSize;
        if (initialSize <= 8) {
            // Doubles from 1 until it reaches initialSize: 5 gives 8, 4 gives 4, and 0 or 1 give
            // 1.
            for(roundedSize = 1; roundedSize < initialSize; roundedSize <<= 1) {
                ;
            }
        } else {
            // Continuing the example, 18 becomes (18 + 7) / 8 * 8 = 24, so the decode keeps about
            // one pixel in 24 per side.
            roundedSize = (initialSize + 7) / 8 * 8;
        }

        return roundedSize;
    }

    /**
     * Encodes the bitmap as JPEG and then Base64, and null input is logged and gives null. Quality
     * 100 is tried first; if that exceeds 5120 bytes, the stream is reset and the bitmap
     * re-encoded at 60, and the second result is used whatever its size.
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        if (null == bitmap) {
            Log.e(TAG, "convertThumbToBase64Data->param of thumb is null");
            return null;
        } else {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            os.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
            int imgSize = os.size();
            if (imgSize > 5120) {
                os.reset();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 60, os);
            }

            // NO_WRAP: the text has no line breaks.
            return Base64.encodeToString(os.toByteArray(), Base64.NO_WRAP);
        }
    }

    /**
     * Decodes Base64 text into a thumbnail whose longer side is 200 pixels, keeping aspect ratio
     * with integer division: 800x600 gives 200x150 and 600x800 gives 150x200. Empty input gives
     * null, and malformed Base64 makes Base64.decode throw IllegalArgumentException, which is
     * logged and also gives null. No sample size is set, so the full image is decoded before
     * scaling.
     */
    public static Bitmap base64ToThumb(String srcStr) {
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(srcStr)) {
            try {
                byte[] data = Base64.decode(srcStr, Base64.NO_WRAP);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(data, 0, data.length, options);
                int width;
                int height;
                if (options.outWidth >= options.outHeight) {
                    width = 200;
                    height = options.outHeight * 200 / options.outWidth;
                } else {
                    width = options.outWidth * 200 / options.outHeight;
                    height = 200;
                }

                options.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                if (bitmap != null) {
                    bitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
                }
            } catch (IllegalArgumentException ex) {
                AppLog.errorThrowable(TAG, "getThumbFromBase64Data->exception", ex);
            }
        }

        return bitmap;
    }

    /**
     * Returns a new bitmap rotated clockwise by angle degrees with filtering, so width and height
     * swap for 90 or 270. The input stays with the caller, and null passes through.
     */
    public static Bitmap rotateBitmap(int angle, Bitmap bitmap) {
        if (bitmap == null) {
            return bitmap;
        } else {
            Matrix matrix = new Matrix();
            matrix.postRotate((float)angle);
            Log.d(TAG, "rotaingImageView->angle2=" + angle);
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
    }

    /**
     * When the file has no rotation, cannot be read, or bitmap is null, the same bitmap is
     * returned unchanged.
     */
    public static Bitmap rotateBitmapByExif(String filePath, Bitmap bitmap) {
        int angle = getExifRotation(filePath);
        return angle > 0 && bitmap != null ? rotateBitmap(angle, bitmap) : bitmap;
    }

    /**
     * Maps the EXIF orientation tag to degrees. Only the three pure rotations are recognised;
     * normal, mirrored and transposed values, a missing tag and an unreadable file (IOException)
     * all give 0.
     */
    public static int getExifRotation(String filePath) {
        int angle = 0;

        try {
            ExifInterface exif = new ExifInterface(filePath);
            int orientation = exif.getAttributeInt("Orientation", ExifInterface.ORIENTATION_NORMAL);
            switch(orientation) {
                case ExifInterface.ORIENTATION_ROTATE_180:
                    angle = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    angle = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    angle = 270;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return angle;
    }

    /**
     * Builds a cache path as savePath + the StringHasher result for downUrl + suffix, with nothing
     * inserted between, so savePath must end with a separator. For example, "/cache/" with hash
     * "ab12" and no suffix gives "/cache/ab12.jpg". Only the first suffix argument is used, and an
     * empty hash gives null.
     */
    public static String getImageLocalPath(String downUrl, String savePath, String... suffix) {
        String hashStr = StringHasher.hash(downUrl);
        String subffix = suffix != null && suffix.length != 0 ? suffix[0] : ".jpg";
        if (TextUtils.isEmpty(hashStr)) {
            Log.w(TAG, "getImageLocalPath->invalid param of downUrl is null");
            return null;
        } else {
            return savePath + hashStr + subffix;
        }
    }

    /**
     * Decodes the file sampled to roughly 40000 pixels, then fits it into a box whose longer side
     * is 200 and whose shorter side is proportional but at least 80. A 300x600 decode gives a
     * 100x200 box. A 100x1000 decode gives 20, raised to 80, so extractThumbnail center-crops to
     * 80x200.
     */
    public static Bitmap getThumbFromFile(String srcPath) {
        int thumbWidth = 200;
        int thumbHeight = 200;
        BitmapFactory.Options options = createSampleOptions(srcPath, 40000);
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
        // The box stays 200x200 when the decode reported no dimensions.
        if (options.outHeight > 0 && options.outWidth > 0) {
            if (options.outHeight > options.outWidth) {
                thumbWidth = Math.max(80, (int)((float)options.outWidth * ((float)200 / (float)options.outHeight)));
                thumbHeight = 200;
            } else {
                thumbWidth = 200;
                thumbHeight = Math.max(80, (int)((float)options.outHeight * ((float)200 / (float)options.outWidth)));
            }
        }

        // A decode already inside the box is returned without scaling. Otherwise the sampled
        // decode is replaced by the thumbnail and recycled, and a failed decode stays null.
        if (options.outHeight > thumbHeight || options.outWidth > thumbWidth) {
            Bitmap scaledThumbBM = null;
            if (null != bitmap) {
                scaledThumbBM = ThumbnailUtils.extractThumbnail(bitmap, thumbWidth, thumbHeight);
                if (null != bitmap) {
                    bitmap.recycle();
                }
            }

            bitmap = scaledThumbBM;
        }

        // Rotation comes after cropping, so the box is computed on the unrotated image.
        return rotateBitmapByExif(srcPath, bitmap);
    }

    /**
     * Writes the bitmap as a quality-100 JPEG to savePath through FileUtils2, building the whole
     * JPEG in memory first. The bitmap is then recycled, so callers must not use it afterwards.
     */
    public static void saveBitmapToFile(Bitmap bitmap, String savePath) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        os.reset();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
        FileUtils2.writeBytesToFile(os.toByteArray(), savePath);

        try {
            os.close();
            bitmap.recycle();
        } catch (IOException e) {
            Log.e(TAG, "saveImgFile->exception: " + e.getMessage());
        }

    }

    /**
     * thumbSize is passed on as the pixel-count budget of createSampleOptions, so 40000 aims at
     * about 200x200 pixels, not a 40000-pixel edge. Unlike getThumbFromFile there is no cropping:
     * the sampled decode is only EXIF-rotated, and a failed decode gives null.
     */
    public static Bitmap decodeThumbFromFile(String sourcePath, int thumbSize) {
        BitmapFactory.Options options = createSampleOptions(sourcePath, thumbSize);
        Bitmap bitmap = BitmapFactory.decodeFile(sourcePath, options);
        if (null == bitmap) {
            Log.w(TAG, "saveImgFile->decode failure, sourcePath = " + sourcePath);
            return null;
        } else {
            return rotateBitmapByExif(sourcePath, bitmap);
        }
    }

    /**
     * Sets the view's layout width to maxWidth, or to 720 when maxWidth is 0 or negative, and
     * leaves the height as it was. Any exception, such as an unreadable or non-GIF file, is logged
     * and not rethrown.
     */
    public static void setGifFromPath(GifImageView view, String gifPath, int maxWidth) {
        try {
            GifDrawable drawable = new GifDrawable(gifPath);
            view.setImageDrawable(drawable);
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            lp.width = maxWidth <= 0 ? 720 : maxWidth;
            view.setLayoutParams(lp);
        } catch (Exception ex) {
            Log.w(TAG, "set gif image data exception: " + ex.getMessage());
        }

    }

    /**
     * GIF data gets a fixed layout width of 200, while other image data is handled in the
     * IOException branch. Empty input does nothing, and malformed Base64 is logged.
     */
    public static void setGifFromBase64(GifImageView view, String srcStr) {
        if (!TextUtils.isEmpty(srcStr)) {
            try {
                byte[] data = Base64.decode(srcStr, Base64.DEFAULT);

                try {
                    // GifDrawable rejects non-GIF bytes with an IOException, which selects the
                    // bitmap fallback below.
                    GifDrawable drawable = new GifDrawable(data);
                    view.setImageDrawable(drawable);
                    ViewGroup.LayoutParams lp = view.getLayoutParams();
                    lp.width = 200;
                    view.setLayoutParams(lp);
                } catch (IOException e) {
                    // Not a GIF: show it as a scaled bitmap with rounded corners.
                    int width;
                    int height;
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeByteArray(data, 0, data.length, options);
                    // Same longest-side-200 sizing as base64ToThumb: 400x1000 gives 80x200.
                    if (options.outWidth >= options.outHeight) {
                        width = 200;
                        height = options.outHeight * 200 / options.outWidth;
                    } else {
                        width = options.outWidth * 200 / options.outHeight;
                        height = 200;
                    }

                    options.inJustDecodeBounds = false;
                    Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                    if (bitmap != null) {
                        bitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
                        // Corners use a 10-pixel radius, and the layout params are not changed on
                        // this path.
                        bitmap = toRoundedCorner(bitmap, 10);
                        view.setImageBitmap(bitmap);
                    }
                }
            } catch (IllegalArgumentException e) {
                AppLog.errorThrowable(TAG, "getThumbFromBase64Data->exception", e);
            }
        }

    }

    /**
     * Returns a new ARGB_8888 copy of the bitmap with rounded corners of radius pixels. The canvas
     * is cleared to transparent, and the rounded rectangle is painted as a mask. Drawing the
     * bitmap with SRC_IN then keeps its pixels only where that mask was painted, so the corners
     * stay transparent. The input is not recycled.
     */
    public static Bitmap toRoundedCorner(Bitmap bitmap, int pixels) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        int color = -12434878;
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF rectF = new RectF(rect);
        float roundPx = (float)pixels;
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }
}
