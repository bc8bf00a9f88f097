/*
 * A RecyclerView adapter over a list of BaoLiaoInfo records that inflates
 * historyreadadapter_adapter rows and looks up their avatar and text views. Its constructor also
 * sets Fresco's log level to verbose and initializes Fresco with a request-logging listener and
 * ARGB_8888 bitmaps, so building the adapter configures image loading for the whole process.
 * formatTime puts a timestamp into the same relative-time buckets as GuanZhuAdapter's method of
 * the same name.
 */
package com.garlelor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.common.logging.FLog;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.listener.RequestListener;
import com.facebook.imagepipeline.listener.RequestLoggingListener;
import com.elvarex.bly.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import me.bly.greendao.BaoLiaoInfo;

public class HistoryReadeAdapter extends RecyclerView.Adapter<HistoryReadeAdapter.ViewHolder> {

    private Context mContext;
    private ArrayList<BaoLiaoInfo> myBaoliao;
    private static boolean isremove = false;
    private ViewGroup parent;
    private IsMax myMax;
    private int mtype = 1;
    private MyRemove myremove;
    private boolean canclick = true;


    private AddMyPhoto myadd;

    public void setAddListener(AddMyPhoto my) {
        myadd = my;
    }

    public void setMyMax(IsMax my) {
        myMax = my;
    }

    public void setMyRemove(MyRemove remove) {
        myremove = remove;
    }

    public HistoryReadeAdapter(Context context, ArrayList<BaoLiaoInfo> dataSet) {
        mContext = context;
        myBaoliao = dataSet;
        // FLog's minimum level applies to the whole process, so all Fresco output becomes verbose,
        // not just this adapter's.
        FLog.setMinimumLoggingLevel(FLog.VERBOSE);
        Set<RequestListener> listeners = new HashSet<>();
        listeners.add(new RequestLoggingListener());
        // ARGB_8888 takes four bytes per pixel, e.g. 4,194,304 bytes for a 1024x1024 image.
        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(mContext)
                .setRequestListeners(listeners)
                .setBitmapsConfig(Bitmap.Config.ARGB_8888)
                .build();
        // Fresco has to be initialized before a SimpleDraweeView is inflated. The constructor runs
        // before onCreateViewHolder, so the rows' drawee views find it ready.
        Fresco.initialize(mContext, config);
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(mContext)
                .inflate(R.layout.historyreadadapter_adapter, parent, false);
        this.parent = parent;
        return new ViewHolder(v);

    }


    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        BaoLiaoInfo info = myBaoliao.get(position);
    }


    @Override
    public int getItemCount() {
        // The list must not be null, since size is called on it directly.
        return myBaoliao.size();
    }

    public void remove(final int position) {

    }


    /**
     * Uses the same buckets as the other formatTime. Example: 2 days 5 hours ago is 190,800,000
     * ms, and integer division by 86,400,000 gives 2, so the result is 2天前.
     */
    public String formatTime(long scoreTime) {
        long currentTime = new Date().getTime();
        //计算时间差值
        long resTime = currentTime - scoreTime;
        String date = "";
        if (resTime > (7 * 24 * 60 * 60 * 1000)) {
            //时间差大于7天时,日期格式化为 "yyyy年MM月dd日"
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
            date = sdf.format(scoreTime);
        } else if (resTime > (24 * 60 * 60 * 1000) && resTime < (7 * 24 * 60 * 60 * 1000)) {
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

    /**
     * Looks up the avatar and four text views once for each inflated row.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView headImg;
        private TextView tv_name, tv_time, tv_title, tv_count;
        private RelativeLayout rl_cancle;
        private RelativeLayout all_view;


        public ViewHolder(View itemView) {
            super(itemView);

            headImg = (SimpleDraweeView) itemView.findViewById(R.id.headImg);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            tv_count = (TextView) itemView.findViewById(R.id.tv_count);
        }
    }

    public interface IsMax {
        void isMax(int position);
    }

    public interface MyRemove {
        void remove(int position);
    }


    public interface AddMyPhoto {
        void add();
    }

}
