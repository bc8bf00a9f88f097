// Stand-in for GalleryFinal's ImageLoader (library not served): shows a picker thumbnail.
package cn.finalteam.galleryfinal;

import android.app.Activity;
import android.view.ViewGroup;

public interface ImageLoader {
    /** Adds a view showing the image at path, width x height pixels, to into. */
    void displayImage(Activity activity, String path, ViewGroup into, int width, int height);

    void clearMemoryCache();
}
