package com.velvovik.library;

import android.app.Application;
import android.content.res.XmlResourceParser;

import com.velvovik.library.mime.MimeTypeRegistry;
import com.velvovik.library.mime.MimeTypeXmlParser;

/**
 * Base Application of the drive: keeps the singleton, counts the visible activities (each
 * activity reports its resume and pause) and tells a StatusListener and an
 * ActivityVisibilityListener when the app goes to the foreground or the background.
 */
public class CustomApplication extends Application {

    protected static CustomApplication instance;

    private int visibleActivities = 0;
    private StatusListener statusListener;
    private ActivityVisibilityListener visibilityListener;
    private MimeTypeRegistry mimeTypes;

    public interface StatusListener {
        void onVisibilityChanged(boolean isVisible);
    }

    public interface ActivityVisibilityListener {
        void onActivityVisibilityChanged(boolean visible);
    }

    public static CustomApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public void setStatusListener(StatusListener listener) {
        this.statusListener = listener;
    }

    public void setActivityVisibilityListener(ActivityVisibilityListener listener) {
        this.visibilityListener = listener;
    }

    public boolean isActivityVisible() {
        return visibleActivities > 0;
    }

    public void activityResumed() {
        visibleActivities++;
        if (visibleActivities == 1 && statusListener != null) {
            statusListener.onVisibilityChanged(true);
        }
        if (visibleActivities == 1 && visibilityListener != null) {
            visibilityListener.onActivityVisibilityChanged(true);
        }
    }

    public void activityPaused() {
        if (visibleActivities > 0) {
            visibleActivities--;
        }
        if (visibleActivities == 0 && statusListener != null) {
            statusListener.onVisibilityChanged(false);
        }
        if (visibleActivities == 0 && visibilityListener != null) {
            visibilityListener.onActivityVisibilityChanged(false);
        }
    }

    /**
     * The system map first, then the app's own xml/mimetypes list when it has one; unknown
     * types are application/octet-stream.
     */
    public synchronized String getFileMimeType(String path) {
        if (mimeTypes == null) {
            mimeTypes = new MimeTypeRegistry();
            int id = getResources().getIdentifier("mimetypes", "xml", getPackageName());
            if (id != 0) {
                XmlResourceParser parser = getResources().getXml(id);
                try {
                    mimeTypes = new MimeTypeXmlParser().parse(parser);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    parser.close();
                }
            }
        }
        String mime = mimeTypes.getMimeType(path == null ? "" : path);
        return mime == null ? "application/octet-stream" : mime;
    }
}
