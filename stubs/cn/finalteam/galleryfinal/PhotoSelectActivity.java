// Stand-in for GalleryFinal's photo picker screen (library not served): lists MediaStore images with
// a check box each, keeps to the max count and the pre-selection, hands the checked photos on "确定".
package cn.finalteam.galleryfinal;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;
import android.view.View;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists every MediaStore image path, newest first, as a thumbnail and check box; pre-selected
 * photos come back checked only when their path is found, so the others drop out of the result,
 * and leaving by Back calls neither callback.
 */
public class PhotoSelectActivity extends Activity {
    private final List<PhotoInfo> chosen = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final FunctionConfig config = GalleryFinal.functionConfig;
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        Button ok = new Button(this);
        ok.setText("确定");
        root.addView(ok);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(list);
        root.addView(scroll);
        setContentView(root);

        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        while (cursor != null && cursor.moveToNext()) {
            final String path = cursor.getString(0);
            PhotoInfo info = new PhotoInfo(path);
            for (PhotoInfo p : config.selected) {
                if (path.equals(p.getPhotoPath())) {
                    info = p;
                    chosen.add(p);
                }
            }
            final PhotoInfo photo = info;
            LinearLayout row = new LinearLayout(this);
            FrameLayout thumb = new FrameLayout(this);
            GalleryFinal.coreConfig.imageLoader.displayImage(this, path, thumb, 160, 160);
            row.addView(thumb);
            CheckBox box = new CheckBox(this);
            box.setText(new File(path).getName());
            box.setChecked(chosen.contains(photo));
            box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean checked) {
                    if (!checked) {
                        chosen.remove(photo);
                    } else if (chosen.size() >= config.maxSize) {
                        button.setChecked(false);
                        Toast.makeText(PhotoSelectActivity.this, "最多选择" + config.maxSize + "张", Toast.LENGTH_SHORT).show();
                    } else {
                        chosen.add(photo);
                    }
                }
            });
            row.addView(box);
            list.addView(row);
        }
        if (cursor != null) {
            cursor.close();
        }
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chosen.isEmpty()) {
                    GalleryFinal.callback.onHanlderFailure(GalleryFinal.requestCode, "no photo chosen");
                } else {
                    GalleryFinal.callback.onHanlderSuccess(GalleryFinal.requestCode, new ArrayList<>(chosen));
                }
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GalleryFinal.coreConfig.imageLoader.clearMemoryCache();
    }
}
