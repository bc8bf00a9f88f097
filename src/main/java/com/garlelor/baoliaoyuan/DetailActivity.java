/*
 * Shows one post in detail: a header with author, text, images and an optional voice clip, a
 * paid-content gate, a comment list, and a danmaku overlay fed from the same comments. The post
 * arrives as a serialized bean extra; when that is missing, GetNews rebuilds it from the server
 * using a nid extra. The shared inifo field then drives showData and every request. Network calls
 * run in AsyncTask subclasses or on the application's cached thread pool, and their results reach
 * the main thread through onPostExecute or the handlers mHan and h. GZZZs loads comments into
 * mybean for the list and, while isDanmuFresh holds, also feeds the overlay and keeps polling.
 */
package com.garlelor.baoliaoyuan;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.transition.Fade;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.callarel.nightmodel.NightModelManager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.elvarex.bly.R;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.garlelor.adapter.CommnetAdapter;
import com.garlelor.adapter.DataAdapter;
import com.garlelor.broken_lib.BrokenTouchListener;
import com.garlelor.broken_lib.BrokenView;
import com.garlelor.custom.NoScrollGridView;
import com.garlelor.custom.SharePopWindow;
import com.garlelor.custom.ToastView;
import com.garlelor.danmu.mode.Danmu;
import com.garlelor.danmu.mode.DanmuControl;
import com.garlelor.getinfo.GetInfo;
import com.garlelor.getinfo.SetInfo;
import com.garlelor.model.CommentBean;
import com.garlelor.switchbutton.SwitchButton;
import com.garlelor.utils.BlurImageUtils;
import com.garlelor.utils.CommantUtil;
import com.garlelor.utils.KeyUtils;
import com.garlelor.utils.NullFomat;
import com.garlelor.utils.Player;
import com.garlelor.utils.RequestPath;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.controller.IDanmakuView.OnDanmakuClickListener;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;

import me.bly.greendao.BaoLiaoInfo;
import me.bly.greendao.VoiceUrlInfo;
import me.bly.greendao.VoiceUrlInfoDao;

import org.greenrobot.greendao.query.Query;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Implements OnDanmakuClickListener so a tap on the overlay starts a reply, and
 * CommnetAdapter.Callback so a tap on a list row does the same; both paths fill the input with a
 * reply prefix and set the reply target.
 */
