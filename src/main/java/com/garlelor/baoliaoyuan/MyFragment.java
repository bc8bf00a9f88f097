/*
 * Builds the personal-center screen: it binds the profile header, the menu rows, the red-dot
 * badges and a day/night switch, then fills them from two background requests. Each resume submits
 * getMsg and getPush to the shared cached thread pool. They parse the server JSON into fields or
 * into pushData and post a message to mHandler, where arg1 of 1 fills the profile header and 2
 * sets the dots. Menu rows open other activities and clear their own dot. Flipping the switch
 * swaps the night mode, draws the window into the static myBitmap, starts TopViewActivity with a
 * fade and recreates the host activity.
 */
package com.garlelor.baoliaoyuan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.callarel.nightmodel.NightModelManager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.elvarex.bly.R;
import com.garlelor.base.TopViewActivity;
import com.garlelor.personalcenter.ChangeMessageActivity;
import com.garlelor.personalcenter.MessageCenterActivity;
import com.garlelor.personalcenter.MyBaoLiaoActivity;
import com.garlelor.personalcenter.MyFansActivity;
import com.garlelor.personalcenter.MyLookedActivity;
import com.garlelor.personalcenter.MySaveActivity;
import com.garlelor.personalcenter.MyfollowActivity;
import com.garlelor.personalcenter.SettingsAcivity;
import com.garlelor.switchbutton.SwitchButton;
import com.garlelor.utils.CommantUtil;
import com.garlelor.utils.NullFomat;
import com.garlelor.utils.RequestPath;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Use the {@link MyFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MyFragment extends Fragment implements View.OnClickListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private TextView msgCount;
    private static final String TAG = "MyFragment";

    private RelativeLayout mybaoliao;
    private RelativeLayout mySee;
    private RelativeLayout myLook;
    private RelativeLayout myFans;
    private RelativeLayout myinifo;
    private RelativeLayout mySave;
    private RelativeLayout myMoney;
    private RelativeLayout settings;
    private RelativeLayout headLayout;
    private RelativeLayout rl_nightmode;
    SimpleDraweeView cover;
    private View myView;
    private TextView baoDian,pushDian,fansDian,yueDian;
    CardView card01,card02,card03;
    private TextView nameTV,desTV,moneyTV;
    SimpleDraweeView headImg;

    /**
     * Profile values copied from the getMsg response. They stay null until the first successful
     * request, and onClick forwards four of them to ChangeMessageActivity.
     */
    String headImgs,nickName,profile,mobile,money;

    public MyFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment MyFragment.
     */
    public static MyFragment newInstance(String param1, String param2) {
        // Stores both strings in a Bundle under ARG_PARAM1 and ARG_PARAM2 and attaches it with
        // setArguments, so they travel with the fragment's arguments.
        MyFragment fragment = new MyFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The pool is fetched once here; onResume checks it for null before submitting the two
        // requests.
        cachedThreadPool = MyApplication.getInstance().getCachedThreadPool();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        myView = inflater.inflate(R.layout.fragment_my, container, false);

        // init must run first because initData reads switchButton and cover, and init looks those
        // up in myView.
        init();
        initData();
        return myView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The listener is attached here, after initData in onCreateView has already set the switch
        // to the current mode, so that first setChecked cannot trigger a mode change. Every later
        // toggle, in either direction, calls changeNightModel.
        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                changeNightModel();
            }
        });
    }

    private void initData(){

        // The switch and the dimming cover mirror the mode that the night-mode manager reports for
        // the host activity: checked and visible at night, unchecked and gone by day.
        if(NightModelManager.getInstance().isCurrentNightModel(getActivity())) {
            switchButton.setChecked(true);
            cover.setVisibility(View.VISIBLE);
        } else{
            switchButton.setChecked(false);
            cover.setVisibility(View.GONE);
        }


    }

    WindowManager.LayoutParams params;

    SwitchButton switchButton;
    //绑定控件
    private void init(){
        // All lookups go through myView, so this must run after the layout is inflated. Only nine
        // rows get this fragment as their click listener; rl_nightmode and the three cards are
        // bound but get no handler here.
        switchButton = (SwitchButton) myView.findViewById(R.id.sb_tint_color_1);
        mybaoliao = (RelativeLayout) myView.findViewById(R.id.mybaoliao);
        mySee = (RelativeLayout) myView.findViewById(R.id.mySee);
        myLook = (RelativeLayout) myView.findViewById(R.id.myLook);
        myFans= (RelativeLayout) myView.findViewById(R.id.myFans);
        myinifo= (RelativeLayout) myView.findViewById(R.id.myinifo);
        mySave= (RelativeLayout) myView.findViewById(R.id.mySave);
        myMoney= (RelativeLayout) myView.findViewById(R.id.myMoney);
        settings= (RelativeLayout) myView.findViewById(R.id.settings);
        headLayout= (RelativeLayout) myView.findViewById(R.id.headLayout);
        rl_nightmode= (RelativeLayout) myView.findViewById(R.id.rl_nightmode);
        msgCount=(TextView) myView.findViewById(R.id.msgCount);
        pushDian=(TextView) myView.findViewById(R.id.pushDian);
        baoDian=(TextView) myView.findViewById(R.id.baoDian);
        yueDian=(TextView) myView.findViewById(R.id.yueDian);
        fansDian=(TextView) myView.findViewById(R.id.fansDian);
        nameTV=(TextView) myView.findViewById(R.id.nameTV);
        desTV=(TextView) myView.findViewById(R.id.desTV);
        moneyTV=(TextView) myView.findViewById(R.id.moneyTV);
        card01= (CardView) myView.findViewById(R.id.card01);
        card02= (CardView) myView.findViewById(R.id.card02);
        card03= (CardView) myView.findViewById(R.id.card03);
        cover=(SimpleDraweeView) myView.findViewById(R.id.cover);
        headImg=(SimpleDraweeView) myView.findViewById(R.id.headImg);
        mySee.setOnClickListener(this);
        myLook.setOnClickListener(this);
        myFans.setOnClickListener(this);
        mybaoliao.setOnClickListener(this);
        mySave.setOnClickListener(this);
        settings.setOnClickListener(this);
        headLayout.setOnClickListener(this);
        myMoney.setOnClickListener(this);
        myinifo.setOnClickListener(this);
    }
    ExecutorService cachedThreadPool;
    @Override
    public void onResume() {
        super.onResume();
        //用户信息请求
        if(cachedThreadPool!=null) {
            // Both requests run on every resume, so coming back from any opened activity refetches
            // the profile and the dot counts. Their results reach the views only through mHandler.
            cachedThreadPool.execute(getMsg);
        }
        //小红点请求
        if(cachedThreadPool!=null) {
            cachedThreadPool.execute(getPush);
        }
        // The message badge shows the application's push count, so a count of 3 shows "3", and
        // zero or less hides it. The view null check skips the update when init has not bound the
        // views.
        if(msgCount!=null && pushDian!=null){
            if(MyApplication.getInstance().getPushCount()>0){
                msgCount.setVisibility(View.VISIBLE);
                msgCount.setText(""+MyApplication.getInstance().getPushCount());
            }else{
                msgCount.setVisibility(View.GONE);
            }
        }


    }

    /**
     * Repeats onResume's badge logic without starting any request, so the badge can be refreshed
     * from outside the fragment after the application's count changes.
     */
    public void notifyPage(){
        if(msgCount!=null && pushDian!=null){
            if(MyApplication.getInstance().getPushCount()>0){
                msgCount.setVisibility(View.VISIBLE);
                msgCount.setText(""+MyApplication.getInstance().getPushCount());
            }else{
                msgCount.setVisibility(View.GONE);
            }
        }
    }
    //日间/夜间模式切换
    private void changeNightModel() {
        // The handler binds to the calling thread's looper; the switch listener runs on the UI
        // thread, so the delayed cover changes land there too.
        Handler h = new Handler();
        //判断当前是否为夜间模式
        if(NightModelManager.getInstance().isCurrentNightModel(getActivity())) {
            // The mode is read before it is changed, so the branch taken is the opposite of the
            // current mode: at night the cover is hidden 100 ms later and day mode is applied, and
            // the else branch does the reverse.
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    cover.setVisibility(View.GONE);
                }
            },100);
            //当前为夜间模式，则应用日间
            NightModelManager.getInstance().applyDayModel((AppCompatActivity) getActivity());
        } else{
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    cover.setVisibility(View.VISIBLE);
                }
            },100);
            //当前为日间模式，则应用夜间
            NightModelManager.getInstance().applyNightModel((AppCompatActivity) getActivity());
        }
        // The window is drawn into myBitmap before TopViewActivity starts and before recreate, so
        // the snapshot holds the screen as it is at this point.
        createBitmap(getActivity());
        Intent intent = new Intent(getActivity(),TopViewActivity.class);
        getActivity().startActivity(intent);
        getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

        // recreate rebuilds the host activity together with this fragment, which makes the newly
        // applied mode take effect on screen.
        getActivity().recreate();
        /**
         * 个人中心页面
         * 把是否换肤的标志位设置为true
         */
        MyApplication.getInstance().setOwn(true);
    }

    /**
     * Public and static, so the snapshot outlives this fragment instance. Each createBitmap call
     * assigns a new bitmap, and onDestroy recycles it and resets the field.
     */
    public static Bitmap myBitmap;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After recycle the bitmap can no longer be drawn, so the field is set to null for any
        // later reader.
        if(myBitmap != null){
            myBitmap.recycle();
            myBitmap=null;
        }
    }


    private void createBitmap(Activity activity) {
        if (activity != null) {
            Log.e(TAG, "createAnimator: 动画");
            View decorView = activity.getWindow().getDecorView();
            int width = activity.getResources().getDisplayMetrics().widthPixels;
            int height = activity.getResources().getDisplayMetrics().heightPixels;
            // The bitmap matches the display size from DisplayMetrics and uses RGB_565, which is
            // two bytes per pixel. A 1080 by 1920 screen therefore takes about 4.1 million bytes.
            myBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(myBitmap);
            decorView.draw(canvas);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Each case opens its activity. The rows for tip-offs, reading, follows and fans also hide
        // their red dot first, and the first and third of these also clear the matching flag in
        // the application object.
        switch (v.getId()){
            case R.id.mybaoliao://我的报料
                baoDian.setVisibility(View.GONE);
                MyApplication.getInstance().setBao(false);
                Intent myBaoIntent = new Intent(getActivity(),MyBaoLiaoActivity.class);
                startActivity(myBaoIntent);
                break;
            case R.id.mySee://我的悦读
                yueDian.setVisibility(View.GONE);
                intent= new Intent(getActivity(),MyLookedActivity.class);
                startActivity(intent);
                break;
            case R.id.myLook://我的关注
                pushDian.setVisibility(View.GONE);
                MyApplication.getInstance().setGuan(false);
                Intent myLookintent = new Intent(getActivity(),MyfollowActivity.class);
                startActivity(myLookintent);
                break;
            case R.id.myFans://我的粉丝
                fansDian.setVisibility(View.GONE);
                Intent myFansIntent = new Intent(getActivity(),MyFansActivity.class);
                startActivity(myFansIntent);
                break;
            case R.id.mySave://我的收藏
                Intent mysaveIntent = new Intent(getActivity(),MySaveActivity.class);
                startActivity(mysaveIntent);
                break;
            case R.id.settings://设置
                Intent settingsIntent = new Intent(getActivity(),SettingsAcivity.class);
                startActivity(settingsIntent);
                break;
            case R.id.headLayout://个人信息
                Intent changeMessageIntent = new Intent(getActivity(),ChangeMessageActivity.class);
                // These are the values from the last successful getMsg, so they are null if no
                // request has finished yet.
                changeMessageIntent.putExtra("nickName",nickName);
                changeMessageIntent.putExtra("headImgs",headImgs);
                changeMessageIntent.putExtra("profile",profile);
                changeMessageIntent.putExtra("mobile",mobile);
                startActivity(changeMessageIntent);
                getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                break;
            case R.id.myinifo:
                // Resetting the application's push count to 0 means the next onResume or
                // notifyPage hides the message badge.
                MyApplication.getInstance().setPushCount(0);
                Intent myinifoIntent = new Intent(getActivity(),MessageCenterActivity.class);
                startActivity(myinifoIntent);
                break;
            default:
                break;
        }
    }

    //用户信息请求
    Runnable getMsg = new Runnable() {
        @Override
        public void run() {
            // Both requests send only the current user's id, under "uid".
            Map<String, String> map = new HashMap<>();
            map.put("uid", MyApplication.getInstance().getUserId_2());
            String result;
            try {
                // This is a blocking network call on the pool thread. A failure, a non-JSON reply
                // or a missing key throws into the catch below, so no message is sent and the
                // header keeps its old values.
                result = CommantUtil.uploadSubmit(RequestPath.getUserInfo, map, new ArrayList<String>());
                JSONObject obj = new JSONObject(result);
                String success = obj.getString("success");
                // success is compared as text, so only "true" counts; getString also coerces a
                // JSON boolean true to "true".
                if ("true".equals(success)) {
                    JSONObject data = obj.getJSONObject("data");
                    nickName=data.getString("nickName");
                    headImgs=data.getString("headImg");
                    profile=data.getString("profile");
                    mobile=data.getString("mobile");
                    money=data.getString("money");
                    // arg1 tags the message type for mHandler: 1 means the profile fields above
                    // are ready.
                    Message msg = new Message();
                    msg.arg1 = 1;
                    mHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Entries are appended on every resume and the list is never cleared, so it keeps growing.
     * Only the last entry for a typeId decides that dot, because handleMessage walks the list in
     * order. The pool thread appends while the handler may read, so the list is synchronized.
     */
    List<Map<String,Integer>> pushData = Collections.synchronizedList(new ArrayList<Map<String,Integer>>());
    //小红点请求
    Runnable getPush = new Runnable() {
        @Override
        public void run() {
            Map<String, String> map = new HashMap<>();
            map.put("uid", MyApplication.getInstance().getUserId_2());
            String result;
            try {
                result = CommantUtil.uploadSubmit(RequestPath.getPersonalCenterNewAct, map, new ArrayList<String>());
                JSONObject obj = new JSONObject(result);
                String success = obj.getString("success");
                if ("true".equals(success)) {
                    JSONArray data = obj.getJSONArray("data");
                    // Each array element becomes a map holding a typeId and a count, so
                    // {"typeId":3,"newCount":2} becomes typeId 3 with count 2. A missing or
                    // non-numeric key aborts the loop and skips the message, while entries already
                    // added stay in pushData.
                    for(int i=0;i<data.length();i++){
                        JSONObject json = new JSONObject(data.get(i).toString());
                        int typeId = json.getInt("typeId");
                        int newCount = json.getInt("newCount");
                        Map<String,Integer> push = new HashMap<>();
                        push.put("typeId",typeId);
                        push.put("count",newCount);
                        pushData.add(push);
                    }

                    // arg1 of 2 tells mHandler to re-evaluate the dots from pushData.
                    Message msg = new Message();
                    msg.arg1 = 2;
                    mHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Created with the fragment, so it binds to the looper of the thread that constructs the
     * fragment. Views are updated here rather than on the pool threads.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.arg1 == 1){
                headImg.setImageURI(Uri.parse(headImgs));
                nameTV.setText(nickName);
                // The description is replaced only when profile is non-empty after null-safe
                // formatting, so an empty or null profile leaves the text the view already had.
                if(!"".equals(NullFomat.nullSafeStringToEmpty(profile))){
                    desTV.setText(profile);
                }
                // The money string is shown as received, with the currency suffix appended.
                moneyTV.setText(money+"元");
            }else if(msg.arg1==2){
                // typeId 2 drives the follow dot, 3 the fans dot, 4 the tip-off dot and 5 the
                // reading dot; any other typeId is ignored. A count above 0 shows the dot and 0 or
                // less hides it, so typeId 4 with count 0 hides baoDian.
                for(int i=0;i<pushData.size();i++){
                    Map<String,Integer> push = pushData.get(i);
                    if(push.get("typeId")==2){
                        if(push.get("count")>0){
                            pushDian.setVisibility(View.VISIBLE);
                        }else{
                            pushDian.setVisibility(View.GONE);
                        }
                    }else if(push.get("typeId")==3){
                        if(push.get("count")>0){
                            fansDian.setVisibility(View.VISIBLE);
                        }else{
                            fansDian.setVisibility(View.GONE);
                        }
                    }else if(push.get("typeId")==4){
                        if(push.get("count")>0){
                            baoDian.setVisibility(View.VISIBLE);
                        }else{
                            baoDian.setVisibility(View.GONE);
                        }
                    }else if(push.get("typeId")==5){
                        if(push.get("count")>0){
                            yueDian.setVisibility(View.VISIBLE);
                        }else{
                            yueDian.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    };
}
