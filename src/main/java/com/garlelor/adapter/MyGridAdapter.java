/*
 * Backs a grid with an array of image urls. Each cell is inflated from grid_item once and then
 * reused, and its image is loaded through SimpleDraweeView. Each time a cell is bound, its
 * mengView overlay is shown or hidden according to the persisted night flag.
 */
package com.garlelor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.callarel.nightmodel.NightModelManager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.elvarex.bly.R;

/** The picture grid of a reveal row: one square image per url, dimmed in night mode. */
public class MyGridAdapter extends BaseAdapter {
    private final String[] urls;
    private final Context mContext;

    public MyGridAdapter(String[] urls, Context context) {
        this.urls = urls;
        mContext = context;
    }

    @Override
    public int getCount() {
        // A null array counts as an empty grid, so getView is never asked for a cell.
        return urls == null ? 0 : urls.length;
    }

    @Override
    public String getItem(int position) {
        return urls[position];
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The parent is passed only so its LayoutParams apply; attachToRoot is false because
            // the AdapterView adds the cell itself.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.grid_item, parent, false);
        }
        ((SimpleDraweeView) convertView.findViewById(R.id.img)).setImageURI(getItem(position));
        // The flag is read on every bind rather than cached, so a recycled cell gets the overlay
        // state that matches the current mode.
        convertView.findViewById(R.id.mengView).setVisibility(
                NightModelManager.getInstance().isCurrentNightModel(mContext) ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
