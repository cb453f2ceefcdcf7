/*
 * Shows one image scaled to fit the screen, with numbered markers laid over it at fractional
 * positions. setData stores the markers and starts a background task that loads the image from a
 * local path, a cached file, or a download through the injected downloader, and reports read
 * progress to the progress bar. When the task finishes, the image view and the marker layer are
 * sized to the same fitted box and the markers are placed in it. Markers therefore appear only
 * once a bitmap has loaded.
 */
package com.sellelor.uc.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sellelor.external.common.BitmapDownloader;
import com.sellelor.external.touchgallery.TouchView.ProgressInputStream;
import com.sellelor.uc.R;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.util.NetworkUtil;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.base.util.DeviceUtil2;
import com.sellelor.uc.base.util.FileUtil;
import com.sellelor.uc.base.util.MediaUtil;
import com.sellelor.uc.biz.appcenter.PostilDot;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

/**
 * 带标注点图片
 *
 */
public class PostilLayout extends FrameLayout {

    /**
     * Pixel budget passed to MediaUtil.buildSampleOptions for each decode.
     */
    private static final int MaxPixels = 1920 * 1080;

    private Context context;
    private ArrayList<PostilDot> dots;

    /**
     * Box the image is fitted into: the full screen width, and the screen height minus 107dp.
     */
    private int maxWidth;
    private int maxHeight;

    private FrameLayout pointsLayout;
    private ImageView imageView;
    private ProgressBar progressBar;
    private BitmapDownloader downloader;
    private ImageLoadTask loadTask;

    public PostilLayout(Context context) {
        this(context, null);
    }

    public PostilLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PostilLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.initView(context);

