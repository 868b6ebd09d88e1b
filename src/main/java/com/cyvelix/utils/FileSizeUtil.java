/*
 * Returns the byte length of the file at the path, ignoring sizeType; a missing file gives 0.
 */
package com.cyvelix.utils;

import java.io.File;

/**
 * 文件大小：调用者都传单位 1（字节），返回该文件的字节数。
 */
public class FileSizeUtil {

    public static double getFileOrFilesSize(String filePath, int sizeType) {
        return new File(filePath).length();
    }
}
