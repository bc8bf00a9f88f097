/*
 * Shows the signed-in user's followed members as a paged list, with pull-to-refresh, load-more
 * when scrolling reaches the end, and a follow toggle on each row. Fetches run on the
 * application's shared thread pool through getFollow, which fills mData on a worker thread and
 * posts a result code to mHandler. On the main thread, mHandler appends mData to mDataAll, the
 * list the adapter draws from. The refresh, scroll and resume paths and the handler share the
 * loading flag, currentpage and both lists, and each path starts a fetch only while loading is
 * false. A row's follow tap flips that row's flag at once and reports the server result through
 * the adapter's own handler.
 */
package com.garlelor.personalcenter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MyfollowActivity extends AppCompatActivity {
    private RelativeLayout back;
    ExecutorService cachedThreadPool;
    private RecyclerView mRecyclerView;
    private HomeAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * One-based page number sent as "page". It is raised before a load-more fetch, lowered again
     * by the handler when that page fails or is empty, and reset to 1 on refresh and resume.
     */
    private int currentpage = 1;
    // True while a getFollow fetch is queued or running; read and written on the main thread only.
    private boolean loading = false;
    /**
     * Every row shown so far, and the list the adapter indexes by position; it is changed only on
     * the main thread.
     */
    private ArrayList<BaoLiaoMemberBean> mDataAll = new ArrayList<>();
    /**
     * Buffer for a single page, filled by getFollow on the worker thread. It is cleared before
     * each fetch, so the handler appends just that page to mDataAll.
     */
    private ArrayList<BaoLiaoMemberBean> mData = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myfollow);
        // Taken from the application before the first fetch, which onResume starts right after
        // onCreate.
        cachedThreadPool = MyApplication.getInstance().getCachedThreadPool();
        init();
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 设置下拉刷新的监听
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {


            @Override
            public void onRefresh() {
                // A pull while a fetch runs leaves that fetch to show its rows.
                if (loading) {
                    swipeRefreshLayout.setRefreshing(false);
                    return;
                }
                // mDataAll is emptied and the adapter told at once, so the list shows no stale
                // rows while page 1 reloads.
                mDataAll.clear();
                adapter.notifyDataSetChanged();
                mData.clear();
                currentpage = 1;
                swipeRefreshLayout.setRefreshing(true);
                if (cachedThreadPool != null) {
                    loading = true;
                    cachedThreadPool.execute(getFollow);
                }

            }
        });

        // 设置向下滚动加载更多的监听


        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The cast holds because init installs a LinearLayoutManager on this RecyclerView.
                LinearLayoutManager mLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // 获取最后一个可见view的位置
                    int lastVisibleItemPosition = mLayoutManager.findLastVisibleItemPosition();
                    // 获取item总数
                    int totalItemCount = mLayoutManager.getItemCount();
                    // Fires when the last row is visible once scrolling stops and no fetch is in
                    // flight; with an empty list the count is 0, so such an idle scroll requests the
                    // next page, which the handler puts back if it comes back empty.
                    if (lastVisibleItemPosition >= totalItemCount - 1 && !loading) {
                        // Clearing the page buffer first keeps rows from the previous page from
                        // being appended twice.
                        mData.clear();
                        // For example, with page 1 shown, currentpage becomes 2; if page 2 comes
                        // back with no rows, the handler sets it back to 1.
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
        // A full reload runs on every resume, so follow changes made on other screens show up on
        // return; this also covers the first load after onCreate. A fetch still in flight is left
        // to show its rows.
        if (loading)
            return;
        mDataAll.clear();
        adapter.notifyDataSetChanged();
        mData.clear();
        currentpage = 1;
        if (cachedThreadPool != null) {
            loading = true;
            cachedThreadPool.execute(getFollow);
        }
    }

    /**
     * Looks up the views and creates the adapter before onResume runs, which clears and notifies
     * through adapter.
     */
    private void init() {
        back = (RelativeLayout) findViewById(R.id.back);
        mRecyclerView = (RecyclerView) findViewById(R.id.id_recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.main_orange);

        mRecyclerView.setAdapter(adapter = new HomeAdapter());
    }

    /**
     * Runs on a pool thread. It posts uid, page (currentpage read when the task runs) and pageSize
     * 20 through CommantUtil.uploadSubmit, then parses the JSON reply into beans. It sends arg1 1
     * on success, arg1 2 with the server message when success is not "true", and arg1 3 when
     * anything throws.
     */
    Runnable getFollow = new Runnable() {
        @Override
        public void run() {
            Map<String, String> map = new HashMap<String, String>();
            map.put("uid", MyApplication.getInstance().getUserId_2());
            map.put("page", currentpage + "");
            map.put("pageSize", 20 + "");
            try {
                String result = CommantUtil.uploadSubmit(RequestPath.getUserAttentions, map, new ArrayList<>());
                Log.i("TTTT", result);
                // A missing success, code or message key makes getString throw, so such a reply
                // ends in the arg1 3 branch.
                JSONObject obj = new JSONObject(result);
                String success = obj.getString("success");
                obj.getString("code");
                String message = obj.getString("message");
                // success is compared as text; org.json's getString gives "true" for both a JSON
                // boolean and a JSON string.
                if ("true".equals(success)) {
                    JSONArray data = obj.getJSONArray("data");

                    for (int i = 0; i < data.length(); i++) {
                        // Each element is re-parsed from its text. An element that is not an
                        // object fails the cast, and the whole page then goes to arg1 3 with no
                        // rows added.
                        JSONTokener itemTokener = new JSONTokener(data.get(i)
                                .toString());
                        JSONObject job = (JSONObject) itemTokener.nextValue();
                        BaoLiaoMemberBean tmp = new BaoLiaoMemberBean();
                        tmp.setId(job.getInt("id"));
                        tmp.setUid(job.getInt("uid"));
                        tmp.setNickName(job.getString("nickName"));
                        tmp.setPushName(job.getString("pushName"));
                        // An empty profile is replaced by a fixed placeholder text before display.
                        tmp.setProfile("".equals(job.getString("profile")) ? "这家伙很懒什么也没有留下" : job.getString("profile"));
                        tmp.setSex(job.getInt("sex"));
                        tmp.setCity(job.getString("city"));
                        tmp.setHeadImg(job.getString("headImg"));
                        tmp.setMoney("1");
                        // Every fetched member starts flagged as followed, so the row shows the
                        // followed icon rather than the follow label.
                        tmp.setGuan(true);
                        mData.add(tmp);
                    }
                    // The handler reads mData only after this message arrives, so the page is
                    // complete when it is appended.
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

    /**
     * Main-thread receiver for getFollow: arg1 1 appends the fetched page and redraws, arg1 2
     * shows the server message, arg1 3 (the request or its parsing threw) shows the network
     * error.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every outcome ends the fetch in flight and turns the spinner off. A page that failed,
            // threw or came back empty is put back, so the next end-of-list scroll asks for it again.
            loading = false;
            swipeRefreshLayout.setRefreshing(false);
            if ((msg.arg1 != 1 || mData.isEmpty()) && currentpage > 1) {
                currentpage--;
            }
            // For example, two successful pages of 20 leave 40 rows in mDataAll, because each page
            // is appended, not swapped in.
            if (msg.arg1 == 1) {
                mDataAll.addAll(mData);
                adapter.notifyDataSetChanged();
            } else if (msg.arg1 == 2) {
                String message = (String) msg.obj;
                ToastView.showToast(MyfollowActivity.this, message, Toast.LENGTH_SHORT);
            } else if (msg.arg1 == 3) {
                ToastView.showToast(MyfollowActivity.this, "网络繁忙！", Toast.LENGTH_SHORT);
            }
        }
    };


    /**
     * Binds mDataAll rows to views; each row has a follow toggle and opens the member's page when
     * tapped.
     */
    class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.MyViewHolder> {


        /**
         * Result receiver for the follow and unfollow calls: 1 means followed, 2 means unfollowed,
         * and 3 carries the server code. Only codes -1 and -2 show a toast; other codes, and calls
         * that threw, show nothing.
         */
        Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.arg1 == 1) {
                    ToastView.showToast(MyfollowActivity.this, "关注成功", Toast.LENGTH_SHORT);
                } else if (msg.arg1 == 2) {
                    ToastView.showToast(MyfollowActivity.this, "取消关注成功", Toast.LENGTH_SHORT);
                } else if (msg.arg1 == 3) {
                    String code = (String) msg.obj;
                    if ("-1".equals(code)) {
                        ToastView.showToast(MyfollowActivity.this, "已经关注过了", Toast.LENGTH_SHORT);
                    } else if ("-2".equals(code)) {
                        ToastView.showToast(MyfollowActivity.this, "添加关注失败,请重试", Toast.LENGTH_SHORT);
                    }
                }
            }
        };

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            return new MyViewHolder(LayoutInflater.from(
                    MyfollowActivity.this).inflate(R.layout.guanzhuadapter_layout, parent,
                    false));
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {

            // The row is read by the adapter position given at bind time, and the click listeners
            // below capture that same position.
            final BaoLiaoMemberBean my = mDataAll.get(position);
            holder.headImg.setImageURI(my.getHeadImg());
            // The mengHead overlay is shown only while night mode is active.
            if (NightModelManager.getInstance().isCurrentNightModel(MyfollowActivity.this)) {
                holder.mengHead.setVisibility(View.VISIBLE);
            } else {
                holder.mengHead.setVisibility(View.GONE);
            }
            holder.tv_name.setText(my.getNickName());
            holder.tv_scribe.setText(my.getProfile());
            holder.tg_gz.setTag(new Integer(position));
            // The followed icon and the tg_gz label are shown alternately, depending on the bean's
            // flag.
            holder.tg_img.setVisibility(my.isGuan() ? View.VISIBLE : View.GONE);
            holder.tg_gz.setVisibility(my.isGuan() ? View.GONE : View.VISIBLE);
            holder.btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final BaoLiaoMemberBean my = mDataAll.get(position);
                    // uid is copied into a final local so the worker thread uses the member
                    // tapped, even if the list changes later.
                    final int uid = my.getUid();
                    // The flag is flipped and the list redrawn before any request is sent. The new
                    // value picks the call: true sends addUserAttention, false sends
                    // cancelUserAttention.
                    my.setGuan(!my.isGuan());
                    notifyDataSetChanged();
                    if (my.isGuan()) {
                        //关注
                        if (cachedThreadPool != null) {
                            cachedThreadPool.execute(new Runnable() {
                                @Override
                                public void run() {
                                    Map<String, String> map = new HashMap<String, String>();
                                    map.put("uid", MyApplication.getInstance().getUserId_2());
                                    map.put("toUid", uid + "");
                                    try {
                                        // Sends the current user as uid and the row's member as
                                        // toUid.
                                        String result = CommantUtil.uploadSubmit(RequestPath.addUserAttention, map, new ArrayList<>());
                                        JSONObject obj = new JSONObject(result);
                                        String success = obj.getString("success");
                                        String code = obj.getString("code");
                                        if ("true".equals(success)) {
                                            Message msg = new Message();
                                            msg.arg1 = 1;
                                            mHandler.sendMessage(msg);
                                        } else {
                                            Message msg = new Message();
                                            msg.arg1 = 3;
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
                        if (cachedThreadPool != null) {
                            //取消关注
                            cachedThreadPool.execute(new Runnable() {
                                @Override
                                public void run() {
                                    Map<String, String> map = new HashMap<String, String>();
                                    map.put("uid", MyApplication.getInstance().getUserId_2());
                                    map.put("toUid", uid + "");
                                    try {
                                        // Same request shape as the follow call, but it reports
                                        // success as arg1 2.
                                        String result = CommantUtil.uploadSubmit(RequestPath.cancelUserAttention, map, new ArrayList<>());
                                        JSONObject obj = new JSONObject(result);
                                        String success = obj.getString("success");
                                        String code = obj.getString("code");
                                        if ("true".equals(success)) {
                                            Message msg = new Message();
                                            msg.arg1 = 2;
                                            mHandler.sendMessage(msg);
                                        } else {
                                            Message msg = new Message();
                                            msg.arg1 = 3;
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
                }
            });
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final BaoLiaoMemberBean my = mDataAll.get(position);
                    // Opens the member's page and passes the whole bean under the "info" extra.
                    Intent intent = new Intent(MyfollowActivity.this, PersonalBaoLiaoActivity.class);
                    intent.putExtra("info", my);
                    startActivity(intent);

                }
            });

        }

        @Override
        public int getItemCount() {
            // The row count comes from mDataAll, so rows appear only after mHandler has appended a
            // page.
            return mDataAll.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            private RelativeLayout all_view;
            private RelativeLayout btn,rl_cancle;
            public SimpleDraweeView mengHead,headImg;
            private TextView tv_name, tv_scribe;
            TextView tg_gz;
            ImageView tg_img;
            LinearLayout itemLayout;

            public MyViewHolder(View itemView) {
                super(itemView);
                btn = (RelativeLayout) itemView.findViewById(R.id.btn);
                mengHead = (SimpleDraweeView) itemView.findViewById(R.id.mengHead);
                headImg = (SimpleDraweeView) itemView.findViewById(R.id.headImg);
                tv_name = (TextView) itemView.findViewById(R.id.tv_name);
                tv_scribe = (TextView) itemView.findViewById(R.id.tv_scribe);
                tg_gz = (TextView) itemView.findViewById(R.id.tg_gz);
                tg_img = (ImageView) itemView.findViewById(R.id.tg_img);
                itemLayout = (LinearLayout) itemView.findViewById(R.id.itemLayout);
            }
        }

        /**
         * 格式化时间
         */
        public String formatTime(long scoreTime) {
            //获取当前系统时间的long值
            long time = new Date().getTime();
            //当前时间减去时间值
            long resTime = time - scoreTime;
            // Each range uses strict comparisons, so a gap exactly on a boundary leaves s empty;
            // for example, exactly 60000 ms matches no branch.
            String s = "";
            // 超过一周显示日期
            if (resTime > 24 * 60 * 60 * 1000 * 7) {
                // Gaps of more than seven days show the calendar date. The int product 604800000
                // ms fits in an int without overflow.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
                s = sdf.format(scoreTime);
            } else {
                if (resTime > 24 * 60 * 60 * 1000 && resTime < 24 * 60 * 60 * 1000 * 7) {
                    // Integer division truncates; for example, 3.5 days (302400000 ms) gives 3
                    // followed by the days-ago suffix.
                    s = resTime / (24 * 60 * 60 * 1000) + "天前";
                } else if (resTime > 60 * 60 * 1000 && resTime < 60 * 60 * 1000 * 24) {
                    long hour;
                    // For example, 90 minutes (5400000 ms) gives 1 hour.
                    hour = resTime / (60 * 60 * 1000);

                    s = hour + "小时前";
                } else if (resTime > 60 * 1000 && resTime < 60 * 60 * 1000) {
                    long min = resTime / (60 * 1000);
                    s = min + "分钟前";
                } else if (resTime < 60 * 1000) {
                    // A negative gap, from a time after now, also lands here.
                    s = "刚刚";
                }
            }
            return s;
        }

    }
}
