/*
 * Shows one or more images in a swipeable pager inside the hosting activity. It adds a title bar
 * counter, a last-edited line and an options menu for sharing, properties, saving and downloading.
 * onActivityCreated asks for storage read permission; once it is granted, reloadContent reads the
 * activity intent to fill items and currentIndex, builds the pager and rebuilds the menu.
 * onCreateOptionsMenu works out canShare and canSaveToLibrary for the current file from mount and
 * file properties, and onOptionsItemSelected checks those flags before acting. The adapter gets
 * this fragment as its click listener, and onClick shows or hides the action bar and the
 * last-edited line.
 */
package com.velvovik.cloud.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cocosw.bottomsheet.BottomSheet;
import com.velvovik.cloud.AppConstants;
import com.velvovik.cloud.R;
import com.velvovik.cloud.YKConfig;
import com.velvovik.cloud.account.DialogUtil;
import com.velvovik.cloud.account.SessionFileUtil;
import com.velvovik.cloud.activitys.FileAttributeActivity;
import com.velvovik.cloud.activitys.LinkSettingActivity;
import com.velvovik.cloud.activitys.MemberSelectActivity;
import com.velvovik.cloud.data.CompareMount;
import com.velvovik.cloud.data.FileData;
import com.velvovik.cloud.data.FileItem;
import com.velvovik.cloud.data.PropertyData;
import com.velvovik.cloud.gallery.touchview.UrlTouchImageView;
import com.velvovik.cloud.gallery.touchwedgit.GalleryAdapter;
import com.velvovik.cloud.gallery.touchwedgit.GalleryEvents;
import com.velvovik.cloud.gallery.touchwedgit.GalleryViewPager;
import com.velvovik.cloud.net.FileActionHelper;
import com.velvovik.cloud.net.FileSyncManager;
import com.velvovik.cloud.net.MountDataBaseManager;
import com.velvovik.cloud.transfer.DownloadDialog;
import com.velvovik.library.exception.FileOperationException;
import com.velvovik.library.fragment.WaterMarkFragment;
import com.velvovik.library.util.AppInfo2;
import com.velvovik.library.util.DialogUtils2;
import com.velvovik.library.util.FileNameUtils;
import com.velvovik.library.util.Hasher;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Map;

public class GalleryFragment extends WaterMarkFragment implements View.OnClickListener {

