/*
 * Lets the user compose a post with a title, text, up to nine photos, one recording and a free or
 * paid price, uploading media as soon as it is chosen and submitting the post on save. add() opens
 * the gallery, whose callback rebuilds photoData and resultLists and starts SaveBitmap, which
 * writes compressed copies and then starts UpImage to fill upedimageList with server URLs. A
 * String posted on EventBus starts UpVoice, which fills upedvoiceList. The save click runs isOk(),
 * which sets title, content and type, and then UpAll sends those fields and the uploaded URLs. The
 * isUpImageOk and isUpVoiceOk flags keep saving blocked while an upload is still running.
 */
package com.garlelor.upload;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.galleryfinal.CoreConfig;
import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.ImageLoader;
import cn.finalteam.galleryfinal.ThemeConfig;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.facebook.common.logging.FLog;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.listener.RequestListener;
import com.facebook.imagepipeline.listener.RequestLoggingListener;
import com.elvarex.bly.R;
import com.mingle.entity.MenuEntity;
import com.mingle.sweetpick.BlurEffect;
import com.mingle.sweetpick.RecyclerViewDelegate;
import com.mingle.sweetpick.SweetSheet;
import com.garlelor.adapter.MyPhotoAdapterNew;
import com.garlelor.baoliaoyuan.MyApplication;
import com.garlelor.custom.ToastView;
import com.garlelor.showphoto.FileUtils;
import com.garlelor.utils.CommantUtil;
import com.garlelor.utils.FrescoImageLoader;
import com.garlelor.utils.Player;
import com.garlelor.utils.RequestPath;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter calls add() when its add cell is tapped and remove(position) when a photo is
 * deleted.
 */
public class UpNewsActivity extends AppCompatActivity implements MyPhotoAdapterNew.AddMyPhoto, MyPhotoAdapterNew.MyRemove {
    private static final String TAG = "UpNewsActivity";
    private RecyclerView rv_photo;
    private final int REQUEST_CODE_CAMERA = 1000;
    private final int REQUEST_CODE_GALLERY = 1001;
    private final int REQUEST_CODE_CROP = 1002;
    private final int REQUEST_CODE_EDIT = 1003;

    private ArrayList<String> photoData = new ArrayList<>();
    private MyPhotoAdapterNew myPhotoAdapter;
    /**
     * The photos the gallery returned, in the same order as photoData.
     */
    List<PhotoInfo> resultLists = new ArrayList<>();
    /**
     * Paths of the compressed copies, appended by SaveBitmap in the order of its photo snapshot,
     * so index j belongs to photo j.
     */
    List<String> small_resultLists = new ArrayList<>();
    /**
     * Built during field initialisation on the main thread, so its messages are handled there,
     * where the adapter may be touched.
     */
    MyHandler myHand = new MyHandler();
    /**
     * Kept across add() calls so the selection set through setSelected is still on it when the
     * gallery opens again.
     */
    FunctionConfig.Builder functionConfigBuilder = new FunctionConfig.Builder();
    private EditText ed_title, et_contant;
    private RelativeLayout all;
    private TextView saveTV;
    /**
     * Holds at most one recording location, since onEventMainThread clears it before adding.
     */
    private ArrayList<String> voiceList = new ArrayList<>();
    private ArrayList<String> imageList = new ArrayList<>();
    /**
     * Server URLs of the uploaded copies, in imageList order, and the image list that UpAll sends.
     */
    private ArrayList<String> upedimageList = new ArrayList<>();
    private ArrayList<String> upedvoiceList = new ArrayList<>();
    /**
     * Each flag is false only while its upload is pending and is set back to true when the task
     * ends, whether it succeeded or not.
     */
    private boolean isUpImageOk = true;
    private boolean isUpVoiceOk = true;
    /**
     * charges 1 means free with price 0, and 2 means paid, starting at 0.5 until a sheet item sets
     * another price.
     */
    private double price = 0;
    private int charges = 1;
    /**
     * A sum of 1 for text, 10 for images and 100 for a recording, worked out in isOk().
     */
    private int type = 0;

    ImageView cancleTV;
    CardView card01q;
    ImageView voiceImg;
    private Player player;

