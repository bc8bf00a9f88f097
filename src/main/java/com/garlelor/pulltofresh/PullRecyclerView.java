/*
 * Supplies a RecyclerView as the pull content and exposes its layout manager, adapter and
 * scroll-to-top through the wrapper.
 */
package com.garlelor.pulltofresh;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/** A RecyclerView with pull-down refresh and pull-up load-more. */
public class PullRecyclerView extends PullBaseView<RecyclerView> {
    public PullRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected RecyclerView createContentView(Context context, AttributeSet attrs) {
        // The RecyclerView is created without the XML attributes, so those attributes stay on the
        // wrapper.
        return new RecyclerView(context);
    }

    @Override
    protected boolean isReadyForPullDown() {
        // When the list cannot scroll up any further, its first row is at the top, and a downward
        // pull may start.
        return !mContentView.canScrollVertically(-1);
    }

    @Override
    protected boolean isReadyForPullUp() {
        return !mContentView.canScrollVertically(1);
    }

    public void setLayoutManager(RecyclerView.LayoutManager layout) {
        mContentView.setLayoutManager(layout);
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        mContentView.setAdapter(adapter);
    }

    public void scrollToTop() {
        mContentView.scrollToPosition(0);
    }
}
