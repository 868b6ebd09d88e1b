/*
 * Holds references to a row's round image and its file name and date text views.
 */
package com.zaldarix.adapter.viewholder;

import android.widget.TextView;

import com.cyvelix.view.CircleImageView;

public class FileHolder {
	public CircleImageView imageView;
	public TextView tvFileName;
	/**
	 * Shown alongside the file name in the same row.
	 */
	public TextView tvDate;
}
