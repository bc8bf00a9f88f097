/*
 * Binds a list of CommentBean objects to rows showing the author, avatar, text and time, plus a
 * quoted parent comment when one exists. getView inflates a row only when none is recycled, keeps
 * its views in a holder stored as the view's tag, and reuses that holder later. Each bind also
 * shows or hides a dimming overlay according to the current night mode, and sends row taps to the
 * Callback given at construction.
 */
package com.garlelor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.callarel.nightmodel.NightModelManager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.elvarex.bly.R;
import com.garlelor.model.CommentBean;

import java.util.ArrayList;

public class CommnetAdapter extends BaseAdapter {
    /**
     * The caller's list is kept by reference, not copied, so later changes to it show up on the
     * next rebind.
     */
    private ArrayList<CommentBean> mdata;
    Context mContext;
    private LayoutInflater mLayoutInflater;
    Callback callBack;

    public CommnetAdapter(ArrayList<CommentBean> data, Context context, Callback callBack) {
        mLayoutInflater = LayoutInflater.from(context);
        mdata = data;
        mContext = context;
        this.callBack = callBack;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the adapter view never asks getItem or getView for a
        // position.
        return mdata == null ? 0 : mdata.size();
    }

    @Override
    public CommentBean getItem(int position) {
        return mdata.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MyGridViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new MyGridViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.comment_layout, parent, false);
            viewHolder.iv_user_img = (SimpleDraweeView) convertView.findViewById(R.id.iv_user_img);
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.tv_comment = (TextView) convertView.findViewById(R.id.tv_comment);
            viewHolder.tv_subname = (TextView) convertView.findViewById(R.id.tv_subname);
            viewHolder.tv_subcomment = (TextView) convertView.findViewById(R.id.tv_subcomment);
            viewHolder.sub_commmet = (LinearLayout) convertView.findViewById(R.id.sub_commmet);
            viewHolder.allLayout = (LinearLayout) convertView.findViewById(R.id.allLayout);
            viewHolder.mengView = (SimpleDraweeView) convertView.findViewById(R.id.mengView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MyGridViewHolder) convertView.getTag();
        }
        final CommentBean tmp = mdata.get(position);
        viewHolder.tv_name.setText(tmp.getNickName());
        viewHolder.iv_user_img.setImageURI(tmp.getHeadImg());
        viewHolder.tv_comment.setText(tmp.getContent());
        viewHolder.tv_time.setText(tmp.getCommentsTime());
        // A parent id of -1 means the comment has no parent, so the quote block is hidden.
        // getParentComment is dereferenced for every row, so it must not return null.
        if (tmp.getParentComment().getId() != -1) {
            viewHolder.sub_commmet.setVisibility(View.VISIBLE);
            viewHolder.tv_subname.setText(tmp.getParentComment().getNickName());
            viewHolder.tv_subcomment.setText(tmp.getParentComment().getContent());
        } else {
            // GONE is set explicitly because a recycled row may still be showing the quote of the
            // comment it held before.
            viewHolder.sub_commmet.setVisibility(View.GONE);
        }
        // Night mode is read on every bind, so rows bound after a mode switch get the new overlay
        // state.
        if (NightModelManager.getInstance().isCurrentNightModel(mContext)) {
            viewHolder.mengView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.mengView.setVisibility(View.GONE);
        }
        // A new listener is set on every bind, so a recycled row reports the position it shows now
        // rather than the one it was created for.
        viewHolder.allLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is read from the list again when the tap happens, instead of reusing
                // the tmp captured at bind time.
                CommentBean tmp = mdata.get(position);
                callBack.click(tmp, position);
            }
        });
        return convertView;
    }

    private class MyGridViewHolder {
        LinearLayout allLayout;
        SimpleDraweeView iv_user_img, mengView;
        TextView tv_name, tv_time, tv_comment, tv_subname, tv_subcomment;
        LinearLayout sub_commmet;
    }

    /**
     * Gets the tapped comment and its position.
     */
    public interface Callback {
        void click(CommentBean comm, int position);
    }
}