public class DetailActivity extends AppCompatActivity implements
		OnDanmakuClickListener, CommnetAdapter.Callback {
	private static final String TAG = "DetailActivity";
	public static Bitmap myBitmap;
	private IDanmakuView mDanmakuView;
	private ImageView im_zan;
	private ImageView moreIcon;
	private EditText ed_danmu;
	private Button btn_send;
	private DanmuControl mDanmuControl;
	private ImageView iv_blur;
	private ImageView voiceLayout;
	private BaoLiaoInfo inifo;
	/**
	 * Static, so the value parsed in GetNews is shared by every instance; after that, Zan and
	 * quZan change the on-screen count by parsing zanCount's text, not through this field.
	 */
	private static int zan_count = 0;
	/**
	 * Static flag read and cleared in onResume. While it is true, the next resume reloads the post
	 * and its comments and runs bl.broken on payView. Nothing in this class sets it to true.
	 */
	public static boolean isPayAfter = false;

	private SwitchButton sb_ios;

	/**
	 * Current user id, filled in init; GZZZs compares it with each comment's uid to pick the
	 * danmaku style.
	 */
	String myid = "0";

	NoScrollGridView gridView;
	List<VoiceUrlInfo> myVioce = new ArrayList<>();
	private DataAdapter myImageAdapter;
	private ListView lv_img;

	private BrokenView mBrokenView;
	private Paint whitePaint;
	/**
	 * Built in onCreate around mBrokenView with a white paint; onResume applies it to payView
	 * after a payment.
	 */
	BrokenTouchListener bl;
	TextView tv_comentcount;
	/**
	 * True between startanimate and endanimate; the input's click listener checks it so a second
	 * tap does not replay the slide-in.
	 */
	private boolean isInputShown = false;
	/**
	 * Reply target set by a danmaku tap or a list-row tap. AddDanMu sends these only when the text
	 * contains the reply prefix; otherwise it sends parentId 0 and the post author as toUid.
	 */
	private String parentId = "0";
	private String toUserId = "0";

	private ListView lv_data;
	private CommnetAdapter comment_adapter;
	private ArrayList<CommentBean> mybean = new ArrayList<>();
	/**
	 * Reply prefix placed in the input and captured right after setText. setDanmu and AddDanMu
	 * strip it, so only the typed words are checked and sent.
	 */
	private String headString = "";
	private RecyclerView recyclerView;
	RecyclerView dataList;

	/**
	 * These four flags come from GetNews; the moreIcon listener passes isCollect and isAttention
	 * to the popup, and SCWZ and GZZZ set them after a successful request.
	 */
	private boolean isZan = false;
	private boolean isPay = false;
	private boolean isCollect = false;// 是否收藏;
	private boolean isAttention = false;// 是否关注

	/**
	 * Passed to DataAdapter so image rows can be sized to the screen width.
	 */
	private int screenWidth = 0;
	private int densityDpi = 0;

	LinearLayout headLaypout;

	private Player player;
	/**
	 * isfirst stays true until the first press of the play button, which loads the clip. Later
	 * presses only toggle isplay between pause and play.
	 */
	boolean isplay = false;
	boolean isfirst = true;

	/**
	 * Downloaded on the pool in showData, blurred in mHan, and recycled in onDestroy.
	 */
	Bitmap bgBitmap;

	private Handler mHandler = new Handler();
	private MediaPlayer mMediaPlayer = null;

	private SeekBar mSeekBar = null;
	private ImageView mPlayButton = null;
	private TextView mCurrentProgressTextView = null;
	private TextView mFileNameTextView = null;
	private TextView mFileLengthTextView = null;

	/**
	 * Runs on the main thread. arg1 1 is posted by the pool tasks in showData once bgBitmap is
	 * decoded, so the blurred result is set on voiceLayout from the UI thread and never from the
	 * background.
	 */
	private Handler mHan = new Handler() {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == 1) {
				if (bgBitmap != null) {
					Drawable bd = BlurImageUtils.BoxBlurFilter(bgBitmap);
					voiceLayout.setImageDrawable(bd);
				}
			}
		}
	};

	long minutes = 0;
	long seconds = 0;
	boolean isShow = false;
	TextView titleTV;
	TextView timeTV;
	TextView voiceBtn;
	View chargeBtn;

	SimpleDraweeView headImgHead;
	SimpleDraweeView mengHeadHead;
	SimpleDraweeView oneImg;
	TextView nameTVHead;
	TextView timeTVHead;
	TextView titleTVHead;
	TextView desTVHead;
	TextView voiceBtnHead;
	TextView desTV;

	private IWXAPI api;
	JSONObject wxchat;

	/**
	 * Main-thread handler for the pay click. arg1 2 means wxchat holds the order data the server
	 * returned; a PayReq is built from it and sent through api. arg1 3 means the server answered
	 * without success, and a toast is shown. A missing key in wxchat throws JSONException, which
	 * is only logged, so no request goes out.
	 */
	private Handler h = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == 2) {
				PayReq req = new PayReq();
				req.appId = "YOUR_WECHAT_APP_ID";
				req.partnerId = "YOUR_WECHAT_PARTNER_ID";

				try {
					req.prepayId = wxchat.getString("prepay_id");
					req.nonceStr = wxchat.getString("nonce_str");
					req.timeStamp = wxchat.getString("timestamp");
					req.packageValue = "Sign=WXPay";
					req.sign = wxchat.getString("sign");
					api.sendReq(req);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else if (msg.arg1 == 3) {
				ToastView.showToast(DetailActivity.this, "订单创建失败", Toast.LENGTH_SHORT);
			}

		};

	};
	TextView zanCount;
	TextView payBtn;
	RelativeLayout payView;

	/**
	 * Reads in 1024-byte chunks until read returns -1 and returns everything as one array, so the
	 * whole body is held in memory. The caller owns the stream and closes it.
	 */
	public byte[] readInputStream(InputStream inputStream) throws IOException {
		byte[] buffer = new byte[1024];
		int len = 0;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		while ((len = inputStream.read(buffer)) != -1) {
			bos.write(buffer, 0, len);
		}
		bos.close();
		return bos.toByteArray();
	}

	/**
	 * Blocking download, so it must run off the main thread; saveVoice calls it from the pool. It
	 * waits up to 3 seconds to connect, creates savePath when missing, and writes the body to
	 * savePath/fileName. Any exception, including the IOException getInputStream throws for an
	 * HTTP error status, is logged and yields the empty string instead of a path.
	 */
	public String downLoadFromUrl(String urlStr, String fileName, String savePath) {
		String path = "";
		try {
			URL url = new URL(urlStr);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(3 * 1000);
			conn.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 5.0; Windows NT; DigExt)");
			InputStream inputStream = conn.getInputStream();
			byte[] getData = readInputStream(inputStream);
			File saveDir = new File(savePath);
			if (!saveDir.exists()) {
				saveDir.mkdirs();
			}
			path = saveDir + File.separator + fileName;
			File file = new File(path);
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(getData);
			if (fos != null) {
				fos.close();
			}
			if (inputStream != null) {
				inputStream.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			path = "";
		}
		return path;

	}

	/**
	 * Reaches the greenDAO session held by MyApplication; the table maps a remote voice URL to its
	 * local copy.
	 */
	private VoiceUrlInfoDao getVoiceDao() {
		return MyApplication.getInstance().daoSession.getVoiceUrlInfoDao();
	}

	public void saveVoice(final String urlStr) {
		// The play button calls this on the UI thread, so the download and the store run on the pool.
		cachedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				String savePath = Environment.getExternalStorageDirectory() + "/bly/voice/";
				// Random nine-digit name. Math.random() lies in [0, 1), so times 900000000 plus
				// 100000000 lies in [100000000, 1000000000), and the int cast drops the fraction.
				// For example, 0.5 gives 550000000.mp3.
				int r = (int) (Math.random() * 900000000 + 100000000);
				String path = downLoadFromUrl(urlStr, r + ".mp3", savePath);

				VoiceUrlInfo url = new VoiceUrlInfo();
				url.setUrl(urlStr);
				url.setLocalUrl(path);
				// The row is stored even when the download failed and path is empty. The play
				// button treats an empty local path as not cached, so it streams the clip and
				// downloads it again.
				getVoiceDao().insertOrReplace(url);
			}
		});
	}

	/**
	 * Inflates the list header and binds every header field; showData reads these fields, so it
	 * can only run after this. payBtn must already be bound by init, because showData writes its
	 * text. When the post came in the intent, showData runs here and isShow is set, so GetNews
	 * does not render the post a second time.
	 */
	private View getheadView() {
		View view = LayoutInflater.from(DetailActivity.this).inflate(R.layout.content_detail_cus_head, null);
		headImgHead = (SimpleDraweeView) view.findViewById(R.id.headImg);
		mengHeadHead = (SimpleDraweeView) view.findViewById(R.id.mengHead);
		oneImg = (SimpleDraweeView) view.findViewById(R.id.oneImg);
		nameTVHead = (TextView) view.findViewById(R.id.nameTV);
		timeTVHead = (TextView) view.findViewById(R.id.timeTV);
		titleTVHead = (TextView) view.findViewById(R.id.titleTV);
		desTVHead = (TextView) view.findViewById(R.id.desTV);
		voiceBtnHead = (TextView) view.findViewById(R.id.voiceBtn);
		card01Head = (CardView) view.findViewById(R.id.card01);
		mPlayButton = (ImageView) view.findViewById(R.id.fab_play);
		mCurrentProgressTextView = (TextView) view.findViewById(R.id.current_progress_text_view);
		mFileLengthTextView = (TextView) view.findViewById(R.id.file_length_text_view);
		mSeekBar = (SeekBar) view.findViewById(R.id.seekbar);
		rl_cardHead = (LinearLayout) view.findViewById(R.id.rl_card);
		voiceLayout = (ImageView) view.findViewById(R.id.voiceLayout);
		lv_img = (ListView) view.findViewById(R.id.lv_img);
		voicebord = (LinearLayout) view.findViewById(R.id.voicebord);
		if (inifo != null) {
			showData();
			isShow = true;
		}
		return view;
	}

	LinearLayout voicebord;

	/**
	 * Fills the header from inifo and prepares the voice card. It needs the header views bound and
	 * cachedThreadPool set. Text, image and voice content are comma-joined lists. Only the first
	 * text and, for the background, the first image URL are used here, while all image URLs go to
	 * DataAdapter.
	 */
	public void showData() {
		payBtn.setText("花费" + inifo.getPrice() + "元查看爆料");
		headImgHead.setImageURI(Uri.parse(inifo.getHeadImg()));
		nameTVHead.setText(inifo.getNickName());
		titleTVHead.setText(inifo.getTitle());
		timeTVHead.setText(formatTime(inifo.getUploadTime()));
		if (NightModelManager.getInstance().isCurrentNightModel(DetailActivity.this)) {
			mengHeadHead.setVisibility(View.VISIBLE);
		} else {
			mengHeadHead.setVisibility(View.GONE);
		}

		// Splitting an empty string yields one empty element, so texts[0] exists and an empty text
		// hides desTVHead.
		String texts[] = inifo.getTextContent().split(",");
		if (!"".equals(texts[0])) {
			desTVHead.setVisibility(View.VISIBLE);
			desTVHead.setText(texts[0]);
		} else {
			desTVHead.setVisibility(View.GONE);
		}

		final String[] imgUrl = inifo.getImgContent().split(",");
		myImageAdapter = new DataAdapter(imgUrl, DetailActivity.this, screenWidth);
		lv_img.setAdapter(myImageAdapter);
		myImageAdapter.notifyDataSetChanged();
		// With no voice clip the whole voice card is hidden and no Player is created, so player
		// stays null; onPause and onDestroy check for that.
		if ("".equals(inifo.getVoiceContent().trim())) {
			voicebord.setVisibility(View.GONE);
		} else {
			// The blurred background comes from the first image, or from the author's head image
			// when the post has none. Both paths download on the pool and post arg1 1 to mHan.
			if (!"".equals(inifo.getImgContent().trim())) {
				oneImg.setImageURI(Uri.parse(imgUrl[0]));
				cachedThreadPool.execute(new Runnable() {
					@Override
					public void run() {
						URL myFileUrl = null;
						try {
							myFileUrl = new URL(imgUrl[0]);
							if (myFileUrl != null) {
								HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
								conn.setDoInput(true);
								conn.connect();
								InputStream is = conn.getInputStream();
								// decodeStream returns null for data it cannot decode; mHan checks
								// for null before blurring.
								bgBitmap = BitmapFactory.decodeStream(is);
								is.close();
								Message msg = new Message();
								msg.arg1 = 1;
								mHan.sendMessage(msg);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			} else {
				oneImg.setImageURI(Uri.parse(inifo.getHeadImg()));
				cachedThreadPool.execute(new Runnable() {
					@Override
					public void run() {
						URL myFileUrl = null;
						try {
							myFileUrl = new URL(inifo.getHeadImg());
							if (myFileUrl != null) {
								HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
								conn.setDoInput(true);
								conn.connect();
								InputStream is = conn.getInputStream();
								bgBitmap = BitmapFactory.decodeStream(is);
								is.close();
								Message msg = new Message();
								msg.arg1 = 1;
								mHan.sendMessage(msg);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}

			// Passing the same color as both multiplier and additive tints the thumb toward
			// main_orange.
			ColorFilter filter = new LightingColorFilter(getResources().getColor(R.color.main_orange), getResources().getColor(R.color.main_orange));
			mSeekBar.getThumb().setColorFilter(filter);

			// Player gets the seek bar and both time labels; the listener below turns a drag into
			// a seek on its MediaPlayer.
			player = new Player(mSeekBar, mCurrentProgressTextView, mFileLengthTextView);
			mSeekBar.setOnSeekBarChangeListener(new SeekBarChangeEvent());
		}
	}

	/**
	 * EventBus delivers Integer events here on the main thread. The value is ignored; lv_img is
	 * resized to the height myImageAdapter reports.
	 */
	public void onEventMainThread(Integer i) {
		ViewGroup.LayoutParams params = lv_img.getLayoutParams();
		params.height = myImageAdapter.getHeight();
		lv_img.setLayoutParams(params);
	}

	/**
	 * A comment received through EventBus is shown at once as a local type-2 danmu, then the list
	 * is cleared and reloaded from id 0. isDanmuFresh is cleared first, so the reload only fills
	 * the list and does not send every comment to the overlay again.
	 */
	public void onEventMainThread(Danmu dm) {
		Danmu danmu1 = new Danmu(2, dm.userId, dm.nickname, "Comment", dm.imgUrl, dm.content);
		mDanmuControl.addDanmulocal(danmu1);
		mybean.clear();
		isDanmuFresh = false;
		new GZZZs().execute("0");
	}

	CardView card01;
	CardView card01Head;

	LinearLayout ly_head;
	RelativeLayout rl_card;

	LinearLayout rl_cardHead;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and unregistered at the end of onDestroy; both onEventMainThread methods
		// depend on this.
		EventBus.getDefault().register(this);
		// Window features must be requested before setContentView, which comes later in this
		// method.
		getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
		// 获取屏幕相关信息
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		screenWidth = metric.widthPixels; // 屏幕宽（像素，如：480px）
		int screenHeight = metric.heightPixels; // 屏幕高（像素，如：800px）
		float density = metric.density; // 屏幕密度（像素比例：0.75/1.0/1.5/2.0）
		densityDpi = metric.densityDpi; // 屏幕密度（每寸像素：120/160/240/320）

		// The Fade transitions are set only when SDK_INT is above 21, so API 21 itself keeps the
		// default.
		if (Build.VERSION.SDK_INT > 21) {
			getWindow().setExitTransition(new Fade());
			getWindow().setEnterTransition(new Fade());
		}

		setContentView(R.layout.content_detail_cus);

		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");

		mBrokenView = BrokenView.add2Window(this);

		whitePaint = new Paint();
		whitePaint.setColor(Color.WHITE);
		bl = new BrokenTouchListener.Builder(mBrokenView).setPaint(whitePaint).build();

		mDanmuControl = new DanmuControl(this);

		// May be null when the activity was opened with only a nid extra; GetNews then builds
		// inifo from the server response.
		inifo = (BaoLiaoInfo) getIntent().getSerializableExtra("bean");

		// Assigned before init, because init calls getheadView, which may call showData, and
		// showData submits downloads to this pool.
		cachedThreadPool = MyApplication.getInstance().getCachedThreadPool();

		// Started before the views are bound. onPostExecute is posted to the main thread and
		// cannot run until onCreate returns, so the views exist by the time it touches them.
		new GetNews().execute();
		init();
		initListener();
		initdata();
		// A charges value of "1" is rendered at once and its comments are loaded. Other values
		// wait for GetNews, which decides on payment.
		if (inifo != null) {
			if ("1".equals(inifo.getCharges())) {
				showData();
				lv_data.setAdapter(comment_adapter);
				new GZZZs().execute("0");
			}
		}
	}

	private void initListener() {
		// Saves the choice through SetInfo, so isDanMu restores it the next time the activity
		// opens.
		sb_ios.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					mDanmakuView.show();
					SetInfo.setisShowDanMu(DetailActivity.this, true);
				} else {
					mDanmakuView.hide();
					SetInfo.setisShowDanMu(DetailActivity.this, false);
				}
			}
		});
		ed_danmu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!isInputShown) {
					startanimate();
				}
			}
		});
		moreIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new popup is built on each tap, so it reflects the current isCollect and
				// isAttention.
				menuWindow = new SharePopWindow(DetailActivity.this, itemsOnClick, isCollect, isAttention);
				menuWindow.showAtLocation(findViewById(R.id.rl_card), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

			}
		});
		// Runs on every focus change, whether focus is gained or lost.
		ed_danmu.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean b) {
				startanimate();
			}
		});
		btn_send.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The animation and keyboard are hidden first, then the text is sent; setDanmu
				// clears the input afterwards.
				endanimate();
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(ed_danmu.getWindowToken(), 0);
				setDanmu(ed_danmu.getText().toString().trim());
			}
		});
		im_zan.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// isZan chooses between the two requests, and each request flips it only after the
				// server answers true.
				if (isZan) {
					new quZan().execute();
				} else {
					new Zan().execute();
				}

			}
		});
		mPlayButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// On the first press, the first voice URL is looked up in the local table. A row
				// with a non-empty local path is played from disk; otherwise the URL is streamed
				// and saveVoice caches it in the background.
				if (isfirst) {
					isfirst = false;
					isplay = true;
					mPlayButton.setImageResource(R.drawable.voice_pause_icon);
					String voiceurl[] = inifo.getVoiceContent().split(",");
					if (voiceurl.length > 0) {
						Query query = getVoiceDao().queryBuilder().where(VoiceUrlInfoDao.Properties.Url.eq(voiceurl[0])).build();
						List<VoiceUrlInfo> listvoice = query.list();
						if (listvoice.size() > 0) {
							if (!"".equals(listvoice.get(0).getLocalUrl())) {
								player.playUrl(listvoice.get(0).getLocalUrl());
							} else {
								player.playUrl(voiceurl[0]);
								saveVoice(voiceurl[0]);
							}
						} else {
							player.playUrl(voiceurl[0]);
							saveVoice(voiceurl[0]);
						}
					}
				} else {
					// Later presses toggle pause and play on the same Player. The icon shows pause
					// while playing.
					if (isplay) {
						mPlayButton.setImageResource(R.drawable.voice_paly_icon);
						player.pause();
						isplay = false;
					} else {
						mPlayButton.setImageResource(R.drawable.voice_pause_icon);
						player.play();
						isplay = true;
					}
				}
			}
		});
		payBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Runs on the pool because uploadSubmit does network I/O; the outcome reaches the
				// main thread through handler h.
				cachedThreadPool.execute(new Runnable() {
					@Override
					public void run() {
						// The price times 100, as an int: 2.0 gives 200, and the cast drops any
						// fraction left after multiplying.
						int a = (int) (inifo.getPrice() * 100);
						Map<String, String> map = new HashMap<String, String>();
						map.put("uid", MyApplication.getInstance().getUserId_2());
						map.put("nid", inifo.getNid() + "");
						map.put("body", "付费阅读");
						map.put("totalFee", a + "");
						try {
							String result = CommantUtil.uploadSubmit(RequestPath.buildWeixinOrder, map, new ArrayList<>());
							JSONTokener commentsParser = new JSONTokener(result);
							JSONObject jsonObject = (JSONObject) commentsParser.nextValue();
							String success = jsonObject.getString("success");
							if ("true".equals(success)) {
								// wxchat is written before the message is sent, so the handler
								// reads this order's data.
								wxchat = jsonObject.getJSONObject("data");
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
						}
					}
				});
			}
		});
	}

	/**
	 * Reveals the send button. It slides in from 100 px to the right over 500 ms, while the
	 * comment count slides 100 px right and fades out over 800 ms. The danmaku switch is hidden at
	 * once. isInputShown is set first so the click listener can skip repeats.
	 */
	private void startanimate() {
		isInputShown = true;
		btn_send.setVisibility(View.VISIBLE);
		ObjectAnimator ob = ObjectAnimator.ofFloat(btn_send, "translationX", 100, 0);
		ob.setInterpolator(new AccelerateDecelerateInterpolator());
		ob.setDuration(500);
		ob.start();

		sb_ios.setVisibility(View.GONE);
		ObjectAnimator ob1 = ObjectAnimator.ofFloat(tv_comentcount, "translationX",
				0, 100);
		ob1.setInterpolator(new AccelerateDecelerateInterpolator());
		ob1.setDuration(800);

		ObjectAnimator ob2 = ObjectAnimator.ofFloat(tv_comentcount, "alpha", 1, 0);
		ob2.setInterpolator(new AccelerateDecelerateInterpolator());
		ob2.setDuration(800);

		ob1.start();
		ob2.start();
	}

	/**
	 * Reverse of startanimate. The send button is hidden only in onAnimationEnd, so it stays
	 * visible while it slides out; the switch reappears immediately.
	 */
	private void endanimate() {
		isInputShown = false;
		sb_ios.setVisibility(View.VISIBLE);
		ValueAnimator ob = ObjectAnimator.ofFloat(btn_send, "translationX", 0, 100);
		ob.setInterpolator(new AccelerateDecelerateInterpolator());
		ob.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				btn_send.setVisibility(View.GONE);
				super.onAnimationEnd(animation);
			}
		});
		ob.setDuration(500);

		ObjectAnimator ob1 = ObjectAnimator.ofFloat(tv_comentcount, "translationX",
				100, 0);
		ob1.setInterpolator(new AccelerateDecelerateInterpolator());
		ob1.setDuration(800);

		ObjectAnimator ob2 = ObjectAnimator.ofFloat(tv_comentcount, "alpha", 0, 1);
		ob2.setInterpolator(new AccelerateDecelerateInterpolator());
		ob2.setDuration(800);

		ob.start();
		ob1.start();
		ob2.start();

	}

	/**
	 * Binds the activity's own views and wires the danmaku view to mDanmuControl, which onCreate
	 * must create first. comment_adapter shares mybean, so GZZZs only has to append and notify.
	 */
	private void init() {
		myid = MyApplication.getInstance().getUserId_2();
		payBtn = (TextView) findViewById(R.id.payBtn);
		zanCount = (TextView) findViewById(R.id.zanCount);
		payView = (RelativeLayout) findViewById(R.id.payView);
		tv_comentcount = (TextView) findViewById(R.id.tv_comentcount);
		im_zan = (ImageView) findViewById(R.id.im_zan);
		moreIcon = (ImageView) findViewById(R.id.moreIcon);
		btn_send = (Button) findViewById(R.id.btn_send);
		ed_danmu = (EditText) findViewById(R.id.ed_danmu);
		voiceBtn = (TextView) findViewById(R.id.voiceBtn);
		card01 = (CardView) findViewById(R.id.card01);
		chargeBtn = (View) findViewById(R.id.chargeBtn);
		sb_ios = (SwitchButton) findViewById(R.id.sb_ios);
		gridView = (NoScrollGridView) findViewById(R.id.gridView);
		rl_card = (RelativeLayout) findViewById(R.id.rl_card);
		lv_data = (ListView) findViewById(R.id.lv_data);
		headLaypout = (LinearLayout) findViewById(R.id.linearLayout);
		mDanmakuView = (IDanmakuView) findViewById(R.id.danmakuView);
		mDanmakuView.setOnDanmakuClickListener(this);
		mDanmuControl.setDanmakuView(mDanmakuView);
		comment_adapter = new CommnetAdapter(mybean, this, this);
		// The header is added before any adapter is set; older ListView versions reject
		// addHeaderView after setAdapter.
		lv_data.addHeaderView(getheadView());

	}

	/**
	 * Id of the current user's like, taken from GetNews or Zan; quZan sends it to cancel that
	 * like.
	 */
	String assistId = "";
	/**
	 * Scratch buffers GetNews fills while joining content items by type; it resets them to empty
	 * after copying them into inifo.
	 */
	String texts = "";
	String imgUrls = "";
	String voiceUrls = "";
	String vedioUrls = "";

	private void initdata() {
		new isDanMu().execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mDanmuControl.resume();
		// The post and comments are reloaded only after a payment; the flag is cleared so a later
		// resume does not repeat this.
		if (isPayAfter) {
			new GetNews().execute();
			new GZZZs().execute("0");
			bl.broken(payView);
			isPayAfter = false;
		}
	}

	/**
	 * Reads the saved overlay setting off the main thread and returns it as "true" or "false";
	 * onPostExecute applies it to both the switch and the view.
	 */
	class isDanMu extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... strings) {
			return GetInfo.getisShowDanMu(DetailActivity.this) + "";
		}

		@Override
		protected void onPostExecute(String b) {
			if (b.trim().toString().equals("true")) {
				sb_ios.setChecked(true);
				mDanmakuView.show();
			} else {
				sb_ios.setChecked(false);
				mDanmakuView.hide();
			}
			super.onPostExecute(b);
		}
	}

	/**
	 * Sends only when something is left after removing the reply prefix. With headString "回复:Tom",
	 * input "回复:Tom hi" leaves " hi" and is sent, while "回复:Tom" alone shows the empty toast. The
	 * message appears at once as a local type-2 danmu before AddDanMu posts it. The user id must
	 * parse as an int, or parseInt throws.
	 */
	private void setDanmu(String s) {
		if (!s.replace(headString, "").trim().equals("")) {
			Danmu danmu1 = new Danmu(2, Integer.parseInt(MyApplication.getInstance().getUserId_2()),
					MyApplication.getInstance().getNickName(), "Comment",
					MyApplication.getInstance().getHeadImage(), s);
			mDanmuControl.addDanmulocal(danmu1);
			new AddDanMu().execute(s);
		} else {
			ToastView.showToast(DetailActivity.this, "弹幕不能为空", Toast.LENGTH_LONG);
		}
		// Cleared in both branches, so a rejected reply prefix is dropped as well.
		ed_danmu.setText("");
	}

	/**
	 * Shows a type-2 danmu with the "Like" label and empty content for the current user; it is
	 * called only after the server accepts the like.
	 */
	private void setZan() {
		List<Danmu> data = new ArrayList<Danmu>();
		Danmu danmu1 = new Danmu(2, Integer.parseInt(MyApplication.getInstance().getUserId_2()), MyApplication.getInstance().getNickName(), "Like",
				MyApplication.getInstance().getHeadImage(), "");
		mDanmuControl.addDanmulocal(danmu1);
	}

	/**
	 * Turns an epoch-millisecond time into a relative label. weekSeconds is 604800, so the
	 * thresholds are 604800000 ms (one week), 86400000 (a day), 3600000 (an hour) and 60000 (a
	 * minute). For example, a difference of 12000000 ms falls between an hour and a day and gives
	 * 12000000 / 3600000 = 3, shown as "3小时前". Future times give a negative difference and take
	 * the last branch. A difference exactly on a threshold, such as 60000, matches no branch and
	 * returns the empty string.
	 */
	public String formatTime(long timeMillis) {
		long time = new Date().getTime();
		long sub = time - timeMillis;
		String string = "";
		int weekSeconds = 60 * 60 * 24 * 7;
		if (sub > weekSeconds * 1000) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
			string = sdf.format(timeMillis);
		} else if (sub > (weekSeconds / 7) * 1000 && sub < weekSeconds * 1000) {
			string = (sub / ((weekSeconds / 7) * 1000)) + "天前";
		} else if (sub > (weekSeconds / 168) * 1000 && sub < (weekSeconds / 7) * 1000) {
			string = (sub / ((weekSeconds / 168) * 1000)) + "小时前";
		} else if (sub > (weekSeconds / 10080) * 1000 && sub < (weekSeconds / 168) * 1000) {
			string = (sub / ((weekSeconds / 10080) * 1000)) + "分钟前";
		} else if (sub < (weekSeconds / 10080) * 1000) {
			string = "刚刚";
		}
		return string;
	}

	/**
	 * Instrumentation.sendKeyDownUpSync may not be called on the main thread, hence the new
	 * thread. The injected back key then goes through normal back handling, and if injection
	 * throws, the activity finishes directly.
	 */
	public void back(View v) {
		new Thread() {
			@Override
			public void run() {
				try {
					Instrumentation inst = new Instrumentation();
					inst.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
				} catch (Exception e) {
					e.printStackTrace();
					finish();
				}
			}
		}.start();
	}

	@Override
	public void onDanmakuClick(BaseDanmaku baseDanmaku) {

	}

	/**
	 * Reads the tapped danmaku's userHash as JSON and makes its sender the reply target. If
	 * parsing fails, the Danmu stays as constructed, and parentId and toUserId keep their previous
	 * values.
	 */
	@Override
	public void onDanmakuClick(IDanmakus iDanmakus) {
		Danmu myDanm = new Danmu();
		try {
			JSONObject ob = new JSONObject(iDanmakus.iterator().next().userHash);
			myDanm.setNickname(ob.getString("nickname"));
			myDanm.setUserId(ob.getInt("id"));
			myDanm.setAvatarUrl(ob.getInt("avatarUrl"));
			myDanm.setContent(ob.getString("content"));
			myDanm.setType(ob.getString("type"));
			myDanm.setToUserId(ob.getString("toUserId"));
			// Here parentId is the sender's user id, whereas the list-row path in click uses the
			// comment's own id.
			parentId = "" + myDanm.getUserId();
			toUserId = myDanm.toUserId;
		} catch (Exception e) {

		}
		// matcherSearchTitle receives the main color, the full prefix text and the nickname, and
		// its result becomes the input text.
		ed_danmu.setText(KeyUtils.matcherSearchTitle(getResources().getColor(R.color.main_color), "回复:" + myDanm.nickname,
				"" + myDanm.nickname));
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(ed_danmu, InputMethodManager.SHOW_FORCED);
		startanimate();
		// Captured from the text just set, so it matches exactly what setDanmu and AddDanMu strip
		// later.
		headString = ed_danmu.getText().toString().trim();
		ed_danmu.setSelection(ed_danmu.getText().length());
	}

	private SharePopWindow menuWindow;

	/**
	 * Handles rows of the SharePopWindow. Both share rows only show a toast; rl_scwz and rl_gzzz
	 * start SCWZ and GZZZ; rl_jb opens TipOffActivity with the post and author ids. The popup is
	 * dismissed after any row.
	 */
	private OnClickListener itemsOnClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.rl_pyq:
					ToastView.showToast(DetailActivity.this, "暂未开放分享功能", Toast.LENGTH_SHORT);
					break;
				case R.id.rl_wxhy:
					ToastView.showToast(DetailActivity.this, "暂未开放分享功能", Toast.LENGTH_SHORT);
					break;
				case R.id.rl_scwz:
					new SCWZ().execute();
					break;
				case R.id.rl_gzzz:
					new GZZZ().execute();
					break;
				case R.id.rl_jb:
					Intent intent = new Intent(DetailActivity.this, TipOffActivity.class);
					intent.putExtra("nid", inifo.getNid() + "");
					intent.putExtra("toUid", inifo.getUid() + "");
					startActivity(intent);
					break;
				default:
					break;
			}
			menuWindow.dismiss();
		}
	};

	/**
	 * Maps bar progress to a position in milliseconds. With a duration of 200000 ms, progress 25
	 * and max 100, progress becomes 200000 * 25 / 100 = 50000.
	 */
	class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
		int progress;

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
									  boolean fromUser) {
			this.progress = player.mediaPlayer.getDuration() * progress / seekBar.getMax();
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Seeks only when the finger lifts, using the value from the last onProgressChanged.
			// If that never ran, progress is 0 and playback jumps to the start.
			player.mediaPlayer.seekTo(progress);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (player != null) {
			player.pause();
		}
		mDanmuControl.pause();
	}

	/**
	 * The close request goes to the pool because network I/O may not run on the main thread, and
	 * its result is parsed and discarded. The remaining steps release the danmaku control, the
	 * player and the bitmap, and unregister from EventBus to match onCreate.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (cachedThreadPool != null) {
			cachedThreadPool.execute(new Runnable() {
				@Override
				public void run() {
					Map<String, String> map = new HashMap<String, String>();
					map.put("uid", MyApplication.getInstance().getUserId_2());

					try {
						String result = CommantUtil.uploadSubmit(RequestPath.closeNewsInfo, map, new ArrayList<>());
						JSONObject obj = new JSONObject(result);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}

		mDanmuControl.destroy();
		if (player != null) {
			player.stop();
		}
		if (bgBitmap != null) {
			bgBitmap.recycle();
			// Set to null after recycle so no later code reuses the freed pixels.
			bgBitmap = null;
		}
		voiceLayout.setImageDrawable(null);
		EventBus.getDefault().unregister(this);
	}

	ExecutorService cachedThreadPool;

	/**
	 * Loads the post's state for the current user: the like, pay, collect and follow flags, the
	 * like count, and, when inifo is null, the whole post. It parses in doInBackground and applies
	 * the result to views in onPostExecute.
	 */
	class GetNews extends AsyncTask<String, String, String> {
		private String resul = "";
		private String code = "";
		private String success = "";
		private String assistCount = "";

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("uid", MyApplication.getInstance().getUserId_2());
			if (inifo != null) {
				map.put("nid", inifo.getNid() + "");
			} else {
				// Without a bean, the nid comes from the intent's string extra.
				map.put("nid", getIntent().getStringExtra("nid"));
			}
			map.put("pageSize", "0");
			try {
				String result = CommantUtil.uploadSubmit(RequestPath.getNewsInfo, map, new ArrayList<>());
				JSONObject obj = new JSONObject(result);
				success = obj.getString("success");
				code = obj.getString("code");
				JSONObject data = obj.getJSONObject("data");
				isZan = data.getBoolean("isAssist");
				isPay = data.getBoolean("isPay");
				isCollect = data.getBoolean("isCollect");
				isAttention = data.getBoolean("isAttention");
				assistCount = data.getString("assistCount");
				// myAssist is read only when isTrueJsonObj accepts it; its id is kept for quZan.
				if (NullFomat.isTrueJsonObj(data, "myAssist")) {
					JSONObject myAssist = data.getJSONObject("myAssist");
					assistId = myAssist.getString("id");
				}
				if (inifo == null) {
					inifo = new BaoLiaoInfo();
					int id = data.getInt("id");
					inifo.setNid(id);
					String headImg = data.getString("headImg");
					inifo.setHeadImg(NullFomat.nullSafeStringToEmpty(headImg));
					String nickName = data.getString("nickName");
					inifo.setNickName(NullFomat.nullSafeStringToEmpty(nickName));
					String title = data.getString("title");
					inifo.setTitle(NullFomat.nullSafeStringToEmpty(title));
					Double price = data.getDouble("price");
					inifo.setPrice(price);
					String charges = data.getString("charges");
					inifo.setCharges(NullFomat.nullSafeStringToEmpty(charges));
					Long uploadTime = data.getLong("uploadTime");
					inifo.setUploadTime(uploadTime);
					String type = data.getString("type");
					inifo.setType(NullFomat.nullSafeStringToEmpty(type));
					int uid = data.getInt("uid");
					inifo.setUid(uid);
					int commentCount = data.getInt("commentCount");
					inifo.setCommentCount(commentCount);
					int browseCount = data.getInt("browseCount");
					inifo.setBrowseCount(browseCount);
					int payNum = data.getInt("payNum");
					inifo.setPayNum(payNum);
					Double sumMoney = data.getDouble("sumMoney");
					inifo.setSumMoney(sumMoney);
					int share = data.getInt("share");
					inifo.setShare(share);
					JSONArray contents = data.getJSONArray("contents");
					// Each content item carries a type. Type 1 goes to texts, 2 to imgUrls, 3 to
					// voiceUrls and 4 to vedioUrls, and other types are dropped. Items of one type
					// are comma-joined, so text A, image X and image Y give texts "A" and imgUrls
					// "X,Y".
					for (int a = 0; a < contents.length(); a++) {
						JSONTokener json = new JSONTokener(contents.get(a).toString());
						JSONObject contentItem = (JSONObject) json.nextValue();
						String contentsType = contentItem.getString("type");
						String contentsContent = contentItem.getString("content");
						if ("1".equals(contentsType)) {
							if ("".equals(texts)) {
								texts = contentsContent;
							} else {
								texts += "," + contentsContent;
							}
						} else if ("2".equals(contentsType)) {
							if ("".equals(imgUrls)) {
								imgUrls = contentsContent;
							} else {
								imgUrls += "," + contentsContent;
							}
						} else if ("3".equals(contentsType)) {
							if ("".equals(voiceUrls)) {
								voiceUrls = contentsContent;
							} else {
								voiceUrls += "," + contentsContent;
							}
						} else if ("4".equals(contentsType)) {
							if ("".equals(vedioUrls)) {
								vedioUrls = contentsContent;
							} else {
								vedioUrls += "," + contentsContent;
							}
						}
					}
					inifo.setTextContent(texts);
					inifo.setImgContent(imgUrls);
					inifo.setVoiceContent(voiceUrls);
					inifo.setVedioContent(vedioUrls);

					texts = "";
					imgUrls = "";
					voiceUrls = "";
					vedioUrls = "";
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return "";
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			if (success.equals("true")) {
				// isShow is false only when inifo was null at header time, that is, when the post
				// was rebuilt from this response.
				if (!isShow) {
					showData();
					if ("1".equals(inifo.getCharges())) {
						lv_data.setAdapter(comment_adapter);
						new GZZZs().execute("0");
					}
				}

				// For charges "2", the author and users who have paid get the comment list;
				// everyone else sees payView.
				if ("2".equals(inifo.getCharges())) {
					if(MyApplication.getInstance().getUserId_2().equals(inifo.getUid()+"")){
						lv_data.setAdapter(comment_adapter);
						new GZZZs().execute("0");
					}else if (isPay) {
						lv_data.setAdapter(comment_adapter);
						new GZZZs().execute("0");
					} else {
						payView.setVisibility(View.VISIBLE);
						// The type, read as a number, picks the pay background: 150 gives
						// pay_bg_02, 42 gives pay_bg_03, and 7 gives pay_bg_01.
						if (Integer.parseInt(NullFomat.nullSafeStringTo0(inifo.getType())) >= 100) {
							payView.setBackgroundResource(R.drawable.pay_bg_02);
						} else if (Integer.parseInt(NullFomat.nullSafeStringTo0(inifo.getType())) >= 10 && Integer.parseInt(NullFomat.nullSafeStringTo0(inifo.getType())) < 100) {
							payView.setBackgroundResource(R.drawable.pay_bg_03);
						} else if (Integer.parseInt(NullFomat.nullSafeStringTo0(inifo.getType())) < 10) {
							payView.setBackgroundResource(R.drawable.pay_bg_01);
						}
					}
				}

				if (isZan) {
					im_zan.setBackground(getResources().getDrawable(
							R.drawable.ico_zan));
					zanCount.setTextColor(getResources().getColor(
							R.color.main_color));
				}
				// assistCount must be numeric, or parseInt throws here on the main thread.
				zan_count = Integer.parseInt(assistCount);
				zanCount.setText(zan_count + "");

			}
		}
	}

	/**
	 * Posts a new comment or reply. On success it reloads the list from the start without feeding
	 * the overlay, since the local danmu was already shown by setDanmu.
	 */
	class AddDanMu extends AsyncTask<String, String, String> {
		private String resul = "";
		private String code = "";
		private String success = "";
		private String message = "";

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> map = new HashMap<String, String>();
			// Text containing the reply prefix is sent as a reply to parentId and toUserId; any
			// other text goes to the post author with parentId 0.
			if (params[0].toString().trim().contains("回复")) {
				map.put("parentId", parentId);
				map.put("toUid", toUserId);
			} else {
				map.put("parentId", "0");
				map.put("toUid", inifo.getUid() + "");
			}
			map.put("nid", inifo.getNid() + "");
			map.put("uid", MyApplication.getInstance().getUserId_2());
			// Only the words after the prefix are sent as content.
			map.put("content", params[0].replace(headString + "", ""));
			try {
				String result = CommantUtil.uploadSubmit(RequestPath.addNewsComment, map,
						new ArrayList<>());
				JSONObject obj = new JSONObject(result);
				success = obj.getString("success");
				code = obj.getString("code");
				message = obj.getString("message");
				JSONArray array = obj.getJSONArray("data");

			} catch (Exception e) {
				e.printStackTrace();
			}
			return "";
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			if ("true".equals(success)) {
				isDanmuFresh = false;
				mybean.clear();
				new GZZZs().execute("0");
			}
		}
	}

	/**
	 * True only until a comment is posted or received through EventBus. Nothing in this class sets
	 * it back, so from then on GZZZs only fills the list and the polling chain stops.
	 */
	boolean isDanmuFresh = true;

	/**
	 * Fetches up to 20 comments after lastCommentId, where "0" means from the start, and parses
	 * them on the background thread into mybeantmp. Each task creates its own mybeantmp.
	 */
	class GZZZs extends AsyncTask<String, String, String> {
		private String resul = "";
		private String code = "";
		private String success = "";
		private String message = "";
		private ArrayList<CommentBean> mybeantmp = new ArrayList<>();

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("nid", inifo.getNid() + "");
			map.put("pageSize", "20");
			map.put("lastCommentId", params[0] + "");
			mybeantmp.removeAll(mybeantmp);
			try {
				String result = CommantUtil.uploadSubmit(RequestPath.getNewsComments, map,
						new ArrayList<>());
				JSONObject obj = new JSONObject(result);
				success = obj.getString("success");
				code = obj.getString("code");
				message = obj.getString("message");

				JSONArray array = obj.getJSONArray("data");
				for (int i = 0; i < array.length(); i++) {
					JSONObject job = array.getJSONObject(i);
					CommentBean tmp = new CommentBean();
					tmp.setId(job.getInt("id"));
					tmp.setParentId(job.getInt("parentId"));
					tmp.setUid(job.getInt("uid"));
					tmp.setToUid(job.getInt("toUid"));
					tmp.setNickName(job.getString("nickName"));
					tmp.setHeadImg(job.getString("headImg"));
					tmp.setSex(job.getInt("sex"));
					tmp.setNid(job.getInt("nid"));
					// formatTime runs at load time, so these labels stay fixed while the list is
					// shown.
					tmp.setCommentsTime(formatTime(job.getLong("commentsTime")));
					tmp.setContent(job.getString("content"));
					try {
						JSONObject subjob = job.getJSONObject("parentComment");
						CommentBean subtmp = new CommentBean();
						subtmp.setId(subjob.getInt("id"));
						subtmp.setParentId(subjob.getInt("parentId"));
						subtmp.setUid(subjob.getInt("uid"));
						subtmp.setToUid(subjob.getInt("toUid"));
						subtmp.setNickName(subjob.getString("nickName"));
						subtmp.setHeadImg(subjob.getString("headImg"));
						subtmp.setSex(subjob.getInt("sex"));
						subtmp.setNid(subjob.getInt("nid"));
						subtmp.setCommentsTime(formatTime(subjob.getLong("commentsTime")));
						subtmp.setContent(subjob.getString("content"));
						tmp.setParentComment(subtmp);
					} catch (Exception e) {
						Log.e(TAG, "doInBackground: " + "Exception");
						tmp.setParentComment(new CommentBean());
					}

					mybeantmp.add(tmp);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return "";
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			try {

				if (success.equals("true")) {
					// While isDanmuFresh holds and the page is not empty, comments shorter than 30
					// characters are also sent to the overlay.
					if (isDanmuFresh && mybeantmp.size() != 0) {
						Handler h = new Handler();
						for (int i = 0; i < mybeantmp.size(); i++) {
							// The user's own comments use danmaku type 2 and others use type 1,
							// matching the type-2 local danmu from setDanmu.
							if (myid.equals(mybeantmp.get(i).getUid() + "")) {
								if (mybeantmp.get(i).getContent().length() < 30) {
									Danmu danmu1 = new Danmu(mybeantmp.get(i), 2);
									mDanmuControl.addDanmu(danmu1);
								}
							} else {
								if (mybeantmp.get(i).getContent().length() < 30) {
									Danmu danmu1 = new Danmu(mybeantmp.get(i), 1);
									mDanmuControl.addDanmu(danmu1);
								}
							}
						}
						// Schedules the next page 2 s later, starting after the last id just
						// received; the chain ends when a page comes back empty. For example, if
						// ids 41 to 45 arrive, the next call asks for comments after 45.
						h.postDelayed(new Runnable() {
							@Override
							public void run() {
								new GZZZs().execute(mybeantmp.get(mybeantmp.size() - 1).getId() + "");
							}
						}, 2000);
					}
					// The page is appended whether or not it went to the overlay; callers that
					// want a full reload clear mybean first.
					mybean.addAll(mybeantmp);
					comment_adapter.notifyDataSetChanged();
				}

			} catch (Exception e) {

			}
		}
	}

	/**
	 * Adds a like. On success it stores the new like's id in assistId for a later quZan, marks the
	 * icon and count, and shows the like danmu.
	 */
	class Zan extends AsyncTask<String, String, String> {
		private String resul = "";
		private String code = "";
		private String success = "";
		private String message = "";

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("uid", MyApplication.getInstance().getUserId_2());
			map.put("nid", inifo.getNid() + "");
			try {
				String result = CommantUtil.uploadSubmit(RequestPath.addNewsAssist, map, new ArrayList<>());
				JSONObject obj = new JSONObject(result);
				success = obj.getString("success");
				code = obj.getString("code");
				message = obj.getString("message");
				if (NullFomat.isTrueJsonObj(obj, "data")) {
					JSONObject data = obj.getJSONObject("data");
					assistId = data.getString("id");
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return "";
		}

		@Override
		protected void onPostExecute(String s) {
			if (success.equals("true")) {
				im_zan.setBackground(getResources().getDrawable(R.drawable.ico_zan));
				zanCount.setTextColor(getResources().getColor(
								R.color.main_color));
				// The count is changed from the displayed text, so the label must hold a plain
				// number, as GetNews sets it.
				zanCount.setText((Integer.parseInt(zanCount.getText()
						.toString()) + 1) + "");
				isZan = true;
				setZan();
			} else {
				ToastView.showToast(DetailActivity.this, "网络繁忙！", Toast.LENGTH_LONG);
			}
			super.onPostExecute(s);
		}
	}

	/**
	 * Cancels the like identified by assistId. On success it restores the normal icon and color
	 * and lowers the displayed count by one.
	 */
	class quZan extends AsyncTask<String, String, String> {
		private String resul = "";
		private String code = "";
		private String success = "";
		private String message = "";

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("assistId", assistId);
			map.put("uid", MyApplication.getInstance().getUserId_2());
			map.put("nid", inifo.getNid() + "");
			try {
				String result = CommantUtil.uploadSubmit(RequestPath.cancelNewsAssist, map, new ArrayList<>());
				JSONObject obj = new JSONObject(result);
				success = obj.getString("success");
				code = obj.getString("code");
				message = obj.getString("message");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return "";
		}

		@Override
		protected void onPostExecute(String s) {
			if (success.equals("true")) {
				im_zan.setBackground(getResources().getDrawable(R.drawable.bao_detail_zan_nomal));
				zanCount.setTextColor(getResources().getColor(
								R.color.second_title_des));
				zanCount.setText((Integer.parseInt(zanCount.getText()
						.toString()) - 1) + "");
				isZan = false;
			} else {
				ToastView.showToast(DetailActivity.this, "网络繁忙！", Toast.LENGTH_LONG);
			}
			super.onPostExecute(s);
		}
	}

	/**
	 * Collects the post for the current user. On success isCollect is set for the next popup;
	 * otherwise the server's message is shown, which is empty if the request threw before reading
	 * it.
	 */
	class SCWZ extends AsyncTask<String, String, String> {
		private String resul = "";
		private String code = "";
		private String success = "";
		private String message = "";

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("uid", MyApplication.getInstance().getUserId_2());
			map.put("nid", inifo.getNid() + "");
			try {
				String result = CommantUtil.uploadSubmit(RequestPath.addNewsCollect, map, new ArrayList<>());
				JSONObject obj = new JSONObject(result);
				success = obj.getString("success");
				code = obj.getString("code");
				message = obj.getString("message");
				JSONArray array = obj.getJSONArray("data");

			} catch (Exception e) {
				e.printStackTrace();
			}
			return "";
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			if (success.equals("true")) {
				ToastView.showToast(DetailActivity.this, "收藏成功", Toast.LENGTH_SHORT);
				isCollect = true;
			} else {
				ToastView.showToast(DetailActivity.this, message, Toast.LENGTH_SHORT);
			}
		}
	}

	/**
	 * Follows the post's author. On success isAttention is set for the next popup; otherwise the
	 * server's message is shown.
	 */
	class GZZZ extends AsyncTask<String, String, String> {
		private String resul = "";
		private String code = "";
		private String success = "";
		private String message = "";

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("uid", MyApplication.getInstance().getUserId_2());
			map.put("toUid", inifo.getUid() + "");

			try {
				String result = CommantUtil.uploadSubmit(RequestPath.addUserAttention, map, new ArrayList<>());
				JSONObject obj = new JSONObject(result);
				success = obj.getString("success");
				code = obj.getString("code");
				message = obj.getString("message");
				JSONArray array = obj.getJSONArray("data");

			} catch (Exception e) {
				e.printStackTrace();
			}
			return "";
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			if (success.equals("true")) {
				ToastView.showToast(DetailActivity.this, "关注成功", Toast.LENGTH_SHORT);
				isAttention = true;
			} else {
				ToastView.showToast(DetailActivity.this, message, Toast.LENGTH_SHORT);
			}
		}
	}

	/**
	 * Reply to a list row. parentId is the comment's own id and toUserId is its author; the prefix
	 * and keyboard handling match onDanmakuClick.
	 */
	@Override
	public void click(CommentBean info, int position) {
		parentId = info.getId() + "";
		toUserId = info.getUid() + "";
		ed_danmu.setText(KeyUtils.matcherSearchTitle(getResources().getColor(R.color.main_color), "回复:" + info.getNickName(),
				"" + info.getNickName()));
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(ed_danmu, InputMethodManager.SHOW_FORCED);
		startanimate();
		headString = ed_danmu.getText().toString().trim();
		ed_danmu.setSelection(ed_danmu.getText().length());
	}
}
