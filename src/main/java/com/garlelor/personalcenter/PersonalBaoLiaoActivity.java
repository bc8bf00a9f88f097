/*
 * Shows one member's profile (nickname, profile text, head image) from the "info" intent extra
 * above a paged list of that member's posts, and lets the viewer follow or unfollow that member.
 * Network work runs on the application's shared thread pool, and each result comes back to the
 * main thread as a Message whose arg1 tells mHandler what happened. Page loads pass through two
 * lists: getMsg fills mDatas with one parsed page, the handler appends it to mDatasAll, and only
 * mDatasAll backs HomeAdapter. The page counter and the loading flag are shared by the refresh
 * listener, the scroll listener and the handler. Each row opens DetailActivity when tapped, or
 * plays the post's first voice clip and caches it under external storage, keyed by URL in the
 * VoiceUrlInfo table.
 */
package com.garlelor.personalcenter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.callarel.nightmodel.NightModelManager;

import com.bartoszlipinski.recyclerviewheader.RecyclerViewHeader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.elvarex.bly.R;
import com.garlelor.adapter.MyGridAdapter;
import com.garlelor.baoliaoyuan.DetailActivity;
import com.garlelor.baoliaoyuan.MyApplication;
import com.garlelor.custom.NoScrollGridView;
import com.garlelor.custom.ToastView;
import com.garlelor.model.BaoLiaoMemberBean;
import com.garlelor.utils.CommantUtil;
import com.garlelor.utils.NullFomat;
import com.garlelor.utils.Player;
import com.garlelor.utils.RequestPath;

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

import me.bly.greendao.BaoLiaoInfo;
import me.bly.greendao.VoiceUrlInfo;
import me.bly.greendao.VoiceUrlInfoDao;

