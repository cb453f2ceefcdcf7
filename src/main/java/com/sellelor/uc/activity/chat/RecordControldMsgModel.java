/*
 * Shows a record-playback control and a download control, each driving a CircleProgressView
 * through a CircleProgressTask that counts up from 0 in steps of 3 every 100 ms until it passes
 * 100. Clicks on either view reach onClick. The download image starts a fresh task on the download
 * ring. The record button either starts a new task on the record ring or cuts the current one
 * short. recordState and playTask are shared between onClick and the inner task, whose completion
 * on the UI thread clears recordState and restores the button icon through reset().
 */
package com.sellelor.uc.activity.chat;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.sellelor.library.im.widget.CircleProgressView;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;

public class RecordControldMsgModel extends BaseActivity implements View.OnClickListener {
    private static String tag = RecordControldMsgModel.class.getSimpleName();
    private ImageButton recordCtrlImg;
    private ImageView downloadImg;
    private CircleProgressView cRecordProgress;
    private CircleProgressView cDownloadProgress;
    private CircleProgressTask playTask; // the record play last started, which the stop branch ends
    private int recordState = 0; // 0: stop, 1: playing
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.record_msg_control_layout);
        initView();
    }

    private void initView(){
        recordCtrlImg = (ImageButton)findViewById(R.id.record_ctrl_img);
        downloadImg = (ImageView)findViewById(R.id.download_document_img);
        cRecordProgress = (CircleProgressView)findViewById(R.id.record_progress_bar);
        cDownloadProgress = (CircleProgressView)findViewById(R.id.download_progress_bar);
        // Both clickable views route to this activity's onClick, which tells them apart by view
        // id.
        recordCtrlImg.setOnClickListener(this);
        downloadImg.setOnClickListener(this);
    }

    @SuppressLint("NewApi")
	@Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.download_document_img:{
                Toast.makeText(getApplicationContext(), "Starting Downloading", Toast.LENGTH_SHORT).show();
                // A new task is built on every click because an AsyncTask instance can be executed
                // only once; each one starts its count from 0.
                new CircleProgressTask(cDownloadProgress).execute();
                break;
            }
            case R.id.record_ctrl_img:{
                CircleProgressTask recordTask = new CircleProgressTask(cRecordProgress);
                // A recordState of 0 means idle, so this branch starts playback and keeps the task
                // in playTask so the stop branch can reach it.
                if (recordState == 0){
                    Log.i(tag, "click record play, progress: "+recordTask.curProgress);
                    playTask = recordTask;
                    recordState = 1;
                    // The stop icon is shown before the task starts. It is reverted either by the
                    // stop branch or by reset() when the task finishes on its own.
                    recordCtrlImg.setImageDrawable(getResources().getDrawable(R.drawable.chat_context_record_stop));
                    Toast.makeText(getApplicationContext(), "record play", Toast.LENGTH_SHORT).show();
                    recordTask.execute();
                }else{
                    Log.i(tag, "stop recording....");
                    recordCtrlImg.setImageDrawable(getResources().getDrawable(R.drawable.chat_context_record_play));
                    // Pushing the play's progress to 100 makes its loop add 3 once more (103) and
                    // then exit. onPostExecute then restores the play icon; the next play is a new
                    // task that starts from 0.
                    playTask.curProgress = 100;
                    // The state is cleared here at once, and onPostExecute clears it again when
                    // the loop exits.
                    recordState = 0;
                }
                break;
            }
        }
    }

    @SuppressLint("NewApi")
	private void reset(){
        recordCtrlImg.setImageDrawable(getResources().getDrawable(R.drawable.chat_context_record_play));
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i(tag, "OnStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(tag, "onDestroy");
    }

    public class CircleProgressTask extends AsyncTask<Void, Integer, Void>{
        private CircleProgressView circleView;
        /**
         * This task's own progress. It is advanced on the background thread and written on the UI
         * thread by the stop branch.
         */
        private int curProgress = 0;

        public CircleProgressTask(CircleProgressView circleView){
            this.circleView = circleView;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // A full run goes 0, 3, …, 99, 102, and 102 fails the test, so it publishes 34 values
            // ending at 102 and takes about 3.4 seconds.
            while (curProgress<=100){
                curProgress +=3;
                Log.i(tag, "progress: "+curProgress);
                // publishProgress hands the value to onProgressUpdate, which runs on the UI
                // thread.
                publishProgress(curProgress);
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Each publishProgress call passes exactly one value, so values[0] is the latest
            // progress.
            circleView.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The record task has ended, so clear the playing state and let reset() restore the play
            // icon. A download's end leaves the record control alone.
            if (circleView != cRecordProgress) {
                return;
            }
            recordState = 0;
            Log.i(tag, "PostExecute...");
            reset();
        }
    }
}
