/*
 * Shows the signed-in user's saved items as a paged list fetched from a server, 20 per page, with
 * network work on the application's shared thread pool and every list change applied on the main
 * thread through a Handler. onCreate builds the views, starts the first load, and wires
 * pull-to-refresh and end-of-list scrolling. Both set page and the loading flag before running the
 * same getCollects runnable. Worker runnables fill the staging list mDatas and post an arg1 code;
 * the handler appends mDatas to mDatasAll, which the adapter displays, and steps page back on
 * failure. A long press cancels one saved item, and a confirmed clear removes all of them; the
 * clear button starts invisible.
 */
package com.garlelor.personalcenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.callarel.nightmodel.NightModelManager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.elvarex.bly.R;
import com.garlelor.baoliaoyuan.DetailActivity;
import com.garlelor.baoliaoyuan.MyApplication;
import com.garlelor.custom.ActionSheetDialog;
import com.garlelor.custom.ToastView;
import com.garlelor.update.dialog.SweetAlertDialog;
import com.garlelor.utils.CommantUtil;
import com.garlelor.utils.NullFomat;
import com.garlelor.utils.RequestPath;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import me.bly.greendao.BaoLiaoInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MySaveActivity extends Activity {
	private RelativeLayout back;
	private TextView tv_clear, title;
	private RecyclerView mRecyclerView;
	private SwipeRefreshLayout swipeRefreshLayout;
	// 数据
	List<BaoLiaoInfo> mDatasAll = new ArrayList<BaoLiaoInfo>();
	List<BaoLiaoInfo> mDatas = new ArrayList<BaoLiaoInfo>();
	// 适配器
	private HomeAdapter mAdapter;
	/**
	 * One-based page number sent with each load. It is raised before an end-of-list load and
	 * lowered by the handler when that page fails, is empty or throws.
	 */
	int page = 1;
	// True while a getCollects load is queued or running; read and written on the main thread only.
	boolean loading = false;
	/**
	 * Per-item accumulators that collect content pieces joined by commas; they are reset before
	 * and after each parsed item.
	 */
	String texts = "";
	String imgUrls = "";
	String voiceUrls = "";
	String vedioUrls = "";
	// 线程池
	ExecutorService cachedThreadPool;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_looked);
		// The pool may be null, in which case no load is started and loading stays false.
		cachedThreadPool = MyApplication.getInstance().getCachedThreadPool();
		init();
		initlistener();
		if (cachedThreadPool != null) {
			// The flag is set before the task is queued, so a pull or scroll that arrives before
			// the reply cannot start a second load.
			loading = true;
			cachedThreadPool.execute(getCollects);
		}

		swipeRefreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// A pull while a load runs leaves that load to show its rows.
						if (loading) {
							swipeRefreshLayout.setRefreshing(false);
							return;
						}
						swipeRefreshLayout.setRefreshing(true);
						// A refresh starts again at page 1 and empties the shown list and the
						// adapter at once, so no stale rows stay bound while the first page is
						// fetched.
						page = 1;
						mDatasAll.clear();
						mAdapter.notifyDataSetChanged();
						// Clearing the staging list keeps rows from an earlier page from being
						// appended a second time.
						mDatas.clear();
						if (cachedThreadPool != null) {
							loading = true;
							cachedThreadPool.execute(getCollects);
						}
					}
				});

		mRecyclerView
				.addOnScrollListener(new RecyclerView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(RecyclerView recyclerView,
							int newState) {
						super.onScrollStateChanged(recyclerView, newState);
						// The cast relies on the LinearLayoutManager set in init.
						LinearLayoutManager mLayoutManager = (LinearLayoutManager) mRecyclerView
								.getLayoutManager();
						//判断RecyclerView的状态 是空闲时，同时，是最后一个可见的ITEM时才加载
						if (newState == RecyclerView.SCROLL_STATE_IDLE) {
							int lastVisiblePosition = mLayoutManager
									.findLastVisibleItemPosition();
							// Fires when the last item is visible, scrolling stops and no load is
							// in flight. It also fires on an empty list, since -1 >= 0 - 1, so
							// such an idle scroll on an empty screen requests page + 1, which the
							// handler puts back if it comes back empty.
							if (lastVisiblePosition >= mLayoutManager
									.getItemCount() - 1 && !loading) {
								// Example: with 20 rows shown, the last visible index is 19 and
								// the item count is 20, so 19 >= 19 holds and page goes from 1 to
								// 2. Only the new page is staged.
								mDatas.clear();
								page = page + 1;
								if (cachedThreadPool != null) {
									loading = true;
									cachedThreadPool.execute(getCollects);
								}
							}
						}
					}
				});
	}

	/**
	 * Finds the views, hides the clear button, and binds the adapter to mDatasAll before any data
	 * arrives.
	 */
	private void init() {
		back = (RelativeLayout) findViewById(R.id.back);

		tv_clear = (TextView) findViewById(R.id.tv_clear);
		tv_clear.setVisibility(View.INVISIBLE);
		title = (TextView) findViewById(R.id.title);

		mRecyclerView = (RecyclerView) findViewById(R.id.id_recyclerview);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		swipeRefreshLayout.setColorSchemeResources(R.color.main_orange);

		// The adapter reads mDatasAll directly, so every change to that list must be followed by a
		// notify call on the main thread.
		mRecyclerView.setAdapter(mAdapter = new HomeAdapter());

		title.setText("我的收藏");
	}

	/**
	 * Back finishes the screen. The clear button asks for confirmation first, then queues the
	 * clear runnable on the pool.
	 */
	private void initlistener() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new SweetAlertDialog(MySaveActivity.this,
						SweetAlertDialog.WARNING_TYPE)
						.setTitleText("清空!")
						.setContentText("是否清空阅读历史？")
						.setConfirmClickListener(
								new SweetAlertDialog.OnSweetClickListener() {
									@Override
									public void onClick(
											SweetAlertDialog sweetAlertDialog) {
										sweetAlertDialog.dismiss();
										if (cachedThreadPool != null)
											cachedThreadPool.execute(clear);
									}
								})
						.showCancelButton(true)
						.setCancelClickListener(
								new SweetAlertDialog.OnSweetClickListener() {
									@Override
									public void onClick(
											SweetAlertDialog sweetAlertDialog) {
										sweetAlertDialog.dismiss();
									}
								}).show();
			}
		});
	}

	// 清空
	Runnable clear = new Runnable() {
		@Override
		public void run() {
			// Sends the user id to the delete-all endpoint. It posts 3 when the reply's success
			// field reads "true", and 4 on any other reply or on an exception, including a reply
			// that is not JSON.
			Map<String, String> map = new HashMap<String, String>();
			map.put("uid", MyApplication.getInstance().getUserId_2());
			try {
				String result = CommantUtil.uploadSubmit(
						RequestPath.deleteAllUserCollectNews, map,
						new ArrayList<>());
				JSONObject object = new JSONObject(result);
				String success = object.getString("success");
				if ("true".equals(success)) {
					Message msg = new Message();
					msg.arg1 = 3;
					mHandler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.arg1 = 4;
					mHandler.sendMessage(msg);
				}

			} catch (Exception e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.arg1 = 4;
				mHandler.sendMessage(msg);
			}

		}
	};

	// 获取我的收藏列表
	Runnable getCollects = new Runnable() {
		@Override
		public void run() {
			// Requests the current page and parses every item into mDatas before posting 1. It
			// posts 2 when the server refuses or returns no items, and 7 on any exception.
			Map<String, String> map = new HashMap<String, String>();
			map.put("uid", MyApplication.getInstance().getUserId_2());
			// page is read when the runnable runs; the main thread changes it only while no load is
			// in flight.
			map.put("page", page + "");
			map.put("pageSize", "20");
			try {
				String result = CommantUtil.uploadSubmit(
						RequestPath.getUserCollectNews, map,
						new ArrayList<>());
				JSONObject object = new JSONObject(result);
				String success = object.getString("success");
				if ("true".equals(success)) {
					JSONArray jsonArray = object.getJSONArray("data");
					int len = jsonArray.length();
					if (len > 0) {
						// Any missing or mistyped field in an item throws out of the loop, which
						// abandons the rest of the page and posts 7.
						for (int i = 0; i < len; i++) {
							// Emptied here as well, so an item that threw half-way in an earlier
							// load leaves nothing in the next one.
							texts = "";
							imgUrls = "";
							voiceUrls = "";
							vedioUrls = "";
							BaoLiaoInfo info;
							// Each element is re-parsed from its string form; the cast throws if
							// the element is not a JSON object.
							JSONObject json = (JSONObject) new JSONTokener(
									jsonArray.get(i).toString()).nextValue();
							info = new BaoLiaoInfo();
							int id = json.getInt("nid");
							// 设置id
							info.setNid(id);
							info.setHeadImg(NullFomat
									.nullSafeStringToEmpty(json
											.getString("headImg")));
							info.setNickName(NullFomat
									.nullSafeStringToEmpty(json
											.getString("nickName")));
							info.setTitle(NullFomat
									.nullSafeStringToEmpty(json
											.getString("title")));
							Double price = json.getDouble("price");
							info.setPrice(price);
							info.setCharges(NullFomat.nullSafeStringToEmpty(json
									.getString("charges")));
							Long uploadTime = json.getLong("uploadTime");
							info.setUploadTime(uploadTime);
							info.setType(NullFomat.nullSafeStringToEmpty(json
									.getString("type")));
							info.setUid(json.getInt("uid"));
							info.setAssistCount(json.getInt("assistCount"));
							info.setCommentCount(json.getInt("commentCount"));
							info.setBrowseCount(json.getInt("browseCount"));
							info.setPayNum(json.getInt("payNum"));
							Double sumMoney = json.getDouble("sumMoney");
							info.setSumMoney(sumMoney);
							info.setShare(json.getInt("share"));

							JSONArray jsonArray2 = json
									.getJSONArray("contents");
							int len2 = jsonArray2.length();
							// Content pieces are sorted by their type code into the four
							// accumulators, and unmatched codes are skipped. Example: two type "2"
							// entries "a" and "b" give imgUrls "a,b".
							for (int j = 0; j < len2; j++) {
								JSONObject json2 = (JSONObject) new JSONTokener(
										jsonArray2.get(j).toString())
										.nextValue();

								String contentsType = json2.getString("type");
								String contentsContent = json2
										.getString("content");
								if ("1".equals(contentsType)) {
									if ("".equals(texts))
										texts = contentsContent;
									else
										texts = texts + "," + contentsContent;
								} else if ("2".equals(contentsType)) {
									if ("".equals(imgUrls)) {
										imgUrls = contentsContent;
									} else
										imgUrls = imgUrls + "," + contentsContent;
								} else if ("3".equals(contentsType)) {
									if ("".equals(voiceUrls))
										voiceUrls = contentsContent;
									else
										voiceUrls = voiceUrls + ","
												+ contentsContent;
								} else if ("4".equals(contentsType)) {
									if ("".equals(vedioUrls))
										vedioUrls = contentsContent;
									else
										vedioUrls = vedioUrls + ","
												+ contentsContent;
								}
							}
							info.setTextContent(texts);
							info.setImgContent(imgUrls);
							info.setVoiceContent(voiceUrls);
							info.setVedioContent(vedioUrls);
							mDatas.add(info);
							// 初始化
							texts = "";
							imgUrls = "";
							voiceUrls = "";
							vedioUrls = "";
						}
						// Posted only after the whole page is in mDatas, so the handler never
						// appends a partial page from this path.
						Message msg = new Message();
						msg.arg1 = 1;
						mHandler.sendMessage(msg);
					} else {
						// An empty page is reported like a refused one.
						Message msg = new Message();
						msg.arg1 = 2;
						mHandler.sendMessage(msg);
					}

				} else {
					Message msg = new Message();
					msg.arg1 = 2;
					mHandler.sendMessage(msg);
				}

			} catch (Exception e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.arg1 = 7;
				mHandler.sendMessage(msg);
			}

		}
	};

	/**
	 * Binds rows from mDatasAll into the item layout and attaches click and long-press actions to
	 * each row.
	 */
	class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.MyViewHolder> {
		@Override
		public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new MyViewHolder(LayoutInflater.from(
					MySaveActivity.this).inflate(R.layout.activity_mybao_item,
					parent, false));
		}

		@Override
		public void onBindViewHolder(MyViewHolder holder,
                                     final int position) {
			// The night-mode check runs on every bind, so rows rebound after a mode change show or
			// hide the overlay.
			BaoLiaoInfo info = mDatasAll.get(position);
			holder.headImg.setImageURI(info.getHeadImg());
			// 判断是否是夜间模式
			boolean isNight = NightModelManager.getInstance()
					.isCurrentNightModel(MySaveActivity.this);
			if (isNight) {
				holder.mengHead.setVisibility(View.VISIBLE);
			} else {
				holder.mengHead.setVisibility(View.GONE);
			}

			holder.nameTV.setText(info.getNickName());
			holder.titleTV.setText(info.getTitle());
			holder.timeTV.setText(formatTime(info.getUploadTime()));

			// The badge is hidden at zero and capped for display. Example: 150 comments shows
			// "99+", 7 shows "7".
			if (info.getCommentCount() > 0) {
				holder.pushCount.setVisibility(View.VISIBLE);
				if (info.getCommentCount() > 99)
					holder.pushCount.setText("99+");
				else
					holder.pushCount.setText("" + info.getCommentCount());
			} else
				holder.pushCount.setVisibility(View.GONE);

			// The listener captures the bind-time position; notifyDataSetChanged after any list
			// change rebinds the visible rows, so positions stay current.
			holder.itemLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					BaoLiaoInfo info = mDatasAll.get(position);
					Intent intent = new Intent(MySaveActivity.this, DetailActivity.class);
					intent.putExtra("bean", info);
					startActivity(intent);
				}
			});

			holder.itemLayout
					.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							// The row itself goes with the reply, so the handler drops that row
							// after the cancel request succeeds.
							final BaoLiaoInfo info = mDatasAll.get(position);
							new ActionSheetDialog(MySaveActivity.this)
									.builder()
									.setCancelable(false)
									.setCanceledOnTouchOutside(false)
									.addSheetItem(
											"取消收藏",
											ActionSheetDialog.SheetItemColor.Blue,
											new ActionSheetDialog.OnSheetItemClickListener() {
												@Override
												public void onClick(int which) {
													if (cachedThreadPool != null) {
														cachedThreadPool.execute(new Runnable() {
															@Override
															public void run() {
																// Sends the user id and item nid to the cancel
																// endpoint. It posts 5 with the item itself on
																// success, and 6 on a refused reply or an exception.
																Map<String, String> map = new HashMap<String, String>();
																map.put("uid", MyApplication.getInstance().getUserId_2());
																map.put("nid", info.getNid() + "");
																try {
																	String result = CommantUtil.uploadSubmit(RequestPath.cancelNewsCollect, map, new ArrayList<>());
																	JSONObject object = new JSONObject(result);
																	String success = object.getString("success");
																	if ("true".equals(success)) {
																		Message msg = new Message();
																		msg.arg1 = 5;
																		msg.obj = info;
																		mHandler.sendMessage(msg);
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
														});
													}
												}
											}).show();
							// Returning true consumes the long press, so lifting the finger does
							// not also click the row open behind the sheet.
							return true;
						}
					});
		}

		@Override
		public int getItemCount() {
			return mDatasAll.size();
		}

		/**
		 * Works from the difference between now and the given millisecond time. Over 7 days it
		 * shows the calendar date; otherwise it shows whole days, hours or minutes ago, or "刚刚"
		 * under one minute. Example: 26 hours gives 93,600,000 / 86,400,000 = 1, so "1天前". A
		 * difference exactly equal to a boundary matches no branch and returns an empty string.
		 */
		public String formatTime(long scoreTime) {
			String s = "";
			long time = new Date().getTime();
			long resTime = time - scoreTime;
			if (resTime > 7 * 24 * 60 * 60 * 1000) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
				s = sdf.format(scoreTime);
			} else if (resTime > 24 * 60 * 60 * 1000
					&& resTime < 7 * 24 * 60 * 60 * 1000) {
				s = resTime / (24 * 60 * 60 * 1000) + "天前";
			} else if (resTime > 1 * 60 * 60 * 1000
					&& resTime < 24 * 60 * 60 * 1000) {
				s = resTime / (1 * 60 * 60 * 1000) + "小时前";
			} else if (resTime > 1 * 60 * 1000 && resTime < 1 * 60 * 60 * 1000) {
				s = resTime / (1 * 60 * 1000) + "分钟前";
			} else if (resTime < 1 * 60 * 1000) {
				s = "刚刚";
			}
			return s;
		}

		/**
		 * Looks up the row's views once, so binding does not search the layout again.
		 */
		class MyViewHolder extends RecyclerView.ViewHolder {
			SimpleDraweeView headImg;
			SimpleDraweeView mengHead;
			TextView nameTV, pushCount;
			TextView timeTV;
			TextView titleTV;
			LinearLayout itemLayout;

			public MyViewHolder(View view) {
				super(view);
				headImg = (SimpleDraweeView) view.findViewById(R.id.headImg);
				mengHead = (SimpleDraweeView) view.findViewById(R.id.mengHead);
				nameTV = (TextView) view.findViewById(R.id.nameTV);
				timeTV = (TextView) view.findViewById(R.id.timeTV);
				titleTV = (TextView) view.findViewById(R.id.titleTV);
				pushCount = (TextView) view.findViewById(R.id.pushCount);
				itemLayout = (LinearLayout) view.findViewById(R.id.itemLayout);
			}
		}
	}

	/**
	 * Runs on the main thread and applies the results posted by the worker runnables, keyed by
	 * arg1: 1 loaded page, 2 load failed or empty, 7 load threw, 3/4 clear ok/failed, 5/6 cancel
	 * ok/failed. List changes happen here so the adapter is only notified on the UI thread. Each
	 * load outcome (1, 2 and 7) ends the load in flight and stops the spinner; a page that failed,
	 * came back empty or threw is put back, so the next end-of-list scroll asks for it again.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == 1) {
				loading = false;
				// Example: page 2 arrives with 20 rows while 20 are shown, so the list grows to
				// 40.
				mDatasAll.addAll(mDatas);
				mAdapter.notifyDataSetChanged();
				swipeRefreshLayout.setRefreshing(false);
			} else if (msg.arg1 == 2) {
				// The "no more" toast shows only when the failed request was page 3 or later; a
				// failed or empty second page is stepped back silently.
				if (page > 2)
					ToastView.showToast(MySaveActivity.this, "没有更多内容了", Toast.LENGTH_SHORT);
				loading = false;
				swipeRefreshLayout.setRefreshing(false);
				// Page never drops below 1, so a failed first page is requested again as page 1.
				if (page > 1)
					page--;
			} else if (msg.arg1 == 3) {
				ToastView.showToast(MySaveActivity.this, "清空成功！", Toast.LENGTH_SHORT);
				// Both lists are emptied, so nothing already staged can reappear with the next
				// load.
				mDatasAll.clear();
				mDatas.clear();
				mAdapter.notifyDataSetChanged();
			} else if (msg.arg1 == 4) {
				ToastView.showToast(MySaveActivity.this, "清空失败，请重试！", Toast.LENGTH_SHORT);
			} else if (msg.arg1 == 5) {
				ToastView.showToast(MySaveActivity.this, "取消成功！", Toast.LENGTH_SHORT);
				// Removes the row whose cancel this reply answers; a row no longer listed, e.g.
				// after a refresh, leaves the list as it is.
				mDatasAll.remove(msg.obj);
				// Rebinding all rows also refreshes the positions captured by the click listeners
				// of the rows that remain.
				mAdapter.notifyDataSetChanged();
			} else if (msg.arg1 == 6) {
				ToastView.showToast(MySaveActivity.this, "取消失败，请重试！", Toast.LENGTH_SHORT);
			} else if (msg.arg1 == 7) {
				loading = false;
				swipeRefreshLayout.setRefreshing(false);
				// Same rollback as code 2, so the page that threw is requested again on the next
				// end-of-list scroll.
				if (page > 1)
					page--;
				ToastView.showToast(MySaveActivity.this, "网络繁忙！", Toast.LENGTH_SHORT);
			}
		}
	};
}
