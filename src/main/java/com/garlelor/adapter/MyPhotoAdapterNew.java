/*
 * Shows a list of photo URIs in a RecyclerView followed by one extra tile for adding media, and
 * reports add and remove taps to listeners the host sets. The adapter keeps the caller's list
 * object itself, so add() and the host's own changes to that list are what the next bind sees.
 * Removing a photo takes two steps: the cancel button announces the removal and calls MyRemove,
 * and a later call to remove() rebinds every row after 500 ms; the canclick flag blocks further
 * cancel taps in between.
 */
package com.garlelor.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.common.logging.FLog;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.listener.RequestListener;
import com.facebook.imagepipeline.listener.RequestLoggingListener;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.elvarex.bly.R;
import com.garlelor.custom.ActionSheetDialog;
import com.garlelor.upload.UpVoiceActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class MyPhotoAdapterNew extends RecyclerView.Adapter<MyPhotoAdapterNew.ViewHolder> {

    private Context mContext;
    private ArrayList<String> myUrl;
    private AddMyPhoto myadd;
    private MyRemove myremove;
    private IsMax myMax;
    private ViewGroup parent;
    private int mtype = 1;
    private static boolean isremove = false;
    private boolean canclick = true;


    /**
     * Besides keeping the list, the constructor re-initializes Fresco with a pipeline that logs
     * each image request at verbose level and decodes bitmaps as ARGB_8888, which is global and so
     * applies to every image Fresco loads afterwards, not just this list.
     */
    public MyPhotoAdapterNew(Context context, ArrayList<String> dataSet) {
        mContext = context;
        myUrl = dataSet;

        FLog.setMinimumLoggingLevel(FLog.VERBOSE);
        // Sets a listener to listen for the loading of any image
        Set<RequestListener> listeners = new HashSet<>();
        listeners.add(new RequestLoggingListener());

        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(mContext)
                .setRequestListeners(listeners)
                .setBitmapsConfig(Bitmap.Config.ARGB_8888)
                .build(); // 在Fresco.initialize的时候配置ImagePipelineConfig即可
        Fresco.initialize(mContext, config);
    }

    public void setAddListener(AddMyPhoto my) {
        this.myadd = my;
    }

    public void setMyMax(IsMax my) {
        this.myMax = my;
    }

    public void setMyRemove(MyRemove myremove) {
        this.myremove = myremove;
    }

    /**
     * Called when the first item of the add tile's sheet is chosen, so it must be set before that
     * tile is tapped.
     */
    public interface AddMyPhoto {
        void add();
    }

    public interface IsMax {
        void isMax(int count);
    }

    /**
     * Receives the bind-time adapter position of the row whose cancel button was tapped; it must
     * be set before any cancel tap.
     */
    public interface MyRemove {
        void remove(int position);
    }

    @Override
    public MyPhotoAdapterNew.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                           int viewType) {

        View v = LayoutInflater.from(mContext).inflate(R.layout.photo_item,
                parent, false);
        this.parent = parent;
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        // The position one past the last URI is the add tile, because getItemCount reports one
        // extra row; with three URIs, positions 0 to 2 are photos and position 3 is the tile.
        if (position == myUrl.size()) {
            holder.rl_cancle.setVisibility(View.GONE);
            holder.smp_phone.setImageURI(Uri.parse("res://" + mContext.getPackageName() + "/" + R.drawable.add_photo));
            // With nine photos the tile sits at position 9 and its whole row is hidden, so the add
            // action disappears once nine items are listed.
            if (position == 9) {
                holder.all_view.setVisibility(View.GONE);
            } else {
                holder.all_view.setVisibility(View.VISIBLE);
            }
            holder.smp_phone.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // The sheet can only be closed by choosing an item: the first asks the host to
                    // add a photo, the second opens the voice upload screen directly.
                    new ActionSheetDialog(mContext).builder()

                            .setCancelable(false).setCanceledOnTouchOutside(false)

                            .addSheetItem("选择照片", ActionSheetDialog.SheetItemColor.Blue,
                                    new ActionSheetDialog.OnSheetItemClickListener() {

                                        @Override
                                        public void onClick(int which) {
                                            myadd.add();
                                        }
                                    })
                            .addSheetItem("选择录音", ActionSheetDialog.SheetItemColor.Blue,
                                    new ActionSheetDialog.OnSheetItemClickListener() {

                                        @Override
                                        public void onClick(int which) {
                                            Intent intent = new Intent(mContext, UpVoiceActivity.class);
                                            mContext.startActivity(intent);
                                        }
                                    }).show();
                }
            });

        } else {
            String tmp = myUrl.get(position);
            ImageRequest request;
            int width = 500;
            int height = 500;

            // The request carries a 500 by 500 resize hint, so each tile is decoded near that size
            // rather than at the source's full size.
            request = ImageRequestBuilder
                    .newBuilderWithSource(Uri.parse(tmp))
                    .setResizeOptions(new ResizeOptions(width, height))
                    .build();

            // Passing the holder's old controller lets Fresco reuse it when a recycled row is
            // rebound, instead of building a fresh one each time.
            PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                    .setOldController(holder.smp_phone.getController())
                    .setImageRequest(request)
                    .build();

            holder.smp_phone.setController(controller);
            // Both views are made visible again because a recycled holder may last have shown the
            // add tile, which hid the cancel button and possibly the whole row.
            holder.all_view.setVisibility(View.VISIBLE);
            holder.rl_cancle.setVisibility(View.VISIBLE);
            holder.smp_phone.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Toast.makeText(mContext, "chakan", Toast.LENGTH_SHORT).show();
                }
            });
        }

        // The listener captures position as it was at bind time, so it stays accurate only until
        // the rows are rebound; remove() schedules that rebind.
        holder.rl_cancle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (canclick) {
                    // The data change goes with the removal's announcement, so the list's count
                    // matches it at the next layout; further taps wait 400 ms.
                    notifyItemRemoved(position);
                    myremove.remove(position);
                    canclick = false;
                    Handler h = new Handler();
                    h.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            canclick = true;
                        }
                    }, 400);
                }

            }
        });
    }

    /**
     * Holds the image view, the row container that the add tile hides at nine photos, and the
     * cancel button shown only on photo rows.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView smp_phone;
        private RelativeLayout all_view;
        private RelativeLayout rl_cancle;

        public ViewHolder(View itemView) {
            super(itemView);
            // 得到布局中的控件
            smp_phone = (SimpleDraweeView) itemView
                    .findViewById(R.id.iv_user_img);
            rl_cancle = (RelativeLayout) itemView
                    .findViewById(R.id.rl_cancle);
            all_view = (RelativeLayout) itemView.findViewById(R.id.all_view);
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the add tile, so an empty list still shows one item.
        return myUrl.size() + 1;
    }

    //删除图片时使用
    public void remove(int position) {
        // The position argument is not read; after 500 ms the whole list is rebound and cancel
        // taps are allowed again. The Handler binds to the calling thread's looper, so this must
        // be called from a thread that has one, such as the UI thread.
        try {
            canclick = false;
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                    canclick = true;
                }
            }, 500);

        } catch (Exception e) {
        }
    }

    //添加图片到特定位置
    public void add(String bean, int position) {
        // The list changes first so the item count already matches when the insertion is
        // announced; a position equal to size() appends just before the add tile.
        myUrl.add(position, bean);
        notifyItemInserted(position);
    }


}
