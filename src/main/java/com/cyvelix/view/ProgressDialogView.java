/*
 * A title-less Dialog whose content is a layout found by name; the constructor resolves the single
 * text view, and setText changes the message line.
 */
package com.cyvelix.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.cyvelix.utils.ResourceIDFinder;

/**
 * 加载中对话框：转圈和一行提示文字。
 */
public class ProgressDialogView extends Dialog {

    private TextView tvText;

    public ProgressDialogView(Context context) {
        super(context);
        ResourceIDFinder.init(context);
        // requestWindowFeature has to come before setContentView, and ResourceIDFinder.init before
        // the name lookups that follow.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceIDFinder.getResLayoutID("kf5_dialog_progress"));
        tvText = (TextView) findViewById(ResourceIDFinder.getResIdID("kf5_dialog_progress_text"));
    }

    public void setText(String text) {
        tvText.setText(text);
    }
}
