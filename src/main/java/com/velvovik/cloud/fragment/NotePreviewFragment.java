/*
 * Previews a text note and lets the user edit it, using a local copy of the file. loadPreview uses
 * the cached file if there is one and otherwise leaves the download to the superclass. onFileReady
 * copies the cache into a sync path and starts a background task. That task works out canEdit and
 * readOnly, reads the bytes and detects their charset, then renders them in a TextView or a
 * WebView. The menu switches between preview and edit mode. Going back to preview re-encodes
 * edited text into fileBytes and sets contentEdited, which exitPreview uses to warn about unsaved
 * changes. The encoding items decode fileBytes again with a new charset, and saving writes UTF-8
 * and uploads the file.
 */
package com.velvovik.cloud.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvovik.cloud.AppConstants;
import com.velvovik.cloud.GKApplication;
import com.velvovik.cloud.R;
import com.velvovik.cloud.YKConfig;
import com.velvovik.cloud.account.CloudApi;
import com.velvovik.cloud.account.SessionFileUtil;
import com.velvovik.cloud.activitys.FileListActivity;
import com.velvovik.cloud.data.CompareMount;
import com.velvovik.cloud.data.FileData;
import com.velvovik.cloud.data.FolderInfoData;
import com.velvovik.cloud.net.FileSyncManager;
import com.velvovik.cloud.net.MountDataBaseManager;
import com.velvovik.cloud.transfer.DownloadDialog;
import com.velvovik.library.activitys.BaseActivity;
import com.velvovik.library.dialog.AlertDialogBuilder;
import com.velvovik.library.exception.FileOperationException;
import com.velvovik.library.util.AppInfo2;
import com.velvovik.library.util.CharsetDetector;
import com.velvovik.library.util.DialogUtils2;
import com.velvovik.library.util.FileNameUtils;
import com.velvovik.library.util.Logger2;
import com.velvovik.library.web.WebViewFactory;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

public class NotePreviewFragment extends PreviewFragment2 {
    private Uri fileUri;
    private String remotePath;
    private Menu optionsMenu;
    private EditText editText;
    /**
     * charset is the name used to decode fileBytes, which the user can change. detectedCharset
     * keeps the raw detection result, which may be empty.
     */
    private String charset, detectedCharset;
    private View contentView;
    private TextView plainTextView;
    public AsyncTask saveTask;
    private AsyncTask loadTask, convertTask;
    /**
     * The raw file content. Going back to preview after an edit replaces it with the edited text
     * encoded in the current charset.
     */
    private byte[] fileBytes;
    private WebView webView;
    /**
     * Starts true and is set to false when edit mode is entered. It decides whether exitPreview
     * checks for changes.
     */
    private boolean previewMode = true;
    private boolean hideOpenWith;
    /**
     * Set when the load task finishes. onCreateOptionsMenu fills the menu only after that.
     */
    private boolean loaded;
    private boolean canEdit;
    private boolean editDisabled;
    /**
     * Stays true after an edit has been folded into fileBytes, so a later exit still asks for
     * confirmation even though the editor text matches the bytes.
     */
    private boolean contentEdited;
    private int sourceType, mountId;
    /**
     * markdownTemplate is read from assets on first use and kept for later renders.
     */
    private String localPath, markdownTemplate = "", fileName;

    @Override
    protected long getMaxSize() {
        // The size limit reported to the superclass: 10 MiB, which is 10,485,760 bytes.
        return 1024 * 1024 * 10;
    }

    @Override
    protected void loadPreview() {

        mountId = previewFile.getMountId();
        remotePath = previewFile.getParentPath();
        // This is taken from readOnly at this moment; later changes to readOnly in the load task
        // do not update it.
        hideOpenWith = !readOnly;
        // The numeric source type chosen here is tested against 0 and 1 in the load task.
        sourceType = AppConstants.typeLabels.get(previewType);
        fileName = previewFile.getFileName();
        getActivity().setTitle(fileName);

        // The cache is keyed by file hash. This local shadows the field, which onFileReady sets to
        // a different path.
        String localPath = YKConfig.getFileCachePath(previewFile.getFileHash());

        File absoluteFile = new File(localPath);

        if (absoluteFile.exists()) {
            onFileReady(localPath);
            return;
        }

        // Without a cached copy, the superclass handles the download.
        super.startDownload();
    }

