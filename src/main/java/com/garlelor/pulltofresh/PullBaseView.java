/*
 * Lays out a header bar above and a footer bar below the content view, outside the group's own
 * bounds, and reveals them by scrolling the whole group. onInterceptTouchEvent records the down
 * point and uses startPull to take the gesture once it passes the touch slop in a direction the
 * subclass reports as ready. onTouchEvent then drags at half the finger distance and, on release,
 * either starts a refresh or springs back. The single mState field links these steps: only IDLE
 * accepts a new pull, and REFRESHING lasts until onHeaderRefreshComplete or
 * onFooterRefreshComplete resets it.
 */
package com.garlelor.pulltofresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A view with a header above and a footer below its content. Pulling down past the header when the
 * content is at its top refreshes the header; pulling up past the footer when the content is at its
 * end refreshes the footer. Each stays shown until its onXxxRefreshComplete().
 */
public abstract class PullBaseView<T extends View> extends ViewGroup {
    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(PullBaseView view);
    }

    public interface OnFooterRefreshListener {
        void onFooterRefresh(PullBaseView view);
    }

    /**
     * mState is IDLE when nothing is pulled, PULL_DOWN or PULL_UP while dragging, and REFRESHING
     * from release until a complete call.
     */
    private static final int IDLE = 0, PULL_DOWN = 1, PULL_UP = 2, REFRESHING = 3;
    protected T mContentView;
    private final TextView mHeader, mFooter;
    private final int mBarHeight, mTouchSlop;
    private int mState = IDLE;
    private float mDownY;
    private OnHeaderRefreshListener mHeaderListener;
    private OnFooterRefreshListener mFooterListener;

    public PullBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The bar height is 50 dp in pixels; at density 2 that is 100 px, and the pull is ready
        // for release once the scroll reaches it.
        mBarHeight = (int) (50 * getResources().getDisplayMetrics().density);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeader = bar(context);
        // createContentView runs inside this base constructor, before any subclass field is set,
        // so an override must not depend on its own fields.
        mContentView = createContentView(context, attrs);
        addView(mContentView);
        mFooter = bar(context);
        setHeader("下拉刷新");
        setFooter("上拉加载更多");
    }

    private TextView bar(Context context) {
        TextView bar = new TextView(context);
        bar.setGravity(Gravity.CENTER);
        bar.setTextColor(0xFF999999);
        addView(bar);
        return bar;
    }

    protected abstract T createContentView(Context context, AttributeSet attrs);

    /** The content shows its first row at the top. */
    protected abstract boolean isReadyForPullDown();

    /** The content shows its last row at the bottom. */
    protected abstract boolean isReadyForPullUp();

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
        mHeaderListener = listener;
    }

    public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
        mFooterListener = listener;
    }

    private void setHeader(String text) {
        mHeader.setText(text);
    }

    private void setFooter(String text) {
        mFooter.setText(text);
    }

    /** Shows the refreshing header and raises onHeaderRefresh once. */
    public void showFreshAnim() {
        mState = REFRESHING;
        // A negative scroll of one bar height brings the header, which is laid out above the top
        // edge, fully into view.
        scrollTo(0, -mBarHeight);
        setHeader("正在刷新...");
        if (mHeaderListener != null) {
            mHeaderListener.onHeaderRefresh(this);
        }
    }

    public void onHeaderRefreshComplete() {
        setHeader("下拉刷新");
        reset();
    }

    public void onFooterRefreshComplete() {
        setFooter("上拉加载更多");
        reset();
    }

    private void reset() {
        mState = IDLE;
        // Scrolling back to 0 hides both bars again, because they sit outside the content's 0..h
        // area.
        scrollTo(0, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mContentView.measure(widthMeasureSpec, heightMeasureSpec);
        int w = resolveSize(mContentView.getMeasuredWidth(), widthMeasureSpec);
        int h = resolveSize(mContentView.getMeasuredHeight(), heightMeasureSpec);
        // Both bars get the group's width and exactly one bar height, whatever the content asked
        // for.
        int bar = MeasureSpec.makeMeasureSpec(mBarHeight, MeasureSpec.EXACTLY);
        mHeader.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), bar);
        mFooter.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), bar);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = r - l, h = b - t;
        // The header occupies -mBarHeight..0 and the footer h..h+mBarHeight, so both are visible
        // only while the group is scrolled.
        mHeader.layout(0, -mBarHeight, w, 0);
        mContentView.layout(0, 0, w, h);
        mFooter.layout(0, h, w, h + mBarHeight);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // The down point is recorded here even when a child consumes the DOWN, so later MOVE
        // events can measure how far the finger has travelled.
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = e.getY();
            return false;
        }
        return e.getActionMasked() == MotionEvent.ACTION_MOVE && startPull(e.getY() - mDownY);
    }

    private boolean startPull(float dy) {
        // Outside IDLE, including while refreshing, no new pull starts; the same happens while the
        // move is still within the touch slop.
        if (mState != IDLE || Math.abs(dy) < mTouchSlop) {
            return false;
        }
        // Each direction needs its listener set, which is why PULL_UP can only be reached once a
        // footer listener exists.
        if (dy > 0 && mHeaderListener != null && isReadyForPullDown()) {
            mState = PULL_DOWN;
        } else if (dy < 0 && mFooterListener != null && isReadyForPullUp()) {
            mState = PULL_UP;
        }
        return mState != IDLE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // dy is measured from the recorded down point; a downward move gives a positive value.
        float dy = e.getY() - mDownY;
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = e.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                startPull(dy);
                if (mState == PULL_DOWN) {
                    // The scroll follows half the finger distance: a 240 px drag scrolls by -120,
                    // which passes a 100 px bar and switches the header to its release text.
                    scrollTo(0, -(int) Math.max(0, dy / 2));
                    setHeader(-getScrollY() >= mBarHeight ? "释放立即刷新" : "下拉刷新");
                } else if (mState == PULL_UP) {
                    scrollTo(0, (int) Math.max(0, -dy / 2));
                    setFooter(getScrollY() >= mBarHeight ? "释放加载更多" : "上拉加载更多");
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Releasing past one bar height starts a refresh; releasing short of it springs
                // back through reset.
                if (mState == PULL_DOWN && -getScrollY() >= mBarHeight) {
                    showFreshAnim();
                } else if (mState == PULL_UP && getScrollY() >= mBarHeight) {
                    mState = REFRESHING;
                    scrollTo(0, mBarHeight);
                    setFooter("正在加载...");
                    // The footer listener cannot be null at this point, because startPull only
                    // sets PULL_UP when a footer listener is present.
                    mFooterListener.onFooterRefresh(this);
                } else if (mState != REFRESHING) {
                    reset();
                }
                return true;
        }
        return true;
    }
}
