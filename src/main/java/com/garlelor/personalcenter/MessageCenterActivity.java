/*
 * Hosts two fragments in one container, comment messages and system notices, and lets the user
 * empty the system notices on the server. initView picks up or creates both fragments and adds
 * only the starting one, chosen by the index extra. onClick swaps the fragments with hide and
 * show, and adds the other one the first time its tab is picked. The clear button asks for
 * confirmation in a dialog, then runs the clear Runnable on the application's shared pool. Its
 * outcome comes back to mHandler on the UI thread, which shows a toast and, on success, tells
 * systemNotifyFragment to drop its data.
 */
package com.garlelor.personalcenter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvarex.bly.R;
import com.garlelor.baoliaoyuan.MyApplication;
import com.garlelor.custom.ToastView;
import com.garlelor.update.dialog.SweetAlertDialog;
import com.garlelor.utils.CommantUtil;
import com.garlelor.utils.RequestPath;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

public class MessageCenterActivity extends FragmentActivity implements View.OnClickListener{

    /**
     * 两个tab
     */
    private TextView tv_left;
    private TextView tv_right;

    /**
     * Fragment:评论消息,系统通知
	 */
    public CommentMessageFragment commentMessageFragment;
    private SystemNotifyFragment systemNotifyFragment;
    /**
     * Read from the "index" extra: 2 opens on the system notice tab, and any other value,
     * including the default 0, opens on the comment tab.
     */
    int index;//当前页面对应的下标

    /**
     * Both fragments in tab order, comment first, rebuilt in initView from the fragments that were
     * found or newly created.
     */
    private Fragment[] fragments;

    /**
     *  返回
     */
    RelativeLayout back;
    /**
     * Set in onCreate from MyApplication; the clear button checks it for null and queues nothing
     * if it is missing.
     */
    ExecutorService cachedThreadPool;

