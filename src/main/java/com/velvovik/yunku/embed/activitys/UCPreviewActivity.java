/*
 * Extends the preview screen with its own options menu. It marks the intent as a UC preview before
 * the base onCreate runs. Menu contents depend on the file type and on whichever preview fragment
 * sits in fragment_holder. Text files (gknote or txt) get the menu only after their content has
 * loaded, with the encoding items checked to match the fragment's charset; other files get the
 * menu at once. Menu choices share the file, open FolderActivity to upload it, or are passed on to
 * the preview fragment.
 */
package com.velvovik.yunku.embed.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.velvovik.cloud.AppConstants;
import com.velvovik.cloud.activitys.FolderActivity;
import com.velvovik.cloud.activitys.PreviewActivity;
import com.velvovik.cloud.transfer.DownloadDialog;
import com.velvovik.cloud.data.FileData;
import com.velvovik.cloud.fragment.GknoteFragment;
import com.velvovik.cloud.fragment.NotePreviewFragment;
import com.velvovik.library.util.FileNameUtils;
import com.velvovik.yunku.embed.R;

public class UCPreviewActivity extends PreviewActivity {

    private FileData fileData;
    private boolean isTextFile;
    private int previewType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // The extra is put on the intent before super.onCreate, so the flag is already present
        // when the base class starts.
        intent.putExtra("extra_is_uc_preview", true);
        super.onCreate(savedInstanceState);

        fileData = intent.getParcelableExtra("filedata");
        // Defaults to 1; it is also the key into AppConstants.typeLabels when sharing.
        previewType = intent.getIntExtra("preview_type", 1);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        String fileType = getIntent().getStringExtra("preview_file_type");
        // This is recalculated every time the menu is built. A file counts as text only when
        // preview_file_type is exactly "gknote" or "txt".
        isTextFile = !TextUtils.isEmpty(fileType) && (fileType.equals("gknote") || fileType.equals("txt"));

        if (isTextFile) {
            // A text file gets no menu items until its content has loaded, and isContentLoaded
            // returns false for any fragment that is neither a NotePreviewFragment nor a
            // GknoteFragment.
            if (isContentLoaded()) {
                getMenuInflater().inflate(R.menu.menu_uc_preview, menu);
                // Markdown files hide the encoding switch.
                menu.findItem(R.id.btn_menu_change_code).setVisible(!this.isMarkdownFile(fileData.getFileName()));

                // An empty charset, as a GknoteFragment always gives, leaves every encoding item
                // unchecked. Any non-empty name other than the four listed checks the Auto item.
                if (!TextUtils.isEmpty(getPreviewCharset())) {
                    String charset = getPreviewCharset();
                    switch (charset) {
                        case "Big5":
                            menu.findItem(R.id.menu_code_big5).setChecked(true);
                            break;
                        case "GBK":
                            menu.findItem(R.id.menu_code_gbk).setChecked(true);
                            break;
                        case "Unicode":
                            menu.findItem(R.id.menu_code_unicode).setChecked(true);
                            break;
                        case "UTF-8":
                            menu.findItem(R.id.menu_code_utf8).setChecked(true);
                            break;
                        default:
                            menu.findItem(R.id.menu_code_auto).setChecked(true);
                    }
                }
            }
        } else {
            getMenuInflater().inflate(R.menu.menu_uc_preview, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId == R.id.menu_uc_btn_share) {
            DownloadDialog.getInstance().show(this, fileData, 2, AppConstants.typeLabels.get(previewType));
        } else if (itemId == R.id.menu_save_to_yunku) {
            // Only the hash, size and name are passed to the upload screen, bundled under
            // bundle_params with the upload_file action. This is the same action
            // ActionFolderActivity sets for saveToYunku.
            Bundle params = new Bundle();
            params.putString("filehash", fileData.getFileHash());
            params.putLong("filesize", fileData.getFileSize());
            params.putString("filename", fileData.getFileName());

            Intent intent = new Intent(UCPreviewActivity.this, FolderActivity.class);
            intent.putExtra("folder_action", "upload_file");
            intent.putExtra("bundle_params", params);
            startActivity(intent);
        } else if (isTextFile) {
            Fragment fragment = findPreviewFragment();
            if (fragment != null) {
                fragment.onOptionsItemSelected(menuItem);
            }
        }
        return super.onOptionsItemSelected(menuItem);
    }

    private Fragment findPreviewFragment() {
        FragmentManager manager = getSupportFragmentManager();
        Fragment fragment = manager.findFragmentById(R.id.fragment_holder);
        return fragment;
    }

    public boolean isContentLoaded() {
        Fragment fragment = findPreviewFragment();
        if (fragment != null) {
            if (fragment instanceof NotePreviewFragment) {
                return ((NotePreviewFragment) fragment).isLoaded();
            } else if (fragment instanceof GknoteFragment) {
                return ((GknoteFragment) fragment).isLoaded();
            }
        }
        return false;
    }

    public String getPreviewCharset() {
        Fragment fragment = findPreviewFragment();
        // Only a NotePreviewFragment reports a charset. Every other case returns an empty string,
        // which the menu treats as no selection.
        if (fragment != null && fragment instanceof NotePreviewFragment) {
            return ((NotePreviewFragment) fragment).getCharset();
        }

        return "";
    }

    private boolean isMarkdownFile(String fileName) {
        String fileExt = FileNameUtils.getExtension(fileName);
        // The extension is lower-cased before comparing, so "MD" and "md" both count as markdown.
        return fileExt.toLowerCase().equals("md");
    }
}
