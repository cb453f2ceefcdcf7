/*
 * Plays a video in whatever installed app handles video/mp4, then closes itself. When the device
 * is off Wi-Fi it first shows a confirm/cancel dialog, and only the confirm button starts
 * playback. On Wi-Fi it plays at once.
 */
package com.sellelor.uc.activity.conf;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.sellelor.base.util.DialogHelper;
import com.sellelor.uc.R;
import com.sellelor.uc.base.util.NetworkUtil;

public class ConferenceTaskVideoActivity extends Activity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen never calls setContentView. It exists only to show this prompt or to launch
        // the player.
        if (!NetworkUtil.isWifiConnected(this)) {
            DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    //跳转到视频（tudo.mp4）的地址
                    playVideo();
                    finish();
                }
            };
            DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            };
            DialogHelper.showAlertWithButtonStyle("", getString(R.string.conf_room_no_wifi_play),
                    getString(R.string.common_confirm_btn_title), getString(R.string.common_cancel_btn_title),
                    R.color.dialog_complete_btn_blue_color, R.color.dialog_cancel_btn_color, this, confirmListener,
                    cancelListener, true);
        } else {
            playVideo();
            finish();
        }
    }

    private void playVideo() {
        Uri uri = Uri.parse("http://media.example/online/tudo.mp4");
        Intent it = new Intent(Intent.ACTION_VIEW);
        // Data and MIME type are set in one call so that apps registered for video/mp4 match the
        // intent; calling setData and setType separately would clear each other.
        it.setDataAndType(uri, "video/mp4");
        try {
            startActivity(it);
        } catch (ActivityNotFoundException e) {
            // No installed app can play the video; just close this screen.
        }
        finish();
    }
}
