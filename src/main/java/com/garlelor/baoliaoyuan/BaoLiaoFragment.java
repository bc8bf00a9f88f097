/*
 * Shows a pull-to-refresh list of reveals that is paged from a local greenDAO table and filled
 * from the server when the table runs out or the user refreshes. Fetches run as the getMsg
 * Runnable on a shared thread pool, which parses the JSON into BaoLiaoInfo rows, caches each row
 * and hands the page to mHandler. mHandler then updates the shown list on the UI thread and
 * completes the header or footer spinner. The cursor lastNid, the page size and the isDown and
 * loading flags are shared by the refresh callbacks, the Runnable and the handler, and only one
 * fetch runs at a time. HomeAdapter binds each row by its charges and type codes, plays a row's
 * first voice clip, and keeps a downloaded copy of each clip to play the next time.
 */
package com.garlelor.baoliaoyuan;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.callarel.nightmodel.NightModelManager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.elvarex.bly.R;
import com.garlelor.adapter.MyGridAdapter;
import com.garlelor.custom.NoScrollGridView;
import com.garlelor.custom.ToastView;
import com.garlelor.pulltofresh.PullBaseView;
import com.garlelor.pulltofresh.PullRecyclerView;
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
import me.bly.greendao.BaoLiaoInfoDao;
import me.bly.greendao.VoiceUrlInfo;
import me.bly.greendao.VoiceUrlInfoDao;

