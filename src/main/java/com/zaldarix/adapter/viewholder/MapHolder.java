/*
 * Holds references to a row's round head image and its plain map image view.
 */
package com.zaldarix.adapter.viewholder;

import android.widget.ImageView;

import com.cyvelix.view.CircleImageView;

public class MapHolder {
	public CircleImageView headImg;
	public ImageView mapImage;
}
