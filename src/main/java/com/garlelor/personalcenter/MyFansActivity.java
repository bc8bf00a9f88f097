/*
 * Shows a paged list of users fetched for the current user id. The list reloads from page 1 on
 * resume or pull-to-refresh, and appends the next page when a scroll comes to rest on the last
 * row. Each fetch runs getFollow on the shared thread pool, parses one page into mData and reports
 * an outcome code to mHandler. On the main thread, mHandler clears the loading flag, rolls back
 * the page number when needed and appends mData to mDataAll, the adapter's only source. Every path
 * that queues a fetch clears mData first, so mData holds just the newest page.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.callarel.nightmodel.NightModelManager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.elvarex.bly.R;
import com.garlelor.baoliaoyuan.MyApplication;
import com.garlelor.custom.ToastView;
import com.garlelor.model.BaoLiaoMemberBean;
import com.garlelor.utils.CommantUtil;
import com.garlelor.utils.RequestPath;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MyFansActivity extends Activity {

	private RecyclerView mRecyclerView;
	private HomeAdapter adapter;
	private RelativeLayout back;
	/**
	 * The 1-based page sent as "page". The handler never lowers it below 1; for example, an empty
	 * reply at page 3 puts it back to 2.
	 */
	private int currentpage = 1;
	// True while a getFollow fetch is queued or running; read and written on the main thread only.
	private boolean loading = false;
	private SwipeRefreshLayout swipeRefreshLayout;
	/**
	 * Every row shown so far, in page order. The adapter reads only this list, so it is changed on
	 * the main thread and followed by a notify call.
	 */
	private ArrayList<BaoLiaoMemberBean> mDataAll = new ArrayList<BaoLiaoMemberBean>();
	/**
	 * The page parsed by the latest fetch. The worker thread fills it, and the handler copies it
	 * into mDataAll only for outcome 1.
	 */
	private ArrayList<BaoLiaoMemberBean> mData = new ArrayList<BaoLiaoMemberBean>();
	TextView titleTV;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myfollow);
		// The pool is taken before any listener can fire. If it is null, no fetch ever starts and
		// loading stays false.
		cachedThreadPool=MyApplication.getInstance().getCachedThreadPool();
		init();
		titleTV.setText("我的粉丝");
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull while a fetch runs leaves that fetch to show its rows.
				if (loading) {
					swipeRefreshLayout.setRefreshing(false);
					return;
				}
				// Emptying the shown rows before the fetch keeps the new page 1 from being
				// appended after the old rows.
				mDataAll.clear();
				adapter.notifyDataSetChanged();
				mData.clear();
				currentpage=1;
				swipeRefreshLayout.setRefreshing(true);
				if (cachedThreadPool != null) {
					loading = true;
					cachedThreadPool.execute(getFollow);
				}

			}

		});
		mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);

				// The cast holds because init installs a LinearLayoutManager.
				LinearLayoutManager mLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();

				if (newState == RecyclerView.SCROLL_STATE_IDLE) {
					// 获取最后一个可见的ItemPosition
					int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
					// 获得recycleView 快要到底部是 触发加载数据的动作
					if (lastVisibleItem >= mLayoutManager.getItemCount() - 1 && !loading) {
						// With 15 rows shown, the last index is 14 and getItemCount() - 1 is 14,
						// so coming to rest on row 14 asks for page 2. On an empty list, the last
						// visible position is -1, which also meets -1 >= -1.
						mData.clear();
						// The page number rises only when no fetch is in flight; the handler puts
						// it back when that page fails or comes back empty.
						currentpage++;
						if (cachedThreadPool != null) {
							loading = true;
							cachedThreadPool.execute(getFollow);
						}
					}
				}

			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The list reloads from page 1 each time the activity comes back to the front, for example
		// after returning from a profile screen, so the data is current; a fetch still in flight
		// is left to show its rows.
		if (loading) {
			return;
		}
		// onResume also runs right after onCreate, so this block does the first load as well.
		mDataAll.clear();
		adapter.notifyDataSetChanged();
		mData.clear();
		currentpage = 1;
		if (cachedThreadPool != null) {
			loading = true;
			cachedThreadPool.execute(getFollow);
		}
	}

	private void init() {
		titleTV=(TextView)findViewById(R.id.titleTV);
		back = (RelativeLayout) findViewById(R.id.back);
		mRecyclerView = (RecyclerView) findViewById(R.id.id_recyclerview);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		swipeRefreshLayout.setColorSchemeResources(R.color.main_orange);
		mRecyclerView.setAdapter(adapter = new HomeAdapter());
	
	}

	ExecutorService cachedThreadPool;
	
	/**
	 * Runs on a pool thread and reads currentpage when it starts, so it requests whatever page the
	 * main thread set before queuing it.
	 */
	Runnable getFollow = new Runnable() {
		@Override
		public void run() {
			Map<String, String> map = new HashMap<String, String>();
			map.put("uid", MyApplication.getInstance().getUserId_2());
			map.put("page", "" + currentpage);
			map.put("pageSize", "15");
			try {
				String result = CommantUtil.uploadSubmit(RequestPath.getAttentionMineUsers, map,
						new ArrayList<>());
				Log.i("TTTT", result);
				JSONObject obj = new JSONObject(result);
				// "success", "code" and "message" must all be present. A missing key makes
				// getString throw, which the catch reports as outcome 3.
				String success = obj.getString("success");
				obj.getString("code");
				String message = obj.getString("message");
				if ("true".equals(success)) {
					JSONArray data = obj.getJSONArray("data");
					for (int i = 0; i < data.length(); i++) {
						// Each element is turned back into text and parsed again as an object. An
						// element that isn't an object makes the cast throw, and the whole page is
						// reported as outcome 3.
						JSONTokener jsonParser = new JSONTokener(data.get(i).toString());
						JSONObject job = (JSONObject) jsonParser.nextValue();
						BaoLiaoMemberBean tmp = new BaoLiaoMemberBean();
						// Both id and uid take the same "id" field.
						tmp.setId(job.getInt("id"));
						tmp.setUid(job.getInt("id"));
						tmp.setNickName(job.getString("nickName"));
						tmp.setPushName(job.getString("pushName"));
						// An empty profile is shown as a fixed placeholder text.
						tmp.setProfile("".equals(job.getString("profile")) ? "这家伙很懒什么也没有留下"
								: job.getString("profile"));
						tmp.setSex(job.getInt("sex"));
						tmp.setCity(job.getString("city"));
						tmp.setHeadImg(job.getString("headImg"));
						tmp.setMoney("1");
						mData.add(tmp);
					}
					// arg1 carries the outcome: 1 means the page parsed and is ready to append, 2
					// means the server refused and obj holds its message for a toast, 3 means the
					// request or its parsing threw.
					Message msg = new Message();
					msg.arg1 = 1;
					mHandler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.arg1 = 2;
					msg.obj = message;
					mHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.arg1 = 3;
				mHandler.sendMessage(msg);
			}

		}
	};

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every outcome ends the fetch in flight and turns the spinner off. A page that failed,
			// threw or came back empty is put back, so the next end-of-list scroll asks for it again.
			loading = false;
			swipeRefreshLayout.setRefreshing(false);
			// For example, a failure at page 2 sets the page back to 1, while a failure at page 1
			// leaves it at 1.
			if ((msg.arg1 != 1 || mData.isEmpty()) && currentpage > 1) {
				currentpage--;
			}
			if (msg.arg1 == 1) {
				// An outcome of 1 with an empty page appends nothing but still refreshes the list.
				mDataAll.addAll(mData);
				adapter.notifyDataSetChanged();
			} else if (msg.arg1 == 2) {
				String message = (String) msg.obj;
				ToastView.showToast(MyFansActivity.this, message, Toast.LENGTH_SHORT);
			} else if (msg.arg1 == 3) {
				ToastView.showToast(MyFansActivity.this, "网络繁忙！", Toast.LENGTH_SHORT);
			}
		};
	};

	/**
	 * Binds one row per entry of mDataAll using the row layout inflated below.
	 */
	class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.MyViewHolder> {

		@Override
		public int getItemCount() {
			return mDataAll.size();
		}

		@Override
		public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new MyViewHolder(
					LayoutInflater.from(MyFansActivity.this).inflate(R.layout.guanzhuadapter_layout, parent, false));
		}

		@Override
		public void onBindViewHolder(MyViewHolder holder,final int position) {
			BaoLiaoMemberBean my = mDataAll.get(position);
			holder.headImg.setImageURI(my.getHeadImg());
			// The overlay over the head image shows only while the app is in night mode. Each bind
			// sets it both ways, because a recycled holder may keep the old state.
			if( NightModelManager.getInstance().isCurrentNightModel(MyFansActivity.this)){
				holder.mengHead.setVisibility(View.VISIBLE);
			}else{
				holder.mengHead.setVisibility(View.GONE);
			}
			// The row's button area is hidden for every row in this list.
			holder.btn.setVisibility(View.INVISIBLE);
			holder.tv_name.setText(my.getNickName());
			holder.tv_scribe.setText(my.getProfile());
			holder.tg_gz.setTag(new Integer(position));
			// tg_img and tg_gz are toggled as a pair from the same flag, so exactly one of them is
			// visible.
			holder.tg_img.setVisibility(my.isGuan()?View.VISIBLE:View.GONE);
			holder.tg_gz.setVisibility(!my.isGuan()?View.VISIBLE:View.GONE);
			//查看个人信息
			holder.itemLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The bean is put into the intent as an extra, so BaoLiaoMemberBean must be
					// Serializable or Parcelable. The target screen gets the "fans" kind to tell
					// it where it was opened from.
					BaoLiaoMemberBean my =mDataAll.get(position);
					Intent intent=new Intent(MyFansActivity.this,PersonalBaoLiaoActivity.class);
					intent.putExtra("info", my);
					intent.putExtra("kind", "fans");
					startActivity(intent);
				}
			});
		}

		class MyViewHolder extends RecyclerView.ViewHolder {
			public SimpleDraweeView headImg;
			public SimpleDraweeView mengHead;
			private TextView tv_name;
			private TextView tv_scribe;
			TextView tg_gz;
			ImageView tg_img;
			LinearLayout itemLayout;
			private RelativeLayout btn;
			private RelativeLayout rl_cancle;
			private RelativeLayout all_view;
			/**
			 * Looks up each child view once, so binding doesn't search the row's views again.
			 */
			public MyViewHolder(View itemView) {
				super(itemView);
				btn=(RelativeLayout)itemView.findViewById(R.id.btn);
				mengHead=(SimpleDraweeView)itemView.findViewById(R.id.mengHead);
				headImg=(SimpleDraweeView)itemView.findViewById(R.id.headImg);
				tv_name=(TextView)itemView.findViewById(R.id.tv_name);
				tv_scribe=(TextView)itemView.findViewById(R.id.tv_scribe);
				tg_gz=(TextView)itemView.findViewById(R.id.tg_gz);
				tg_img=(ImageView)itemView.findViewById(R.id.tg_img);
				itemLayout=(LinearLayout)itemView.findViewById(R.id.itemLayout);
			}
		}

	}
	

}
