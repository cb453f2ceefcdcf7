/*
 * Shows a cloud file as a PDF in a fragment, converting other file types on a remote preview
 * server first. loadPreview finds a preview server URL and caches it per file type.
 * checkSizeAndLoad then opens a cached PDF if one exists, or calls startDownload. When
 * onContentLoaded gets a url, it opens a Socket.IO connection with signed parameters; its progress
 * events feed a progress dialog and, at 100, download the converted PDF, which ends in displayPdf.
 * Socket and download callbacks post numbered messages to a main-thread handler that shows
 * progress or errors and closes the connection.
 */
package com.velvovik.cloud.fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.ScrollBar;
import com.velvovik.cloud.AppConstants;
import com.velvovik.cloud.R;
import com.velvovik.cloud.YKConfig;
import com.velvovik.cloud.account.CloudApi;
import com.velvovik.cloud.account.SessionFileUtil;
import com.velvovik.cloud.activitys.FileAttributeActivity;
import com.velvovik.cloud.crypto.FileCipher;
import com.velvovik.cloud.data.CompareMount;
import com.velvovik.cloud.data.FileData;
import com.velvovik.cloud.data.PropertyData;
import com.velvovik.cloud.data.ServerInfoData;
import com.velvovik.cloud.data.ServerInfoListData;
import com.velvovik.cloud.net.FileActionHelper;
import com.velvovik.cloud.net.FileSyncManager;
import com.velvovik.cloud.net.MountDataBaseManager;
import com.velvovik.cloud.transfer.DownloadDialog;
import com.velvovik.library.util.AppUtil;
import com.velvovik.library.util.FileNameUtils;
import com.velvovik.library.util.LogUtil;
import com.velvovik.library.util.TipUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URISyntaxException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.Protocol;
import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment itself is registered with PDFView as the load-complete and page-change listener in
 * displayPdf.
 */
