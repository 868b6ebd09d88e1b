/*
 * Handles taps on a voice message row: it plays the message's audio file from the recorder folder,
 * or starts a download of that file when it is not there yet. Play state lives in static fields,
 * so a tap on any row while a voice plays stops the playing instance instead of starting another.
 * Control runs from onClick to playVoice to showAnimation. When playback completes, stopPlayVoice
 * stops the animation, clears the flag and refreshes the adapter.
 */
package com.zaldarix.adapter.listener;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.zaldarix.internet.DownLoadAPI;
import com.zaldarix.model.FilePath;
import com.zaldarix.model.IMMessage;
import com.zaldarix.model.Upload;

import java.io.File;

public class VoicePlayClickListener implements View.OnClickListener {
	IMMessage message;
	ImageView imageView;
	ImageView iv_read_status;
	Activity activity;
	Upload upload;
	private BaseAdapter baseAdapter;
	/**
	 * Shared by every instance. It is set just before playback starts and cleared by stopPlayVoice
	 * or by a failed start.
	 */
	public static boolean isPlaying = false;
	/**
	 * The instance that last started playback. onClick uses it to stop the voice that is playing,
	 * even when the tapped row belongs to another message.
	 */
	private static VoicePlayClickListener currentPlayListener = null;
	/**
	 * Taken from imageView's drawable when playback starts; it stays null until then.
	 */
	private AnimationDrawable voiceAnimation = null;
	MediaPlayer mediaPlayer = null;

	public VoicePlayClickListener(IMMessage message, ImageView v,
			ImageView iv_read_status, Activity activity, BaseAdapter adapter) {
		this.message = message;
		this.imageView = v;
		this.iv_read_status = iv_read_status;
		this.activity = activity;
		this.baseAdapter = adapter;
		// The upload is read once here. Its name picks the local file and its url the download
		// source.
		this.upload = message.getUpload();
	}

	public void stopPlayVoice() {
		try {
			// 停止语音播放动画
			if (voiceAnimation != null) {
				voiceAnimation.stop();
			}
			if (!message.isCom()) {

			} else {

			}
			// 停止播放语音
			if (mediaPlayer != null) {
				// A stopped player is released and cannot be restarted, so playVoice builds a new
				// MediaPlayer on each play.
				mediaPlayer.stop();
				mediaPlayer.release();
			}

			isPlaying = false;
			// Redraws the list so the rows reflect that playback has ended.
			baseAdapter.notifyDataSetChanged();
		} catch (Exception e) {
		}

	}

	public void playVoice(String filePath) {
		// A missing file returns without touching any state or showing a message.
		if (!(new File(filePath).exists())) {
			return;
		}
		try {
			AudioManager audioManager = (AudioManager) activity
					.getSystemService(Context.AUDIO_SERVICE);
			mediaPlayer = new MediaPlayer();
			// Plays on the voice-call stream rather than the music stream.
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
			mediaPlayer.setDataSource(filePath);
			// prepare is synchronous, so an unreadable file fails here and lands in the catch
			// below.
			mediaPlayer.prepare();
			mediaPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							// The player is released and nulled before stopPlayVoice runs, so that
							// method's null check skips a second stop and release.
							mediaPlayer.release();
							mediaPlayer = null;
							stopPlayVoice(); // stop animation
						}

					});
			isPlaying = true;
			// This is recorded before start so that a later tap on any row can reach this
			// instance.
			currentPlayListener = this;
			mediaPlayer.start();
			showAnimation();

			if (!message.isCom()) {

			}
		} catch (Exception e) {
			// A file that cannot be played releases its player, and the user is told.
			if (mediaPlayer != null) {
				mediaPlayer.release();
				mediaPlayer = null;
			}
			isPlaying = false;
			Toast.makeText(activity, "语音无法播放", Toast.LENGTH_SHORT).show();
		}
	}

	// show the voice playing animation
	private void showAnimation() {
		try {
			if (!message.isCom()) {

			} else {

			}
			// 播放动画
			voiceAnimation = (AnimationDrawable) imageView.getDrawable();
			voiceAnimation.start();
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View v) {

		try {
			if (!message.isCom()) {

			} else {

			}
			// A tap while a voice plays only stops it; otherwise the saved file plays, or is
			// downloaded first (tap again once it is there).
			if (isPlaying) {
				currentPlayListener.stopPlayVoice();
				return;
			}
			// This is the same folder FileDownLoadTask writes to, so a finished download is found
			// here on the next tap.
			String path = FilePath.SAVE_RECORDER + upload.getName();
			if (new File(path).exists()) {
				playVoice(path);
			} else {
				DownLoadAPI.INSTANCE.startVoiceDownLoad(activity, upload.getUrl(), upload.getName());
			}
		} catch (Exception e) {
		}
	}
}
