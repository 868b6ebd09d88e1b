/*
 * An ImageView subclass that only forwards its code and XML constructors, so it behaves exactly
 * like ImageView.
 */
package com.cyvelix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 聊天图片消息的图片控件。
 */
public class MaskImage extends ImageView {

    public MaskImage(Context context) {
        super(context);
    }

    public MaskImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
