/*
 * Passes three hooks supplied by the host into shared library singletons: a store as the
 * notification listener, a callback for log output and an avatar image loader. Each setter only
 * forwards its argument.
 */
package com.velvovik.yunku.embed.jsbridge;

import com.velvovik.cloud.net.AvatarLoader;
import com.velvovik.library.KeyValueCallback;
import com.velvovik.library.KeyValueStore;
import com.velvovik.library.imageutils.AvatarProvider;
import com.velvovik.library.notify.NotifyManager;
import com.velvovik.library.util.Logger2;

/**
 * 配置监听器
 */
public class LibraryConfigurator {

    private LibraryConfigurator() {
    }

    /**
     * Holder idiom: the single instance is built on the first getInstance call.
     */
    private static class SingletonHolder {
        private final static LibraryConfigurator INSTANCE = new LibraryConfigurator();
    }

    public static LibraryConfigurator getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void setTaskListener(KeyValueStore store) {
        NotifyManager.getInstance().setListener(store);
    }

    public void setLogger(KeyValueCallback callback) {
        Logger2.setLogCallback(callback);
    }

    public void setImageLoader(AvatarProvider loader) {
        AvatarLoader.getInstance().setImageLoader(loader);
    }
}
