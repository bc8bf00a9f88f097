// Stand-in for SweetSheet (library not served): a bottom menu in the given RelativeLayout listing the
// MenuEntity titles; a tap goes to the listener, and the menu closes when it returns true.
package com.mingle.sweetpick;

import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mingle.entity.MenuEntity;

import java.util.List;

public class SweetSheet {
    public interface OnMenuItemClickListener {
        boolean onItemClick(int position, MenuEntity menuEntity);
    }

    private final RelativeLayout parent;
    private final ScrollView sheet;
    private final LinearLayout list;
    private OnMenuItemClickListener listener;

    public SweetSheet(RelativeLayout parent) {
        this.parent = parent;
        sheet = new ScrollView(parent.getContext());
        sheet.setBackgroundColor(Color.WHITE);
        list = new LinearLayout(parent.getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        sheet.addView(list);
    }

    public void setMenuList(List<MenuEntity> menus) {
        list.removeAllViews();
        for (int i = 0; i < menus.size(); i++) {
            final int position = i;
            final MenuEntity menu = menus.get(i);
            TextView item = new TextView(parent.getContext());
            item.setText(menu.title);
            item.setTextColor(Color.BLACK);
            item.setPadding(40, 16, 40, 16);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null && listener.onItemClick(position, menu)) {
                        dismiss();
                    }
                }
            });
            list.addView(item);
        }
    }

    /**
     * This stub ignores the delegate, whereas the real SweetSheet lays its menu out through the
     * delegate it is given.
     */
    public void setDelegate(RecyclerViewDelegate delegate) {
    }

    /**
     * The effect is ignored here, so nothing behind the sheet is blurred, unlike the real
     * SweetSheet, which applies the given BlurEffect to the background.
     */
    public void setBackgroundEffect(BlurEffect effect) {
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.listener = listener;
    }

    public void toggle() {
        if (sheet.getParent() != null) {
            dismiss();
        } else {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, parent.getHeight() / 2);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            parent.addView(sheet, lp);
        }
    }

    public void dismiss() {
        parent.removeView(sheet);
    }
}
