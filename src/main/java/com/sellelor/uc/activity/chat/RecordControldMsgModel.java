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

/**
 * Activity with two circular progress views. The download image and the record button each start a
 * CircleProgressTask, and the record button toggles between play and stop.
 */
public class RecordControldMsgModel extends BaseActivity implements View.OnClickListener {
    private static String tag = RecordControldMsgModel.class.getSimpleName();
    private ImageButton recordCtrlImg;
    private ImageView downloadImg;
    private CircleProgressView cRecordProgress;
    private CircleProgressView cDownloadProgress;
    /**
     * Shared by every CircleProgressTask. It is advanced on the task's background thread and
     * written on the UI thread by the stop branch and reset().
     */
    private int curProgress = 0;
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
        recordCtrlImg.setOnClickListener(this);
        downloadImg.setOnClickListener(this);
    }

    @SuppressLint("NewApi")
	@Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.download_document_img:{
                Toast.makeText(getApplicationContext(), "Starting Downloading", Toast.LENGTH_SHORT).show();
                new CircleProgressTask(cDownloadProgress).execute();
                break;
            }
            case R.id.record_ctrl_img:{
                CircleProgressTask recordTask = new CircleProgressTask(cRecordProgress);
                if (recordState == 0){
                    Log.i(tag, "click record play, progress: "+curProgress);
                    // The state flips before the task starts, so a second tap while it runs takes
                    // the stop branch.
                    recordState = 1;
                    recordCtrlImg.setImageDrawable(getResources().getDrawable(R.drawable.chat_context_record_stop));
                    Toast.makeText(getApplicationContext(), "record play", Toast.LENGTH_SHORT).show();
                    recordTask.execute();
                }else{
                    Log.i(tag, "stop recording....");
                    recordCtrlImg.setImageDrawable(getResources().getDrawable(R.drawable.chat_context_record_play));
                    // Pushing progress to 100 makes the running loop add 3 once more (103) and
                    // then exit. onPostExecute then restores the play icon and sets progress back
                    // to 0.
                    curProgress = 100;
                    recordState = 0;
                }
                break;
            }
        }
    }

    @SuppressLint("NewApi")
	private void reset(){
        recordCtrlImg.setImageDrawable(getResources().getDrawable(R.drawable.chat_context_record_play));
        curProgress =0;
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

        public CircleProgressTask(CircleProgressView circleView){
            this.circleView = circleView;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Starting from 0 this publishes 3, 6, ..., 99, 102. That is 34 updates 100 ms apart,
            // about 3.4 s in all.
            while (curProgress<=100){
                curProgress +=3;
                Log.i(tag, "progress: "+curProgress);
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
            // Runs on the UI thread, so the view can be touched here.
            circleView.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The task has ended, so clear the playing state before reset() puts progress back at
            // 0 for the next play.
            recordState = 0;
            Log.i(tag, "PostExecute...");
            reset();
        }
    }
}
