/*
 * Lets the user pick the notification prompt sound from a list, playing each row as it is tapped.
 * onCreate binds the views, loads the raw sounds in Constants.RAW_LOCAL_RES_ARR into a SoundPool
 * keyed from 1, and pairs the R.array.sound_name and R.array.sound_id entries into Voice rows.
 * Only then does it read the incoming selection; this order matters because loadSelectedVoice's
 * default reads soundResIds, which loadVoices fills. The complete button stores the pick through
 * the settings manager and returns it as "extra_voice" with RESULT_OK. Back leaves without result
 * data.
 */
package com.sellelor.uc.activity.settings;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.log.LogUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 通知设置
 * 
 */
public class MsgNoticePromptActivity extends BaseActivity implements View.OnClickListener, ListView.OnItemClickListener {
    ListView listView;
    TextView titleText;
    ImageView backButton;
    ImageView selectedCheck;
    Button completeButton;
    private VoiceAdapter adapter;
    private Context context;
    List<Voice> voices;
    SoundPool soundPool;
    SparseIntArray soundIds;
    /**
     * Holds a value from R.array.sound_id, not a list position; getView marks the row whose
     * Voice.soundId equals it.
     */
    int selectedVoice;
    /**
     * Filled by loadVoices; onItemClick and loadSelectedVoice index it, so both depend on
     * loadVoices having run.
     */
    int[] soundResIds;
    private LayoutInflater inflater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_voice_list);
        context = this;
        initViews();

        // 初始化声音
        initSoundPool();
        // 加载准备好的声音列表
        loadVoices();
        // 加载已选择的声音
        loadSelectedVoice();
    }

    private void initViews() {
        titleText = (TextView) findViewById(R.id.common_title_tv);
        backButton = (ImageView) findViewById(R.id.common_back_btn);
        backButton.setVisibility(View.VISIBLE);
        completeButton = (Button) findViewById(R.id.common_complete_btn);
        completeButton.setVisibility(View.VISIBLE);

        listView = (ListView) findViewById(R.id.list);
        selectedCheck = (ImageView) findViewById(R.id.common_prompt_sel);

        titleText.setText(R.string.setting_base_notice_message_prompt);

        // 设置监听
        backButton.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        completeButton.setOnClickListener(this);
    }

    private void loadSelectedVoice() {
        // With no "extra_voice" extra, the first configured sound id is selected.
        selectedVoice = getIntent().getIntExtra("extra_voice", soundResIds[0]);
    }

    /**
     * load voices from the configured sound name and sound id arrays
     * 
     */
    private void loadVoices() {
        String[] names = getResources().getStringArray(R.array.sound_name);
        soundResIds = context.getResources().getIntArray(R.array.sound_id);
        voices = new ArrayList<Voice>();

        // The loop runs over names.length, so sound_id needs at least as many entries as
        // sound_name. Row i pairs name i with sound id i.
        for (int i = 0, length = names.length; i < length; ++i) {
            Voice v = new Voice();
            v.soundId = soundResIds[i];
            v.name = names[i];
            voices.add(v);
        }

        // 通知adapter去显示
        if (voices != null) {
            adapter = new VoiceAdapter(context, voices);
            listView.setAdapter(adapter);
        }
        listView.setOnItemClickListener(this);

        backButton.setOnClickListener(this);
    }

    private void initSoundPool() {
        // Up to 10 streams may play at once, all on the music stream.
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        soundIds = new SparseIntArray();
        // Keys start at 1, so the first raw resource is key 1; onItemClick passes position + 1 to
        // match.
        int id = 1;
        for (int rawResId : Constants.RAW_LOCAL_RES_ARR) {
            soundIds.put(id++, soundPool.load(this, rawResId, 1));
        }
    }

    private void playSound(int position, int loop) {
        AudioManager mgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Volume follows the music stream's current level: at level 6 of a maximum of 15, both
        // channels play at 0.4.
        float streamVolume = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
        // 获取系统最大音量
        float streamMaxVolume = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // 计算
        float volume = streamVolume / streamMaxVolume;
        // Priority 1, loop count as passed (0 plays once), normal rate 1.0.
        soundPool.play(soundIds.get(position), volume, volume, 1, loop, 1.0f);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_back_btn:
                onBackPressed();
                break;
            case R.id.common_complete_btn:
                saveAndFinish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        LogUtil.info("MsgNoticePromptActivity", "onDestroy");
        if (soundPool != null) {
            // Releasing frees the loaded sounds; the fields are nulled afterwards so the finished
            // activity no longer holds them.
            soundPool.release();
        }
        soundPool = null;
        soundIds = null;
        listView = null;
        context = null;
        super.onDestroy();
    }

    public void saveAndFinish() {
        // The pick is stored here, before being returned, so the saved setting does not depend on
        // the caller handling the result.
        AppFactory.getSettingsManager().setSoundType(selectedVoice);
        setResult(RESULT_OK, new Intent().putExtra("extra_voice", selectedVoice));
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LogUtil.debug("MsgNoticePromptActivity", "onItemClick->view.id = %d, position = %d, id = %d", view.getId(), position, id);
        // The row at position 0 plays SoundPool key 1, the first raw resource.
        playSound(position + 1, 0);
        // The selection becomes the row's sound id. Redrawing moves the check mark to the row
        // whose soundId now equals it.
        selectedVoice = soundResIds[position];
        LogUtil.debug("MsgNoticePromptActivity", "--selectedVoiceInt= %s", selectedVoice);
        adapter.notifyDataSetChanged();
    }

    public class VoiceAdapter extends BaseAdapter {
        /**
         * Only ever set to false, so getView always takes the comparison branch.
         */
        private boolean checksHidden = false;
        private List<Voice> voices;

        class ViewHolder {
            TextView nameText;
            ImageView checkIcon;
        }

        public VoiceAdapter(Context context, List<Voice> voices) {
            // Writes the activity's inflater field, which getView uses to build rows.
            inflater = LayoutInflater.from(context);
            this.voices = voices;
            checksHidden = false;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public int getCount() {
            return voices.size();
        }

        @Override
        public Object getItem(int position) {
            return voices.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LogUtil.debug("MsgNoticePromptActivity", "getView->position = %d", position);

            LinearLayout layout = (LinearLayout) convertView;
            ViewHolder vh;

            // A new row is inflated and its two child views are cached in its tag. A recycled row
            // reuses the cached views, so the child lookups run once per row view.
            if (layout == null) {
                vh = new ViewHolder();
                layout = (LinearLayout) inflater.inflate(R.layout.setting_notice_message_prompt, null);
                vh.nameText = (TextView) layout.findViewById(R.id.settings_sound_name_tv);
                vh.checkIcon = (ImageView) layout.findViewById(R.id.settings_sound_check_btn);
                layout.setTag(vh);
            } else {
                vh = (ViewHolder) layout.getTag();
            }

            Voice voice = (Voice) getItem(position);
            vh.nameText.setText(voice.name);
            if (checksHidden) {
                vh.checkIcon.setVisibility(View.GONE);
            } else {
                // Exactly the rows whose soundId matches selectedVoice show the check; all others
                // hide it, which also clears stale checks on recycled rows.
                if (selectedVoice == voice.soundId) {
                    vh.checkIcon.setVisibility(View.VISIBLE);
                } else {
                    vh.checkIcon.setVisibility(View.GONE);
                }
            }
            return layout;
        }
    }

    /**
     * Pairs one display name with one sound id from the resource arrays.
     */
    public class Voice implements Serializable {
        private static final long serialVersionUID = 6174546517729742347L;
        public int soundId;
        public String name;
    }

}
