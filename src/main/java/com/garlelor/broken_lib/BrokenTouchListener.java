/*
 * Pairs a BrokenView with the paint used for the crack lines. A Builder supplies both, falling
 * back to a plain Paint, and broken(v) passes the view and the paint to the BrokenView's break
 * animation.
 */
package com.garlelor.broken_lib;

import android.graphics.Paint;
import android.view.View;

/** Breaks views away on a BrokenView, drawing the crack with the given paint. */
public class BrokenTouchListener {
    private BrokenView brokenView;
    private Paint paint;

    /**
     * Private, so instances come only from Builder.build().
     */
    private BrokenTouchListener(Builder builder) {
        brokenView = builder.brokenView;
        paint = builder.paint;
    }

    public void broken(View v) {
        brokenView.breakAway(v, paint);
    }

    public static class Builder {
        private BrokenView brokenView;
        /**
         * Used as the crack paint when setPaint is never called.
         */
        private Paint paint = new Paint();

        public Builder(BrokenView brokenView) {
            this.brokenView = brokenView;
        }

        public Builder setPaint(Paint paint) {
            this.paint = paint;
            return this;
        }

        public BrokenTouchListener build() {
            return new BrokenTouchListener(this);
        }
    }
}
