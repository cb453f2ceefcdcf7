/*
 * Turns the inherited preview flow into a download: loadPreview starts the download, and
 * onContentLoaded fetches the given url on a background AsyncTask into a cache path keyed by the
 * previewed file's hash. onProgress and onFileReady each hop to the UI thread before updating the
 * progress dialog or showing the download dialog for the file and its type label. The task is kept
 * in a field so onDetach can cancel it.
 */
package com.velvovik.cloud.fragment;

import android.os.AsyncTask;

import com.velvovik.cloud.AppConstants;
import com.velvovik.cloud.YKConfig;
import com.velvovik.cloud.transfer.DownloadDialog;

public class DownloadFragment extends PreviewFragment2{

    private AsyncTask downloadTask2;

    @Override
    protected void loadPreview() {
        startDownload();
    }

    @Override
    protected void onFileReady(String filePath) {
        // getActivity() must still be non-null when this runs; the dialog gets the previewed file
        // and the label mapped from previewType.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DownloadDialog.getInstance().show(getActivity(), previewFile, 0, AppConstants.typeLabels.get(previewType));
            }
        });
    }

    @Override
    protected void onProgress(final int progress) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clears any earlier error state before each progress value is posted, so a
                // resumed download shows normal progress again.
                progressDialog.setErrorState(false);
                progressDialog.postProgress(progress);
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cancels with interruption and clears the field, so a second detach skips the cancel.
        if(downloadTask2 != null) {
            downloadTask2.cancel(true);
            downloadTask2 = null;
        }
    }

    @Override
    protected long getMaxSize() {
        return -1;
    }

    @Override
    protected void onContentLoaded(final String url) {
        // Replaces any earlier task reference without cancelling it; only the latest task is
        // cancelled on detach.
        downloadTask2 = new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... voids) {
                return runInBackground(voids);
            }

            protected Object runInBackground(Void... voids) {
                downloadByUrl(url, YKConfig.getFileCachePath(previewFile.getFileHash()));
                return null;
            }
        }.execute();
    }
}
