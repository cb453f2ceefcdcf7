/*
 * Runs the in-call screen for a VoIP call that PBXProxy carries. The screen shows the partner's
 * name, number and photo, the call state or elapsed time, and buttons for mute, speaker or
 * Bluetooth routing, keypad DTMF, recording and hangup. PBXProxy reports changes through the
 * VoIPCallStateChangeListener callbacks, which post messages to UiUpdateHandler instead of
 * touching views. Its handleMessage dispatches them to updateCallState, updateCallControls,
 * syncCallState, handleCompletion and the timers. onResume arms a self-repeating one-second tick
 * (refreshCallTimer) and a fifteen-second liveness check (checkConsistency), and onPause cancels
 * both. A completion ends the screen through finishActivity, which sets finishRequested so that
 * isCallEnding makes later messages and completions do nothing.
 */
package com.pritedex.android.call;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.pritedex.android.EasiioApplication;
import com.pritedex.android.FindRes;
import com.pritedex.android.api.CallControlAPI;
import com.pritedex.android.api.IResponseListener;
import com.pritedex.android.log.MarketLog;
import com.pritedex.android.media.AudioState;
import com.pritedex.android.message.EasiioMessage;
import com.pritedex.android.sip.service.CallInfo;
import com.pritedex.android.sip.service.PBXProxy;
import com.pritedex.android.sip.service.VoIPCallStateChangeListener;
import com.pritedex.android.user.UserInfoUtils;
import com.pritedex.android.utils.BitmapUtils;
import com.pritedex.android.utils.DensityUtils;
import com.pritedex.android.utils.EasiioAnimation;
import com.pritedex.android.utils.LoadImageRunnable;
import com.pritedex.android.utils.PermissionUtils;
import com.pritedex.android.utils.ProximityUtils;
import com.pritedex.android.utils.ScreenUtils;
import com.pritedex.android.utils.ToneGeneratorUtils;
import com.pritedex.android.utils.widgets.HomeBottomButton;
import com.pritedex.android.utils.widgets.ScreenLockerLayout;
import com.pritedex.android.utils.widgets.WaveImageView;

import org.pjsip.PjCamera;

public class VoipCallStatusActivity extends Activity implements VoIPCallStateChangeListener {
    private static final String LOG_TAG = "[PRITEDEX] VoipCallStatusActivity";
    /**
     * Values of speakerRouteState, set by updateCallControls from the AudioState flags and read by
     * the speaker button. With 0 or 1 a click toggles the speaker, with 3 it toggles Bluetooth,
     * and with 2 the click does nothing.
     */
    public static final int ROUTE_INTERNAL = 0;
    public static final int ROUTE_SPEAKER = ROUTE_INTERNAL + 1;
    public static final int ROUTE_BLUETOOTH = ROUTE_SPEAKER + 1;
    public static final int ROUTE_BLUETOOTH_INTERNAL = ROUTE_BLUETOOTH + 1;

    /**
     * Created anew each time showDialpad opens the keypad. Until then dialpadClickListener plays
     * no local tone.
     */
    private ToneGeneratorUtils toneGenerator;

    private PopupWindow dialpadPopupWindow;
    /**
     * Last audio routing snapshot, first read from PBXProxy in onCreate and then replaced by each
     * UI_UPDATE_AUDIO_STATE message. While it is null the speaker button stays disabled and the
     * mute and speaker buttons stay unselected.
     */
    private AudioState audioState = null;

    private ImageView photoImageView;

    private TextView nameTextView;
    private TextView numberTextView;
    private TextView statusTextView;
    private HomeBottomButton holdButton;
    private HomeBottomButton muteButton;
    private HomeBottomButton speakerButton;
    private HomeBottomButton dialpadButton;
    private HomeBottomButton recordButton;
    private ImageButton endCallButton;

    private View backButton;
    private ImageButton minimizeButton;
    private View finishOverlayView;

    private EditText digitsEditText;
    private String currentUserId;

    private View recordStatusLayout;
    private TextView recordStatusTextView;
    private ImageView recordStatusImageView;

    private View callControlLayout;
    private View controlButtonsLayout;

    private WaveImageView waveImageView;
    private View topSpaceView;
    private View topSpaceView2;

    private View extraOverlayView;
    /**
     * Overlay handed to ProximityUtils by whichever of buildLayout or acquireResources runs while
     * both objects exist; in onCreate that is acquireResources.
     */
    private ScreenLockerLayout screenLockerLayout;

    /**
     * Set from the intent extra in onCreate, or turned on by refreshContactInfo when the call
     * reports video. It gates surface teardown, key frames, orientation handling, and the pausing
     * and resuming of video sending.
     */
    private boolean hasVideo = false;
    /**
     * Set by finishActivity and never cleared. Together with isFinishing() it makes isCallEnding()
     * true, so a second completion and every later UI message are ignored while a delayed finish
     * is pending.
     */
    private boolean finishRequested = false;
    private PowerManager.WakeLock wakeLock;
    private ProximityUtils proximityUtils;

    /**
     * Both handlers are created in onCreate after buildLayout. Until then the post helpers and
     * sendMessage find a null handler and drop the message.
     */
    private FinishHandler finishHandler;
    private UiUpdateHandler uiUpdateHandler;

    /**
     * Passed to adjustMicLevel when the call becomes confirmed and to setMute on each mute click.
     */
    private int micLevel = VoipCallUtils.DEFAULT_MIC_LEVEL;
    /**
     * Keeps onResume from calling startSendVideo on the first resume after onCreate. Later resumes
     * restart the video that onPause stopped.
     */
    private boolean firstResume = true;
    private int screenWidth;
    /**
     * Besides marking the call as connected, it stops refreshCallTimer from repeating the
     * slow-connection tip. refreshCallTimer checks the 20-second window only while this is false
     * and sets it once the tip is posted. The "early" state resets it to false.
     */
    private boolean callConnected = false;
    /**
     * Resolves layout, id, string, drawable and color resources by name. It is set in onCreate
     * before buildLayout needs it.
     */
    private FindRes findRes;

    /**
     * Receives the partner photo from the LoadImageRunnable thread that refreshContactInfo starts
     * with this handler and the code 1005. The Bitmap arrives in obj and is cropped round before
     * display. This handler is separate from UiUpdateHandler, so its 1005 never meets
     * UI_UPDATE_AUDIO_STATE.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                return;
            }

            if (msg.what == 1005) {
                try {
                    Bitmap bitmap = (Bitmap) msg.obj;

                    if (bitmap != null) {
                        Bitmap bit = BitmapUtils.toRoundBitmap(bitmap);
                        photoImageView.setImageBitmap(bit);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Length of the control-panel slide in toggleControls, and the delay of the
     * UI_UPDATE_VIDEO_DATA message that the orientation detector posts.
     */
    private static final int ANIMATION_DURATION = 500;
    /**
     * Counts one-second ticks of a connected video call in refreshCallTimer; every fifth tick
     * resends the screen orientation.
     */
    private int tickCounter = 0;

