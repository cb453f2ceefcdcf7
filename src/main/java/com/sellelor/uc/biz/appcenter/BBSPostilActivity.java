/*
 * Full-screen pager over the image attachments passed in the starting Intent, showing for each
 * page an index title, upload or audit controls in a bottom bar, and the text of its annotation
 * dots. onCreate finds views, loads the list and adapter, attaches listeners, then registers a
 * local receiver for upload broadcasts; onDestroy removes the listener and the receiver. Page
 * selection and upload broadcasts both lead to showItem, which clears the bottom bar and rebuilds
 * it from the image's canDelete flag, upload state and audit status. Buttons close the screen
 * either after a local delete broadcast or after setting an OK result that carries the current
 * index.
 */
package com.sellelor.uc.biz.appcenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.adapter.BBSImagePagerAdapter;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.BroadcastHelper;
import com.sellelor.uc.base.util.DialogHelper;

import java.util.ArrayList;
import java.util.List;

public class BBSPostilActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, BBSImagePagerAdapter.ImageClickListener
{
    private static final String TAG = "BBSPostilActivity";
    private ViewPager viewPager;
    private ImageView backButton;
    private TextView titleView;
    private ScrollView contentScroll;
    private RelativeLayout bottomLayout;
    private TextView contentView;
    private TextView showAuditView;
    private TextView auditResultView;
    private TextView leftButton;
    private TextView rightButton;
    private BBSImagePagerAdapter adapter;
    /**
     * Deserialized from the Intent; the receiver changes the state of these elements and showItem
     * reads it back.
     */
    private List<BBSImage> images;
    /**
     * The activity itself, kept so listeners can build Intents and dialogs.
     */
    private Context context;

