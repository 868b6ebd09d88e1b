/*
 * Holds references to the two text views of one list row.
 */
package com.zaldarix.adapter.viewholder;

import android.widget.TextView;

public class DateHolder {
	public TextView tvDate;
	public TextView textView;
}
