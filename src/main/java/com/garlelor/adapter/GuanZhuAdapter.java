/*
 * Lists members with avatar, name and profile text, and lets each row toggle the follow state. A
 * tap flips the member's isGuan flag and rebinds at once, then hands a follow or unfollow request
 * to the application's cached thread pool. The background task parses the JSON reply and sends a
 * message to mHandler, which shows a toast and, if the request threw, flips the flag back. isGuan
 * decides which of tg_img and tg_gz is visible. If the application returns no thread pool, taps
 * flip the flag on screen but send no request.
 */
package com.garlelor.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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

import org.json.JSONObject;

public class GuanZhuAdapter extends RecyclerView.Adapter<GuanZhuAdapter.ViewHolder> {
    private static final String TAG = GuanZhuAdapter.class.getSimpleName();
    private Context mContext;
    private ArrayList<BaoLiaoMemberBean> myBaoliaoMember;
    private static boolean isremove = false;
    private ViewGroup parent;
    private IsMax myMax;
    private int mtype = 1;
    private MyRemove myremove;
    private boolean canclick = true;
    private Map<Integer, Boolean> map = new HashMap<>();


    ExecutorService cachedThreadPool;

    public void setMyMax(IsMax my) {
        myMax = my;
    }

    public void setMyRemove(MyRemove remove) {
        myremove = remove;
    }

