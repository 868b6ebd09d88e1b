/*
 * Maps a file or content Uri to a filesystem path. File Uris return their path directly, and
 * content Uris are resolved by querying the MediaStore data column. Any other scheme, a null
 * cursor or an empty result returns null.
 */
package com.cyvelix.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 把选择文件返回的Uri（file: 或 content:）转成本地路径。
 */
public class FilePathUtils {

    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        // getColumnIndexOrThrow throws IllegalArgumentException when the provider
                        // has no data column; the finally block still closes the cursor.
                        return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return null;
    }
}
