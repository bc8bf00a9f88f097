// Stand-in for DanmakuFlameMaster's DanmakuView (a renderer, not rebuilt): a plain view that lists the
// added danmakus as still text rows and hands a tapped one to the OnDanmakuClickListener.
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Collections;

import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;

public class DanmakuView extends LinearLayout implements IDanmakuView {
    private OnDanmakuClickListener listener;

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnDanmakuClickListener(OnDanmakuClickListener listener) {
        this.listener = listener;
    }

    public void addDanmaku(final BaseDanmaku danmaku) {
        TextView tv = new TextView(getContext());
        tv.setText(danmaku.text);
        tv.setTextColor(danmaku.textColor);
        if (danmaku.borderColor != 0) {
            GradientDrawable border = new GradientDrawable();
            border.setStroke(2, danmaku.borderColor);
            tv.setBackground(border);
        }
        tv.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDanmakuClick(danmaku);
                    listener.onDanmakuClick(() -> Collections.singletonList(danmaku).iterator());
                }
            }
        });
        addView(tv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(INVISIBLE);
    }

    /**
     * resume and pause do nothing in this stub, whereas DanmakuFlameMaster's view restarts and
     * halts its scrolling playback.
     */
    public void resume() {
    }

    public void pause() {
    }

    /**
     * Here release only drops the rows, while the real view also stops its drawing.
     */
    public void release() {
        removeAllViews();
    }
}
