/*
 * Lets the user pick local files of one kind (images, videos, audio, documents, or any file found
 * by browsing storage) and hands the checked ones to an upload. Intent extras read at creation
 * choose the kind, the target mount and path, and an optional dialog id. Once read-storage
 * permission is granted, isMultiSelect builds the item list by MediaStore queries, by a background
 * recursive scan, or by listing storage roots and directories, and initListView binds it to a
 * LocalFileAdapter. Clicks either move through folders, with folderStack holding the folders
 * entered, or toggle checks, which are counted against a nine-item cap when a dialog id is set.
 * The OK menu item starts an UploadController for a mount, or forwards the checked paths to
 * DialogMessageUploadActivity for a dialog.
 */
package com.velvovik.cloud.activitys;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velvovik.cloud.R;
import com.velvovik.cloud.YKConfig;
import com.velvovik.cloud.account.DialogUtil;
import com.velvovik.cloud.account.SessionFileUtil;
import com.velvovik.cloud.adapter.LocalFileAdapter;
import com.velvovik.cloud.data.FileData;
import com.velvovik.cloud.data.FileItem;
import com.velvovik.cloud.net.FileSyncManager;
import com.velvovik.cloud.net.UploadController;
import com.velvovik.library.activitys.BaseActivity;
import com.velvovik.library.callback.OnResultListener;
import com.velvovik.library.exception.GKException;
import com.velvovik.library.imageutils.ThumbnailLoader;
import com.velvovik.library.util.AppInfo2;
import com.velvovik.library.util.DialogUtils2;
import com.velvovik.library.util.FileNameUtils;
import com.velvovik.library.util.Logger2;
import com.velvovik.library.util.StorageUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;

public class FileUploadActivity extends BaseActivity {

    private ListView listView;
    private LinearLayout includeOriginalLayout;
    private TextView emptyTextView;
    private LocalFileAdapter adapter;

    /**
     * Remote target folder. upload() passes it on, and the OK handler prefixes it to each checked
     * name to ask FileSyncManager whether that file already exists.
     */
    private String path;
    /**
     * A non-zero mount sends the items to UploadController in upload(); zero falls back to the
     * dialog branch.
     */
    private int mountId;
    private int actionType;
    /**
     * The list now shown, and the one every check, select-all and upload step reads. Each query,
     * scan or directory listing replaces it, and it is null when listDirectory cannot list a path.
     */
    private ArrayList<FileItem> items;

    private final ArrayList<FileData> selectedFiles = new ArrayList<>();
    /**
     * Folders the user entered in browse mode, innermost last. Empty means refreshList shows the
     * storage roots, and after each refresh its top item is passed to adapter.addItem.
     */
    private ArrayList<FileItem> folderStack = new ArrayList<>();

    /**
     * Titles from the upload_file_type array, indexed by uploadType minus one, so type 1 uses
     * element 0. navigateUp uses the last element as the top-level title.
     */
    private String[] uploadTypeNames;
    /**
     * Read by the switch in isMultiSelect as 1 images, 2 videos, 3 audio, 4 documents and 5
     * storage browsing; any other value loads no list.
     */
    private int uploadType;
    /**
     * Filled by the background scan. items refers to this same list, so when onPostExecute binds
     * the adapter it shows everything the scan found.
     */
    private ArrayList<FileItem> documents;

    /**
     * When non-empty, browse mode starts inside this directory instead of at the storage roots.
     */
    private String sdcardPath;
    private ThumbnailLoader imageLoader;
    /**
     * Held so onDestroy can cancel the document scan.
     */
    private AsyncTask scanTask;
    /**
     * Held so onDestroy can cancel a running upload.
     */
    private UploadController uploadTask;

    private CheckBox includeOriginalCheck;
    /**
     * Kept from onCreateOptionsMenu. Items 0 and 1 have their visibility set opposite to each
     * other, and callers test for null because clicks can arrive before the menu is created.
     */
    private Menu menu;

