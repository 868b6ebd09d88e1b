/*
 * A plain View that only passes its code and XML constructors through, adding no drawing or state
 * of its own.
 */
package com.cyvelix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 聊天GIF消息的控件。
 */
public class GifView extends View {

    public GifView(Context context) {
        super(context);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
