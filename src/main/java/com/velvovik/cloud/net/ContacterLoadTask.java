package com.velvovik.cloud.net;

import com.velvovik.cloud.account.CloudApi;

/**
 * Finds the download url of a file known by its hash (a file sent in a message), for the
 * download of source 2. It runs on the caller's (the transfer's) thread.
 */
public class ContacterLoadTask {

    public interface Callback {
        void onSuccess(String url);

        void onError(String message);
    }

    private final String title;
    private final String filehash;
    private final int mountId;

    public ContacterLoadTask(String title, String filehash, int mountId) {
        this.title = title;
        this.filehash = filehash;
        this.mountId = mountId;
    }

    /** The first url of the reply, or onError with the file's title when there is none. */
    public void load(Callback callback) {
        String[] urls = CloudApi.getInstance().getUrlByFilehash(mountId, filehash);
        if (urls != null && urls.length > 0 && urls[0] != null && urls[0].length() > 0) {
            callback.onSuccess(urls[0]);
        } else {
            callback.onError(title);
        }
    }
}
