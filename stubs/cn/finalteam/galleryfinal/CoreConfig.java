// Stand-in for GalleryFinal's CoreConfig (library not served): the context and image loader of the picker.
package cn.finalteam.galleryfinal;

import android.content.Context;

public class CoreConfig {
    final Context context;
    final ImageLoader imageLoader;

    CoreConfig(Context context, ImageLoader imageLoader) {
        this.context = context;
        this.imageLoader = imageLoader;
    }

    public static class Builder {
        private final Context context;
        private final ImageLoader imageLoader;

        /**
         * The theme is dropped here, unlike GalleryFinal, which keeps it to colour the picker.
         */
        public Builder(Context context, ImageLoader imageLoader, ThemeConfig theme) {
            this.context = context;
            this.imageLoader = imageLoader;
        }

        /** Each openGalleryMuti call brings its own FunctionConfig. */
        public Builder setFunctionConfig(FunctionConfig config) {
            return this;
        }

        /** The picker opens without animation anyway. */
        public Builder setNoAnimcation(boolean noAnimation) {
            return this;
        }

        public CoreConfig build() {
            return new CoreConfig(context, imageLoader);
        }
    }
}
