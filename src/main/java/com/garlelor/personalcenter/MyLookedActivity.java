/*
 * Shows the current user's browse history as a paged list, with pull-to-refresh and loading of
 * more rows at the end of the list. A background task fetches one page from the server and parses
 * each record into a BaoLiaoInfo in mDatas. It then posts an arg1 code to mHandler, which on the
 * main thread appends mDatas to mDatasAll, the only list HomeAdapter binds. Loads start on create,
 * on a pull (back to page 1 with the lists emptied) and at the list's end (next page), and the
 * loading flag keeps a new one from starting while one is in flight. The clear button confirms in
 * a dialog, then runs a server delete whose success empties both lists; tapping a row opens
 * DetailActivity with that record.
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
import com.garlelor.custom.ToastView;
import com.garlelor.update.dialog.SweetAlertDialog;
import com.garlelor.utils.CommantUtil;
import com.garlelor.utils.NullFomat;
import com.garlelor.utils.RequestPath;

import java.io.File;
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

public class MyLookedActivity extends AppCompatActivity {
    private RelativeLayout back;
    private TextView tv_clear;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private HomeAdapter mAdapter;
    /**
     * Taken from the application object; when it is null, no load or clear is ever started and the
     * list stays empty.
     */
    ExecutorService cachedThreadPool;
    /**
     * Every row loaded so far, in page order; the adapter's count and bindings read only this
     * list, and only the main thread changes it.
     */
    List<BaoLiaoInfo> mDatasAll = new ArrayList<>();
    /**
     * Holds the page being fetched; the worker fills it and the handler copies it into mDatasAll,
     * so it is cleared before each new page is requested.
     */
    List<BaoLiaoInfo> mDatas = new ArrayList<>();
    /**
     * One-based page number sent with each request; it is stepped back by the handler when a page
     * fails, comes back empty or throws.
     */
    int page = 1;
    // True while a getHistory load is queued or running; read and written on the main thread only.
    boolean loading = false;
    /**
     * Scratch buffers that collect one post's content parts while a page is parsed; they are
     * emptied before and after each post.
     */
    String texts = "";
    String imgUrls = "";
    String voiceUrls = "";
    String vedioUrls = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_looked);
        cachedThreadPool = MyApplication.getInstance().getCachedThreadPool();
        init();
        initlistener();
        if (cachedThreadPool != null) {
            loading = true;
            cachedThreadPool.execute(getHistory);
        }
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull while a load runs leaves that load to show its rows.
                if (loading) {
                    swipeRefreshLayout.setRefreshing(false);
                    return;
                }
                swipeRefreshLayout.setRefreshing(true);
                page = 1;
                // mDatasAll is emptied and the adapter told at once, so old rows vanish while page
                // 1 is fetched again.
                mDatasAll.clear();
                mAdapter.notifyDataSetChanged();
                mDatas.clear();
                if (cachedThreadPool != null) {
                    loading = true;
                    cachedThreadPool.execute(getHistory);
                }
            }
        });

        //上拉加载
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager mLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int lastVisiblePosition = mLayoutManager.findLastVisibleItemPosition();
                    // Loading starts only once scrolling stops with the last row visible and no load
                    // is in flight, and the page number moves forward before the request reads it.
                    if (lastVisiblePosition >= mLayoutManager.getItemCount() - 1 && !loading) {
                        // Cleared so that the handler's addAll appends only the rows of the page
                        // about to load.
                        mDatas.clear();
                        page = page + 1;
                        if (cachedThreadPool != null) {
                            loading = true;
                            cachedThreadPool.execute(getHistory);
                        }
                    }
                }
            }
        });
    }

    private void init() {
        back = (RelativeLayout) findViewById(R.id.back);
        tv_clear = (TextView) findViewById(R.id.tv_clear);
        //获取RecyclerView
        mRecyclerView = (RecyclerView) findViewById(R.id.id_recyclerview);
        //创建布局管理
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.main_orange);
        // The adapter is stored in mAdapter in the same step, for the notify calls made by the
        // refresh listener and the handler.
        mRecyclerView.setAdapter(mAdapter = new HomeAdapter());
    }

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
                new SweetAlertDialog(MyLookedActivity.this, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("清空!")
                        .setContentText("是否清空阅读历史？")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismiss();
                                if (cachedThreadPool != null) {
                                    // The clear runs only after the user confirms; cancel just
                                    // closes the dialog.
                                    cachedThreadPool.execute(clear);
                                }
                            }
                        })
                        .showCancelButton(true)
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismiss();
                            }
                        }).show();
            }
        });
    }

    /**
     * Asks the server to delete the user's browse history and reports success or failure through
     * mHandler; an exception reports the failure too.
     */
    Runnable clear = new Runnable() {
        @Override
        public void run() {
            Map<String, String> map = new HashMap<String, String>();
            map.put("uid", MyApplication.getInstance().getUserId_2());
            try {
                List<File> usefiles = new ArrayList<File>();
                // The record endpoint is called with the uid form field and an empty file list,
                // and its JSON reply is read from the returned string.
                String result = CommantUtil.uploadSubmit(RequestPath.deleteUserBrowseRecord,
                        map, usefiles);
                JSONObject obj = new JSONObject(result);
                String success = obj.getString("success");
                // Only a success value equal to the string true counts; any other value reports
                // arg1 4, and an exception, such as unparseable JSON, reports 4 as well.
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
    /**
     * Fetches one page of 20 browse records for the current user, builds a BaoLiaoInfo per record
     * and reports back through mHandler; an empty page reports 2 and an exception 5.
     */
    Runnable getHistory = new Runnable() {
        @Override
        public void run() {
            Map<String, String> map = new HashMap<String, String>();
            map.put("uid", MyApplication.getInstance().getUserId_2());
            // The page is read when the task runs; the main thread changes it only while no load is
            // in flight.
            map.put("page", "" + page);
            map.put("pageSize", "20");
            try {
                List<File> usefiles = new ArrayList<File>();
                String result = CommantUtil.uploadSubmit(RequestPath.getUserBrowseRecord,
                        map, usefiles);
                JSONObject obj = new JSONObject(result);
                String success = obj.getString("success");
                if ("true".equals(success)) {
                    // A missing or non-array data field throws, and that is reported as arg1 5
                    // rather than as an empty page.
                    JSONArray data = obj.getJSONArray("data");
                    JSONObject json;
                    // An empty page is reported like a refused one, as arg1 2, so the handler stops
                    // the spinner and shows the "no more" toast where it applies.
                    if(data.length()>0){
                        for (int i = 0; i < data.length(); i++) {
                            // Emptied here as well, so a post that threw half-way in an earlier
                            // load leaves nothing in the next one.
                            texts = "";
                            imgUrls = "";
                            voiceUrls = "";
                            vedioUrls = "";
                            // Each element is re-parsed from its string form and cast to
                            // JSONObject; an element that is not an object throws, so the rest of
                            // the page is dropped and arg1 5 is sent.
                            JSONTokener itemTokener = new JSONTokener(data.get(i).toString());
                            json = (JSONObject) itemTokener.nextValue();
                            BaoLiaoInfo info = new BaoLiaoInfo();
                            int id = json.getInt("nid");
                            info.setNid(id);
                            String headImg = json.getString("headImg");
                            info.setHeadImg(NullFomat.nullSafeStringToEmpty(headImg));
                            String nickName = json.getString("nickName");
                            info.setNickName(NullFomat.nullSafeStringToEmpty(nickName));
                            String title = json.getString("title");
                            info.setTitle(NullFomat.nullSafeStringToEmpty(title));
                            // Stored as epoch milliseconds, since formatTime subtracts it from the
                            // current time taken from Date.
                            Long uploadTime = json.getLong("addTime");
                            info.setUploadTime(uploadTime);
                            int commentCount = json.getInt("commentCount");
                            info.setCommentCount(commentCount);
                            JSONArray contents = json.getJSONArray("contents");
                            JSONObject cp;
                            // Parts are sorted by type code into four comma-joined strings, kept
                            // in content order. For example, parts typed 2, 1, 2 with contents a,
                            // t, b give imgUrls "a,b" and texts "t". Any other type code is
                            // skipped.
                            for(int j = 0;j<contents.length();j++){
                                JSONTokener tp = new JSONTokener(contents.get(j).toString());
                                cp = (JSONObject) tp.nextValue();
                                String contentsType = cp.getString("type");
                                String contentsContent = cp.getString("content");
                                if ("1".equals(contentsType)) {
                                    // The first part of a kind is stored bare, so no string starts
                                    // with a comma.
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
                            // Rows are added from the worker thread; the handler reads mDatas only
                            // after the message sent below, once the whole page is in.
                            mDatas.add(info);
                            texts = "";
                            imgUrls = "";
                            voiceUrls = "";
                            vedioUrls = "";
                        }
                        // One message per page, sent only after every record on it parsed.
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
                    msg.arg1 = 2;
                    mHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Message msg = new Message();
                msg.arg1 = 5;
                mHandler.sendMessage(msg);
            }
        }
    };
    /**
     * Messages are told apart by arg1: 1 is a loaded page, 2 a failed or empty load, 3 a
     * successful clear, 4 a failed clear and 5 a load that threw. Each load outcome (1, 2 and 5)
     * ends the load in flight and stops the spinner; a page that failed, came back empty or threw
     * is put back, so the next end-of-list scroll asks for it again.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The new page is appended after the rows already shown; on a refresh mDatasAll was
            // emptied first, so the list then holds just page 1.
            if (msg.arg1 == 1) {
                loading = false;
                mDatasAll.addAll(mDatas);
                mAdapter.notifyDataSetChanged();
                swipeRefreshLayout.setRefreshing(false);
            } else if (msg.arg1 == 2) {
                // The toast needs a page past 2; a pull on page 1 or a first scroll to page 2 that
                // finds nothing ends silently. Example: page is 3 when an empty reply arrives, so
                // the toast shows and page falls back to 2, and the next scroll at the end asks
                // for page 3 again.
                if (page > 2) {
                    ToastView.showToast(MyLookedActivity.this, "没有更多内容了", Toast.LENGTH_SHORT);
                }
                loading = false;
                swipeRefreshLayout.setRefreshing(false);
                // Page never drops below 1, so a failed first page is retried as page 1.
                if (page > 1) {
                    page--;
                }
            } else if (msg.arg1 == 3) {
                ToastView.showToast(MyLookedActivity.this, "清空成功！", Toast.LENGTH_SHORT);
                // Both lists are emptied locally only after the server confirms; page and loading
                // stay as they were.
                mDatasAll.clear();
                mDatas.clear();
                mAdapter.notifyDataSetChanged();
            } else if (msg.arg1 == 4) {
                ToastView.showToast(MyLookedActivity.this, "清空失败，请重试！", Toast.LENGTH_SHORT);
            } else if (msg.arg1 == 5) {
                // Same recovery as for arg1 2, but with a busy-network toast shown on every page,
                // page 1 included.
                loading = false;
                swipeRefreshLayout.setRefreshing(false);
                if (page > 1) {
                    page--;
                }
                ToastView.showToast(MyLookedActivity.this, "网络繁忙！", Toast.LENGTH_SHORT);
            }
        }
    };


    /**
     * Binds one row per entry of mDatasAll, using the item layout inflated without attaching it to
     * the parent.
     */
    class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.MyViewHolder> {

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(
                    MyLookedActivity.this).inflate(R.layout.activity_mybao_item, parent,false));
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            // Every field of the row is set on each bind, including the visibility of the comment
            // badge and the night overlay, because RecyclerView reuses holders and would otherwise
            // keep the last row's state.
            BaoLiaoInfo info = mDatasAll.get(position);
            holder.headImg.setImageURI(info.getHeadImg());
            // The mengHead view is shown over the head image only while NightModelManager reports
            // night mode for this activity.
            if(NightModelManager.getInstance().isCurrentNightModel(MyLookedActivity.this)){
                holder.mengHead.setVisibility(View.VISIBLE);
            }else{
                holder.mengHead.setVisibility(View.GONE);
            }
            holder.nameTV.setText(info.getNickName());
            holder.titleTV.setText(info.getTitle());
            holder.timeTV.setText(formatTime(info.getUploadTime()));
            // A zero count hides the badge; counts of 100 and above show as 99+, so 150 shows 99+
            // while 42 shows 42.
            if (info.getCommentCount() > 0) {
                holder.pushCount.setVisibility(View.VISIBLE);
                if (info.getCommentCount() > 99) {
                    holder.pushCount.setText("99+");
                } else {
                    holder.pushCount.setText("" + info.getCommentCount());
                }
            } else {
                holder.pushCount.setVisibility(View.GONE);
            }
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The record is looked up again on tap by the position captured when the row
                    // was bound, then passed whole to DetailActivity as the bean extra.
                    BaoLiaoInfo info = mDatasAll.get(position);
                    Intent intent = new Intent(MyLookedActivity.this,
                            DetailActivity.class);
                    intent.putExtra("bean", info);
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mDatasAll.size();
        }
        /**
         * Turns an epoch-millisecond time into a label by its age. Over a week gives the full
         * date. Between one and seven days gives whole days, so 216,000,000 ms (two and a half
         * days) divided by 86,400,000 gives 2. Likewise whole hours and whole minutes, and under a
         * minute a just-now label. A time in the future gives a negative age and so falls into the
         * last case.
         */
        public String formatTime(long scoreTime) {
            String s = "";
            long time = new Date().getTime();
            long resTime = time - scoreTime;
            // The products are int arithmetic; the largest, 7 days, is 604,800,000, which fits in
            // an int before being compared with the long age.
            if (resTime > 7 * 24 * 3600 * 1000) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
                s = sdf.format(scoreTime);
            } else if (resTime > 1 * 24 * 3600 * 1000
                    && resTime < 7 * 24 * 3600 * 1000) {
                // Integer division drops the fraction, so 47 hours gives 1 day.
                s = resTime / (24 * 3600 * 1000) + "天前";
            } else if (resTime > 60 * 60 * 1000 && resTime < 24 * 3600 * 1000) {
                s = resTime / (60 * 60 * 1000) + "小时前";
            } else if (resTime > 60 * 1000 && resTime < 60 * 60 * 1000) {
                s = resTime / (60 * 1000) + "分钟前";
            } else if (resTime < 60 * 1000) {
                s = "刚刚";
            }
            return s;
        }


        /**
         * Looks up the row's views once, when the holder is made, so that binding only sets their
         * values.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {
            SimpleDraweeView headImg, mengHead;
            TextView nameTV, timeTV, titleTV,pushCount;
            LinearLayout itemLayout;

            public MyViewHolder(View view) {
                super(view);
                headImg = (SimpleDraweeView) view.findViewById(R.id.headImg);
                mengHead = (SimpleDraweeView) view.findViewById(R.id.mengHead);
                nameTV = (TextView) view.findViewById(R.id.nameTV);
                timeTV = (TextView) view.findViewById(R.id.timeTV);
                titleTV = (TextView) view.findViewById(R.id.titleTV);
                pushCount = (TextView) view.findViewById(R.id.pushCount);
                itemLayout =  (LinearLayout) view.findViewById(R.id.itemLayout);
            }
        }
    }
}
