/*
 * Implements the picker's ImageLoader by adding a new Fresco view, sized to the requested
 * thumbnail, into the given container for each path.
 */
package com.garlelor.utils;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.ViewGroup;

import cn.finalteam.galleryfinal.ImageLoader;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;

/** Shows the picker's thumbnails through Fresco, downsampled to the thumbnail size. */
public class FrescoImageLoader implements ImageLoader {

    /**
     * The context is not used, so the loader keeps no state of its own.
     */
    public FrescoImageLoader(Context context) {
    }

    @Override
    public void displayImage(Activity activity, String path, ViewGroup into, int width, int height) {
        SimpleDraweeView view = new SimpleDraweeView(activity);
        // ResizeOptions lets Fresco decode a smaller bitmap near width x height instead of the
        // full photo. Fresco must already be initialised before this call.
        view.setController(Fresco.newDraweeControllerBuilder()
                .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.fromFile(new File(path)))
                        .setResizeOptions(new ResizeOptions(width, height)).build())
                .build());
        // Each call adds another view, so the container grows by one child per displayed image.
        into.addView(view, width, height);
    }

    @Override
    public void clearMemoryCache() {
        // Only the in-memory caches are cleared; Fresco's disk cache is kept.
        Fresco.getImagePipeline().clearMemoryCaches();
    }
}
