/*
 * Lists the posts of the user whose id MyApplication holds, fifteen per request, and loads the
 * next page when the list is scrolled to its end. getMsg runs on the application's shared pool,
 * parses one page into the staging list mDatas, and reports its outcome to mHandler through arg1.
 * mHandler runs on the UI thread and either appends mDatas to mDatasAll, the only list HomeAdapter
 * reads, or shows a toast; in both cases it then clears loading. The scroll listener, the worker
 * and the handler share page and loading, so a new fetch is queued only after the previous fetch's
 * outcome has been handled.
 */
package com.garlelor.personalcenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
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
import com.garlelor.upload.UpNewsActivity;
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

/**
 * 我的爆料
 */
public class MyBaoLiaoActivity extends Activity {

    RelativeLayout back;
    private RecyclerView mRecyclerView;
    private HomeAdapter mAdapter;
    ExecutorService cachedThreadPool;
    /**
     * Every row on screen, in load order; it is only appended to, and only on the UI thread in
     * mHandler.
     */
    List<BaoLiaoInfo> mDatasAll=new ArrayList<>();
    /**
     * Staging list the worker fills with one page's items; it is cleared before each load-more
     * fetch.
     */
    List<BaoLiaoInfo> mDatas=new ArrayList<>();
    /**
     * One-based page number sent with each request; incremented before each load-more request and
     * put back by mHandler when that page comes back empty or fails.
     */
    int page=1;
    /**
     * True from queuing getMsg until mHandler has its outcome; used on the UI thread only, so one
     * fetch at a time fills mDatas and the scratch strings below.
     */
    boolean loading;
    /**
     * Scratch accumulators for one item's content lists; getMsg resets them to empty before and
     * after each item so values do not leak into the next one, even from an item that throws.
     */
    String texts="";
    String imgUrls="";
    String voiceUrls="";
    String vedioUrls="";

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // the content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_mybao);
        cachedThreadPool = MyApplication.getInstance()
                .getCachedThreadPool();
        back = (RelativeLayout) findViewById(R.id.back);
        mRecyclerView = (RecyclerView) findViewById(R.id.id_recyclerview);
        //设置LayoutManager
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        //设置Adapter
        mRecyclerView.setAdapter(mAdapter = new HomeAdapter());

