// Stand-in for GalleryFinal (library not served): opens PhotoSelectActivity, a small multi-photo picker.
package cn.finalteam.galleryfinal;

import android.content.Intent;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import java.util.List;

public class GalleryFinal {
    static CoreConfig coreConfig;
    static FunctionConfig functionConfig;
    static OnHanlderResultCallback callback;
    static int requestCode;

    public interface OnHanlderResultCallback {
        void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList);

        void onHanlderFailure(int requestCode, String errorMsg);
    }

    public static void init(CoreConfig config) {
        coreConfig = config;
    }

    /**
     * Keeps the code, config and callback in statics that PhotoSelectActivity reads; init must
     * have run first, as coreConfig is used unchecked.
     */
    public static void openGalleryMuti(int code, FunctionConfig config, OnHanlderResultCallback cb) {
        requestCode = code;
        functionConfig = config;
        callback = cb;
        coreConfig.context.startActivity(new Intent(coreConfig.context, PhotoSelectActivity.class));
    }
}
