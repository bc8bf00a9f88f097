/*
 * Shows each image URL as a full-width row and adds up the scaled row heights so that a container
 * can size itself to the content. Glide loads each URL as a bitmap into a target kept in the row's
 * holder. When the bitmap arrives, the ImageView is resized to screen width. The first time a
 * position loads, its height plus 10 is added to mHeight, and the new total is posted on the
 * default EventBus as an Integer. getHeight returns the running total, which grows as loads
 * finish, and a dimming overlay follows the current night mode.
 */
package com.garlelor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.callarel.nightmodel.NightModelManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.elvarex.bly.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class DataAdapter extends BaseAdapter {
    private static final String TAG="DataAdapter";
    private int mHeight = 0;
    private int screenWidth = 0;
    /**
     * Holds the positions whose height is already counted in mHeight, so a row that is bound again
     * is not counted twice.
     */
    private ArrayList<Integer> heightList = new ArrayList<Integer>();
    private String[] mUrls;
    Context mContext;
    private LayoutInflater mLayoutInflater;

    public DataAdapter(String[] urls, Context context, int screenWidth) {
        mLayoutInflater = LayoutInflater.from(context);
        mUrls = urls;
        mContext = context;
        this.screenWidth = screenWidth;
        heightList.removeAll(heightList);
        mHeight = 0;
    }

    @Override
    public int getCount() {
        // A null URL array counts as zero rows.
        return mUrls == null ? 0 : mUrls.length;
    }

    @Override
    public String getItem(int position) {
        return mUrls[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public int getHeight() {
        return mHeight;
    }

    private void setScreenWidth(int screenWidth) {

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final MyGridViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new MyGridViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.content_detail_img_item, parent, false);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.my_image_view);
            viewHolder.mengView = convertView.findViewById(R.id.mengView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MyGridViewHolder) convertView.getTag();
        }
        String url = getItem(position);

        // The load is asynchronous. A recycled row's earlier load is cleared first, so only the
        // load for the position it shows now writes into it.
        if (viewHolder.target != null) {
            Glide.clear(viewHolder.target);
        }
        viewHolder.target = Glide.with(mContext).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {

            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                viewHolder.imageView.setImageBitmap(resource);
                for (int i = 0; i < heightList.size(); i++) {
                    Log.e("TTTT", "值: " + heightList.get(i).toString());
                }

                // contains(position) boxes the int, so it matches the stored Integers by value.
                if (!heightList.contains(position)) {
                    // The image is scaled to the screen width, plus 10 for row spacing. Example:
                    // screenWidth 1080 and an 800x600 bitmap give 1080*600/800 = 810, so 820 is added.
                    // Multiplying before dividing keeps integer precision.
                    mHeight += ((screenWidth * (resource.getHeight())) / (resource.getWidth())+10);
                    heightList.add(position);
                    Log.e("TTTT", "add: " + position);
                    // Subscribers get the whole running total, not just this row's share, e.g. 820
                    // after the first 800x600 image and more after each later one.
                    EventBus.getDefault().post(mHeight);
                }
                // The row is sized on every load, as a recycled row may hold another image's size.
                ViewGroup.LayoutParams para = viewHolder.imageView
                        .getLayoutParams();
                // Uses the same scale as the total but without the 10 of spacing, e.g. 810 for an
                // 800x600 bitmap on a 1080-wide screen.
                para.height = ((screenWidth * (resource.getHeight())) / (resource.getWidth()));
                para.width = screenWidth;
                viewHolder.imageView.setLayoutParams(para);
                Log.d("TTTT","layout height0: "+para.height);
                Log.d("TTTT","layout width0: "+para.width);
                viewHolder.imageView.setMaxHeight(resource.getHeight());

            }


        });

        // Night mode is checked on every bind, so rebinding after a switch updates the overlay.
        if (NightModelManager.getInstance().isCurrentNightModel(mContext)){
            viewHolder.mengView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.mengView.setVisibility(View.GONE);
        }
        return convertView;
    }

    private class MyGridViewHolder {
        ImageView imageView;
        View mengView;
        /**
         * Holds the pending Glide request for this row, so that rebinding can cancel it.
         */
        SimpleTarget<Bitmap> target;
    }

}
