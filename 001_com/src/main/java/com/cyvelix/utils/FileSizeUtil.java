package com.cyvelix.utils;

import java.io.File;

/**
 * 文件或文件夹大小，按单位返回：1 字节，2 KB，3 MB，4 GB。
 */
public class FileSizeUtil {

    private static final int SIZETYPE_B = 1;
    private static final int SIZETYPE_KB = 2;
    private static final int SIZETYPE_MB = 3;
    private static final int SIZETYPE_GB = 4;

    public static double getFileOrFilesSize(String filePath, int sizeType) {
        double size = getSize(new File(filePath));
        switch (sizeType) {
            case SIZETYPE_KB:
                return size / 1024;
            case SIZETYPE_MB:
                return size / (1024 * 1024);
            case SIZETYPE_GB:
                return size / (1024 * 1024 * 1024);
            default:
                return size;
        }
    }

    private static long getSize(File file) {
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getSize(child);
            }
        }
        return size;
    }
}
