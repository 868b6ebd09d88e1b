/*
 * Builds a full-width dialog pinned to the bottom of the screen from a layout found by name. Each
 * addSheetItem appends a centred TextView row, and a fixed cancel view only dismisses. Calls must
 * go in this order: constructor, builder, then any setters and items, then show, because builder
 * creates the dialog and content layout that every other method uses. Tapping an item dismisses
 * the dialog and then calls that item's listener.
 */
package com.cyvelix.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvelix.utils.ResourceIDFinder;

/**
 * 从屏幕底部弹出的选项列表，末尾是取消按钮。用法：new ActionSheetDialog(ctx).builder().addSheetItem(...).show()
 */
public class ActionSheetDialog {

    public interface OnSheetItemClickListener {
        /**
         * @param which 选项序号，从1开始
         */
        void onClick(int which);
    }

    public enum SheetItemColor {
        /**
         * The only colour; its hex string is parsed each time an item is added.
         */
        Blue("#037BFF");

        private final String color;

        SheetItemColor(String color) {
            this.color = color;
        }
    }

    private Context context;
    private Dialog dialog;
    private LinearLayout contentLayout;

    public ActionSheetDialog(Context context) {
        this.context = context;
    }

    public ActionSheetDialog builder() {
        // Initialises the resource lookup so the names below resolve in this application's
        // package.
        ResourceIDFinder.init(context);
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(ResourceIDFinder.getResLayoutID("kf5_dialog_action_sheet"));
        contentLayout = (LinearLayout) dialog.findViewById(ResourceIDFinder.getResIdID("kf5_dialog_sheet_content"));
        // The cancel view only dismisses; no item listener runs.
        dialog.findViewById(ResourceIDFinder.getResIdID("kf5_dialog_sheet_cancel")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Pins the window to the bottom, stretches it to full width and sizes its height to the
        // content.
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public ActionSheetDialog addSheetItem(String text, SheetItemColor color, final OnSheetItemClickListener listener) {
        // Numbers follow the content layout's child count at the time of adding, so with an empty
        // layout three items get 1, 2 and 3 in the order they are added.
        final int which = contentLayout.getChildCount() + 1;
        TextView item = new TextView(context);
        item.setText(text);
        item.setTextSize(18);
        item.setTextColor(Color.parseColor(color.color));
        item.setGravity(Gravity.CENTER);
        // 12 density-independent pixels converted to pixels; at density 2.0 this is 24 px, with
        // any fraction truncated.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        item.setPadding(padding, padding, padding, padding);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs, so the listener can open
                // another dialog while this one is gone.
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(which);
                }
            }
        });
        contentLayout.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return this;
    }

    public void show() {
        dialog.show();
    }
}
