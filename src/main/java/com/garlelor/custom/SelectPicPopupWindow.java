/*
 * Inflates select_pic_popwindow as a full-width, wrap-height popup. The take-photo and pick-photo
 * buttons share the caller's listener, which tells them apart by view id, while cancel only
 * dismisses. release() closes the window and then detaches its content view.
 */
package com.garlelor.custom;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.elvarex.bly.R;

/** The bottom menu for choosing a head picture: take a photo or pick one. */
public class SelectPicPopupWindow extends PopupWindow {
    public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
        super(LayoutInflater.from(context).inflate(R.layout.select_pic_popwindow, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View view = getContentView();
        view.findViewById(R.id.btn_take_photo).setOnClickListener(itemsOnClick);
        view.findViewById(R.id.btn_pick_photo).setOnClickListener(itemsOnClick);
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // A background drawable set together with setOutsideTouchable lets a touch outside the
        // popup dismiss it.
        setBackgroundDrawable(new ColorDrawable(0x80000000));
        setOutsideTouchable(true);
    }

    /** Closes the window if still shown and drops its listeners. */
    public void release() {
        if (isShowing()) {
            dismiss();
        }
        // Done after the dismiss, once the window is no longer on screen.
        setContentView(null);
    }
}
