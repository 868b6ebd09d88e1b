/*
 * Holds references to the views of a voice row, together with a MediaPlayer reference kept per
 * row.
 */
package com.zaldarix.adapter.viewholder;

import android.media.MediaPlayer;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvelix.view.CircleImageView;

public class VoiceHolder {
	public CircleImageView headImg;
	public MediaPlayer mediaPlayer;
	public ProgressBar progressBar;
	public RelativeLayout relativeLayout;
	/**
	 * Shows the voice length text next to the voice bubble.
	 */
	public TextView textViewLength;
	public TextView tvDate;
}
