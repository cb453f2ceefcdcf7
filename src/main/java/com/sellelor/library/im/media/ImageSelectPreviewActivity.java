/*
 * Shows media items in a swipeable gallery, lets the user tick items into a selection, and hands
 * that selection back. readExtras fills previewList and a working copy of the selection, either
 * from SoftCache or from a single file path. The pager's page-change callback keeps the check box
 * and title in step, and onCheckedChanged enforces the count and video-duration limits. Back and
 * single-select confirm write selectedList back to SoftCache. Multi-select confirm converts the
 * items on a pool thread and passes the result to SelectForWhat.onFinish.
 */
package com.sellelor.library.im.media;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sellelor.base.activity.SlidingBaseActivity;
import com.sellelor.base.local.ReturnData;
import com.sellelor.base.local.SoftCache;
import com.sellelor.base.local.ThreadPools;
import com.sellelor.base.log.AppLog;
import com.sellelor.base.touchgallery.GalleryWidget.BasePagerAdapter;
import com.sellelor.base.touchgallery.GalleryWidget.GalleryViewPager;
import com.sellelor.base.touchgallery.GalleryWidget.MediaPagerAdapter;
import com.sellelor.library.im.R;
import com.sellelor.library.im.data.BaseData;
import com.sellelor.library.im.listener.ResultCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Description：媒体预览界面<br>
 */