    private void showLoadingView() {

        LayoutInflater layoutInflater = getActivity().getLayoutInflater();

        LinearLayout linearLayout = (LinearLayout) getView().findViewById(R.id.preview_convert_content_ll);
        // The container is cleared so the loading view is its only child.
        linearLayout.removeAllViews();
        layoutInflater.inflate(R.layout.loading_view, linearLayout);
    }

    private void showDownloadError2() {
        showErrorRes(R.string.tip_download_occur_error);
    }

    private void showWebPreview() {

        // contentView is kept so the preview menu branch can put it back after the editor has
        // replaced it.
        contentView = WebViewFactory.createWebView(getActivity(), null);
        webView = (WebView) contentView.findViewById(R.id.webview);

        LinearLayout linearLayout = (LinearLayout) getView().findViewById(R.id.preview_convert_content_ll);
        linearLayout.removeAllViews();
        linearLayout.addView(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private void showPlainTextView() {
        contentView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_note_plain_text, null);

        LinearLayout linearLayout = (LinearLayout) getView().findViewById(R.id.preview_convert_content_ll);
        linearLayout.removeAllViews();
        linearLayout.addView(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // The lookup goes through the fragment's root view, which works because contentView has
        // just been added under it.
        plainTextView = (TextView) getView().findViewById(R.id.note_plain_text_tv);

    }

    /**
     * Puts the editor layout into the content container and binds editText. The 256 KB check is
     * done by the caller before this runs.
     */
    public void checkSizeAndLoad() {

        LinearLayout linearLayout = (LinearLayout) getView().findViewById(R.id.preview_convert_content_ll);

        linearLayout.removeAllViews();

        getActivity().getLayoutInflater().inflate(R.layout.activity_note_editor, linearLayout);
        editText = (EditText) getView().findViewById(R.id.md_editor_et);
    }

    public void saveNote() {

        // The text is read on the UI thread before the background task starts.
        final String content = editText.getText().toString();

        DialogUtils2.showProgressDialog(getActivity(), getString(R.string.tip_is_handling), false);

        saveTask = new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... voids) {

                // The file is always written as UTF-8, whatever charset is selected. The upload
                // runs only if the write succeeded.
                boolean result = FileNameUtils.writeText(localPath, content, "UTF-8");

                if (result) {
                    result = FileSyncManager.getInstance().uploadFile(getActivity(), fileUri, mountId, remotePath, false, 0, "");
                }
                return result;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);

                DialogUtils2.dismissProgressDialog(getActivity());

                if (result) {
                    // After a successful upload, the pending upload queue is flushed and the file
                    // list opens on the saved file before this screen closes.
                    FileSyncManager.getInstance().uploadAllPendingFiles();

                    Intent intent = new Intent(getActivity(), FileListActivity.class);
                    intent.putExtra("fullpath", remotePath + FileNameUtils.getFileName(getActivity(), fileUri));
                    intent.putExtra("mount_id", mountId);
                    intent.putExtra("is_redirect", true);
                    startActivity(intent);
                    getActivity().finish();
                } else {
                    DialogUtils2.showTip(getActivity(), R.string.tip_upload_exception);
                }
            }

        }.execute();
    }


    public void exitPreview() {

        // In preview mode nothing can have changed here, so the screen closes at once.
        if (previewMode) {
            getActivity().finish();
        } else {
            boolean isChange = false;
            try {
                // The note counts as changed if an earlier preview round re-encoded it, or if the
                // editor text differs from the decoded bytes. If decoding throws, isChange stays
                // false and the screen closes without asking.
                isChange = contentEdited || !new String(fileBytes, charset).equals(editText.getText().toString());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            if (isChange) {
                // Only the positive button closes the screen; the negative button has no listener.
                AlertDialogBuilder.create(getActivity()).setTitleText(getString(R.string.tip)).setContentText(getString(R.string.tip_content_has_change))
                        .setPositiveListener(new AlertDialogBuilder.ButtonListener() {
                            @Override
                            public void onButtonPressed(DialogInterface dialogInterface) {
                                getActivity().finish();
                            }
                        }).setNegativeListener((AlertDialogBuilder.ButtonListener) null).build().show();
            } else {
                getActivity().finish();
            }

        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Until the load task has finished without an error, only the superclass items are added.
        if (loaded && !hasError) {
            optionsMenu = menu;
            inflater.inflate(R.menu.menu_note_preview, menu);
            menu.findItem(R.id.btn_menu_open_with_another).setVisible(!hideOpenWith);
            menu.findItem(R.id.btn_menu_edit_md).setVisible(canEdit && !editDisabled);
            // The function item appears when at least one of open-with or edit is available.
            menu.findItem(R.id.btn_menu_function).setVisible(!hideOpenWith || canEdit && !editDisabled);
            // Changing the encoding is offered only for files that are not markdown.
            menu.findItem(R.id.btn_menu_change_code).setVisible(!isMarkdown(localPath));

            // Any charset other than the four listed names checks the auto item. For example, a
            // detected "windows-1252" leaves auto checked.
            if (!TextUtils.isEmpty(charset)) {
                switch (charset) {
                    case "UTF-8":
                        menu.findItem(R.id.menu_code_utf8).setChecked(true);
                        break;
                    case "Big5":
                        menu.findItem(R.id.menu_code_big5).setChecked(true);
                        break;
                    case "Unicode":
                        menu.findItem(R.id.menu_code_unicode).setChecked(true);
                        break;
                    case "GBK":
                        menu.findItem(R.id.menu_code_gbk).setChecked(true);
                        break;
                    default:
                        menu.findItem(R.id.menu_code_auto).setChecked(true);
                        break;
                }
            }
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.btn_menu_save_md) {
            saveNote();
        } else if (item.getItemId() == R.id.btn_menu_edit_md) {

            // The limit is 256 KB (262,144 bytes). A bigger file only shows a toast and stays in
            // preview.
            if ((new File(fileUri.getPath())).length() <= 1024 * 256) {// 256kb
                previewMode = false;
                // In edit mode the preview and save items are shown, and the edit and encoding
                // items are hidden.
                optionsMenu.findItem(R.id.btn_menu_preview_md).setVisible(true);
                optionsMenu.findItem(R.id.btn_menu_save_md).setVisible(true);
                optionsMenu.findItem(R.id.btn_menu_edit_md).setVisible(false);
                optionsMenu.findItem(R.id.btn_menu_change_code).setVisible(false);

                checkSizeAndLoad();
                ((BaseActivity) getActivity()).adjustTitleForMenu(optionsMenu);

                try {
                    // The editor starts with fileBytes decoded in the current charset, which may
                    // include earlier edits.
                    editText.setText(new String(fileBytes, charset));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                AppInfo2.showKeyboard(getActivity(), editText);
            } else {
                DialogUtils2.showToast(R.string.tip_is_file_is_too_large);
            }

        } else if (item.getItemId() == R.id.btn_menu_preview_md) {
            // Returning to preview shows the edit and encoding items again.
            optionsMenu.findItem(R.id.btn_menu_edit_md).setVisible(true);
            optionsMenu.findItem(R.id.btn_menu_preview_md).setVisible(false);
            optionsMenu.findItem(R.id.btn_menu_change_code).setVisible(true);
            ((BaseActivity) getActivity()).adjustTitleForMenu(optionsMenu);

            AppInfo2.hideKeyboard(getActivity(), editText);
            LinearLayout linearLayout = (LinearLayout) getView().findViewById(R.id.preview_convert_content_ll);
            linearLayout.removeAllViews();
            // The view built at load time is put back in place of the editor.
            linearLayout.addView(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            String content = editText.getText().toString();

            try {
                // Changed text is written back into fileBytes in the current charset, so later
                // decodes and the exit check see the edit.
                if (!new String(fileBytes, charset).equals(content)) {
                    fileBytes = content.getBytes(Charset.forName(charset));
                    contentEdited = true;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // The editor text is rendered directly rather than decoded again from fileBytes.
            renderContent(content);

        } else if (item.getItemId() == android.R.id.home) {

            exitPreview();

            // The home press is consumed here and not passed to the superclass.
            return true;

        } else if (item.getItemId() == R.id.btn_menu_open_with_another) {
            DownloadDialog.getInstance().show(getActivity(), previewFile, 0, AppConstants.typeLabels.get(previewType));
        } else if (item.getItemId() == R.id.menu_code_big5 || item.getItemId() == R.id.menu_code_gbk || item.getItemId() == R.id.menu_code_unicode
                || item.getItemId() == R.id.menu_code_utf8 || item.getItemId() == R.id.menu_code_auto) {

            if (item.getItemId() == R.id.menu_code_unicode) {
                charset = "Unicode";
            } else if (item.getItemId() == R.id.menu_code_utf8) {
                charset = "UTF-8";
            } else if (item.getItemId() == R.id.menu_code_gbk) {
                charset = "GBK";
            } else if (item.getItemId() == R.id.menu_code_big5) {
                charset = "Big5";
            } else if (item.getItemId() == R.id.menu_code_auto) {
                // Auto uses the detected charset and falls back to UTF-8 when detection found
                // nothing.
                charset = TextUtils.isEmpty(detectedCharset) ? "UTF-8" : detectedCharset;
            }

            item.setChecked(true);

            try {
                // The bytes in memory are decoded again; the file is not read from disk.
                renderContent(new String(fileBytes, charset));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        // Every branch except home falls through to the superclass.
        return super.onOptionsItemSelected(item);
    }

    private void renderMarkdown(String content) {

        if (TextUtils.isEmpty(markdownTemplate)) {
            markdownTemplate = AppInfo2.readAssetText(getActivity(), "markdown/index.html", "UTF-8");
        }

        // The content is already a Java string and is loaded as UTF-8, so the template's charset
        // placeholder is always UTF-8.
        content = markdownTemplate.replace("$charset", "UTF-8").replace("$content", content);

        // The base URL lets the template load its relative resources from the markdown asset
        // folder.
        webView.loadDataWithBaseURL("file:///android_asset/markdown/", content, "text/html", "UTF-8", null);
    }

    private void renderWebContent(String content) {
        String mimeType = GKApplication.getInstance().getFileMimeType(fileName);

        // This uses the same mime test as onPostExecute, so plainTextView is set whenever this
        // branch runs.
        if (mimeType.equals("text/plain")) {
            plainTextView.setText(content);
        } else {
            // Other types load with the ueditor asset folder as base and the current charset, and
            // zoom is turned on.
            webView.loadDataWithBaseURL("file:///android_asset/ueditor/", content, mimeType, charset, null);

            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setDisplayZoomControls(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setDefaultFontSize(getResources().getDimensionPixelSize(R.dimen.text_medium));
        }
    }

    private void renderContent(String content) {

        // The check is on the extension, ignoring case, so "notes.MD" also renders as markdown.
        if (isMarkdown(localPath)) {
            renderMarkdown(content);
        } else {
            renderWebContent(content);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Load and conversion tasks are cancelled when the fragment detaches; saveTask is not
        // cancelled here.
        if (loadTask != null) {
            loadTask.cancel(true);
        }

        if (convertTask != null) {
            convertTask.cancel(true);
        }
    }

    private boolean isMarkdown(String filePath) {
        // Lowercases the extension of the path and compares it with "md".
        return FileNameUtils.getExtension(filePath).toLowerCase().equals("md");
    }

    @Override
    protected void onFileReady(String filePath) {
        // The work is posted to the UI thread because it changes views and starts an AsyncTask.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                showLoadingView();

                String savePath = YKConfig.getSyncFilePath(previewFile.getFileHash(), previewFile.getFileName());
                try {
                    // The cached file is copied to a path built from its hash and name. If the
                    // copy fails, the error is only logged and loading goes on with that path.
                    SessionFileUtil.copyFromCache(savePath, previewFile.getFileHash(), previewFile.getFileSize());
                } catch (FileOperationException exception) {
                    Logger2.logError("NotePreviewFragment", "copy open temp exception:" + exception.getMessage());
                }

                NotePreviewFragment.this.localPath = savePath;
                // This file URI is used later for the edit size check, the upload and the file
                // name shown after saving.
                fileUri = Uri.parse("file://" + NotePreviewFragment.this.localPath);


                loadTask = new AsyncTask<Void, Void, byte[]>() {
                    @Override
                    protected byte[] doInBackground(Void... voids) {

                        // Permission checks run only when the file was not read-only at load time.
                        if (!hideOpenWith) {

                            // For source type 0, the local sync record is used if there is one;
                            // otherwise the file info and the folder listing are fetched from the
                            // server.
                            if (sourceType == 0) {
                                CompareMount mountInfo = MountDataBaseManager.getInstance().getMount(mountId);

                                FileData selfFile = FileSyncManager.getInstance().getFileByUuidHash(mountId, previewFile.getHash());
                                if (selfFile == null) {
                                    FileData fileData = CloudApi.getInstance().getFileInfoByHash(previewFile.getHash(), mountId);
                                    if (fileData == null || fileData.getCode() != 200) {
                                        // Returning null makes onPostExecute show the download
                                        // error.
                                        return null;
                                    }

                                    // canEdit needs this to be true, which holds for any lock
                                    // value other than 1.
                                    boolean isCurrentLocked = fileData.getLock() != 1;

                                    FolderInfoData ykFileMetaData = CloudApi.getInstance().listFiles(mountId, remotePath);
                                    if (ykFileMetaData == null || ykFileMetaData.getCode() != 200) {
                                        return null;
                                    }

                                    // Properties from the folder listing take precedence; the
                                    // mount's properties are used only when the listing has none.
                                    if (ykFileMetaData.getProperty() != null) {
                                        canEdit = ykFileMetaData.getProperty().isWrite() && isCurrentLocked;
                                        readOnly = ykFileMetaData.getProperty().isReadOnly();
                                    } else {
                                        canEdit = mountInfo.getPropertyData().isWrite() && isCurrentLocked;
                                        readOnly = mountInfo.getPropertyData().isReadOnly();
                                    }

                                } else {

                                    boolean isCurrentLocked = selfFile.getLock() != 1;

                                    if (selfFile.getPropertyData() != null) {
                                        canEdit = selfFile.getPropertyData().isWrite() && isCurrentLocked;
                                        readOnly = selfFile.getPropertyData().isReadOnly();
                                    } else {
                                        canEdit = mountInfo.getPropertyData().isWrite() && isCurrentLocked;
                                        readOnly = mountInfo.getPropertyData().isReadOnly();
                                    }

                                }
                            } else if (sourceType == 1) {
                                // Source type 1 is always opened read-only.
                                readOnly = true;
                            }
                        }

                        byte[] bytes = FileNameUtils.readBytes(localPath);
                        charset = CharsetDetector.detect(bytes);
                        // The raw result is stored before the UTF-8 fallback, so the auto menu
                        // item can tell whether detection succeeded.
                        detectedCharset = charset;

                        if (TextUtils.isEmpty(charset)) {
                            charset = "UTF-8";
                        }

                        return bytes;
                    }

                    @Override
                    protected void onPostExecute(byte[] bytes) {
                        super.onPostExecute(bytes);

                        // A null result comes from a failed server check above or from readBytes.
                        if (bytes == null) {
                            showDownloadError2();
                        } else {

                            fileBytes = bytes;
                            String mimeType = GKApplication.getInstance().getFileMimeType(fileName);

                            // The view is chosen before rendering because renderWebContent writes
                            // into plainTextView or webView using the same mime test.
                            if (mimeType.equals("text/plain")) {
                                showPlainTextView();
                            } else {
                                showWebPreview();
                            }

                            try {
                                renderContent(new String(fileBytes, charset));
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }

                            // showErrorByCode is called only when the file is neither read-only
                            // nor edit-disabled.
                            if (!readOnly && !editDisabled) {
                                showErrorByCode(mountId);
                            }
                        }

                        // loaded is set even after an error; onCreateOptionsMenu also checks
                        // hasError before adding items.
                        loaded = true;
                        getActivity().supportInvalidateOptionsMenu();
                    }
                }.execute();
            }
        });
    }

    @Override
    protected void onProgress(final int progress) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The error state is cleared on every progress update so the dialog goes back to
                // showing progress.
                progressDialog.setErrorState(false);
                progressDialog.postProgress(progress);
            }
        });
    }

    @Override
    protected void onContentLoaded(final String source) {
        convertTask = new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                // The download goes to the same cache path that loadPreview checks, so opening the
                // file again skips the download.
                downloadByUrl(source, YKConfig.getFileCachePath(previewFile.getFileHash()));
                return null;
            }
        }.execute();
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Holds null until the load task has set a charset.
     */
    public String getCharset() {
        return charset;
    }
}
