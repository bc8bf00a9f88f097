/*
 * Draws an on/off switch as a pill-shaped track with a round thumb. Tapping it flips the checked
 * state through CompoundButton.
 */
package com.garlelor.switchbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/** An iOS-like on/off switch: a rounded track with a round thumb; a tap toggles it. */
public class SwitchButton extends CompoundButton {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The view must be clickable for taps to reach CompoundButton's performClick, which
        // toggles the checked state and triggers a redraw.
        setClickable(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float d = getResources().getDisplayMetrics().density;
        // The default size is 48 x 28 dp; resolveSize keeps an exact size or a smaller at-most
        // limit from the parent.
        setMeasuredDimension(resolveSize((int) (48 * d), widthMeasureSpec), resolveSize((int) (28 * d), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight(), r = h / 2;
        rect.set(0, 0, w, h);
        paint.setColor(isChecked() ? 0xFFFF8A00 : 0xFFDDDDDD);
        canvas.drawRoundRect(rect, r, r, paint);
        paint.setColor(Color.WHITE);
        // With r equal to half the height, the thumb sits at the left end when off and at the
        // right end when on, inset 2 px from the track edge.
        canvas.drawCircle(isChecked() ? w - r : r, r, r - 2, paint);
    }
}