public class ImageSelectPreviewActivity extends SlidingBaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    private static final String TAG = ImageSelectPreviewActivity.class.getSimpleName();

    Context context;//上下文

    GalleryViewPager galleryViewPager;  //图库视图
    View topBar;    //顶部Bar
    TextView titleText; //标题文本
    ImageView backButton;   //返回按钮
    CheckBox selectBox;  //选择框
    Button confirmButton; //确认按钮
    ImageView videoMaskView;    //视频蒙板视图

    MediaPagerAdapter<MediaInfo> galleryAdapter;  //gallery板adapter

    int maxDuration;    //选择最大时长
    int maxCount;       //选择最大个数
    int clickedPosition;    //点击位置

    /**
     * previewList is what the pager shows; selectedList is the editable selection, a
     * CopyOnWriteArrayList kept apart from the SoftCache list until it is written back.
     */
    List<MediaInfo> previewList;    //预览列表
    List<MediaInfo> selectedList;   //已选列表
    /**
     * 0 previews all media, 1 (the default) previews the current selection, and any other value
     * previews the single file given by extra_file_path.
     */
    int previewType;    //预览类型
    private View actionBar;
    private View bottomBar;
    private boolean barsVisible = true;
    private SelectForWhat selectForWhat;

    /**
     * readExtras must run before setListeners, because the adapter is built over previewList, and
     * setListeners before setupGallery, which installs that adapter on the pager.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.im_albums_media_preview);
        context = this;
        readExtras();
        bindViews();
        setListeners();
        setupGallery();
    }

    /**
     * 读取注入的参数信息
     */
    @SuppressWarnings("unchecked")
    private void readExtras() {
        previewType = getIntent().getIntExtra("extra_image_preview_type", 1);
        maxDuration = getIntent().getIntExtra("extra_media_max_duration", 60);
        maxCount = getIntent().getIntExtra("extra_media_max_count", 8);
        clickedPosition = getIntent().getIntExtra("extra_preview_clicked_position", 0);
        selectForWhat = (SelectForWhat) getIntent().getSerializableExtra("extra_select_for_what");

        if (previewType == 0) {//所有媒体列表预览
            // The full list is used as cached, not copied; the selection is copied, so ticks made
            // here reach the cache only through onBackPressed or finishWithSelection.
            previewList = (List<MediaInfo>) SoftCache.getInstance().get("extra_preview_all_medialist");
            List<MediaInfo> selectedTmpList = (List<MediaInfo>) SoftCache.getInstance().get("extra_preview_selected_medialist");
            selectedList = selectedTmpList != null ? new CopyOnWriteArrayList<MediaInfo>(selectedTmpList)
                    : new CopyOnWriteArrayList<MediaInfo>();
        } else if (previewType == 1) {//默认返回选中的媒体列表预览
            List<MediaInfo> selectedTmpList = (List<MediaInfo>) SoftCache.getInstance().get("extra_preview_selected_medialist");
            selectedList = new CopyOnWriteArrayList<MediaInfo>(selectedTmpList);
            // The pager shows a snapshot of the selection, so unticking an item removes it from
            // selectedList but keeps its page.
            previewList = new ArrayList<MediaInfo>(selectedList);
        } else {
            //返回选中的媒体列表预览
            String filePath = getIntent().getStringExtra("extra_file_path");
            // A MediaInfo carrying only the path; it starts out selected, so confirming sends this
            // one file.
            MediaInfo mediaInfo = new MediaInfo();
            mediaInfo.path = filePath;
            selectedList = new CopyOnWriteArrayList<MediaInfo>();
            selectedList.add(mediaInfo);
            previewList = new ArrayList<MediaInfo>(selectedList);
        }
    }

    /**
     * 绑定视图
     */
    private void bindViews() {
        galleryViewPager = (GalleryViewPager) findViewById(R.id.albums_gallery_view);
        topBar = findViewById(R.id.common_top_bar);
        titleText = (TextView) findViewById(R.id.common_title_tv);
        backButton = (ImageView) findViewById(R.id.common_back_btn);
        selectBox = (CheckBox) findViewById(R.id.media_select_box);
        confirmButton = (Button) findViewById(R.id.common_select_confirm_btn);
        videoMaskView = (ImageView) findViewById(R.id.albums_video_mask);
        actionBar = findViewById(R.id.common_action_bar);
        bottomBar = findViewById(R.id.common_bottom_bar);
    }

    /**
     * 设置监听
     */
    private void setListeners() {
        backButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        selectBox.setOnCheckedChangeListener(this);

        /** 构造gallery adapter */
        galleryAdapter = new MediaPagerAdapter<MediaInfo>(this, previewList) {
            @Override
            public String getPath(MediaInfo item) {
                return item.path;
            }

            @Override
            public int getMediaType(MediaInfo item) {
                return item.mediaType;
            }
        };
        /** 注册页面改变监听器 */
        galleryAdapter.setOnItemChangeListener(new BasePagerAdapter.OnItemChangeListener() {
            @Override
            public void onItemChange(int position) {
                // setChecked here also fires onCheckedChanged, whose contains check keeps an
                // already-selected item from being added twice. The title is 1-based: position 2
                // of 5 items shows 3/5.
                if (position < previewList.size()) {
                    MediaInfo preMedia = previewList.get(position);
                    if (preMedia != null && selectedList.indexOf(preMedia) >= 0) {
                        selectBox.setChecked(true);
                    } else {
                        selectBox.setChecked(false);
                    }

                    titleText.setText(String.format("%d/%d", position + 1, previewList.size()));
                }
            }
        });

        /** 视频点击监听器 */
        galleryAdapter.setOnVideoMaskClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the video page for the current item, passing every extra this activity
                // received plus the item's path; an out-of-range position is only logged.
                int currentposition = galleryAdapter.getCurrentPosition();
                if (currentposition < 0 || currentposition >= previewList.size()) {
                    AppLog.warn(TAG, "onClick->clickVideoMask->error curposition = %d", currentposition);
                    return;
                }

                MediaInfo mediaInfo = previewList.get(currentposition);
                Intent intent = new Intent(context, VideoPreviewActivity.class);
                Bundle bundle = getIntent().getExtras();
                if (bundle != null)
                    intent.putExtras(bundle);
                intent.putExtra("extra_file_path", mediaInfo.path);
                startActivity(intent);
            }
        });

        /** 设置图片点击 */
        galleryAdapter.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleBars();
            }
        });
    }

    /**
     * 设置gallery
     */
    private void setupGallery() {
        // Keeps up to three pages on each side of the current one built. Position 0 is the pager's
        // starting page, so only a later page needs setCurrentItem.
        galleryViewPager.setOffscreenPageLimit(3);
        galleryViewPager.setAdapter(galleryAdapter);
        if (clickedPosition > 0)
            galleryViewPager.setCurrentItem(clickedPosition);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.common_back_btn) {
            /** 返回按钮 */
            onBackPressed();
        } else if (id == R.id.common_select_confirm_btn) {
            /** 发送按钮 */
            if (selectedList.size() <= 0) {
                Toast.makeText(context, getString(R.string.chat_albums_selectedmedia_null_msg), Toast.LENGTH_LONG).show();
                return;
            }

            // isSingleSelect is true only for selectType 1; then the selection returns through
            // SoftCache, otherwise it is converted first.
            if (selectForWhat.isSingleSelect()) {   //singleSelect -- 直接返回结果
                finishWithSelection();
            } else {    //multiSelect -- 需要进一步处理
                compressSelected();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Writes the edited selection back, so the caller sees ticks made here even though the
        // result is RESULT_CANCELED.
        SoftCache.getInstance().put("extra_preview_selected_medialist", selectedList);
        setResult(RESULT_CANCELED, new Intent());   //返回取消结果
        super.onBackPressed();
    }

    /**
     * 压缩选中的媒体列表
     */
    private void compressSelected() {
        // Converts every selected item on ThreadPools.threadPoolExecutor in mode 1, compressing
        // only when selectForWhat allows it. On failure only the code is logged and the page stays
        // open; on success the converted list and this activity's extras go to
        // selectForWhat.onFinish.
        MediaConvertTask task = new MediaConvertTask(context, 1, new ResultCallback<ReturnData>() {
            @SuppressWarnings("unchecked")
            @Override
            public void onResult(ReturnData result) {
                if (!result.isSuccess()) { //压缩失败
                    AppLog.error(TAG, "returnCallBack->invalid compress result: %d", result.getCode());
                    return;
                }
                selectForWhat.onFinish(context, getIntent().getExtras(), (List<BaseData>) result.getData());
            }
        }, selectForWhat.isCompressible());
        task.executeOnExecutor(ThreadPools.threadPoolExecutor, selectedList);
    }

    @Override
    protected void onStart() {
        updateSendButton(selectedList != null ? selectedList.size() : 0);
        super.onStart();
    }

    /**
     * 更新发送按钮Title
     */
    private void updateSendButton(int selectedSize) {
        // With 3 items selected the button reads the send title followed by (3); with none, the
        // bare title.
        if (selectedSize > 0)
            confirmButton.setText(String.format("%s(%d)",
                    getString(R.string.common_send_btn_title), selectedSize));
        else
            confirmButton.setText(getString(R.string.common_send_btn_title));
    }

    @Override
    protected void onDestroy() {
        AppLog.info(TAG, "onDestroy");
        SoftCache.getInstance().remove("extra_preview_all_medialist");
        SoftCache.getInstance().remove("extra_preview_selected_medialist");
        super.onDestroy();
    }

    /**
     * 切换bar的显示与隐藏
     */
    private void toggleBars() {
        // INVISIBLE rather than GONE keeps the bars' space in the layout; barsVisible flips after
        // every tap on an image.
        if (barsVisible) {
            actionBar.setVisibility(View.INVISIBLE);
            bottomBar.setVisibility(View.INVISIBLE);
        } else {
            actionBar.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.VISIBLE);
        }

        barsVisible = !barsVisible;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        AppLog.debug(TAG, "onCheckedChanged->checked = %b", isChecked);
        // Acts on the item at the pager's current position; positions outside previewList are
        // ignored.
        int curPosition = galleryAdapter.getCurrentPosition();
        AppLog.debug(TAG, "onCheckedChanged->curPosition = %d", curPosition);
        if (curPosition < 0 || curPosition >= previewList.size())
            return;

        MediaInfo mediaInfo = previewList.get(curPosition);

        if (isChecked) {
            // Two limits block a tick: the count (with maxCount 8, a ninth item is refused) and,
            // for videos only, duration above maxDuration (with 60, a duration of 61 is refused
            // and 60 passes). A refused tick unchecks the box, which re-enters this method with
            // false; the remove is then a no-op and the button is refreshed again.
            if (!selectedList.contains(mediaInfo)) { //不在已选列表中才执行添加动作
                if (selectedList.size() >= maxCount) {
                    Toast.makeText(context, getString(R.string.chat_mediaselect_max_count_msg, maxCount), Toast.LENGTH_LONG).show();
                    selectBox.setChecked(false);
                } else if (mediaInfo.mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO && mediaInfo.duration > maxDuration) { //视频时长超长
                    Toast.makeText(context, getString(R.string.chat_mediaselect_max_duration_msg), Toast.LENGTH_LONG).show();
                    selectBox.setChecked(false);
                } else {
                    selectedList.add(mediaInfo);
                }
            }
        } else {
            selectedList.remove(mediaInfo);
        }

        updateSendButton(selectedList.size());
    }

    /**
     * 返回已选媒体
     */
    private void finishWithSelection() {
        // The selection travels through SoftCache; the result intent itself is empty.
        SoftCache.getInstance().put("extra_preview_selected_medialist", selectedList);
        setResult(RESULT_OK, new Intent());
        finish();
    }

    @Override
    public boolean isLeftOnlySlidingFinishLayout() {
        return true;
    }
}
