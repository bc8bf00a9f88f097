/*
 * Draws a tab as an icon above its label, twice per frame: first in a fixed grey, then in the
 * selected colour. The two passes use alphas that add up to 255, so setIconAlpha with a value from
 * 0 to 1 cross-fades between grey and colour. Attributes are read once in the constructor, and
 * onDraw fits a square icon into the height left above the text.
 */
package com.garlelor.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.elvarex.bly.R;

/**
 * A tab: an icon over a text (android:src, android:text, android:textSize), drawn grey and
 * cross-faded into the selected colour (android:textColor) by setIconAlpha.
 */
public class ChangeColorIconWithText extends View {
    private static final int NORMAL = 0xFF999999;
    private Drawable icon;
    private String text;
    private int color = 0xFFE8453C;
    /**
     * Fraction of the selected colour shown: 0 is all grey and 1 is fully coloured; it stays 0
     * until setIconAlpha is called.
     */
    private float alpha;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect textBound = new Rect();

    public ChangeColorIconWithText(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ChangeColorIconWithText);
        icon = a.getDrawable(R.styleable.ChangeColorIconWithText_android_src);
        text = a.getString(R.styleable.ChangeColorIconWithText_android_text);
        color = a.getColor(R.styleable.ChangeColorIconWithText_android_textColor, color);
        paint.setTextSize(a.getDimension(R.styleable.ChangeColorIconWithText_android_textSize,
                12 * getResources().getDisplayMetrics().scaledDensity));
        a.recycle();
        if (icon != null) {
            // Mutated so that the colour filter and alpha set in onDraw do not change other
            // drawables loaded from the same resource.
            icon = icon.mutate();
        }
        if (text == null) {
            text = "";
        }
    }

    public void setIconAlpha(float alpha) {
        this.alpha = alpha;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.getTextBounds(text, 0, text.length(), textBound);
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        // Height left for the icon once the text line is taken off.
        int h = getHeight() - getPaddingTop() - getPaddingBottom() - textBound.height();
        // The icon is a square of 4/5 of the smaller side, clamped at 0 so that large padding
        // cannot give negative bounds. For example, w=100 and h=60 gives size 48.
        int size = Math.max(0, Math.min(w, h) * 4 / 5);
        int left = (getWidth() - size) / 2, top = getPaddingTop() + (h - size) / 2;
        // Rounded up, so alpha 0.5 gives 128 for the colour pass and 127 for the grey pass, and
        // any alpha above zero shows at least a trace of colour.
        int selectedAlpha = (int) Math.ceil(255 * alpha);
        // The label is centred horizontally, with its baseline one text-height plus 2px below the
        // icon's bottom edge.
        float tx = (getWidth() - paint.measureText(text)) / 2, ty = top + size + textBound.height() + 2;
        for (int i = 0; i < 2; i++) {
            int c = i == 0 ? NORMAL : color, al = i == 0 ? 255 - selectedAlpha : selectedAlpha;
            if (icon != null) {
                icon.setBounds(left, top, left + size, top + size);
                icon.setColorFilter(c, PorterDuff.Mode.SRC_IN);
                icon.setAlpha(al);
                icon.draw(canvas);
            }
            paint.setColor(c);
            paint.setAlpha(al);
            canvas.drawText(text, tx, ty, paint);
        }
    }
}