        //不加会报空指针异常
        loading = true;
        // Without a pool the first fetch is skipped and loading stays true, so the scroll listener
        // queues nothing either.
        if(cachedThreadPool != null)
            cachedThreadPool.execute(getMsg);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        /**
         * 滑动监听
         */
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The cast holds because onCreate installs a LinearLayoutManager.
                LinearLayoutManager mLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
                // Checked only when scrolling stops, so a single fling to the end triggers at most
                // one fetch.
                if(newState == RecyclerView.SCROLL_STATE_IDLE){
                    int lastVisiblePosition = mLayoutManager.findLastVisibleItemPosition();
                    // With 15 rows the last index is 14, and reaching 14 triggers a fetch; with no
                    // rows, findLastVisibleItemPosition gives -1, which still meets itemCount-1 =
                    // -1.
                    if (lastVisiblePosition >= mLayoutManager.getItemCount()-1 && !loading) {
                        // The staging list is emptied before the next page is fetched so mHandler
                        // appends only the new items; no fetch runs meanwhile, since a scroll to
                        // the end while one runs asks for nothing more.
                        mDatas.clear();
                        page++;
                        loading = true;
                        if(cachedThreadPool != null)
                            cachedThreadPool.execute(getMsg);
                    }
                }
            }
        });
    }

    /**
     * 打开发布爆料界面
     * @param view        view
     */
    public void addbao(View view){
        Intent intent=new Intent(this, UpNewsActivity.class);
        startActivity(intent);
    }



    /**
     * Binds rows straight from mDatasAll, so any change to that list must be followed by a notify
     * call on the UI thread.
     */
    class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.MyViewHolder> {

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // The row is inflated against parent but not attached to it, because RecyclerView
            // attaches the row itself.
            return new MyViewHolder(LayoutInflater.from(
                    MyBaoLiaoActivity.this).inflate(
                    R.layout.activity_mybao_item, parent, false));
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            final BaoLiaoInfo info=mDatasAll.get(position);
            holder.headImg.setImageURI(info.getHeadImg());
            // Rows are recycled, so both branches set the overlay's visibility; otherwise a row
            // could keep the state it had for another item.
            if (NightModelManager.getInstance().isCurrentNightModel(MyBaoLiaoActivity.this)){
                holder.mengHead.setVisibility(View.VISIBLE);
            }else {
                holder.mengHead.setVisibility(View.GONE);
            }
            holder.nameTV.setText(info.getNickName());
            holder.titleTV.setText(info.getTitle());
            holder.timeTV.setText(formatTime(info.getUploadTime()));
            // For example, 150 comments show "99+", 5 show "5", and 0 hides the badge; each branch
            // sets visibility because rows are reused.
            if(info.getCommentCount()>0){
                holder.pushCount.setVisibility(View.VISIBLE);
                if(info.getCommentCount()>99){
                    holder.pushCount.setText("99+");
                }else{
                    holder.pushCount.setText("" + info.getCommentCount());
                }
            }else{
                holder.pushCount.setVisibility(View.GONE);
            }
            // The new icon shows whenever the post has at least one unread comment.
            if(info.getNoReadCommentCount()>0){
                holder.newIcon.setVisibility(View.VISIBLE);
            }else{
                holder.newIcon.setVisibility(View.GONE);
            }
            holder.countTV.setText("阅读量："+info.getBrowseCount()+"  点赞："+info.getAssistCount()+"  总收入："
                    +info.getSumMoney());
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item is looked up again by the position captured at bind time, and the
                    // whole info object is passed to DetailActivity under the key "bean".
                    BaoLiaoInfo info=mDatasAll.get(position);
                    Intent intent=new Intent(MyBaoLiaoActivity.this, DetailActivity.class);
                    intent.putExtra("bean", info);
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {

            return mDatasAll.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            SimpleDraweeView headImg;
            SimpleDraweeView mengHead;
            ImageView newIcon;
            TextView titleTV;
            TextView nameTV;
            TextView pushCount;
            TextView timeTV;
            TextView countTV;
            LinearLayout itemLayout;

            public MyViewHolder(View view) {
                super(view);
                headImg = (SimpleDraweeView) view.findViewById(R.id.headImg);
                mengHead = (SimpleDraweeView) view.findViewById(R.id.mengHead);
                newIcon = (ImageView) view.findViewById(R.id.newIcon);
                nameTV = (TextView) view.findViewById(R.id.nameTV);
                timeTV = (TextView) view.findViewById(R.id.timeTV);
                titleTV = (TextView) view.findViewById(R.id.titleTV);
                pushCount = (TextView)view.findViewById(R.id.pushCount);
                countTV = (TextView) view.findViewById(R.id.countTV);
                itemLayout = (LinearLayout)view.findViewById(R.id.itemLayout);
            }
        }

        /**
         * Turns an epoch-millisecond upload time into a relative label by measuring its age
         * against the current clock; the largest threshold, 604,800,000 ms, still fits in an int.
         */
        public String formatTime(long scoreTime ){
            //获取当前时间
                       Date curDate = new Date();
                       //当前时间的毫秒值
                       long time = curDate.getTime();
                       //发表时间到当前时间的毫秒差值
                       long resTime = time - scoreTime;
                        String s="";
                       // Posts more than a week old show a calendar date, formatted in the
                       // device's default time zone.
                       if(resTime>7*24*60*60*1000){
                               //将传进来的时间转换为"yyyy年MM月dd日"格式
                               SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
                                //调用format方法赋值给s
                               s = sdf.format(scoreTime);
                            }else if(resTime > 24*60*60*1000 && resTime < 7*24*60*60*1000 ){
                               //计算resTime是多少天的毫秒值,后面拼接上后缀（天前）
                                s = resTime/1000/60/60/24+"天前";
                            }else if(resTime > 60*60*1000 && resTime < 24*60*60*1000){
                               //计算resTime是多少小时的毫秒值,后面拼接上后缀（小时前）
                                s = resTime/1000/60/60  +"小时前";
                            }else if(resTime > 60*1000 && resTime < 60*60*1000){
                               //计算resTime是多少分钟的毫秒值,后面拼接上后缀（分钟前）
                                s = resTime/1000/60 +"分钟前";
                            }else if(resTime < 60*1000){
                                //刚刚
                                s = "刚刚";
                            }
                       return s;
                    }
                }


    /**
     * Fetches the page that the page field holds when this runs, parses it, and posts exactly one
     * message to mHandler for each run.
     */
    Runnable getMsg=new Runnable() {

        @Override
        public void run() {
            Map<String, String> map = new HashMap<>();
            map.put("uid",MyApplication.getInstance().getUserId_2());
            map.put("page",""+page);
            // The page size is fixed at 15 and is not tied to the scroll check, which only looks
            // at the last row.
            map.put("pageSize","15");
            try {
                String result = CommantUtil.uploadSubmit(RequestPath.getUserNewsByNoReadCount, map,
                        new ArrayList<>());
                JSONTokener commentsParser = new JSONTokener(result);
                // If the top-level value is not a JSON object, the cast throws, and the catch
                // sends arg1 3.
                JSONObject jsonObject = (JSONObject) commentsParser.nextValue();
                String success = jsonObject.getString("success");
                if("true".equals(success)){
                    JSONArray data=jsonObject.getJSONArray("data");
                    // An empty data array sends arg1 2 ("no more"); a "success" value other than
                    // "true" and an exception send arg1 3.
                    if(data.length()>0){
                        for(int i=0;i<data.length();i++){
                            // Each array element is turned back into text and parsed again as its
                            // own object.
                            JSONTokener commentsP = new JSONTokener(data.get(i).toString());
                            JSONObject json = (JSONObject) commentsP.nextValue();
                            texts="";
                            imgUrls="";
                            voiceUrls="";
                            vedioUrls="";
                            BaoLiaoInfo info=new BaoLiaoInfo();
                            int id=json.getInt("id");
                            info.setNid(id);
                            // The avatar and nickname come from the user data held in
                            // MyApplication, not from the item, so every row shows that same user.
                            info.setHeadImg(MyApplication.getInstance().getHeadImage());
                            info.setNickName(MyApplication.getInstance().getNickName());
                            String title=json.getString("title");
                            info.setTitle(NullFomat.nullSafeStringToEmpty(title));
                            Double price=json.getDouble("price");
                            info.setPrice(price);
                            String charges=json.getString("charges");
                            info.setCharges(NullFomat.nullSafeStringToEmpty(charges));
                            // A missing or non-numeric field in any item throws and ends the whole
                            // page with arg1 3.
                            Long uploadTime=json.getLong("uploadTime");
                            info.setUploadTime(uploadTime);
                            String type=json.getString("type");
                            info.setType(NullFomat.nullSafeStringToEmpty(type));
                            int noReadCommentCount=json.getInt("noReadCommentCount");
                            info.setNoReadCommentCount(noReadCommentCount);
                            int uid=json.getInt("uid");
                            info.setUid(uid);
                            int assistCount=json.getInt("assistCount");
                            info.setAssistCount(assistCount);
                            int commentCount=json.getInt("commentCount");
                            info.setCommentCount(commentCount);
                            int browseCount=json.getInt("browseCount");
                            info.setBrowseCount(browseCount);
                            int payNum=json.getInt("payNum");
                            info.setPayNum(payNum);
                            Double sumMoney=json.getDouble("sumMoney");
                            info.setSumMoney(sumMoney);
                            int share=json.getInt("share");
                            info.setShare(share);
                            // Each entry has a type and a content. Types "1" to "4" are joined
                            // with commas into the text, image, voice and video strings, and any
                            // other type is dropped. For example, two type "2" entries "a.jpg" and
                            // "b.jpg" give "a.jpg,b.jpg".
                            JSONArray contents=json.getJSONArray("contents");
                            for(int j=0;j<contents.length();j++){
                                JSONTokener cp = new JSONTokener(contents.get(j).toString());
                                JSONObject json2 = (JSONObject) cp.nextValue();
                                String contentsType=json2.getString("type");
                                String contentsContent=json2.getString("content");
                                if("1".equals(contentsType)){
                                    if("".equals(texts)){
                                        texts=contentsContent;
                                    }else{
                                        texts=texts+","+contentsContent;
                                    }
                                }else if("2".equals(contentsType)){
                                    if("".equals(imgUrls)){
                                        imgUrls=contentsContent;
                                    }else{
                                        imgUrls=imgUrls+","+contentsContent;
                                    }
                                }else if("3".equals(contentsType)){
                                    if("".equals(voiceUrls)){
                                        voiceUrls=contentsContent;
                                    }else{
                                        voiceUrls=voiceUrls+","+contentsContent;
                                    }
                                }else if("4".equals(contentsType)){
                                    if("".equals(vedioUrls)){
                                        vedioUrls=contentsContent;
                                    }else{
                                        vedioUrls=vedioUrls+","+contentsContent;
                                    }
                                }
                            }
                            info.setTextContent(texts);
                            info.setImgContent(imgUrls);
                            info.setVoiceContent(voiceUrls);
                            info.setVedioContent(vedioUrls);
                            // Items are added only to the staging list here; the worker never
                            // touches mDatasAll, which the adapter reads.
                            mDatas.add(info);
                            texts="";
                            imgUrls="";
                            voiceUrls="";
                            vedioUrls="";
                        }
                        // Sent only after every item parsed. If an exception happens mid-page, the
                        // items already in mDatas are never copied, and the next load-more clears
                        // them.
                        Message msg=new Message();
                        msg.arg1=1;
                        mHandler.sendMessage(msg);
                    }else{
                        Message msg=new Message();
                        msg.arg1=2;
                        mHandler.sendMessage(msg);
                    }
                }else{
                    Message msg=new Message();
                    msg.arg1=3;
                    mHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Message msg=new Message();
                msg.arg1=3;
                mHandler.sendMessage(msg);
            }
        }
    };

    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // arg1 1 means a full page was parsed; 2 and 3 are described on the worker.
            if(msg.arg1==1){
                mDatasAll.addAll(mDatas);
                // Rebinds every row, not only the appended ones.
                mAdapter.notifyDataSetChanged();
            }else if(msg.arg1==2){
                // The toast is suppressed for an empty page 2, the first load-more, so only later
                // empty pages show "没有更多内容了".
                if(page>2){
                    ToastView.showToast(MyBaoLiaoActivity.this, "没有更多内容了", Toast.LENGTH_SHORT);
                }
            }else if(msg.arg1==3){
                // Shown for a "success" value other than "true" and for any network or parse
                // exception.
                ToastView.showToast(MyBaoLiaoActivity.this, "网络繁忙！", Toast.LENGTH_SHORT);
            }
            if(msg.arg1!=1 && page>1){
                // The page that failed or came back empty is asked for again on the next scroll
                // to the end.
                page--;
            }
            // Cleared after every outcome, so the next scroll to the end can fetch again. For
            // example, an empty page 3 shows the toast, puts page back to 2, and the next scroll
            // asks for page 3 again.
            loading=false;
        };
    };


}
