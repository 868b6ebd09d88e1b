/*
 * Wraps a title-less Dialog, built from a layout found by name, in a chainable builder: the
 * constructor resolves the title, message and two button views, the setters fill them and return
 * the same box, and show displays it. A button is made visible only once it is set through
 * setButton1 or setButton2, and its click either dismisses the box or hands the box to the
 * caller's listener.
 */
package com.cyvelix.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.cyvelix.utils.ResourceIDFinder;

/**
 * 提示对话框：标题、内容和两个按钮（只显示设置过的按钮）。
 * 按钮的监听为null时点击即关闭，否则由监听自己决定是否dismiss。
 */
public class MessageBox {

    public interface onClickListener {
        void onClick(MessageBox msgbox);
    }

    private Dialog dialog;
    private TextView tvTitle;
    private TextView tvMessage;
    private TextView tvButton1;
    private TextView tvButton2;

    /**
     * ResourceIDFinder.init runs before any name lookup, and requestWindowFeature has to come
     * before setContentView, which Android requires.
     */
    public MessageBox(Context context) {
        ResourceIDFinder.init(context);
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(ResourceIDFinder.getResLayoutID("kf5_dialog_message"));
        tvTitle = (TextView) dialog.findViewById(ResourceIDFinder.getResIdID("kf5_dialog_title"));
        tvMessage = (TextView) dialog.findViewById(ResourceIDFinder.getResIdID("kf5_dialog_content"));
        tvButton1 = (TextView) dialog.findViewById(ResourceIDFinder.getResIdID("kf5_dialog_button1"));
        tvButton2 = (TextView) dialog.findViewById(ResourceIDFinder.getResIdID("kf5_dialog_button2"));
    }

    public MessageBox setTitle(String title) {
        tvTitle.setText(title);
        return this;
    }

    public MessageBox setMessage(String message) {
        tvMessage.setText(message);
        return this;
    }

    public MessageBox setButton1(String text, onClickListener listener) {
        setButton(tvButton1, text, listener);
        return this;
    }

    public MessageBox setButton2(String text, onClickListener listener) {
        setButton(tvButton2, text, listener);
        return this;
    }

    /**
     * Setting the same button again replaces its text and its earlier listener. A non-null
     * listener gets the box instead of closing it, so it must call dismiss itself if the dialog is
     * to close.
     */
    private void setButton(TextView button, String text, final onClickListener listener) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    dismiss();
                } else {
                    listener.onClick(MessageBox.this);
                }
            }
        });
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
