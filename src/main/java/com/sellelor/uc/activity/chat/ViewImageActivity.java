/*
 * Swipeable full-screen image viewer for chat messages. The intent either asks the viewer to build
 * its image list, or supplies a ready list and start index. In the first case LoadMediaTask pulls
 * a cached message list on a pool thread, collects every image from media, API image, MIME and
 * hybrid text messages into mediaList, and records the start page in currentIndex. showMedia then
 * wires a pager adapter: a tap closes the screen, a long press opens a save/forward menu, and a
 * finished download may copy the image to the clipboard. The menu actions index mediaList by the
 * adapter's current position, so that list and the adapter must stay in step.
 */
package com.sellelor.uc.activity.chat;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.external.touchgallery.GalleryWidget.GalleryViewPager;
import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.base.common.DirectoryManager;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.file.FileTransportManager;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DeviceUtil2;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.FileNameUtil;
import com.sellelor.uc.base.util.FileUtil;
import com.sellelor.uc.base.util.MediaUtil;
import com.sellelor.uc.base.util.MessageSender;
import com.sellelor.uc.base.util.MimeParser;
import com.sellelor.uc.base.util.StringUtil2;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.base.util.ActivityUtil;
import com.sellelor.uc.base.widget.MessageOptionsMenu;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.APIFileDetailType;
import com.sellelor.uc.thrift.APIImageContent;
import com.sellelor.uc.thrift.ChatMediaType;
import com.sellelor.uc.thrift.MediaContent;
import com.sellelor.uc.thrift.TextContent;
import com.sellelor.uc.thrift.TextContentType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ViewImageActivity extends BaseActivity implements View.OnClickListener
{
    static final String TAG = ViewImageActivity.class.getSimpleName();
    
    /**
     * The activity itself, held as a Context for dialogs and toasts and checked for null by
     * callbacks.
     */
    Context context;
    
    /**
     * The message the viewer was opened for. loadMediaList compares items to it with equals to
     * find the start page, and download callbacks use its content to decide on clipboard copies.
     */
    Message message;
    
    com.sellelor.external.touchgallery.GalleryWidget.UrlPagerAdapter<MediaContent> adapter;
    
    /**
     * Index into mediaList of the page shown first; it stays 0 when no item matches.
     */
    int currentIndex;
    
    /**
     * Position of the chosen image inside a single MIME or hybrid text message; it selects which
     * of that message's images becomes currentIndex.
     */
    int customIndex;
    
    GalleryViewPager viewPager;
    
    /**
     * Filled on a pool thread by loadMediaList. The main thread reads it only from onPostExecute
     * onward, which AsyncTask orders after doInBackground.
     */
    List<MediaContent> mediaList;
    
    /**
     * When true, a finished download of the opened message's own image is copied to the clipboard.
     */
    boolean clipMsgFlag = false;
    
    MessageOptionsMenu menuDialog;
    
    private boolean fromHybridText;
    
    private RelativeLayout titleLayout;
    
    private TextView titleView;
    
    private ImageView backButton;
    
    /**
     * Controls whether the page counter bar is shown.
     */
    private boolean showTitle = false;
    
    /**
     * Adds a forward entry to the long-press menu.
     */
    private boolean forwardFlag;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.chat_image_view);
        context = this;
        init();
    }
    
    private void init() {
        viewPager = (GalleryViewPager) findViewById(R.id.albums_gallery_view);
        // Keeps three pages on each side of the current one, so nearby images stay loaded while
        // swiping.
        viewPager.setOffscreenPageLimit(3);
        
        titleLayout = (RelativeLayout) findViewById(R.id.image_title);
        titleView = (TextView) findViewById(R.id.common_title_tv);
        backButton = (ImageView) findViewById(R.id.common_back_btn);
        // If this extra is absent, message stays null and no item can become the start page.
        message = (Message) getIntent().getSerializableExtra("extra_message");
        customIndex = getIntent().getIntExtra("extra_custom_index", 0);
        clipMsgFlag = getIntent().getBooleanExtra("extra_clip_Msg_Flag", false);
        fromHybridText = getIntent().getBooleanExtra("extra_is_from_hybirdtext", false);
        showTitle = getIntent().getBooleanExtra("extra_is_show_title", false);
        forwardFlag = getIntent().getBooleanExtra("extra_is_forward", false);
        // Defaults to true, so the list is built from the cached message list unless false is
        // passed explicitly.
        boolean needData = getIntent().getBooleanExtra("extra_need_data", true);
        // When needData is false and no list extra is given, nothing is shown and the pager stays
        // empty.
        if (needData) {
            // 构造需要显示的图片的消息内容对象列表
            new LoadMediaTask().executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
        } else if (getIntent().hasExtra("extra_media_content_list")) {
            // The extra must hold a serialized List of MediaContent.
            mediaList = (List<MediaContent>) getIntent().getSerializableExtra(
                    "extra_media_content_list");
            // Not range-checked at this point; showMedia logs an out-of-range index and ignores
            // it.
            currentIndex = getIntent().getIntExtra("extra_current_index", 0);
            showMedia();
        }
        // The bar starts hidden unless requested. Its text is set only when the pager reports a
        // page change.
        if (showTitle) {
            titleLayout.setVisibility(View.VISIBLE);
            backButton.setOnClickListener(this);
        }
    }
    
    /**
     * Shows a 1-based counter; e.g. position 2 in a list of 5 reads 3/5.
     */
    private void updatePageTitle(int position) {
        // 动态设置标题：当前图片索引/总数
        String title = (position + 1) + "/" + mediaList.size();
        titleView.setText(title);
    }
    
    /**
     * The option button toggles the menu, so a second tap while it is open closes it. If no
     * adapter and list are loaded, an error dialog appears that closes the activity when
     * dismissed.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_back_btn:
                onBackPressed();
                break;
            case R.id.common_option_btn:
                if (menuDialog != null && menuDialog.isShowing()) {
                    menuDialog.dismiss();
                } else {
                    if (adapter != null && mediaList != null) {
                        showMenu();
                    } else {
                        showErrorMsg(getString(R.string.chat_mediaview_notfound_msg));
                    }
                }
                break;
            default:
                break;
        }
    }
    
    /**
     * Needs context, mediaList and viewPager to be set. It is called either from init with a list
     * from the intent, or from LoadMediaTask after loading.
     */
    private void showMedia() {
        if (context != null && mediaList != null && viewPager != null) {
            adapter = new com.sellelor.external.touchgallery.GalleryWidget.UrlPagerAdapter<MediaContent>(this,
                    mediaList) {
                @Override
                public String getPath(MediaContent item) {
                    // Returns an empty string in place of a missing URL, so the adapter always
                    // gets a non-null path.
                    return (item.media_down_url != null) ? item.media_down_url : "";
                }
                
                @Override
                public int getMediaType(MediaContent item) {
                    // Maps images to 1 and every other media type to 3; only type 1 can report a
                    // thumbnail.
                    return (item.getMedia_type().getValue() == ChatMediaType.MediaTypeImage
                            .getValue()) ? 1 : 3;
                }
                
                @Override
                public boolean hasThumb(MediaContent item) {
                    boolean ret = false;
                    if (getMediaType(item) == 1) {
                        ret = MediaUtil.hasValidThumb(item);
                    }
                    return ret;
                }
            };
            
            // Page changes only update the title text, which is visible only when showTitle was
            // set.
            adapter.setOnItemChangeListener(new com.sellelor.base.touchgallery.GalleryWidget.BasePagerAdapter.OnItemChangeListener() {
                
                @Override
                public void onItemChange(int position) {
                    LogUtil.debug(TAG, "itemChange: " + position);
                    updatePageTitle(position);
                }
            });
            
            adapter.setOnDownLoadOverListener(new com.sellelor.external.touchgallery.TouchView.OnDownLoadOverListener() {
                
                @Override
                public void notifyDownLoadOver(String url, String localPath) {
                    if (context == null) {
                        LogUtil.info(
                                TAG,
                                "notifyDownloadOver->activity already finished, url = %s, localPath = %s",
                                url, localPath);
                        return;
                    }
                    if (message == null) {
                        return;
                    }
                    // Only the opened message's own image counts: clipMsgFlag must be set and its
                    // URL must equal the finished download's URL, so downloads of other pages are
                    // ignored.
                    Object content = message.getContent();
                    if (content instanceof MediaContent) {
                        MediaContent mediaContent = (MediaContent) content;
                        if (StringUtil2.isEmpty(mediaContent.getMedia_down_url())
                                || StringUtil2.isEmpty(url)) {
                            return;
                        }
                        
                        if (!clipMsgFlag || !mediaContent.getMedia_down_url().equals(url)) {
                            return;
                        }
                        // 复制到剪切板
                        DeviceUtil2.copyImageToClipboard(localPath);
                        DialogHelper.showToastWithContext(
                                context.getString(R.string.chat_image_copy_to_clip__msg),
                                context, false);
                    } else if (content instanceof APIImageContent) {
                        APIImageContent mediaContent2 = (APIImageContent) content;
                        if (StringUtil2.isEmpty(mediaContent2.getMediaId()) || StringUtil2.isEmpty(url)) {
                            return;
                        }
                        String downloadUrl = mediaContent2.getMediaId();
                        // For FS-type API images the media id is first resolved to a URL. If that
                        // lookup fails, the media id itself is compared with the download URL.
                        if (mediaContent2.detailType == APIFileDetailType.FSType.getValue()) {
                            ReturnMessage downResult = FileTransportManager.instance()
                                    .fsGetUrlByFid(mediaContent2.getMediaId());
                            if (downResult.isSuccess()) {
                                downloadUrl = (String) downResult.body;
                            }
                        }
                        if (!clipMsgFlag || !downloadUrl.equals(url)) {
                            return;
                        }
                        //复制到剪切板
                        DeviceUtil2.copyImageToClipboard(localPath);
                        DialogHelper.showToastWithContext(
                                context.getString(R.string.chat_image_copy_to_clip__msg),
                                context, false);
                    }
                }
            });
            
            // A single tap on an image closes the viewer.
            adapter.setOnItemClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            
            // A long press toggles the same menu as the option button and consumes the event.
            adapter.setOnItemLongClickListener(new View.OnLongClickListener() {
                
                @Override
                public boolean onLongClick(View v) {
                    if (menuDialog != null && menuDialog.isShowing()) {
                        menuDialog.dismiss();
                    } else {
                        if (adapter != null && mediaList != null) {
                            showMenu();
                        } else {
                            showErrorMsg(getString(R.string.chat_mediaview_notfound_msg));
                        }
                    }
                    return true;
                }
            });
            
            viewPager.setAdapter(adapter);
            // An index outside the list leaves the pager on its first page.
            if (currentIndex >= 0 && currentIndex < mediaList.size()) {
                viewPager.setCurrentItem(currentIndex);
            } else {
                LogUtil.warn(TAG, "showMedia->invalid currentItem: %d", currentIndex);
            }
        } else {
            LogUtil.warn(TAG, "showErrorMsg->activity has been destroyed");
        }
    }
    
    /**
     * 加载消息列表，并构造出需要显示的图片的消息内容对象列表
     */
    private void loadMediaList() {
        // Builds mediaList in the order of the cached messages. The cache entry is removed only
        // when it held a non-empty list.
        List<Message> messageList = (List<Message>) MyApplication.getInstance().pullFromCache(
                "extra_view_medialist");
        mediaList = new ArrayList<MediaContent>();
        if (messageList != null && messageList.size() > 0) {
            // Loops over a copy, so the cached list can change during the loop without disturbing
            // it.
            for (Message item : new CopyOnWriteArrayList<Message>(messageList)) {
                if (item.getContent() instanceof MediaContent) {
                    MediaContent mediaContent = (MediaContent) item.getContent();
                    // Non-image media is skipped and takes no index.
                    if (mediaContent.media_type.getValue() != ChatMediaType.MediaTypeImage
                            .getValue()) {
                        continue;
                    }
                    // currentIndex takes the list size before the add, which is the index this
                    // item will get; e.g. with two images already collected, the opened message
                    // becomes index 2.
                    if (item.equals(message)) {
                        currentIndex = mediaList.size();
                        LogUtil.info(TAG, "initData->currentItem = %d", currentIndex);
                    }
                    mediaList.add(mediaContent);
                } else if (item.getContent() instanceof TextContent) {
                    TextContent tc = (TextContent) item.getContent();
                    if (tc.getType() == TextContentType.MimeText.getValue()) {
                        // Only the opened message passes isCurrent, so customIndex picks a start
                        // image only within that message.
                        parseMimeContent(tc.getText(), item.equals(message));
                    } else if (tc.getType() == TextContentType.HybridText.getValue()) {
                        parseHybridText(item);
                    }
                }

                // API image messages become MediaContent entries, whose download URL MessageSender
                // builds from the media id and detail type.
                if (item.getContent() instanceof APIImageContent) {
                    APIImageContent apiContent = (APIImageContent) item.getContent();
                    MediaContent mediaContent = new MediaContent();
                    mediaContent.media_down_url = MessageSender.buildMediaUrl(apiContent.getMediaId(),
                            (short) apiContent.detailType);
                    mediaContent.media_type = ChatMediaType.MediaTypeImage;
                    if (item.equals(message)) {
                        currentIndex = mediaList.size();
                        LogUtil.info(TAG, "initData->currentItem = %d", currentIndex);
                    }
                    mediaList.add(mediaContent);
                }
            }
            MyApplication.getInstance().removeFromCache("extra_view_medialist");
        }
    }
    
    /**
     * Hybrid text is a JSON array of parts, and parts of type 1 are images whose value holds a
     * Base64-encoded url and a thumbnail. count numbers only the image parts. When fromHybridText
     * is set and this is the opened message, count is matched against customIndex; e.g. parts
     * text, image, image with customIndex 1 make the second image the start page.
     */
    private void parseHybridText(Message item) {
        TextContent tc = (TextContent) item.getContent();
        if (tc == null) {
            LogUtil.error(TAG, "content is null");
            return;
        }
        try {
            JSONArray ja = new JSONArray(tc.getText());
            int count = 0;
            for (int j = 0; j < ja.length(); ++j) {
                JSONObject jo = ja.getJSONObject(j);
                if (jo.getInt("type") == 1) {
                    JSONObject imageJo = jo.getJSONObject("value");
                    String downUrl = imageJo.getString("url");
                    String thumb = imageJo.getString("thumbnail");
                    // new String decodes the bytes with the platform default charset.
                    downUrl = new String(Base64.decode(downUrl, Base64.DEFAULT));
                    
                    MediaContent mediaContent = new MediaContent();
                    mediaContent.media_down_url = downUrl;
                    mediaContent.media_thumb = thumb;
                    mediaContent.media_type = ChatMediaType.MediaTypeImage;
                    if (fromHybridText && count == customIndex) {
                        if (item.equals(message)) {
                            currentIndex = mediaList.size();
                            LogUtil.info(TAG, "initData->currentItem = %d", currentIndex);
                        }
                    }
                    mediaList.add(mediaContent);
                    count++;
                }
            }
        } catch (Exception e) {
            // A malformed part stops parsing of this message, but images already added from it
            // remain in mediaList.
            e.printStackTrace();
            LogUtil.error(TAG, "msg content is err:" + tc.getText());
        }
    }
    
    /**
     * 解析Mime内容，并构造出需要显示的图片的消息内容对象列表
     */
    private void parseMimeContent(String content, boolean isCurrent) {
        try {
            List<Object> list = MimeParser.parseMime(content);
            
            int size = list.size();
            // i counts every parsed part, not only images, so customIndex is a part index here;
            // e.g. parts text, image select that image with customIndex 1, while customIndex 0
            // selects nothing.
            for (int i = 0; i < size; i++) {
                Object obj = list.get(i);
                if (obj instanceof MediaContent) {
                    MediaContent mediaContent = (MediaContent) obj;
                    if (mediaContent.getMedia_type().getValue() != ChatMediaType.MediaTypeImage
                            .getValue())
                        continue;
                    LogUtil.debug(TAG, "parseMimeContent->i = %d, downUrl = %s", i,
                            mediaContent.media_down_url);
                    if (isCurrent && i == customIndex) {
                        currentIndex = mediaList.size();
                        LogUtil.info(TAG, "parseMimeContent->currentItem = %d", currentIndex);
                    }
                    mediaList.add(mediaContent);
                }
            }
        } catch (Exception e) {
            // A parse failure drops this message's remaining images, and loading continues with
            // the other messages.
            LogUtil.error(TAG, "parseMimeContent->exception: %s", e.getLocalizedMessage());
        }
    }
    
    /**
     * A down URL that starts with '/' is already a local file path. Otherwise the downloaded copy
     * is looked for at the image dir plus a name derived from the URL plus .jpg, and null is
     * returned if that file does not exist.
     */
    private String getLocalPath(MediaContent mediaContent) {
        String localPath = null;
        
        if (mediaContent.media_down_url.startsWith("/")) {
            localPath = mediaContent.media_down_url;
        } else {
            localPath = DirectoryManager.getImageDir()
                    + FileNameUtil.fromUrl(mediaContent.media_down_url)
                    + ".jpg";
            if (!FileUtil.exists(localPath)) {
                localPath = null;
            }
        }
        return localPath;
    }
    
    /**
     * Shows a result dialog and finishes the activity when it is dismissed, so every error shown
     * here ends the viewer. Nothing is shown once the activity is destroyed.
     */
    private void showErrorMsg(String errorMsg) {
        if (context == null) {
            LogUtil.warn(TAG, "showErrorMsg->activity has been destroyed");
            return;
        }
        LogUtil.info(TAG, "showErrorMsg->errorMsg: %s", errorMsg);
        if (ActivityUtil.isActivityDestroyed(context)) {
            return;
        }
        
        DialogHelper.showProgressResultCode(context, errorMsg, -1, new DialogInterface.OnDismissListener() {
            
            @Override
            public void onDismiss(DialogInterface arg0) {
                LogUtil.debug(TAG, "showErrorMsg->dialog dismiss");
                finish();
            }
        });
    }
    
    /**
     * A new menu is built on each call and set to null after any button press. Button 2 exists
     * only when forwardFlag is set.
     */
    private void showMenu() {
        menuDialog = new MessageOptionsMenu(this);
        View.OnClickListener menuClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.common_menu_btn1:
                        saveImage();
                        break;
                    case R.id.common_menu_btn2:
                        Intent intent = new Intent();
                        // Returns the current image's MediaContent to the caller with RESULT_OK;
                        // getCurrentPosition indexes mediaList, so the adapter must have been
                        // built on this same list.
                        intent.putExtra("extra_data",
                                mediaList.get(adapter.getCurrentPosition()));
                        setResult(RESULT_OK, intent);
                        finish();
                        break;
                    default:
                        break;
                }
                menuDialog.dismiss();
                menuDialog = null;
            }
        };
        menuDialog.setTitle("");
        menuDialog.setMenuBtn1(getString(R.string.chat_mediaview_menu_save_title), menuClickListener);
        if (forwardFlag) {
            // 添加转送选项
            menuDialog.setMenuBtn2(
                    getString(R.string.msg_forward_menu_title), menuClickListener);
        }
        menuDialog.show();
    }
    
    /**
     * Saves the locally cached copy of the current page's image into the DCIM area.
     */
    private void saveImage() {
        String localPath = getLocalPath(mediaList.get(adapter.getCurrentPosition()));
        ReturnMessage saveResult = MediaUtil.saveImageToDcim(context, localPath);
        // Result codes map to toasts: 0 is success with the saved path as body, -1 is failure, 201
        // is storage full, 202 is storage missing and 203 is file not found. Any other code shows
        // nothing.
        switch (saveResult.errorCode) {
            case 0:
                String savePath = (String) saveResult.body;
                // Shows only the folder, cut at the last separator; e.g. /sdcard/DCIM/a.jpg gives
                // /sdcard/DCIM.
                String message = getString(R.string.chat_image_savetophone_msg,
                        savePath.substring(0, savePath.lastIndexOf(File.separatorChar)));
                DialogHelper.showToastWithContext(
                        message, context, true);
                break;
            case -1:
                DialogHelper.showToastWithContext(
                        getString(R.string.chat_media_save_failure_msg), context, true);
                break;
            case 203:
                DialogHelper.showToastWithContext(
                        getString(R.string.chat_mediasave_notfound_msg), context, true);
                break;
            case 201:
                DialogHelper.showToastWithContext(
                        getString(R.string.common_sdcard_full_msg), context, true);
                break;
            case 202:
                DialogHelper.showToastWithContext(
                        getString(R.string.common_sdcard_notfound_msg), context, true);
                break;
            default:
                break;
        }
    }
    
    @Override
    public void onBackPressed() {
        // Exceptions from the base back handling are swallowed here; the taps and menu actions
        // that call this method rely on that.
        try {
            super.onBackPressed();
        } catch (Exception e) {
        }
    }
    
    @Override
    public boolean isLeftOnlySildingFinishLayout() {
        return true;
    }
    
    /**
     * loadMediaList runs on the pool thread chosen in init. onPostExecute, on the main thread,
     * shows the pager, or for an empty list an error dialog that closes the viewer.
     */
    class LoadMediaTask extends AsyncTask<Void, Void, Void> {
        
        @Override
        protected Void doInBackground(Void... params) {
            loadMediaList();
            return null;
        }
        
        @Override
        protected void onPostExecute(Void result) {
            if (mediaList != null && mediaList.size() > 0) {
                showMedia();
            } else {
                showErrorMsg(getString(R.string.chat_mediaview_notfound_msg));
            }
        }
    }
}
