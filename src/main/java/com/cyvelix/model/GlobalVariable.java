package com.cyvelix.model;

import android.os.Environment;

import java.io.File;

/**
 * SAVE is the folder downloaded attachments go to; it ends in a separator, so a file name is
 * appended directly.
 */
public class GlobalVariable {

    /**
     * Read once when the class loads, so later changes to external storage are not seen.
     */
    public static final String SAVE = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "cyvelix" + File.separator;
}