public class PreviewFragment extends PreviewFragment2 implements View.OnClickListener,
        com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener, com.github.barteksc.pdfviewer.listener.OnPageChangeListener {
    /**
     * Static, so the sign key returned by the last server lookup is shared by every instance and
     * used when signing socket parameters.
     */
    public static String signKey = "YOUR_PREVIEW_SIGN_KEY";
    private PDFView pdfView;

    /**
     * socketActive is set by handler message 0 and cleared by closeConnection; onPause only
     * schedules a timeout while it is true.
     */
    private io.socket.client.Socket socket;
    private boolean socketActive;
    private String cacheKey;
    /**
     * Maps a file type key from FileNameUtils.getFileTypeKey to a server base URL, so later
     * previews of the same type skip the server lookup; a fourth connect error sets it to null to
     * force a new lookup.
     */
    private HashMap<String, String> serverUrls;

    private int pageCount;

    private Toast toast;
    private boolean attributeEnabled;
    /**
     * Counts socket connect errors; reset in checkSizeAndLoad so each load starts with a fresh
     * budget.
     */
    private int retryCount = 0;

    private float pageWidth;
    private int currentPage;
    private ScrollBar scrollBar;
    private float pageOffset;
    /**
     * Kept so onDetach can cancel a server lookup still in flight.
     */
    private AsyncTask serverTask;
    /**
     * Horizontal X position of the scrollable strip for each page, filled by calculatePageLayout.
     */
    private float[] pageOffsets;
    private float basePageWidth;
    private float pageStep;


    /**
     * Every socket callback posts through this handler instead of touching views, so UI work
     * happens on the main thread.
     */
    private final Handler handler = new PreviewHandler(this);

    /**
     * Turns a server "err" event into message 3, whose text becomes the error shown to the user.
     */
    private io.socket.emitter.Emitter.Listener errorListener = new io.socket.emitter.Emitter.Listener() {
        @Override
        public void call(Object... args) {
            JSONObject obj = (JSONObject) args[0];
            int code = 0;
            String msg = "";
            // A null payload posts nothing, so no error is shown.
            if (obj != null) {
                try {
                    // If parsing fails partway, the defaults or the fields read so far are kept;
                    // with both missing, the text is "0:".
                    code = obj.getInt("error_code");
                    msg = obj.getString("error_msg");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Message message = new Message();
                message.what = 3;
                message.obj = code + ":" + msg;
                handler.sendMessage(message);
                LogUtil.debug("PreviewFragment", "err code:" + code + "\t errorMessage:" + msg);
            }
        }
    };

    /**
     * After a failed connect attempt, counts up to three errors and on the fourth gives up with
     * the timeout message 6.
     */
    private io.socket.emitter.Emitter.Listener connectErrorListener = new io.socket.emitter.Emitter.Listener() {
        @Override
        public void call(Object... args) {
            LogUtil.debug("PreviewFragment", "connect_error:" + args[0]);
            // retryCount 0, 1 and 2 each increment; at 3 the else branch runs. This matches
            // opts.reconnectionAttempts = 3 in onContentLoaded.
            if (retryCount < 3) {
                retryCount++;
            } else {
                // Drops every cached server URL, so the next loadPreview queries the server list
                // again.
                serverUrls = null;
                handler.sendEmptyMessage(6);
            }
        }
    };

    /**
     * Handles conversion progress; optInt yields 0 when "progress" is missing.
     */
    private io.socket.emitter.Emitter.Listener progressListener = new io.socket.emitter.Emitter.Listener() {
        @Override
        public void call(Object... args) {
            JSONObject json = (JSONObject) args[0];
            if (json != null) {
                int progress = json.optInt("progress");
                // At 100 the socket is closed through message 1, and the converted PDF is fetched
                // from the reported url into the PDF cache path for this file hash.
                if (progress == 100) {
                    handler.sendEmptyMessage(1);
                    String url = json.optString("url");
                    String downloadPath = YKConfig.getPdfCachePath(previewFile.getFileHash());

                    downloadByUrl(url, downloadPath);
                } else {
                    // Conversion progress 0–99 is sent raw; the handler halves it, so 40 shows as
                    // 20.
                    Message message = new Message();
                    message.what = 5;
                    message.arg1 = progress;
                    handler.sendMessage(message);
                }
            }
        }
    };

    /**
     * Page to open on the next displayPdf, so a reload returns to the last page viewed.
     */
    private Integer startPage = 0;

    private int thumbPadding = 14;
    private int pageLimit = 20;
    private float pageSpacing = 8.0f;
    private boolean autoSpacing = true;
    private boolean fitWidth = true;

    /**
     * Records the visible page and total page count; the count drives the thumbnail layout in
     * onConfigurationChanged.
     */
    @Override
    public void onPageChanged(int page, int pageCount) {
        startPage = page;
        this.pageCount = pageCount;
    }

    /**
     * Makes sure a preview server URL is known for this file type before checkSizeAndLoad runs.
     * The lookup happens only when no URL is cached for the key and the network is available.
     * Offline, or with a cached URL, it goes straight to checkSizeAndLoad.
     */
    @Override
    protected void loadPreview() {
        hasError = false;

        cacheKey = FileNameUtils.getFileTypeKey(previewFile.getFileName());

        if (serverUrls == null || serverUrls.get(cacheKey) == null) {
            if (AppUtil.isNetworkAvailable()) {
                serverTask = new AsyncTask<Void, Void, ServerInfoListData>() {
                    @Override
                    protected ServerInfoListData doInBackground(Void... params) {
                        // Runs off the main thread; the servers are chosen by file type key and
                        // the storage point of the file's mount.
                        CompareMount compareMount = MountDataBaseManager.getInstance().getMount(previewFile.getMountId());
                        String storagePoint = compareMount.getStoragePoint();
                        return CloudApi.getInstance().getServers(cacheKey, storagePoint);
                    }

                    @Override
                    protected void onPostExecute(ServerInfoListData serverInfoListData) {
                        super.onPostExecute(serverInfoListData);

                        // Any code other than 200 shows the server's error message and stops the
                        // load.
                        if (serverInfoListData.getCode() == 200) {
                            ArrayList<ServerInfoData> dataArrayList = serverInfoListData.getServers();

                            if (dataArrayList.size() > 0) {
                                if (serverUrls == null) {
                                    serverUrls = new HashMap<>();
                                }

                                // Only the first server in the list is used.
                                ServerInfoData sinfo = dataArrayList.get(0);

                                // In offline mode, the HTTPS port is used with urlScheme when the
                                // server enables HTTPS, else plain http with the normal port.
                                // Otherwise, urlScheme is always combined with the normal port.
                                if (YKConfig.isOfflineMode) {
                                    if (sinfo.isHttpsEnabled()) {
                                        serverUrls.put(cacheKey, YKConfig.urlScheme + sinfo.getHost() + ":"
                                                + sinfo.getHttps());
                                    } else {
                                        serverUrls.put(cacheKey, "http://" + sinfo.getHost() + ":"
                                                + sinfo.getPort());
                                    }
                                } else {
                                    serverUrls.put(cacheKey, YKConfig.urlScheme + sinfo.getHost() + ":"
                                            + sinfo.getPort());
                                }

                                // The sign key must be replaced before checkSizeAndLoad, since a
                                // later onContentLoaded signs with it.
                                signKey = sinfo.getSign();
                                checkSizeAndLoad();
                            } else {
                                showErrorRes(R.string.tip_no_preview_server_available);
                            }
                        } else {
                            showError(serverInfoListData.getErrorMsg());
                        }
                    }
                }.execute();
            } else {
                // With no network, only cached local files can be shown; otherwise startDownload
                // is called.
                checkSizeAndLoad();
            }
        } else {
            checkSizeAndLoad();
        }
    }

    /**
     * Base-class hook: a downloaded file is displayed directly.
     */
    @Override
    protected void onFileReady(String filePath) {
        displayPdf(filePath);
    }

    /**
     * Posts message 4, which shows the download-failed tip and closes the socket.
     */
    @Override
    protected void showDownloadError() {
        handler.sendEmptyMessage(4);
    }

    /**
     * 104857600 is 100 × 1024 × 1024.
     */
    @Override
    protected long getMaxSize() {
        return 104857600L;
    }

    /**
     * Download progress is offset by 100 so the handler's halving maps it to 50–100. For example,
     * 40 becomes 140, shown as 70, after conversion filled 0–50.
     */
    @Override
    protected void onProgress(int progress) {
        Message message = new Message();
        message.what = 5;
        message.arg1 = progress + 100;
        handler.sendMessage(message);
    }

    /**
     * Opens the conversion socket for url. Does nothing when no server URL has been cached.
     */
    @Override
    protected void onContentLoaded(String url) {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        if (serverUrls != null) {
            String host = serverUrls.get(cacheKey);

            ArrayList<Protocol> protocols;

            // The signature covers exactly ext, filehash and url; "sign" is added only afterwards,
            // so it is not part of its own input.
            hashMap.put("ext", FileNameUtils.getExtension(previewFile.getFileName()));
            hashMap.put("filehash", previewFile.getFileHash());
            hashMap.put("url", url);

            String token = CloudApi.getInstance().buildSignature(hashMap, signKey, false);
            hashMap.put("sign", token);

            LogUtil.debug("PreviewFragment", "params:" + hashMap);

            // The signed parameters are appended to the cached server base URL for this file type.
            String uri = AppUtil.buildUrl(host, hashMap);

            try {
                LogUtil.debug("PreviewFragment", "connect url:" + uri);

                // The protocol list is HTTP/1.1 and HTTP/2.
                protocols = new ArrayList<Protocol>();
                protocols.add(Protocol.HTTP_1_1);
                protocols.add(Protocol.HTTP_2);

                OkHttpClient.Builder builder = new OkHttpClient()
                        .newBuilder();

                final X509TrustManager trustManager = new X509TrustManager() {
                    @Override
                    public void checkClientTrusted(X509Certificate[] chain, String authType) throws
                            CertificateException {
                    }

                    @Override
                    public void checkServerTrusted(X509Certificate[] chain, String authType) throws
                            CertificateException {
                    }

                    @Override
                    public X509Certificate[] getAcceptedIssuers() {
                        return new X509Certificate[]{};
                    }
                };

                final TrustManager[] trustAllCerts = new TrustManager[]{
                        trustManager
                };

                try {
                    final SSLContext sslContext = SSLContext.getInstance("SSL");
                    sslContext.init(null, trustAllCerts, new SecureRandom());

                    final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

                    builder.protocols(protocols)
                            .sslSocketFactory(sslSocketFactory, trustManager)
                            .hostnameVerifier(new HostnameVerifier() {
                                @Override
                                public boolean verify(String hostname, SSLSession session) {
                                    return true;
                                }
                            });
                } catch (KeyManagementException | NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }

                // Set again outside the inner try, so the protocol list still applies if the SSL
                // setup throws.
                builder.protocols(protocols);

                OkHttpClient okHttpClient = builder.build();

                // Also replaces the process-wide Socket.IO defaults, so other sockets created
                // through IO later use this client.
                io.socket.client.IO.setDefaultOkHttpWebSocketFactory((okhttp3.WebSocket.Factory) okHttpClient);
                io.socket.client.IO.setDefaultOkHttpCallFactory((okhttp3.Call.Factory) okHttpClient);
                io.socket.client.IO.Options opts = new io.socket.client.IO.Options();
                // forceNew opens a new connection manager instead of reusing one cached for the
                // same URL.
                opts.forceNew = true;
                opts.reconnectionAttempts = 3;
                // Only HTTP long-polling is used; no WebSocket upgrade is attempted.
                opts.transports = new String[]{"polling"};
                opts.webSocketFactory = okHttpClient;
                opts.callFactory = okHttpClient;

                socket = io.socket.client.IO.socket(uri, opts);

                // Listeners are attached before connect so that early events are not missed.
                socket.on("progress", progressListener);
                socket.on("err", errorListener);
                socket.on("connect_error", connectErrorListener);
                socket.connect();

                // Marks the socket active at once, before the connection succeeds, so a pause from
                // now on arms the timeout.
                handler.sendEmptyMessage(0);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Toggles full-screen reading: it hides the action bar and dims system bars when the bar is
     * showing, and restores both otherwise.
     */
    @Override
    public void onClick(View v) {
        if (getActivity() instanceof AppCompatActivity) {
            if (((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
                if (((AppCompatActivity) getActivity()).getSupportActionBar().isShowing()) {
                    getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                    ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
                } else {
                    getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                    ((AppCompatActivity) getActivity()).getSupportActionBar().show();
                }
            }
        }
    }

    /**
     * Clears retries and binds the PDF view and its horizontal scroll bar. A cached file is
     * preferred over any network work; displayPdf is called as soon as one is found.
     */
    private void checkSizeAndLoad() {
        retryCount = 0;

        pdfView = (PDFView) getActivity().findViewById(R.id.pdfView);
        scrollBar = (ScrollBar) getActivity().findViewById(R.id.scrollBar);
        scrollBar.setHorizontal(true);
        scrollBar.setupLayout(pdfView);
        // For a file that is already PDF, the cached original is used as is, with no conversion.
        if (FileNameUtils.getExtension(previewFile.getFileName()).equals("pdf")) {
            String path = YKConfig.getFileCachePath(previewFile.getFileHash());
            if (new File(path).exists()) {
                displayPdf(path);
                return;
            }
        }
        // For other types, or a PDF with no cached original, the converted PDF cache is tried;
        // only when neither exists does startDownload run.
        String path = YKConfig.getPdfCachePath(previewFile.getFileHash());
        if (new File(path).exists()) {
            displayPdf(path);
        } else {
            startDownload();
        }
    }

    /**
     * Chooses which menu items show, and stores whether the user may write attributes, before the
     * base class adds its own items.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (isUcPreview) {
            super.onCreateOptionsMenu(menu, inflater);
            return;
        }

        inflater.inflate(R.menu.menu_preview, menu);
        boolean attributeEnabled = false;

        // With previewType 1 the write flag comes from the preview file itself, and save to
        // library replaces the attribute item.
        if (previewType == 1) {
            attributeEnabled = previewFile.getPropertyData().isWrite();
            menu.findItem(R.id.menu_btn_save_to_library).setVisible(true);
            menu.findItem(R.id.menu_btn_attribute).setVisible(false);
        } else {
            CompareMount mount = MountDataBaseManager.getInstance().getMount(previewFile.getMountId());
            PropertyData propertyData = mount.getPropertyData();

            int entId = mount.getEntId();

            // With no mount property data the flag stays false. With mount property data, a file
            // found in the sync manager's listing and a positive entId, the file's own property
            // wins; otherwise the mount's write flag is used.
            if (propertyData != null) {
                FileData file = FileSyncManager.getInstance().getFileByPath(previewFile.getFullPath(), previewFile.getMountId());

                if (file != null) {
                    PropertyData ucProperty = file.getPropertyData();

                    if (entId > 0 && ucProperty != null) {
                        attributeEnabled = ucProperty.isWrite();
                    } else {
                        attributeEnabled = propertyData.isWrite();
                    }
                } else {
                    attributeEnabled = propertyData.isWrite();
                }
            }
            menu.findItem(R.id.menu_btn_save_to_library).setVisible(false);
            menu.findItem(R.id.menu_btn_attribute).setVisible(true);
        }

        this.attributeEnabled = attributeEnabled;
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Each action except attributes goes ahead only when readOnly is true, and shows a tip
     * otherwise. The base class result is always returned, so it still sees every item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menu_btn_share) {
            if (readOnly) {
                DownloadDialog.getInstance().show(getActivity(), previewFile, 2, AppConstants.typeLabels.get(previewType));
            } else {
                TipUtil.show(R.string.tip_you_need_to_have_download_permission);
            }
        } else if (id == R.id.menu_btn_cache) {
            if (readOnly) {
                // Any cached copy matching hash, size and name is deleted first, so the download
                // dialog fetches a fresh one.
                if (SessionFileUtil.isFileCachedFor(previewFile.getFileHash(), previewFile.getFileSize(), previewFile.getFileName())) {
                    AppUtil.deleteFile(SessionFileUtil.getLocalPath(previewFile.getFileHash(), previewFile.getFileName()));
                }

                showDownloadDialog(previewFile);
            } else {
                TipUtil.show(R.string.yk_no_right_to_operate);
            }
        } else if (id == R.id.menu_btn_attribute) {
            Intent intent = new Intent(getActivity(), FileAttributeActivity.class);
            intent.putExtra("filedata", previewFile);
            startActivity(intent);
        } else if (id == R.id.menu_btn_save_to_library) {
            if (readOnly) {
                FileActionHelper.getInstance().upload(previewFile, getActivity());
            } else {
                TipUtil.show(R.string.yk_no_right_to_operate);
            }
        } else if (id == R.id.menu_btn_send_another) {
            if (readOnly) {
                DownloadDialog.getInstance().show(getActivity(), previewFile, 2, AppConstants.typeLabels.get(previewType));
            } else {
                TipUtil.show(R.string.yk_no_right_to_operate);
            }
        } else if (id == R.id.menu_btn_use_another) {
            if (readOnly) {
                DownloadDialog.getInstance().show(getActivity(), previewFile, 0, AppConstants.typeLabels.get(previewType));
            } else {
                TipUtil.show(R.string.yk_no_right_to_operate);
            }
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Does nothing once the fragment is detached, because getActivity would then be null. The view
     * setup runs on the UI thread, since the caller may be on a background thread.
     */
    private void displayPdf(final String path) {
        if (!isAdded()) {
            return;
        }

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        LogUtil.debug("PreviewFragment", "local path:" + path);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                convertListLayout.setVisibility(View.VISIBLE);
                String cachePath = YKConfig.getTempCachePath(previewFile.getFileHash());
                // Encrypted local files are decrypted to the cache path before opening
                if (FileCipher.getInstance().isEncrypted(path)) {
                    // An encrypted file is decrypted into the temp cache path for this hash. The
                    // original path is still reported as encrypted, so the check below selects the
                    // decrypted copy.
                    FileCipher.getInstance().decryptFile(new File(path), new File(cachePath));
                }
                try {
                    File file = new File(FileCipher.getInstance().isEncrypted(path) ? cachePath : path);

                    // Opens at startPage with vertical scrolling and annotations off. The scroll
                    // bar is the scroll handle, and this fragment receives page-change and load
                    // callbacks.
                    pdfView.fromFile(file).defaultPage(startPage).onPageChange((com.github.barteksc.pdfviewer.listener.OnPageChangeListener) PreviewFragment.this).swipeHorizontal(false)
                            .enableAnnotationRendering(false).enableSwipe(true).onLoad((com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener) PreviewFragment.this).scrollHandle(scrollBar).load();

                    pdfView.setVisibility(View.VISIBLE);
                    scrollBar.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Repositions the thumbnail strip on rotation: up to 16 slots are laid out in landscape and up
     * to 10 in portrait. Returns when there are fewer than two pages.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        float pdfWidth = size.x;
        if (pageCount <= 1) {
            return;
        }

        // A first estimate that uses a 10-page limit; calculatePageLayout recomputes pageOffset
        // for the new orientation.
        if (pageCount < 10) {
            pageOffset = (pdfWidth - (pageWidth + pageSpacing) * pageCount) / 2;
        } else {
            pageOffset = (pdfWidth - (pageWidth + pageSpacing) * 10) / 2;
        }

        // landscape
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            calculatePageLayout((int) pdfWidth, 16);
            if (pageOffsets.length >= 0) {
                // A currentPage past the end is clamped to the last page's offset.
                if (currentPage < pageCount)
                    scrollableView.setX(pageOffsets[currentPage]);
                else
                    scrollableView.setX(pageOffsets[pageCount - 1]);
            }
        }

        // portrait
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            calculatePageLayout((int) pdfWidth, 10);
            if (pageOffsets.length >= 0) {
                if (currentPage < pageCount)
                    scrollableView.setX(pageOffsets[currentPage]);
                else
                    scrollableView.setX(pageOffsets[pageCount - 1]);
            }
        }
    }

    /**
     * Computes a left margin that centres up to pageLimit slots, plus an X offset per page, nudged
     * left by half of thumbPadding. Integer division turns 14 into 7.
     */
    private void calculatePageLayout(int pdfWidth, int pageLimit) {
        basePageWidth = pageWidth;
        float adjustedWidth;

        // Example with width 1080, page width 60, spacing 8 and 5 pages under a limit of 10:
        // offset = (1080 − 68 × 5) / 2 = 370.
        if (pageCount < pageLimit) {
            pageOffset = (pdfWidth - (basePageWidth + pageSpacing) * pageCount) / 2;
        } else {
            pageOffset = (pdfWidth - (basePageWidth + pageSpacing) * pageLimit) / 2;
        }

        pageOffsets = new float[pageCount];

        // When all pages fit, each one advances by width plus spacing. In the example, the offsets
        // are 363, 431, 499, 567 and 635, and negative values are clamped to 0.
        if (pageCount <= pageLimit) {
            pageStep = basePageWidth;
            for (int i = 0; i < pageOffsets.length; i++) {
                adjustedWidth = (i * (basePageWidth + pageSpacing) + pageOffset);
                adjustedWidth = adjustedWidth - thumbPadding / 2;
                if (adjustedWidth < 0)
                    adjustedWidth = 0;
                pageOffsets[i] = adjustedWidth;
            }
        } else {
            // When there are more pages than slots, the usable width is shared. Example with 30
            // pages, a limit of 10, width 1080 and page width 60: offset = 200, and step = (1080 −
            // 400 − 60) / 30 ≈ 20.67.
            pageStep = (pdfWidth - pageOffset * 2 - basePageWidth) / pageCount;
            for (int i = 0; i < pageCount; i++) {
                adjustedWidth = i * pageStep + pageOffset - thumbPadding / 2;
                if (adjustedWidth < 0)
                    adjustedWidth = 0;
                // Offsets are capped at width − offset − page width − padding (806 in the
                // example), and the last page is always set to that cap, so it ends flush at the
                // right.
                if (adjustedWidth > pdfWidth - pageOffset - basePageWidth - thumbPadding) {
                    pageOffsets[i] = pdfWidth - pageOffset - basePageWidth - thumbPadding;
                } else if (i == pageCount-1) {
                    pageOffsets[i] = pdfWidth - pageOffset - basePageWidth - thumbPadding;
                } else {
                    pageOffsets[i] = adjustedWidth;
                }
            }
        }

        applyPageLayout(pageLimit);
    }

    private void applyPageLayout(int pageLimit) {
    }

    @Override
    public void loadComplete(int nbPages) {
    }

    /**
     * Tears down all async work: the socket, the download and server tasks, and any queued
     * messages. After this the handler cannot act on a detached fragment.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        super.onDestroy();
        closeConnection();

        if (downloadTask != null) {
            downloadTask.cancel(true);
        }

        if (serverTask != null) {
            serverTask.cancel(true);
        }

        // Every message code the handler uses is removed, including a timeout 6 scheduled by
        // onPause.
        handler.removeMessages(0);
        handler.removeMessages(1);
        handler.removeMessages(3);
        handler.removeMessages(4);
        handler.removeMessages(5);
        handler.removeMessages(6);
        // Flag for the base class download path to see the preview was abandoned.
        cancelled = true;
    }

    /**
     * Can be called with no socket. Unregistering the listeners stops late events from posting
     * more messages.
     */
    private void closeConnection() {
        if (socket != null) {
            socket.disconnect();

            socket.off("progress", progressListener);
            socket.off("err", errorListener);
            socket.off("connect_error", connectErrorListener);
        }

        // Clearing this stops onPause from scheduling a timeout for a closed connection.
        socketActive = false;
    }

    /**
     * If the user stays away for 20000 ms while the socket is open, message 6 shows the timeout
     * tip and closes the connection.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (socketActive) {
            handler.sendEmptyMessageDelayed(6, 20000);
        }
    }

    /**
     * Returning before the 20 s expire cancels the pending timeout.
     */
    @Override
    public void onResume() {
        super.onResume();
        handler.removeMessages(6);
    }

    /**
     * Dismisses any toast still showing once the fragment is no longer visible.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (toast != null) {
            toast.cancel();
        }
    }

    // Holds the fragment weakly so pending messages are dropped once it is gone
    private static class PreviewHandler extends Handler {
        private final WeakReference<PreviewFragment> fragmentRef;

        public PreviewHandler(PreviewFragment fragment) {
            // Bound to the main looper, so messages posted from socket threads and background
            // tasks are handled on the UI thread.
            super(Looper.getMainLooper());
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            PreviewFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            // The codes are 0 active, 1 conversion done, 3 server error, 4 download failed, 5
            // progress and 6 timeout. Codes 3, 4 and 6 also close the socket.
            switch (msg.what) {
                case 0: {
                    fragment.socketActive = true;
                    break;
                }
                case 1: {
                    // completed
                    fragment.closeConnection();
                    break;
                }
                case 3: {
                    // msg.obj is the "code:message" text built by the err listener.
                    fragment.showError("" + msg.obj);
                    fragment.closeConnection();
                    break;
                }
                case 4: {
                    fragment.showErrorRes(R.string.tip_preview_file_download_failed);
                    fragment.closeConnection();
                    break;
                }
                case 5: {
                    // Clears any earlier error state before showing progress again.
                    fragment.progressDialog.setErrorState(false);
                    // Halving joins the two phases on one bar: conversion values 0–99 fill 0–49,
                    // and download values offset by 100 fill 50–100.
                    fragment.progressDialog.postProgress(msg.arg1 / 2);
                    break;
                }
                case 6: {
                    fragment.showErrorRes(R.string.tip_connect_out_time);
                    fragment.closeConnection();
                    break;
                }
            }
        }
    }

}
