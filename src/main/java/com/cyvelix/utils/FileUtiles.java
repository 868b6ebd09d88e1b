/*
 * Checks for a file under the GlobalVariable.SAVE directory and scales bitmaps to an exact size.
 */
package com.cyvelix.utils;

import android.graphics.Bitmap;

import com.cyvelix.model.GlobalVariable;

import java.io.File;

/**
 * 下载目录中的文件检查和位图缩放。
 */
public class FileUtiles {

    /**
     * 文件是否已下载到 GlobalVariable.SAVE
     */
    public static boolean isFileExist(String fileName) {
        // The path is built by plain string concatenation, so SAVE must end with a path separator.
        return new File(GlobalVariable.SAVE + fileName).exists();
    }

    public static Bitmap createBitmapBySize(Bitmap bitmap, int width, int height) {
        // Scales to exactly width by height with filtering, without keeping the aspect ratio.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
