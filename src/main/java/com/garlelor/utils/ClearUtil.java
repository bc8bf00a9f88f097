/*
 * Recursively measures and deletes the app's cache folders, and formats the total size for
 * display.
 */
package com.garlelor.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/** Sizes and deletes the app's cache folders. */
public class ClearUtil {
    /** Deletes everything under path, and path itself when deleteThisPath is true. */
    public static void deleteFolderFile(String path, boolean deleteThisPath) {
        File file = new File(path);
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                // Children are removed first, because File.delete only removes a directory once it
                // is empty.
                deleteFolderFile(f.getPath(), true);
            }
        }
        if (deleteThisPath) {
            file.delete();
        }
    }

    public static void cleanCustomCache(String path) {
        deleteFolderFile(path, false);
    }

    /** The size of the internal and external cache folders, e.g. "1.25MB". */
    public static String getTotalCacheSize(Context context) {
        long size = size(context.getCacheDir());
        // The external cache is counted only when storage is mounted; when getExternalCacheDir
        // returns null, size() counts it as 0.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            size += size(context.getExternalCacheDir());
        }
        String[] units = {"B", "KB", "MB", "GB"};
        double s = size;
        int u = 0;
        // Each division by 1024 moves one unit up, stopping at GB: 1310720 bytes becomes 1280 KB,
        // then 1.25 MB.
        while (s >= 1024 && u < units.length - 1) {
            s /= 1024;
            u++;
        }
        // Byte counts under 1024 are shown whole, such as "512B", with no decimals.
        return u == 0 ? size + "B" : String.format("%.2f%s", s, units[u]);
    }

    private static long size(File file) {
        if (file == null) {
            return 0;
        }
        File[] files = file.listFiles();
        // listFiles returns null for a plain file or a path that cannot be read, and the code then
        // falls back to the file's own length.
        if (files == null) {
            return file.length();
        }
        long size = 0;
        for (File f : files) {
            size += size(f);
        }
        return size;
    }
}
