/*
 * Handles voice-message files: mapping a download URL to a local .amr path in the voice directory,
 * downloading and deleting those files, recording AMR-NB audio from the microphone, reading
 * duration and size, and playing short prompt sounds. Local paths follow one rule: voice dir, plus
 * the name taken from the URL, plus .amr. The static sLastPool keeps only the latest prompt's
 * SoundPool; each new prompt releases the one before.
 */
package com.sellelor.uc.base.util;

import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.media.SoundPool;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.base.common.DirectoryManager;
import com.sellelor.uc.base.file.FileTransportFS;
import com.sellelor.uc.base.file.FileTransportManager;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.thrift.ChatMediaType;
import com.sellelor.uc.thrift.MediaContent;

import java.io.File;

public class VoiceUtil {
	private static final String TAG = "VoiceUtil";

	/**
	 * Null-safe and swallows errors so it can run in finally blocks without hiding the real
	 * result.
	 */
	private static void releaseRetriever(MediaMetadataRetriever retriever) {
		if (retriever == null) {
			return;
		}
		try {
			retriever.release();
		} catch (Exception e) {
			LogUtil.debug(TAG, "releaseRetriever->exception: %s", e.getMessage());
		}
	}

	private static SoundPool sLastPool;

	/**
	 * Synchronized so two prompts at once cannot both release the same pool or lose one; releasing
	 * also stops any sound the old pool is still playing.
	 */
	private static synchronized void releaseLastPool(SoundPool next) {
		if (sLastPool != null) {
			sLastPool.release();
		}
		sLastPool = next;
	}

	private VoiceUtil() {
	}

	/**
	 * 删除语音文件
	 * 
	 * @param url
	 */
	public static void deleteVoiceFile(String url) {
		if (url == null) {
			return;
		}

		String filePath;
		if (url.startsWith("/")) {
			filePath = url;
			FileUtil.deleteFile(filePath);
		} else {
			filePath = DirectoryManager.getVoiceDir() + FileNameUtil.fromUrl(url) + ".amr";
		}
		FileUtil.deleteFile(filePath);
	}

	/**
	 * 下载语音文件
	 * 
	 * @param downUrl
	 * @param callBack
	 */
	public static void downloadVoiceFile(String downUrl, FileTransportFS.FSDownloadCallBack callBack) {
		// Returns without calling callBack when the URL gives no local name or the file already
		// exists, so callers get no notice in those cases.
		String voicePath = getVoiceLocalPath(downUrl);
		if (voicePath == null) {
			LogUtil.warn(TAG, "downloadVoiceFile->invalid param downUrl: %s", downUrl);
			return;
		}
		if (FileUtil.fileExists(voicePath)) {
			LogUtil.info(TAG, "downloadVoiceFile->file already exist of url: %s", downUrl);
			return;
		}
		// The transfer key is a random value from 0 to 9999, e.g. 0.4231 * 10000 truncates to
		// 4231.
		FileTransportManager.instance().fsDownload(downUrl, null, voicePath, (long) (Math.random() * 10000), callBack);
	}

	/**
	 * Without storage permission an empty MediaContent is returned; if metadata reading fails,
	 * null is returned instead.
	 */
	public static MediaContent getVoiceMediaContent(String media_down_url) {
		MediaContent voiceMedia = new MediaContent();
		if (!PermissionUtil.hasStoragePermission()) {
			return voiceMedia;
		}
		voiceMedia.media_type = ChatMediaType.MediaTypeAudio;
		voiceMedia.media_down_url = media_down_url;
		// Takes the text after the last separator: /sdcard/v/a.amr gives a.amr; with no separator
		// lastIndexOf is -1 and the whole string is kept.
		voiceMedia.media_filename = media_down_url.substring(media_down_url.lastIndexOf(File.separatorChar) + 1);

		voiceMedia.setMedia_durationIsSet(true);
		voiceMedia.setMedia_filesizeIsSet(true);
		// Looks the path up in MediaStore's external video table by its DATA column and uses the
		// first row's duration and size.
		String[] projection = { MediaStore.Video.Media.DURATION, MediaStore.Video.Media.SIZE };
		Cursor cursor = MyApplication.getInstance().getContentResolver()
				.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.MediaColumns.DATA + "=?",
						new String[] { media_down_url }, null);
		if (cursor != null && cursor.moveToFirst()) {
			LogUtil.debug(TAG, "queryMediaInfo from database");
			voiceMedia.media_duration = cursor.getInt(0);
			voiceMedia.media_filesize = (int) cursor.getLong(1);
			cursor.close();
		} else {
			if (cursor != null) {
				cursor.close();
			}
			LogUtil.debug(TAG, "cursor is null, will retrieve media...");

			// Fallback when MediaStore has no row: duration is read from the file itself and size
			// from the file system.
			MediaMetadataRetriever mediaRetriver = null;
			try {
				mediaRetriver = new MediaMetadataRetriever();
				mediaRetriver.setDataSource(media_down_url);
				String duration = mediaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
				voiceMedia.media_duration = StringUtil2.parseInt(duration);
				voiceMedia.media_filesize = (int) FileUtil.getFileSize(media_down_url);
			} catch (Exception e) {
				LogUtil.debug(TAG, "error retrieve media... %s", e.getMessage());
				return null;
			} finally {
				releaseRetriever(mediaRetriver);
			}

		}

