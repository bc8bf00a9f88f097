/*
 * add2Window lays this view over an activity's content. When a view breaks, it snapshots the view
 * into a bitmap, draws a zigzag crack across the snapshot, hides the real view and runs a
 * one-second animation. Each frame draws the left and right halves of the snapshot at the view's
 * window position, moving apart, tilting, falling and fading. When the animation ends the snapshot
 * is dropped and nothing more is drawn.
 */
package com.garlelor.broken_lib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

/**
 * A see-through layer over an activity's window. It draws a broken view as two halves, split along
 * a crack, that fall and fade away.
 */
public class BrokenView extends View {
    private Bitmap shot;
    /**
     * Window coordinates of the snapshot's top-left corner, from getLocationInWindow; onDraw
     * translates to this point.
     */
    private int[] at = new int[2];
    /**
     * Animation fraction from 0 to 1; it drives the sideways offset, the fall, the tilt and the
     * fade.
     */
    private float progress;
    private Paint alphaPaint = new Paint();

    public BrokenView(Activity activity) {
        super(activity);
    }

    public static BrokenView add2Window(Activity activity) {
        BrokenView view = new BrokenView(activity);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(view,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    void breakAway(final View v, Paint crackPaint) {
        // createBitmap rejects a zero width or height, so a view that has not been laid out is
        // only hidden.
        if (v.getWidth() > 0 && v.getHeight() > 0) {
            shot = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(shot);
            v.draw(c);
            float w = v.getWidth(), h = v.getHeight();
            // The crack runs from the top centre to (0.4w, h/3), then to (0.6w, 2h/3), then to the
            // bottom centre. drawLines takes point pairs, which is why each joint appears twice.
            // For a 100x90 view the points are (50,0), (40,30), (60,60), (50,90).
            c.drawLines(new float[]{w / 2, 0, w * 0.4f, h / 3, w * 0.4f, h / 3, w * 0.6f, h * 2 / 3, w * 0.6f, h * 2 / 3, w / 2, h}, crackPaint);
            v.getLocationInWindow(at);
        }
        v.setVisibility(View.GONE);
        ValueAnimator anim = ValueAnimator.ofFloat(0, 1).setDuration(1000);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                progress = (Float) a.getAnimatedValue();
                invalidate();
            }
        });
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator a) {
                shot = null;
                invalidate();
            }
        });
        anim.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (shot == null) {
            return;
        }
        int half = shot.getWidth() / 2;
        // The fall grows with the square of progress, so the halves speed up. At progress 0.5 they
        // have fallen a quarter of this view's height, and at the end the full height.
        float fall = progress * progress * getHeight();
        // Alpha goes from 255 at the start to 0 at the end.
        alphaPaint.setAlpha((int) (255 * (1 - progress)));
        for (int side = 0; side < 2; side++) {
            canvas.save();
            // The left half moves left and the right half moves right, by up to half the snapshot
            // width at the end.
            canvas.translate(at[0] + (side == 0 ? -1 : 1) * progress * half, at[1] + fall);
            // Both halves turn about the snapshot's centre, up to -30 degrees for the left half
            // and +30 degrees for the right.
            canvas.rotate((side == 0 ? -30 : 30) * progress, half, shot.getHeight() / 2f);
            // The clip picks the left or the right half of the bitmap for this pass.
            canvas.clipRect(side * half, 0, half + side * half, shot.getHeight());
            canvas.drawBitmap(shot, 0, 0, alphaPaint);
            canvas.restore();
        }
    }
}
