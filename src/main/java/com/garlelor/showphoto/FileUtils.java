package com.garlelor.showphoto;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

/** The folder where cropped photos are saved before upload. */
public class FileUtils {
    /**
     * Resolved once, when the class is loaded.
     */
    public static String SDPATH = Environment.getExternalStorageDirectory() + "/bly/photo/";

    /** Writes bm as SDPATH + name + ".jpeg". */
    public static void saveBitmap(Bitmap bm, String name) {
        // Does nothing if the folder already exists.
        new File(SDPATH).mkdirs();
        try {
            // Saving under the same name overwrites the earlier file.
            FileOutputStream out = new FileOutputStream(SDPATH + name + ".jpeg");
            bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Deletes the saved photos. */
    public static void deleteDir() {
        // The result is null when the folder does not exist, so there is nothing to delete.
        File[] files = new File(SDPATH).listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }
}
