/*
 * Stateless helpers for short toasts, showing and hiding the soft keyboard, a connectivity check,
 * draining an InputStream into a string, screen width, date formatting and matching image file
 * extensions. Each works only from its arguments and keeps no state between calls.
 */
package com.cyvelix.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 常用工具方法：提示、软键盘、网络状态、流读取、屏幕宽度、时间格式和文件类型。
 */
public class Utils {

    /**
     * 提示布局文件中缺少某个id的控件
     */
    public static void showIDToast(Context context, String layoutName, String idName, String type) {
        // Builds the message from the layout name, id name and control type and shows it as a
        // short toast.
        showMessageToast(context, "名为：" + layoutName + "的布局文件中id为：" + idName + "的" + type + "控件不存在!\n亲检查您的代码");
    }

    public static void showMessageToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void hideSoftInput(Context context, EditText editText) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public static void showSoftInput(Context context, EditText editText) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT is a weak request, so the system may decline it, for example when the
        // field lacks focus.
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * 网络是否可用
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, which counts as
        // unavailable.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isAvailable();
    }

    /**
     * 把输入流读成UTF-8字符串，读取出错时返回已读到的内容
     */
    public static String getInputStream(InputStream is) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        try {
            // Reads until the end of the stream but does not close it; closing stays with the
            // caller.
            while ((len = is.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // Decodes all collected bytes at once, so a multi-byte character split across two
            // buffer reads is kept whole.
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            // On failure, the partial bytes are decoded with the platform default charset rather
            // than explicitly with UTF-8.
            return new String(out.toByteArray());
        }
    }

    public static int getDisplayWidth(Context context) {
        // Width in pixels from the current resources, which follows the screen orientation.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 毫秒时间转成 yyyy-MM-dd HH:mm:ss
     */
    public static String getAllTimeSecond(long time) {
        // A new formatter is created on each call, and the time is shown in the device's default
        // time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(time));
    }

    /**
     * 按扩展名判断是否为图片
     */
    public static boolean isImage(String type) {
        // Matching ignores case and expects no leading dot: "PNG" matches, while ".png" and null
        // do not.
        return "jpg".equalsIgnoreCase(type) || "jpeg".equalsIgnoreCase(type) || "png".equalsIgnoreCase(type)
                || "gif".equalsIgnoreCase(type) || "bmp".equalsIgnoreCase(type);
    }
}
