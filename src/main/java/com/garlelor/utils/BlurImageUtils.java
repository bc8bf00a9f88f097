package com.garlelor.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/** A box blur (three passes each way) of a bitmap, for the voice card's background. */
public class BlurImageUtils {
    /**
     * A radius of 10 gives a 21-pixel window. Three passes each way approximate a smoother blur.
     */
    private static final int RADIUS = 10, ITERATIONS = 3;

    public static Drawable BoxBlurFilter(Bitmap bmp) {
        int w = bmp.getWidth(), h = bmp.getHeight();
        int[] in = new int[w * h], out = new int[w * h];
        bmp.getPixels(in, 0, w, 0, 0, w, h);
        for (int i = 0; i < ITERATIONS; i++) {
            // Each blur writes its result transposed. The second call, with the sizes swapped,
            // blurs the columns and transposes back, so the result is in `in` again.
            blur(in, out, w, h);
            blur(out, in, h, w);
        }
        return new BitmapDrawable(Bitmap.createBitmap(in, w, h, Bitmap.Config.ARGB_8888));
    }

    /** Blurs each row of in (w x h) and writes the result transposed into out (h x w). */
    private static void blur(int[] in, int[] out, int w, int h) {
        int d = 2 * RADIUS + 1;
        for (int y = 0; y < h; y++) {
            int row = y * w;
            int[] sum = new int[4];
            for (int i = -RADIUS; i <= RADIUS; i++) {
                // Edges repeat the border pixel. The first window holds pixel 0 eleven times, then
                // pixels 1 to 10.
                add(sum, in[row + Math.min(Math.max(i, 0), w - 1)], 1);
            }
            for (int x = 0; x < w; x++) {
                // Integer division truncates. A channel sum is at most 21 * 255 = 5355, so it fits
                // easily.
                out[x * h + y] = (sum[0] / d) << 24 | (sum[1] / d) << 16 | (sum[2] / d) << 8 | sum[3] / d;
                // The window slides one pixel: the next pixel on the right enters and the leftmost
                // one leaves.
                add(sum, in[row + Math.min(x + RADIUS + 1, w - 1)], 1);
                add(sum, in[row + Math.max(x - RADIUS, 0)], -1);
            }
        }
    }

    private static void add(int[] sum, int p, int sign) {
        sum[0] += sign * (p >>> 24);
        sum[1] += sign * (p >> 16 & 0xff);
        sum[2] += sign * (p >> 8 & 0xff);
        sum[3] += sign * (p & 0xff);
    }
}
