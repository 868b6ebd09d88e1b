/*
 * Produces an upload copy of an image, scaled down by a power-of-two sample until its longer side
 * is within 1280 pixels. The copy is re-encoded as JPEG at quality 80 into an upload folder under
 * the system temp directory, keeping the source's name. If the file does not decode as a bitmap,
 * or the write fails, the original File is returned.
 */
package com.cyvelix.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 把较大的图片压缩后写成同名的临时文件，供上传使用。
 */
public class ByteArrayUtil {

    private static final int MAX_SIDE = 1280;

    /**
     * 返回压缩后的文件；不是图片或写入失败时返回原文件
     */
    public static File needFile(String path) {
        File source = new File(path);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample until the longer side divided by it fits: a 4000-pixel side gives
        // 2000 at 2 and 1000 at 4, so the sample is 4. When the bounds pass fails, outWidth and
        // outHeight are -1 and the sample stays 1.
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return source;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
        bitmap.recycle();
        File dir = new File(System.getProperty("java.io.tmpdir"), "kf5_upload");
        dir.mkdirs();
        // The copy keeps the source's name, so a later call for a file with the same name
        // overwrites it.
        File file = new File(dir, source.getName());
        try {
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(baos.toByteArray());
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            return source;
        }
        return file;
    }
}