import org.greenrobot.greendao.query.Query;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class PersonalBaoLiaoActivity extends Activity {
	private RecyclerView mRecyclerView;
	private HomeAdapter adapter;
	private RelativeLayout btn,back;
	SimpleDraweeView headImg, mengHead;
	ImageView tg_img;
	TextView tv_name, tv_scribe, titleTV, tg_gz;
	private SwipeRefreshLayout swipeRefreshLayout;
	/**
	 * Holds only the page getMsg is parsing, written on a pool thread; the scroll and refresh
	 * listeners clear it before queuing a load, and the handler copies it into mDatasAll.
	 */
	List<BaoLiaoInfo> mDatas = new ArrayList<BaoLiaoInfo>();
	/**
	 * Every row on screen and the adapter's only source; it is changed only on the main thread,
	 * each time followed by notifyDataSetChanged.
	 */
	List<BaoLiaoInfo> mDatasAll = new ArrayList<BaoLiaoInfo>();
	/**
	 * 1-based page number sent with each load; the scroll listener raises it before a load, a
	 * refresh resets it to 1, and the handler lowers it again when the load brings no rows.
	 */
	int page = 1;
	// True from queuing getMsg until mHandler has its outcome; used on the main thread only, so one
	// page load at a time fills mDatas and the content strings.
	boolean loading;
	/**
	 * May be null, in which case no page load or follow request is ever queued and loading stays
	 * false.
	 */
	ExecutorService cachedThreadPool;
	/**
	 * The member being shown; its isGuan flag picks which follow indicator is visible and is
	 * flipped on the main thread as soon as the button is tapped.
	 */
	BaoLiaoMemberBean info;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_personal_bao);
		init();

		// The extra is dereferenced below with no null check, so the starting intent must carry a
		// BaoLiaoMemberBean under "info".
		info = (BaoLiaoMemberBean) getIntent().getSerializableExtra("info");

		tv_name.setText(info.getNickName());
		titleTV.setText(info.getNickName());
		tv_scribe.setText(info.getProfile());
		headImg.setImageURI(Uri.parse(info.getHeadImg()));

		if (NightModelManager.getInstance().isCurrentNightModel(this)) {
			mengHead.setVisibility(View.VISIBLE);
		} else {
			mengHead.setVisibility(View.GONE);
		}

		// For kind "fans" the button is hidden but keeps its layout space, and tg_img and tg_gz
		// keep their layout defaults; otherwise exactly one of them shows, chosen by isGuan.
		if ("fans".equals(getIntent().getStringExtra("kind"))) {
			btn.setVisibility(View.INVISIBLE);
		} else {
			tg_img.setVisibility(info.isGuan() ? View.VISIBLE : View.GONE);
			tg_gz.setVisibility(!info.isGuan() ? View.VISIBLE : View.GONE);
		}

		cachedThreadPool = MyApplication.getInstance().getCachedThreadPool();
		if (cachedThreadPool != null) {
			// Set before queuing, so a pull to refresh made before the first page arrives is
			// turned away by the refresh listener.
			loading = true;
			cachedThreadPool.execute(getMsg);
		}

		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}});

		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The flag and both indicators change at once, before the request; the reply only
				// yields a toast (arg1 4 on success, 5 with the server code), and an exception is
				// only printed, with no message sent.
				if (info.isGuan()) {
					info.setGuan(false);
					tg_img.setVisibility(View.GONE);
					tg_gz.setVisibility(View.VISIBLE);
					if (cachedThreadPool != null) {
						cachedThreadPool.execute(new Runnable() {
							@Override
							public void run() {
								// Sends the signed-in user's uid and the shown member's uid as
								// toUid, with an empty file list for uploadSubmit.
								Map<String, String> map = new HashMap<String, String>();
								map.put("uid", MyApplication.getInstance().getUserId_2()); 
								map.put("toUid", info.getUid()+"");

								try {
									String result = CommantUtil.uploadSubmit(RequestPath.cancelUserAttention, map, new ArrayList<>());
									JSONObject obj = new JSONObject(result);
									String success = obj.getString("success");
									// "code" is read even on success, so a reply lacking it throws
									// into the catch below and no toast appears.
									String code = obj.getString("code");
									if("true".equals(success)){
										Message msg = new Message();
										msg.arg1 = 4;
										mHandler.sendMessage(msg);
									}else{
										Message msg = new Message();
										msg.arg1 = 5;
										msg.obj = code;
										mHandler.sendMessage(msg);
									}

								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					}
				} else {
					info.setGuan(true);
					tg_img.setVisibility(View.VISIBLE);
					tg_gz.setVisibility(View.GONE);

					if (cachedThreadPool != null) {
						cachedThreadPool.execute(new Runnable() {
							@Override
							public void run() {
								Map<String, String> map = new HashMap<String, String>();
								map.put("uid", MyApplication.getInstance().getUserId_2()); 
								map.put("toUid", info.getUid()+"");
								try {
									// Same request shape as the unfollow branch, sent to
									// addUserAttention; success sends arg1 3.
									String result = CommantUtil.uploadSubmit(RequestPath.addUserAttention, map, new ArrayList<>());
									JSONObject obj = new JSONObject(result);
									String success = obj.getString("success");
									String code = obj.getString("code");
									if("true".equals(success)){
										Message msg = new Message();
										msg.arg1 = 3;
										mHandler.sendMessage(msg);
									}else{
										Message msg = new Message();
										msg.arg1 = 5;
										msg.obj = code;
										mHandler.sendMessage(msg);
									}

								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					}
				}
			}});

		// A refresh empties both lists and starts again from page 1. The handler stops the spinner
		// for every outcome of the load. A refresh while a load runs leaves that load to show its
		// rows.
		swipeRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (loading) {
					swipeRefreshLayout.setRefreshing(false);
					return;
				}
				// The list is emptied on screen right away and stays empty until the handler
				// appends page 1.
				mDatasAll.clear();
				adapter.notifyDataSetChanged();
				mDatas.clear();
				page = 1;
				swipeRefreshLayout.setRefreshing(true);
				if (cachedThreadPool != null) {
					loading = true;
					cachedThreadPool.execute(getMsg);
				}
			}});

		// When scrolling stops with the last item visible and no load runs, the next page is
		// requested. mDatas is cleared first so the handler appends only the new page.
		mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				LinearLayoutManager mLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
				if (newState == RecyclerView.SCROLL_STATE_IDLE) {
					int lastVisiblePosition = mLayoutManager.findLastVisibleItemPosition();
					// With 20 rows, itemCount is 20 and a last visible position of 19 triggers a
					// load. With no rows, LinearLayoutManager reports NO_POSITION (-1), which is
					// at least 0 - 1, so an idle scroll on an empty list also asks for the next
					// page.
					if (lastVisiblePosition >= mLayoutManager.getItemCount() - 1 && !loading) {
						mDatas.clear();
						// The page is advanced before the request; the handler steps it back if
						// that page brings no rows.
						page = page + 1;
						if (cachedThreadPool != null) {
							loading = true;
							cachedThreadPool.execute(getMsg);
						}
					}
				}
			}
		});
	}

	/**
	 * Binds the views onCreate uses right after; the adapter is created here over mDatasAll, so it
	 * exists before any handler message calls notifyDataSetChanged.
	 */
	private void init(){
		btn = (RelativeLayout) findViewById(R.id.btn);
		headImg = (SimpleDraweeView) findViewById(R.id.headImg);
		mengHead = (SimpleDraweeView) findViewById(R.id.mengHead);
		tg_img = (ImageView) findViewById(R.id.tg_img);
		back = (RelativeLayout) findViewById(R.id.back);

		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_scribe = (TextView) findViewById(R.id.tv_scribe);
		titleTV = (TextView) findViewById(R.id.titleTV);
		tg_gz = (TextView) findViewById(R.id.tg_gz);

		mRecyclerView = (RecyclerView) findViewById(R.id.id_recyclerview);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		swipeRefreshLayout = (SwipeRefreshLayout) this.findViewById(R.id.swipeRefreshLayout);
		swipeRefreshLayout.setColorSchemeResources(R.color.main_orange);
		// Find Header from xml
		RecyclerViewHeader header = (RecyclerViewHeader) findViewById(R.id.header);
		header.attachTo(mRecyclerView, true);
		mRecyclerView.setAdapter(adapter = new HomeAdapter());
	}

	/**
	 * Runs on a pool thread and reads info and page as they are at run time. Outcomes: arg1 1 when
	 * newsList has entries, 2 when it is empty, 6 when success is not "true" or anything throws. A
	 * throw partway through leaves earlier entries in mDatas; the handler does not copy them, and
	 * the next load's listener clears them.
	 */
	Runnable getMsg = new Runnable() {

		@Override
		public void run() {
			Map<String, String> map = new HashMap<String, String>();
			map.put("uid", MyApplication.getInstance().getUserId_2()); // 当前用户uid
			map.put("searchUid", info.getUid()+""); // 搜索uid 查看谁的报料动态
			// page was set by the listener that queued this run and is read here on the pool
			// thread.
			map.put("page", page + ""); // 当前页 从第1页开始
			map.put("pageSize", "20"); // 每页显示记录数

			try {
				String result = CommantUtil.uploadSubmit(RequestPath.getUserNews, map, new ArrayList<>());
				JSONTokener commentsParser = new JSONTokener(result);
				JSONObject jsonObject = (JSONObject) commentsParser.nextValue();
				String success = jsonObject.getString("success");
				// 如果成功，则将data中的数据添加到List
				if ("true".equals(success)) {
					JSONObject data = jsonObject.getJSONObject("data");
					JSONArray newsList = data.getJSONArray("newsList");

					if (newsList.length() > 0) {
						for (int i = 0; i < newsList.length(); i++) {
							JSONTokener commentsP = new JSONTokener(newsList.get(i).toString());
							JSONObject json = (JSONObject) commentsP.nextValue();
							texts = "";
							imgUrls = "";
							voiceUrls = "";
							vedioUrls = "";

							// This local info hides the activity's info field for the rest of the
							// loop; the member's uid was already read above it.
							BaoLiaoInfo info = new BaoLiaoInfo();

							// getInt, getDouble and getLong throw for a missing or non-numeric
							// key, which sends the whole page to the catch and arg1 6.
							int id = json.getInt("id");
							info.setNid(id);

							String headImg = json.getString("headImg");
							info.setHeadImg(NullFomat.nullSafeStringToEmpty(headImg));

							String nickName = json.getString("nickName");
							info.setNickName(NullFomat.nullSafeStringToEmpty(nickName));

							String title = json.getString("title");
							info.setTitle(NullFomat.nullSafeStringToEmpty(title));

							Double price = json.getDouble("price");
							info.setPrice(price);

							String charges = json.getString("charges");
							info.setCharges(NullFomat.nullSafeStringToEmpty(charges));

							Long uploadTime = json.getLong("uploadTime");
							info.setUploadTime(uploadTime);

							String type = json.getString("type");
							info.setType(NullFomat.nullSafeStringToEmpty(type));

							int uid = json.getInt("uid");
							info.setUid(uid);

							int assistCount = json.getInt("assistCount");
							info.setAssistCount(assistCount);

							int commentCount = json.getInt("commentCount");
							info.setCommentCount(commentCount);

							int browseCount = json.getInt("browseCount");
							info.setBrowseCount(browseCount);

							int payNum = json.getInt("payNum");
							info.setPayNum(payNum);

							Double sumMoney = json.getDouble("sumMoney");
							info.setSumMoney(sumMoney);

							int share = json.getInt("share");
							info.setShare(share);

							// Content type "1" is joined into texts, "2" into imgUrls, "3" into
							// voiceUrls and "4" into vedioUrls, each comma separated; other types
							// are skipped. Two type "2" items a.jpg and b.jpg give "a.jpg,b.jpg".
							// The adapter splits on commas again, so a content value holding a
							// comma becomes two pieces there.
							JSONArray contents = json.getJSONArray("contents");
							for (int j = 0; j < contents.length(); j++) {
								JSONTokener cp = new JSONTokener(contents.get(j).toString());
								JSONObject json2 = (JSONObject) cp.nextValue();
								String contentsType = json2.getString("type");
								String contentsContent = json2.getString("content");
								if ("1".equals(contentsType)) {
									// texts, imgUrls, voiceUrls and vedioUrls are fields, not
									// locals. They must be "" when each post starts, which is why
									// they are reset before and after every post.
									if ("".equals(texts)) {
										texts = contentsContent;
									} else {
										texts = texts + "," + contentsContent;
									}
								} else if ("2".equals(contentsType)) {
									if ("".equals(imgUrls)) {
										imgUrls = contentsContent;
									} else {
										imgUrls = imgUrls + "," + contentsContent;
									}
								} else if ("3".equals(contentsType)) {
									if ("".equals(voiceUrls)) {
										voiceUrls = contentsContent;
									} else {
										voiceUrls = voiceUrls + "," + contentsContent;
									}
								} else if ("4".equals(contentsType)) {
									if ("".equals(vedioUrls)) {
										vedioUrls = contentsContent;
									} else {
										vedioUrls = vedioUrls + "," + contentsContent;
									}
								}
							}
							info.setTextContent(texts);
							info.setImgContent(imgUrls);
							info.setVoiceContent(voiceUrls);
							info.setVedioContent(vedioUrls);
							// mDatas is written here on the pool thread and read by the handler on
							// the main thread only after the message below arrives.
							mDatas.add(info);
							texts = "";
							imgUrls = "";
							voiceUrls = "";
							vedioUrls = "";
						}
						// Sent only after every entry in the page has parsed.
						Message msg = new Message();
						msg.arg1 = 1;
						mHandler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.arg1 = 2;
						mHandler.sendMessage(msg);
					}
				} else {
					Message msg = new Message();
					msg.arg1 = 6;
					mHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.arg1 = 6;
				mHandler.sendMessage(msg);
			}
		}
	};
	String texts = "";
	String imgUrls = "";
	String voiceUrls = "";
	String vedioUrls = "";
	/**
	 * Runs on the thread that built the activity. arg1 codes: 1 = page loaded, 2 = empty page, 3 =
	 * follow done, 4 = unfollow done, 5 = request refused with the server code in obj, 6 = page
	 * load failed or threw.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.arg1 == 1) {
				// Example: page 2 brings 20 rows, so mDatasAll grows from 20 to 40 and the whole
				// list is redrawn.
				mDatasAll.addAll(mDatas);
				adapter.notifyDataSetChanged();
				swipeRefreshLayout.setRefreshing(false);
			} else if (msg.arg1 == 2) {
				// page is checked before the step back below, so only an empty page 3 or later
				// shows the toast; an empty page 1 or 2 passes silently.
				if (page > 2) {
					ToastView.showToast(PersonalBaoLiaoActivity.this, "没有更多关注内容了", Toast.LENGTH_SHORT);
				}
			} else if (msg.arg1 == 3) {
				ToastView.showToast(PersonalBaoLiaoActivity.this, "关注成功", Toast.LENGTH_SHORT);
			} else if (msg.arg1 == 4) {
				ToastView.showToast(PersonalBaoLiaoActivity.this, "取消关注成功", Toast.LENGTH_SHORT);
			} else if (msg.arg1 == 5) {
				// Follow and unfollow refusals share these texts; any code other than "-1" or "-2"
				// shows nothing.
				String code = (String) msg.obj;
				if ("-1".equals(code)) {
					ToastView.showToast(PersonalBaoLiaoActivity.this, "已经关注过了", Toast.LENGTH_SHORT);
				} else if ("-2".equals(code)) {
					ToastView.showToast(PersonalBaoLiaoActivity.this, "添加关注失败,请重试", Toast.LENGTH_SHORT);
				}
			} else if (msg.arg1 == 6) {
				ToastView.showToast(PersonalBaoLiaoActivity.this, "网络繁忙！", Toast.LENGTH_SHORT);
			}
			if (msg.arg1 == 1 || msg.arg1 == 2 || msg.arg1 == 6) {
				// Every outcome of a page load ends it. A page that failed or came back empty is
				// asked for again on the next scroll to the end.
				if (msg.arg1 != 1 && page > 1) {
					// Example: page 4 fails, page becomes 3, and the next scroll to the end asks
					// for 4 again. A failed page 1 stays 1, so the next scroll asks for page 2 and
					// only a refresh asks for page 1 again.
					page--;
				}
				swipeRefreshLayout.setRefreshing(false);
				// Cleared last, on the main thread, after mDatasAll has taken the page, so the
				// next load cannot clear mDatas before it is copied.
				loading = false;
			}
		}
	};
	/**
	 * Builds one row per entry of mDatasAll; which content views show depends on the post's
	 * charges and type values.
	 */
	class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.MyViewHolder> {
		@Override
		public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new MyViewHolder(LayoutInflater.from(PersonalBaoLiaoActivity.this).inflate(R.layout.bao_liao_item, parent, false));
		}

		@Override
		public void onBindViewHolder(final MyViewHolder holder, final int position) {
			BaoLiaoInfo info = mDatasAll.get(position);
			holder.headImg.setImageURI(info.getHeadImg());
			if (NightModelManager.getInstance().isCurrentNightModel(PersonalBaoLiaoActivity.this)) {
				holder.mengHead.setVisibility(View.VISIBLE);
			} else {
				holder.mengHead.setVisibility(View.GONE);
			}
			holder.nameTV.setText(info.getNickName());
			holder.titleTV.setText(info.getTitle());

			// 显示当前新闻评论数量，0则不显示
			if (info.getCommentCount() > 0) {
				holder.pushCount.setVisibility(View.VISIBLE);
				holder.pushCount.setText(info.getCommentCount() + "");
			} else {
				holder.pushCount.setVisibility(View.GONE);
			}
			holder.timeTV.setText(formatTime(info.getUploadTime()));
			// Only charges "1" and "2" set the content views' visibility; with "2" only chargeBtn
			// is shown among them.
			if ("1".equals(info.getCharges())) {
				holder.chargeBtn.setVisibility(View.GONE);

				// split never returns an empty array here: "" yields one empty element, so
				// texts[0] always exists and imgUrl.length is at least 1.
				String[] texts = info.getTextContent().split(",");
				String[] imgUrl = info.getImgContent().split(",");
				// Filled only when there are at least three URLs and passed to MyGridAdapter only
				// then; with 5 URLs the grid gets the first 3.
				String[] imgUrl2 = new String[3];
				if (imgUrl.length >= 3) {
					imgUrl2[0] = imgUrl[0];
					imgUrl2[1] = imgUrl[1];
					imgUrl2[2] = imgUrl[2];
				}

				// The type strings act as three flags read from the left, voice, images, text:
				// "110" shows the voice layout and images but no text, "1" shows text only. A type
				// not listed here leaves those views as the row's last bind set them.
				if ("1".equals(info.getType())) {
					holder.desTV.setVisibility(View.VISIBLE);// 文字
					holder.voiceLayout.setVisibility(View.GONE); // 音频
					holder.card01.setVisibility(View.GONE);
					holder.gridView.setVisibility(View.GONE);
					holder.desTV.setText(texts[0]);
				} else if ("101".equals(info.getType())) {
					holder.desTV.setVisibility(View.VISIBLE);
					holder.voiceLayout.setVisibility(View.VISIBLE);
					holder.card01.setVisibility(View.GONE);
					holder.gridView.setVisibility(View.GONE);
					holder.desTV.setText(texts[0]);
				} else if ("111".equals(info.getType())) {
					holder.desTV.setVisibility(View.VISIBLE);
					holder.voiceLayout.setVisibility(View.VISIBLE);
					holder.desTV.setText(texts[0]);
					// Three or more URLs show the grid of the first three; fewer show the first
					// URL alone in card01, with mengView visible only in night mode.
					if (imgUrl.length >= 3) {
						holder.card01.setVisibility(View.GONE);
						holder.gridView.setVisibility(View.VISIBLE);
						holder.gridView.setAdapter(new MyGridAdapter(imgUrl2, PersonalBaoLiaoActivity.this));
					} else {
						holder.gridView.setVisibility(View.GONE);
						if (imgUrl.length > 0) {
							holder.card01.setVisibility(View.VISIBLE);
							holder.oneImg.setImageURI(Uri.parse(imgUrl[0]));
							if (NightModelManager.getInstance().isCurrentNightModel(PersonalBaoLiaoActivity.this)) {
								holder.mengView.setVisibility(View.VISIBLE);
							} else {
								holder.mengView.setVisibility(View.GONE);
							}
						} else {
							holder.card01.setVisibility(View.GONE);
						}
					}
				} else if ("11".equals(info.getType())) {
					holder.desTV.setVisibility(View.VISIBLE);
					holder.voiceLayout.setVisibility(View.GONE);
					holder.desTV.setText(texts[0]);
					if (imgUrl.length >= 3) {
						holder.card01.setVisibility(View.GONE);
						holder.gridView.setVisibility(View.VISIBLE);
						holder.gridView.setAdapter(new MyGridAdapter(imgUrl2, PersonalBaoLiaoActivity.this));
					} else {
						holder.gridView.setVisibility(View.GONE);
						if (imgUrl.length > 0) {
							holder.card01.setVisibility(View.VISIBLE);
							holder.oneImg.setImageURI(Uri.parse(imgUrl[0]));
							if (NightModelManager.getInstance().isCurrentNightModel(PersonalBaoLiaoActivity.this)) {
								holder.mengView.setVisibility(View.VISIBLE);
							} else {
								holder.mengView.setVisibility(View.GONE);
							}
						} else {
							holder.card01.setVisibility(View.GONE);
						}
					}
				} else if ("110".equals(info.getType())) {
					holder.desTV.setVisibility(View.GONE);
					holder.voiceLayout.setVisibility(View.VISIBLE);
					if (imgUrl.length >= 3) {
						holder.card01.setVisibility(View.GONE);
						holder.gridView.setVisibility(View.VISIBLE);
						holder.gridView.setAdapter(new MyGridAdapter(imgUrl2, PersonalBaoLiaoActivity.this));
					} else {
						holder.gridView.setVisibility(View.GONE);
						if (imgUrl.length > 0) {
							holder.card01.setVisibility(View.VISIBLE);
							holder.oneImg.setImageURI(Uri.parse(imgUrl[0]));
							if (NightModelManager.getInstance().isCurrentNightModel(PersonalBaoLiaoActivity.this)) {
								holder.mengView.setVisibility(View.VISIBLE);
							} else {
								holder.mengView.setVisibility(View.GONE);
							}
						} else {
							holder.card01.setVisibility(View.GONE);
						}
					}
				} else if ("100".equals(info.getType())) {
					holder.desTV.setVisibility(View.GONE);
					holder.voiceLayout.setVisibility(View.VISIBLE);
					holder.card01.setVisibility(View.GONE);
					holder.gridView.setVisibility(View.GONE);
				} else if ("10".equals(info.getType())) {
					holder.desTV.setVisibility(View.GONE);
					holder.voiceLayout.setVisibility(View.GONE);
					if (imgUrl.length >= 3) {
						holder.card01.setVisibility(View.GONE);
						holder.gridView.setVisibility(View.VISIBLE);
						holder.gridView.setAdapter(new MyGridAdapter(imgUrl2, PersonalBaoLiaoActivity.this));
					} else {
						holder.gridView.setVisibility(View.GONE);
						if (imgUrl.length > 0) {
							holder.card01.setVisibility(View.VISIBLE);
							holder.oneImg.setImageURI(Uri.parse(imgUrl[0]));
							if (NightModelManager.getInstance().isCurrentNightModel(PersonalBaoLiaoActivity.this)) {
								holder.mengView.setVisibility(View.VISIBLE);
							} else {
								holder.mengView.setVisibility(View.GONE);
							}
						} else {
							holder.card01.setVisibility(View.GONE);
						}
					}
				}
			} else if ("2".equals(info.getCharges())) {
				holder.chargeBtn.setVisibility(View.VISIBLE);

				holder.desTV.setVisibility(View.GONE);
				holder.voiceLayout.setVisibility(View.GONE);
				holder.card01.setVisibility(View.GONE);
				holder.gridView.setVisibility(View.GONE);
			}
			holder.rl_card.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The row's position at click time; none while the list is being rebuilt.
					int position = holder.getAdapterPosition();
					if (position == RecyclerView.NO_POSITION) {
						return;
					}
					// The row's BaoLiaoInfo is passed whole to DetailActivity as the "bean" extra.
					BaoLiaoInfo info = mDatasAll.get(position);
					Intent intent = new Intent(PersonalBaoLiaoActivity.this, DetailActivity.class);
					intent.putExtra("bean", info);
					startActivity(intent);
				}
			});

			holder.voiceLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int position = holder.getAdapterPosition();
					if (position == RecyclerView.NO_POSITION) {
						return;
					}
					// A new Player is made on every tap and stored in the holder, so the delayed
					// stop below acts on the player of the latest tap. The one it replaces is
					// stopped and freed.
					if (holder.player != null) {
						holder.player.stop();
						holder.player.mediaPlayer.release();
					}
					holder.player = new Player(null, null, null);

					BaoLiaoInfo info = mDatasAll.get(position);
					// Only voiceUrl[0] is ever played or cached.
					final String[] voiceUrl = info.getVoiceContent().split(",");

					// frameAnimatio is one field for the whole adapter, not per row; the tapped
					// row's own animation is kept for the delayed stop below. It is started here,
					// on the main thread, for the clip the pool thread plays.
					frameAnimatio = (AnimationDrawable) holder.voiceImg.getBackground();
					final AnimationDrawable animation = frameAnimatio;
					if (voiceUrl.length > 0) {
						animation.start();
					}

					if (cachedThreadPool != null) {
						cachedThreadPool.execute(new Runnable() {
							@Override
							public void run() {
								if (voiceUrl.length > 0) {
									// Looks up the remote URL in the VoiceUrlInfo table. A row
									// with a non-empty localUrl plays the saved file; otherwise
									// the URL is played and then saveVoice downloads it on this
									// same pool thread, after playUrl returns.
									Query query = getVoiceDao().queryBuilder().where(VoiceUrlInfoDao.Properties.Url.eq(voiceUrl[0])).build();
									List<VoiceUrlInfo> list = query.list();
									if (list.size() > 0) {
										if (!"".equals(list.get(0).getLocalUrl())) {
											holder.player.playUrl(list.get(0).getLocalUrl());
										} else {
											holder.player.playUrl(voiceUrl[0]);
											saveVoice(voiceUrl[0]);
										}
									} else {
										holder.player.playUrl(voiceUrl[0]);
										saveVoice(voiceUrl[0]);
									}
								}
							}
						});
					}

					// Playback and the tapped row's animation are always stopped 10000 ms after the
					// tap, whatever the clip's length. The animation is also reset to its first frame.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() { 
							holder.player.stop();
							animation.stop();
							animation.selectDrawable(0);
						}
					}, 10000);

				}
			});
		}

		AnimationDrawable frameAnimatio;
		class MyViewHolder extends RecyclerView.ViewHolder {
			/**
			 * Null until the first voice tap on this row; each tap replaces it.
			 */
			private Player player;
			SimpleDraweeView headImg, oneImg, mengHead;
			TextView nameTV, timeTV, titleTV, pushCount, desTV;
			CardView card01;
			View mengView, chargeBtn;
			NoScrollGridView gridView;
			RelativeLayout rl_card, voiceLayout;
			ImageView voiceImg;
			public MyViewHolder(View view) {
				super(view);
				headImg = (SimpleDraweeView) view.findViewById(R.id.headImg);
				oneImg = (SimpleDraweeView) view.findViewById(R.id.oneImg);
				nameTV = (TextView) view.findViewById(R.id.nameTV);
				timeTV = (TextView) view.findViewById(R.id.timeTV);
				titleTV = (TextView) view.findViewById(R.id.titleTV);
				pushCount = (TextView) view.findViewById(R.id.pushCount);
				desTV = (TextView) view.findViewById(R.id.desTV);
				card01 = (CardView) view.findViewById(R.id.card01);
				chargeBtn = (View) view.findViewById(R.id.chargeBtn);
				mengView = (View) view.findViewById(R.id.mengView);
				mengHead = (SimpleDraweeView) view.findViewById(R.id.mengHead);
				gridView = (NoScrollGridView) view.findViewById(R.id.gridView);
				rl_card = (RelativeLayout) view.findViewById(R.id.rl_card);
				voiceLayout = (RelativeLayout) view.findViewById(R.id.voiceLayout);
				voiceImg = (ImageView) view.findViewById(R.id.voiceImg);
			}
		}

		@Override
		public int getItemCount() {
			return mDatasAll.size();
		}

		/**
		 * resTime is now minus scoreTime in ms. Over 7 days gives the date; 1 to 7 days gives
		 * whole days, so 3.5 days shows "3天前"; the same for hours and minutes, so 90 s shows
		 * "1分钟前"; under a minute, or a future time, shows "刚刚". Exactly 1 minute, 1 hour, 1 day or
		 * 7 days matches no branch and returns "". The largest product, 604800000, still fits in
		 * an int.
		 */
		public String formatTime(long scoreTime) {
			String s = "";
			long time = new Date().getTime();
			long resTime = time - scoreTime;

			if (resTime > 7 * 24 * 60 * 60 * 1000) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
				s = sdf.format(scoreTime);
			} else if (resTime > 24 * 60 * 60 * 1000 && resTime < 7 * 24 * 60 * 60 * 1000) {
				s = resTime / (24 * 60 * 60 * 1000) + "天前";
			} else if (resTime > 60 * 60 * 1000 && resTime < 24 * 60 * 60 * 1000) {
				s = resTime / (60 * 60 * 1000) + "小时前";
			} else if (resTime > 60 * 1000 && resTime < 60 * 60 * 1000) {
				s = resTime / (60 * 1000) + "分钟前";
			} else if (resTime < 60 * 1000) {
				s = "刚刚";
			}
			return s;
		}

		/**
		 * The file name is a random number from 100000000 to 999999999; Math.random() of 0.5 gives
		 * 550000000.mp3. A failed download stores localUrl as "", which the voice tap treats as
		 * not cached, so the next tap streams and downloads again.
		 */
		public void saveVoice(String urlStr) {
			String savePath = Environment.getExternalStorageDirectory() + "/bly/voice/";
			int fileNumber = (int) (Math.random() * 900000000 + 100000000);
			String path = downLoadFromUrl(urlStr, fileNumber + ".mp3", savePath);

			VoiceUrlInfo url = new VoiceUrlInfo();
			url.setUrl(urlStr);
			url.setLocalUrl(path);
			getVoiceDao().insertOrReplace(url);
		}

		/**
		 * Returns the saved file path, or "" if any step throws. The whole body is read into
		 * memory before the file is written. The streams and the connection are closed either way.
		 */
		public String downLoadFromUrl(String urlStr, String fileName, String savePath) {
			String path;
			HttpURLConnection conn = null;
			InputStream inputStream = null;
			FileOutputStream fos = null;
			try {
				URL url = new URL(urlStr);
				conn = (HttpURLConnection) url.openConnection();
				// 设置超时间为3秒
				conn.setConnectTimeout(3 * 1000);
				conn.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 5.0; Windows NT; DigExt)");

				// 得到输入流
				inputStream = conn.getInputStream();
				// 获取字节数组
				byte[] getData = readInputStream(inputStream);

				// 文件保存位置
				File saveDir = new File(savePath);
				if (!saveDir.exists()) {
					saveDir.mkdirs();
				}
				// File drops the trailing separator of savePath, so the result reads like
				// .../bly/voice/550000000.mp3.
				path = saveDir + File.separator + fileName;
				File file = new File(path);
				fos = new FileOutputStream(file);
				fos.write(getData);
			} catch (Exception e) {
				e.printStackTrace();
				path = "";
			} finally {
				try {
					if (fos != null) {
						fos.close();
					}
					if (inputStream != null) {
						inputStream.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
					// A failing close also turns the result into "", even when the file was fully
					// written.
					path = "";
				}
				if (conn != null) {
					conn.disconnect();
				}
			}
			return path;
		}

		/**
		 * 从输入流中获取字节数组
		 * 
		 * @param inputStream
		 * @return
		 * @throws IOException
		 */
		public byte[] readInputStream(InputStream inputStream) throws IOException {
			// Reads 1024-byte chunks until read returns -1; closing the ByteArrayOutputStream has
			// no effect, and the caller closes inputStream.
			byte[] buffer = new byte[1024];
			int len = 0;
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			while ((len = inputStream.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			bos.close();
			return bos.toByteArray();
		}
	}

	/**
	 * Called from pool threads, both by the voice tap's lookup and by saveVoice.
	 */
	private VoiceUrlInfoDao getVoiceDao() {
		return MyApplication.getInstance().daoSession.getVoiceUrlInfoDao();
	}
}
