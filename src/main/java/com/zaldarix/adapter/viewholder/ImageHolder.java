/*
 * Holds references to the views of an image row: the round image, the MaskImage, a layout, a
 * progress bar and the date text.
 */
package com.zaldarix.adapter.viewholder;

import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvelix.view.CircleImageView;
import com.cyvelix.view.MaskImage;

public class ImageHolder {
	public CircleImageView imageView;
	public MaskImage maskImage;
	public RelativeLayout relativeLayout;
	/**
	 * Kept here so its visibility can be switched without a fresh lookup.
	 */
	public ProgressBar progressBar;
	public TextView tvDate;
}
