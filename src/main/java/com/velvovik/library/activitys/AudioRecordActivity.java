/*
 * Screen that records audio with start, pause, resume, finish and cancel, showing a waveform and a
 * running hh:mm:ss clock. The launching intent supplies the folder to save into and the names
 * already used there. recordState moves between idle (1), recording (2) and paused (3) as onClick
 * dispatches to startRecording, pauseRecording and resumeRecording. On finish, a dialog asks for a
 * name, renames the recorded file into that folder and returns its path as the activity result.
 * Cancel deletes the recording and returns to idle, and exit resets the recorder and closes the
 * screen.
 */
package com.velvovik.library.activitys;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvovik.library.ResourceIds;
import com.velvovik.library.dialog.AlertDialogBuilder;
import com.velvovik.library.util.AppInfo2;
import com.velvovik.library.util.AudioRecorder;
import com.velvovik.library.views.WaveformView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class AudioRecordActivity extends BaseActivity implements View.OnClickListener {

    private Chronometer chronometer;
    private ImageView startButton, finishButton, cancelButton;
    private WaveformView waveformView;
    private AudioRecorder recorder;
    private Dialog saveDialog, exitDialog;

    private String rootPath = null;
    private ArrayList<String> fileNames = new ArrayList<>();
    private File audioFile;

    /**
     * Holds chronometer base minus now at the moment of pausing, a non-positive offset that
     * resumeRecording adds back to the current time.
     */
    private long pausedElapsed = 0;
    /**
     * Transitions happen only in onClick, the save dialog, the cancel dialog and a failed start.
     */
    private int recordState = 1;//1 normal 2 recording 3 pause

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.LayoutIds.yk_activity_audio_record);

        // Sets up the chronometer with a tick listener that formats elapsed time as hh:mm:ss.
        isMultiSelect();
        // Both extras are expected: rootPath is the target folder for the rename and fileNames is
        // searched for duplicate names in the save dialog.
        releaseThumbnailLoaders();
        setTitle(getString(ResourceIds.StringIds.audio_record));

        // Buttons are wired now only if RECORD_AUDIO is already granted; otherwise
        // onRequestPermissionsResult with code 122 wires them after the user grants it.
        if (AppInfo2.checkPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 122)) {
            initButtons();
        }
        // Each batch of samples from the recorder is pushed into the waveform view.
        recorder = new AudioRecorder(new AudioRecorder.SamplesListener() {
            @Override
            public void onSamples(short[] samples) {
                waveformView.setSamples(samples);
            }
        });
    }

    //初始化chronometer
    private void isMultiSelect() {
        chronometer = (Chronometer) findViewById(ResourceIds.ViewIds.audio_chronometer);
        chronometer.setText("00:00:00");
        chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                // Example: 3725000 ms gives h = 1, m = 125000 / 60000 = 2 and s = (125000 -
                // 120000) / 1000 = 5, shown as 01:02:05.
                long time = SystemClock.elapsedRealtime() - chronometer.getBase();
                int h = (int) (time / 3600000);
                int m = (int) (time - h * 3600000) / 60000;
                int s = (int) (time - h * 3600000 - m * 60000) / 1000;
                String t;
                // Values under 10 get a leading zero; hours of 100 or more print with all their
                // digits.
                t = (h < 10 ? "0" + h : h + "") + ":" + (m < 10 ? "0" + m : m + "") + ":" + (s < 10 ? "0" + s : s + "");
                chronometer.setText(t);
            }
        });
    }

    //恢复数据
    private void releaseThumbnailLoaders() {
        Intent intent = getIntent();
        rootPath = intent.getStringExtra("extra_aduio_root_path");
        fileNames = intent.getStringArrayListExtra("extra_audio_filename_list");
    }

    private void initButtons() {
        startButton = (ImageView) findViewById(ResourceIds.ViewIds.audio_start_iv);
        finishButton = (ImageView) findViewById(ResourceIds.ViewIds.audio_finish_iv);
        cancelButton = (ImageView) findViewById(ResourceIds.ViewIds.audio_cancel_iv);
        waveformView = (WaveformView) findViewById(ResourceIds.ViewIds.audio_waveformview);

        startButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 122:
                // Only the first result is checked because a single permission was requested.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initButtons();
                }
                break;
        }

    }

    @Override
    public void onClick(View v) {
        // The start button toggles the state: idle starts recording, recording pauses and paused
        // resumes.
        int id = v.getId();
        if (id == ResourceIds.ViewIds.audio_start_iv) {
            if (recordState == 1) {
                recordState = 2;
                startRecording();
            } else if (recordState == 2) {
                pauseRecording();
                recordState = 3;
            } else if (recordState == 3) {
                resumeRecording();
                recordState = 2;
            }

        } else if (id == ResourceIds.ViewIds.audio_finish_iv) {
            //结束录音

            if (recordState == 2 || recordState == 3) {

                // Finishing while recording pauses first; a recording that is already paused is
                // left as it is.
                if (recorder.isRecording()) {
                    pauseRecording();
                }
                showSaveDialog();
                // Forced to paused, so that after the dialog closes the start button resumes
                // rather than starting a new recording.
                recordState = 3;
            }

        } else if (id == ResourceIds.ViewIds.audio_cancel_iv) {
            if (recordState == 2 || recordState == 3) {
                showCancelDialog();
            }
        }
    }

    //开始录音
    private void startRecording() {
        startButton.setImageResource(ResourceIds.DrawableIds.ic_audio_pause);
        waveformView.setVisibility(View.VISIBLE);

        // The recorder writes into the folder given by the intent.
        recorder.setOutputPath(rootPath);
        try {
            recorder.start();
        } catch (IOException e) {
            // When starting fails, the button and waveform go back to idle and recordState returns
            // to 1, undoing the 2 that onClick set.
            e.printStackTrace();
            startButton.setImageResource(ResourceIds.DrawableIds.ic_audio_play);
            waveformView.setVisibility(View.GONE);
            recordState = 1;
            return;
        }

        // Setting the base to now makes the clock count from 00:00:00.
        chronometer.setBase(SystemClock.elapsedRealtime());
        chronometer.start();
    }

    //暂停录音
    private void pauseRecording() {
        if (recorder != null) {

            // Example: a base of 10000 and a current time of 40000 store -30000, that is 30
            // seconds recorded.
            pausedElapsed = chronometer.getBase() - SystemClock.elapsedRealtime();
            chronometer.stop();

            startButton.setImageResource(ResourceIds.DrawableIds.ic_audio_play);
            recorder.pause();
        }
    }

    private void showSaveDialog() {
        View view = getLayoutInflater().inflate(ResourceIds.LayoutIds.alert_dialog_edit_with_check, null);
        final EditText editText = (EditText) view.findViewById(ResourceIds.ViewIds.dialog_edit);
        // The name field starts with the recorder's own file name.
        editText.setText(recorder.getFileName());
        final TextView checkView = (TextView) view.findViewById(ResourceIds.ViewIds.dialog_check);
        AlertDialogBuilder builder = AlertDialogBuilder.create(this);
        builder.setTitleText(getString(ResourceIds.StringIds.name_file))
                .setCustomView(view);
        builder.setCancelableOutside(false);
        // Auto-dismiss is off so validation errors keep the dialog open; the positive listener
        // dismisses it itself once the rename succeeds.
        builder.setAutoDismiss(false);

        builder.setNegativeListener(new AlertDialogBuilder.ButtonListener() {
            @Override
            public void onButtonPressed(DialogInterface dialog) {

            }
        }).setPositiveListener(new AlertDialogBuilder.ButtonListener() {
            @Override
            public void onButtonPressed(DialogInterface dialog) {

                // The recorder's current file is kept in audioFile for the rename below.
                if (recorder.getFile() != null) {
                    audioFile = recorder.getFile();
                }
                String fileName = editText.getText().toString();

                // A name made only of whitespace is rejected.
                if (TextUtils.isEmpty(fileName.trim())) {
                    checkView.setVisibility(View.VISIBLE);
                    checkView.setText(ResourceIds.StringIds.name_invalid_file_name);
                    return;
                }

                // The extension is added before the duplicate check, so a typed name "memo" is
                // compared as "memo.mp3" against fileNames.
                fileName += ".mp3";
                int length = fileNames.size();
                for (int i = 0; i < length; i++) {
                    String name = fileNames.get(i);
                    if (name.equals(fileName)) {
                        checkView.setVisibility(View.VISIBLE);
                        checkView.setText(ResourceIds.StringIds.same_file_name_exist);
                        return;
                    }
                }
                File floder = new File(rootPath);
                //修改文件名
                File file = new File(floder, fileName);
                // Renaming is tried only if the folder and the recorded file both exist; a failed
                // renameTo shows the invalid-name message and keeps the dialog open.
                boolean renamed = !TextUtils.isEmpty(fileName) && floder.exists() && audioFile.exists()
                        && audioFile.renameTo(file);
                if (!renamed) {
                    checkView.setVisibility(View.VISIBLE);
                    checkView.setText(ResourceIds.StringIds.name_invalid_file_name);
                    return;
                }
                // The recorder is reset only after the file has been moved to its new name.
                recorder.reset();
                Intent backIntent = new Intent();
                // The caller receives the absolute path of the renamed file under
                // extra_audio_path.
                backIntent.putExtra("extra_audio_path", file.getAbsolutePath());
                setResult(Activity.RESULT_OK, backIntent);
                dialog.dismiss();
                finish();
            }
        });

        builder.setCancelableOutside(false);
        saveDialog = builder.build();
        saveDialog.show();
    }

    //继续录音
    private void resumeRecording() {
        // Adding the stored negative offset to now makes the clock continue from the paused time
        // instead of from zero.
        chronometer.setBase(SystemClock.elapsedRealtime() + pausedElapsed);
        chronometer.start();

        startButton.setImageResource(ResourceIds.DrawableIds.ic_audio_pause);
        recorder.resume();
    }

    private void showCancelDialog() {
        // Repeats the onClick check, so the dialog is shown only while recording or paused.
        if (recordState == 2 || recordState == 3) {
            AlertDialogBuilder builder = AlertDialogBuilder.create(this);
            builder.setTitleText(getString(ResourceIds.StringIds.tip))
                    .setContentText(getString(ResourceIds.StringIds.audio_dialog_message_cancel))
                    .setPositiveListener(new AlertDialogBuilder.ButtonListener() {
                        @Override
                        public void onButtonPressed(DialogInterface dialog) {
                            // Confirming deletes the recorded file, resets the clock and recorder,
                            // and returns the screen to idle.
                            File file = recorder.getFile();
                            if (file != null) {
                                String path = file.getAbsolutePath();
                                AppInfo2.deleteFile(path);
                            }
                            startButton.setImageResource(ResourceIds.DrawableIds.ic_audio_play);
                            chronometer.stop();
                            chronometer.setText("00:00:00");
                            recorder.reset();
                            recordState = 1;
                            waveformView.setVisibility(View.GONE);

                        }
                    })
                    .setNegativeListener(new AlertDialogBuilder.ButtonListener() {
                        @Override
                        public void onButtonPressed(DialogInterface dialog) {
                            dialog.dismiss();
                        }
                    });
            builder.build().show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar home button behaves like back: the exit dialog when a recorder exists,
        // finish otherwise.
        if (id == android.R.id.home) {
            if (recorder != null) {
                showExitDialog();
            } else {
                finish();
            }
        }
        return true;
    }

    //退出
    private void showExitDialog() {
        AlertDialogBuilder alertDialogBuilder = AlertDialogBuilder.create(this);
        alertDialogBuilder.setTitleText(getString(ResourceIds.StringIds.tip))
                .setContentText(getString(ResourceIds.StringIds.audio_dialog_message_exit))
                .setPositiveListener(new AlertDialogBuilder.ButtonListener() {
                    @Override
                    public void onButtonPressed(DialogInterface dialog) {
                        chronometer.stop();
                        recorder.reset();
                        finish();
                    }
                })
                .setNegativeListener(new AlertDialogBuilder.ButtonListener() {
                    @Override
                    public void onButtonPressed(DialogInterface dialog) {
                        // Cancelling the exit only marks the waveform view activated and closes
                        // the dialog; the recording state is untouched.
                        if (!waveformView.isActivated()) {
                            waveformView.setActivated(true);
                        }
                        dialog.dismiss();
                    }
                });

        exitDialog = alertDialogBuilder.build();
        exitDialog.show();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Whatever path the recorder still reports as its output is deleted when the screen is
        // destroyed.
        String outputPath = recorder.getOutputPath();
        if (outputPath != null) {
            AppInfo2.deleteFile(outputPath);
        }
    }

    @Override
    public void onBackPressed() {
        // The recorder is created in onCreate, so back normally leads to the exit dialog rather
        // than closing the screen directly.
        if (recorder != null) {
            showExitDialog();
        } else {
            super.onBackPressed();
        }
    }

}
