/*
 * Shows the user's comments from the server as a paged list of 10 items per page, with
 * swipe-to-refresh and loading more at the end of the list. getComment runs on the shared thread
 * pool, reads the current page and parses each item into mDatas. mHandler then appends mDatas to
 * mDatasAll, which backs HomeAdapter, or undoes the page number, on the main thread. The loading
 * flag is set before each fetch is queued and cleared by the handler, so the refresh and scroll
 * paths wait for the running fetch. Tapping a row's news area opens DetailActivity with that
 * item's nid.
 */
package com.garlelor.personalcenter;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.callarel.nightmodel.NightModelManager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.elvarex.bly.R;
import com.garlelor.baoliaoyuan.DetailActivity;
import com.garlelor.baoliaoyuan.MyApplication;
import com.garlelor.custom.ToastView;
import com.garlelor.model.CommentMsgInfo;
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

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CommentMessageFragment extends Fragment {
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private HomeAdapter mAdapter;
    /**
     * mDatasAll holds every loaded row and is what the adapter shows; it changes only on the main
     * thread. mDatas is the page being filled by the worker thread.
     */
    List<CommentMsgInfo> mDatasAll = new ArrayList<>();
    List<CommentMsgInfo> mDatas = new ArrayList<>();
    ExecutorService cachedThreadPool;
    /**
     * True from queuing a page fetch until the handler has its outcome; read and written on the
     * main thread only, so one fetch at a time fills mDatas and reads page.
     */
    boolean loading;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the pool is null, no page is ever fetched.
        cachedThreadPool = MyApplication.getInstance().getCachedThreadPool();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.comment_message, container, false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.id_recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.main_orange);
        mRecyclerView.setAdapter(mAdapter = new HomeAdapter());

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The first fetch asks for page 1.
        if (cachedThreadPool != null) {
            loading = true;
            cachedThreadPool.execute(getComment);
        }

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh resets to page 1 and empties both lists before refetching, so stale rows
                // are not kept. A refresh while a fetch runs leaves that fetch to show its rows.
                if (loading) {
                    swipeRefreshLayout.setRefreshing(false);
                    return;
                }
                swipeRefreshLayout.setRefreshing(true);

                page = 1;
                mDatasAll.clear();
                // The adapter is told at once that the list is empty, so it does not keep
                // positions of rows that were removed.
                mAdapter.notifyDataSetChanged();
                mDatas.clear();
                if (cachedThreadPool != null) {
                    loading = true;
                    cachedThreadPool.execute(getComment);
                }

            }
        });


        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                LinearLayoutManager mLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();

                // Checked only once scrolling stops, so one fling triggers at most one fetch.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int lastVisiblePosition = mLayoutManager.findLastVisibleItemPosition();

                    // Reaching the last row while idle loads the next page, unless a fetch still
                    // runs. page is raised before the fetch, so the request asks for the new page.
                    if (lastVisiblePosition >= mLayoutManager.getItemCount() - 1 && !loading) {
                        // The staging list is emptied so only the new page is appended.
                        mDatas.clear();
                        page++;
                        if (cachedThreadPool != null) {
                            loading = true;
                            cachedThreadPool.execute(getComment);
                        }

                    }
                }
            }
        });
    }

    /**
     * 1-based page number read by the worker thread. A scroll to the end raises it, a refresh
     * resets it, and the handler lowers it after any outcome other than code 1.
     */
    int page = 1;

    Runnable getComment = new Runnable() {
        @Override
        public void run() {
            Map<String, String> map = new HashMap<>();
            map.put("uid", MyApplication.getInstance().getUserId_2());
            map.put("page", "" + page);
            // The page size is fixed at 10 on the request side; the list itself does not depend on
            // it.
            map.put("pageSize", "10");

            try {
                String result = CommantUtil.uploadSubmit(RequestPath.getUserComments, map, new ArrayList<String>());
                JSONObject obj = new JSONObject(result);
                String success = obj.getString("success");

                if ("true".equals(success)) {

                    JSONArray jsonArr = obj.getJSONArray("data");

                    // An empty page is reported as arg1 2, like a failure, and leaves the list as
                    // it was.
                    if (jsonArr.length() > 0) {

                        for (int i = 0; i < jsonArr.length(); i++) {
                            // Each element is turned back into a string and parsed again on its
                            // own.
                            JSONTokener commentsP = new JSONTokener(jsonArr.get(i).toString());
                            JSONObject json = (JSONObject) commentsP.nextValue();

                            CommentMsgInfo info = new CommentMsgInfo();
                            // Each getter throws if its key is missing, so one bad row makes the
                            // whole page report code 3; rows parsed before it stay in mDatas until
                            // the next fetch clears them.
                            info.setUid(json.getInt("uid"));
                            info.setUidHeadImg(json.getString("uidHeadImg"));
                            info.setUidNickName(json.getString("uidNickName"));
                            info.setCommentsTime(json.getLong("commentsTime"));
                            info.setCommentContent(json.getString("commentContent"));
                            info.setTitle(json.getString("title"));
                            info.setNid(json.getString("nid"));

                            // When a parent comment exists, its author and text are shown.
                            // Otherwise the news item's nickName is used with empty content, which
                            // makes the adapter hide the quoted line.
                            if (NullFomat.isTrueJsonObj(json, "parentComment")) {
                                JSONObject parentComment = json.getJSONObject("parentComment");
                                info.setNickName(parentComment.getString("nickName"));
                                info.setContent(parentComment.getString("content"));
                            } else {
                                info.setNickName(json.getJSONObject("news").getString("nickName"));
                                info.setContent("");
                            }

                            mDatas.add(info);
                        }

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
                msg.arg1 = 3;
                mHandler.sendMessage(msg);
            }

        }
    };

    /**
     * arg1 codes: 1 page loaded, 2 server reported failure or an empty page, 3 the fetch threw.
     * Code 4 does nothing.
     */
    private Handler mHandler = new Handler() {

        @Override

        public void handleMessage(Message msg) {

            if (msg.arg1 == 1) {

                // The staged page is appended after the rows already shown, keeping earlier pages.
                mDatasAll.addAll(mDatas);
                mAdapter.notifyDataSetChanged();

                swipeRefreshLayout.setRefreshing(false);

            } else if (msg.arg1 == 2) {
                // The end-of-list toast appears only when page 3 or later came back empty or
                // failed. Example: page 2 loaded, then a scroll asks for page 3, which is empty,
                // so the toast shows and page drops back to 2. An empty page 2 stays silent.
                if (page > 2) {
                    ToastView.showToast(getActivity(), "没有更多内容了", Toast.LENGTH_SHORT);
                }
            } else if (msg.arg1 == 3) {
                ToastView.showToast(getActivity(), "网络繁忙！", Toast.LENGTH_SHORT);

            } else if (msg.arg1 == 4) {


            }
            if (msg.arg1 != 1) {
                // A page that failed, threw or came back empty is asked for again on the next
                // scroll to the end.
                if (page > 1) {
                    page--;
                }
                swipeRefreshLayout.setRefreshing(false);
            }
            // Cleared for every code, so the next refresh or scroll may fetch again.
            loading = false;

        }

    };


    /**
     * Binds rows from mDatasAll, so what it shows is whatever the handler has appended so far.
     */
    class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.MyViewHolder> {

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.msg_comment_item, parent, false));
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {

            CommentMsgInfo info = mDatasAll.get(position);

            holder.headImg.setImageURI(Uri.parse(info.getUidHeadImg()));
            if (NightModelManager.getInstance().isCurrentNightModel(getActivity())) {
                holder.mengHead.setVisibility(View.VISIBLE);
            } else {
                holder.mengHead.setVisibility(View.GONE);
            }
            holder.tv_name.setText(info.getUidNickName());
            holder.tv_time.setText(formatTime(info.getCommentsTime()));
            holder.contentTV.setText(info.getCommentContent());
            holder.unameTV.setText(info.getNickName());

            // Empty parent content hides the quoted line; otherwise it is shown after a full-width
            // colon.
            if ("".equals(info.getContent())) {
                holder.ucontentTV.setVisibility(View.GONE);
            } else {
                holder.ucontentTV.setVisibility(View.VISIBLE);
                holder.ucontentTV.setText("：" + info.getContent());
            }
            holder.titleTV.setText(info.getTitle());

            // A new listener is set on every bind; it looks the row up again at click time rather
            // than trusting the bound position.
            holder.newsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The row's position at click time; none while the list is being rebuilt.
                    int position = holder.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    CommentMsgInfo info = mDatasAll.get(position);

                    Intent intent = new Intent(getActivity(), DetailActivity.class);
                    intent.putExtra("nid", "" + info.getNid());
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mDatasAll.size();
        }

        /**
         * Turns a comment time in milliseconds into text based on how long ago it was: a full date
         * after a week, otherwise whole days, hours or minutes, or "just now" under a minute.
         * Example: 3 days 5 hours ago gives 3 with the days suffix. A gap exactly equal to one
         * day, one hour or one minute matches no branch and returns "". The constants fit in int,
         * since a week is 604,800,000 ms.
         */
        public String formatTime(long scoreTime) {
            long time = new Date().getTime();
            long resTime = time - scoreTime;

            String s = "";
            if (resTime > (1000 * 60 * 60 * 24 * 7)) {
                // Uses the device's default locale and time zone.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
                s = sdf.format(scoreTime);
            } else if (resTime > (1000 * 60 * 60 * 24) && resTime < (1000 * 60 * 60 * 24 * 7)) {
                s = (resTime / (1000 * 60 * 60 * 24)) + "天前";
            } else if (resTime > (1000 * 60 * 60) && resTime < (1000 * 60 * 60 * 24)) {
                s = (resTime / (1000 * 60 * 60)) + "小时前";
            } else if (resTime > (1000 * 60) && resTime < (1000 * 60 * 60)) {
                s = (resTime / (1000 * 60)) + "分钟前";
            } else if (resTime < (1000 * 60)) {
                s = "刚刚";
            } else {
                s = "";
            }
            return s;
        }

        /**
         * Looks up the row's views once so binding only sets their values.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {
            SimpleDraweeView headImg;
            TextView tv_name, tv_time,unameTV,titleTV ,contentTV,ucontentTV;
            SimpleDraweeView mengHead;
            LinearLayout newsLayout;

            public MyViewHolder(View view) {
                super(view);
                headImg = (SimpleDraweeView) view.findViewById(R.id.headImg);
                tv_name = (TextView) view.findViewById(R.id.tv_name);
                unameTV = (TextView) view.findViewById(R.id.unameTV);
                tv_time = (TextView) view.findViewById(R.id.tv_time);
                titleTV = (TextView) view.findViewById(R.id.titleTV);
                contentTV = (TextView) view.findViewById(R.id.contentTV);
                ucontentTV = (TextView) view.findViewById(R.id.ucontentTV);
                mengHead = (SimpleDraweeView) view.findViewById(R.id.mengHead);
                newsLayout = (LinearLayout) view.findViewById(R.id.newsLayout);
            }
        }
    }

}
