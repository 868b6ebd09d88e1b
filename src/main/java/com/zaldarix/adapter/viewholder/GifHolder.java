/*
 * Holds references to a row's GifView and its round image view.
 */
package com.zaldarix.adapter.viewholder;

import com.cyvelix.view.CircleImageView;
import com.cyvelix.view.GifView;

public class GifHolder {
	public GifView gifView;
	public CircleImageView imageView;
}