    public GuanZhuAdapter(Context context, ArrayList<BaoLiaoMemberBean> dataSet) {
        mContext = context;
        myBaoliaoMember = dataSet;
        // The pool is fetched once here, so a null result leaves every later tap without a network
        // request.
        cachedThreadPool = MyApplication.getInstance().getCachedThreadPool();
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext)
                .inflate(R.layout.guanzhuadapter_layout, parent, false);
        this.parent = parent;
        return new ViewHolder(v);

    }


    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final BaoLiaoMemberBean my = myBaoliaoMember.get(position);
        // Fresco loads the avatar from the URI string.
        holder.headImg.setImageURI(my.getHeadImg());
        if (NightModelManager.getInstance().isCurrentNightModel(mContext)) {
            holder.mengHead.setVisibility(View.VISIBLE);
        } else {
            holder.mengHead.setVisibility(View.GONE);
        }
        holder.tv_name.setText(my.getNickName());
        holder.tv_scribe.setText(my.getProfile());
        holder.tg_gz.setTag(new Integer(position));
        // Exactly one marker shows: tg_img when the member is followed, tg_gz when not.
        holder.tg_img.setVisibility(my.isGuan() ? View.VISIBLE : View.GONE);
        holder.tg_gz.setVisibility(my.isGuan() ? View.GONE : View.VISIBLE);
        // The position captured here is the one from bind time. Each tap calls
        // notifyDataSetChanged, which rebinds the rows and so sets new listeners.
        holder.btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final BaoLiaoMemberBean my = myBaoliaoMember.get(position);
                // The uid is read on the main thread and captured by value, so the background task
                // needs nothing from the row.
                final int uid = my.getUid();
                // The flag flips before the request so the screen updates at once. The new value
                // picks the request: true sends a follow, false an unfollow.
                my.setGuan(!my.isGuan());
                // Rebinds all rows, not just the tapped one.
                notifyDataSetChanged();
                if (my.isGuan()) {
                    //添加关注
                    if (cachedThreadPool != null) {
                        cachedThreadPool.execute(new Runnable() {
                            @Override
                            public void run() {
                                Map<String, String> map = new HashMap<>();
                                // uid is the signed-in user and toUid the member being followed;
                                // both are sent as string fields.
                                map.put("uid", MyApplication.getInstance().getUserId_2());
                                map.put("toUid", "" + uid);
                                try {
                                    String result = CommantUtil.uploadSubmit(RequestPath.addUserAttention, map, new ArrayList<>());
                                    JSONObject obj = new JSONObject(result);
                                    // getString throws if "success" or "code" is missing. Such a
                                    // response ends in the catch block, like a network failure.
                                    String success = obj.getString("success");
                                    String code = obj.getString("code");
                                    // Any value other than the text "true" counts as a refusal and
                                    // is passed on with arg1 3 and the server's code.
                                    if ("true".equals(success)) {
                                        // what stays 0 here; the handler reads only arg1 and obj.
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
                                    // A failure puts the on-screen state back and shows a toast.
                                    e.printStackTrace();
                                    // obtainMessage(0, 4, 0, my) sets what to 0, arg1 to 4 and obj
                                    // to the member, the same fields the handler reads.
                                    mHandler.obtainMessage(0, 4, 0, my).sendToTarget();
                                }

                            }
                        });
                    }
                } else {
                    //取消关注
                    if (cachedThreadPool != null) {
                        // Mirrors the follow task, but calls cancelUserAttention and reports
                        // success with arg1 2.
                        cachedThreadPool.execute(new Runnable() {
                            @Override
                            public void run() {
                                Map<String, String> map = new HashMap<>();
                                map.put("uid", MyApplication.getInstance().getUserId_2());
                                map.put("toUid", "" + uid);
                                try {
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
                                    // On failure the handler flips the flag again, which restores
                                    // the followed state the tap removed.
                                    mHandler.obtainMessage(0, 4, 0, my).sendToTarget();
                                }

                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * builds the adapter, and toasts run there. arg1 values: 1 follow succeeded, 2 unfollow
     * succeeded, 3 server refused, with the code string in obj, 4 the request failed, with the
     * member in obj.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.arg1 == 1) {
                ToastView.showToast(mContext, "关注成功", Toast.LENGTH_SHORT);
            } else if (msg.arg1 == 2) {
                ToastView.showToast(mContext, "取消关注成功", Toast.LENGTH_SHORT);
            } else if (msg.arg1 == 3) {
                String code = (String) msg.obj;
                // Only codes "-1" and "-2" show a toast; any other refusal code shows nothing.
                if ("-1".equals(code)) {
                    ToastView.showToast(mContext, "已经关注过了", Toast.LENGTH_SHORT);
                } else if ("-2".equals(code)) {
                    ToastView.showToast(mContext, "添加关注失败,请重试", Toast.LENGTH_SHORT);
                }
            } else if (msg.arg1 == 4) {
                // The handler flips the same member object that the tap flipped, so the row
                // returns to its state before the tap, and the rebind shows it.
                BaoLiaoMemberBean my = (BaoLiaoMemberBean) msg.obj;
                my.setGuan(!my.isGuan());
                notifyDataSetChanged();
                ToastView.showToast(mContext, "网络繁忙！", Toast.LENGTH_SHORT);
            }
        }
    };


    @Override
    public int getItemCount() {
        // The list must not be null; unlike the count in CommnetAdapter, this one has no null
        // check.
        return myBaoliaoMember.size();
    }

    public void remove(final int position) {


    }

    /**
     * Turns a past millisecond timestamp into relative text: a full date after seven days, then
     * days, hours, minutes, and "刚刚" under a minute. Example: 3 hours 20 minutes ago gives resTime
     * 12,000,000, which lands in the hour branch as 3小时前. A difference exactly equal to one
     * minute, hour, day or week matches no branch and returns an empty string. A future timestamp
     * gives a negative difference and "刚刚".
     */
    public String formatTime(long scoreTime) {
        long currentTime = new Date().getTime();
        //计算时间差值
        long resTime = currentTime - scoreTime;
        String date = "";
        // A week is 604,800,000 ms, which still fits in an int, so the constant does not overflow
        // before it is compared with the long.
        if (resTime > (7 * 24 * 60 * 60 * 1000)) {
            //时间差大于7天时,日期格式化为 "yyyy年MM月dd日"
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
            // The long is boxed, and DateFormat treats a Number as epoch milliseconds, formatted
            // with the default locale and time zone.
            date = sdf.format(scoreTime);
        } else if (resTime > (24 * 60 * 60 * 1000) && resTime < (7 * 24 * 60 * 60 * 1000)) {
            // Integer division truncates, e.g. 2.9 days shows as 2天前.
            long day = resTime / (24 * 60 * 60 * 1000);
            date = day + "天前";
        } else if (resTime > (60 * 60 * 1000) && resTime < (24 * 60 * 60 * 1000)) {
            long hours = resTime / (60 * 60 * 1000);
            date = hours + "小时前";
        } else if (resTime > (60 * 1000) && resTime < (60 * 60 * 1000)) {
            long mins = resTime / (60 * 1000);
            date = mins + "分钟前";
        } else if (resTime < (60 * 1000)) {
            //  上面条件都不满足，时间差小于1分钟时显示为"刚刚"
            date = "刚刚";
        }
        return date;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView headImg;
        public SimpleDraweeView mengHead;
        private TextView tv_name, tv_scribe;
        private RelativeLayout btn, rl_cancle;
        private RelativeLayout all_view;
        TextView tg_gz;
        ImageView tg_img;

        public ViewHolder(View itemView) {
            super(itemView);
            btn = (RelativeLayout) itemView.findViewById(R.id.btn);
            mengHead = (SimpleDraweeView) itemView.findViewById(R.id.mengHead);
            headImg =  (SimpleDraweeView) itemView.findViewById(R.id.headImg);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_scribe = (TextView) itemView.findViewById(R.id.tv_scribe);
            tg_gz = (TextView) itemView.findViewById(R.id.tg_gz);
            tg_img = (ImageView) itemView.findViewById(R.id.tg_img);
        }
    }

    public interface IsMax {
        void isMax(int position);
    }

    public interface MyRemove {
        void remove(int position);
    }

}
