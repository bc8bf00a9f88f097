// Stand-in for GalleryFinal's FunctionConfig (library not served): max count and pre-selection.
// The small picker has no camera, editing, cropping, rotation or preview: those settings are accepted only.
package cn.finalteam.galleryfinal;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Keeps only the max count, 9 unless set, and a copied pre-selection; the camera, edit, crop,
 * rotate and preview setters are ignored here, while GalleryFinal's own builder applies them.
 */
public class FunctionConfig {
    final int maxSize;
    final List<PhotoInfo> selected;

    FunctionConfig(int maxSize, List<PhotoInfo> selected) {
        this.maxSize = maxSize;
        this.selected = selected;
    }

    public static class Builder {
        private int maxSize = 9;
        private List<PhotoInfo> selected = new ArrayList<>();

        public Builder setMutiSelectMaxSize(int maxSize) {
            this.maxSize = maxSize;
            return this;
        }

        public Builder setSelected(Collection<PhotoInfo> selected) {
            this.selected = new ArrayList<>(selected);
            return this;
        }

        public Builder setEnableCamera(boolean enable) {
            return this;
        }

        public Builder setEnableEdit(boolean enable) {
            return this;
        }

        public Builder setEnableCrop(boolean enable) {
            return this;
        }

        public Builder setEnableRotate(boolean enable) {
            return this;
        }

        public Builder setCropSquare(boolean enable) {
            return this;
        }

        public Builder setEnablePreview(boolean enable) {
            return this;
        }

        public FunctionConfig build() {
            return new FunctionConfig(maxSize, new ArrayList<>(selected));
        }
    }
}
