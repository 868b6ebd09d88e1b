/*
 * A TextView that adds only a boolean flag, set through setUseSystemDefault; its drawing and
 * measuring are inherited unchanged from TextView.
 */
package com.cyvelix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 显示表情的TextView；表情按文字（系统字体）绘制。
 */
public class EmojiconTextView extends TextView {

    private boolean useSystemDefault;

    public EmojiconTextView(Context context) {
        super(context);
    }

    /**
     * Layout inflation calls this two-argument constructor, so the view can be declared in XML.
     */
    public EmojiconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 是否用系统字体绘制表情；没有自带的表情图片，两种取值都按文字绘制
     */
    public void setUseSystemDefault(boolean useSystemDefault) {
        this.useSystemDefault = useSystemDefault;
    }
}