		LogUtil.debug(TAG, "mediaRetriever->duration = %d, filesize = %d", voiceMedia.media_duration,
				voiceMedia.media_filesize);

		// Duration comes in milliseconds and becomes whole seconds, with at least 1: 3500 gives 3,
		// 800 or 0 gives 1.
		if (voiceMedia.media_duration <= 1000) {
			voiceMedia.media_duration = 1;
		} else {
			voiceMedia.media_duration /= 1000;
		}

		return voiceMedia;
	}

	/**
	 * 开始录音
	 * 
	 * @param outputPath
	 * @param onInfoListener
	 * @return
	 */
	public static MediaRecorder startRecording(String outputPath, MediaRecorder.OnInfoListener onInfoListener) {
		MediaRecorder mediaRecorder = new MediaRecorder();
		try {
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mediaRecorder.setOnInfoListener(onInfoListener);
			mediaRecorder.setOutputFile(outputPath);
			LogUtil.info(TAG, "start voice recording");
			mediaRecorder.prepare();
			mediaRecorder.start();
		} catch (Exception e) {
			LogUtil.warn(TAG, "startRecording->exception: %s", e);
			mediaRecorder.release();
			mediaRecorder = null;
		}

		return mediaRecorder;
	}

	/**
	 * 停止录音
	 * 
	 * @param recorder
	 * @param outputPath
	 */
	public static void stopRecording(MediaRecorder recorder, String outputPath) {
		// 回收MediaRecorder的后台资源
		LogUtil.info(TAG, "stop voice recording");
		if (recorder != null) {
			try {
				recorder.stop();
			} catch (RuntimeException ex) {
				LogUtil.debug(TAG, "stopRecording->exception: %s", ex.getMessage());
				FileUtil.deleteFile(outputPath);
			}
			recorder.release();
		}
	}

  /**
   * 获取语音文件播放时长
   * @param voicePath
   * @return
     */
  public static int getVoiceDuration(String voicePath){
    if(voicePath == null || voicePath.isEmpty())
      return 0;

    MediaMetadataRetriever mediaRetriver = null;
    try{
      mediaRetriver = new MediaMetadataRetriever();
      mediaRetriver.setDataSource(voicePath);
      String duration = mediaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
      return StringUtil2.parseInt(duration);
    }catch (Exception e){
      LogUtil.error(TAG, "getVoiceDuration exception: " + e);
    }finally {
      releaseRetriever(mediaRetriver);
    }


    return 0;
  }

	/**
	 * 播放短提示音
	 * 
	 * @param context
	 * @param resId
	 * @param isSpeaker
	 */
	public static void playShortPrompt(Context context, int resId, boolean isSpeaker) {
		// isSpeaker picks the voice-call stream, otherwise the ring stream; the pool holds at most
		// 2 streams.
		int streamType = isSpeaker ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_RING;
		final SoundPool mSoundPool = new SoundPool(2, streamType, 0);
		// Kept in sLastPool so the pool stays referenced until the next prompt replaces it.
		releaseLastPool(mSoundPool);
		mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool soundPool, int soundID, int status) {
				LogUtil.info(TAG, "onLoadComplete->sampleId = %d, status = %d", soundID, status);
				AudioManager mgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
				// Volume is the ring stream's current level over its maximum, whichever stream was
				// chosen: level 5 of 7 plays at about 0.71.
				float maxVolume = mgr.getStreamMaxVolume(AudioManager.STREAM_RING);
				float currentVolume = (float) mgr.getStreamVolume(AudioManager.STREAM_RING);
				float volume = currentVolume / maxVolume;
				soundPool.play(soundID, volume, volume, 1, 0, 1.0f);
			}
		});

		try {
			int soundID = mSoundPool.load(context, resId, 1);
			LogUtil.debug(TAG, "playShortPrompt->soundID = %d", soundID);
		} catch (Exception e) {
			LogUtil.warn(TAG, "playShortPrompt->exception:", e.getMessage());
		}
	}

	/**
	 * 获取语音文件的本地地址
	 * 
	 * @param downUrl
	 * @return 本地路径
	 */
	public static String getVoiceLocalPath(String downUrl) {
		// Returns null when no file name can be taken from the URL.
		String voiceName = FileNameUtil.fromUrl(downUrl);
		if (!TextUtils.isEmpty(voiceName)) {
			return DirectoryManager.getVoiceDir() + voiceName + ".amr";
		} else {
			LogUtil.warn(TAG, "getVoiceLocalPath->invalid param of downUrl is null");
			return null;
		}
	}
}