        // The context must be an Activity because the cast is needed to read the screen size; any
        // other context throws ClassCastException here.
        Activity activity = (Activity) context;
        this.maxWidth = DeviceUtil2.getScreenWidth(activity);
        this.maxHeight = DeviceUtil2.getScreenHeight(activity) - DeviceUtil2.dipToPixel(context, 107);
    }

    private void initView(Context context) {
        this.context = context;
        View view = View.inflate(context, R.layout.bbs_postil, this);
        this.imageView = (ImageView) view.findViewById(R.id.imageView);
        this.pointsLayout = (FrameLayout) view.findViewById(R.id.dotLayout);
        this.progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
    }

    public void setData(String url, ArrayList<PostilDot> dots) {
        this.dots = dots;
        // Each call cancels the previous task and starts a new one. The image, its size and the
        // dots are set in onPostExecute.
        if (loadTask != null) {
            // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so a slower earlier
            // load cannot replace the newer image or dots.
            loadTask.cancel(true);
        }
        progressBar.setVisibility(View.VISIBLE);
        loadTask = new ImageLoadTask();
        // Runs on the shared common pool instead of AsyncTask's default serial executor.
        loadTask.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, url);
    }

    public void setDownloader(BitmapDownloader downloader) {
        this.downloader = downloader;
    }

    private void addDotView(int imgViewWidth, int imgViewHeight) {
        // Old markers are cleared first, so a null or empty list leaves no markers.
        pointsLayout.removeAllViews();

        if ((dots == null) || (dots.isEmpty())) {
            return;
        }

        for (int i = 0; i < dots.size(); i++) {
            // Inflated against this FrameLayout to get FrameLayout params, but not attached, so
            // the cast to FrameLayout.LayoutParams below holds.
            LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.bbs_img_dot, this, false);

            double pointX = dots.get(i).posX;
            double pointY = dots.get(i).posY;
            TextView pointText = (TextView) layout.findViewById(R.id.tv_point);
            // Markers are numbered from 1 in list order.
            pointText.setText(String.valueOf(i + 1));

            FrameLayout.LayoutParams DotLp = (LayoutParams) layout.getLayoutParams();
            // posX and posY are fractions of the image size, and each marker is shifted 12dp left
            // and up. For example, posX 0.5 in a 1080px-wide image gives 540px minus 12dp.
            DotLp.leftMargin = (int) (imgViewWidth * pointX - DeviceUtil2.dipToPixel(context, 12));
            DotLp.topMargin = (int) (imgViewHeight * pointY - DeviceUtil2.dipToPixel(context, 12));
            pointsLayout.addView(layout, DotLp);
        }
    }

    private class ImageLoadTask extends AsyncTask<String, Integer, Bitmap> {

        private String url;
        private String localPath;

        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap result = null;
            url = params[0];
            // A null or empty URL returns null, which shows the default icon.
            if (TextUtils.isEmpty(url)) {
                return result;
            }

            // 本地路径
            if (url.startsWith("/")) {
                result = loadBitmapFromURL("file://" + url, MediaUtil.buildSampleOptions(url, MaxPixels));
                localPath = url;
            } else {
                // Remote images are cached at a path derived from the URL; if that file already
                // exists, the download is skipped.
                localPath = MediaUtil.getImageLocalPath(url);
                if (FileUtil.fileExists(localPath)) {
                    // 加载本地文件
                    result = loadBitmapFromURL("file://" + localPath, MediaUtil.buildSampleOptions(localPath, MaxPixels));
                } else {
                    ReturnMessage msg = downloadBitmap(url, localPath);
                    // A failed download returns null before any decode.
                    if (!msg.isSuccess()) {
                        return result;
                    }
                    // update local image
                    result = loadBitmapFromURL("file://" + localPath, MediaUtil.buildSampleOptions(localPath, MaxPixels));
                }
            }

            result = MediaUtil.fixBitmapOrientation(localPath, result);
            return result;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Receives the percentages published from the stream's progress callback in
            // loadBitmapFromURL.
            progressBar.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            progressBar.setVisibility(View.GONE);
            if (result == null) {
                // Any load failure shows the default album icon centred and leaves the marker
                // layer as it was.
                imageView.setScaleType(ImageView.ScaleType.CENTER);
                Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.albums_default_icon);
                imageView.setImageBitmap(bmp);
            } else {
                imageView.setImageBitmap(result);
                ViewGroup.LayoutParams pl = imageView.getLayoutParams();
                double yScalar = result.getHeight() / (double) result.getWidth();
                double viewScalar = maxHeight / (double) maxWidth;

                // 图片高宽比小于控件高宽比时，宽度铺满
                if (yScalar < viewScalar) {
                    pl.width = maxWidth;
                    pl.height = (int) (maxWidth * yScalar);
                } else {
                    // 图片固定高度，宽度随高缩放
                    pl.height = maxHeight;
                    pl.width = (int) (maxHeight / yScalar);
                }
                imageView.setLayoutParams(pl);

                ViewGroup.LayoutParams lp = pointsLayout.getLayoutParams();
                // The marker layer takes the exact image size so that the marker margins line up
                // with the image.
                lp.width = pl.width;
                lp.height = pl.height;
                pointsLayout.setLayoutParams(lp);
                //添加dot
                addDotView(pl.width, pl.height);
            }
        }

        private ReturnMessage downloadBitmap(String url, String localPath) {
            int errCode = -1;

            // Without a downloader the code stays -1 and nothing is downloaded.
            if (downloader != null) {
                errCode = downloader.downloadToFile(url, localPath);
            }

            return new ReturnMessage(errCode);
        }

        private Bitmap loadBitmapFromURL(String baseName, BitmapFactory.Options opt) {
            Bitmap bitmap = null;
            InputStream is = null;
            try {
                URL myFileUrl = new URL(baseName);
                URLConnection conn = myFileUrl.openConnection();
                NetworkUtil.applyHostnameVerifier(conn);
                conn.setConnectTimeout(10 * 1000);
                conn.setReadTimeout(10 * 1000);
                conn.connect();

                is = conn.getInputStream();
                // The content length is passed so the progress stream can compute a fraction of
                // the total.
                int length = conn.getContentLength();
                ProgressInputStream pis = new ProgressInputStream(is, 8192, length);
                pis.setProgressListener(new ProgressInputStream.ProgressListener() {
                    @Override
                    public void onProgress(float progress, long bytesRead, long bytesTotal) {
                        // Multiplied by 100 before truncation, so the bar receives whole
                        // percentages.
                        publishProgress((int) (progress * 100));
                    }
                });
                // The decoder reads through the progress stream, so progress updates arrive as it
                // consumes bytes.
                bitmap = BitmapFactory.decodeStream(pis, null, opt);

                pis.close();
                is.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                // Closes the raw stream again in case an exception skipped the closes above.
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException ignored) {
                    }
                }
            }
            return bitmap;
        }

    }

}