import org.greenrobot.greendao.query.Query;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Use the {@link BaoLiaoFragment#newInstance} factory method to create an instance of
 * this fragment.
 */
public class BaoLiaoFragment extends Fragment implements PullBaseView.OnHeaderRefreshListener, PullBaseView.OnFooterRefreshListener {

    /**
     * Adapter over mDatasAll, created in onActivityCreated and notified after each change to that
     * list.
     */
    private HomeAdapter mAdapter;
    /**
     * Bundle keys that newInstance uses to store its two strings and that onCreate uses to read
     * them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Shared pool taken from the application object. A fetch is queued only when it is non-null;
     * when it is null no fetch starts and loading stays false.
     */
    ExecutorService cachedThreadPool;
    /**
     * Plays when the update banner appears after a full refresh.
     */
    TranslateAnimation mHiddenActionTop;
    /**
     * Plays as the banner is hidden, two seconds after it appears.
     */
    AlphaAnimation mHiddenActionDown;
    /**
     * Found by tag in onCreateView. Its header and footer spinners must be completed by whichever
     * path ends each refresh, either directly or through mHandler.
     */
    private PullRecyclerView pullrecyclerview;
    /**
     * Banner that reports the result of a full refresh: either how many new reveals arrived or
     * that the list is already up to date.
     */
    TextView upCountTV;
    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment BaoLiaoFragment.
     */
    public static BaoLiaoFragment newInstance(String param1, String param2) {
        // Arguments go in a Bundle rather than constructor fields, so onCreate reads them back,
        // also when the system recreates the fragment through the public no-argument constructor.
        BaoLiaoFragment fragment = new BaoLiaoFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public BaoLiaoFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is null when the fragment was built without newInstance, and then both
        // params stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // Taken here, before onActivityCreated, which may queue the first fetch on it.
        cachedThreadPool=MyApplication.getInstance().getCachedThreadPool();
        // Y moves from -1.0 to 0.0 of the view's own height over 500 ms, so the banner enters from
        // above and ends at its layout place.
        mHiddenActionTop = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, -1.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        mHiddenActionTop.setDuration(500);

        // Alpha goes from fully opaque to fully clear over 500 ms.
        mHiddenActionDown = new AlphaAnimation(1, 0.0f);
        mHiddenActionDown.setDuration(500);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view=inflater.inflate(R.layout.fragment_bao_liao, container, false);
        pullrecyclerview= (PullRecyclerView) view.findViewWithTag("pullFresh");
        // Both listeners are this fragment, so a pull-down reaches onHeaderRefresh and a pull-up
        // reaches onFooterRefresh.
        pullrecyclerview.setOnHeaderRefreshListener(this);
        pullrecyclerview.setOnFooterRefreshListener(this);
        pullrecyclerview.setLayoutManager(new LinearLayoutManager(getActivity()));
        upCountTV= (TextView) view.findViewById(R.id.upCountTV);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is attached first so the cached rows read below can be shown through
        // notifyDataSetChanged.
        pullrecyclerview.setAdapter(mAdapter=new HomeAdapter());
        // The first page comes from the cache. Example: with cached nids 9980 to 9999, select
        // returns 9999 down to 9990, and lastNid becomes 9990 so the next pull-up starts below it.
        List<BaoLiaoInfo> selects= select(lastNid);
        if(selects.size()>0){
            lastNid = selects.get(selects.size() - 1).getNid();
            mDatasAll.addAll(selects);
            mAdapter.notifyDataSetChanged();
        }else {
            // An empty cache falls back to the server with lastNid still 10000 and isDown false,
            // so the handler appends the page and completes the footer.
            if(cachedThreadPool!=null){
                cachedThreadPool.execute(getMsg);
                loading=true;
            }
        }
    }

    @Override
    public void onFooterRefresh(PullBaseView view) {
        // Paging reads older rows from the local table first. The server is asked only when the
        // table has no row below lastNid, and then the footer is completed later by mHandler.
        // While a fetch runs, the footer just stops and that fetch shows its rows.
        if(loading){
            pullrecyclerview.onFooterRefreshComplete();
            return;
        }
        // Same cache-first read as onActivityCreated, using the cursor left by the last page
        // shown.
        List<BaoLiaoInfo> selects= select(lastNid);
        if(selects.size()>0){
            lastNid = selects.get(selects.size() - 1).getNid();
            mDatasAll.addAll(selects);
            mAdapter.notifyDataSetChanged();
            // On a cache hit the footer is completed here at once, since no handler message
            // follows.
            pullrecyclerview.onFooterRefreshComplete();
        }else {
            if(cachedThreadPool!=null){
                cachedThreadPool.execute(getMsg);
                loading=true;
            }
        }
    }

    @Override
    public void onHeaderRefresh(PullBaseView view) {
        // When isDownFresh is false, as refresh() leaves it, this callback starts no fetch,
        // because refresh() queues its own.
        if(isDownFresh){
            // A pull-down while a fetch runs just stops the spinner, and that fetch shows its rows.
            if(loading){
                pullrecyclerview.onHeaderRefreshComplete();
                return;
            }
            // A pull-down restarts from the newest item. lastNid 0 and pageSize 50 are sent to the
            // server, and isDown makes the handler replace the shown list.
            lastNid=0;
            pageSize=50;
            isDown=true;
            if(cachedThreadPool!=null){
                cachedThreadPool.execute(getMsg);
                loading=true;
            }
        }
        // Set back to true on both paths, so only the first header callback after refresh() is
        // skipped.
        isDownFresh=true;
    }

    /**
     * Reloads from the newest reveal with the spinner shown and the list scrolled to the top. It
     * needs onCreateView to have run, since it uses pullrecyclerview.
     */
    public void refresh() {
        // A refresh while a fetch runs is left to that fetch.
        if(loading){
            return;
        }
        // Cleared before showFreshAnim, so a header callback that arrives while it is false queues
        // no second fetch.
        isDownFresh=false;
        pullrecyclerview.showFreshAnim();
        lastNid=0;
        pageSize=50;
        isDown=true;
        if(cachedThreadPool!=null){
            cachedThreadPool.execute(getMsg);
            loading=true;
        }
        pullrecyclerview.scrollToTop();
    }

    /**
     * Page parsed by the latest fetch. It is filled on the pool thread and read by mHandler, which
     * copies it into mDatasAll.
     */
    List<BaoLiaoInfo> mDatas = new ArrayList<>();
    /**
     * Everything shown, in list order. The adapter reads only this list, and it changes only on
     * the UI thread.
     */
    List<BaoLiaoInfo> mDatasAll = new ArrayList<>();
    /**
     * These collect one reveal's content entries as comma-joined strings. They are reset to ""
     * before and after each reveal so one item's media never leaks into the next.
     */
    String texts="";
    String imgUrls="";
    String voiceUrls="";
    String vedioUrls="";
    /**
     * These fields are shared between the UI thread and the pool thread running getMsg, with no
     * locking; loading keeps it to one fetch at a time, so the UI thread does not change them
     * while a fetch runs. lastNid starts at 10000, so the first cache read covers nids below 10000.
     */
    int pageSize = 10;
    /**
     * lastNid is the cursor for both select and the server request. pageSize, above it, is set to
     * 50 by each refresh and is not set back to 10 here, so later page fetches also ask for 50.
     */
    int lastNid = 10000;
    /**
     * True for a full refresh. It tells mHandler to replace the list rather than append to it, and
     * to complete the header instead of the footer.
     */
    boolean isDown = false;
    boolean isDownFresh = true;
    /** True from queuing a fetch until mHandler takes its outcome; read and written on the UI thread only. */
    boolean loading = false;
    /**
     * Written by getMsg from each successful response, and read by mHandler only for a full
     * refresh, to choose the banner text.
     */
    int newRevealCount=0;
    Runnable getMsg = new Runnable() {
        @Override
        public void run() {
            // Runs on cachedThreadPool. It must not touch views; results reach the UI only through
            // mHandler messages, with arg1 1 meaning items arrived, 2 an empty page and 3 a failure.
            Map<String, String> map = new HashMap<>();
            // The request carries the user id and the cursor values as they stand when the
            // Runnable starts.
            map.put("uid", MyApplication.getInstance().getUserId_2());
            map.put("lastNid", lastNid + "");
            map.put("pageSize", pageSize + "");
            try {
                // Blocking call on this pool thread. Any exception from it or from the parsing
                // below, including a missing key, ends in arg1 3.
                String result = CommantUtil.uploadSubmit(RequestPath.getIndexReveals, map, new ArrayList<>());
                JSONTokener commentsParser = new JSONTokener(result);
                JSONObject jsonObject = (JSONObject) commentsParser.nextValue();
                String success = jsonObject.getString("success");
                if ("true".equals(success)) {
                    // mDatas is cleared only after the server answers with success; the shown
                    // mDatasAll is replaced on the UI thread by mHandler, so a failed refresh
                    // keeps the current list.
                    mDatas.clear();
                    JSONObject data = jsonObject.getJSONObject("data");
                    newRevealCount=data.getInt("newRevealCount");
                    JSONArray indexReveals = data.getJSONArray("indexReveals");
                    if (indexReveals.length() > 0) {
                        for (int i = 0; i < indexReveals.length(); i++) {
                            // Each element is turned back into a string and parsed again into a
                            // JSONObject.
                            JSONTokener revealParser = new JSONTokener(indexReveals.get(i).toString());
                            JSONObject json = (JSONObject) revealParser.nextValue();
                            texts = imgUrls = voiceUrls = vedioUrls = "";
                            BaoLiaoInfo info = new BaoLiaoInfo();
                            int id = json.getInt("id");
                            // The server id becomes nid, which drives both the paging cursor and
                            // select's ordering.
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

                            JSONArray contents = json.getJSONArray("contents");
                            // Entries are sorted by type code: 1 into texts, 2 into imgUrls, 3
                            // into voiceUrls and 4 into vedioUrls, each joined with commas in
                            // array order, and other codes are ignored. Example: entries (2,
                            // a.jpg), (1, hi), (2, b.jpg) give texts "hi" and imgUrls
                            // "a.jpg,b.jpg".
                            for (int ii = 0; ii < contents.length(); ii++) {
                                JSONTokener contentParser = new JSONTokener(contents.get(ii).toString());
                                JSONObject contentJson = (JSONObject) contentParser.nextValue();
                                String contentsType = contentJson.getString("type");
                                String contentsContent = contentJson.getString("content");
                                if ("1".equals(contentsType)) {
                                    if("".equals(texts)){
                                        texts = contentsContent;
                                    }else {
                                        texts = texts + "," + contentsContent;
                                    }
                                } else if ("2".equals(contentsType)) {
                                    if("".equals(imgUrls)){
                                        imgUrls = contentsContent;
                                    }else {
                                        imgUrls = imgUrls + "," + contentsContent;
                                    }
                                } else if ("3".equals(contentsType)) {
                                    if("".equals(voiceUrls)){
                                        voiceUrls = contentsContent;
                                    }else {
                                        voiceUrls = voiceUrls + "," + contentsContent;
                                    }
                                } else if ("4".equals(contentsType)) {
                                    if("".equals(vedioUrls)){
                                        vedioUrls = contentsContent;
                                    }else {
                                        vedioUrls = vedioUrls + "," + contentsContent;
                                    }
                                }
                            }
                            // The adapter later splits these fields on commas, so a comma inside
                            // one entry would read as two entries.
                            info.setTextContent(texts);
                            info.setImgContent(imgUrls);
                            info.setVoiceContent(voiceUrls);
                            info.setVedioContent(vedioUrls);
                            mDatas.add(info);
                            // Each parsed item is written to the local table at once with
                            // insertOrReplace, so later paging can find it through select even if
                            // the handler never shows this page.
                            insertTable(info);
                            texts = "";
                            imgUrls = "";
                            voiceUrls = "";
                            vedioUrls = "";
                        }
                        // A success with an empty indexReveals array goes to the "no more content"
                        // branch instead. Any other answer, or a failure, sends arg1 3.
                        Message msg = new Message();
                        msg.arg1 = 1;
                        mHandler.sendMessage(msg);
                    }else {
                        Message msg = new Message();
                        msg.arg1 = 2;
                        mHandler.sendMessage(msg);
                    }
                }else {
                    Message msg = new Message();
                    msg.arg1 = 3;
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
     * A Handler built without a Looper argument binds to the looper of the thread that constructs
     * the fragment, so handleMessage runs there and not on the pool thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // arg1 1 means new items are in mDatas. They are added to mDatasAll here on the UI
            // thread, and lastNid moves to the oldest of them.
            if(msg.arg1==1){
                if(isDown){
                    // A positive count shows the count text, and zero shows the up-to-date text.
                    // Either way the banner slides in and, 2000 ms later, is hidden and faded.
                    if(newRevealCount>0){
                        upCountTV.setText("更新了"+newRevealCount+"条爆料");
                        upCountTV.setVisibility(View.VISIBLE);
                        upCountTV.startAnimation(mHiddenActionTop);
                        // The delayed hide is posted with a new Handler on the current thread, so
                        // it runs on the same thread that showed the banner.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                upCountTV.setVisibility(View.GONE);
                                upCountTV.startAnimation(mHiddenActionDown);
                            }
                        },2000);
                    }else {
                        upCountTV.setText("已经是最新爆料啦！");
                        upCountTV.setVisibility(View.VISIBLE);
                        upCountTV.startAnimation(mHiddenActionTop);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                upCountTV.setVisibility(View.GONE);
                                upCountTV.startAnimation(mHiddenActionDown);
                            }
                        },2000);
                    }
                    // A full refresh replaces the shown list, and lastNid resets to the oldest
                    // reveal shown, so paging continues below it.
                    mDatasAll.clear();
                    List<BaoLiaoInfo> selects= mDatas;
                    if(selects.size()>0){
                        lastNid=selects.get(selects.size()-1).getNid();
                        mDatasAll.addAll(mDatas);
                    }
                }else {
                    // A page fetch keeps what is shown and moves lastNid to the page's last item.
                    // Example: shown nids 100 to 91 and a page of 90 to 81 give 20 rows and
                    // lastNid 81.
                    List<BaoLiaoInfo> selects= mDatas;
                    if(selects.size()>0){
                        lastNid=selects.get(selects.size()-1).getNid();
                        mDatasAll.addAll(mDatas);
                    }
                }
                // One full notify covers both the replace and the append case.
                mAdapter.notifyDataSetChanged();
                if(isDown){
                    pullrecyclerview.onHeaderRefreshComplete();
                }else{
                    pullrecyclerview.onFooterRefreshComplete();
                }
            }else if(msg.arg1==2){
                // For a page fetch the list stays as it is and lastNid does not move, so the next
                // pull-up asks the cache and then the server with the same cursor.
                ToastView.showToast(getActivity(),"没有更多内容了",Toast.LENGTH_SHORT);
                if(isDown){
                    // An empty refresh still replaces the shown list, as the server has nothing.
                    mDatasAll.clear();
                    mAdapter.notifyDataSetChanged();
                    pullrecyclerview.onHeaderRefreshComplete();
                }else{
                    pullrecyclerview.onFooterRefreshComplete();
                }
            }else if(msg.arg1==3){
                // On a failure, nothing shown changes, whether it was a refresh or a page fetch.
                ToastView.showToast(getActivity(),"网络繁忙！",Toast.LENGTH_SHORT);
                if(isDown){
                    pullrecyclerview.onHeaderRefreshComplete();
                }else{
                    pullrecyclerview.onFooterRefreshComplete();
                }
            }
            // isDown and loading are cleared last, after the branches have used isDown to pick
            // header or footer completion.
            isDown =false;
            loading =false;
        }
    };


    /*************************************Adapter*****/
    class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.MyViewHolder> {

        /**
         * Voice icon animation that is running, if any, so starting another row's icon stops it
         * first. It is read and written only in Runnables posted to views, on the UI thread.
         */
        AnimationDrawable lastAnimatio;

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.bao_liao_item, parent, false));
        }
        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            // Holders are reused, so each visibility set below matters: a view left unset keeps
            // the state from the row it showed before.
            BaoLiaoInfo info=mDatasAll.get(position);
            holder.headImg.setImageURI(info.getHeadImg());
            // In night mode the overlay view over the avatar is shown.
            if(NightModelManager.getInstance().isCurrentNightModel(getActivity())){
                holder.mengHead.setVisibility(View.VISIBLE);
            }else {
                holder.mengHead.setVisibility(View.GONE);
            }
            holder.nameTV.setText(info.getNickName());
            holder.titleTV.setText(info.getTitle());
            // The comment count badge appears only for counts above zero.
            if(info.getCommentCount()>0){
                holder.pushCount.setVisibility(View.VISIBLE);
                holder.pushCount.setText(info.getCommentCount()+"");
            }else {
                holder.pushCount.setVisibility(View.GONE);
            }
            holder.timeTV.setText(formatTime(info.getUploadTime()));
            // Charges "1" shows the content preview. Charges "2" hides all content and shows only
            // chargeBtn.
            if("1".equals(info.getCharges())){
                holder.chargeBtn.setVisibility(View.GONE);
                // split returns one empty string for an empty field, so texts[0] always exists and
                // is "" when there is no text, which the check below hides. Example: "hi,there"
                // shows only "hi".
                String[] texts=info.getTextContent().split(",");
                String[] imgUrl=info.getImgContent().split(",");
                // Only the first three image urls go to the grid. imgUrl2 stays all null unless
                // there are at least three.
                String[] imgUrl2=new String[3];
                if(imgUrl.length>=3){
                    imgUrl2[0]=imgUrl[0];
                    imgUrl2[1]=imgUrl[1];
                    imgUrl2[2]=imgUrl[2];
                }
                if(!"".equals(texts[0])){
                    holder.desTV.setVisibility(View.VISIBLE);
                    holder.desTV.setText(texts[0]);
                }else {
                    holder.desTV.setVisibility(View.GONE);
                }
                // Type codes decide which media parts appear. "1" hides voice, card and grid;
                // "101" and "100" show only the voice row; "111" and "110" show the voice row with
                // images; "11" and "10" show images without it. Images use the grid for three or
                // more urls and otherwise the single card with the first url.
                if("1".equals(info.getType())){
                    holder.voiceLayout.setVisibility(View.GONE);
                    holder.card01.setVisibility(View.GONE);
                    holder.gridView.setVisibility(View.GONE);

                }else if("101".equals(info.getType())){
                    holder.voiceLayout.setVisibility(View.VISIBLE);
                    holder.card01.setVisibility(View.GONE);
                    holder.gridView.setVisibility(View.GONE);

                }else if("111".equals(info.getType())){
                    holder.voiceLayout.setVisibility(View.VISIBLE);
                    if(imgUrl.length>=3){
                        holder.card01.setVisibility(View.GONE);
                        holder.gridView.setVisibility(View.VISIBLE);
                        holder.gridView.setAdapter(new MyGridAdapter(imgUrl2,getActivity()));
                    }else {
                        holder.gridView.setVisibility(View.GONE);
                        if(imgUrl.length>0){
                            holder.card01.setVisibility(View.VISIBLE);
                            holder.oneImg.setImageURI(Uri.parse(imgUrl[0]));
                            if(NightModelManager.getInstance().isCurrentNightModel(getActivity())){
                                holder.mengView.setVisibility(View.VISIBLE);
                            }else {
                                holder.mengView.setVisibility(View.GONE);
                            }
                        }else {
                            holder.card01.setVisibility(View.GONE);
                        }
                    }
                }else if("11".equals(info.getType())){
                    holder.voiceLayout.setVisibility(View.GONE);
                    if(imgUrl.length>=3){
                        holder.card01.setVisibility(View.GONE);
                        holder.gridView.setVisibility(View.VISIBLE);
                        holder.gridView.setAdapter(new MyGridAdapter(imgUrl2,getActivity()));
                    }else {
                        holder.gridView.setVisibility(View.GONE);
                        if(imgUrl.length>0){
                            holder.card01.setVisibility(View.VISIBLE);
                            holder.oneImg.setImageURI(Uri.parse(imgUrl[0]));
                            if(NightModelManager.getInstance().isCurrentNightModel(getActivity())){
                                holder.mengView.setVisibility(View.VISIBLE);
                            }else {
                                holder.mengView.setVisibility(View.GONE);
                            }
                        }else {
                            holder.card01.setVisibility(View.GONE);
                        }
                    }
                }else if("110".equals(info.getType())){
                    holder.voiceLayout.setVisibility(View.VISIBLE);
                    if(imgUrl.length>=3){
                        holder.card01.setVisibility(View.GONE);
                        holder.gridView.setVisibility(View.VISIBLE);
                        holder.gridView.setAdapter(new MyGridAdapter(imgUrl2,getActivity()));
                    }else {
                        holder.gridView.setVisibility(View.GONE);
                        if(imgUrl.length>0){
                            holder.card01.setVisibility(View.VISIBLE);
                            holder.oneImg.setImageURI(Uri.parse(imgUrl[0]));
                            if(NightModelManager.getInstance().isCurrentNightModel(getActivity())){
                                holder.mengView.setVisibility(View.VISIBLE);
                            }else {
                                holder.mengView.setVisibility(View.GONE);
                            }
                        }else {
                            holder.card01.setVisibility(View.GONE);
                        }
                    }
                }else if("100".equals(info.getType())){
                    holder.voiceLayout.setVisibility(View.VISIBLE);
                    holder.card01.setVisibility(View.GONE);
                    holder.gridView.setVisibility(View.GONE);
                }else if("10".equals(info.getType())){
                    holder.voiceLayout.setVisibility(View.GONE);
                    if(imgUrl.length>=3){
                        holder.card01.setVisibility(View.GONE);
                        holder.gridView.setVisibility(View.VISIBLE);
                        holder.gridView.setAdapter(new MyGridAdapter(imgUrl2,getActivity()));
                    }else {
                        holder.gridView.setVisibility(View.GONE);
                        if(imgUrl.length>0){
                            holder.card01.setVisibility(View.VISIBLE);
                            holder.oneImg.setImageURI(Uri.parse(imgUrl[0]));
                            if(NightModelManager.getInstance().isCurrentNightModel(getActivity())){
                                holder.mengView.setVisibility(View.VISIBLE);
                            }else {
                                holder.mengView.setVisibility(View.GONE);
                            }
                        }else {
                            holder.card01.setVisibility(View.GONE);
                        }
                    }
                }
            }else if("2".equals(info.getCharges())){
                holder.chargeBtn.setVisibility(View.VISIBLE);
                holder.voiceLayout.setVisibility(View.GONE);
                holder.card01.setVisibility(View.GONE);
                holder.desTV.setVisibility(View.GONE);
                holder.gridView.setVisibility(View.GONE);
            }
            // A card click opens DetailActivity with the row's BaoLiaoInfo as the "bean" extra,
            // read again from mDatasAll by the position captured at bind time.
            holder.rl_card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaoLiaoInfo info=mDatasAll.get(position);
                    Intent intent=new Intent(getActivity(),DetailActivity.class);
                    intent.putExtra("bean",info);
                    startActivity(intent);
                }
            });
            holder.voiceLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Each tap makes a new Player and keeps it on the holder, so the delayed stop
                    // below stops the player of the latest tap on this row.
                    holder.player=new Player(null,null,null);
                    BaoLiaoInfo info=mDatasAll.get(position);
                    // Only the first voice url is played. Its lookup and download run on the pool
                    // thread.
                    final String[] voiceUrl=info.getVoiceContent().split(",");
                    // The icon's background must be an AnimationDrawable, or this cast throws on
                    // tap.
                    final AnimationDrawable frameAnimatio = (AnimationDrawable) holder.voiceImg.getBackground();
                    // The icon's animation is switched on the UI thread, posted from the pool
                    // thread just before playback starts.
                    final Runnable startAnimatio = new Runnable() {
                        @Override
                        public void run() {
                            if(lastAnimatio!=null){
                                lastAnimatio.stop();
                            }
                            frameAnimatio.start();
                            lastAnimatio=frameAnimatio;
                        }
                    };
                    // When the pool is null nothing plays, but the delayed stop below still runs.
                    if(cachedThreadPool!=null){
                        cachedThreadPool.execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if(voiceUrl.length>0){
                                        // Looks up the saved copy for this remote url in the voice
                                        // table.
                                        Query query= getVoiceDao().queryBuilder().where(VoiceUrlInfoDao.Properties.Url.eq(voiceUrl[0])).build();
                                        List<VoiceUrlInfo> list= query.list();
                                        if(list.size()>0){
                                            // A row with a non-empty local path plays the file. A
                                            // row whose path is "", which saveVoice stores after a
                                            // failed download, streams the url and tries the
                                            // download again, the same as a url with no row.
                                            if(!"".equals(list.get(0).getLocalUrl())){
                                                v.post(startAnimatio);
                                                holder.player.playUrl(list.get(0).getLocalUrl());
                                            }else {
                                                v.post(startAnimatio);
                                                holder.player.playUrl(voiceUrl[0]);
                                                // saveVoice runs on this same pool thread after
                                                // playUrl, so its blocking download never runs on
                                                // the UI thread.
                                                saveVoice(voiceUrl[0]);
                                            }
                                        }else {
                                            v.post(startAnimatio);
                                            holder.player.playUrl(voiceUrl[0]);
                                            saveVoice(voiceUrl[0]);
                                        }
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                    // Errors reach the UI thread as a toast posted to the tapped
                                    // view.
                                    v.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastView.showToast(v.getContext(),"网络繁忙！",Toast.LENGTH_SHORT);
                                        }
                                    });
                                }
                            }
                        });
                    }

                    // Playback is capped at 10000 ms after the tap: the player is stopped and the
                    // icon is reset to its first frame. Exceptions here are ignored.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                holder.player.stop();
                                frameAnimatio.stop();
                                frameAnimatio.selectDrawable(0);
                            }catch (Exception e){}
                        }
                    }, 10000);
                }
            });

        }
        @Override
        public int getItemCount() {
            return mDatasAll.size();
        }

      /**
       * Turns an upload time in ms since the epoch into a relative label by the device clock: the
       * 刚刚 label under a minute, then whole minutes, hours or days, and a full date beyond seven
       * days. Example: an age of 12,000,000 ms is over an hour and under a day, and 12,000,000 /
       * 3,600,000 = 3 gives three hours.
       */
      public   String formatTime(long scoreTime) {
            long time = new Date().getTime();
            long resTime = time - scoreTime;
            String s = "";
            // 60*60*24*7*1000 is 604,800,000, which is within int range, so the int products do
            // not overflow before being compared with the long.
            if (resTime > 60 * 60 * 24 * 7 * 1000) {
                // A new SimpleDateFormat is made on each call, using the default locale and time
                // zone.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
                s = sdf.format(scoreTime);
            } else if (resTime > 1000 * 60 * 60 * 24 && resTime < 1000 * 60 * 60 * 24 * 7) {
                int i = (int) (resTime / (1000 * 60 * 60 * 24));
                s = i + "天前";
            } else if (resTime > 1000 * 60 * 60 && resTime < 1000 * 60 * 60 * 24) {
                int i = (int) (resTime / (1000 * 60 * 60));
                s = i + "小时前";
            } else if (resTime > 1000 * 60 && resTime < 1000 * 60 * 60) {
                int i = (int) (resTime / (1000 * 60));
                s = i + "分钟前";
            } else if (resTime < 1000 * 60) {
                s = "刚刚";
            }
            return s;
        }
       /**
        * Downloads a clip into bly/voice under external storage with a random file name, then
        * records the remote url and the local path in the voice table. A failed download stores ""
        * as the path, which the tap handler treats as not saved.
        */
       public  void saveVoice(final String urlStr){
            final String savePath = Environment.getExternalStorageDirectory() + "/bly/voice/";
            // Math.random() lies in [0, 1); times 900000000 plus 100000000 and cut to int, this
            // gives 100000000 to 999999999. Example: 0.25 gives 325000000, so the file is
            // 325000000.mp3.
            int r = (int) (Math.random() * (900000000) + 100000000);
            String path =downLoadFromUrl(urlStr,r + ".mp3", savePath);
            VoiceUrlInfo url=new VoiceUrlInfo();
            url.setUrl(urlStr);
            url.setLocalUrl(path);
            // insertOrReplace overwrites a row with the same key instead of failing the insert.
            getVoiceDao().insertOrReplace(url);
        }
       /**
        * Fetches the url with a 3-second connect timeout, reads the whole body into memory,
        * creates the folder when it is absent, writes the bytes to a file and returns its path.
        * Any exception returns "".
        */
       public  String downLoadFromUrl(String urlStr, String fileName, String savePath) {
            String path="";
            try {
                URL url = new URL(urlStr);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                //设置超时间为3秒
                conn.setConnectTimeout(3 * 1000);
                conn.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 5.0; Windows NT; DigExt)");
                //得到输入流
                InputStream inputStream = conn.getInputStream();
                //获取字节数组
                byte[] getData = readInputStream(inputStream);
                //文件保存位置
                File saveDir = new File(savePath);
                if (!saveDir.exists()) {
                    saveDir.mkdirs();
                }
                // The string form of a File has no trailing separator, so one separator is added
                // before the name even though savePath ends with "/".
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
       * Copies the stream in 1024-byte chunks until read returns -1, then returns all the bytes.
       * It does not close the input stream; the caller does.
       */
      public  byte[] readInputStream(InputStream inputStream) throws IOException {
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
         * Caches a row's views, found once for each inflated row. player holds the Player from the
         * latest voice tap on this row.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {
            SimpleDraweeView headImg;
            SimpleDraweeView mengHead;
            SimpleDraweeView oneImg;
            TextView nameTV;
            TextView timeTV;
            TextView titleTV;
            TextView pushCount;
            TextView desTV;
            View chargeBtn;
            CardView card01;
            View mengView;
            NoScrollGridView gridView;
            RelativeLayout rl_card;
            RelativeLayout voiceLayout;
            ImageView voiceImg;
            private Player player;
            public MyViewHolder(View view) {
                super(view);
                headImg= (SimpleDraweeView) view.findViewById(R.id.headImg);
                oneImg= (SimpleDraweeView) view.findViewById(R.id.oneImg);
                nameTV= (TextView) view.findViewById(R.id.nameTV);
                timeTV= (TextView) view.findViewById(R.id.timeTV);
                titleTV= (TextView) view.findViewById(R.id.titleTV);
                pushCount= (TextView) view.findViewById(R.id.pushCount);
                desTV= (TextView) view.findViewById(R.id.desTV);
                card01= (CardView) view.findViewById(R.id.card01);
                chargeBtn= view.findViewById(R.id.chargeBtn);
                mengView= view.findViewById(R.id.mengView);
                mengHead= (SimpleDraweeView) view.findViewById(R.id.mengHead);
                gridView= (NoScrollGridView) view.findViewById(R.id.gridView);
                rl_card= (RelativeLayout) view.findViewById(R.id.rl_card);
                voiceLayout= (RelativeLayout) view.findViewById(R.id.voiceLayout);
                voiceImg= (ImageView) view.findViewById(R.id.voiceImg);
            }
        }
    }

    /**
     * Both DAOs come from the application's daoSession on each call.
     */
    private BaoLiaoInfoDao getBaoLiaoDao() {
        return MyApplication.getInstance().daoSession.getBaoLiaoInfoDao();
    }
    private VoiceUrlInfoDao getVoiceDao() {
        return MyApplication.getInstance().daoSession.getVoiceUrlInfoDao();
    }

    /**
     * 保存爆料到本地数据库
     */
    private void insertTable(BaoLiaoInfo info) {
        // Called on the pool thread from getMsg for each parsed item.
        getBaoLiaoDao().insertOrReplace(info);
    }

    /**
     * Reads up to 10 cached items with nid below the given cursor, largest nid first. The
     * parameter shadows the field, so callers pass the cursor. An empty table, or a cursor at or
     * below the smallest nid, gives an empty list, which sends the caller to the server.
     */
    public List<BaoLiaoInfo> select(int lastNid){
        Query query= getBaoLiaoDao().queryBuilder().where(BaoLiaoInfoDao.Properties.Nid.lt(lastNid)).orderDesc(BaoLiaoInfoDao.Properties.Nid).limit(10).build();
        return query.list();
    }
}
