/*
 * Inflates share_popwindow as a full-width, focusable bottom popup. All five action rows call the
 * caller's listener, which tells them apart by view id, and cancel dismisses directly. The collect
 * and follow labels come from the isCollect and isAttention flags passed at construction and are
 * not changed afterwards.
 */
package com.garlelor.custom;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elvarex.bly.R;

/** The detail page's bottom menu: share, collect, follow the author, report. */
public class SharePopWindow extends PopupWindow {
    public SharePopWindow(Activity context, View.OnClickListener itemsOnClick, boolean isCollect, boolean isAttention) {
        super(LayoutInflater.from(context).inflate(R.layout.share_popwindow, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View view = getContentView();
        // The five rows share one listener, so the caller has to switch on the view id to know
        // which row was tapped.
        for (int id : new int[]{R.id.rl_pyq, R.id.rl_wxhy, R.id.rl_scwz, R.id.rl_gzzz, R.id.rl_jb}) {
            view.findViewById(id).setOnClickListener(itemsOnClick);
        }
        ((TextView) view.findViewById(R.id.rl_scwz)).setText(isCollect ? "已收藏" : "收藏文章");
        ((TextView) view.findViewById(R.id.rl_gzzz)).setText(isAttention ? "已关注" : "关注作者");
        // Cancel is handled here and never reaches the caller's listener.
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Together with setOutsideTouchable, this background lets a touch outside the popup close
        // it.
        setBackgroundDrawable(new ColorDrawable(0x80000000));
        setOutsideTouchable(true);
    }
}
