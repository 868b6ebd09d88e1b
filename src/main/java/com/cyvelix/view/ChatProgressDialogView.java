/*
 * Adds nothing to ProgressDialogView; it only passes the context to the parent constructor.
 */
package com.cyvelix.view;

import android.content.Context;

/**
 * BaseActivity的加载中对话框。dismiss()可在工作线程调用：Dialog会把它转到自己的主线程执行。
 */
public class ChatProgressDialogView extends ProgressDialogView {

    public ChatProgressDialogView(Context context) {
        super(context);
    }
}
