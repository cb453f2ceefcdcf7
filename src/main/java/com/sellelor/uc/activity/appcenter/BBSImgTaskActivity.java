/*
 * Lets the user view, add, replace, delete and submit the images of one BBS sub task. Images come
 * from the camera, which goes through a preview screen, or from the album picker. Each one is
 * stamped with a location, compressed by MediaCompressTask and uploaded on a thread pool, and
 * upload progress is written back into the BBSImage that BbsImageAdapter finds by uid. Request
 * codes passed to startActivityForResult chain the steps, and the fields pendingImage,
 * pendingImageAlt and shootImagePath carry state from one step to the next. Local broadcasts from
 * other screens delete or retry images, and leaving the screen first checks for running or failed
 * uploads before TaskSubmitTask posts the changed list.
 */
package com.sellelor.uc.activity.appcenter;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.FinishCallback;
import com.sellelor.uc.activity.chat.AlbumsActivity;
import com.sellelor.uc.activity.chat.ChatDialogListener;
import com.sellelor.uc.activity.chat.MediaCompressTask;
import com.sellelor.uc.adapter.BbsImageAdapter;
import com.sellelor.uc.base.common.DirectoryManager;
import com.sellelor.uc.base.common.ErrorHandler;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.file.FileTransportFS;
import com.sellelor.uc.base.file.FileTransportManager;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.BaiduLocator;
import com.sellelor.uc.base.util.BroadcastHelper;
import com.sellelor.uc.base.util.DensityUtil;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.ExifUtil;
import com.sellelor.uc.base.util.FileNameUtil;
import com.sellelor.uc.base.util.FileUtil;
import com.sellelor.uc.base.util.NetworkUtil;
import com.sellelor.uc.base.util.PermissionUtil;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.biz.appcenter.BBSImage;
import com.sellelor.uc.biz.appcenter.BBSManager;
import com.sellelor.uc.biz.appcenter.BBSPostilActivity;
import com.sellelor.uc.biz.appcenter.BBSTaskHelper;
import com.sellelor.uc.thrift.MediaContent;
import com.sellelor.uc.view.HeaderGridView;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * BBS图片类型子任务Activity<br/>
 * 用于图片类型子任务的显示、编辑、提交
 */
public class BBSImgTaskActivity extends BbsSubTaskBaseActivity implements BbsImageAdapter.OnImageActionListener {
    /**
     * Holds the number, title, description and collapse arrow. It is inflated once and attached to
     * whichever of listView or gridView initTaskData shows, never to both.
     */
    private View headerView;
    private ListView listView;
    private HeaderGridView gridView;
    private BbsImageAdapter imageAdapter;
    /**
     * Kept in a field so onDestroy can unregister the same receiver instance that
     * dismissNoNetDialog registered.
     */
    private BroadcastReceiver imageReceiver;

    /**
     * Static, so it outlives a single onReceive call. A second delete broadcast for the same uid
     * is ignored until onDestroy resets this to null.
     */
    private static String lastDeletedUid;
    private ImageView arrowIcon;
    private TextView arrowText;

    /**
     * startCamera sets this to the empty file the camera writes into, and request codes 2, 16 and
     * 18 check it when the camera returns. The preview result (32, 33, 34) then overwrites it with
     * the path the preview screen hands back.
     */
    private String shootImagePath;
    /**
     * File for shootImagePath, created before the camera starts so that the URI given to the
     * camera points to an existing file.
     */
    private File cameraFile;
    /**
     * Location source for every new or replaced image. It is started in onCreate, created again
     * lazily wherever it is found null, and stopped in onDestroy.
     */
    private BaiduLocator locator;
    /**
     * The image whose second file (filePath2, fileUrl2, state2) is being added from the detail
     * screen. handleNewImage acts on this field.
     */
    private BBSImage pendingImage;
    /**
     * The image whose first file (filePath, state) is replaced from the detail screen.
     * handleReplacedImage acts on this field and keeps the image's uid, so the adapter entry stays
     * the same.
     */
    private BBSImage pendingImageAlt;

