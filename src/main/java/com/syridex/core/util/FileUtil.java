package com.syridex.core.util;

import com.syridex.core.AppHolder;

import java.io.File;

public class FileUtil {
    /**
     * Where the student's recording of that name is kept.
     */
    public static String getRecordPath(String name) {
        // The record folder under the app's private files is created if it is missing. The
        // returned path names a file that may not exist yet.
        File dir = new File(AppHolder.context.getFilesDir(), "record");
        dir.mkdirs();
        return new File(dir, name).getAbsolutePath();
    }
}