    /**
     * Read from the "gallery_mode" extra: 2 is a list of paths, 1 is the images in a folder, and 0
     * and 4 are a single file; 2 and 4 also get no options menu.
     */
    private int galleryMode;
    private GalleryViewPager viewPager;
    private GalleryAdapter adapter;
    /**
     * Holds FileItem entries in mode 2 and FileData entries in the other modes, and is shared with
     * the adapter and the title bar.
     */
    private ArrayList<Object> items = new ArrayList<>();
    /**
     * Stays -1 until readIntentArgs finds the opened file, and onCreateOptionsMenu skips the
     * permission work while it is -1.
     */
    private int currentIndex = -1;
    /**
     * canShare and canSaveToLibrary keep their default false until onCreateOptionsMenu has run
     * with a valid currentIndex. They reflect the file at currentIndex when the menu was last
     * built.
     */
    private boolean canShare;
    private boolean canSaveToLibrary;
    /**
     * Read from the "preview_type" extra; when it is 1, permissions come from the file's own
     * properties and sharing goes straight to member selection.
     */
    private int previewType;
    private boolean isUcPreview;
    /**
     * Cleared in modes 0 and 4 when the file has no last edit time or editor name, so the
     * last-edited line stays hidden even when the bars are shown.
     */
    private boolean showLastTime = true;
    private TextView lastTimeDesc;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Without this the fragment's menu callbacks would not be called.
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.yk_fragment_gallery_view, null);

        bindViews(view);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The request code 121 must match the one checked in onRequestPermissionsResult. When
        // permission is already held, loading starts here; otherwise it waits for the result
        // callback.
        if (SessionFileUtil.checkPermissions(this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE},
                121)) {

            reloadContent();
        }

    }

    /**
     * readIntentArgs runs first so the menu rebuilt next sees the final currentIndex and items.
     */
    private void reloadContent() {
        readIntentArgs();

        getActivity().supportInvalidateOptionsMenu();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only a grant for this fragment's own request, with the first result granted, loads the
        // content; a denial leaves the pager empty.
        if (requestCode == 121) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                reloadContent();
            }
        }
    }

    private void bindViews(View view) {
        lastTimeDesc = (TextView) view.findViewById(R.id.gallery_lasttime_desc_tv);
        viewPager = (GalleryViewPager) view.findViewById(R.id.viewer);
    }

    /**
     * Runs only after items and currentIndex are filled, because the adapter is built with both
     * and the pager jumps to currentIndex without animation.
     */
    private void setupViewPager() {
        lastTimeDesc.setVisibility(showLastTime ? View.VISIBLE : View.GONE);

        adapter = new GalleryAdapter<>(getActivity(), items, currentIndex, galleryMode, this);
        // Keeps currentIndex in step with swiping and refreshes the counter and title for the new
        // page.
        adapter.setOnPageSelectedListener(new GalleryEvents.OnPageSelectedListener() {
            @Override
            public void onPageSelected(int position) {
                currentIndex = position;
                updateTitleBar(position);
            }
        });

        viewPager.setAdapter(adapter);
        // Keeps up to three pages on each side alive, so nearby images need not be rebuilt when
        // swiping back.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.view_pager_margin));
        viewPager.setCurrentItem(currentIndex, false);
    }

    /**
     * Fills items and currentIndex from the activity intent by mode, then builds the pager, or
     * shows a not-found toast if no item was collected.
     */
    private void readIntentArgs() {
        Intent intent = getActivity().getIntent();
        galleryMode = intent.getIntExtra("gallery_mode", 0);
        previewType = intent.getIntExtra("preview_type", 0);
        isUcPreview = intent.getBooleanExtra("extra_is_uc_preview", false);

        ArrayList<String> imgPathList = new ArrayList<>();
        ArrayList<FileData> fileDataArrayList;
        FileData fileData;
        String localPath;

        switch (galleryMode) {
            case 2:
                // a plain list of image paths handed over by the caller
                localPath = intent.getStringExtra("localFilePath");
                imgPathList = intent.getStringArrayListExtra("pic_array_list");
                // indexOf gives -1 when the opened path is not in the list.
                currentIndex = imgPathList.indexOf(localPath);
                items = new ArrayList<>();
                for (int i = 0; i < imgPathList.size(); i++) {
                    FileItem item = new FileItem();
                    item.setPath(imgPathList.get(i));
                    items.add(item);
                }
                break;
            case 1:
                // all images in the folder of the opened file
                localPath = intent.getStringExtra("localFilePath");
                int mountId = intent.getIntExtra("mount_id", -1);

                fileDataArrayList = new ArrayList<>();
                // The parent is given a trailing slash before listing, so a parent like photos
                // becomes photos/; an empty parent stays empty.
                String parentDir = AppInfo2.getParentDirectory(localPath);
                if (!parentDir.equals("") && !parentDir.endsWith("/")) {
                    parentDir += "/";
                }
                ArrayList<FileData> fileList = FileSyncManager.getInstance().listFilesInParent(parentDir, mountId, false);
                // An empty folder listing closes the activity at once, and the method returns
                // before the pager is built.
                if (fileList.size() == 0) {
                    DialogUtils2.showToast(R.string.tip_file_not_exist);

                    getActivity().finish();
                    return;
                }

                for (FileData result : fileList) {
                    // Keeps only non-folder entries with an image file name, with paths and
                    // FileData in the same order, so an index into the path list also points at
                    // the matching item.
                    if (result.getDir() != 1 && FileNameUtils.isImageFile(result.getFileName())) {
                        imgPathList.add(result.getFullPath());
                        fileDataArrayList.add(result);
                    }
                }
                currentIndex = imgPathList.indexOf(localPath);
                items.addAll(fileDataArrayList);
                break;
            case 0:
            case 4:
                // a single file, no page indexer
                if (getActivity() instanceof AppCompatActivity && ((AppCompatActivity) getActivity()).getSupportActionBar() != null) {

                    ((AppCompatActivity) getActivity()).getSupportActionBar().getCustomView()
                            .findViewById(R.id.gallery_indexer_tv).setVisibility(View.INVISIBLE);

                }

                // The single file comes as a parcelable FileData under "filedata", and
                // currentIndex is fixed at 0.
                fileData = intent.getParcelableExtra("filedata");
                // For example, a dateline of 0 or an empty editor name hides the last-edited line.
                showLastTime = !(fileData.getLastDateline() <= 0 || TextUtils.isEmpty(fileData.getLastMemberName()));

                items.add(fileData);
                currentIndex = 0;
                break;
        }

        if (items.size() > 0) {
            setupViewPager();
        } else {
            DialogUtils2.showToast(R.string.tip_file_not_exist);
        }

    }


    /**
     * Writes a 1-based counter, for example position 0 of 5 items shows "1 of 5". The title and
     * last-edited text come from the item type: FileData gives a name and editor line, and
     * FileItem gives only a name.
     */
    private void updateTitleBar(int position) {
        if (getActivity() instanceof AppCompatActivity && ((AppCompatActivity) getActivity()).getSupportActionBar() != null) {

            View view = ((AppCompatActivity) getActivity()).getSupportActionBar().getCustomView();
            String index = String.valueOf(position + 1) + " of " + items.size();
            String title = "";

            Object o = items.get(position);

            if (o instanceof FileData) {
                FileData fileData = (FileData) items.get(position);
                title = fileData.getFileName();

                // The last edit time is stored in seconds, so it is multiplied by 1000 to
                // milliseconds before formatting as a date.
                String desc = String.format(getString(R.string.format_the_lasttime_fixed_desc), fileData.getLastMemberName(),
                        AppInfo2.formatTime(fileData.getLastDateline() * 1000L, "yyyy-MM-dd", getActivity()));

                lastTimeDesc.setText(desc);
            } else if (o instanceof FileItem) {
                FileItem fileItem = (FileItem) items.get(position);
                title = fileItem.getName();
            }

            ((TextView) view.findViewById(R.id.gallery_indexer_tv)).setText(index);
            ((TextView) view.findViewById(R.id.gallery_title_tv)).setText(title);
        }
    }

    /**
     * The line is shown only when the caller asks for it and the opened file has last-edit data.
     */
    public void setLastTimeVisible(boolean visible) {
        if (lastTimeDesc != null) {
            lastTimeDesc.setVisibility(visible && showLastTime ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Modes 4 and 2 and UC previews get no menu at all; the other modes cast the current item
        // to FileData, which holds because modes 0 and 1 fill items with FileData.
        if (galleryMode != 4 && galleryMode != 2 && !isUcPreview) {
            inflater.inflate(R.menu.menu_gallery, menu);
            if (currentIndex != -1) {
                FileData fileData = (FileData) items.get(currentIndex);
                // The mount of the current file supplies the enterprise id and the mount-level
                // properties used below.
                CompareMount compareMount = MountDataBaseManager.getInstance().getMount(fileData.getMountId());
                PropertyData propertyData = compareMount.getPropertyData();
                int entId = compareMount.getEntId();
                boolean readable;
                boolean writeable;

                // For preview type 1 the flags come from the file's own properties, saving to the
                // library is offered and the properties item is hidden.
                if (previewType == 1) {
                    PropertyData filePropertyData = fileData.getPropertyData();
                    readable = filePropertyData.isRead();
                    writeable = filePropertyData.isRead();
                    menu.findItem(R.id.btn_save_to_library).setVisible(true);
                    menu.findItem(R.id.btn_attribute).setVisible(false);

                } else {
                    FileData newFileData;

                    // With mount properties present, the entry at the file's parent path is looked
                    // up. Its properties win only when the mount has an enterprise id above 0 and
                    // that entry has properties; otherwise the mount's read and link flags are
                    // used.
                    if (propertyData != null) {
                        newFileData = FileSyncManager.getInstance().getFileByPath(fileData.getParentPath(), fileData.getMountId());
                        if (newFileData != null) {
                            PropertyData fileProperty = newFileData.getPropertyData();
                            if (entId <= 0 || fileProperty == null) {
                                readable = propertyData.isRead();
                                writeable = propertyData.isLink();
                            } else {
                                readable = fileProperty.isRead();
                                writeable = fileProperty.isLink();
                            }
                        } else {
                            readable = propertyData.isRead();
                            writeable = propertyData.isLink();
                        }

                    } else {
                        // A mount without properties gets neither right, which also triggers the
                        // watermark below.
                        readable = false;
                        writeable = false;
                    }
                    // A file without read rights is shown with a watermark built from the
                    // enterprise id, drawn by the superclass.
                    if (!readable) {
                        String waterMask = SessionFileUtil.buildInfoText(entId);
                        addWaterMark(waterMask);
                    }
                    menu.findItem(R.id.btn_save_to_library).setVisible(false);
                    menu.findItem(R.id.btn_attribute).setVisible(true);

                }

                canShare = writeable;
                canSaveToLibrary = readable;

            }
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Uses the adapter's current position rather than currentIndex to pick the item. It checks the
     * flags from the last menu build and returns the superclass result in every case.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Before the pager is set up there is no item to act on.
        if (adapter == null) {
            return super.onOptionsItemSelected(item);
        }
        Object o = items.get(adapter.getCurrentPosition());
        if (o instanceof FileData) {
            final FileData fileData = (FileData) o;

            int id = item.getItemId();
            if (id == R.id.btn_share) {
                if (canShare) {
                    // Outside preview type 1 the share sheet opens with send type 2. In preview
                    // type 1 member selection starts directly, with the enterprise id taken from
                    // the launching intent.
                    if (previewType != 1) {
                        showShareDialog(fileData, 2);
                    } else {
                        int entId = getActivity().getIntent().getIntExtra("ent_id", 0);
                        Intent intent = new Intent(getActivity(), MemberSelectActivity.class);
                        intent.putExtra("filedata", fileData);
                        intent.putExtra("ent_id", entId);
                        intent.putExtra("send_file_type", 2);
                        intent.putExtra("check_mode", 3);
                        startActivity(intent);
                    }
                } else {
                    DialogUtils2.showToast(R.string.yk_no_right_to_operate);
                }

            } else if (id == R.id.btn_attribute) {
                Intent intent = new Intent(getActivity(), FileAttributeActivity.class);
                intent.putExtra("filedata", fileData);
                startActivity(intent);
            } else if (id == R.id.btn_save_to_library) {
                if (canSaveToLibrary) {
                    // The upload uses the FileData of the page being shown.
                    FileActionHelper.getInstance().upload(fileData, getActivity());
                } else {
                    DialogUtils2.showToast(R.string.yk_no_right_to_operate);
                }

            } else if (id == R.id.btn_add_cellphone_photo) {
                if (canSaveToLibrary) {
                    // Downloads the file through the download dialog with action 5, labelled by
                    // the preview type's entry in AppConstants.typeLabels.
                    DownloadDialog.getInstance().show(getActivity(), fileData, 5,
                            AppConstants.typeLabels.get(previewType));
                } else {
                    DialogUtils2.showToast(R.string.yk_no_right_to_operate);
                }

            } else if (id == R.id.btn_send) {
                if (canSaveToLibrary) {
                    // Same download dialog as above, but with action 2.
                    DownloadDialog.getInstance().show(getActivity(), fileData, 2,
                            AppConstants.typeLabels.get(previewType));
                } else {
                    DialogUtils2.showToast(R.string.yk_no_right_to_operate);
                }

            }

        } else if (o instanceof String) {

            // For a URL entry, the image is copied from the local cache into the phone's photo
            // folder.
            if (item.getItemId() == R.id.btn_add_cellphone_photo) {
                String url = (String) o;
                String cachePath = null;
                String filehash = null;

                String query = null;
                try {
                    // A malformed URL is only logged, and the query stays null so the URL hash key
                    // is used.
                    query = new URI(url).getQuery();
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }

                if (!TextUtils.isEmpty(query)) {
                    Map<?, ?> params = AppInfo2.parseQuery(query);
                    filehash = (String) params.get("filehash");
                }

                // cached images are keyed by file hash, or by a hash of the url when none is given
                if (TextUtils.isEmpty(filehash)) {
                    cachePath = YKConfig.getFileCachePath(Hasher.hash(url) + "_url");
                } else {
                    cachePath = YKConfig.getFileCachePath(filehash);
                }

                String localPath = SessionFileUtil.getPhotoFolderPath();

                try {
                    // A failed copy is only logged, so the user sees no success tip and no error.
                    SessionFileUtil.copyFile(cachePath, localPath);
                    DialogUtil.showTip(R.string.toast_add_cellphone_photo_success);
                } catch (FileOperationException e) {
                    e.printStackTrace();
                }

            }

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Checks the network and the file's link right before showing the share sheet. The file's own
     * properties decide only when its mount has an enterprise id above 0 and the file has
     * properties; otherwise the mount's properties decide.
     */
    private void showShareDialog(final FileData fileData, final int sendFileType) {
        if (!AppInfo2.isNetworkAvailable()) {
            DialogUtil.showNetUnavailable();
            return;
        }
        final CompareMount compareMount = fileData.getMount();
        int entId = compareMount.getEntId();
        PropertyData mountProperty = compareMount.getPropertyData();
        PropertyData property = fileData.getPropertyData();
        boolean canShare;
        if (entId <= 0 || property == null) {
            canShare = mountProperty.isLink();
        } else {
            canShare = property.isLink();
        }

        // With no link right, an enterprise id of 0 gets the pay-for-sharing message and any other
        // id gets the no-right message; the sheet is not shown.
        if (!canShare) {
            if (entId == 0) {
                DialogUtils2.showMessage(getString(R.string.need_pay_for_sharing_function));
            } else {
                DialogUtil.showNoRightTo(getString(R.string.share));
            }
            return;
        }

        // The share titles are read once, before the sheet is built, and the click listener
        // indexes into them.
        final String[] share_items = getResources().getStringArray(R.array.filedetail_share_items);
        BottomSheet sheet = new BottomSheet.Builder(getActivity())
                .title(R.string.share)
                .sheet(R.menu.menu_sheet_share)
                .listener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // share actions are 1-based indexes into filedetail_share_items
                        int shareAction = 0;
                        // Sharing to colleagues goes to member selection and returns before the
                        // share action number is worked out.
                        if (i == R.id.action_colleagues) {
                            Intent intent = new Intent(getActivity(), MemberSelectActivity.class);
                            intent.putExtra("filedata", fileData);
                            intent.putExtra("mount_id", fileData.getMountId());
                            intent.putExtra("send_file_type", sendFileType);
                            intent.putExtra("check_mode", 3);
                            startActivity(intent);
                            return;
                        }

                        if (i == R.id.action_link) {
                            shareAction = 1;
                        } else if (i == R.id.action_sms) {
                            shareAction = 2;
                        } else if (i == R.id.action_email) {
                            shareAction = 3;
                        } else if (i == R.id.action_wechat) {
                            shareAction = 4;
                        } else if (i == R.id.action_friend) {
                            shareAction = 5;
                        }

                        // For example action_sms sets shareAction 2, so the title is
                        // share_items[1].
                        String title = share_items[shareAction - 1];

                        Intent intent = new Intent(getActivity(), LinkSettingActivity.class);
                        intent.putExtra("shareAction", shareAction);
                        intent.putExtra("shareTitle", title);
                        intent.putExtra("filedata", fileData);
                        // The link settings screen gets the mount's properties and organisation
                        // and enterprise ids along with the file, so it can apply the mount's
                        // sharing rules.
                        intent.putExtra("mount_property_data", compareMount.getPropertyData());
                        intent.putExtra("org_id", compareMount.getOrgId());
                        intent.putExtra("ent_id", compareMount.getEntId());
                        startActivity(intent);
                    }
                }).grid().build();
        Menu menu = sheet.getMenu();
        // Colleague sharing is hidden for mounts with an enterprise id of 0 or member type 20,
        // before the sheet is shown.
        if (compareMount.getEntId() == 0 || compareMount.getMemberType() == 20) {
            menu.findItem(R.id.action_colleagues).setVisible(false);
        }
        sheet.show();
    }


    /**
     * Toggles between a full view and a view with controls. A visible action bar is hidden with
     * low-profile system UI and the last-edited line is hidden; otherwise both come back.
     */
    @Override
    public void onClick(View v) {
        if (getActivity() instanceof AppCompatActivity && ((AppCompatActivity) getActivity()).getSupportActionBar() != null) {

            if (((AppCompatActivity) getActivity()).getSupportActionBar().isShowing()) {
                getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);

                ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
                setLastTimeVisible(false);
            } else {
                getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

                ((AppCompatActivity) getActivity()).getSupportActionBar().show();
                setLastTimeVisible(true);
            }

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // On a portrait or landscape change the adapter is refreshed, and the current page's view
        // is found by its tag, for example "iv2" for position 2. That view is given its item and
        // the gallery mode again so it redraws for the new size.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT ||
                newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

            if (viewPager != null && adapter != null) {
                adapter.notifyDataSetChanged();
                UrlTouchImageView view = (UrlTouchImageView) viewPager.findViewWithTag("iv" + adapter.getCurrentPosition());
                int position = adapter.getCurrentPosition();
                view.setData(items.get(position), galleryMode);
            }
        }
    }
}
