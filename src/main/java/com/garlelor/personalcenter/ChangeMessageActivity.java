/*
 * Lets the user edit their profile: the current head image, nickname, profile text and phone
 * arrive as intent extras and fill the screen, which opens with a circular reveal. Tapping the
 * head opens a popup to take a photo (request 2) or pick one (request 1); either result is cropped
 * by UCrop, then saved and uploaded on the shared thread pool by subImg, whose reply replaces
 * gaiImage. submit copies the fields and runs subMsg, which posts them with gaiImage. Both
 * runnables report back to handler h through arg1, and h updates the image, writes preferences or
 * finishes the screen on the main thread.
 */
package com.garlelor.personalcenter;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.callarel.nightmodel.NightModelManager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.elvarex.bly.R;
import com.yalantis.ucrop.UCrop;
import com.garlelor.baoliaoyuan.MyApplication;
import com.garlelor.custom.SelectPicPopupWindow;
import com.garlelor.custom.ToastView;
import com.garlelor.showphoto.FileUtils;
import com.garlelor.utils.CommantUtil;
import com.garlelor.utils.NullFomat;
import com.garlelor.utils.RequestPath;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ChangeMessageActivity extends Activity {
    SimpleDraweeView headImg;
    SelectPicPopupWindow menuWindow = null;

    RelativeLayout headLayout;
    SimpleDraweeView mengHead;
    Bitmap cutBitmap;

    /**
     * Camera output path, set before the camera starts so the request 2 result can find the
     * written photo and pass it to cropping.
     */
    String mPhotoPath = "";
    LinearLayout allLayout;

    /**
     * Head image URL sent by submit. It starts as the "headImgs" extra, so saving without a new
     * photo resends the current image. A successful upload replaces it from a worker thread before
     * h is messaged.
     */
    String gaiImage = "";

    /**
     * Set when launching the camera throws, so a later result for request 2 does not try to crop a
     * photo that was never written; cleared when the camera starts.
     */
    boolean isCrash = false;

    EditText nameET, contentET, telET;

    ExecutorService cachedThreadPool;

    /**
     * Local file paths handed to the image upload; one entry is appended per finished crop.
     */
    List<String> list = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.my_change_message);
        // Taken once from the application; when it is null, neither the upload nor the profile
        // save is queued.
        cachedThreadPool = MyApplication.getInstance().getCachedThreadPool();

        headLayout = (RelativeLayout) findViewById(R.id.headLayout);
        headImg = (SimpleDraweeView) findViewById(R.id.headImg);
        mengHead = (SimpleDraweeView) findViewById(R.id.mengHead);
        allLayout = (LinearLayout) findViewById(R.id.allLayout);

        nameET = (EditText) findViewById(R.id.nameET);
        contentET = (EditText) findViewById(R.id.contentET);
        telET = (EditText) findViewById(R.id.telET);

        // mengHead is an overlay that is shown only while night mode is on.
        if (NightModelManager.getInstance().isCurrentNightModel(ChangeMessageActivity.this)) {
            mengHead.setVisibility(View.VISIBLE);
        } else {
            mengHead.setVisibility(View.GONE);
        }

        gaiImage = NullFomat.nullSafeStringToEmpty(getIntent().getStringExtra("headImgs"));
        headImg.setImageURI(Uri.parse(NullFomat.nullSafeStringToEmpty(getIntent().getStringExtra("headImgs"))));
        nameET.setText(NullFomat.nullSafeStringToEmpty(getIntent().getStringExtra("nickName")));
        contentET.setText(NullFomat.nullSafeStringToEmpty(getIntent().getStringExtra("profile")));
        telET.setText(NullFomat.nullSafeStringToEmpty(getIntent().getStringExtra("mobile")));


        // Positions and sizes are only known after the first layout pass, so the reveal is set up
        // here. The listener removes itself first so later layouts do not restart the animation.
        allLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // Below API 16 the removal method has the older name removeGlobalOnLayoutListener.
                if (Build.VERSION.SDK_INT < 16) {
                    allLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    allLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                int cx = (headImg.getLeft() + headImg.getRight()) / 2;
                int cy = (headImg.getTop() + headImg.getBottom()) / 1;

                // The radius reaches the layout corner farthest from the centre, so the circle
                // ends up covering everything. Example: cx 100, cy 200 in a 720 by 1280 layout
                // gives dx 620, dy 1080 and a radius of about 1245.
                int dx = Math.max(cx, allLayout.getWidth() - cx);
                int dy = Math.max(cy, allLayout.getHeight() - cy);

                float finalRadius = (float) Math.hypot(dx, dy);
                // Circular reveal needs API 21; on older devices the layout simply appears.
                if (Build.VERSION.SDK_INT >= 21) {
                    Animator animator = ViewAnimationUtils.createCircularReveal(allLayout, cx, cy, 0, finalRadius);
                    animator.setInterpolator(new AccelerateDecelerateInterpolator());
                    animator.setDuration(800);
                    animator.start();
                }
            }

        });


        headLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A new popup is built on every tap, with itemsOnClick handling its buttons.
                menuWindow = new SelectPicPopupWindow(ChangeMessageActivity.this, itemsOnClick);
                //显示窗口
                menuWindow.showAtLocation((View) findViewById(R.id.allLayout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); //设置layout在PopupWindow中显示的位置

            }
        });

    }

    /**
     * Dismisses the popup, then starts the camera with request code 2 or the gallery picker with
     * request code 1; other ids do nothing.
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        public void onClick(View v) {
            menuWindow.dismiss();
            switch (v.getId()) {
                case R.id.btn_take_photo:
                    try {
                        Intent openCameraIntent = new Intent(
                                MediaStore.ACTION_IMAGE_CAPTURE);
                        File file = new File(Environment.getExternalStorageDirectory() + "/jiuchacha/");
                        if (!file.exists()) {
                            file.mkdirs();
                        }

                        // The name is the current time in milliseconds, so each shot gets a new
                        // file in the folder.
                        File f = new File(file, System.currentTimeMillis()
                                + ".jpg");
                        mPhotoPath = f.getPath();
                        Uri u = Uri.fromFile(f);
                        openCameraIntent.putExtra("orientation", 0);
                        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                u);
                        startActivityForResult(openCameraIntent,
                                2);
                        isCrash = false;
                    } catch (Exception e) {
                        // Any failure while starting the camera shows a permission toast and opens
                        // this app's system settings page.
                        isCrash = true;
                        Toast.makeText(ChangeMessageActivity.this, "请开启相机权限", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    }
                    break;

                case R.id.btn_pick_photo:
                    Intent it = new Intent();
                    it.setType("image/*");
                    it.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(it, 1);
                    break;

                default:
                    break;

            }
        }
    };

    /**
     * Three success paths chain into each other: gallery (1) and camera (2) results go to
     * startPhotoZoom, and the crop result (UCrop.REQUEST_CROP) is saved and uploaded. Other non-OK
     * results are ignored, except a crop error.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // Nothing is cropped unless external storage is mounted, because the crop output is
            // written there.
            if (!Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                Log.v("TestFile",
                        "SD card is not avaiable/writeable right now.");
                return;
            }
            Uri uri = data.getData();
            startPhotoZoom(uri);

        } else if (requestCode == 2 && resultCode == RESULT_OK) {
            try {
                if (!Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    Log.v("TestFile",
                            "SD card is not avaiable/writeable right now.");
                    return;
                }
                if (!isCrash) {
                    File file = new File(mPhotoPath);
                    startPhotoZoom(Uri.fromFile(file));
                }
                isCrash = false;
            } catch (Exception e) {
            }
        } else if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            // This is the destination URI that startPhotoZoom gave UCrop.
            final Uri resultUri = UCrop.getOutput(data);

            try {
                cutBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), resultUri);
                // The cropped bitmap is kept in cutBitmap so onDestroy can recycle it; the upload
                // entry is built from FileUtils.SDPATH, the user id and ".jpeg".
                FileUtils.saveBitmap(cutBitmap, MyApplication.getInstance().getUserId_2());

                list.add(FileUtils.SDPATH + MyApplication.getInstance().getUserId_2() + ".jpeg");

                if (cachedThreadPool != null) {
                    cachedThreadPool.execute(subImg);
                }


            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (resultCode == UCrop.RESULT_ERROR) {
            Toast.makeText(ChangeMessageActivity.this, "剪裁失败，请重试！", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Starts UCrop on the given image with a square aspect ratio and output capped at 200 by 200
     * pixels. The destination is a fresh millisecond-named file; the local mPhotoPath leaves the
     * camera path field unchanged. The crop result comes back to onActivityResult as
     * UCrop.REQUEST_CROP.
     */
    public void startPhotoZoom(Uri uri) {
        File file = new File(Environment.getExternalStorageDirectory() + "/jiuchacha/");
        if (!file.exists()) {
            file.mkdirs();
        }

        File f = new File(file, System.currentTimeMillis()
                + ".jpg");
        String mPhotoPath = f.getPath();

        UCrop.of(uri, Uri.fromFile(new File(mPhotoPath)))
                .withAspectRatio(1, 1)
                .withMaxResultSize(200, 200)
                .start(ChangeMessageActivity.this);

    }


    /**
     * Uploads every path in list together with the user id and takes the first element of the
     * reply's "data" array as the new image URL. Any exception, including an empty array or a
     * reply that is not a JSON object, reports code 4.
     */
    Runnable subImg = new Runnable() {
        @Override
        public void run() {
            Map<String, String> map = new HashMap<>();
            map.put("uid", MyApplication.getInstance().getUserId_2());

            String result = null;
            try {
                result = CommantUtil.uploadSubmit(RequestPath.uploadImages, map, list);
                Log.i("TTT", "result:" + result);
                JSONTokener parser = new JSONTokener(result);
                JSONObject json = (JSONObject) parser.nextValue();
                JSONArray jsonArr = json.getJSONArray("data");
                gaiImage = jsonArr.get(0).toString();
                Message msg = new Message();
                msg.arg1 = 1;
                h.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
                Message msg = new Message();
                msg.arg1 = 4;
                h.sendMessage(msg);
            }

        }
    };

    /**
     * arg1 codes: 1 image uploaded, 2 profile saved, 3 profile save rejected by the server or
     * failed, 4 image upload failed.
     */
    private Handler h = new Handler() {

        @Override

        public void handleMessage(Message msg) {
            if (msg.arg1 == 1) {

                // Shows the uploaded image from its server URL; gaiImage already holds it for the
                // next submit.
                headImg.setImageURI(Uri.parse(gaiImage));
                FileUtils.deleteDir();


            } else if (msg.arg1 == 2) {
                // Only headImg and nickName are stored in the "loginMsg" preferences; commit
                // writes them synchronously before the toast and finish.
                SharedPreferences sp = getSharedPreferences("loginMsg", MODE_PRIVATE);
                SharedPreferences.Editor dEditor = sp.edit();
                dEditor.putString("headImg", gaiImage);
                dEditor.putString("nickName", name);
                dEditor.commit();

                ToastView.showToast(ChangeMessageActivity.this, "资料修改成功！", Toast.LENGTH_SHORT);
                finish();

            } else if (msg.arg1 == 3) {
                ToastView.showToast(ChangeMessageActivity.this, "修改失败，请重试！", Toast.LENGTH_SHORT);
            } else if (msg.arg1 == 4) {
                ToastView.showToast(ChangeMessageActivity.this, "网络繁忙！", Toast.LENGTH_SHORT);
            }
        }
    };


    /**
     * Closes the screen with the same fade as the back key.
     */
    public void back(View view) {
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The key event is still passed to super after finishing.
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Snapshots of the three fields, taken on the main thread by submit and read by subMsg on a
     * worker; name is also stored on success.
     */
    String name = "";
    String des = "";
    String tel = "";

    /**
     * No field is checked here; empty fields are sent as empty strings.
     */
    public void submit(View view) {
        name = nameET.getText().toString();
        des = contentET.getText().toString();
        tel = telET.getText().toString();

        if (cachedThreadPool != null) {
            cachedThreadPool.execute(subMsg);
        }
    }


    Runnable subMsg = new Runnable() {
        @Override
        public void run() {

            Map<String, String> map = new HashMap<>();
            map.put("uid", MyApplication.getInstance().getUserId_2());
            map.put("nickName", name);
            map.put("headImg", gaiImage);
            map.put("profile", des);
            map.put("tel", tel);

            String result = null;
            try {
                // The profile update goes through the same multipart call as the image upload,
                // with an empty file list.
                result = CommantUtil.uploadSubmit(RequestPath.updateSelfInfo, map, new ArrayList<String>());
                Log.i("TTT", "result:" + result);
                JSONTokener parser = new JSONTokener(result);
                JSONObject json = (JSONObject) parser.nextValue();
                String success = json.getString("success");
                // Only the string "true" in "success" counts as saved; anything else, a parse or
                // a network error included, shows the failure toast.
                if ("true".equals(success)) {
                    Message msg = new Message();
                    msg.arg1 = 2;
                    h.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.arg1 = 3;
                    h.sendMessage(msg);
                }

            } catch (Exception e) {
                e.printStackTrace();
                Message msg = new Message();
                msg.arg1 = 3;
                h.sendMessage(msg);
            }

        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The popup exists only after the head has been tapped; the cropped bitmap is recycled to
        // free its pixels.
        if (menuWindow != null) {
            menuWindow.release();
        }

        if (cutBitmap != null) {
            cutBitmap.recycle();
            cutBitmap = null;
        }
    }
}
