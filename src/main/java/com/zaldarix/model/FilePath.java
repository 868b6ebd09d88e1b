package com.zaldarix.model;

import android.os.Environment;

import java.io.File;

/**
 * Folders under external storage where chat images and voice recordings are saved; each ends in a
 * separator so a file name can be appended.
 */
public class FilePath {
    /**
     * Computed once when the class loads, from the external storage directory as it is at that
     * moment.
     */
    private static final String ROOT = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "cyvelix" + File.separator;
    public static final String IMAGES_PATH = ROOT + "images" + File.separator;
    public static final String SAVE_RECORDER = ROOT + "recorder" + File.separator;
}
