/*
 * Builds a full-width dialog anchored to the bottom of the screen from view_actionsheet. Callers
 * chain items into its content layout and then call show(). builder() must be called first,
 * because it creates the Dialog and the content container that setCancelable,
 * setCanceledOnTouchOutside, addSheetItem and show all use. Each item dismisses the dialog and
 * then reports its 1-based position to its listener.
 */
package com.garlelor.custom;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvarex.bly.R;

/** A bottom sheet of tappable items with a cancel row. */
public class ActionSheetDialog {
    public enum SheetItemColor {
        /**
         * Hex colour strings, parsed with Color.parseColor when an item is added.
         */
        Blue("#037BFF"), Red("#FD4A2E");
        private final String color;

        SheetItemColor(String color) {
            this.color = color;
        }
    }

    public interface OnSheetItemClickListener {
        /**
         * which is the 1-based position of the item, in the order items were added.
         */
        void onClick(int which);
    }

    private final Context context;
    private Dialog dialog;
    private LinearLayout content;

    public ActionSheetDialog(Context context) {
        this.context = context;
    }

    public ActionSheetDialog builder() {
        // Inflated with no parent because the dialog holds it; the window's setLayout call decides
        // its size.
        View view = LayoutInflater.from(context).inflate(R.layout.view_actionsheet, null);
        content = (LinearLayout) view.findViewById(R.id.lLayout_content);
        view.findViewById(R.id.txt_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        // The transparent window background drops the default dialog frame, so only the layout's
        // own background shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        // Called after setContentView, so the sheet spans the screen width and is as tall as its
        // content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public ActionSheetDialog addSheetItem(String name, SheetItemColor color, final OnSheetItemClickListener listener) {
        // Counted before the new item is added, from whatever content already holds. With an empty
        // layout the first item gets 1 and the second gets 2.
        final int which = content.getChildCount() + 1;
        TextView item = (TextView) LayoutInflater.from(context).inflate(R.layout.view_actionsheet_item, content, false);
        item.setText(name);
        // A null colour falls back to Blue.
        item.setTextColor(Color.parseColor((color == null ? SheetItemColor.Blue : color).color));
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet is dismissed before the listener runs, and with a null listener the
                // item only closes the sheet.
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(which);
                }
            }
        });
        content.addView(item);
        return this;
    }

    public void show() {
        dialog.show();
    }
}