    private TextView tv_clear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // the content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_message_center);
        index = getIntent().getIntExtra("index", 0);
        initView();
        // Fetched after initView, which is fine, because the pool is only used once the clear
        // dialog is confirmed.
        cachedThreadPool = MyApplication.getInstance()
                .getCachedThreadPool();
    }

    public void initView() {
        back = (RelativeLayout) findViewById(R.id.back);
        tv_clear = (TextView) findViewById(R.id.tv_clear);
        tv_left = (TextView) findViewById(R.id.tv_left);
        tv_right = (TextView) findViewById(R.id.tv_right);
        tv_left.setOnClickListener(this);
        tv_right.setOnClickListener(this);
        back.setOnClickListener(this);
        tv_clear.setOnClickListener(this);
        // A screen recreated from a saved state gets its fragments back under their tags; it takes
        // them up, as the fragment manager restored them, instead of adding new ones over them.
        commentMessageFragment = (CommentMessageFragment) getSupportFragmentManager().findFragmentByTag("order");
        systemNotifyFragment = (SystemNotifyFragment) getSupportFragmentManager().findFragmentByTag("wine");
        // True if either tag was found, in which case no new transaction is committed at all.
        boolean restored = commentMessageFragment != null || systemNotifyFragment != null;
        if (commentMessageFragment == null) {
            commentMessageFragment = new CommentMessageFragment();
        }
        if (systemNotifyFragment == null) {
            systemNotifyFragment = new SystemNotifyFragment();
        }
        fragments = new Fragment[] {commentMessageFragment, systemNotifyFragment };
        if (restored) {
            // Already in the container, shown or hidden as they were.
        } else if (index == 2) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, systemNotifyFragment, "wine")
                    .show(systemNotifyFragment)
                    .commit();
        }else {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, commentMessageFragment, "order")
                    .show(commentMessageFragment)
                    .commit();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back://返回
                finish();
                break;
            case R.id.tv_clear://清空
                // WARNING_TYPE is passed through to SweetAlertDialog as the dialog style; the
                // confirm button only queues the clear request, the dialog does not wait for it.
                new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("清空!")
                        .setContentText("是否清空系统消息？")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                // The dialog is closed before the request is queued, so nothing on
                                // screen waits for the request.
                                sweetAlertDialog.dismiss();
                                if (cachedThreadPool!=null) {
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
                break;
            case R.id.tv_left://评论消息
                // The selected tab takes the "normal" drawable and white text, and the other tab
                // takes the "pressed" drawable and orange text.
                tv_left.setBackgroundResource(R.drawable.button_toggle_normal_left);
                tv_right.setBackgroundResource(R.drawable.button_toggle_pressed_right);
                tv_left.setTextColor(getResources().getColor(R.color.bg_white));
                tv_right.setTextColor(getResources().getColor(R.color.main_orange));
                // The clear button acts on system notices only, so it is hidden while the comment
                // tab is showing.
                tv_clear.setVisibility(View.INVISIBLE);
                FragmentTransaction trx = getSupportFragmentManager()
                        .beginTransaction();
                trx.hide(systemNotifyFragment);
                // The isAdded check means the fragment is added to the container once, on its
                // first selection, and only shown after that.
                if (!commentMessageFragment.isAdded()) {
                    trx.add(R.id.fragment_container, commentMessageFragment, "order");
                }
                trx.show(commentMessageFragment).commit();
                break;
            case R.id.tv_right://系统通知
                tv_left.setBackgroundResource(R.drawable.button_toggle_pressed_left);
                tv_right.setBackgroundResource(R.drawable.button_toggle_normal_right);
                tv_left.setTextColor(getResources().getColor(R.color.main_orange));
                tv_right.setTextColor(getResources().getColor(R.color.bg_white));
                // The clear button is visible only on the system notice tab.
                tv_clear.setVisibility(View.VISIBLE);

                FragmentTransaction trx1 = getSupportFragmentManager()
                        .beginTransaction();
                trx1.hide(commentMessageFragment);
                if (!systemNotifyFragment.isAdded()) {
                    trx1.add(R.id.fragment_container, systemNotifyFragment, "wine");
                }
                trx1.show(systemNotifyFragment).commit();
                break;
        }
    }

    /**
     * Runs on a pool thread: it does the network call and parses JSON there, and hands the outcome
     * to mHandler through arg1, 1 for success and 2 for a "success" value other than "true" or a
     * network or parse failure.
     */
    Runnable clear = new Runnable() {

        @Override
        public void run() {
            Map<String, String> map = new HashMap<>();
            // The request carries just the user id from MyApplication, and the last argument is an
            // empty list.
            map.put("uid",MyApplication.getInstance().getUserId_2());
            try {
                String result = CommantUtil.uploadSubmit(RequestPath.deleteAllSystemMessage, map,
                        new ArrayList<>());
                // A malformed body or a missing "success" key throws, and the catch below reports
                // it as arg1 2.
                JSONObject jsonObject = new JSONObject(result);
                String success = jsonObject.getString("success");
                if("true".equals(success)){
                    Message msg=new Message();
                    msg.arg1=1;
                    mHandler.sendMessage(msg);
                }else{
                    Message msg=new Message();
                    msg.arg1=2;
                    mHandler.sendMessage(msg);
                }

            } catch (Exception e) {
                e.printStackTrace();
                Message msg=new Message();
                msg.arg1=2;
                mHandler.sendMessage(msg);
            }
        }
    };

    /**
     * Created with the no-argument constructor on the main thread, so handleMessage runs on the UI
     * thread where touching views and systemNotifyFragment is allowed.
     */
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Only arg1 values 1 and 2 are sent by clear; any other value is ignored.
            if(msg.arg1==1){
                ToastView.showToast(MessageCenterActivity.this, "清空成功！", Toast.LENGTH_SHORT);
                // The fragment's data is dropped only after the server reports success, so a
                // failed clear leaves the list as it was.
                systemNotifyFragment.clearData();
            }else if(msg.arg1==2){
                ToastView.showToast(MessageCenterActivity.this, "清空失败，请重试！", Toast.LENGTH_SHORT);
            }
        };
    };
}
