/*
 * Turns press-and-hold on the round button into a voice recording, with slide-up-to-cancel. Touch
 * events on the button background start a take, switch the look between yellow (keep) and red
 * (cancel), and end it. RecordWaveView does the actual recording and reports how the take ended
 * through the RecorderCallback installed in setRecordWaveView, which passes it on to the
 * VoiceRecordListener with the take's VoiceData. The gesture and those callbacks share the
 * recording, recordCancelable and touchInMinFlag flags and the press and release timestamps.
 * setChatActionBar and setRecordWaveView must be called before the first press that starts a take,
 * and setOnChatRecordListener before setRecordWaveView.
 */
package com.sellelor.library.im.widget;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sellelor.base.log.AppLog;
import com.sellelor.base.local.NetworkChecker;
import com.sellelor.base.util.DateTimeUtils2;
import com.sellelor.base.util.StringHasher;
import com.sellelor.base.util.ToastUtils;
import com.sellelor.library.im.ImResources;
import com.sellelor.library.im.data.VoiceData;
import com.sellelor.library.im.listener.RecorderCallback;
import com.sellelor.library.im.listener.VoiceRecordListener;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

public class ChatRecordPanel extends LinearLayout implements View.OnTouchListener
{

    private String TAG = ChatRecordPanel.class.getName();
    private RecordWaveView recordWaveView;
    private ImageView charRecordStartImageView;
    private ImageView charRecordStartImageBgView;
    private TextView recordTipsTextView;
    /**
     * Decides at the end whether the take is kept or cancelled. It is set by sliding past the
     * cancel limit, by ACTION_CANCEL, by start failures and by takes that are too short, and
     * cleared on each press and each start.
     */
    private boolean recordCancelable = false;
    private VoiceRecordListener onChatRecordListener;
    private VoiceData recordMsg;
    private ChatActionBar chatActionBar;
    private Context instance;

    /**
     * 记录上次松手时间，防止两次录音间隔太短出现重复录音
     */
    private long lastMoveUpTime=0l;
    /**
     * Set on each press, then overwritten in startRecord with the moment the wave view really
     * started; finishRecord measures the take from this value.
     */
    private long nowMoveDownTime=0l;
    private long minRecordDuring=1000l;//最短录音间隔时间
    private boolean touchInMinFlag=false; //是否在最短录音间隔（不录音）
    private boolean recording=false;//是否正在进行录音
    /**
     * Shortest take, in ms, that finishRecord keeps; separate from minRecordDuring, which only
     * decides whether a new press is accepted.
     */
    private static final int MIN_INTERVAL_TIME = 1000;
    public ChatRecordPanel(Context context)
    {
        super(context);
        this.instance = context;
        init();
    }

    public ChatRecordPanel(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.instance = context;
        init();
    }

    public ChatRecordPanel(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.instance = context;
        init();
    }

