package com.garlelor.base;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.ImageView;

import com.elvarex.bly.R;
import com.garlelor.baoliaoyuan.MyFragment;

/**
 * Shows the screenshot MyFragment took before the theme switch over the recreated screen, then
 * fades out.
 */
public class TopViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede setContentView, or the window throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ImageView imageView = new ImageView(this);
        // A copy, because MyFragment recycles its bitmap when the old screen is destroyed.
        Bitmap bitmap = MyFragment.myBitmap;
        // Without a usable screenshot the screen stays empty but still finishes.
        if (bitmap != null && !bitmap.isRecycled()) {
            imageView.setImageBitmap(bitmap.copy(bitmap.getConfig(), false));
        }
        setContentView(imageView);
        // 300 ms after start this cover finishes with a fade, showing the recreated screen
        // beneath.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        }, 300);
    }
}