    /**
     * Number of items checked while a dialog id is set. setThumbnailsPaused raises and lowers it,
     * checkImageLimit caps it at nine, and refreshList resets it to zero.
     */
    private int dialogImageCount = 0;

    /**
     * A non-empty value turns on the nine-item cap, and upload() then forwards local paths instead
     * of uploading, unless mountId is non-zero.
     */
    private String dialogId;
    private static final String TAG = "FileUploadActivity";
    /**
     * Bound to the looper of the thread that creates the activity, so it runs on the main thread
     * and updates the loading screen's counter with the number of documents found. The scan
     * removes any pending what=1 message before sending a new one, so at most one redraw from it
     * is queued.
     */
    private Handler handler2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                TextView progressTv = (TextView) findViewById(R.id.loading_view_progress_tv);
                if (progressTv != null) {
                    progressTv.setVisibility(View.VISIBLE);
                    progressTv.setText(String.format(getResources().getString(R.string.format_find_many_in_total), documents
                            .size()));
                }

            }
        }
    };
    /**
     * Paths of the storage roots, collected when browse mode starts at the top level.
     */
    private ArrayList<String> rootPaths = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The extras must be read before the permission check, because isMultiSelect may run at
        // once and reads uploadType, sdcardPath and the titles.
        releaseThumbnailLoaders();

        // When read permission is already held, the list loads now. Otherwise the answer to
        // request code 121 in onRequestPermissionsResult loads it.
        if (SessionFileUtil.checkPermissions(this, new String[]{Manifest.permission
                .READ_EXTERNAL_STORAGE}, 121)) {
            isMultiSelect();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull
    int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 121: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The list loads only when permission is granted; on denial no list is built.
                    isMultiSelect();
                }
            }
        }
    }

    /**
     * Loads items for the upload type and builds the screen. Types 1 to 3 query MediaStore on the
     * calling thread. Type 4 shows a loading layout and scans external storage on an AsyncTask,
     * binding the list only in onPostExecute. Type 5 lists the storage roots or the given
     * sdcardPath.
     */
    private void isMultiSelect() {
        // initListView and refreshList pass this loader to every adapter they create.
        imageLoader = getThumbnailLoader();

        switch (uploadType) {
            case 1: // images
                items = queryImages();                                 // Return all the images.
                setTitle(uploadTypeNames[uploadType - 1]); // Set title as the uploadTypes' name.
                initListView();
                // emptyTextView exists only after initListView inflates its layout, so the tip is
                // set after that call in every branch.
                emptyTextView.setText(R.string.tip_img_empty);
                break;

            case 2: // videos
                items = queryVideos();
                setTitle(uploadTypeNames[uploadType - 1]);
                initListView();
                emptyTextView.setText(R.string.tip_video_empty);
                break;

            case 3: // audio
                items = queryAudio();
                setTitle(uploadTypeNames[uploadType - 1]);
                initListView();
                emptyTextView.setText(R.string.tip_audio_empty);
                break;

            case 4: { // documents
                documents = new ArrayList<>();
                // This layout holds loading_view_progress_tv, which handler2 fills while the scan
                // runs.
                setContentView(R.layout.loading_view);
                scanTask = new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... voids) {
                        scanDocuments(new File(YKConfig.externalStorageDir));
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void v) {
                        // The scan may end after the user has left, and binding views is then
                        // skipped.
                        if (isFinishing()) {
                            return;
                        }
                        initListView();
                        emptyTextView.setText(R.string.tip_doc_empty);
                    }
                }.execute();
                // Assigned on the main thread right after execute, before the scan ends, so items
                // and documents are one list.
                items = documents;
                setTitle(uploadTypeNames[uploadType - 1]);
            }
            break;

            case 5: // other files
                if (TextUtils.isEmpty(sdcardPath)) {
                    // With no start directory, the top level is the list of storage roots.
                    items = listStorageRoots(); // return the storage roots
                    for (FileItem item : items) {
                        rootPaths.add(item.getPath());
                    }
                    setTitle(uploadTypeNames[uploadType - 1]); // Set title as the uploadTypes' name.
                } else {
                    items = listDirectory(sdcardPath);
                    setTitle(YKConfig.externalStorageDir);
                }
                initListView();
                emptyTextView.setText(R.string.tip_is_loading);
                break;

            default:
                break;
        }

    }

    /**
     * Reads the launch extras into fields. The Intent must carry extras, because the bundle is
     * used without a null check. Missing int keys read as 0, so a missing uploadType loads
     * nothing.
     */
    private void releaseThumbnailLoaders() {
        uploadTypeNames = getResources().getStringArray(R.array.upload_file_type);

        Bundle bundle = getIntent().getExtras();
        mountId = bundle.getInt("mount_id");
        actionType = bundle.getInt("action_type");
        path = bundle.getString("path");
        sdcardPath = bundle.getString("sdcardPath");
        uploadType = bundle.getInt("uploadType");
        dialogId = bundle.getString("dialogId");
    }

    /**
     * Inflates the upload layout and binds items to a new adapter. Each call replaces the content
     * view, so views from an earlier layout, such as the loading screen, are dropped.
     */
    private void initListView() {
        setContentView(R.layout.yk_activity_file_upload);
        listView = (ListView) findViewById(R.id.list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
                FileItem item = (FileItem) parent.getItemAtPosition(pos);
                // Position 0 holding a parent item means go up; every other click enters a folder
                // or toggles a file.
                if (pos == 0 && item.isParentItem()) {
                    navigateUp(item);
                } else {
                    enterOrSelect(item);
                }
            }
        });

        listView.setEmptyView(findViewById(R.id.empty_ll));
        emptyTextView = (TextView) findViewById(R.id.empty);
        adapter = new LocalFileAdapter(this, items, listView, imageLoader);
        adapter.setSelectMode(2);
        listView.setAdapter(adapter);


        includeOriginalCheck = (CheckBox) findViewById(R.id.include_original_check_cb);
        includeOriginalLayout = (LinearLayout) findViewById(R.id.include_original_check_ll);
        // The checkbox starts from the saved original-upload setting, and upload() sends
        // compressed files when it is unchecked.
        includeOriginalCheck.setChecked(YKConfig.isOriginalUpload(this));


        // Only images offer the original-or-compressed choice; for other types the layout keeps
        // its inflated visibility.
        if (uploadType == 1) {
            includeOriginalLayout.setVisibility(View.VISIBLE);
        }

        // Rebuilds the options menu so the enabled state of its items matches the new list.
        supportInvalidateOptionsMenu();
    }


    /**
     * Replaces items with the roots or a directory listing, then rebinds. listOrAdd is true only
     * from navigateUp, so the roots appear only when going up empties folderStack; enterOrSelect
     * passes false and always lists the folder. For example, entering b pushes it, and going up
     * from there pops it and shows the roots again.
     */
    public void refreshList(String path, boolean listOrAdd) {
        if (folderStack.size() == 0 && listOrAdd) { // Back at the top level: show the storage roots.
            items = listStorageRoots();
        } else {
            items = listDirectory(path);
        }
        // The new list has nothing checked, so the dialog upload count starts again.
        dialogImageCount = 0;
        if (adapter == null) {
            adapter = new LocalFileAdapter(this, items, listView, imageLoader);
            adapter.setSelectMode(2);
            listView.setAdapter(adapter);
        } else {
            adapter.setData(items, listView);
            // The innermost entered folder is handed to the adapter after its data is replaced.
            if (!folderStack.isEmpty()) {
                adapter.addItem(folderStack.get(folderStack.size() - 1));
            }
            listView.setAdapter(adapter);
        }
        supportInvalidateOptionsMenu();
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // A back key release closes the picker; every other key goes to the default handling.
        Logger2.debug(TAG, "onKeyUp(): keyCode = " + keyCode + ", event = " + event.toString());
        if (event.getAction() == KeyEvent.ACTION_UP) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    finish();
                    return true;
                case KeyEvent.KEYCODE_HOME:
                case KeyEvent.KEYCODE_MENU:
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                case KeyEvent.KEYCODE_VOLUME_UP:
                default:
                    break;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Pops the innermost folder and lists the parent of the clicked item's path. For example, an
     * item path /storage/a/b gives /storage/a; with folderStack [a, b], popping leaves [a], and
     * the title is the folder name with its first character dropped.
     */
    private void navigateUp(FileItem item) {
        if (menu != null) { // Reset the check state. Generally, the menu_btn_all is display.
            menu.getItem(0).setVisible(true);
            menu.getItem(1).setVisible(false);
        }
        String navigateUpDir = AppInfo2.getParentPath(item.getPath());
        if (!folderStack.isEmpty()) { // If not find the previous folder from folderStack, then navigateUp won't work
            folderStack.remove(folderStack.size() - 1);
        }
        if (folderStack.size() == 0) { // The Uppermost path is external storage.
            setTitle(uploadTypeNames[uploadTypeNames.length - 1]);
        } else {
            setTitle(AppInfo2.getFolderName(navigateUpDir).substring(1));
        }
        refreshList(navigateUpDir, true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_file_upload, menu);
        this.menu = menu;
        // True when there is at least one real entry, because a one-item list holding only the
        // parent item counts as empty. For example, [..] gives false, while [.., x] or [x] gives
        // true.
        boolean hasItem = (items != null && items.size() > 0)
                && ((items.size() == 1 && !items.get(0).isParentItem()) || items.size() > 1);
        // There is a ".." item when the size of the item equals to 1. Otherwise, not.

        menu.getItem(0).setEnabled(hasItem);
        menu.getItem(1).setEnabled(hasItem);
        menu.getItem(2).setEnabled(hasItem);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.btn_menu_all) {
            if (menu != null) {
                menu.getItem(0).setVisible(false);
                menu.getItem(1).setVisible(true);
            }
            selectAll(true);
        } else if (id == R.id.btn_menu_cancel) {
            if (menu != null) {
                menu.getItem(0).setVisible(true);
                menu.getItem(1).setVisible(false);
            }
            selectAll(false);
        } else if (id == R.id.btn_menu_ok) {
            if (items == null) {
                DialogUtils2.showToast(R.string.tip_upload_selected_file_list_error);
                return false;
            }
            // Stays true when nothing is checked, for example when the list holds only folders or
            // the parent item.
            boolean justANavigateUpButton = true;
            for (FileItem fileItem : items) {
                if (fileItem.isChecked()) {
                    justANavigateUpButton = false;
                    break;
                }
            }
            if (justANavigateUpButton) {
                DialogUtils2.showToast(R.string.tip_upload_selected_file_list_error);
                return false;
            }
            for (FileItem fileItem : items) {
                // The remote path tested is path followed by the local name, and the first match
                // is enough to prompt.
                if (fileItem.isChecked() && FileSyncManager.getInstance().hasFile(path + fileItem.getName(), mountId)) {
                    DialogUtil.showReplaceConfirm(this, new OnResultListener() {

                        @Override
                        public void onResult() {
                            upload();
                        }
                    } ,false);
                    return false;
                }
            }
            upload();
        }
        return false;
    }

    /**
     * Folders are pushed on folderStack and listed; files toggle their check. The count is updated
     * before the item changes, so when setThumbnailsPaused throws at the nine-item cap the item is
     * left as it was.
     */
    private void enterOrSelect(FileItem item) {
        if (menu != null) {
            menu.getItem(0).setVisible(true);
            menu.getItem(1).setVisible(false);
        }
        if (item.isDirectory()) { // This item is folder.  Enter into
            folderStack.add(item);
            setTitle(item.getName());
            refreshList(item.getPath(), false);
        } else {
            if (adapter == null) {
                return;
            } // Determine whether it is selected once again
            boolean checkStatus = !item.isChecked();

            try {
                setThumbnailsPaused(checkStatus);
                item.setChecked(checkStatus);
                adapter.refresh();
            } catch (GKException e) {
                // Selection limit reached; the item stays unchecked.
            }
        }
    }

    /**
     * Orders folders before files, then by name with String.compareTo, which is case-sensitive, so
     * "B" sorts before "a".
     */
    public static class FileItemComparator implements Comparator<Object> {
        @Override
        public int compare(Object o1, Object o2) {
            FileItem f1 = (FileItem) o1;
            FileItem f2 = (FileItem) o2;

            if (f1.isDirectory() != f2.isDirectory()) {
                return f1.isDirectory() ? -1 : 1;
            } else
                return f1.getName().compareTo(f2.getName());
        }
    }

    /**
     * Builds one item per StorageUtility entry, labelled with the storage type's label rather than
     * the folder name, in the map's iteration order. The item's path is what refreshList and
     * navigateUp work from.
     */
    private ArrayList<FileItem> listStorageRoots() {
        Map<StorageUtility.StorageType, File> storagePaths = StorageUtility.getStoragePaths();
        ArrayList<FileItem> roots = new ArrayList<>();
        for (Map.Entry<StorageUtility.StorageType, File> storagePath : storagePaths.entrySet()) {
            File root = storagePaths.get(storagePath.getKey());
            FileItem item = new FileItem(storagePath.getKey().getLabel(),
                    root.length(), root.getPath(), root.isDirectory(), root.lastModified());
            roots.add(item);
        }
        return roots;
    }

    /**
     * @param selected true 选中 false 取消选中
     */
    private void setThumbnailsPaused(boolean selected) throws GKException {
        // Keeps dialogImageCount in step with checks, and only when a dialog id is set. A new
        // check is refused by checkImageLimit before it is counted; an uncheck only lowers the
        // count.
        if (!TextUtils.isEmpty(this.dialogId)) {
            if (selected) {
                checkImageLimit();
                dialogImageCount++;
            } else {
                dialogImageCount--;
            }
        }
    }

    /**
     * Throws once the next check would make ten. With 9 counted, 9 + 1 > 9 shows the tip and
     * throws; with 8 counted it passes, and the caller raises the count to 9.
     */
    private void checkImageLimit() throws GKException {
        if (!TextUtils.isEmpty(this.dialogId)) {
            //检查是否超过9张限制
            if (dialogImageCount + 1 > 9) {
                DialogUtils2.showTip(getString(R.string.yk_tip_dialog_message_image_limit, 9));
                throw new GKException("out of limit");
            }
        }
    }

    /**
     * Returns null when the path cannot be listed, because File.list gives null, and callers store
     * that into items. Otherwise it returns the children sorted with folders first.
     */
    private ArrayList<FileItem> listDirectory(String directory) {
        File dir = new File(directory);
        if (dir.list() ==null){
            return null;
        }
        ArrayList<FileItem> result = new ArrayList<>();
        for (int i = 0, length = dir.list().length; i < length; i++) {
            File file = new File(directory, dir.list()[i]);
            FileItem old = new FileItem(file.getName(), file.length(), file.getPath(), file.isDirectory(),
                    file.lastModified());
            result.add(old);
        }

        Collections.sort(result, new FileItemComparator());
        return result;
    }


    //查询所有图片路径
    private ArrayList<FileItem> queryImages() {

        // Reads each row's DATA column as a file path, in _ID order, and builds items from the
        // file on disk. A null cursor or a query with no rows gives an empty list, and a non-null
        // cursor is closed on both branches.
        String[] projection = {MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA};
        Cursor query = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Images.Media._ID);
        ArrayList<FileItem> result = new ArrayList<>();
        if (query != null && query.moveToFirst()) {
            while (!query.isAfterLast()) {
                int nameColumn = query.getColumnIndex(MediaStore.Images.Media.DATA);
                String name = query.getString(nameColumn);
                File file = new File(name);
                FileItem camera = new FileItem(file.getName(), file.length(), file.getPath(), file.isDirectory(), file
                        .lastModified());
                result.add(camera);
                query.moveToNext();
            }
            query.close();
        } else if (query != null) {
            query.close();
        }
        return result;
    }

    //查询所有视频路径

    private ArrayList<FileItem> queryVideos() {
        // Same walk as queryImages, over the video table.
        String[] projection = {MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DATA};
        Cursor query = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Video.Media._ID);
        ArrayList<FileItem> result = new ArrayList<>();
        if (query != null && query.moveToFirst()) {
            while (!query.isAfterLast()) {
                int nameColumn = query.getColumnIndex(MediaStore.Video.Media.DATA);
                String name = query.getString(nameColumn);
                File file = new File(name);
                FileItem camera = new FileItem(file.getName(), file.length(), file.getPath(), file.isDirectory(), file
                        .lastModified());
                result.add(camera);
                query.moveToNext();
            }
            query.close();
        } else if (query != null) {
            query.close();
        }
        return result;
    }

    //查询所有音频文件
    private ArrayList<FileItem> queryAudio() {
        // Same walk as queryImages, over the audio table.
        String[] projection = {MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.DATA};
        Cursor query = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Audio.Media._ID);
        ArrayList<FileItem> result = new ArrayList<>();
        if (query != null && query.moveToFirst()) {
            while (!query.isAfterLast()) {
                int nameColumn = query.getColumnIndex(MediaStore.Audio.Media.DATA);
                String name = query.getString(nameColumn);
                File file = new File(name);
                FileItem camera = new FileItem(file.getName(), file.length(), file.getPath(), file.isDirectory(), file
                        .lastModified());

                result.add(camera);
                query.moveToNext();
            }
            query.close();
        } else if (query != null) {
            query.close();
        }
        return result;
    }

    //查询所有文档文件
    private void scanDocuments(File fileAbsolutePath) {
        // Walks the tree recursively on the background thread. Each file whose name ends in one of
        // the listed suffixes is added to documents under a unique display name, with a progress
        // update posted for it. The walk returns as soon as the activity is finishing.
        if (fileAbsolutePath.isDirectory()) {
            File[] subFiles = fileAbsolutePath.listFiles();
            try {
                for (File file : subFiles) {
                    if (isFinishing()) {
                        return;
                    }
                    if (file.isDirectory()) {
                        scanDocuments(file);
                    } else {
                        if (file.getName().endsWith(".doc") || file.getName().endsWith(".txt") || file.getName()
                                .endsWith(".docx") || file.getName().endsWith(".rtf") || file.getName().endsWith("xls") ||
                                file.getName().endsWith("xlsx")) {
                            File camera = new File(file.getAbsolutePath());
                            // Display names are made unique against what has been found so far;
                            // the item's path stays the real file path.
                            String name = uniqueName(file.getName(), documents);
                            FileItem file_item = new FileItem(name, camera.length(), camera.getPath(),
                                    camera.isDirectory(), camera.lastModified());
                            documents.add(file_item);
                            handler2.removeMessages(1);
                            handler2.sendEmptyMessage(1);
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception inside a directory, including listFiles giving null for an
                // unreadable folder, is logged and ends that directory's loop. The walk then
                // carries on in the parent directory.
                Logger2.error(TAG,  e.getMessage());
            }
        }
    }

    /**
     * Returns fileName when no item has that name. Otherwise it derives a new name and checks
     * again by recursion: a name without parentheses gets (1), and a name ending in (n) gets n+1.
     * For example, with a.txt and a(1).txt taken, a.txt becomes a(1).txt and then a(2).txt.
     */
    public String uniqueName(String fileName, ArrayList<FileItem> files) {
        for (FileItem file : files) {
            if (file.getName().equals(fileName)) {
                int idxLeft = fileName.lastIndexOf("(");
                int idxRight = fileName.lastIndexOf(")");
                String copyRef;
                if (idxLeft == -1 && idxRight == -1) {
                    copyRef = appendCopySuffix(fileName);
                } else {
                    int count = 0;
                    try {
                        count = Integer.parseInt(fileName.substring(idxLeft + 1, idxRight)) + 1;
                    } catch (NumberFormatException | IndexOutOfBoundsException e) {
                        Logger2.error(TAG, e.getMessage());
                    }
                    // count stays 0 when the text between the last parentheses is not a number.
                    // For example, x(ab).txt becomes x(ab)(1).txt.
                    if (count == 0) {
                        copyRef = appendCopySuffix(fileName);
                    } else {
                        copyRef = fileName.substring(0, idxLeft) + "(" + count + ")" + fileName.substring(idxRight + 1);
                    }
                }
                return uniqueName(copyRef, files);
            }
        }
        return fileName;
    }

    /**
     * Inserts (1) before the last dot, so report.doc with extension doc becomes report(1).doc. A
     * name for which getExtension gives nothing just has (1) appended.
     */
    private String appendCopySuffix(String fileName) {
        String suffix = FileNameUtils.getExtension(fileName);
        return (TextUtils.isEmpty(suffix)) ? fileName + "(1)" :
                fileName.substring(0, fileName.lastIndexOf(".")) + "(1)." + suffix;
    }

    @Override
    protected void onDestroy() {
        // Cancels the scan and any upload when the screen is destroyed. The scan loop itself polls
        // isFinishing, not the task's cancel flag.
        super.onDestroy();
        if (scanTask != null) {
            scanTask.cancel(true);
        }
        if (uploadTask != null) {
            uploadTask.cancelUpload();
        }
    }

    /**
     * Sets every file's check to selected and leaves folders alone. Only items whose state really
     * changes go through setThumbnailsPaused, which keeps the dialog count exact. When the cap
     * throws, the loop stops and earlier items stay checked: with 7 counted, two more files are
     * checked and the third unchecked file ends the loop.
     */
    private void selectAll(boolean selected) { // Resets check state.
        if (adapter == null) {
            return;
        }
        for (FileItem item : items) {
            if (!item.isDirectory()) {
                boolean checkStatus = !item.isChecked();
                try {
                    if (selected) {
                        if (checkStatus) {
                            setThumbnailsPaused(true);
                        }
                    } else {
                        if (!checkStatus) {
                            setThumbnailsPaused(false);
                        }
                    }
                    item.setChecked(selected);
                } catch (GKException e) {
                    // Selection limit reached; stop selecting further items.
                    break;
                }
            }
        }
        adapter.refresh();
    }

    /**
     * Does nothing until initListView has built the checkbox. A non-zero mountId hands the whole
     * items list to UploadController with the target path. Otherwise, in dialog mode, the checked
     * paths go to DialogMessageUploadActivity, and with neither set nothing is sent.
     */
    private void upload() {
        if (includeOriginalCheck == null) {
            return;
        }

        // An unchecked box means a compressed upload.
        boolean isCompressUpload = !includeOriginalCheck.isChecked();
        if (mountId != 0) {
            uploadTask = new UploadController(items, this);
            uploadTask.upload(isCompressUpload, path, mountId);
        } else if (!TextUtils.isEmpty(dialogId)) {
            ArrayList<String> localPaths = new ArrayList<>();
            for (FileItem fileItem : items) {
                if (fileItem.isChecked()) {
                    localPaths.add(fileItem.getPath());
                }
            }
            Intent intent = new Intent(this, DialogMessageUploadActivity.class);
            intent.putExtra("is_compress_upload", isCompressUpload);
            intent.putExtra("dialog_message_upload_localpaths", localPaths);
            startActivity(intent);
        }
    }
}