    /**
     * Created in registerReceiver and removed in onDestroy.
     */
    private BroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bbs_viewpager);
        LogUtil.debug(TAG, "onCreate");
        this.context = this;
        // Views must exist before initData, which sets the movement method, the adapter and the
        // first page on them.
        initViews();
        initData();
        // Runs after initData because the image click listener needs the adapter created there.
        bindListeners();
        registerReceiver();
    }

    private void initViews()
    {
        viewPager = (ViewPager) findViewById(R.id.viewPager);

        backButton = (ImageView) findViewById(R.id.iv_back);
        titleView = (TextView) findViewById(R.id.tv_title);
        contentScroll = (ScrollView) findViewById(R.id.rl_content);
        auditResultView = (TextView) findViewById(R.id.tv_audit_result);
        auditResultView.setVisibility(View.GONE);
        bottomLayout = (RelativeLayout) findViewById(R.id.rl_bottom);
        contentView = (TextView) findViewById(R.id.tv_content);
        showAuditView = (TextView) findViewById(R.id.tv_show_audit);
        leftButton = (TextView) findViewById(R.id.tv_left);
        rightButton = (TextView) findViewById(R.id.tv_right);
    }

    private void initData()
    {
        // Defaults to page 0; a negative index ends the activity before anything is loaded.
        int curIndex = getIntent().getIntExtra("extra_current_index", 0);
        if (curIndex < 0)
        {
            LogUtil.e(TAG, "invalid param index, activity has to finish.");
            finish();
            return;
        }

        // Unchecked cast: the extra must hold a serializable List of BBSImage, such as an
        // ArrayList.
        images = (List<BBSImage>) getIntent().getSerializableExtra("extra_media_content_list");

        if (images == null || images.isEmpty())
        {
            LogUtil.e(TAG, "imgList is null or empty, activity has to finish.");
            finish();
            return;
        }

        // Lets long annotation text scroll inside its TextView.
        contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
        adapter = new BBSImagePagerAdapter(BBSPostilActivity.this, images);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(curIndex);
        // Called directly so the first page's title and bottom bar are built even when the pager
        // dispatches no selection, as for page 0, which it already shows.
        showItem(curIndex);


    }

    private void bindListeners()
    {
        viewPager.addOnPageChangeListener(this);
        backButton.setOnClickListener(this);
        showAuditView.setOnClickListener(this);
        // no adapter when initData finished early
        if (adapter != null)
        {
            adapter.setImageClickListener(this);
        }
    }

    private void registerReceiver()
    {
        //only responding to upload acks
        receiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                String action = intent.getAction();
                // The extra carries an updated image whose uid identifies the matching element of
                // images.
                BBSImage newAttach = (BBSImage) intent.getSerializableExtra("extra_attach_image");
                LogUtil.debug(TAG, "onReceive -> action = %1$s, attach = %2$s", action, newAttach);

                if (newAttach == null)
                {
                    LogUtil.e(TAG, "onReceive -> attach == null");
                    return;
                }

                // Matches by uid alone; equals would also compare urls, description and
                // createTime.
                final BBSImage imgToUpdate = findImageById(newAttach.uid);

                if (imgToUpdate == null)
                {
                    LogUtil.e(TAG, "onReceive -> current imgList not find this attach, imgList = " + images.toString() + ", attach = " + newAttach);
                    return;
                }

                // The page whose controls may need rebuilding if it is the one on screen.
                final int posToUpdate = images.indexOf(imgToUpdate);

                if ("action_img_upload_suc".equals(action))
                {//image upload suc
                    // State 2, upload succeeded; only the visible page is rebuilt now, and other
                    // pages show the new state when they are next selected.
                    imgToUpdate.state = 2;
                    //如果更新的是当前来显示的项目
                    if (viewPager.getCurrentItem() == posToUpdate)
                    {
                        LogUtil.debug(TAG, "onReceive -> refresh current item: %d", posToUpdate);
                        showItem(posToUpdate);
                    }

                    // Lets the adapter refresh its pages after the state change.
                    adapter.notifyDataSetChanged();
                }
                else if ("action_img_upload_ing".equals(action))
                {//image uploading
                    // State 1, uploading; the same refresh steps as the success branch follow.
                    imgToUpdate.state = 1;
                    if (viewPager.getCurrentItem() == posToUpdate)
                    {
                        LogUtil.debug(TAG, "onReceive -> refresh current item: %d", posToUpdate);
                        showItem(posToUpdate);
                    }
                    adapter.notifyDataSetChanged();
                }
                else if ("action_img_upload_fail".equals(action))
                {//image upload fail
                    // State 3, upload failed; when this page is on screen, showItem then offers a
                    // re-upload button.
                    imgToUpdate.state = 3;
                    //如果更新的是当前来显示的项目
                    if (viewPager.getCurrentItem() == posToUpdate)
                    {
                        LogUtil.debug(TAG, "onReceive -> refresh current item: %d", posToUpdate);
                        showItem(posToUpdate);
                    }
                    adapter.notifyDataSetChanged();
                }
                else if("action_img_delete_ack".equals(action))
                {//image delete ack

                }

            }

        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_img_upload_suc");
        intentFilter.addAction("action_img_upload_ing");
        intentFilter.addAction("action_img_upload_fail");
        // Paired with unregisterLocalReceiver in onDestroy. The receiver is registered even when
        // initData finished early, so onDestroy always has one to remove.
        BroadcastHelper.registerLocalReceiver(receiver, intentFilter);

    }

    private void  showItem(int index)
    {
        // Ends the activity for page 0 of an empty list instead of calling images.get(0).
        if(index == 0 && images.size() ==0)
        {//合法性检查，防止非法数组访问
            LogUtil.e(TAG, "setData -> curIndex = 0, imgList.size = 0, activity has to be finished.");
            finish();
            return;
        }

        // Pages are numbered from 1: index 0 of 3 images shows "1 / 3".
        titleView.setText((index+1) + " / " + images.size());
        final BBSImage img = images.get(index);
        //处理底部控制区域布局
        rightButton.setVisibility(View.GONE);
        rightButton.setOnClickListener(null);
        showAuditView.setVisibility(View.GONE);
        leftButton.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
        contentScroll.setVisibility(View.GONE);

        // Applied first, so for states 1 to 3 the switch below replaces the left button's text and
        // listener; for state 1 the right button set here stays visible with its handler.
        if(img.canDelete)
        {
            bottomLayout.setVisibility(View.VISIBLE);
            leftButton.setVisibility(View.VISIBLE);
            leftButton.setText(R.string.uc_bbs_delete_photo_menu_title);
            leftButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Deletion goes out as a local broadcast carrying the image, and the screen
                    // closes without setting a result.
                    Intent newIntent = new Intent("action_img_delete");
                    newIntent.putExtra("extra_attach_image", img);
                    BroadcastHelper.sendLocalBroadcast(newIntent);
                    finish();
                }
            });

            rightButton.setVisibility(View.VISIBLE);
            rightButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent retData = new Intent();
                    // The current item is this image's page, because showItem runs on each
                    // selection; the retake flag is false.
                    retData.putExtra("extra_bbs_attach_index", viewPager.getCurrentItem());
                    retData.putExtra("extra_retake_new_image", false);
                    setResult(RESULT_OK, retData);
                    finish();
                }
            });

        }

        // Cases follow BBSImage.state; 0 and any other value keep the controls from the canDelete
        // step.
        switch (img.state)
        {
            case 1: //uploading
                bottomLayout.setVisibility(View.VISIBLE);
                leftButton.setVisibility(View.VISIBLE);
                leftButton.setText(R.string.uc_common_uploading);
                // Clears the listener so tapping the uploading label does nothing.
                leftButton.setOnClickListener(null);
                break;
            case 2: //upload succeeded
                bottomLayout.setVisibility(View.VISIBLE);

                leftButton.setVisibility(View.VISIBLE);
                leftButton.setText(R.string.uc_bbs_delete_photo_menu_title);
                leftButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Intent newIntent = new Intent("action_img_delete");
                        newIntent.putExtra("extra_attach_image", img);

                        BroadcastHelper.sendLocalBroadcast(newIntent);
                        finish();
                    }
                });

                rightButton.setVisibility(View.VISIBLE);
                rightButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Intent retData = new Intent();
                        retData.putExtra("extra_bbs_attach_index", viewPager.getCurrentItem());
                        retData.putExtra("extra_retake_new_image", false);
                        setResult(RESULT_OK, retData);
                        finish();
                    }
                });
                break;
            case 3: //upload failed
                bottomLayout.setVisibility(View.VISIBLE);
                leftButton.setVisibility(View.VISIBLE);
                // Re-upload does not close the activity, so later upload broadcasts for this image
                // can still refresh the page.
                leftButton.setText(R.string.uc_bbs_re_upload_menu_title);
                leftButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Intent newIntent = new Intent("action_img_reupload");
                        newIntent.putExtra("extra_attach_image", img);

                        BroadcastHelper.sendLocalBroadcast(newIntent);
                    }
                });

                rightButton.setVisibility(View.VISIBLE);
                rightButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Intent retData = new Intent();
                        retData.putExtra("extra_bbs_attach_index", viewPager.getCurrentItem());
                        retData.putExtra("extra_retake_new_image", false);
                        setResult(RESULT_OK, retData);
                        finish();
                    }
                });
                break;
            default:
                break;
        }

        // Runs last so audit status can override the upload controls set above.
        showPostil(img);

    }

    private void showPostil(final BBSImage img)
    {
        // The image's own list, read below to build the annotation text.
        final ArrayList<PostilDot> postilDots = img.postilDots;
        // Only status 1 and 2 open the audit panel; any other status keeps what showItem set.
        if (img.status == 2 || img.status == 1)
        {
            bottomLayout.setVisibility(View.VISIBLE);
            contentScroll.setVisibility(View.VISIBLE);

            // Posted so the scroll to the top happens after the panel is laid out with its new
            // visibility.
            contentScroll.post(new Runnable()
            {
                @Override
                public void run()
                {
                    contentScroll.fullScroll(ScrollView.FOCUS_UP);
                }
            });

            if (img.status == 2)
            {
                // The task helper's redo flag decides whether status 2 shows the retake button;
                // the listener is attached either way.
                boolean isRedo = BBSTaskHelper.getInstance().getRedo();
                if(isRedo){
                    rightButton.setVisibility(View.VISIBLE);
                }else{
                    rightButton.setVisibility(View.GONE);
                }
                rightButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // An expired task gets an alert and stays on this screen; otherwise the
                        // result carries the index with the retake flag true.
                        if (BBSTaskHelper.getInstance().getExpired())
                        {//逾期不可提交
                            DialogHelper.showCustomAlertMessage(null, BBSPostilActivity.this.getString(R.string.uc_bbs_task_delayed_cannot_commit_alert), BBSPostilActivity.this.getString(R.string.uc_common_ok), null, BBSPostilActivity.this.context, null, null, true);
                        }
                        else
                        {//允许提交
                            Intent retData = new Intent();
                            retData.putExtra("extra_bbs_attach_index", viewPager.getCurrentItem());
                            retData.putExtra("extra_retake_new_image", true);
                            setResult(RESULT_OK, retData);
                            finish();
                        }

                    }
                });

            }
            else if (img.status == 1)
            {
                // Hides the right button even if the upload controls showed it.
                rightButton.setVisibility(View.GONE);
            }

            StringBuilder builder = new StringBuilder();
            builder.append(getString(R.string.uc_bbs_postil_content)).append("\n");

            boolean noAuditOpinion = true;
            // Numbers follow each dot's position in the whole list, so dots with empty text leave
            // gaps: texts "a", "", "b" give "1. a" and "3. b".
            for (int i = 0; i < postilDots.size(); i++)
            {
                PostilDot dot = postilDots.get(i);
                if (!TextUtils.isEmpty(dot.text))
                {
                    builder.append((i + 1) + ". ");
                    builder.append(dot.text).append("\n");
                    noAuditOpinion = false;
                }

            }
            //为空显示没有批注内容
            if (noAuditOpinion)
            {
                // Also reached when every dot has empty text, not only when the list is empty.
                builder.append(getString(R.string.uc_bbs_no_audit_opinion)).append("\n");
            }

            // With no annotated image url the text is shown; with one, the text is hidden and a
            // button to open the annotated photo appears instead.
            if (TextUtils.isEmpty(img.fileUrl2))
            {
                showAuditView.setVisibility(View.GONE);
                // onImageClick reads this text back to decide whether the panel may reopen.
                contentView.setText(builder);
                contentScroll.setVisibility(View.VISIBLE);
            } else{
                showAuditView.setVisibility(View.VISIBLE);
                contentScroll.setVisibility(View.GONE);

                leftButton.setVisibility(View.VISIBLE);
                leftButton.setText(R.string.uc_bbs_delete_photo_menu_title); //删除
                leftButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Unlike the delete buttons in showItem, this one sends no broadcast; it
                        // returns an OK result with the index and an action_img_delete flag for
                        // the caller.
                        Intent retData = new Intent();
                        retData.putExtra("extra_bbs_attach_index", viewPager.getCurrentItem());
                        retData.putExtra("action_img_delete", true);
                        setResult(RESULT_OK, retData);
                        finish();
                    }
                });
            }


        }

    }

    @Override
    public void onClick(View v)
    {
        // Read before the switch; only the audit case uses it.
        int curIndex = viewPager.getCurrentItem();
        switch (v.getId())
        {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_show_audit:
                BBSImage curImg = images.get(curIndex);
                // Opens the annotated photo of the page now shown, passing the image as an extra.
                Intent intent = new Intent(context, BBSPostilPhotoActivity.class);
                intent.putExtra("extra_bbs_attach", curImg);
                startActivity(intent);
                break;
            default:
                break;
        }
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
    }

    @Override
    public void onPageSelected(int position)
    {
        // Rebuilds the bottom bar and panel for each newly selected page.
        showItem(position);
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {
    }

    private BBSImage findImageById(String uid)
    {
        // Linear scan that returns the first non-null image whose uid equals the argument, or null
        // if none does; the argument must be non-null because equals is called on it.
        for (int i = 0; i < images.size(); i++)
        {
            BBSImage image = images.get(i);
            if (image != null && uid.equals(image.uid))
            {
                LogUtil.e(TAG, "getImageById -> uid = %1$s, image =  %2$s", uid, image);
                return image;
            }
        }

        LogUtil.e(TAG, "getImageById -> null, uid = %s", uid);
        return null;
    }


    @Override
    public void onImageClick(int index)
    {
        int curIndex = viewPager.getCurrentItem();
        if (curIndex >= images.size() || curIndex < 0)
        {
            return;
        }

        BBSImage image = images.get(curIndex);
        // Toggles the text panel only where showPostil uses it: status 1 or 2 without an
        // annotated url. The panel reopens only if there is text.
        if ((image.status == 2 || image.status == 1) && TextUtils.isEmpty(image.fileUrl2))
        {//点击图片显示与隐藏
            if (contentScroll.getVisibility() == View.VISIBLE)
            {
                contentScroll.setVisibility(View.GONE);
            }
            else
            {
                // Trimmed, so text that is only whitespace does not reopen the panel.
                String txt = contentView.getText().toString().trim();
                if (!TextUtils.isEmpty(txt))
                {
                    contentScroll.setVisibility(View.VISIBLE);
                }
            }
        }


    }


    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        LogUtil.debug(TAG, "onDestroy");
        // initViews always runs, so viewPager is non-null here even when initData ended the
        // activity early.
        viewPager.removeOnPageChangeListener(this);
        BroadcastHelper.unregisterLocalReceiver(receiver);
    }
}
