/*
 * Holds references to the views of a text row: the head image, a layout, a date, a progress bar
 * and a RichTextView for the content.
 */
package com.zaldarix.adapter.viewholder;

import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvelix.view.CircleImageView;
import com.cyvelix.view.RichTextView;

public class TextHolder {
	/**
	 * HeadImage
	 */
	public CircleImageView headImg;
	public RelativeLayout failLayout;
	public TextView tvDate;
	public ProgressBar progressBar;
	/**
	 * The message body is shown in this rich text view.
	 */
	public RichTextView contentText;
}
