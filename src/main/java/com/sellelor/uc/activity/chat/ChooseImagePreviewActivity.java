/*
 * Shows a swipeable gallery over allMedia, where a per-page checkbox adds the current item to
 * selectedMedia or removes it, and the confirm button finishes the pick. Input lists come from
 * intent extras or from MyApplication's cache under the preview keys. Back writes the selection to
 * that cache for the caller. Confirm either returns paths, ends with a result code for the group
 * and original-image flows, or compresses the media and starts the chat. onCreate has to fill both
 * lists before initListeners, because the adapter is built over allMedia, and initGallery needs
 * that adapter.
 */
package com.sellelor.uc.activity.chat;

import com.sellelor.library.im.media.VideoPreviewActivity;
import com.sellelor.library.im.media.MediaInfo;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sellelor.external.touchgallery.GalleryWidget.GalleryViewPager;
import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.activity.FinishCallback;
import com.sellelor.uc.activity.groupsend.ImageForGroupAdd;
import com.sellelor.uc.activity.groupsend.ImageForGroupSend;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.IntentUtil;
import com.sellelor.uc.base.util.ThreadPools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Previews the chosen images and videos before they are sent or returned
 */
public class ChooseImagePreviewActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "ChooseImagePreviewActivity";

    Context context;
    List<MediaInfo> allMedia;
    /**
     * A CopyOnWriteArrayList, so the compress task can iterate it while the checkbox listener
     * changes it.
     */
    List<MediaInfo> selectedMedia;
    private int pickAction;
    /**
     * Used when the intent carries no pick-action extra.
     */
    private AlbumsActivity.PicturePickenAction pickenAction = AlbumsActivity.PicturePickenAction.CHOOSE_IMG_AND_SEND;
    private ImageForWhat imageFor;
    int previewType;
    int clickedPosition;
    private boolean originalImage; // whether use original image

    View topBar;
    GalleryViewPager galleryPager;
    ImageView backButton;
    TextView titleView;
    CheckBox selectBox;
    Button confirmButton;
    ImageView videoMask;
    com.sellelor.external.touchgallery.GalleryWidget.MediaPagerAdapter<MediaInfo> galleryAdapter;
    private View actionBar;
	private View selectBar;
	/**
	 * Tracks whether the action and select bars are shown; toggleBars flips it on every item tap.
	 */
	private boolean barsVisible = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.albums_media_preview);
        context = this;
        readPickAction(getIntent());

        // Type 0 pages through the full album list from the cache; any other value, including the
        // default 1, pages only through the selection.
        previewType = getIntent().getIntExtra("extra_preview_type", 1);
        clickedPosition = getIntent().getIntExtra("extra_preview_clicked_position", 0); // default selected first image
        imageFor = (ImageForWhat)getIntent().getSerializableExtra("extra_image_for_what");
        originalImage = getIntent().getBooleanExtra("extra_image_original", false);

        String imgPath = getIntent().getStringExtra("extra_file_path");
        // A single file path becomes a one-item selection; no cached list is read for it.
        if(imgPath != null) {
            selectedMedia = new CopyOnWriteArrayList<MediaInfo>();
            MediaInfo media = new MediaInfo();
            media.path = imgPath;
            selectedMedia.add(media);
        } else {
            allMedia = new ArrayList<MediaInfo>();
            // Copies the cached selection into a new list, so the cache must hold it whenever no
            // file path extra is given.
            selectedMedia = new CopyOnWriteArrayList<MediaInfo>((List<MediaInfo>)MyApplication.getInstance().pullFromCache("extra_preview_selected_medialist"));
        }
        if (previewType == 0) {
            // Type 0 uses the cached all-media list object directly instead of a copy.
            allMedia = (List<MediaInfo>)MyApplication.getInstance().pullFromCache("extra_preview_all_medialist");
        } else {
            // Pages are a snapshot of the selection, so unchecking an item keeps its page in the
            // gallery.
            allMedia = new ArrayList<MediaInfo>(selectedMedia);
        }
        initViews();
        initListeners();
        initGallery();
    }

    private void initViews() {
    	galleryPager = (GalleryViewPager)findViewById(R.id.albums_gallery_view);
        topBar  = findViewById(R.id.common_top_bar);
        titleView = (TextView)findViewById(R.id.common_title_tv);
        backButton = (ImageView)findViewById(R.id.common_back_btn);
        selectBox = (CheckBox)findViewById(R.id.media_select_box);
        confirmButton = (Button)findViewById(R.id.common_select_confirm_btn);
        videoMask = (ImageView)findViewById(R.id.albums_video_mask);
        actionBar = findViewById(R.id.common_action_bar);
        selectBar = findViewById(R.id.common_select_bar);
        galleryPager = (GalleryViewPager)findViewById(R.id.albums_gallery_view);
    }

    private void initListeners() {
        backButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        selectBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LogUtil.v(TAG, "onCheckedChanged->checked = %b", isChecked);
                int curPosition = galleryAdapter.getCurrentPosition();
                LogUtil.v(TAG, "onCheckedChanged->curPosition = %d", curPosition);
                // Ignores callbacks whose adapter position is outside allMedia.
                if (curPosition >= 0 && curPosition < allMedia.size()) {
                    MediaInfo media = allMedia.get(curPosition);
                    if (isChecked) {
                        if (!selectedMedia.contains(media)) {
                            // At most 9 items. A 10th check shows the toast and is unchecked again,
                            // and nothing is added.
                            if (selectedMedia.size() >= 9) {
                                DialogHelper.showToastWithContext(getString(R.string.chat_mediaselect_max_count_msg, 9), context, true);
                                buttonView.setChecked(false);
                            } else if (media.mediaType == 3 && media.duration > 60) { // video length cannot
                                                                                 // exceed 60s
                                DialogHelper.showToastWithContext(getString(R.string.chat_mediaselect_max_duration_msg), context, true);
                                buttonView.setChecked(false);
                            } else {
                                selectedMedia.add(media);
                            }
                        }
                    } else {
                        // remove is a no-op when the media is absent, as in the re-entrant case
                        // above.
                        selectedMedia.remove(media);
                    }
                    // Refreshed on every in-range change, so the button count always follows the
                    // selection size.
                    updateSendButton(selectedMedia.size());
                }
            }
        });
        // Pages over allMedia and reports no thumbnails, so the adapter works from each path and
        // media type alone.
        galleryAdapter = new com.sellelor.external.touchgallery.GalleryWidget.MediaPagerAdapter<MediaInfo>(this, allMedia) {
            @Override
            public String getPath(final MediaInfo media) {
                return media.path;
            }

            @Override
            public int getMediaType(MediaInfo media) {
                return media.mediaType;
            }

            @Override
            public boolean hasThumb(MediaInfo media) {
                return false;
            }
        };
        // Syncs the checkbox to membership of the new page. That setChecked fires the listener
        // above, which finds an already-selected item present or an unselected one absent, so it
        // only updates the button. The title reads, for example, 3/10 for position 2 of 10 items.
        galleryAdapter.setOnItemChangeListener(new com.sellelor.base.touchgallery.GalleryWidget.BasePagerAdapter.OnItemChangeListener() {
            @Override
            public void onItemChange(int position) {
                if (position < allMedia.size()) {
                    MediaInfo media = allMedia.get(position);
                    int index = -1;
                    if (null != media) {
                        index = selectedMedia.indexOf(media);
                    }

                    if (index >= 0) {
                        selectBox.setChecked(true);
                    } else {
                        selectBox.setChecked(false);
                    }
                    titleView.setText(String.format("%d/%d", position + 1, allMedia.size()));
                }
            }
        });
        // Opens VideoPreviewActivity for the current item's path and copies the session extras
        // from this activity's intent.
        galleryAdapter.setOnVideoMaskClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int curPosition = galleryAdapter.getCurrentPosition();
                if (curPosition >= 0 && curPosition < allMedia.size()) {
                    MediaInfo curMedia = allMedia.get(curPosition);
                    Intent intent = new Intent(context, VideoPreviewActivity.class);
                    intent.putExtra("extra_file_path", curMedia.path);
                    IntentUtil.setIntentSessionFromIntent(intent, getIntent());
                    startActivity(intent);
                } else {
                    LogUtil.w(TAG, "onClick->clickVideoMask->error curposition = %d", curPosition);
                }
            }
        });
        galleryAdapter.setOnItemClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toggleBars();
			}
		});
    }

    private void initGallery() {
        // Keeps three pages on each side of the current one alive.
        galleryPager.setOffscreenPageLimit(3);
        galleryPager.setAdapter(galleryAdapter);
        // Position 0 is already the pager's first item, so only later positions are set.
        if(clickedPosition > 0) {
            galleryPager.setCurrentItem(clickedPosition);
        }
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_back_btn:
                // Image pick flows end with RESULT_CANCELED and write nothing to the cache; the
                // other flows go through onBackPressed, which does.
                if(pickenAction.equals(AlbumsActivity.PicturePickenAction.CHOOSE_IMG) || pickenAction.equals(AlbumsActivity.PicturePickenAction.TAKE_IMG)) {
                    cancelPick();
                } else {
                    onBackPressed();
                }
                break;
            case R.id.common_select_confirm_btn:
                // An empty selection only shows a toast and the activity stays open.
                if (selectedMedia.size() <= 0) {
                    Toast.makeText(context, getString(R.string.chat_albums_selectedmedia_null_msg), Toast.LENGTH_LONG)
                            .show();
                } else if(pickenAction.equals(AlbumsActivity.PicturePickenAction.CHOOSE_IMG) || pickenAction.equals(AlbumsActivity.PicturePickenAction.TAKE_IMG) || pickenAction.equals(AlbumsActivity.PicturePickenAction.TAKE_VIDEO)) {
                    returnSelected();
                } else {
                    // Group send and group add end with result code 111 and no data intent.
                    if (imageFor instanceof ImageForGroupSend || imageFor instanceof ImageForGroupAdd) {
                        setResult(111);
                        finish();
                    } else if (imageFor instanceof ImageForChat && originalImage) {
                        MyApplication.getInstance().pushToCache("extra_preview_selected_medialist", selectedMedia);
                        setResult(3);
                        finish();
                    } else {
                        sendMedia();
                    }
                }
                break;
            default:
                break;
        }
    }
    
    @Override
    public void onBackPressed() {
        // Writes the selection to the cache and echoes the raw pick action in the result, so the
        // caller can restore its checkboxes.
        MyApplication.getInstance().pushToCache("extra_preview_selected_medialist", selectedMedia);
        Intent data = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("picture_picken_action_name", pickAction);
        data.putExtras(bundle);
        setResult(RESULT_OK, data);
        super.onBackPressed();
    }

    private void sendMedia() {
        // Compresses selectedMedia on the common pool. On success the ReturnMessage body is the
        // processed list, which is sent to the chat action with FLAG_ACTIVITY_CLEAR_TOP and the
        // session extras, and then the lists are cleared and the activity finishes. On failure the
        // activity stays open.
        new MediaCompressTask(context, 1, new FinishCallback() {

			public void onFinish(Object result) {
				handleResult((ReturnMessage) result);
			}

			public void handleResult(ReturnMessage result) {
				if (result.isSuccess()) {
					ArrayList<MediaInfo> mediaList = (ArrayList<MediaInfo>) result.body;
					Intent i = new Intent("com.sellelor.uc.action.chat");
					i.putExtra("extra_media_content_list",mediaList);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					IntentUtil.setIntentSessionFromIntent(i, getIntent());
					startActivity(i);
					selectedMedia.clear();
					allMedia.clear();
					finish();
				}
			}
		}, true).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, selectedMedia);
    }

    @Override
    protected void onStart() {
        // Refreshes the send count whenever the activity becomes visible again, treating a null
        // selection as 0.
        updateSendButton(selectedMedia != null ? selectedMedia.size() : 0);
        super.onStart();
    }

    private void updateSendButton(int selectedCount) {
        if (selectedCount > 0) {
            // Three selected items produce the send title followed by (3).
            confirmButton.setText(String.format("%s(%d)", getString(R.string.common_send_btn_title), selectedCount));
        } else {
            confirmButton.setText(getString(R.string.common_send_btn_title));
        }
    }

    @Override
    protected void onDestroy() {
        LogUtil.i(TAG, "onDestroy");
        super.onDestroy();
    }


    @Override
    public boolean isLeftOnlySildingFinishLayout() {
        return true;
    }
    
    
    /**
     * INVISIBLE instead of GONE keeps the bars' layout space, so the gallery does not resize when
     * they toggle.
     */
    private void toggleBars() {
		if (barsVisible) {
			actionBar.setVisibility(View.INVISIBLE);
			selectBar.setVisibility(View.INVISIBLE);
		} else {
			actionBar.setVisibility(View.VISIBLE);
			selectBar.setVisibility(View.VISIBLE);
		}
		barsVisible = !barsVisible;
	}
    
  //get picking action
    private void readPickAction(Intent intent){
        // -1 means the extra is absent, which keeps the default CHOOSE_IMG_AND_SEND.
        pickAction = intent.getIntExtra("picture_picken_action_name", -1);
        
        if(pickAction != -1)
            pickenAction = AlbumsActivity.PicturePickenAction.fromValue(pickAction);
    }
    
    private void cancelPick(){
        setResult(RESULT_CANCELED);
        finish();
    }
    
    /**
     * Returns the paths in selection order under picture_picken_data, plus the selection list
     * itself under the all-medialist key. With an empty selection it returns RESULT_OK and no
     * extras, but confirm only calls it when the selection is non-empty.
     */
    private void returnSelected(){
        Intent data = new Intent();
        if(selectedMedia != null && selectedMedia.size() > 0){
            String[] paths = new String[selectedMedia.size()];
            int i = 0;
            for(MediaInfo m : selectedMedia){
                paths[i] = m.path;
                i += 1;
            }
            data.putExtra("picture_picken_data", paths);
            data.putExtra("extra_preview_all_medialist", (Serializable)selectedMedia);
        }
        setResult(RESULT_OK, data);
        finish();
    }
}