    private SweetSheet mSweetSheet;
    private TextView chooseTV;
    ImageView shouIcon;
    ImageView freeIcon;

    AnimationDrawable frameAnimatio;
    private TextView textCount;
    /**
     * Tracks whether the recording is playing, so that a click on card01q can switch between start
     * and stop.
     */
    boolean isplay = false;
    /**
     * Only when this is true, after the paid option is picked, does chooseTV open the price sheet.
     */
    boolean isNoFree = false;
    /**
     * Filled by isOk() on the main thread and read by UpAll in the background.
     */
    String title = "", content = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_up_news);
        init();
        setupRecyclerView();
        initListener();
        initGallery();
        EventBus.getDefault().register(this);
        FLog.setMinimumLoggingLevel(FLog.VERBOSE);
        Set<RequestListener> listeners = new HashSet<>();
        listeners.add(new RequestLoggingListener());
        // Each image request is logged through RequestLoggingListener, which the VERBOSE FLog
        // level lets through, and bitmaps are decoded as ARGB_8888.
        ImagePipelineConfig imagePipelineConfig = ImagePipelineConfig.newBuilder(this)
                .setRequestListeners(listeners)
                .setBitmapsConfig(Bitmap.Config.ARGB_8888)
                .build();
        Fresco.initialize(UpNewsActivity.this, imagePipelineConfig);

        ed_title.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the count against 30, so a 12-character title reads "12/30".
                int charCount = s.length();
                textCount.setText(charCount + "/30");
            }
        });
    }

    /**
     * EventBus calls this on the main thread for every posted String, which is taken as a
     * recording's location. Each one replaces the single entry in voiceList, drops the URL uploaded
     * for the one before, and starts its upload; saving waits until that upload ends.
     */
    public void onEventMainThread(String url) {

        // Replacing the entry and clearing the earlier URL means a new recording supersedes the
        // old one rather than adding to it.
        voiceList.removeAll(voiceList);
        voiceList.add(url);
        upedvoiceList.removeAll(upedvoiceList);
        // Cleared before the task starts, so a save click made during the upload is refused.
        isUpVoiceOk = false;
        new UpVoice().execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops EventBus from delivering strings to an activity that has been
        // destroyed.
        EventBus.getDefault().unregister(this);
        FileUtils.deleteDir();
    }

    /**
     * Sets the gallery's global defaults; add() passes its own FunctionConfig when it opens the
     * gallery.
     */
    private void initGallery() {
        ThemeConfig theme = new ThemeConfig.Builder().build();
        FunctionConfig functionConfig = new FunctionConfig.Builder()
                .setEnableCamera(true)
                .setEnableEdit(true)
                .setEnableCrop(true)
                .setEnableRotate(true)
                .setCropSquare(true)
                .setEnablePreview(true)
                .build();
        ImageLoader imageLoader = new FrescoImageLoader(this);
        CoreConfig coreConfig = new CoreConfig.Builder(this, imageLoader, theme)
                .setFunctionConfig(functionConfig)
                .setNoAnimcation(true)
                .build();
        GalleryFinal.init(coreConfig);
    }

    private void init() {
        cancleTV = (ImageView) findViewById(R.id.cancleTV);
        shouIcon = (ImageView) findViewById(R.id.shouIcon);
        freeIcon = (ImageView) findViewById(R.id.freeIcon);
        voiceImg = (ImageView) findViewById(R.id.voiceImg);
        textCount = (TextView) findViewById(R.id.textCount);
        chooseTV = (TextView) findViewById(R.id.chooseTV);
        saveTV = (TextView) findViewById(R.id.saveTV);
        card01q = (CardView) findViewById(R.id.card01q);

        ed_title = (EditText) findViewById(R.id.et_title);
        et_contant = (EditText) findViewById(R.id.et_contant);
        rv_photo = (RecyclerView) findViewById(R.id.rv_photo);
        all = (RelativeLayout) findViewById(R.id.all);

        myPhotoAdapter = new MyPhotoAdapterNew(UpNewsActivity.this, photoData);
        myPhotoAdapter.setAddListener(UpNewsActivity.this);
        myPhotoAdapter.setMyRemove(UpNewsActivity.this);
        rv_photo.setAdapter(myPhotoAdapter);
        rv_photo.setLayoutManager(new GridLayoutManager(this, 4));
        // The background of voiceImg must be an AnimationDrawable in the layout, or this cast
        // throws ClassCastException.
        frameAnimatio = (AnimationDrawable) voiceImg.getBackground();
        player = new Player(null, null, null);
    }

    /**
     * Builds the paid-price menu and not a photo list: ten entries from 0.1 to 1.0 in steps of
     * 0.1.
     */
    private void setupRecyclerView() {
        ArrayList<MenuEntity> list = new ArrayList<>();
        // Adding 0.1 repeatedly drifts, for example to 0.30000000000000004 on the third pass, so
        // each value is rounded before it becomes a label.
        double count = 0;
        for (int i = 0; i < 10; i++) {
            count = count + 0.1;
            MenuEntity menuEntity = new MenuEntity();
            menuEntity.iconId = 0;
            // Half-up rounding to 2 places turns that drift into 0.3, and the label reads "0.3元".
            double price = new BigDecimal(count).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            menuEntity.title = price + "元";
            list.add(menuEntity);
        }

        mSweetSheet = new SweetSheet(all);
        mSweetSheet.setMenuList(list);
        mSweetSheet.setDelegate(new RecyclerViewDelegate(true));
        mSweetSheet.setBackgroundEffect(new BlurEffect(8));
        mSweetSheet.setOnMenuItemClickListener(new SweetSheet.OnMenuItemClickListener() {
            @Override
            public boolean onItemClick(int position, MenuEntity menuEntity) {
                // Reverses the label format, so "0.3元" parses back to 0.3 and becomes the
                // submitted price.
                String title = menuEntity.title.toString().replace("元", "");
                price = Double.parseDouble(title);
                mSweetSheet.dismiss();
                chooseTV.setText(price + "元");
                return false;
            }
        });
    }

    private void initListener() {

        cancleTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // A submission goes ahead only when the form is valid, no image or voice upload is still
        // running, and every photo shown was uploaded.
        saveTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // isOk() shows its own toast when the form is invalid, so only the upload checks
                // need a message here.
                if (isOk()) {
                    if (!isUpImageOk) {
                        ToastView.showToast(UpNewsActivity.this, "正在上传图片，请稍后！", Toast.LENGTH_SHORT);
                    } else if (!isUpVoiceOk) {
                        ToastView.showToast(UpNewsActivity.this, "正在上传录音，请稍后！", Toast.LENGTH_SHORT);
                    } else if (upedimageList.size() < photoData.size()) {
                        ToastView.showToast(UpNewsActivity.this, "上传失败，请重新上传！", Toast.LENGTH_SHORT);
                    } else {
                        // Disabled until UpAll ends, so a second tap can't send the same post
                        // twice.
                        saveTV.setClickable(false);
                        new UpAll().execute();
                    }
                }
            }
        });

        freeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                freeIcon.setImageResource(R.drawable.icon_select);
                shouIcon.setImageResource(R.drawable.icon_unselect);
                // Free resets the price to 0, whatever was picked earlier in the sheet.
                charges = 1;
                price = 0;
                isNoFree = false;
            }
        });

        shouIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shouIcon.setImageResource(R.drawable.icon_select);
                freeIcon.setImageResource(R.drawable.icon_unselect);
                // Paid starts at 0.5; the sheet can change it afterwards.
                charges = 2;
                price = 0.5;
                isNoFree = true;
            }
        });


        card01q.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the frame animation together with the player, so the icon never keeps
                // moving with no sound.
                if (isplay) {
                    frameAnimatio.stop();
                    player.stop();
                    isplay = false;
                } else {
                    frameAnimatio.start();
                    // Plays the single stored recording; UpVoice makes this card visible only
                    // after an upload succeeds.
                    player.playUrl(voiceList.get(0));
                    isplay = true;
                }
            }
        });

        chooseTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isNoFree) {
                    mSweetSheet.toggle();
                }
            }
        });
    }

    @Override
    public void add() {
        // The check allows a tenth photo to be added; the gallery itself is capped at nine
        // selections.
        if (photoData.size() >= 10) {
            Toast.makeText(UpNewsActivity.this, "最多选区9张", Toast.LENGTH_SHORT).show();
        } else {
            FunctionConfig functionConfig = functionConfigBuilder
                    .setMutiSelectMaxSize(9)
                    .setEnableCamera(true)
                    .setEnableEdit(false)
                    .setEnableCrop(true)
                    .setEnableRotate(false)
                    .setCropSquare(true)
                    .setEnablePreview(true)
                    .build();
            // The gallery returns the whole selection, including the photos passed through
            // setSelected, so the callback rebuilds its lists from scratch.
            GalleryFinal.openGalleryMuti(REQUEST_CODE_GALLERY, functionConfig, new GalleryFinal.OnHanlderResultCallback() {
                @Override
                public void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList) {
                    // Cleared first, so saving waits through both the copying and the upload that
                    // follows.
                    isUpImageOk = false;
                    resultLists.removeAll(resultLists);
                    photoData.removeAll(photoData);
                    resultLists.addAll(resultList);
                    imageList.remove(imageList);
                    // The builder now holds the current selection, so the next gallery call starts
                    // with these photos chosen.
                    functionConfigBuilder.setSelected(resultLists);
                    small_resultLists.removeAll(small_resultLists);
                    for (int i = 0; i < resultLists.size(); i++) {
                        String path = resultLists.get(i).getPhotoPath().toString();
                        // Opening and closing the file only logs a failure; the photo is listed
                        // either way.
                        try {
                            FileInputStream fis = new FileInputStream(new File(path));
                            fis.close();
                        } catch (Exception e) {
                            Log.e(TAG, "onHanlderSuccess: " + e.getMessage());
                        }
                        photoData.add("" + Uri.parse("file://" + path));
                        // Each message refreshes the adapter on the main thread through MyHandler.
                        myHand.sendEmptyMessage(1);
                    }
                    // Copies are made from the new selection, and their upload starts when copying
                    // ends.
                    new SaveBitmap().execute();
                }

                @Override
                public void onHanlderFailure(int requestCode, String errorMsg) {
                    Toast.makeText(UpNewsActivity.this, "选择失败", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Decodes the image at path and writes a JPEG copy at quality 50 into "formats" under external
     * storage. The file is named by System.nanoTime(), so copies made in the same millisecond differ. It returns the new file even
     * when writing fails, or when the photo is missing or can't be decoded; that file then does not
     * exist, so its upload fails.
     */
    public static File saveImage(String path) {

        // mkdir creates only the last folder level, so external storage itself must already exist.
        File appDir = new File(Environment.getExternalStorageDirectory() + "/formats/");
        if (!appDir.exists()) {
            appDir.mkdir();
        }

        FileInputStream fis = null;
        Bitmap bitmap = null;
        try {
            // Trimmed so stray spaces around the gallery path don't make opening the file fail.
            fis = new FileInputStream(new File(path.toString().trim()));
            bitmap = BitmapFactory.decodeStream(fis);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        String filename = System.nanoTime() + ".jpg";
        File file = new File(appDir, filename);
        // A decoding failure leaves bitmap null, so nothing is written to this file.
        if (bitmap == null) {
            return file;
        }
        // The JPEG is compressed from this bitmap, and quality 50 keeps the upload smaller than
        // the source photo.
        Bitmap newBitmap = Bitmap.createBitmap(bitmap);
        try {
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            newBitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * photoData, resultLists, imageList (once the copies exist) and upedimageList are parallel
     * lists indexed by position, so one removal must be applied to all of them. While the copies
     * or the upload are still pending, SaveBitmap and UpImage leave out the removed photo.
     */
    @Override
    public void remove(int position) {
        photoData.remove(position);
        resultLists.remove(position);
        if (imageList.size() > position) {
            imageList.remove(position);
        }
        if (upedimageList.size() > position) {
            upedimageList.remove(position);
        }
        myPhotoAdapter.notifyDataSetChanged();
        functionConfigBuilder.setSelected(resultLists);
    }


    /**
     * Ignores the message code and always refreshes the whole photo grid.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            myPhotoAdapter.notifyDataSetChanged();
            super.handleMessage(msg);
        }
    }

    class ShowBitmap extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            for (int i = 0; i < resultLists.size(); i++) {
                String path = resultLists.get(i).getPhotoPath().toString();
                photoData.add("" + Uri.parse("file://" + saveImage(path)));
                myHand.sendEmptyMessage(1);
            }
            return null;
        }
    }

    /**
     * Makes a compressed copy of every selected photo off the main thread. It then replaces
     * imageList with the paths of the copies whose photos are still selected and starts the image
     * upload.
     */
    class SaveBitmap extends AsyncTask<String, String, String> {
        // The photos to copy, taken on the main thread, where remove() changes resultLists.
        private List<PhotoInfo> photos = new ArrayList<>(resultLists);

        @Override
        protected String doInBackground(String... params) {
            // Runs in the background, so small_resultLists is filled in snapshot order;
            // onHanlderSuccess cleared it before the task started.
            for (int i = 0; i < photos.size(); i++) {
                small_resultLists.add("" + saveImage(photos.get(i).getPhotoPath().toString()));
            }
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            // Rebuilt from scratch, so copies from any earlier selection are dropped.
            imageList.removeAll(imageList);
            for (int j = 0; j < small_resultLists.size(); j++) {
                // Keeps only copies whose photo is still selected; with photos A, B and C and B
                // removed during copying, imageList gets the copies of A and C.
                if (j < photos.size() && resultLists.contains(photos.get(j))) {
                    imageList.add(small_resultLists.get(j).toString());
                }
            }
            new UpImage().execute();
            super.onPostExecute(s);
        }
    }

    class UpImage extends AsyncTask<String, String, String> {
        private String resul = "";
        private String code = "";
        private String success = "";
        // The files this task uploads and the URLs returned for them, apart from imageList and
        // upedimageList, which the main thread changes while the upload runs.
        private ArrayList<String> files = new ArrayList<>(imageList);
        private ArrayList<String> urls = new ArrayList<>();

        @Override
        protected String doInBackground(String... params) {
            Map<String, String> map = new HashMap<>();
            map.put("uid", MyApplication.getInstance().getUserId_2());
            try {
                // Sends the snapshot of copy paths with the user id, and the reply is JSON with
                // success, code and a data array of URLs.
                String result = CommantUtil.uploadSubmit(RequestPath.uploadImages, map, files);
                JSONObject obj = new JSONObject(result);
                success = obj.getString("success");
                code = obj.getString("code");
                if ("true".equals(success)) {
                    JSONArray data = obj.getJSONArray("data");
                    // The URLs are taken to be in the same order as the files sent, since
                    // onPostExecute pairs urls.get(i) with files.get(i).
                    for (int i = 0; i < data.length(); i++) {
                        urls.add(data.get(i).toString().trim());
                    }
                    return "true";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Earlier upload results are replaced, so upedimageList holds only the URLs returned
            // for the files still in imageList. After a failure it is empty, and the save click
            // refuses while photos are shown that were not uploaded.
            upedimageList.removeAll(upedimageList);
            // With files [a, c], urls [u1, u2] and c removed while uploading, upedimageList ends
            // up as [u1].
            for (int i = 0; i < urls.size(); i++) {
                if (imageList.contains(files.get(i))) {
                    upedimageList.add(urls.get(i));
                }
            }
            isUpImageOk = true;
            if (!"true".equals(s)) {
                ToastView.showToast(UpNewsActivity.this, "上传失败，请重新上传！", Toast.LENGTH_SHORT);
            }
        }
    }

    class UpVoice extends AsyncTask<String, String, String> {
        private String resul = "";
        private String code = "";
        private String success = "";

        @Override
        protected String doInBackground(String... params) {
            Map<String, String> map = new HashMap<>();
            map.put("uid", MyApplication.getInstance().getUserId_2());
            try {
                // Uploads the one recording in voiceList; this list is changed only on the main
                // thread, through onEventMainThread.
                String result = CommantUtil.uploadSubmit(RequestPath.uploadRadio, map, voiceList);
                JSONObject obj = new JSONObject(result);
                success = obj.getString("success");
                code = obj.getString("code");
                if ("true".equals(success)) {
                    JSONArray data = obj.getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        // These URLs are added in the background to the list onEventMainThread
                        // cleared, and UpAll later submits them as type 3 entries.
                        upedvoiceList.add(data.get(i).toString().trim());
                    }
                    return "true";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The upload has ended either way, so saving no longer waits for it.
            isUpVoiceOk = true;
            if ("true".equals(s)) {
                // The card that plays the recording appears only after the upload has been
                // accepted.
                card01q.setVisibility(View.VISIBLE);
            } else {
                ToastView.showToast(UpNewsActivity.this, "上传失败，请重新上传！", Toast.LENGTH_SHORT);
            }
        }
    }


    private boolean isOk() {
        boolean isOk = false;
        // The content is trimmed before checking, but the title is kept as typed and trimmed only
        // for the length check.
        content = et_contant.getText().toString().trim();
        title = ed_title.getText().toString();

        // A title made only of spaces passes this check but fails the next one, since its trimmed
        // length is 0.
        if ("".equals(title)) {
            showToast("标题不能为空");
        } else if (title.trim().length() <6) {
            showToast("标题不能少于6个字");
        } else if ("".equals(content) && upedimageList.size() == 0 && upedvoiceList.size() == 0) {
            showToast("请至少填写一项内容");
        } else {
            isOk = true;
            // Reset before summing so an earlier save attempt can't add to it; text with images
            // gives 11, and all three kinds give 111.
            type = 0;
            if (!"".equals(content)) {
                type = type + 1;
            } if (upedvoiceList.size()>0) {
                type = type + 100;
            } if (upedimageList.size() != 0) {
                type = type + 10;
            }
        }
        return isOk;
    }

    private void showToast(String msg) {
        ToastView.showToast(this, msg, Toast.LENGTH_SHORT);
    }

    class UpAll extends AsyncTask<String, String, String> {
        private String resul = "";
        private String code = "";
        private String success = "";

        @Override
        protected String doInBackground(String... params) {
            // title, price and type come from the fields set by the last isOk() call and the price
            // controls.
            Map<String, String> map = new HashMap<>();
            map.put("uid", MyApplication.getInstance().getUserId_2());
            map.put("title", title);
            map.put("charges", charges + "");
            map.put("price", price + "");
            map.put("type", type + "");

            // The post body is a JSON array: one text entry of type 1, then one type 2 entry per
            // image URL, then one type 3 entry per recording URL.
            JSONArray all = new JSONArray();
            JSONObject sub = new JSONObject();
            try {
                // The text entry is put first even when content is empty.
                sub.put("type", "1");
                sub.put("content", content);
                all.put(sub);
                for (int i = 0; i < upedimageList.size(); i++) {
                    JSONObject subs = new JSONObject();
                    subs.put("type", "2");
                    subs.put("content", upedimageList.get(i).toString());
                    all.put(subs);
                }
                for (int i = 0; i < upedvoiceList.size(); i++) {
                    JSONObject sub2 = new JSONObject();
                    sub2.put("type", "3");
                    sub2.put("content", upedvoiceList.get(i).toString());
                    all.put(sub2);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // For example, text "hi" with one image gives
            // [{"type":"1","content":"hi"},{"type":"2","content":"<url>"}].
            map.put("contents", all.toString());

            try {
                // Sends an empty file list, so this call carries only the form fields.
                String result = CommantUtil.uploadSubmit(RequestPath.addNews, map, new ArrayList<String>());
                JSONObject obj = new JSONObject(result);
                success = obj.getString("success");
                code = obj.getString("code");
                if ("true".equals(success)) {
                    return "true";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if ("true".equals(s)) {
                // The button is enabled again in both branches; on success the activity closes as
                // well.
                saveTV.setClickable(true);
                showToast("发布成功！");
                finish();
            } else {
                showToast("发布失败，请重试！");
                saveTV.setClickable(true);
            }
        }
    }
}