    /**
     * Baseline taken when the data is loaded. submitImages compares it with the current list so
     * that an unchanged set is not posted.
     */
    private ArrayList<BBSImage> initialImages;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);

        setContentView(R.layout.bbs_img_task);
        logTag = BBSImgTaskActivity.class.getSimpleName();
        LogUtil.info(logTag, "onCreate");
        // initViews has to run before initTaskData, because initTaskData attaches headerView and
        // fills the descTextView that initViews finds.
        initViews();
        bindListeners();

        // The rest of onCreate does not wait for this answer. Only when the request is refused and
        // storage permission is still missing does the app show the denied toast and close its
        // activities.
        new com.tbruyelle.rxpermissions2.RxPermissions(this).request("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
                .subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean granted) throws Exception {
                if (!granted && !PermissionUtil.hasStoragePermission()) {
                    LogUtil.warn(logTag, "onCreate -> showDeniedToast(UCPermission.REQ_CODE.STORAGE)");
                    PermissionUtil.showDeniedToast(7);
                    try {
                        MyApplication.getInstance().finishActivitys(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        initTaskData();
        // as on the other sub-task screens: the title, number, buttons and editable state
        checkSubTask();
        // Registers the local receiver for delete and re-upload broadcasts; onDestroy unregisters
        // it.
        dismissNoNetDialog();
        // Starting the locator here gives it time to get a fix before addLocalImage,
        // handleNewImage and handleReplacedImage read getLocationFor.
        locator = new BaiduLocator(this);
        locator.start();
    }

    @Override
    protected void initViews() {
        super.initViews();

        // Inflated without a parent so it can be added to whichever of listView or gridView
        // initTaskData shows.
        headerView = View.inflate(activityContext, R.layout.bbs_img_task_header, null);
        // These views are looked up inside headerView rather than the activity layout, so the
        // number, title and description set for the sub task appear in the list header.
        numberTextView = (TextView) headerView.findViewById(R.id.tv_num);
        subTaskTitleView = (TextView) headerView.findViewById(R.id.tv_title);
        descTextView = (TextView) headerView.findViewById(R.id.tv_desc);
        descLayout = (LinearLayout) headerView.findViewById(R.id.ll_desc);
        auditView = headerView.findViewById(R.id.ibroad_audit);
        arrowView = headerView.findViewById(R.id.arrow);
        arrowIcon = (ImageView) arrowView.findViewById(R.id.iv_arrow);
        arrowText = (TextView) arrowView.findViewById(R.id.tv_arrow);

        // Both lists are looked up. initTaskData makes one of them visible, and the collapse code
        // requests layout on both.
        gridView = (HeaderGridView) findViewById(R.id.gridView);
        listView = (ListView) findViewById(R.id.listView);
        listView.setVerticalScrollBarEnabled(false);
        gridView.setVerticalScrollBarEnabled(false);

        descTextView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initTaskData() {
        super.initTaskData();
        // Stops when the base class could not load the sub task; the adapter and initialImages are
        // then not set up.
        if (subTask == null) {
            LogUtil.error(logTag, "initData -> get subTask error, this activity must finish. subTask id = " + subTaskId);
            return;
        }

        // 2. 设置子任务描述
        if (subTask.imgNum == 0) { // 无限制的情况下，修改文案
            descTextView.setText(getString(R.string.uc_bbs_task_image_no_limit_num));
        } else if (subTask.imgNum == 1) {
            descTextView.setText(getString(R.string.uc_bbs_task_image_one_num, subTask.imgNum));
        } else {
            descTextView.setText(getString(R.string.uc_bbs_task_image_num, subTask.imgNum));
        }

        // 4. 加载图片列表
        imageAdapter = new BbsImageAdapter(activityContext, subTask);
        // iconStyle 1 gives a single-column ListView and any other value uses the grid. The header
        // is added before setAdapter and passed as not selectable.
        if (subTask.iconStyle == 1) { // 单列显示
            listView.setVisibility(View.VISIBLE);
            listView.addHeaderView(headerView, null, false);
            listView.setAdapter(imageAdapter);
            listView.setHeaderDividersEnabled(false);
        } else {
            gridView.setVisibility(View.VISIBLE);
            gridView.addHeaderView(headerView, null, false);
            gridView.setAdapter(imageAdapter);
        }
        // The listener is set before the images, so item clicks and deletes from the adapter reach
        // this activity.
        imageAdapter.setOnImageActionListener(this);
        imageAdapter.setImages(subTask.attaches);
        // Sets up the collapse arrow now that the header is attached to a list.
        onImageLoaded();

        // 5. 拷贝原始列表
        initialImages = new ArrayList<BBSImage>(subTask.attaches.size());
        for (BBSImage attach : subTask.attaches) {
            initialImages.add(attach.copy());
        }
    }

    @Override
    protected void onImageLoaded() {
        // Returns early when the header has no arrow view; the code below uses arrowIcon,
        // descLayout and headerView without further checks.
        if (arrowView == null) {
            return;
        }

        // 6. 展开收起
        arrowIcon.setImageResource(R.drawable.bbs_arrow_up);
        arrowIcon.setTag(R.drawable.bbs_arrow_up);
        arrowText.setText(R.string.bbs_task_click_to_pack_up);

        // One-element array so the anonymous listeners can read the height that the posted
        // runnable measures later. Until that runnable runs it is 0.
        final int[] currentHeight = new int[1];
        // Height that descLayout shrinks to when collapsed. The arrow only appears when the
        // measured description is at least this tall.
        final int collapsedHeight = DensityUtil.dpToPx(250);
        arrowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int res = (Integer) arrowIcon.getTag();
                final ViewGroup.LayoutParams layoutParams = descLayout.getLayoutParams();
                ValueAnimator valueAnimator;
                // An up arrow means expanded, so this branch collapses from the measured height
                // down to collapsedHeight, e.g. from 900 to 750. The else branch expands from 750
                // back to 900.
                if (res == R.drawable.bbs_arrow_up) {
                    arrowIcon.setImageResource(R.drawable.bbs_arrow_down);
                    arrowIcon.setTag(R.drawable.bbs_arrow_down);
                    arrowText.setText(R.string.bbs_task_click_to_spread);
                    valueAnimator = ValueAnimator.ofInt(currentHeight[0], collapsedHeight);
                } else {
                    arrowIcon.setImageResource(R.drawable.bbs_arrow_up);
                    arrowIcon.setTag(R.drawable.bbs_arrow_up);
                    arrowText.setText(R.string.bbs_task_click_to_pack_up);
                    valueAnimator = ValueAnimator.ofInt(collapsedHeight, currentHeight[0]);
                }
                // A 10 ms duration makes the change look almost instant.
                valueAnimator.setDuration(10);
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // Each frame writes the new height into descLayout. The header is hidden
                        // and relaid so the list or grid takes the changed header size into
                        // account.
                        layoutParams.height = (Integer) animation.getAnimatedValue();
                        descLayout.setLayoutParams(layoutParams);

                        // 强制listView重新计算高度
                        headerView.setVisibility(View.GONE);
                        headerView.requestLayout();
                        listView.requestLayout();
                        gridView.requestLayout();
                    }
                });
                valueAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Shows the header again after the last frame. Without this the header
                        // would stay GONE after every toggle.
                        headerView.setVisibility(View.VISIBLE);
                        listView.requestLayout();
                        gridView.requestLayout();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
                valueAnimator.start();
            }
        });
        // Posted so the height is read after descLayout has been laid out; reading it straight
        // away would return 0.
        descLayout.post(new Runnable() {
            @Override
            public void run() {
                currentHeight[0] = descLayout.getHeight();
                // A description shorter than collapsedHeight needs no arrow, e.g. 400 against 750
                // hides it.
                if (currentHeight[0] >= collapsedHeight) {
                    arrowView.setVisibility(View.VISIBLE);
                } else {
                    arrowView.setVisibility(View.GONE);
                }

                // 强制listView重新计算高度
                headerView.requestLayout();
                listView.requestLayout();
                gridView.requestLayout();
                // Redraws the items once the header has its final size.
                imageAdapter.notifyDataSetChanged();

                // When hasImage is false and the arrow is visible, a simulated click collapses the
                // description right away.
                if (!hasImage && arrowView.getVisibility() == View.VISIBLE) {
                    arrowView.performClick();
                }
            }
        });
    }

    private void dismissNoNetDialog() {
        // Other screens send the image in extra_attach_image together with action_img_delete or
        // action_img_reupload. A broadcast without an image is ignored.
        imageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                BBSImage attach = (BBSImage) intent.getSerializableExtra("extra_attach_image");
                LogUtil.info(logTag, "onReceive -> action = %1$s, attach = %2$s", action, attach);
                if (attach == null) {
                    return;
                }

                if ("action_img_delete".equals(action)) {
                    // Drops a repeat of the last delete for the same uid.
                    if (attach.uid != null && attach.uid.equals(lastDeletedUid)) {
                        return;
                    }
                    lastDeletedUid = attach.uid;

                    int state = attach.state;
                    // State 0 is deleted on the server. States 1, 2 and 3 are only removed from
                    // the adapter when the uid contains "local" (the prefix addLocalImage gives),
                    // and are deleted on the server otherwise. Any other state does nothing.
                    if (state == 0) {
                        attach.action = "delete";
                        onImageDelete(attach);
                    } else if (state == 1 || state == 2 || state == 3) {
                        if (attach.uid.contains("local")) {
                            imageAdapter.removeImage(attach);
                        } else {
                            attach.action = "delete";
                            onImageDelete(attach);
                        }
                    }
                } else if ("action_img_reupload".equals(action)) {
                    // Only images in state 3 are retried; re-upload broadcasts for other states
                    // are ignored.
                    if (attach.state == 3) {
                        imageAdapter.retryUpload(attach);
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_img_delete");
        filter.addAction("action_img_reupload");
        BroadcastHelper.registerLocalReceiver(imageReceiver, filter);
    }

    @Override
    public void onClick(View v) {
        // Previous and next both go through navigateSubTask with the button id as the position, so
        // the upload and change checks run before the screen is left.
        switch (v.getId()) {
            case R.id.btn_pre:
            case R.id.btn_next:
                navigateSubTask(v.getId());
                break;
            case R.id.common_back_btn:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(int position, View v) {
        // A fileType 2 item opens the camera or album choice, and only while the sub task is
        // editable. Any other item opens the image browser over getValidImages(true).
        BBSImage attach = imageAdapter.getImageAt(position);
        if (attach.fileType == 2) {
            if (!isEditable) {
                return;
            }
            showImageSourceDialog();
        } else {
            openImageBrowser(activityContext, imageAdapter.getValidImages(true), attach);
        }
    }

    @Override
    public void onImageDelete(BBSImage attach) {
        // Deletes one image on the server. It is wrapped in a one-item list for imagesToJson and
        // sent through TaskSubmitTask with position -1. On success the adapter is reset to the
        // list the server returns.
        ArrayList<BBSImage> tempList = new ArrayList<BBSImage>(1);
        tempList.add(attach);
        JSONArray images = BBSTaskHelper.getInstance().imagesToJson(tempList);
        new TaskSubmitTask(TaskSubmitTask.ACTION_IMAGE_DELETE, -1).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, images);
    }

    @Override
    public void onImageClick(BBSImage attach, View v) {
        if (attach == null) {
            return;
        }
        // iv_icon2 clears the image's second file. tv_re_upload2 sets state2 back to 1 and uploads
        // filePath2 again through NewImgUploadTask.
        switch (v.getId()) {
            case R.id.iv_icon2:
                clearImage(attach);
                break;
            case R.id.tv_re_upload2:
                attach.state2 = 1;
                new NewImgUploadTask(attach.uid, attach.filePath2, imageAdapter).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
                break;
            default:
                break;
        }
    }

    private void clearImage(BBSImage image) {
        // Empties the second file of the given image and resets its state2.
        image.fileUrl2 = "";
        image.filePath2 = "";

        image.state2 = 0;
        // Nothing is sent to the server here; the cleared fields become part of the list that
        // submitImages posts later.
        imageAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes chain the flows: 2 then 32 adds a camera image, 100 adds album images, and
        // 9 returns from the detail screen. 16 then 33, or 19, sets a second file on pendingImage,
        // while 18 then 34, or 20, replaces the first file of pendingImageAlt.
        super.onActivityResult(requestCode, resultCode, data);

        // Camera result for a normal add. When the shot exists it goes to the preview screen on
        // request 32.
        if (requestCode == 2) { // 拍照
            if (resultCode != RESULT_OK) {
                return;
            }

            // The result is ignored unless startCamera has set shootImagePath and the file exists.
            if (TextUtils.isEmpty(shootImagePath)) {
                return;
            }

            if (!FileUtil.exists(shootImagePath)) {
                return;
            }

            Intent intent = new Intent(activityContext, BBSShootImagePreviewActivity.class);
            intent.putExtra("extra_file_path", shootImagePath);
            startActivityForResult(intent, 32);
        } else if (requestCode == 32) {
            if (resultCode == RESULT_OK) {
                // The preview returns the path to use in extra_media_content, and that path
                // replaces shootImagePath.
                shootImagePath = data.getStringExtra("extra_media_content");
                if (shootImagePath != null && FileUtil.exists(shootImagePath)) {
                    addLocalImage(true, shootImagePath);
                } else {
                    LogUtil.error(logTag, "onActivityResult->preview image: content is null");
                }
            } else if (resultCode == 1) {
                LogUtil.info(logTag, "onActivityResult->preview image: retake");
                new com.tbruyelle.rxpermissions2.RxPermissions(this).request("android.permission.CAMERA", "android.permission.ACCESS_FINE_LOCATION",
                        "android.permission.ACCESS_COARSE_LOCATION").subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        if (granted) {
                            startCamera(false, false);
                        } else if (!granted && !PermissionUtil.hasCameraPermission()) {
                            LogUtil.warn(logTag, "registerReceiver -> showDeniedToast(UCPermission.REQ_CODE.CAMERA)");
                            PermissionUtil.showDeniedToast(6);
                        } else {
                            LogUtil.warn(logTag, "registerReceiver -> showDeniedToast(UCPermission.REQ_CODE.LOCATION)");
                            PermissionUtil.showDeniedToast(2);
                        }
                    }
                });
            } else if (resultCode == RESULT_CANCELED) {
                LogUtil.info(logTag, "onActivityResult->preview image: canceled");
            }
        } else if (requestCode == 100) { // 添加图片
            if (resultCode != RESULT_OK) {
                return;
            }

            if (data == null) {
                return;
            }

            // Each picked path becomes a separate new image. Nothing is added when the array is
            // missing.
            String[] selectedImages = data.getStringArrayExtra("picture_picken_data");
            if (selectedImages == null) {
                return;
            }

            for (String picPath : selectedImages) {
                addLocalImage(false, picPath);
            }
        } else if (requestCode == 9) { // 详图界面操作（编辑备注、删除）刷新adapter
            if (resultCode != RESULT_OK) {
                return;
            }

            // The index points into getValidImages(true), the same list openImageBrowser sent to
            // the detail screen. It defaults to 0 when missing, and a negative index stops here.
            int selectedIndex = data.getIntExtra("extra_bbs_attach_index", 0);
            if (selectedIndex < 0) {
                return;
            }

            // extra_retake_new_image defaults to true. When the detail screen reports a delete,
            // the second file of the selected image is cleared. Otherwise a menu offers camera or
            // album, and newImage decides whether pendingImage (second file) or pendingImageAlt
            // (first file) is set.
            boolean isDeleted = data.getBooleanExtra("action_img_delete", false);
            final boolean newImage = data.getBooleanExtra("extra_retake_new_image", true);
            if (isDeleted) {
                pendingImage = imageAdapter.getValidImages(true).get(selectedIndex);
                clearImage(pendingImage);
            } else {
                List<Integer> ids = new ArrayList<Integer>(2);
                ids.add(R.string.setting_sel_4_takepic);
                ids.add(R.string.chatmedia_photo_label);
                ids.add(R.string.msg_cancel_menu_title);

                // Final copy of the index for use inside the dialog and permission callbacks.
                final int index = selectedIndex;
                DialogHelper.showMsgMenu(null, ids, activityContext, new ChatDialogListener() {

                    @Override
                    public void onDialogButtonClick(Dialog dialog, int btnId) {
                        if (btnId == R.string.chatmedia_photo_label) { // 从相册选取
                            if (newImage) {
                                pendingImage = imageAdapter.getValidImages(true).get(index);
                            } else {
                                pendingImageAlt = imageAdapter.getValidImages(true).get(index);
                            }
                            pickSingleImage(newImage);
                        } else if (btnId == R.string.setting_sel_4_takepic) {
                            // With permission granted, the camera starts with request 16 for a
                            // second file or request 18 for a replacement.
                            new com.tbruyelle.rxpermissions2.RxPermissions(BBSImgTaskActivity.this).request("android.permission.CAMERA",
                                    "android.permission.ACCESS_FINE_LOCATION",
                                    "android.permission.ACCESS_COARSE_LOCATION").subscribe(new Consumer<Boolean>() {
                                @Override
                                public void accept(Boolean granted) throws Exception {
                                    if (granted) {
                                        if (newImage) {
                                            pendingImage = imageAdapter.getValidImages(true).get(index);
                                            startCamera(true, false);
                                        } else {
                                            pendingImageAlt = imageAdapter.getValidImages(true).get(index);
                                            startCamera(false, true);
                                        }
                                    } else if (!granted && !PermissionUtil.hasCameraPermission()) {
                                        LogUtil.warn(logTag, "registerReceiver -> showDeniedToast(UCPermission.REQ_CODE.CAMERA)");
                                        PermissionUtil.showDeniedToast(6);
                                    } else {
                                        LogUtil.warn(logTag, "registerReceiver -> showDeniedToast(UCPermission.REQ_CODE.LOCATION)");
                                        PermissionUtil.showDeniedToast(2);
                                    }
                                }
                            });
                        }
                        // The dialog is dismissed for every button, including cancel.
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                }, false);
            }
        } else if (requestCode == 16) { // 追加新图片
            // Camera result for a second file. It runs the same checks as request 2 and then opens
            // the preview on request 33.
            if (resultCode != RESULT_OK) {
                return;
            }

            if (TextUtils.isEmpty(shootImagePath)) {
                return;
            }

            if (!FileUtil.exists(shootImagePath)) {
                return;
            }

            Intent intent = new Intent(activityContext, BBSShootImagePreviewActivity.class);
            intent.putExtra("extra_file_path", shootImagePath);
            startActivityForResult(intent, 33);
        } else if (requestCode == 33) {
            if (resultCode == RESULT_OK) {
                shootImagePath = data.getStringExtra("extra_media_content");
                if (shootImagePath != null && FileUtil.exists(shootImagePath)) {
                    handleNewImage(true, shootImagePath);
                } else {
                    LogUtil.error(logTag, "onActivityResult->preview image: content is null");
                }
            } else if (resultCode == 1) {
                // A retake restarts the camera with (true, false), so the new shot comes back on
                // request 16.
                LogUtil.info(logTag, "onActivityResult->preview image: retake");
                new com.tbruyelle.rxpermissions2.RxPermissions(this).request("android.permission.CAMERA", "android.permission.ACCESS_FINE_LOCATION",
                        "android.permission.ACCESS_COARSE_LOCATION").subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        if (granted) {
                            startCamera(true, false);
                        } else if (!granted && !PermissionUtil.hasCameraPermission()) {
                            LogUtil.warn(logTag, "registerReceiver -> showDeniedToast(UCPermission.REQ_CODE.CAMERA)");
                            PermissionUtil.showDeniedToast(6);
                        } else {
                            LogUtil.warn(logTag, "registerReceiver -> showDeniedToast(UCPermission.REQ_CODE.LOCATION)");
                            PermissionUtil.showDeniedToast(2);
                        }
                    }
                });
            } else if (resultCode == RESULT_CANCELED) {
                LogUtil.info(logTag, "onActivityResult->preview image: canceled");
            }
        } else if (requestCode == 18) { // 重新拍摄新图
            // Camera result for a replaced first file; the preview comes back on request 34.
            if (resultCode != RESULT_OK) {
                return;
            }

            if (TextUtils.isEmpty(shootImagePath)) {
                return;
            }

            if (!FileUtil.exists(shootImagePath)) {
                return;
            }

            Intent intent = new Intent(activityContext, BBSShootImagePreviewActivity.class);
            intent.putExtra("extra_file_path", shootImagePath);
            startActivityForResult(intent, 34);
        } else if (requestCode == 34) {
            if (resultCode == RESULT_OK) {
                shootImagePath = data.getStringExtra("extra_media_content");
                if (shootImagePath != null && FileUtil.exists(shootImagePath)) {
                    handleReplacedImage(true, shootImagePath);
                } else {
                    LogUtil.error(logTag, "onActivityResult->preview image: content is null");
                }
            } else if (resultCode == 1) {
                // A retake restarts the camera with (false, true), so the new shot comes back on
                // request 18.
                LogUtil.info(logTag, "onActivityResult->preview image: retake");
                new com.tbruyelle.rxpermissions2.RxPermissions(this).request("android.permission.CAMERA", "android.permission.ACCESS_FINE_LOCATION",
                        "android.permission.ACCESS_COARSE_LOCATION").subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        if (granted) {
                            startCamera(false, true);
                        } else if (!granted && !PermissionUtil.hasCameraPermission()) {
                            LogUtil.warn(logTag, "registerReceiver -> showDeniedToast(UCPermission.REQ_CODE.CAMERA)");
                            PermissionUtil.showDeniedToast(6);
                        } else {
                            LogUtil.warn(logTag, "registerReceiver -> showDeniedToast(UCPermission.REQ_CODE.LOCATION)");
                            PermissionUtil.showDeniedToast(2);
                        }
                    }
                });
            } else if (resultCode == RESULT_CANCELED) {
                LogUtil.info(logTag, "onActivityResult->preview image: canceled");
            }
        } else if (requestCode == 19) { // 从相册添加新图
            if (resultCode != RESULT_OK) {
                return;
            }

            if (data == null) {
                return;
            }

            String[] selectedImages = data.getStringArrayExtra("picture_picken_data");
            if (selectedImages == null) {
                return;
            }

            // Only the first path is used; pickSingleImage limits the album to one image.
            handleNewImage(false, selectedImages[0]);
        } else if (requestCode == 20) { // 从相册添加new image，重新选择image
            if (resultCode != RESULT_OK) {
                return;
            }

            if (data == null) {
                return;
            }

            String[] selectedImages = data.getStringArrayExtra("picture_picken_data");
            if (selectedImages == null) {
                return;
            }

            // Only the first path is used; it replaces the first file of pendingImageAlt.
            handleReplacedImage(false, selectedImages[0]);
        }
    }

    /**
     * Asks the Baidu geocoder for an address and writes it into the image with this uid when a
     * result arrives.
     */
    private void getReverseAddress(final String uid, final double latitude, final double longitude) {
        // -1 in either coordinate counts as no location, the same value that the EXIF checks
        // compare against.
        if (latitude == -1 || longitude == -1) {
            LogUtil.warn(logTag, "getReverseAddress -> failed, invalid location");
            return;
        }
        try {
            LatLng ll = new LatLng(latitude, longitude);
            final GeoCoder geoCoder = GeoCoder.newInstance();
            ReverseGeoCodeOption option = new ReverseGeoCodeOption().location(ll);
            geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
                @Override
                public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                    // The geocoder is destroyed as soon as any reverse result arrives, before the
                    // result is checked.
                    geoCoder.destroy();
                    if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
                        // The image is looked up by uid because it may have been removed while the
                        // request ran; in that case the result is dropped.
                        BBSImage image = imageAdapter.findImage(uid);
                        if (image == null) {
                            return;
                        }

                        // An empty address leaves the previous value, which may be "-1" from
                        // defaultIfEmpty.
                        if (!TextUtils.isEmpty(result.getAddress())) {
                            image.address = result.getAddress();
                        }

                        LogUtil.info(logTag, "getReverseAddress -> image uid = %1$S, address = %2$S", uid, image.address);
                    }
                }

                @Override
                public void onGetGeoCodeResult(GeoCodeResult result) {
                }
            });
            // When the request cannot be sent, no callback follows, so the geocoder is destroyed
            // here instead.
            if (!geoCoder.reverseGeoCode(option)) {
                geoCoder.destroy();
            }
        } catch (Exception e) {
            // Exceptions from the map SDK are only logged and no address is set.
            LogUtil.info(logTag, "getReverseAddress -> exception:", e);
        }
    }

    /**
     * Sets content as the second file of pendingImage (from request 33 or 19), compresses it and
     * uploads the result with NewImgUploadTask.
     */
    private void handleNewImage(final boolean isCamera, String content) {
        if (TextUtils.isEmpty(content))
            return;

        // Nothing happens unless the detail-screen flow has stored pendingImage first.
        if (pendingImage == null) {
            return;
        }

        // 上传中的状态要置为true后才刷新listview
        pendingImage.isTemp = true;
        // state2 1 together with isTemp true marks the upload as running; navigateSubTask counts
        // any isTemp image as still uploading.
        pendingImage.state2 = 1;
        pendingImage.filePath2 = content;
        pendingImage.createTime = System.currentTimeMillis();

        if (locator == null) {
            locator = new BaiduLocator(this);
        }
        // The locator supplies the default values: coordinates from getLocationFor("bd09ll") and
        // its address, with "-1" when that address is empty.
        Location location = locator.getLocationFor("bd09ll");
        pendingImage.latitude = location.getLatitude();
        pendingImage.longitude = location.getLongitude();
        pendingImage.address = defaultIfEmpty(locator.getAddress());

        // 从exif标签取经纬度、时间，相机拍摄不以exif为准
        Double[] latLng = ExifUtil.getLatLng(content);
        // 照片时间默认是相机拍摄时间
        long photoTime = ExifUtil.getDateTime(content);
        // Album images use EXIF values only when latitude, longitude and time are all present (not
        // -1). For example, EXIF latitude 31.2, longitude 121.5 and a time replace all three, but
        // a missing time keeps the locator position and the current time.
        if (!isCamera && latLng[0] != -1 && latLng[1] != -1 && photoTime != -1) {
            pendingImage.latitude = latLng[0];
            pendingImage.longitude = latLng[1];
            pendingImage.createTime = photoTime;
        }

        MediaCompressTask compressTask = new MediaCompressTask(this, 3, new FinishCallback() {
            @Override
            public void onFinish(Object result) {
                handleCompressResult((ReturnMessage) result);
            }

            public void handleCompressResult(ReturnMessage result) {
                // When compression fails nothing is geocoded or uploaded.
                if (!result.isSuccess()) {
                    return;
                }
                // 相册图片总是反查地址，拍摄图片仅在地址为空时反查
                if (!isCamera || isEmptyAddress(pendingImage.address)) {
                    getReverseAddress(pendingImage.uid, pendingImage.latitude, pendingImage.longitude);
                }

                // 上传压缩后的图片
                MediaContent mediaContent = (MediaContent) result.body;
                // filePath2 becomes the compressed file's media_down_url, and that path is what
                // NewImgUploadTask uploads.
                pendingImage.filePath2 = mediaContent.media_down_url;
                new NewImgUploadTask(pendingImage.uid, pendingImage.filePath2, imageAdapter).executeOnExecutor(
                        ThreadPools.COMMON_THREAD_POOL);
            }
        }, true);
        // The original content path is what gets compressed.
        compressTask.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, content);
    }

    private void showImageSourceDialog() {
        // Menu for adding images. Camera, after camera and location permission, starts with
        // request 2, and album opens the multi-pick on request 100.
        List<Integer> ids = new ArrayList<Integer>(2);
        ids.add(R.string.setting_sel_4_takepic);
        ids.add(R.string.chatmedia_photo_label);
        ids.add(R.string.msg_cancel_menu_title);

        DialogHelper.showMsgMenu(null, ids, activityContext, new ChatDialogListener() {

            @Override
            public void onDialogButtonClick(Dialog dialog, int btnId) {
                if (btnId == R.string.chatmedia_photo_label) { // 从相册选取
                    openAlbum();
                } else if (btnId == R.string.setting_sel_4_takepic) {
                    new com.tbruyelle.rxpermissions2.RxPermissions(BBSImgTaskActivity.this).request("android.permission.CAMERA",
                            "android.permission.ACCESS_FINE_LOCATION",
                            "android.permission.ACCESS_COARSE_LOCATION").subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean granted) throws Exception {
                            if (granted) {
                                startCamera(false, false);
                            } else if (!granted && !PermissionUtil.hasCameraPermission()) {
                                LogUtil.warn(logTag, "registerReceiver -> showDeniedToast(UCPermission.REQ_CODE.CAMERA)");
                                PermissionUtil.showDeniedToast(6);
                            } else {
                                LogUtil.warn(logTag, "registerReceiver -> showDeniedToast(UCPermission.REQ_CODE.LOCATION)");
                                PermissionUtil.showDeniedToast(2);
                            }
                        }
                    });
                }
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        }, false);
    }

    /**
     * Opens the system camera, writing into a new temp file. The flags pick the request code:
     * isChanged gives 18, otherwise isNewImage gives 16, otherwise 2.
     */
    private void startCamera(boolean isNewImage, boolean isChanged) {
        // Without location services the camera is not opened. The dialog's positive button opens
        // the system settings instead.
        if (!BaiduLocator.isLocationEnabled()) {
            DialogHelper.showCustomAlertMessage(null, getString(R.string.uc_bbs_shootimg_location_service_open_tip),
                    getString(R.string.common_cancel_btn_title), getString(R.string.uc_bbs_location_setting_guide_tip), activityContext,
                    null, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Settings.ACTION_SETTINGS);
                            startActivityForResult(intent, 0);
                        }
                    }, true);
            return;
        }

        if (locator == null) {
            locator = new BaiduLocator(this);
        }
        // Asks for a fresh fix so that the image added after the photo gets a current position.
        locator.requestLocation();

        // On API 24 and above the VM policy is replaced with one built with no checks enabled.
        if (Build.VERSION.SDK_INT >= 24) {
            // 7.0及以上版本重置VmPolicy
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Each call builds a new path under the temp directory and keeps it in shootImagePath for
        // onActivityResult.
        shootImagePath = DirectoryManager.getTempDir() + FileNameUtil.generateName() + ".jpg";
        cameraFile = new File(shootImagePath);
        try {
            // When the file cannot be created, the error is logged and the camera does not start.
            cameraFile.createNewFile();
        } catch (IOException e) {
            LogUtil.error(logTag, "shootImage->io exception: %s", e.getMessage());
            return;
        }

        Uri photoUri;
        // API 24 and above share the file through a FileProvider content URI; older versions pass
        // a plain file URI.
        if (Build.VERSION.SDK_INT >= 24) {
            photoUri = FileProvider.getUriForFile(this, getPackageName() + ".FileReceiveActivity.fileprovider", cameraFile);
        } else {
            photoUri = Uri.fromFile(cameraFile);
        }
        intent.putExtra("orientation", 0);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        if (isChanged) {
            startActivityForResult(intent, 18);
        } else {
            if (isNewImage) {
                startActivityForResult(intent, 16);
            } else {
                startActivityForResult(intent, 2);
            }
        }
    }

    private void openAlbum() {
        Intent intent = new Intent(activityContext, AlbumsActivity.class);
        intent.putExtra("extra_media_type", 1);
        intent.putExtra("extra_media_size_type", AlbumsActivity.MediaSizeType.ORIGINAL.getValue());
        // With a limit, the picker allows imgNum minus the adapter count plus one, e.g. 5 - 3 + 1
        // = 3. With imgNum 0 no count is passed.
        if (subTask.imgNum > 0) {
            intent.putExtra("extra_media_count", subTask.imgNum - imageAdapter.getCount() + 1);
        }
        intent.putExtra("extra_albums_is_load_video", false);
        intent.putExtra("extra_albums_show_num", true);
        intent.putExtra("extra_albums_select_exif", true);
        intent.putExtra("picture_picken_action_name", AlbumsActivity.PicturePickenAction.CHOOSE_IMG.getValue());
        startActivityForResult(intent, 100);
    }

    private void pickSingleImage(boolean isNewImage) {
        Intent intent = new Intent(activityContext, AlbumsActivity.class);
        intent.putExtra("extra_media_type", 1);
        intent.putExtra("extra_media_size_type", AlbumsActivity.MediaSizeType.ORIGINAL.getValue());
        intent.putExtra("extra_media_count", 1); // 数量限制为1
        intent.putExtra("extra_albums_is_load_video", false);
        intent.putExtra("extra_albums_select_exif", true);
        intent.putExtra("picture_picken_action_name", AlbumsActivity.PicturePickenAction.CHOOSE_IMG.getValue());

        // Request 19 leads to handleNewImage and request 20 to handleReplacedImage.
        if (isNewImage) {
            startActivityForResult(intent, 19);
        } else {
            startActivityForResult(intent, 20);
        }
    }

    /**
     * Builds a new image from a camera or album path, compresses it, adds it to the adapter and
     * uploads its first file.
     */
    private void addLocalImage(final boolean isCamera, String sourcePath) {
        if (TextUtils.isEmpty(sourcePath)) {
            return;
        }

        final BBSImage attach = new BBSImage();
        // The "local" prefix is what the delete receiver checks; images with it are removed only
        // from the adapter.
        attach.uid = "local" + FileNameUtil.generateName();
        attach.filePath = sourcePath;
        attach.createTime = System.currentTimeMillis();

        // 上传中的状态要置为true后才刷新listview
        attach.isTemp = true;
        // fileType 1 makes a click open the image browser; fileType 2 items open the add menu
        // instead.
        attach.fileType = 1;

        if (locator == null) {
            locator = new BaiduLocator(this);
        }
        Location location = locator.getLocationFor("bd09ll");
        attach.latitude = location.getLatitude();
        attach.longitude = location.getLongitude();
        attach.address = defaultIfEmpty(locator.getAddress());

        // 从exif标签取经纬度、时间，相机拍摄不以exif为准
        Double[] latLng = ExifUtil.getLatLng(sourcePath);
        // 照片时间默认是相机拍摄时间
        long photoTime = ExifUtil.getDateTime(sourcePath);
        if (!isCamera && latLng[0] != -1 && latLng[1] != -1 && photoTime != -1) {
            attach.latitude = latLng[0];
            attach.longitude = latLng[1];
            attach.createTime = photoTime;
        }

        // The image reaches the adapter only after compression succeeds, with state 1. If
        // compression fails it is never added.
        MediaCompressTask compressTask = new MediaCompressTask(this, 3, new FinishCallback() {
            @Override
            public void onFinish(Object result) {
                handleCompressResult((ReturnMessage) result);
            }

            public void handleCompressResult(ReturnMessage result) {
                if (!result.isSuccess()) {
                    return;
                }

                attach.state = 1;
                imageAdapter.addImage(attach);

                // 相册图片总是反查地址，拍摄图片仅在地址为空时反查
                if (!isCamera || isEmptyAddress(attach.address)) {
                    getReverseAddress(attach.uid, attach.latitude, attach.longitude);
                }

                // 上传压缩后的图片
                MediaContent mediaContent = (MediaContent) result.body;
                // The first file goes through BbsImageAdapter.ImageUploadTask with the compressed
                // path, whereas second files use NewImgUploadTask.
                attach.filePath = mediaContent.media_down_url;
                new BbsImageAdapter.ImageUploadTask(attach.uid, attach.filePath, imageAdapter).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
            }
        }, true);
        compressTask.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, sourcePath);
    }

    /**
     * Replaces the first file of pendingImageAlt in place and keeps its uid, so the adapter entry
     * and the upload callbacks still find it.
     */
    private void handleReplacedImage(final boolean isCamera, String content) {
        if (TextUtils.isEmpty(content)) {
            return;
        }

        if (pendingImageAlt == null) {
            return;
        }

        pendingImageAlt.filePath = content;
        pendingImageAlt.createTime = System.currentTimeMillis();

        pendingImageAlt.isTemp = true;
        // fileType is set to 1 here, while state becomes 1 only after compression succeeds.
        pendingImageAlt.fileType = 1;

        if (locator == null) {
            locator = new BaiduLocator(this);
        }
        Location location = locator.getLocationFor("bd09ll");
        pendingImageAlt.latitude = location.getLatitude();
        pendingImageAlt.longitude = location.getLongitude();
        pendingImageAlt.address = defaultIfEmpty(locator.getAddress());

        // 从exif标签取经纬度、时间，相机拍摄不以exif为准
        Double[] latLng = ExifUtil.getLatLng(content);
        // 照片时间默认是相机拍摄时间
        long photoTime = ExifUtil.getDateTime(content);
        if (!isCamera && latLng[0] != -1 && latLng[1] != -1 && photoTime != -1) {
            pendingImageAlt.latitude = latLng[0];
            pendingImageAlt.longitude = latLng[1];
            pendingImageAlt.createTime = photoTime;
        }

        MediaCompressTask compressTask = new MediaCompressTask(this, 3, new FinishCallback() {
            @Override
            public void onFinish(Object result) {
                handleCompressResult((ReturnMessage) result);
            }

            public void handleCompressResult(ReturnMessage result) {
                if (!result.isSuccess()) {
                    return;
                }

                // 相册图片总是反查地址，拍摄图片仅在地址为空时反查
                if (!isCamera || isEmptyAddress(pendingImageAlt.address)) {
                    getReverseAddress(pendingImageAlt.uid, pendingImageAlt.latitude, pendingImageAlt.longitude);
                }

                pendingImageAlt.state = 1;
                // 上传压缩后的图片
                MediaContent mediaContent = (MediaContent) result.body;
                pendingImageAlt.filePath = mediaContent.media_down_url;
                // Uploads the compressed first file under the same uid.
                new BbsImageAdapter.ImageUploadTask(pendingImageAlt.uid, pendingImageAlt.filePath, imageAdapter).executeOnExecutor(
                        ThreadPools.COMMON_THREAD_POOL);
            }
        }, true);
        compressTask.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, content);
    }

    /**
     * Turns an empty address into "-1", which isEmptyAddress also treats as empty.
     */
    private String defaultIfEmpty(String value) {
        if (TextUtils.isEmpty(value)) {
            return String.valueOf(-1);
        }
        return value;
    }

    /**
     * True for null, "" or "-1", for example a camera image whose locator had no address; that
     * image then gets a reverse geocode.
     */
    private boolean isEmptyAddress(String address) {
        if (TextUtils.isEmpty(address) || TextUtils.equals("-1", address)) {
            return true;
        }

        return false;
    }

    /**
     * Shared entry point for previous, next and back. For example, one image with isTemp true and
     * another in state 3 shows the upload confirmation first; failures alone show only the failed
     * tip. A clean list submits at once.
     */
    @Override
    protected void navigateSubTask(int position) {
        // 有上传中或失败的图片时先弹框提示，否则直接提交
        boolean isUploading = false;
        boolean isFailure = false;
        for (BBSImage image : imageAdapter.getImages()) {
            if (image.isTemp) {
                isUploading = true;
            }
            if (image.state == 3 || image.state2 == 3) {
                isFailure = true;
            }
        }

        if (isUploading) {
            dismissProgress();
            showUploadConfirm(position, isFailure);
            return;
        }

        if (isFailure) {
            dismissProgress();
            showSaveFailedTip(position);
            return;
        }

        submitImages(position);
    }

    private void showUploadConfirm(final int position, final boolean isFailure) {
        // The positive button submits despite running uploads. The negative one, when failures
        // exist as well, follows with the save-failed tip.
        DialogHelper.showShortCustomAlertMessage(null, activityContext.getString(R.string.uc_bbs_upload_img_tip), activityContext,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        submitImages(position);
                    }
                }, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        if (isFailure) {
                            dismissProgress();
                            showSaveFailedTip(position);
                        }
                    }
                }, true);
    }

    private void showSaveFailedTip(final int position) {
        // The positive button submits anyway; the negative one stays on this screen.
        DialogHelper.showShortCustomAlertMessage(null, activityContext.getString(R.string.uc_bbs_img_save_failed_tip), activityContext,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        submitImages(position);
                    }
                }, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, true);
    }

    private void showUploadFailedTip(final int position) {
        // Shown when there is no network. The positive button moves to the position without
        // posting anything.
        DialogHelper.showShortCustomAlertMessage(null, getString(R.string.uc_bbs_img_upload_failed_tip), activityContext, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                BBSTaskHelper.getInstance().navigate(activityContext, position, subTask);
            }
        }, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }, true);
    }

    private void submitImages(final int position) {
        // Blocks a second post while one is running; TaskSubmitTask clears the flag when its
        // result arrives.
        if (isSubmitting) {
            return;
        }

        ArrayList<BBSImage> images = imageAdapter.getValidImages(false);

        // A sub task with status 0 or 1, or an unchanged list, navigates without posting.
        if (subTask.status == 0 || subTask.status == 1
                || isSameList(initialImages, images)) {
            BBSTaskHelper.getInstance().navigate(activityContext, position, subTask);
            return;
        }

        if (!NetworkUtil.isNetworkAvailable(activityContext)) {
            dismissProgress();
            showUploadFailedTip(position);
            return;
        }

        isSubmitting = true;
        // The sub task's attaches are replaced by the current valid images before they are turned
        // into JSON.
        subTask.attaches.clear();
        subTask.attaches.addAll(images);
        JSONArray images2 = BBSTaskHelper.getInstance().imagesToJson(subTask.attaches);
        // An empty JSON array is not posted; the screen only navigates.
        if (images2.length() == 0) {
            BBSTaskHelper.getInstance().navigate(activityContext, position, subTask);
            return;
        }
        new TaskSubmitTask(TaskSubmitTask.ACTION_SUBMIT_TASK, position).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, images2);
    }

    /**
     * Opens the detail screen on request 9 at the image's index in the given list. When the image
     * is not in that list, nothing opens.
     */
    private void openImageBrowser(Context context, ArrayList<BBSImage> images, BBSImage image) {
        Intent intent = new Intent(context, BBSPostilActivity.class);
        int index = images.indexOf(image);
        if (index < 0) {
            return;
        }
        intent.putExtra("extra_current_index", index);
        intent.putExtra("extra_media_content_list", images);
        startActivityForResult(intent, 9);
    }

    /**
     * Posts a JSON image list for this sub task in the background and applies the server's answer
     * on the UI thread. action decides what follows a successful result.
     */
    private class TaskSubmitTask extends AsyncTask<JSONArray, Void, ReturnMessage> {
        public static final int ACTION_SUBMIT_TASK = 1;

        public static final int ACTION_IMAGE_DELETE = 2;

        public int action;

        // 针对删除图片后的上报协议，这个position值为-1，保存任务为下一个position
        public int position;

        public TaskSubmitTask(int action, int position) {
            super();
            this.action = action;
            this.position = position;
        }

        @Override
        protected ReturnMessage doInBackground(JSONArray... params) {
            return postTaskImages(params);
        }

        @Override
        protected void onPostExecute(ReturnMessage result) {
            onRequestResult(result);
        }

        protected ReturnMessage postTaskImages(JSONArray... params) {
            return BBSManager.getInstance()
                    .submitBBSSubTask(subTask.taskId, subTaskId, subTask.replyId, subTask.subTaskReplyId, params[0]);
        }

        protected void onRequestResult(ReturnMessage result) {
            // isSubmitting is cleared before the result is handled, so a failed post can be sent
            // again.
            isSubmitting = false;
            handleResult(result);
            super.onPostExecute(result);
        }

        private void handleResult(ReturnMessage result) {
            if (result.isSuccess()) {
                BBSTaskHelper.getInstance().releaseResources();

                JSONObject jsonData = (JSONObject) result.body;
                // Status comes from the response when present; otherwise the sub task's state and
                // the common views are refreshed from what is loaded.
                if (jsonData.has("status")) {
                    subTask.status = jsonData.optInt("status");
                } else {
                    checkSubTask();
                }

                // optLong gives 0 when the response has no id.
                subTask.subTaskReplyId = jsonData.optLong("id");
                try {
                    subTask.attaches.clear();
                    subTask.attaches.addAll(BBSTaskHelper.getInstance().parseImages(jsonData));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // A submit continues to the target position; a delete refreshes the adapter from
                // the list the server returned.
                if (action == ACTION_SUBMIT_TASK) { // 下一阶段操作
                    BBSTaskHelper.getInstance().navigate(activityContext, position, subTask);
                    LogUtil.info(logTag, "handleResult -> submit task success");
                } else if (action == ACTION_IMAGE_DELETE) {
                    imageAdapter.setImages(subTask.attaches);

                    LogUtil.info(logTag, "handleResult -> delete image success");
                }
            } else {
                LogUtil.error(logTag, "handleResult->dataLoad failure, invalid resultCode= %d", result.errorCode);
                ErrorHandler.showBbsTaskError(activityContext, result.errorCode, null);
                // Position 0 comes from onBackPressed, so a failed save on back closes the screen,
                // while other positions stay.
                if (position == 0) {
                    BBSImgTaskActivity.this.finish();
                }
            }
        }
    }

    /**
     * Uploads a second file and reports into the image with imageUid. At 100 % progress it sets fileUrl2 and
     * state2 2; on failure it sets state2 3.
     */
    private class NewImgUploadTask extends AsyncTask<Void, Object, ReturnMessage> {
        /**
         * Used to find the image by uid when progress arrives.
         */
        BbsImageAdapter adapter;

        /**
         * Starts as the local path to upload and is replaced by sourcePath from the success
         * callback; that value becomes fileUrl2.
         */
        String remoteUrl;

        String imageUid;

        public NewImgUploadTask(String uid, String filePath, BbsImageAdapter adapter) {
            this.imageUid = uid;
            this.remoteUrl = filePath;
            this.adapter = adapter;
        }

        @Override
        protected ReturnMessage doInBackground(Void... params) {
            return doUpload(params);
        }

        protected ReturnMessage doUpload(Void... params) {
            // The callback only publishes: (0, progress) for type 0 and (1) for any other type.
            // onProgressUpdate then changes the image and adapter on the UI thread.
            return FileTransportManager.instance().fsUpload(remoteUrl, 0L, 8, new FileTransportFS.FSUploadCallBack() {
                @Override
                public void callBack(long taskId, String fileId, String localFilePath, int type, int uploadProgress, String sourcePath,
                        String msgBoby) {
                    if (type == 0) { // 从上传成功回调这里看下载地址
                        remoteUrl = sourcePath;
                        publishProgress(0, uploadProgress);
                    } else {
                        publishProgress(1);
                    }
                }
            });
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            int first = (Integer) values[0];
            // The image is looked up again on each update; if it is gone, the update is dropped.
            BBSImage image = adapter.findImage(imageUid);
            if (image == null) {
                return;
            }
            switch (first) {
            case 0:
                int second = (Integer) values[1];
                if (second >= 100) {
                    image.fileUrl2 = remoteUrl;

                    image.isTemp = false;
                    image.state2 = 2;

                    LogUtil.info(logTag, "NewImgUploadTask -> success, image = %s", image);
                }
                // The progress is stored on every type-0 update, e.g. 40 and then 100, and the
                // list is redrawn.
                image.progress = (Integer) values[1];
                adapter.notifyDataSetChanged();
                break;
            case 1:
                image.isTemp = false;
                image.state2 = 3;
                adapter.notifyDataSetChanged();

                LogUtil.error(logTag, "NewImgUploadTask -> failure, image = %s", image);
                break;
            default:
                break;
            }
        }
    }

    /**
     * Equal size plus containsAll, so order is ignored. Because initialImages holds copies,
     * whether items match depends on how BBSImage.equals compares them.
     */
    public boolean isSameList(List list1, List list2) {
        if (list1.size() != list2.size()) {
            return false;
        }
        return list1.containsAll(list2);
    }

    @Override
    public void onBackPressed() {
        // Back uses position 0 and goes through the same upload and change checks as the
        // navigation buttons.
        navigateSubTask(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the static duplicate-delete guard so the next instance starts without it.
        lastDeletedUid = null;

        // 停止定位
        if (locator != null) {
            locator.stop();
        }

        if (imageReceiver != null) {
            BroadcastHelper.unregisterLocalReceiver(imageReceiver);
        }
    }

    @Override
    protected void onSubmitResult(ReturnMessage result, int position) {

    }
}