    /**
     * Only the round background image listens for touches, so the MotionEvent coordinates in
     * onTouch are relative to that image.
     */
    private void init()
    {
        LayoutInflater.from(instance).inflate(ImResources.layout.im_chat_record_panel, this, true);
        recordTipsTextView = (TextView) findViewById(ImResources.id.record_tips_tv);
        charRecordStartImageBgView = (ImageView) findViewById(ImResources.id.record_btn_bg_iv);
        charRecordStartImageView = (ImageView) findViewById(ImResources.id.record_btn_iv);
        charRecordStartImageBgView.setOnTouchListener(this);
    }


    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
            {
                AppLog.debug(TAG," onTouch-> MotionEvent.ACTION_DOWN");
                nowMoveDownTime= DateTimeUtils2.currentMillisCopy();
                long during=nowMoveDownTime- lastMoveUpTime;
                recordCancelable = false;
                // Example: a release at 5000 ms and a new press at 5600 ms give during 600, below
                // 1000, so this press records nothing. lastMoveUpTime stays 0 until a take has
                // been released, so the first press always goes to startRecord.
                if(lastMoveUpTime>0l&&during>0l&&during<minRecordDuring){
                    //距离上次录音时间过短，这次不录音
                    touchInMinFlag=true;
                }else{
                    startRecord(v.getContext());
                    touchInMinFlag=false;
                }
                break;
            }
            case MotionEvent.ACTION_MOVE:
            {
                AppLog.debug(TAG, " onTouch-> MotionEvent.ACTION_MOVE");
                if(recording&&!touchInMinFlag)//录音过程中
                {
                    // getY is measured from the top of the touched image, so it becomes negative
                    // once the finger moves above that image.
                    int offsetY = (int) event.getY();
                    // Example: a 200 px wave view and 40 px of tips give limit -240. A finger at y
                    // = -300 turns the panel red and marks the take for cancelling; at y = -100 it
                    // stays yellow and the take will be kept.
                    int limit = 0 - (recordWaveView.getHeight() + recordTipsTextView.getHeight());
                    if (offsetY < limit)
                    {
                        recordCancelable = true;
                        changeToCancelRedBg();
                    }
                    else
                    {
                        recordCancelable = false;
                        changeToRecordYellowdBg();
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            {
                AppLog.debug(TAG, " onTouch-> MotionEvent.ACTION_UP");
                // When no take is running, for example after a press ignored by the interval
                // check, the release only restores the idle white look.
                if (!recording)
                {
                    changeToRecordWhiteBg();
                }
                else if (!touchInMinFlag)//正在录音没有取消
                {
                    // The release time feeds the too-short check in finishRecord and the interval
                    // check on the next press.
                    lastMoveUpTime=DateTimeUtils2.currentMillisCopy();
                    finishRecord();
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            {   //被中断
                AppLog.debug(TAG, " onTouch-> MotionEvent.ACTION_CANCEL");
                // An interrupted gesture always drops the take. The release time is not stored, so
                // the next press is not held back by the interval check.
                recordCancelable = true;
                finishRecord();//取消当前
            }
        }
        return true;
    }

    /**
     * Ends the current take: decides whether it counts, tells the wave view to finish it, restores
     * the idle look and clears recording. A second call stops at the guard because recording is
     * already false.
     */
    private void finishRecord(){
        if(!recording){
            return;//根本没有进入录音场景
        }

        // Example: the take really started at 10000 ms and the finger lifted at 10600 ms, giving
        // 600, below 1000, so the toast shows and the take is cancelled. Takes already marked for
        // cancelling skip this check.
        if(lastMoveUpTime-nowMoveDownTime<MIN_INTERVAL_TIME&&!recordCancelable){//时间不够,弹出时间短提示
            Toast.makeText(getContext(), getContext().getString(ImResources.string.chat_voice_tooshort_msg), Toast.LENGTH_SHORT).show();
            recordCancelable=true;//时间太短当然要取消
        }
        // The flag tells the wave view whether to keep or drop the take; the callbacks installed
        // in setRecordWaveView read the same flag when choosing between finished and cancelled.
        recordWaveView.finishRecord(recordCancelable);
        changeToRecordWhiteBg();
        hiddenRecordWaveView();
        recording=false;
    }



    private void startRecord(Context context)
    {
        // Set first so that the recordFailed path, which ends in finishRecord, gets past its
        // !recording guard and resets the state instead of returning early.
        recording=true; //记录正在录音中
        recordCancelable = false;
        // Cleared so that, when no new VoiceData is made (failed start or no listener), the
        // callbacks pass null rather than the previous take.
        recordMsg = null;
        // Without the RECORD_AUDIO permission, recording never starts. On an Activity the
        // permission is requested and its result only logged; the press is reported as failed
        // without waiting for the answer.
        if (!NetworkChecker.canRecordVoice(context))
        {
            if (context instanceof Activity)
            {
                //准备录音之前先去检测录音权限
                final RxPermissions rxPermissions = new RxPermissions((Activity)context);
                rxPermissions.requestEach(Manifest.permission.RECORD_AUDIO).subscribe(new Consumer<Permission>()
                {
                    @Override
                    public void accept(final Permission permission) throws Exception
                    {
                        if (permission.granted)
                        {
                            // `permission.name` is granted.
                            Log.d(TAG, permission.name + " is granted.");
                        }
                        else if (permission.shouldShowRequestPermissionRationale)
                        {
                            // Denied permission without ask never is checked.
                            Log.d(TAG, permission.name + " is denied. More info should be provided.");
                        }
                        else
                        {
                            // Denied permission with ask never is checked.
                            Log.d(TAG, permission.name + " is denied.");
                        }
                    }
                });
            }
            recordFailed();
            return;
        }
        // The wave view's startRecord returns whether recording really began; only then is the
        // take timed, shown and announced.
        if (recordWaveView.startRecord())
        {
            nowMoveDownTime=DateTimeUtils2.currentMillisCopy();  //真正进入录音状态，记录开始时间
            changeToRecordYellowdBg();
            show();
            // recordMsg is built only when a listener is already set at this point; otherwise
            // every callback of this take passes null.
            if (onChatRecordListener != null)
            {
                recordMsg = new VoiceData();
                recordMsg.localId = StringHasher.newId();
                // 1 marks a take in progress; the finished callback moves it to 2.
                recordMsg.recordState = 1;
                recordMsg.isFromMe = true;
                recordMsg.timestamp = System.currentTimeMillis();
                onChatRecordListener.onStartRecord(recordMsg);
            }
        }
        else
        {
            //只有恢复正常默认的缺省状态
            //重置录音缺省状态为初始化，否则不能再次录音了！！
            recordFailed();
        }
    }

    /**
     * Both views are dereferenced here and in hiddenRecordWaveView, so their setters must have run
     * before any take starts.
     */
    private void show()
    {
        recordWaveView.setVisibility(View.VISIBLE);
        chatActionBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows the failure toast, restores the idle look and ends the take as cancelled through
     * finishRecord; this relies on recording already being true, which startRecord sets.
     */
    private void recordFailed()
    {
        // start record fail
        ToastUtils.showToastWithDuration(getContext(), getContext().getString(ImResources.string.chat_voice_recordfailed_msg), true);
        changeToRecordWhiteBg();
        hiddenRecordWaveView();
        recordCancelable = true;
        finishRecord();
    }

    public boolean isRecording()
    {
        return recording;
    }
    /**
     * Hides the whole panel and brings the action bar back; a running take is not ended here.
     */
    public void hidden()
    {
        this.setVisibility(View.GONE);
        hiddenRecordWaveView();
    }

    /**
     * Look while the finger is above the cancel limit: red background, the cancel instruction in
     * red, and the same change on the wave view.
     */
    private void changeToCancelRedBg()
    {
        changeBg(instance.getResources().getColor(ImResources.color.red), instance.getResources().getDrawable(ImResources.drawable.round_red_bg_shape), instance.getResources().getColor(ImResources.color.white),
                instance.getResources().getString(ImResources.string.chat_voicecancel_instruct_msg2), instance.getResources().getColor(ImResources.color.red));
        recordWaveView.changeToRecordRedBg();
    }

    private void changeToRecordYellowdBg()
    {
        changeBg(instance.getResources().getColor(ImResources.color.mg_text_yellow_color), instance.getResources().getDrawable(ImResources.drawable.round_yellow_bg_shape),
                instance.getResources().getColor(ImResources.color.base_bg_dark_blue), instance.getResources().getString(ImResources.string.chat_voicecancel_instruct_msg1), instance.getResources()
                        .getColor(ImResources.color.base_text_color_grey));
        recordWaveView.changeToRecordYellowdBg();
    }

    /**
     * Shows the tips, switches the button icon to the recording image and applies the given
     * background drawable, text and text colour; the yellow and red looks differ only in the
     * values passed.
     */
    private void changeBg(int colorBg, Drawable drawable, int tipsColor, String tips, int tipsTextColor)
    {
        recordTipsTextView.setVisibility(View.VISIBLE);
        charRecordStartImageView.setImageDrawable(instance.getResources().getDrawable(ImResources.mipmap.chat_recording));
        charRecordStartImageBgView.setImageDrawable(drawable);
        recordTipsTextView.setText(tips);
        recordTipsTextView.setTextColor(tipsTextColor);
    }

    /**
     * Idle look: the yellow icon on a white background, with the tips emptied and hidden.
     */
    private void changeToRecordWhiteBg()
    {
        charRecordStartImageView.setImageDrawable(instance.getResources().getDrawable(ImResources.mipmap.chat_recording_yellow));
        charRecordStartImageBgView.setImageDrawable(instance.getResources().getDrawable(ImResources.drawable.round_white_bg_shape));
        recordTipsTextView.setText("");
        recordTipsTextView.setVisibility(View.INVISIBLE);
    }
    public void hiddenRecordWaveView()
    {
        recordWaveView.setVisibility(View.GONE);
        chatActionBar.setVisibility(View.VISIBLE);
    }

    public void setOnChatRecordListener(VoiceRecordListener onChatRecordListener)
    {
        this.onChatRecordListener = onChatRecordListener;
    }

    public void setChatActionBar(ChatActionBar chatActionBar)
    {
        this.chatActionBar = chatActionBar;
    }

    /**
     * Installs the callbacks through which the wave view reports how a take ended; the finished,
     * cancelled and no-volume cases forward recordMsg to onChatRecordListener when it is set and
     * clear recording.
     */
    public void setRecordWaveView(RecordWaveView recordWaveView)
    {
        this.recordWaveView = recordWaveView;
        if (recordWaveView != null)
        {
            recordWaveView.setOnFinishedRecordPanelListener(new RecorderCallback()
            {
                @Override
                public void onFinishedRecord(String speexArray)
                {
                    if (onChatRecordListener != null)
                    {
                        // The flag set during the gesture decides, so a take slid past the limit
                        // or cut too short is reported as cancelled even though the recorder
                        // produced output.
                        if (recordCancelable)
                        {
                            onChatRecordListener.onCanceledRecord(recordMsg);
                        }
                        else
                        {
                            if (recordMsg != null)
                            {
                                recordMsg.recordState = 2;
                            }
                            onChatRecordListener.onFinishedRecord(recordMsg, speexArray);
                        }
                    }
                    recording=false;
                }

                @Override
                public void onCanceledRecord()
                {
                    if (onChatRecordListener != null)
                        onChatRecordListener.onCanceledRecord(recordMsg);
                    recording=false;
                }

                @Override
                public void noVolumeRecord()
                {
                    if (onChatRecordListener != null)
                    {
                        onChatRecordListener.noVolumeRecord(recordMsg);
                    }
                    recording=false;
                }

                // Reaching the duration limit ends the take from the recorder's side; after
                // resetting the look it takes the normal finished path, which still honours
                // recordCancelable.
                @Override
                public void onMediaRecorderInfoMaxDurationReached(String path)
                {
                    //最长录音时间还是行吧，要保存文件
                    changeToRecordWhiteBg();
                    hiddenRecordWaveView();
                    onFinishedRecord(path);
                }

                @Override
                public void onMediaRecorderInfoMaxFilesizeReached(String path)
                {
                    // Same handling as the duration limit: the file up to the size limit goes
                    // through the finished path.
                    changeToRecordWhiteBg();
                    hiddenRecordWaveView();
                    onFinishedRecord(path);
                }

                @Override
                public void onMediaRecorderInfoUnknown()
                {
                    //录音异常，按取消处理
                    changeToRecordWhiteBg();
                    hiddenRecordWaveView();
                    recordCancelable=true;
                    // finishRecord also asks the wave view to finish with cancel set and clears
                    // recording.
                    finishRecord();
                }
            });
            // Passes the listener held at this moment; a listener set later through
            // setOnChatRecordListener is not handed to the wave view.
            recordWaveView.setOnStopPreVoicePlayerListener(onChatRecordListener);
        }
    }

}