    /**
     * Registered on the remote SurfaceView by enableVideo. Incoming video is attached to the
     * surface once it exists and detached when it is destroyed, so PBXProxy is not left drawing
     * into a surface the view has released.
     */
    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            MarketLog.w(LOG_TAG, "receive surfaceChanged... format = " + format + ", width = " + width + ", height = " + height);
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            MarketLog.w(LOG_TAG, "receive surfaceCreated...");
            PBXProxy.getInstance().setIncomingVideoSurface(holder.getSurface());
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            MarketLog.w(LOG_TAG, "receive surfaceDestroyed...");
            PBXProxy.getInstance().destroyIncomingVideoSurface();
        }
    };

    /**
     * Sends a message to UiUpdateHandler with obj boxed as a Long. A null handler or any thrown
     * error drops the message silently. The handler runs on the main thread that created it in
     * onCreate, so callers on any thread use these helpers rather than touching views.
     */
    private void postUiMessage(int what, int arg1, long obj) {
        UiUpdateHandler handler = this.uiUpdateHandler;
        if (handler != null) {
            try {
                Message msg = Message.obtain(handler, what);
                msg.arg1 = arg1;
                msg.obj = obj;
                msg.sendToTarget();
            } catch (Throwable e) {
            }
        }
    }

    /**
     * Like postUiMessage but delivered after delayMillis. It carries the 200 ms control refresh
     * after a hold click, the contact-progress start, and the 1.5 or 5 second hiding of the record
     * tip.
     */
    private void postUiMessageDelayed(int what, int arg1, long obj, long delayMillis) {
        UiUpdateHandler handler = this.uiUpdateHandler;
        if (handler != null) {
            try {
                Message msg = Message.obtain(handler, what);
                msg.arg1 = arg1;
                msg.obj = obj;
                this.uiUpdateHandler.sendMessageDelayed(msg, delayMillis);
            } catch (Throwable e) {
            }
        }
    }

    /**
     * Keeps obj as given, for messages whose handler reads back a CompletionInfo, an AudioState or
     * a state string.
     */
    private void postUiMessageWithObject(int what, int arg1, Object obj) {
        UiUpdateHandler handler = this.uiUpdateHandler;
        if (handler != null) {
            try {
                Message msg = Message.obtain(handler, what);
                msg.arg1 = arg1;
                msg.obj = obj;
                msg.sendToTarget();
            } catch (Throwable e) {
            }
        }
    }

    /**
     * Ends the screen with the given result code: handleCompletion passes 1 for completions
     * reported as successful and 2 for the others. Setting finishRequested first makes
     * isCallEnding() true at once, so the handler ignores further messages during the delay. With
     * a delay of 1000 the FinishHandler gets what 2 one second later and finishes; a delay of zero
     * or less finishes immediately.
     */
    private void finishActivity(int res, long delay) {
        MarketLog.i(LOG_TAG, "finish(resultCode = " + res + ", delay = " + delay + "ms)...");
        this.finishRequested = true;

        setResult(res);

        if (delay > 0) {
            this.finishHandler.sendEmptyMessageDelayed(2, delay);
        } else {
            finish();
        }
    }

    /**
     * Toggles the keypad popup. If it is showing, it is dismissed and its dismiss listener hides
     * the back button. Otherwise a fresh tone generator is made, the back button is shown, and the
     * popup is placed at the bottom of the window, lifted 114 dp. Does nothing if initDialpadPopup
     * has not created the popup.
     */
    private void showDialpad(View dialpadButton) {
        if (this.dialpadPopupWindow == null) {
            return;
        }

        if (this.dialpadPopupWindow.isShowing()) {
            this.dialpadPopupWindow.dismiss();
        } else {
            this.toneGenerator = new ToneGeneratorUtils(this, 0, 50);
            int[] location = new int[2];
            dialpadButton.getLocationOnScreen(location);
            this.backButton.setVisibility(View.VISIBLE);
            this.dialpadPopupWindow.showAtLocation(dialpadButton, Gravity.BOTTOM, 0, DensityUtils.dp_px(114));
        }
    }

    /**
     * Stops ringing, and for video releases the remote surface, on every completion, even one that
     * arrives after the screen has started closing. Only then does it return early when
     * isCallEnding() is true. The first completion that gets through shows the finish overlays,
     * picks a status text and schedules the finish.
     */
    private void handleCompletion(CompletionInfo completion) {
        MarketLog.i(LOG_TAG,  "onCompletion :" + completion + " isFinishing:" + isFinishing());
        try {
            if (hasVideo) {
                PBXProxy.getInstance().destroyIncomingVideoSurface();
            }
            PBXProxy.getInstance().ringStop("client");
        } catch (Exception e) {
            MarketLog.e(LOG_TAG,  "unbind service failed.");
        }

        if (isCallEnding()) {
            return;
        }

        if (completion != null) {
            // The finish overlay is shown on the main layout and also inside an open keypad popup,
            // because the popup lives in its own window above the layout.
            if (null != finishOverlayView) {
                finishOverlayView.setVisibility(View.VISIBLE);
            }
            if (null != dialpadPopupWindow && dialpadPopupWindow.isShowing()) {
                try {
                    View finishShadow = dialpadPopupWindow.getContentView().findViewById(findRes.id("voip_keypad_finish_overlay_view"));
                    if (null != finishShadow) {
                        finishShadow.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {

                }
            }
            // Example of the choice: a successful completion with CALL_ENDED_BY_NETWORK_ERROR or
            // CALL_ENDED_BY_NETWORK_CHANGED finishes with result 1 after 2000 ms and shows the
            // network error text. One ended by the user, by a party rejection or for any other
            // reason finishes after 1000 ms. An unsuccessful completion finishes with result 2
            // after 2000 ms.
            int errorMsg;
            if (completion.isSuccess()) {
                if (completion.getEndingReason() == CompletionInfo.CALL_ENDED_BY_USER) {
                    // finishActivity only schedules the finish, so the text set next stays visible
                    // for the whole delay.
                    this.finishActivity(1, 1000L);
                    errorMsg = findRes.string("easiio_voip_call_call_ended");
                    statusTextView.setText(errorMsg);
                }

                else if (completion.getEndingReason() == CompletionInfo.CALL_EDNED_BY_PARTY_REJECT) {
                    this.finishActivity(1, 1000L);
                    errorMsg = findRes.string("easiio_voip_call_call_ended_reject_by_party");
                    statusTextView.setText(errorMsg);
                }

                else {
                    if (completion.getEndingReason() == CompletionInfo.CALL_ENDED_BY_NETWORK_ERROR || completion.getEndingReason() == CompletionInfo.CALL_ENDED_BY_NETWORK_CHANGED) {
                        this.finishActivity(1, 2000L);
                        errorMsg = findRes.string("easiio_voip_network_error");
                        statusTextView.setText(errorMsg);
                    } else {
                        this.finishActivity(1, 1000L);
                        errorMsg = findRes.string("easiio_voip_call_call_ended");
                        statusTextView.setText(errorMsg);
                    }
                }
            } else {
                finishActivity(2, 2000L);
                errorMsg = findRes.string("easiio_voip_call_call_ended");
                statusTextView.setText(errorMsg);
            }
        }
        MarketLog.i(LOG_TAG, "onCompletion(end)");
    }

    /**
     * Applies a call state string from on_notify_call_state. When PBXProxy has no current call,
     * only "disconnected" is acted on. "confirmed" marks the call connected, applies micLevel and
     * hides any tip. "disconnected" shows the ended text and sends a completion for
     * CALL_ENDED_BY_PARTY through sendMessage. "early" and "connecting" show waiting text for
     * outgoing calls and connecting text for incoming ones.
     */
    private void updateCallState(String state) {
        MarketLog.i(LOG_TAG, "updateCallState() callState = " + state);
        if (TextUtils.isEmpty(state)) {
            MarketLog.w(LOG_TAG,  "updateCallState callState is empty.");
            return;
        }

        CallInfo call = PBXProxy.getInstance().getCurrentCallInfo();
        if (call == null) {
            MarketLog.e(LOG_TAG,  "updateCallState error, currentCallInfo is null");

            if (state.equals("disconnected")) {
                statusTextView.setText(findRes.string("easiio_voip_call_call_ended"));
                sendMessage(new CompletionInfo(true, true, CompletionInfo.CALL_ENDED_BY_PARTY, 0, 0, null, true));
                updateCallControls();
                // The proximity lock is released for an ended call, while confirmed, early and
                // connecting states apply it.
                postUiMessage(VoipCallUtils.voip_call_unlock_screen, 0, 0);
            }
            return;
        } else if (state.equals("confirmed")) {
            callConnected = true;
            updateCallControls();
            postUiMessage(VoipCallUtils.voip_call_lock_screen, 0, 0);
            try {
                PBXProxy.getInstance().adjustMicLevel(micLevel);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            postUiMessage(UI_HIDE_RECORD_TOAST_TIPS, 0, 0);
        } else if (state.equals("disconnected")) {
            callConnected = true;
            statusTextView.setText(findRes.string("easiio_voip_call_call_ended"));
            sendMessage(new CompletionInfo(true, true, CompletionInfo.CALL_ENDED_BY_PARTY, 0, 0, null, true));
            updateCallControls();
            postUiMessage(VoipCallUtils.voip_call_unlock_screen, 0, 0);
            postUiMessage(UI_HIDE_RECORD_TOAST_TIPS, 0, 0);
        } else if (state.equals("early")) {
            callConnected = false;
            statusTextView.setText(!call.isIncoming() ? findRes.string("easiio_voip_call_waiting_dot") : findRes.string("easiio_voip_call_connecting_dot"));
            updateCallControls();
            postUiMessage(VoipCallUtils.voip_call_lock_screen, 0, 0);
        } else if (state.equals("connecting")) {
            statusTextView.setText(!call.isIncoming() ? findRes.string("easiio_voip_call_waiting_dot") : findRes.string("easiio_voip_call_connecting_dot"));
            updateCallControls();
            postUiMessage(VoipCallUtils.voip_call_lock_screen, 0, 0);
        }
    }

    /**
     * Drops any pending message with the same what before queuing the new one. A burst of
     * orientation changes or ticks therefore leaves only the last UI_UPDATE_VIDEO_DATA, with its
     * arg1, to fire after the delay. obj is left unset.
     */
    private void replaceUiMessageDelayed(int what, int arg1, long delayMillis) {
        UiUpdateHandler handler = this.uiUpdateHandler;
        if (handler != null) {
            handler.removeMessages(what);
            try {
                Message msg = Message.obtain(this.uiUpdateHandler, what);
                msg.arg1 = arg1;
                this.uiUpdateHandler.sendMessageDelayed(msg, delayMillis);
            } catch (Throwable e) {
            }
        }
    }

    /**
     * Refreshes the header from the current CallInfo. Video is turned on once, when the call
     * reports it (hasVideo() == 1) and this screen has not enabled it yet. When the partner
     * contact is empty, nothing past the record button is changed.
     */
    private void refreshContactInfo(CallInfo call) {
        if (call == null) {
            return;
        }

        MarketLog.d(LOG_TAG, "refreshContactInfo, contact = " + call.toString());
        if (!hasVideo && call.hasVideo() == 1) {
            hasVideo = true;
            enableVideo();
        }

        if (call.isRecordFromMake()) {
            this.recordButton.setVisibility(View.GONE);
        } else {
            this.recordButton.setVisibility(View.VISIBLE);
        }

        this.recordButton.setVisibility(View.GONE);

        if (TextUtils.isEmpty(call.getPartnerContact())) {
            MarketLog.e(LOG_TAG,  "refreshContactInfo, numer is null");
            return;
        }

        // With a name, the name becomes the title and the contact is shown below. Without one, the
        // contact becomes the title and the second line is hidden but keeps its space. A contact
        // that UserInfoUtils recognises as a user id hides the second line entirely.
        if (!TextUtils.isEmpty(call.getPartnerName())) {
            this.nameTextView.setText(call.getPartnerName());
            this.numberTextView.setText(call.getPartnerContact());
            this.numberTextView.setVisibility(View.VISIBLE);
        } else {
            this.nameTextView.setText(call.getPartnerContact());
            this.numberTextView.setVisibility(View.INVISIBLE);
        }

        if (UserInfoUtils.isUserId(call.getPartnerContact())) {
            this.numberTextView.setVisibility(View.GONE);
        }

        try {
            // A ready bitmap wins. The special tag string selects the default image and is stored
            // as the view tag, which the wave listener in buildLayout reads to rotate rather than
            // scale the photo. Any other value is loaded on a new thread and comes back through
            // mHandler.
            if (call.getpartnerBitmap() != null) {
                Bitmap bitmap = BitmapUtils.toRoundBitmap(call.getpartnerBitmap());
                photoImageView.setImageBitmap(bitmap);
            }  else if (!TextUtils.isEmpty(call.getPartnerHead())) {
                String head_image = call.getPartnerHead();
                if (head_image.equals("Easiio_SDK_Call_Phone_Head_Image_TAG")) {
                    photoImageView.setImageResource(findRes.drawable("easiio_default_call_phone_img"));
                    photoImageView.setTag("Easiio_SDK_Call_Phone_Head_Image_TAG");
                } else {
                    LoadImageRunnable mRunnable = new LoadImageRunnable(mHandler, 1005, head_image);
                    Thread mThread = new Thread(mRunnable);
                    mThread.start();
                }
            }

        } catch (Exception e) {
        }
    }

    /**
     * Asks the server, through CallControlAPI, to hang up the call identified by its SIP call
     * UUID. The end-call button calls this after the local PBXProxy hangup, and the response is
     * only logged.
     */
    private void hangupBySipCallId(String sipCallId) {
        MarketLog.w(LOG_TAG, "hangupBySipCallId sipCallId = " + sipCallId);
        CallControlAPI.callToggle(EasiioApplication.getContextEasiio(), sipCallId, "hangup", new IResponseListener() {
            @Override
            public void onResponseResult(boolean result, int errCode, String errMsg, Object object) {
                MarketLog.w(LOG_TAG, "hangupBySipCallId result success = " + result);
            }
        });
    }

    /**
     * Inflates the call layout, binds every view by resource name, and wires the button listeners.
     * It must run after findRes is set and before initDialpadPopup and acquireResources, because
     * code there and in the handlers reads these view fields without null checks.
     */
    private void buildLayout(String number, String name) {
        MarketLog.i(LOG_TAG, "buildLayout start...");

        this.setContentView(findRes.layout("easiio_voip_call_status_layout_for_bee"));
        this.statusTextView = (TextView) this.findViewById(findRes.id("voip_call_status_textview"));
        this.nameTextView = (TextView) this.findViewById(findRes.id("voip_call_name_textview"));
        this.numberTextView = (TextView) this.findViewById(findRes.id("voip_call_number_textview"));
        this.photoImageView = (ImageView) this.findViewById(findRes.id("voip_call_photo_img"));
        this.holdButton = (HomeBottomButton) this.findViewById(findRes.id("voip_call_button_hold"));
        this.muteButton = (HomeBottomButton) this.findViewById(findRes.id("voip_call_button_mute"));
        this.speakerButton = (HomeBottomButton) this.findViewById(findRes.id("voip_call_button_speaker"));
        this.dialpadButton = (HomeBottomButton) this.findViewById(findRes.id("voip_call_button_dial"));
        this.recordButton = (HomeBottomButton) this.findViewById(findRes.id("voip_call_button_record"));
        this.endCallButton = (ImageButton) this.findViewById(findRes.id("voip_call_button_endcall"));
        this.videoButton = (HomeBottomButton) this.findViewById(findRes.id("voip_call_button_video"));
        this.videoLayout = this.findViewById(findRes.id("video_layout"));
        this.localSurfaceView = (SurfaceView) this.findViewById(findRes.id("send_surfaceview"));
        this.remoteSurfaceView = (SurfaceView) this.findViewById(findRes.id("receive_surfaceview"));
        this.holdButton.setVisibility(View.GONE);

        this.recordButton.setImage(findRes.drawable("easiio_icon_voip_control_record_for_bee"));
        this.recordButton.setText(findRes.string("easiio_voip_control_record_for_bee"));
        this.muteButton.setImage(findRes.drawable("easiio_icon_voip_control_mute_for_bee"));
        this.muteButton.setText(findRes.string("easiio_voip_control_mute_for_bee"));
        this.speakerButton.setImage(findRes.drawable("easiio_icon_voip_control_speaker_for_bee"));
        this.speakerButton.setText(findRes.string("easiio_voip_control_speaker_for_bee"));
        this.dialpadButton.setImage(findRes.drawable("easiio_icon_voip_control_keypad_for_bee"));
        this.dialpadButton.setText(findRes.string("easiio_voip_control_keypad_for_bee"));

        waveImageView = (WaveImageView) this.findViewById(findRes.id("bg_wave_view"));
        // Each time the wave animation starts, the photo is scaled, or rotated when it carries the
        // default-image tag set by refreshContactInfo.
        waveImageView.setOnWaveIncreaseListener(new WaveImageView.OnWaveStartAnimationListener() {
            @Override
            public void onWaveStartAnimation() {
                String tag = "";
                if (null != photoImageView.getTag()) {
                    tag = photoImageView.getTag().toString();
                }

                if (TextUtils.isEmpty(tag) || !tag.equals("Easiio_SDK_Call_Phone_Head_Image_TAG")) {
                    EasiioAnimation.scaleCallHeadImageView(photoImageView);
                } else {
                    EasiioAnimation.rotateCallHeadImageView(photoImageView);
                }
            }
        });

        topSpaceView = findViewById(findRes.id("top_space_view"));
        topSpaceView2 = findViewById(findRes.id("top_space_view2"));

        this.backButton = this.findViewById(findRes.id("voip_call_button_back"));
        this.minimizeButton = (ImageButton) this.findViewById(findRes.id("voip_call_button_min"));

        this.recordStatusLayout = this.findViewById(findRes.id("voip_call_record_status_layout"));
        this.recordStatusTextView = (TextView) this.findViewById(findRes.id("voip_call_record_status_textview"));
        this.recordStatusImageView = (ImageView) this.findViewById(findRes.id("voip_call_record_status_imageview"));
        this.finishOverlayView = this.findViewById(findRes.id("voip_finish_overlay_view"));
        finishOverlayView.setVisibility(View.GONE);

        this.recordStatusLayout.setVisibility(View.GONE);
        this.recordStatusImageView.setVisibility(View.GONE);
        // Closes the keypad popup. The back button is visible only while the popup is open, since
        // showDialpad shows it and the dismiss listener hides it.
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    VoipCallStatusActivity.this.dialpadPopupWindow.dismiss();
                    backButton.setVisibility(View.GONE);
                } catch (Exception e) {
                }
            }
        });

        this.backButton.setVisibility(View.GONE);
        // Closes only this screen and does not hang up; onPause calls showVoipVmView on the way
        // out.
        this.minimizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VoipCallStatusActivity.this.finish();
            }
        });

        this.callControlLayout = this.findViewById(findRes.id("call_control_layout"));
        this.controlButtonsLayout = this.findViewById(findRes.id("voip_call_control_buttons_layout"));
        this.callControlLayout.setVisibility(View.VISIBLE);
        this.controlButtonsLayout.setVisibility(View.VISIBLE);
        // Initial header from the intent extras, drawn before any PBXProxy call info is read. An
        // empty name puts the number in the title and removes the second line.
        if (!TextUtils.isEmpty(name)) {
            this.nameTextView.setText(name);
            this.numberTextView.setVisibility(View.VISIBLE);
            this.numberTextView.setText(number);
        } else {
            this.nameTextView.setText(number);
            this.numberTextView.setVisibility(View.GONE);
        }

        if (UserInfoUtils.isUserId(number)) {
            this.numberTextView.setVisibility(View.GONE);
        }

        // Toggles hold on the current call, then schedules a control refresh 200 ms later instead
        // of redrawing at once.
        this.holdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CallInfo currentCallInfo = PBXProxy.getInstance().getCurrentCallInfo();
                if (currentCallInfo == null) {
                    MarketLog.e(LOG_TAG,  "mButtonHold click error, callInfo is null");
                    return;
                }

                if (currentCallInfo.isHold()) {
                    PBXProxy.getInstance().unholdCall(currentCallInfo.getCallId());
                } else {
                    PBXProxy.getInstance().holdCall(currentCallInfo.getCallId());
                }
                VoipCallStatusActivity.this.postUiMessageDelayed(UI_UPDATE_CALL_CONTROL, 0, 0L, 200);
                // Every control click re-applies the no-sensor proximity lock through lockScreen.
                lockScreen(ProximityUtils.PROXIMITY_DIM_NO_SENSOR);
            }
        });

        this.muteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles mute against the cached audioState. With no snapshot yet, the click only
                // re-locks the screen.
                if (audioState != null) {
                    PBXProxy.getInstance().setMute(!audioState.isMute(), micLevel);
                }
                lockScreen(ProximityUtils.PROXIMITY_DIM_NO_SENSOR);
            }
        });

        this.speakerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In ROUTE_BLUETOOTH, where the speaker and Bluetooth are both available, the
                // button does nothing. Routes 0 and 1 toggle the speaker and route 3 toggles
                // Bluetooth, on a named worker thread that reads speakerRouteState again when it
                // runs.
                if (speakerRouteState == ROUTE_BLUETOOTH) {
                    return;
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (speakerRouteState == 0 || speakerRouteState == 1) {
                                PBXProxy.getInstance().toggleSpeaker();
                            } else {
                                if (speakerRouteState == ROUTE_BLUETOOTH_INTERNAL) {
                                    PBXProxy.getInstance().toggleBlueTooth();
                                }
                            }
                        } catch (Exception ex) {
                            MarketLog.e(LOG_TAG,  " btnSpeaker listener: ", ex);
                        }
                    }
                }, "VCSactv:mBtnSpeaker:onClick").start();
                VoipCallStatusActivity.this.lockScreen(ProximityUtils.PROXIMITY_DIM_NO_SENSOR);
            }
        });

        this.dialpadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens or closes the keypad. DTMF keys in it reach the call only while PBXProxy
                // has a current call.
                VoipCallStatusActivity.this.showDialpad(dialpadButton);
                lockScreen(ProximityUtils.PROXIMITY_DIM_NO_SENSOR);
            }
        });

        // Hangs up locally and on the server, then reports a user-ended completion so that
        // handleCompletion closes the screen after one second. With no current call the completion
        // is still sent, so the screen still reaches the finish path.
        this.endCallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    CallInfo currentCallInfo = PBXProxy.getInstance().getCurrentCallInfo();
                    if (currentCallInfo == null) {
                        MarketLog.e(LOG_TAG,  "hangup call error, currentCallInfo is null");
                        VoipCallStatusActivity.this.sendMessage(new CompletionInfo(true, true, CompletionInfo.CALL_ENDED_BY_USER, 0, 0, null, false));
                        return;
                    }

                    PBXProxy.getInstance().hangupCall(currentCallInfo.getCallId());

                    hangupBySipCallId(currentCallInfo.getCallUUID());
                    VoipCallStatusActivity.this.sendMessage(new CompletionInfo(true, true, CompletionInfo.CALL_ENDED_BY_USER, 0, 0, null, false));
                } catch (Exception ex) {
                    ex.printStackTrace();
                    MarketLog.e(LOG_TAG,  "hangup call error:" + ex.toString());
                }

                lockScreen(ProximityUtils.PROXIMITY_DIM_NO_SENSOR);
            }
        });

        // Starts or stops server-side recording according to the current CallInfo flag. The flag
        // itself changes only in the server response callbacks.
        this.recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CallInfo currentCallInfo = PBXProxy.getInstance().getCurrentCallInfo();

                if (currentCallInfo == null) {
                    MarketLog.e(LOG_TAG,  "mButtonRecord click error, callInfo is null");
                    return;
                }

                if (currentCallInfo.isRecording()) {
                    stopRecording();
                } else {
                    startRecording();
                }
            }
        });

        // In onCreate, proximityUtils is still null here because acquireResources runs later and
        // hands the layout over itself.
        this.screenLockerLayout = (ScreenLockerLayout) this.findViewById(findRes.id("lockerOverlay"));

        if (proximityUtils != null) {
            proximityUtils.setLockerLayout(screenLockerLayout);
        }

        MarketLog.i(LOG_TAG, "buildLayout end...");
    }

    private void initPlaceholder() {
    }

    /**
     * Builds the keypad popup once. Twelve keys share dialpadClickListener, and the popup is as
     * wide as the screen and as tall as the display minus 170 dp and the status bar. Example: a
     * 1920-pixel display whose two insets total 582 pixels gives a 1338-pixel popup. If the width
     * or height is zero or negative, 300 dp is used for the height.
     */
    private void initDialpadPopup() {
        MarketLog.i(LOG_TAG, "initDialPopuWindow start...");
        final View dialpad = LayoutInflater.from(this).inflate(findRes.layout("easiio_dialog_dialpad_for_bee"), null);
        this.digitsEditText = (EditText) dialpad.findViewById(findRes.id("digits"));

        dialpad.findViewById(findRes.id("one")).setOnClickListener(this.dialpadClickListener);
        dialpad.findViewById(findRes.id("two")).setOnClickListener(this.dialpadClickListener);
        dialpad.findViewById(findRes.id("three")).setOnClickListener(this.dialpadClickListener);
        dialpad.findViewById(findRes.id("four")).setOnClickListener(this.dialpadClickListener);
        dialpad.findViewById(findRes.id("five")).setOnClickListener(this.dialpadClickListener);
        dialpad.findViewById(findRes.id("six")).setOnClickListener(this.dialpadClickListener);
        dialpad.findViewById(findRes.id("seven")).setOnClickListener(this.dialpadClickListener);
        dialpad.findViewById(findRes.id("eight")).setOnClickListener(this.dialpadClickListener);
        dialpad.findViewById(findRes.id("nine")).setOnClickListener(this.dialpadClickListener);
        dialpad.findViewById(findRes.id("zero")).setOnClickListener(this.dialpadClickListener);
        dialpad.findViewById(findRes.id("pound")).setOnClickListener(this.dialpadClickListener);
        dialpad.findViewById(findRes.id("star")).setOnClickListener(this.dialpadClickListener);

        Display display = getWindowManager().getDefaultDisplay();
        this.screenWidth = display.getWidth();
        int width = this.screenWidth;
        int height = display.getHeight() - DensityUtils.dp_px(170f) - DensityUtils.getStatusBarHeight(this);
        if (width <= 0 || height <= 0) {
            height = DensityUtils.dp_px(300f);
        }

        // Because the popup is not focusable, key focus stays with the activity window. The empty
        // BitmapDrawable gives it a background.
        this.dialpadPopupWindow = new PopupWindow(dialpad, width, height, false);
        this.dialpadPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        this.dialpadPopupWindow.setOutsideTouchable(false);
        this.dialpadPopupWindow.setFocusable(false);
        // However the popup closes, by the keypad button, back button or onDestroy, the back
        // button is hidden.
        this.dialpadPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (backButton != null) {
                    backButton.setVisibility(View.GONE);
                }
            }
        });
        MarketLog.i(LOG_TAG, "initDialPopuWindow end...");
    }

    /**
     * Maps the pressed key's view id to a key code, a DTMF tone and a tone id through
     * KeypressHandler. The key code is fed to the digits field's key listener as a key-down so the
     * field shows the digit. The DTMF tone is sent only when a current call exists, and a 100 ms
     * local tone plays once showDialpad has created the generator.
     */
    private View.OnClickListener dialpadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            KeypressHandler handler = KeypressHandler.getHandler(view.getId());
            if (digitsEditText != null) {
                digitsEditText.getKeyListener().onKeyDown(digitsEditText, digitsEditText.getEditableText(), handler.keycodeId, new KeyEvent(KeyEvent.ACTION_DOWN, handler.keycodeId));
            }

            if (PBXProxy.getInstance().getCurrentCallInfo() != null) {
                PBXProxy.getInstance().callDtmf(PBXProxy.getInstance().getCurrentCallId(), handler.dtmfTone);
            }

            if (toneGenerator != null) {
                toneGenerator.playTone(handler.toneId, 100);
            }
        }
    };


    /**
     * Switches the screen into video mode. The camera gets the display rotation in degrees and the
     * local preview is drawn above the remote view. The video area and video button appear, and
     * tapping the remote view toggles the controls. The surface callback then hands the remote
     * surface to PBXProxy.
     */
    private void enableVideo() {
        int orientation = getDisplayRotation(this);
        PjCamera.setScreenRotation(orientation);
        localSurfaceView.setZOrderMediaOverlay(true);
        PjCamera.setLocalSurfaceView(localSurfaceView);
        videoLayout.setVisibility(View.VISIBLE);
        videoButton.setVisibility(View.VISIBLE);
        holdButton.setVisibility(View.GONE);
        this.remoteSurfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleControls();
            }
        });
        this.remoteSurfaceView.getHolder().addCallback(this.surfaceCallback);
        controlButtonsLayout.setBackgroundColor(getResources().getColor(findRes.color("easiio_bg_voip_call_control_color")));
    }

    /**
     * Shows or hides the control panel according to whether the buttons are visible now, sliding
     * them in or out from the bottom over ANIMATION_DURATION.
     */
    private void toggleControls() {
        if(controlButtonsLayout.getVisibility() == View.VISIBLE) {
            callControlLayout.setVisibility(View.GONE);
            EasiioAnimation.bottomInOrBottomOutAniamtion(controlButtonsLayout, ANIMATION_DURATION, false);
            controlsCollapseButton.setVisibility(View.GONE);
        } else {
            callControlLayout.setVisibility(View.VISIBLE);
            EasiioAnimation.bottomInOrBottomOutAniamtion(controlButtonsLayout, ANIMATION_DURATION, true);
            controlsCollapseButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Wakes and brightens the screen with a wake lock that keeps it on briefly after release
     * (ON_AFTER_RELEASE). It then creates ProximityUtils with the locker overlay and applies the
     * no-sensor dim lock. Runs after buildLayout so that screenLockerLayout is set;
     * releaseResources undoes both in onDestroy.
     */
    private void acquireResources() {
        try {
            this.wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK|PowerManager.ACQUIRE_CAUSES_WAKEUP|PowerManager.ON_AFTER_RELEASE, "Easiio VoIP Call");
            if (this.wakeLock != null && !this.wakeLock.isHeld()) {
                MarketLog.i(LOG_TAG, "Acquire Wake Lock");
                this.wakeLock.acquire();
            }

            proximityUtils = new ProximityUtils(this);

            proximityUtils.setLockerLayout(screenLockerLayout);

            lockScreen(ProximityUtils.PROXIMITY_DIM_NO_SENSOR);
        } catch (Exception e) {
            MarketLog.e(LOG_TAG,  "acquireResources failed ,ex : " + e.getLocalizedMessage().toString());
        }

    }

    /**
     * Releases the wake lock only if it is held, and nulls both fields, so a repeated call finds
     * nothing to release.
     */
    private void releaseResources() {

        if (this.wakeLock != null && this.wakeLock.isHeld()) {
            MarketLog.i(LOG_TAG, "Release Wake Lock");
            this.wakeLock.release();
            this.wakeLock = null;
        }

        if (proximityUtils != null) {
            proximityUtils.destroy();
            proximityUtils = null;
        }
    }

    /**
     * Redraws the contact header, when a call exists, and then all controls. It is reached from
     * the initial sync message and from on_update_call_info.
     */
    private void syncCallState() {
        MarketLog.d(LOG_TAG, "syncCallState...");

        CallInfo call = PBXProxy.getInstance().getCurrentCallInfo();
        if (call != null) {
            refreshContactInfo(call);
        }
        updateCallControls();
        return;
    }

    /**
     * Brings every control in line with the current CallInfo and audioState. With no call, all
     * controls are disabled and the wave animation stops. The wave runs only for an outgoing call
     * in "connecting" or "early", started through UI_START_CONTACT_PROGRESS 200 ms later. In every
     * other state it is stopped and the keypad is enabled.
     */
    private void updateCallControls() {
        CallInfo callInfo = PBXProxy.getInstance().getCurrentCallInfo();

        if (callInfo == null) {
            MarketLog.w(LOG_TAG,  "updateCallControls current call info is null.");
            this.holdButton.setEnabled(false);
            this.holdButton.updateEnableState(false);
            this.muteButton.setEnabled(false);
            this.muteButton.updateEnableState(false);
            this.speakerButton.setEnabled(false);
            this.speakerButton.updateEnableState(false);
            this.dialpadButton.setEnabled(false);
            this.dialpadButton.updateEnableState(false);
            this.recordButton.setEnabled(false);
            this.recordButton.updateEnableState(false);

            if (waveImageView != null) {
                waveImageView.stop();
                waveImageView.setVisibility(View.GONE);
                topSpaceView.setVisibility(View.GONE);
                topSpaceView2.setVisibility(View.GONE);
                photoImageView.clearAnimation();
            }
            return;
        }

        if (TextUtils.isEmpty(callInfo.getCallState()) || callInfo.isIncoming() ) {
            if (waveImageView != null) {
                waveImageView.stop();
                waveImageView.setVisibility(View.GONE);
                topSpaceView.setVisibility(View.GONE);
                topSpaceView2.setVisibility(View.GONE);
                photoImageView.clearAnimation();
            }
            this.dialpadButton.setEnabled(true);
            this.dialpadButton.updateEnableState(true);
        } else if (callInfo.getCallState().equals("connecting") || callInfo.getCallState().equals("early")) {
            postUiMessageDelayed(UI_START_CONTACT_PROGRESS, 0, 0, 200);
            this.dialpadButton.setEnabled(false);
            this.dialpadButton.updateEnableState(false);
        } else {
            if (waveImageView != null) {
                waveImageView.stop();
                waveImageView.setVisibility(View.GONE);
                topSpaceView.setVisibility(View.GONE);
                topSpaceView2.setVisibility(View.GONE);
                photoImageView.clearAnimation();
            }
            this.dialpadButton.setEnabled(true);
            this.dialpadButton.updateEnableState(true);
        }

        if (callInfo.getAcceptTime() > 0 && callInfo.getAcceptTime() > 0) {
            // Example: an accept time 125000 ms ago gives 125 s, which formatElapsedTime shows as
            // 02:05. refreshCallTimer keeps this text current every second.
            this.statusTextView.setText(DateUtils.formatElapsedTime((System.currentTimeMillis() - callInfo.getAcceptTime()) / 1000L));
            this.statusTextView.setVisibility(View.VISIBLE);
        }

        // A record start time above zero means recording is running. stopRecording stores -1, so
        // the label returns to the plain record text and -1 removes the icon.
        if (callInfo.getRecordStartTime() > 0) {
            this.recordButton.setText(DateUtils.formatElapsedTime((System.currentTimeMillis() - callInfo.getRecordStartTime()) / 1000L));
            this.recordButton.setTextDrawable(findRes.drawable("easiio_recording_red_icon"));
        } else {
            this.recordButton.setText(findRes.string("easiio_voip_control_record_for_bee"));
            this.recordButton.setTextDrawable(-1);
        }

        if (!TextUtils.isEmpty(callInfo.getCallState()) && callInfo.getCallState().equals("connecting")) {
            this.statusTextView.setText(!callInfo.isIncoming() ? findRes.string("easiio_voip_call_waiting_dot") : findRes.string("easiio_voip_call_connecting_dot"));
        } else if (!TextUtils.isEmpty(callInfo.getCallState()) && callInfo.getCallState().equals("early")) {
            this.statusTextView.setText(!callInfo.isIncoming() ? findRes.string("easiio_voip_call_waiting_dot") : findRes.string("easiio_voip_call_connecting_dot"));
        }

        this.speakerButton.setEnabled(this.audioState != null ? this.audioState.isSpeakerEnabled() : false);
        this.speakerButton.updateEnableState(this.audioState != null ? this.audioState.isSpeakerEnabled() : false);

        // Example of the route choice: with the speaker available, no Bluetooth and the speaker
        // off, the route is ROUTE_INTERNAL; the same with the speaker on gives ROUTE_SPEAKER. With
        // both speaker and Bluetooth available the route is ROUTE_BLUETOOTH, with the Bluetooth
        // icon while Bluetooth is active. Bluetooth alone gives ROUTE_BLUETOOTH_INTERNAL, and
        // neither disables the button.
        if (this.audioState != null) {
            if (!this.audioState.isSpeaker() && !this.audioState.isBluetoothEnabled() && this.audioState.isSpeakerEnabled()) {  // normal
                this.speakerButton.setImage(findRes.drawable("easiio_icon_voip_control_speaker_for_bee"));
                this.speakerButton.setSelected(false);
                this.speakerButton.updateSelectState(false);
                speakerRouteState = VoipCallStatusActivity.ROUTE_INTERNAL;
            } else if (this.audioState.isSpeakerEnabled() && !this.audioState.isBluetoothEnabled()) { // speaker has AO
                this.speakerButton.setSelected(this.audioState != null ? this.audioState.isSpeaker() : false);
                this.speakerButton.updateSelectState(this.audioState != null ? this.audioState.isSpeaker() : false);
                this.speakerButton.setImage(findRes.drawable("easiio_icon_voip_control_speaker_for_bee"));
                this.speakerButton.setEnabled(this.audioState.isSpeakerEnabled());
                this.speakerButton.updateEnableState(this.audioState.isSpeakerEnabled());
                speakerRouteState = VoipCallStatusActivity.ROUTE_SPEAKER;
            } else if (this.audioState.isSpeakerEnabled() || this.audioState.isBluetoothEnabled()) {
                if (this.audioState.isSpeakerEnabled() && this.audioState.isBluetoothEnabled()) { // speaker and bluetooth has AO
                    int speakerDrawableId = this.audioState.isBluetooth() ? findRes.drawable("easiio_icon_voip_control_bluetooth_for_bee") : findRes.drawable("easiio_icon_voip_control_speaker_for_bee");
                    this.speakerButton.setImage(speakerDrawableId);

                    this.speakerButton.setEnabled(true);
                    this.speakerButton.updateEnableState(true);
                    this.speakerButton.setSelected(true);
                    this.speakerButton.updateSelectState(true);

                    speakerRouteState = VoipCallStatusActivity.ROUTE_BLUETOOTH;
                } else if (!this.audioState.isSpeakerEnabled() && this.audioState.isBluetoothEnabled()) { // bluetooth has AO
                    int speakerDrawableId = this.audioState.isBluetooth() ? findRes.drawable("easiio_icon_voip_control_bluetooth_for_bee") : findRes.drawable(("easiio_icon_voip_control_speaker_for_bee"));
                    this.speakerButton.setImage(speakerDrawableId);
                    this.speakerButton.setEnabled(true);
                    this.speakerButton.updateEnableState(true);
                    speakerRouteState = VoipCallStatusActivity.ROUTE_BLUETOOTH_INTERNAL;
                }
            } else {
                this.speakerButton.setImage(findRes.drawable("easiio_icon_voip_control_speaker_for_bee"));
                this.speakerButton.setEnabled(false);
                this.speakerButton.updateEnableState(false);
                this.speakerButton.updateSelectState(false);
                speakerRouteState = VoipCallStatusActivity.ROUTE_INTERNAL;
            }
        }

        // These lines run after the route block, so the speaker button's selected state follows
        // isSpeaker() whatever the block chose.
        this.muteButton.setSelected(this.audioState != null ? this.audioState.isMute() : false);
        this.muteButton.updateSelectState(this.audioState != null ? this.audioState.isMute() : false);
        this.speakerButton.setSelected(this.audioState != null ? this.audioState.isSpeaker() : false);
        this.speakerButton.updateSelectState(this.audioState != null ? this.audioState.isSpeaker() : false);

        // For a video call, the video button is selected while video is turned off
        // (isVideoEnable() false).
        if (callInfo.hasVideo() == 1) {

            if (callInfo.isVideoEnable()) {
                this.videoButton.setSelected(false);
                this.videoButton.updateSelectState(false);
            } else {
                this.videoButton.setSelected(true);
                this.videoButton.updateSelectState(true);
            }
        }

        // Whenever a call exists, the record button is enabled and its selection mirrors
        // isRecording().
        this.recordButton.setEnabled(true);
        this.recordButton.updateEnableState(true);
        if (callInfo.isRecording()) {
            this.recordButton.setSelected(true);
            this.recordButton.updateSelectState(true);
        } else {
            this.recordButton.setSelected(false);
            this.recordButton.updateSelectState(false);
        }
    }

    /**
     * Does nothing before acquireResources or after releaseResources, when proximityUtils is null.
     */
    private void lockScreen(int lockMode) {
        if (this.proximityUtils != null) {
            this.proximityUtils.lockScreen(lockMode);
        }
    }

    /**
     * One-second tick. It updates the slow-connect tip, the elapsed call time, video upkeep and
     * the record timer, then queues the next voip_call_update_duration one second later. It
     * repeats until onPause removes the pending tick or the handler starts dropping messages once
     * the call is ending.
     */
    private void refreshCallTimer() {
        CallInfo callInfo = PBXProxy.getInstance().getCurrentCallInfo();
        if (callInfo != null && !callConnected) {
            if (callInfo.getCallState().equals("early") || callInfo.getCallState().equals("connecting")) {
                long createTime = callInfo.getCreateTime();
                int duration = (int) ((System.currentTimeMillis() - createTime) / 1000L);
                // Example: a call created 22 s ago that is still early or connecting, and not yet
                // marked connected, gets the tip, and callConnected is set so it is not posted
                // again. The 20 to 25 second window limits the check to a few ticks.
                if (duration >= 20 && duration < 25) {
                    callConnected = true;
                    postUiMessage(UI_SHOW_RECORD_TOAST_TIPS, VoipCallUtils.SHOW_CONNECTING_TIPS, 0L);
                }
            }
        }

        if (callInfo != null && callInfo.getAcceptTime() > 0) {
            if (this.waveImageView != null) {
                this.waveImageView.stop();
                this.waveImageView.setVisibility(View.GONE);
                topSpaceView.setVisibility(View.GONE);
                topSpaceView2.setVisibility(View.GONE);
                this.photoImageView.clearAnimation();
            }

            if (!this.dialpadButton.isEnabled()) {
                this.dialpadButton.setEnabled(true);
                this.dialpadButton.updateEnableState(true);
            }

            long acceptTime = callInfo.getAcceptTime();
            if (acceptTime > 0) {
                this.statusTextView.setText(DateUtils.formatElapsedTime((System.currentTimeMillis() - acceptTime) / 1000L));
                this.statusTextView.setVisibility(View.VISIBLE);
            }

            // For a connected video call, a key frame is requested on every tick. At tickCounter
            // 0, 5, 10 and so on, a screen orientation report is queued half a second later, with
            // arg1 0 for orientation 0 and 1 otherwise. Resetting at 1000, a multiple of five,
            // keeps that cadence.
            if (hasVideo) {
                PBXProxy.getInstance().startSendKeyFrame(callInfo.getCallId());

                if (this.videoFlagA == 0 && this.videoFlagB == 0) {
                    refreshVideoRotation();
                }

                if (tickCounter >= 1000) {
                    tickCounter = 0;
                }

                if (tickCounter % 5 == 0) {
                    if(screenOrientation == 0) {
                        replaceUiMessageDelayed(UI_UPDATE_VIDEO_DATA, 0, 500);
                    } else {
                        replaceUiMessageDelayed(UI_UPDATE_VIDEO_DATA, 1, 500);
                    }
                }
                tickCounter++;
            }
        }

        if (callInfo != null && callInfo.getRecordStartTime() > 0) {
            this.recordButton.setText(DateUtils.formatElapsedTime((System.currentTimeMillis() - callInfo.getRecordStartTime()) / 1000L));
            this.recordButton.setTextDrawable(findRes.drawable("easiio_recording_red_icon"));
        } else {
            this.recordButton.setText(findRes.string("easiio_voip_control_record_for_bee"));
            this.recordButton.setTextDrawable(-1);
        }

        UiUpdateHandler handler = this.uiUpdateHandler;
        if (handler != null) {
            Message msg = handler.obtainMessage(VoipCallUtils.voip_call_update_duration, VoipCallUtils.voip_call_update_duration, 0);
            this.uiUpdateHandler.sendMessageDelayed(msg, 1000L);
        }

    }

    /**
     * True from the moment finishActivity runs or the platform starts finishing. Both the UI
     * handler and handleCompletion use it to ignore late events.
     */
    private boolean isCallEnding() {
        return isFinishing() || finishRequested;
    }

    /**
     * Runs on a named worker thread. If the screen is not already ending and PBXProxy has no live
     * current call, it stops ringing and finishes. Otherwise it replaces any pending check with a
     * new one in 15 seconds, which comes back here through the handler.
     */
    private void checkConsistency() {
        new Thread(new Runnable() {
            public void run() {
                try {
                    VoipCallStatusActivity.this.uiUpdateHandler.removeMessages(VoipCallUtils.voip_call_consistency_check);
                } catch (Throwable th) {
                }

                if (VoipCallStatusActivity.this.isCallEnding()) {
                    return;
                }

                int count = ((PBXProxy.getInstance().getCurrentCallInfo() != null) && PBXProxy.getInstance().getCurrentCallInfo().isAlive()) ? 1 : 0;
                if (isCallEnding()) {
                    return;
                }
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("checkConsistency: calls ");
                stringBuilder.append(count);
                stringBuilder.append(" ");
                if (count <= 0) {
                    PBXProxy.getInstance().ringStop("client");
                    stringBuilder.append("TERMINATE");
                    MarketLog.e(LOG_TAG,  stringBuilder.toString());
                    finish();
                    return;
                }

                if (VoipCallStatusActivity.this.uiUpdateHandler != null) {
                    try {
                        VoipCallStatusActivity.this.uiUpdateHandler.removeMessages(VoipCallUtils.voip_call_consistency_check);
                    } catch (Throwable e2) {

                    }
                    try {
                        Message msg = VoipCallStatusActivity.this.uiUpdateHandler.obtainMessage(VoipCallUtils.voip_call_consistency_check, VoipCallUtils.voip_call_consistency_check, 0);
                        VoipCallStatusActivity.this.uiUpdateHandler.sendMessageDelayed(msg, 15000);
                    } catch (Throwable err2) {
                        MarketLog.w(LOG_TAG,  "checkConsistency() send cc msg error " + err2.toString());
                    }
                }
            }
        }, "VCSactv:checkConsistency").start();
    }

    /**
     * One of the ROUTE_ constants, written by updateCallControls and read by the speaker button
     * and its worker thread.
     */
    private int speakerRouteState;

    private SurfaceView localSurfaceView;
    private SurfaceView remoteSurfaceView;
    private ImageButton controlsCollapseButton;
    private View videoLayout;

    private HomeBottomButton videoButton;

    private MyOrientationDetector orientationDetector;

    /**
     * Last received-video rotation sent to setOpenGlRotation. It starts from the value for
     * orientation 0, so the detector sends only changes.
     */
    private int receiveRotation = ScreenUtils.getFormatReceivedOrientation(0);
    /**
     * Updated by UI_UPDATE_ORIENTATION messages with the orientation carried in arg1.
     */
    private int deviceOrientation = 0;
    /**
     * Screen orientation class from ScreenUtils. 0 is reported to PBXProxy as arg1 0 and any other
     * value as 1.
     */
    private int screenOrientation = 0;
    private int videoFlagA = 0;
    private int videoFlagB = 0;

    /**
     * Tracks raw device orientation in degrees, but only while the screen shows video. Every
     * reading goes to PjCamera, and the received-video rotation reaches PBXProxy only when its
     * formatted value changes. A change of screen orientation queues a debounced
     * UI_UPDATE_VIDEO_DATA after ANIMATION_DURATION.
     */
    public class MyOrientationDetector extends OrientationEventListener {

        public MyOrientationDetector(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            if(!hasVideo) {
                return;
            }
            PjCamera.setScreenOrientation(orientation);
            int receivedOrientation = ScreenUtils.getFormatReceivedOrientation(orientation);
            if(receiveRotation != receivedOrientation) {
                MarketLog.w(LOG_TAG, "Set receive rotation = "+receivedOrientation);
                receiveRotation = receivedOrientation;

                if (PBXProxy.getInstance() != null) {
                    PBXProxy.getInstance().setOpenGlRotation(receivedOrientation);
                }
            }

            int screenOrientation = ScreenUtils.getScreenOrientation(orientation);
            if(VoipCallStatusActivity.this.screenOrientation != screenOrientation) {
                VoipCallStatusActivity.this.screenOrientation = screenOrientation;
                if (VoipCallStatusActivity.this.screenOrientation == 0) {
                    replaceUiMessageDelayed(UI_UPDATE_VIDEO_DATA, 0, ANIMATION_DURATION);
                } else {
                    replaceUiMessageDelayed(UI_UPDATE_VIDEO_DATA, 1, ANIMATION_DURATION);
                }
                refreshVideoRotation();
            }
        }
    }

    /**
     * Converts the display's Surface rotation constant to degrees for PjCamera; an unrecognised
     * value counts as 0.
     */
    private int getDisplayRotation(Activity activity) {
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_0:
                return 0;
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                break;
        }
        return 0;
    }

    /**
     * Asks the server to start recording the call identified by its SIP UUID, returning quietly
     * when there is no call or UUID. Only a successful response marks the call as recording and
     * stores the current time as the start, which refreshCallTimer turns into the running record
     * timer. A failure clears the flag and shows the failure tip.
     */
    private void startRecording() {
        try {
            MarketLog.w(LOG_TAG, "startRecording");
            final CallInfo currentCall = PBXProxy.getInstance().getCurrentCallInfo();
            if (currentCall == null) {
                MarketLog.e(LOG_TAG,  "startRecording call info is null.");
                return;
            }

            String sipCallId = currentCall.getCallUUID();
            if (TextUtils.isEmpty(sipCallId)) {
                MarketLog.w(LOG_TAG,  "startRecording sip call id is null.");
                return;
            }

            CallControlAPI.callToggle(this, sipCallId, "record_start", new IResponseListener() {
                @Override
                public void onResponseResult(boolean result, int errCode, String errMsg, Object object) {
                    if (result) {
                        PBXProxy.getInstance().setRecordingState(currentCall.getCallId(), true);
                        PBXProxy.getInstance().setRecordStartTime(currentCall.getCallId(), System.currentTimeMillis());
                        // The response is turned into posted messages, so the view work happens in
                        // UiUpdateHandler on the main thread.
                        postUiMessage(UI_UPDATE_CALL_CONTROL, 0, 0);
                        postUiMessage(UI_SHOW_RECORD_TOAST_TIPS, VoipCallUtils.RECORD_STATUS_START_SUCCESS, 0);
                    } else {
                        PBXProxy.getInstance().setRecordingState(currentCall.getCallId(), false);
                        postUiMessage(UI_SHOW_RECORD_TOAST_TIPS, VoipCallUtils.RECORD_STATUS_START_FAILED, 0);
                    }
                }
            });
        } catch (Exception ex) {

        }
    }

    /**
     * Mirror of startRecording. Success clears the flag and stores -1 as the start time, so the
     * record label resets. Failure keeps the call marked as recording and shows the save-failed
     * tip.
     */
    private void stopRecording() {
        try {
            final CallInfo currentCall = PBXProxy.getInstance().getCurrentCallInfo();
            if (currentCall == null) {
                return;
            }

            String sipCallId = currentCall.getCallUUID();
            if (TextUtils.isEmpty(sipCallId)) {
                return;
            }

            CallControlAPI.callToggle(this, sipCallId, "record_stop", new IResponseListener() {
                @Override
                public void onResponseResult(boolean result, int errCode, String errMsg, Object object) {
                    if (result) {
                        PBXProxy.getInstance().setRecordingState(currentCall.getCallId(), false);
                        PBXProxy.getInstance().setRecordStartTime(currentCall.getCallId(), -1L);
                        postUiMessage(UI_UPDATE_CALL_CONTROL, 0, 0);
                        postUiMessage(UI_SHOW_RECORD_TOAST_TIPS, VoipCallUtils.RECORD_STATUS_STOP_SUCCESS, 0);
                    } else {
                        PBXProxy.getInstance().setRecordingState(currentCall.getCallId(), true);
                        postUiMessage(UI_SHOW_RECORD_TOAST_TIPS, VoipCallUtils.RECORD_STATUS_STOP_FAILED, 0);
                    }
                }
            });
        } catch (Exception ex) {

        }
    }


    /**
     * Message codes for UiUpdateHandler. They share the handler with VoipCallUtils codes such as
     * voip_call_completion and voip_call_update_duration, so each must stay distinct from those.
     */
    private final static int UI_UPDATE_CALL_STATUS = 1002;
    private final static int UI_UPDATE_AUDIO_STATE = 1005;
    private final static int UI_UPDATE_CALL_CONTROL = 1000;
    private final static int UI_UPDATE_CALL_SYNC_STATE = 1003;

    private final static int UI_UPDATE_CALL_INFO = 1014;

    private static final int UI_SHOW_NETWORK_RECORD_TIPS = 1015;
    private final static int UI_UPDATE_ORIENTATION = 1011;
    private final static int UI_UPDATE_VIDEO_DATA = 1013;
    private final static int UI_UPDATE_VIDEO_VIEW = 1012;

    private final static int UI_START_CONTACT_PROGRESS = 1016;
    private final static int UI_SHOW_RECORD_TOAST_TIPS = 1017;
    private final static int UI_HIDE_RECORD_TOAST_TIPS = 1018;
    private final static int Unity3D_Call_Stop = 1019;

    /**
     * Single dispatcher for all view updates, running on the main thread where onCreate creates
     * it. Once isCallEnding() is true every message is dropped, including the pending timer and
     * consistency ticks, which therefore stop re-arming.
     */
    private final class UiUpdateHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (isCallEnding()) {
                return;
            }
            if (msg == null) {
                return;
            }

            MarketLog.i(LOG_TAG, "UIUpdateHandler handleMessage msg.what = " + msg.what);

            if (msg.what == VoipCallUtils.voip_call_completion) {
                try {
                    // Completion messages come from sendMessage with the CompletionInfo in obj; a
                    // null one is skipped.
                    CompletionInfo completion2 = (CompletionInfo) msg.obj;
                    MarketLog.i(LOG_TAG,  " UIMessageHandler voip_call_completion info : " + completion2);
                    if (completion2 != null) {
                        handleCompletion(completion2);
                    }
                } catch (Exception ex) {
                }
            } else if (msg.what == UI_UPDATE_CALL_STATUS) {
                try {
                    if (msg.obj != null) {
                        updateCallState(msg.obj.toString());
                    }
                } catch (Exception ex) {

                }
            } else if (msg.what == UI_UPDATE_CALL_SYNC_STATE) {
                MarketLog.i(LOG_TAG, " UIMessageHandler voip_call_sync_state");
                CallInfo callInfo = PBXProxy.getInstance().getCurrentCallInfo();

                // The initial sync posted by onCreate. With no live call, a CALL_ENDED_BY_SYSTEM
                // completion is queued, and the current state is still drawn before that
                // completion is handled.
                if (callInfo == null || !callInfo.isAlive()) {
                    MarketLog.w(LOG_TAG,  " UIMessageHandler voip_call_sync_state syncCallInfo No active calls");
                    PBXProxy.getInstance().updateCallsNotification();
                    VoipCallStatusActivity.this.sendMessage(new CompletionInfo(true, true, CompletionInfo.CALL_ENDED_BY_SYSTEM, 0, 0, null, true));
                }
                syncCallState();
            } else if (msg.what == VoipCallUtils.voip_call_update_duration) {
                refreshCallTimer();
                return;
            } else if (msg.what == UI_UPDATE_CALL_CONTROL) {
                updateCallControls();
                return;
            } else if (msg.what == UI_UPDATE_AUDIO_STATE) {
                if (msg.obj == null) {
                    return;
                }
                // Replaces the cached snapshot so that updateCallControls, and later mute clicks,
                // read the new route and mute flags.
                audioState = (AudioState) msg.obj;
                MarketLog.i(LOG_TAG,  " UIMessageHandler voip_call_update_audio : " + (String.valueOf(audioState) != null ? audioState.toString() : ""));
                updateCallControls();
                return;
            } else if (msg.what == VoipCallUtils.voip_call_consistency_check) {
                checkConsistency();
                return;
            } else if (msg.what == VoipCallUtils.voip_call_lock_screen) {
                MarketLog.d(LOG_TAG,  " UIMessageHandler sf_lock_screen");
                lockScreen(ProximityUtils.PROXIMITY_DIM_NO_SENSOR);
                return;
            } else if (msg.what == VoipCallUtils.voip_call_unlock_screen) {
                MarketLog.d(LOG_TAG,  " UIMessageHandler sf_unlock_screen");
                unlockScreen(ProximityUtils.PROXIMITY_DIM_NO_SENSOR);
                return;
            } else if (msg.what == UI_UPDATE_ORIENTATION) {
                deviceOrientation = msg.arg1;
                MarketLog.w(LOG_TAG, "voip_call_update_orientation orientation = "+deviceOrientation);
                refreshVideoRotation();
                return;
            } else if (msg.what == UI_UPDATE_VIDEO_VIEW) {
                return;
            } else if (msg.what == UI_UPDATE_VIDEO_DATA) {
                // arg1 is the 0 or 1 orientation class queued by the detector or by
                // refreshCallTimer.
                int screenOrientation  = msg.arg1;
                if (PBXProxy.getInstance() != null && PBXProxy.getInstance().getCurrentCallInfo() != null) {
                    PBXProxy.getInstance().notifyScreenOrientationChanged(PBXProxy.getInstance().getCurrentCallId(), screenOrientation);
                }
                return;
            } else if (msg.what == UI_UPDATE_CALL_INFO) {
                syncCallState();
            } else if (msg.what == UI_SHOW_NETWORK_RECORD_TIPS) {
                try {
                    // A message without obj throws here, and the catch turns that into no toast.
                    String tip = msg.obj.toString();
                    Toast.makeText(VoipCallStatusActivity.this, tip, Toast.LENGTH_SHORT).show();
                } catch (Exception ex) {
                }
            } else if (msg.what == UI_START_CONTACT_PROGRESS) {
                // Arrives 200 ms after updateCallControls sees an outgoing call connecting or
                // early. It keeps the keypad disabled and starts the wave animation.
                dialpadButton.setEnabled(false);
                dialpadButton.updateEnableState(false);

                if (waveImageView == null) {
                    return;
                } else {
                    waveImageView.start();
                    waveImageView.setVisibility(View.VISIBLE);
                    topSpaceView.setVisibility(View.VISIBLE);
                    topSpaceView2.setVisibility((View.VISIBLE));
                }
            } else if (msg.what == UI_SHOW_RECORD_TOAST_TIPS) {
                if (recordStatusLayout != null) {
                    // Start and stop results show the tip for 1.5 s. The slow-connection tip
                    // returns early with its own 5-second hide, so it does not also get the
                    // 1.5-second one.
                    switch (msg.arg1) {
                        case VoipCallUtils.RECORD_STATUS_START_SUCCESS:
                            recordStatusImageView.setVisibility(View.GONE);
                            recordStatusTextView.setText(findRes.string("easiio_voip_start_recording"));
                            break;

                        case VoipCallUtils.RECORD_STATUS_START_FAILED:
                            recordStatusImageView.setVisibility(View.GONE);
                            recordStatusTextView.setText(findRes.string("easiio_voip_start_recording_failed"));
                            break;
                        case VoipCallUtils.RECORD_STATUS_STOP_SUCCESS:
                            recordStatusImageView.setVisibility(View.VISIBLE);
                            recordStatusImageView.setImageResource(findRes.drawable("easiio_voip_record_save_successfully"));
                            recordStatusTextView.setText(findRes.string("easiio_voip_save_record_success"));
                            break;
                        case VoipCallUtils.RECORD_STATUS_STOP_FAILED:
                            recordStatusImageView.setVisibility(View.VISIBLE);
                            recordStatusImageView.setImageResource(findRes.drawable("easiio_voip_record_save_failure"));
                            recordStatusTextView.setText(findRes.string("easiio_voip_save_record_failed"));
                            break;
                        case VoipCallUtils.SHOW_CONNECTING_TIPS:
                            recordStatusLayout.setVisibility(View.VISIBLE);
                            recordStatusImageView.setVisibility(View.GONE);
                            recordStatusTextView.setText(findRes.string("easiio_voip_call_connecting_too_long"));
                            postUiMessageDelayed(UI_HIDE_RECORD_TOAST_TIPS, 0, 0, 5000);
                            return;
                        default:
                            break;
                    }

                    recordStatusLayout.setVisibility(View.VISIBLE);
                    postUiMessageDelayed(UI_HIDE_RECORD_TOAST_TIPS, 0, 0, 1500);
                }
                return;
            } else if (msg.what == UI_HIDE_RECORD_TOAST_TIPS) {
                if (recordStatusLayout != null) {
                    recordStatusLayout.setVisibility(View.GONE);
                }

                return;
            } else if (msg.what == Unity3D_Call_Stop) {
                if (extraOverlayView != null) {
                    extraOverlayView.setVisibility(View.VISIBLE);
                }
                return;
            }
        }

    }

    private void refreshVideoRotation() {
    }

    private void unlockScreen(int lockMode) {
        if (this.proximityUtils != null) {
            this.proximityUtils.unlockScreen(lockMode);
        }
    }

    /**
     * Carries the delayed finish from finishActivity as what 2. If the activity is already
     * finishing by then, the message is ignored.
     */
    private final class FinishHandler extends Handler {
        FinishHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    if (!isFinishing()) {
                        finish();
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MarketLog.i(LOG_TAG,  "onCreate(): starting...");
        // A restored instance finishes at once, so the screen is only ever built from a fresh
        // intent.
        if (savedInstanceState != null) {
            MarketLog.i(LOG_TAG,  "onCreate(): Activity re-creation forbidden; FINISH");
            finish();
            return;
        }

        this.currentUserId =  EasiioApplication.getCurrentPBXUserId();
        this.findRes = FindRes.getInstance(EasiioApplication.getContextEasiio());
        // Listener callbacks that arrive before the handlers are created further down are dropped
        // by the null checks in the post helpers.
        PBXProxy.getInstance().setVoipCallStateChangeListener(this);
        this.audioState = PBXProxy.getInstance().getAudioState();
        this.firstResume = true;
        if (getIntent() == null) {
            MarketLog.e(LOG_TAG,  "onCreate getIntent is null.");
            finish();
            return;
        }
        String toNumber = getIntent().getStringExtra("com.pritedex.android.extra.EXTRA_VOIP_CALL_TO_NUMBER");
        String toName = getIntent().getStringExtra("com.pritedex.android.extra.EXTRA_VOIP_CALL_TO_NAME");
        // The video extra is 1 for a video call; any other value, or a missing extra, means audio
        // only.
        this.hasVideo = getIntent().getIntExtra("com.pritedex.android.extra.EXTRA_VOIP_HAS_VIDEO", 0) == 1;
        MarketLog.i(LOG_TAG,  "onCreate(): to_number: " + toNumber + " ,to_name: " + toName);

        // Must be called before setContentView() in buildLayout(), or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // buildLayout runs first because initDialpadPopup, acquireResources and the handlers all
        // read the views it binds.
        buildLayout(toNumber, toName);
        initDialpadPopup();
        initPlaceholder();

        // onDestroy() clears it along with the lock-screen flags.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setDefaultKeyMode(DEFAULT_KEYS_DISABLE);

        // From here on the post helpers deliver messages instead of dropping them.
        this.finishHandler = new FinishHandler();
        this.uiUpdateHandler = new UiUpdateHandler();

        // Route starts as internal until the first audio state reaches updateCallControls.
        this.speakerRouteState = ROUTE_INTERNAL;
        acquireResources();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);  // should screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD); // dismiss the keyguard
        // First queued message: UI_UPDATE_CALL_SYNC_STATE draws the current call, or ends the
        // screen if there is none.
        postUiMessage(UI_UPDATE_CALL_SYNC_STATE, 0, 0);
        // A missing microphone permission is only logged, and the call screen carries on.
        if (!PermissionUtils.hasMICPermission(this)) {
            MarketLog.w(LOG_TAG, "mackcall : RECORD_AUDIO permission denied!");
        }

        MarketLog.i(LOG_TAG,  "onCreate end...");
    }

    /**
     * Dismisses an open keypad popup, which lives in its own window, and stops the wave animation
     * and ringing. It then releases the wake lock and proximity handling and clears the window
     * flags set in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        MarketLog.i(LOG_TAG,  "onDestroy is starting...");

        if (this.dialpadPopupWindow != null && this.dialpadPopupWindow.isShowing()) {
            this.dialpadPopupWindow.dismiss();
        }

        if (this.waveImageView != null) {
            this.waveImageView.stop();
            this.waveImageView.setVisibility(View.GONE);
            topSpaceView.setVisibility(View.GONE);
            topSpaceView2.setVisibility(View.GONE);
            this.photoImageView.clearAnimation();
        }

        try {
            PBXProxy.getInstance().ringStop("client");
        } catch (Exception e) {
            MarketLog.e(LOG_TAG,  "unbind service failed.");
        }

        releaseResources();

        try {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        } catch (Exception ex) {

        }

    }

    /**
     * Shows the view that PBXProxy.showVoipVmView manages and stops orientation tracking. Pending
     * timer and consistency ticks are cancelled so neither runs while paused, and a live video
     * call stops sending video. onResume undoes each step.
     */
    @Override
    public void onPause() {
        super.onPause();

        MarketLog.i(LOG_TAG,  "onPause is starting... ");
        PBXProxy.getInstance().showVoipVmView();
        if(orientationDetector != null) {
            orientationDetector.disable();
        }

        if (this.uiUpdateHandler != null) {
            try {
                this.uiUpdateHandler.removeMessages(VoipCallUtils.voip_call_update_duration);
            } catch (Throwable e) {
            }

            try {
                this.uiUpdateHandler.removeMessages(VoipCallUtils.voip_call_consistency_check);
            } catch (Throwable e) {
            }
        }

        if(hasVideo) {
            try {
                CallInfo callInfo = PBXProxy.getInstance().getCurrentCallInfo();
                if(callInfo.isAlive()) {
                    PBXProxy.getInstance().stopSendVideo(PBXProxy.getInstance().getCurrentCallId());
                }

            } catch (Exception ex) {
            }
        }
    }

    /**
     * Hides that PBXProxy view again and restarts orientation tracking. The one-second tick starts
     * after a second, and video sending restarts on every resume except the first.
     */
    @Override
    public void onResume() {
        super.onResume();

        MarketLog.i(LOG_TAG,  "onResume is starting... ");
        PBXProxy.getInstance().hideVoipVmView();

        if (orientationDetector != null) {
            orientationDetector.enable();
        }

        if (this.uiUpdateHandler != null) {
            try {
                Message msg = this.uiUpdateHandler.obtainMessage(VoipCallUtils.voip_call_update_duration, VoipCallUtils.voip_call_update_duration, 0);
                this.uiUpdateHandler.sendMessageDelayed(msg, 1000L);
            } catch (Throwable err) {
                MarketLog.w(LOG_TAG,  "onResume() send msg error " + err.toString());
            }

            try {
                Message msg2 = this.uiUpdateHandler.obtainMessage(VoipCallUtils.voip_call_consistency_check, VoipCallUtils.voip_call_consistency_check, 0);
                // The first consistency check runs 15 s after resume. checkConsistency() then
                // re-arms itself every 15 s while a call is alive.
                this.uiUpdateHandler.sendMessageDelayed(msg2, 15000L);
            } catch (Throwable err2) {
                MarketLog.w(LOG_TAG,  "onResume() send cc msg error " + err2.toString());
            }
        }

        if(hasVideo && !firstResume) {
            try {
                PBXProxy.getInstance().startSendVideo(PBXProxy.getInstance().getCurrentCallId());
            } catch (Exception ex) {

            }
        }
        firstResume = false;
    }

    @Override
    public void on_audio_route_changed(AudioState audiostate) {
        // Like the other listener callbacks, this only posts a message. The AudioState travels in
        // obj and replaces audioState on the main thread.
        postUiMessageWithObject(UI_UPDATE_AUDIO_STATE, 0, audiostate);
        MarketLog.w(LOG_TAG,  "sf_update_call_state on_audio_route_changed():");
    }

    @Override
    public void on_hangup_reason(int reas) {
        // Wraps the reason code in a CompletionInfo, in the argument position the other call sites
        // use for the CALL_ENDED_BY_ constants, and queues it for handleCompletion.
        sendMessage(new CompletionInfo(true, true, reas, 0, 0, null, false));
        return;
    }

    @Override
    public void on_hold_call() {
    }

    @Override
    public void on_notify_call_state(int callid, String joinableState, String callState) {
        // Only joinableState reaches updateCallState(), which expects "confirmed",
        // "disconnected", "early" or "connecting". Other values change nothing.
        postUiMessageWithObject(UI_UPDATE_CALL_STATUS, 0, joinableState);
    }

    @Override
    public void on_receive_message(EasiioMessage message) {

    }

    @Override
    public void on_unhold_call() {
    }

    @Override
    public void on_update_call_control() {
        // Asks the handler to redraw the controls from the current CallInfo and audioState.
        postUiMessageWithObject(UI_UPDATE_CALL_CONTROL, 0, null);
        return;
    }

    @Override
    public void on_update_call_info() {
        // Asks the handler to redraw the contact header and controls through syncCallState.
        postUiMessageWithObject(UI_UPDATE_CALL_INFO, 0, null);
        return;
    }

    @Override
    public void on_update_orientation(int orientation) {
    }

    /**
     * Queues a completion for handleCompletion, with its error code in arg1 and the object itself
     * in obj. A null completion is queued too, but the handler skips it. Before onCreate creates
     * the handler, the call does nothing.
     */
    public void sendMessage(CompletionInfo completion) {
        if (this.uiUpdateHandler != null) {
            try {
                Message uim = Message.obtain(this.uiUpdateHandler, VoipCallUtils.voip_call_completion);
                uim.arg1 = completion != null ? completion.getErrorCode() : 0;
                uim.obj = completion;
                uim.sendToTarget();
                return;
            } catch (Throwable e) {
                return;
            }
        }
    }
}
