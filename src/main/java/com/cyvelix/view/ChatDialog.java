/*
 * Wraps a MessageBox in a fluent builder that maps the left button to button1 and the right button
 * to button2. Button listeners receive this ChatDialog, not the box. Each setter returns this, so
 * calls chain until show.
 */
package com.cyvelix.view;

import android.content.Context;

/**
 * 提示对话框：标题、内容和左右两个按钮，即MessageBox的button1/button2（只显示设置过的按钮）。
 * 按钮的监听为null时点击即关闭，否则由监听自己决定是否dismiss。
 */
public class ChatDialog {

    public interface onClickListener {
        void onClick(ChatDialog dialog);
    }

    private MessageBox box;

    public ChatDialog(Context context) {
        box = new MessageBox(context);
    }

    public ChatDialog setTitle(String title) {
        box.setTitle(title);
        return this;
    }

    public ChatDialog setMessage(String message) {
        box.setMessage(message);
        return this;
    }

    public ChatDialog setLeftButton(String text, onClickListener listener) {
        box.setButton1(text, boxListener(listener));
        return this;
    }

    public ChatDialog setRightButton(String text, onClickListener listener) {
        box.setButton2(text, boxListener(listener));
        return this;
    }

    /**
     * A null listener stays null instead of being wrapped, so the box receives null for a button
     * with no handler. The wrapper captures this ChatDialog, so a listener can call dismiss on it.
     */
    private MessageBox.onClickListener boxListener(final onClickListener listener) {
        return listener == null ? null : new MessageBox.onClickListener() {
            @Override
            public void onClick(MessageBox msgbox) {
                listener.onClick(ChatDialog.this);
            }
        };
    }

    public void show() {
        box.show();
    }

    public void dismiss() {
        box.dismiss();
    }
}
