/*
 * Shows the signed-in user's system notifications as a paged list with pull-to-refresh and
 * load-more when the list is scrolled to the end. Each load runs getSystemMessages on the app's
 * shared thread pool. That runnable fills mDatas with one parsed page and posts an outcome code to
 * mHandler. On the main thread, mHandler appends mDatas to mDatasAll, rolls page back when a load
 * gives no rows, and clears loading. HomeAdapter binds mDatasAll, choosing per typeId which parts
 * of each row to show, and opens DetailActivity for news-linked rows. onCreateView must build the
 * adapter before onActivityCreated starts the first load and adds the listeners that use it.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.callarel.nightmodel.NightModelManager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.elvarex.bly.R;
import com.garlelor.baoliaoyuan.DetailActivity;
import com.garlelor.baoliaoyuan.MyApplication;
import com.garlelor.custom.ToastView;
import com.garlelor.model.SystemMsgInfo;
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

/**
 * desc:系统通知
 */

public class SystemNotifyFragment extends Fragment{

    private RecyclerView mRecyclerView;
    private HomeAdapter mAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every load below is queued only when this pool is non-null, so with no pool no page is
        // ever requested.
        cachedThreadPool = MyApplication.getInstance().getCachedThreadPool();
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,@Nullable ViewGroup container,@Nullable Bundle savedInstanceState) {

        // The view is not attached to the container here, because the fragment manager attaches
        // the view that onCreateView returns.
        View view = inflater.inflate(R.layout.comment_message,container, false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.id_recyclerview);
        // The scroll listener casts the layout manager back to LinearLayoutManager, so this must
        // stay a LinearLayoutManager or a subclass of it.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        swipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.main_orange);

        // The adapter must exist before onActivityCreated adds the refresh and scroll listeners
        // and before mHandler calls notifyDataSetChanged.
        mRecyclerView.setAdapter(mAdapter = new HomeAdapter());

        return view;
    }

    /**
     * Rows the adapter shows. Only main-thread code changes this list: mHandler, the refresh
     * listener and clearData.
     */
    List<SystemMsgInfo> mDatasAll = new ArrayList<>();
    /**
     * Buffer for the page being loaded. The worker thread fills it, then mHandler copies it into
     * mDatasAll. It is cleared before each refresh or load-more, so each copy holds one page only.
     */
    List<SystemMsgInfo> mDatas = new ArrayList<>();
    /**
     * Taken from MyApplication in onCreate. It stays null if that returns null.
     */
    ExecutorService cachedThreadPool;
    // True from queuing a page load until mHandler has its outcome; used on the main thread only,
    // so one load at a time fills mDatas and reads page.
    boolean loading;


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //网络获取数据
        if(cachedThreadPool != null){
            // The flag is set before the task is queued, so a refresh or a scroll to the end that
            // comes before the result starts no second load.
            loading = true;
            cachedThreadPool.execute(getSystemMessages);
        }

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh while a load runs leaves that load to show its rows.
                if(loading){
                    swipeRefreshLayout.setRefreshing(false);
                    return;
                }
                swipeRefreshLayout.setRefreshing(true);
                // The page is reset and both lists are emptied before the request is queued, so
                // page 1 replaces the old rows instead of adding to them. notifyDataSetChanged
                // runs right after mDatasAll is cleared so the view drops the old rows at once.
                page = 1;
                mDatasAll.clear();
                mAdapter.notifyDataSetChanged();
                mDatas.clear();
                if(cachedThreadPool != null){
                    loading = true;
                    cachedThreadPool.execute(getSystemMessages);
                }

            }
        });

        //上拉加载
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView,int newState) {
                super.onScrollStateChanged(recyclerView,newState);
                // This cast relies on the LinearLayoutManager set in onCreateView.
                LinearLayoutManager mLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();

                // The check runs only once scrolling stops. With 10 rows, getItemCount is 10, so a
                // last visible position of 9 passes (9 >= 9) and the next page is asked for. With
                // no rows, findLastVisibleItemPosition gives NO_POSITION (-1), which also passes
                // (-1 >= -1).
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    //获取最后一个可见视图的位置
                    int lastVisiblePosition = mLayoutManager.findLastVisibleItemPosition();
                    //滑动到底部发起网络请求，请求其他数据
                    if (lastVisiblePosition >= mLayoutManager.getItemCount() - 1 && !loading) {
                        // The previous page was already copied into mDatasAll, so clearing the
                        // buffer here keeps the next addAll from adding those rows twice.
                        mDatas.clear();
                        // The page number goes up before the request. mHandler lowers it again if
                        // this page gives no rows.
                        page ++;
                        if(cachedThreadPool != null){
                            loading = true;
                            cachedThreadPool.execute(getSystemMessages);
                        }

                    }
                }
            }
        });
    }
    /**
     * Empties both lists and refreshes the view. page and loading are left unchanged.
     */
    public void clearData(){
        mDatasAll.clear();
        mDatas.clear();
        mAdapter.notifyDataSetChanged();
    }
    //下载系统消息数据
    int  page =1;
    /**
     * Runs on a pool thread. It reads page when it starts, asks for 10 records of that page for
     * the current user, and adds each parsed record to mDatas. It never touches views: each
     * outcome goes to mHandler as arg1, where 1 means rows were parsed, 2 means no rows or a reply
     * without success "true", and 3 means something threw.
     */
    Runnable getSystemMessages = new  Runnable(){
        @Override
        public void run() {
            Map<String,String> map = new HashMap<>();
            map.put("searchUid", MyApplication.getInstance().getUserId_2());
            map.put("page",""+page);
            map.put("pageSize","10");
            try {
                // The reply text is parsed as one JSON object below. Any exception from the
                // request or the parsing ends in the catch block with arg1 = 3.
                String result = CommantUtil.uploadSubmit(RequestPath.getUserSystemMessage,map,new ArrayList<>());
                JSONObject obj = new JSONObject(result);
                String success = obj.getString("success");
                // success is read as a string and compared with "true". Any other value counts as
                // a reply with no rows.
                if("true".equals(success)){
                    //获取数据
                    JSONArray data = obj.getJSONArray("data");
                    if(data.length()>0){
                        for(int i=0;i<data.length();i++) {
                            // Each element is turned back into text and read again, then cast to
                            // JSONObject. An element that is not an object throws
                            // ClassCastException, which the catch block reports as arg1 = 3.
                            JSONTokener commentsP = new JSONTokener(data.get(i).toString());
                            JSONObject json = (JSONObject)commentsP.nextValue();
                            SystemMsgInfo info = new SystemMsgInfo();
                            // addTime, typeId and message are read with get methods, which throw
                            // if the key is missing. A single bad record therefore fails the whole
                            // page. Rows already added stay in mDatas until the next refresh or
                            // load-more clears it.
                            info.setAddTime(json.getLong("addTime"));
                            int typeId = json.getInt("typeId");
                            info.setTypeId(typeId);
                            info.setMessage(json.getString("message"));
                            // Types 1, 6 and 8 take only the news fields. Types 2, 4, 7 and 9 also
                            // take the sender's nick name and head image. Type 3 takes sender
                            // fields only. Type 5 and any other value keep just the common fields.
                            // The news fields are read only when
                            // NullFomat.isTrueJsonObj(json,"news") returns true.
                            if(typeId==1){
                                if(NullFomat.isTrueJsonObj(json,"news")){
                                    JSONObject news = json.getJSONObject("news");
                                    info.setNickName(news.getString("nickName"));
                                    info.setTitle(news.getString("title"));
                                    info.setNid(news.getInt("id"));
                                }
                            }else if(typeId==2){
                                if(NullFomat.isTrueJsonObj(json,"news")){
                                    JSONObject news = json.getJSONObject("news");
                                    info.setNickName(news.getString("nickName"));
                                    info.setTitle(news.getString("title"));
                                    info.setNid(news.getInt("id"));
                                }
                                info.setUidNickName(json.getString("uidNickName"));
                                info.setUidHeadImg(json.getString("uidHeadImg"));
                            }else if(typeId==3){
                                info.setUidNickName(json.getString("uidNickName"));
                                info.setUidHeadImg(json.getString("uidHeadImg"));
                                info.setUid(json.getInt("uid"));
                                // An empty profile is replaced with fixed placeholder text, so the
                                // row never shows a blank description.
                                info.setUidProfile("".equals(json.getString("uidProfile"))?"这家伙很懒什么也没有留下！":json.getString("uidProfile"));
                            }else if(typeId==4){
                                if(NullFomat.isTrueJsonObj(json,"news")){
                                    JSONObject news = json.getJSONObject("news");
                                    info.setNickName(news.getString("nickName"));
                                    info.setTitle(news.getString("title"));
                                    info.setNid(news.getInt("id"));
                                }
                                info.setUidNickName(json.getString("uidNickName"));
                                info.setUidHeadImg(json.getString("uidHeadImg"));
                            }else if(typeId==5){

                            }else if(typeId==6){
                                if(NullFomat.isTrueJsonObj(json,"news")){
                                    JSONObject news = json.getJSONObject("news");
                                    info.setNickName(news.getString("nickName"));
                                    info.setTitle(news.getString("title"));
                                    info.setNid(news.getInt("id"));
                                }
                            }else if(typeId==7){
                                if(NullFomat.isTrueJsonObj(json,"news")){
                                    JSONObject news = json.getJSONObject("news");
                                    info.setNickName(news.getString("nickName"));
                                    info.setTitle(news.getString("title"));
                                    info.setNid(news.getInt("id"));
                                }
                                info.setUidNickName(json.getString("uidNickName"));
                                info.setUidHeadImg(json.getString("uidHeadImg"));
                            }else if(typeId==8){
                                if(NullFomat.isTrueJsonObj(json,"news")){
                                    JSONObject news = json.getJSONObject("news");
                                    info.setNickName(news.getString("nickName"));
                                    info.setTitle(news.getString("title"));
                                    info.setNid(news.getInt("id"));
                                }
                            }else if(typeId==9){
                                if(NullFomat.isTrueJsonObj(json,"news")){
                                    JSONObject news = json.getJSONObject("news");
                                    info.setNickName(news.getString("nickName"));
                                    info.setTitle(news.getString("title"));
                                    info.setNid(news.getInt("id"));
                                }
                                info.setUidNickName(json.getString("uidNickName"));
                                info.setUidHeadImg(json.getString("uidHeadImg"));
                            }
                            // A record is added for every typeId, including values with no branch
                            // above.
                            mDatas.add(info);

                        }
                        // A page that parsed is reported as arg1 = 1. When "data" is empty, it is
                        // reported as arg1 = 2 and mDatasAll does not change.
                        Message msg = new Message();
                        msg.arg1 = 1;
                        // sendMessage queues the message on mHandler's looper, so mDatasAll and
                        // the adapter are changed on the main thread only.
                        mHandler.sendMessage(msg);
                    }else{
                        Message msg = new Message();
                        msg.arg1 = 2;
                        mHandler.sendMessage(msg);
                    }
                }else{
                    Message msg = new Message();
                    msg.arg1 = 2;
                    mHandler.sendMessage(msg);
                }
            }catch (Exception e){
                e.printStackTrace();
                Message msg = new Message();
                msg.arg1 = 3;
                mHandler.sendMessage(msg);
            }
        }
    };

    /**
     * Built on the main thread with the default looper, so handleMessage runs where views may be
     * touched. This is why getSystemMessages posts messages instead of updating the adapter itself.
     */
    private Handler mHandler = new Handler() {
        // Runs on the main thread. It is the only place where a finished load reaches the shown
        // list and where loading goes back to false.
        public void handleMessage(Message msg) {
            if(msg.arg1 ==1){
                // A successful page is appended, not swapped in, which keeps earlier pages on
                // screen during load-more. After a refresh, mDatasAll was emptied first, so it
                // ends up holding page 1 alone.
                mDatasAll.addAll(mDatas);
                mAdapter.notifyDataSetChanged();
                swipeRefreshLayout.setRefreshing(false);
            }else if(msg.arg1 ==2){
                if(page>2){
                    // The check runs before page is rolled back below. An empty reply while asking
                    // for page 3 shows the toast and page goes back to 2. An empty reply for page
                    // 2 shows no toast.
                    ToastView.showToast(getActivity(),"没有更多内容了",Toast.LENGTH_SHORT);
                }
            }else if(msg.arg1 ==3){
                // The load threw: a network failure or a record missing a field.
                ToastView.showToast(getActivity(),"网络繁忙！",Toast.LENGTH_SHORT);
            }else if(msg.arg1 ==4){

            }
            if(msg.arg1 !=1){
                // A page that failed, threw or came back empty is asked for again on the next
                // scroll to the end.
                if(page>1){
                    // For example, if a load-more for page 4 fails, page goes back to 3 and the
                    // next scroll to the end asks for 4 again. A failed page 1 leaves page at 1.
                    page--;
                }
                swipeRefreshLayout.setRefreshing(false);
            }
            // This runs for every outcome, including arg1 = 1, so the next refresh or scroll can
            // start a load.
            loading = false;
        };
    };

    // 自定义的Adapter
    class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.MyViewHolder>{
        /**
         * Turns an age in milliseconds into a label. For example, 2 days and 5 hours is 190800000
         * ms, and 190800000 / 86400000 = 2 gives "2天前". Ages over 7 days (604800000 ms) show the
         * calendar date instead. Ages under one minute (60000 ms) show "刚刚".
         */
        public String formatTime(long scoreTime){
            long time = new Date().getTime();
            long resTime = time - scoreTime;
            String s="";
            if(resTime >604800000){
                //显示时间
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
                s = sdf.format(scoreTime);
            }else  if(resTime >86400000&&resTime<604800000){
                s = (resTime/86400000)+"天前";
            }else  if(resTime >3600000&&resTime<86400000){
                s = (resTime/3600000)+"小时前";
            }else  if(resTime >60000&&resTime<3600000){
                //分钟
                s = (resTime/60000)+"分钟前";
            }else  if(resTime <60000){
                s = "刚刚";
            }
            return s;
        }
        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent,int viewType) {
            // Each row is inflated from msg_comment_item without attaching it, as RecyclerView
            // adds the row itself.
            return new MyViewHolder(LayoutInflater.from(getActivity())
                    .inflate(R.layout.msg_comment_item, parent, false));
        }
        @Override
        public void onBindViewHolder(final MyViewHolder holder,final int position) {
            // getItemCount counts the same list, so every position the RecyclerView binds is a
            // valid index into mDatasAll.
            SystemMsgInfo info = mDatasAll.get(position);

            // Rows are reused, so these views are reset on every bind instead of keeping what an
            // earlier row set.
            holder.ucontentTV.setVisibility(View.GONE);
            holder.vImg.setVisibility(View.VISIBLE);
            // In night mode, mengHead is shown over the head image. In day mode it is hidden.
            if(NightModelManager.getInstance().isCurrentNightModel(getActivity())){
                holder.mengHead.setVisibility(View.VISIBLE);
            }else{
                holder.mengHead.setVisibility(View.GONE);
            }


            holder.tv_time.setText(formatTime(info.getAddTime()));
            holder.contentTV.setText(info.getMessage());
            // Types 1, 3, 5, 6 and 8 show the built-in system notice icon with the fixed name
            // "系统通知". Types 2, 4, 7 and 9 show the sender's head image and nick name.
            if(info.getTypeId()==1){
                holder.desLayout.setVisibility(View.VISIBLE);
                holder.uHeadImg.setVisibility(View.GONE);
                holder.unameTV.setText(info.getNickName());
                holder.titleTV.setText(info.getTitle());
                holder.headImg.setImageURI(Uri.parse("res:///" + R.drawable.system_notice));
                holder.tv_name.setText("系统通知");
            }else if(info.getTypeId() == 2){
                holder.desLayout.setVisibility(View.VISIBLE);
                holder.uHeadImg.setVisibility(View.GONE);
                holder.unameTV.setText(info.getNickName());
                holder.titleTV.setText(info.getTitle());
                holder.headImg.setImageURI(Uri.parse(info.getUidHeadImg()));
                holder.tv_name.setText(info.getUidNickName());
            }else if(info.getTypeId() == 3){
                // Type 3 shows the sender in the description area: their head image, their nick
                // name and their profile text in place of a news title.
                holder.desLayout.setVisibility(View.VISIBLE);
                holder.uHeadImg.setVisibility(View.VISIBLE);
                holder.unameTV.setText(info.getUidNickName());
                holder.uHeadImg.setImageURI(Uri.parse(info.getUidHeadImg()));
                holder.titleTV.setText(info.getUidProfile());
                holder.headImg.setImageURI(Uri.parse("res:///" + R.drawable.system_notice));
                holder.tv_name.setText("系统通知");
            }else if(info.getTypeId() == 4){
                holder.desLayout.setVisibility(View.VISIBLE);
                holder.uHeadImg.setVisibility(View.GONE);
                holder.unameTV.setText(info.getNickName());
                holder.titleTV.setText(info.getTitle());
                holder.headImg.setImageURI(Uri.parse(info.getUidHeadImg()));
                holder.tv_name.setText(info.getUidNickName());
            }else if(info.getTypeId() == 5){
                // Type 5 has no description area, so only the message text and the notice header
                // remain.
                holder.desLayout.setVisibility(View.GONE);
                holder.headImg.setImageURI(Uri.parse("res:///" + R.drawable.system_notice));
                holder.tv_name.setText("系统通知");
            }else if(info.getTypeId() == 6){
                holder.desLayout.setVisibility(View.VISIBLE);
                holder.uHeadImg.setVisibility(View.GONE);
                holder.unameTV.setText(info.getNickName());
                holder.titleTV.setText(info.getTitle());
                holder.headImg.setImageURI(Uri.parse("res:///" + R.drawable.system_notice));
                holder.tv_name.setText("系统通知");
            }else if(info.getTypeId() == 7){
                // Type 7 fills the news texts but keeps the description area hidden.
                holder.desLayout.setVisibility(View.GONE);
                holder.uHeadImg.setVisibility(View.GONE);
                holder.unameTV.setText(info.getNickName());
                holder.titleTV.setText(info.getTitle());
                holder.headImg.setImageURI(Uri.parse(info.getUidHeadImg()));
                holder.tv_name.setText(info.getUidNickName());
            }else if(info.getTypeId() == 8){
                holder.desLayout.setVisibility(View.VISIBLE);
                holder.uHeadImg.setVisibility(View.GONE);
                holder.unameTV.setText(info.getNickName());
                holder.titleTV.setText(info.getTitle());
                holder.headImg.setImageURI(Uri.parse("res:///" + R.drawable.system_notice));
                holder.tv_name.setText("系统通知");
            }else if(info.getTypeId() == 9){
                holder.desLayout.setVisibility(View.VISIBLE);
                holder.uHeadImg.setVisibility(View.GONE);
                holder.unameTV.setText(info.getNickName());
                holder.titleTV.setText(info.getTitle());
                holder.headImg.setImageURI(Uri.parse(info.getUidHeadImg()));
                holder.tv_name.setText(info.getUidNickName());
            }



            // A new listener is set on each bind, replacing the one left from the row's last bind.
            holder.newsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Looks the item up again by the row's position at click time; none while the
                    // list is being rebuilt.
                    int position = holder.getAdapterPosition();
                    if(position == RecyclerView.NO_POSITION){
                        return;
                    }
                    SystemMsgInfo info = mDatasAll.get(position);
                    // Only these types can carry a news id, so only they open the detail screen.
                    // Rows of type 3, type 5 or any other type do nothing on click.
                    if(info.getTypeId()==1||info.getTypeId()==2||info.getTypeId()==4||info.getTypeId()==6||info.getTypeId()==7||info.getTypeId()==8||info.getTypeId()==9){
                        Intent intent = new Intent(getActivity(), DetailActivity.class);
                        // The news id is passed as a String extra under the key "nid".
                        intent.putExtra("nid",""+info.getNid());
                        startActivity(intent);
                    }


                }
            });

        }
        @Override
        public int getItemCount() {
            // The count follows mDatasAll, not mDatas, so rows from a load still running are not
            // shown until mHandler merges them.
            return mDatasAll.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            SimpleDraweeView headImg,uHeadImg,mengHead;
            TextView tv_name,unameTV,tv_time,titleTV,contentTV,ucontentTV;
            LinearLayout desLayout,itemLayout,newsLayout;
            ImageView vImg;

            /**
             * Looks up each child view once when the row is inflated, so binding does no further
             * view searches.
             */
            public MyViewHolder(View view) {
                super(view);
                headImg = (SimpleDraweeView) view.findViewById(R.id.headImg);
                uHeadImg = (SimpleDraweeView) view.findViewById(R.id.uHeadImg);
                tv_name = (TextView) view.findViewById(R.id.tv_name);
                unameTV = (TextView) view.findViewById(R.id.unameTV);
                tv_time = (TextView) view.findViewById(R.id.tv_time);
                titleTV = (TextView) view.findViewById(R.id.titleTV);
                contentTV = (TextView) view.findViewById(R.id.contentTV);
                ucontentTV = (TextView) view.findViewById(R.id.ucontentTV);
                mengHead = (SimpleDraweeView) view.findViewById(R.id.mengHead);
                desLayout = (LinearLayout) view.findViewById(R.id.desLayout);
                itemLayout = (LinearLayout) view.findViewById(R.id.itemLayout);
                newsLayout = (LinearLayout) view.findViewById(R.id.newsLayout);
                vImg = (ImageView) view.findViewById(R.id.vImg);
            }
        }

    }


}
