/*
 * Decodes a drawable at its file pixel size into srcBmp, then keeps in bmp a copy resized to the
 * requested size, or srcBmp itself when sizes match. rotate replaces bmp with a rotated copy, and
 * recycle frees both bitmaps.
 */
package com.game.good.canfield;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

/*
 * Bitmap loaded from a drawable: srcBmp at its pixel size, bmp at the drawn size
 */
public class BasicBitmap {
    public Bitmap srcBmp;
    public Bitmap bmp;
    public int baseWidth;
    public int baseHeight;
    public int width;
    public int height;

    public BasicBitmap(Main main, int resId, float rateX, float rateY) {
        this(main, resId, rateX, rateY, false);
    }

    public BasicBitmap(Main main, int resId, float rateX, float rateY, boolean filter) {
        load(main, resId);
        // Rates scale the base size and are truncated, e.g. 100 px at 0.75 gives 75.
        scale((int)(baseWidth * rateX), (int)(baseHeight * rateY), filter);
    }

    public BasicBitmap(Main main, int resId, int newWidth, int newHeight) {
        load(main, resId);
        scale(newWidth, newHeight, true);
    }

    void load(Main main, int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Without this, decoding would scale by screen density and base sizes would differ from
        // the file.
        options.inScaled = false;
        srcBmp = BitmapFactory.decodeResource(main.getResources(), resId, options);
        baseWidth = srcBmp.getWidth();
        baseHeight = srcBmp.getHeight();
    }

    void scale(int newWidth, int newHeight, boolean filter) {
        // Clamped to at least 1 because createScaledBitmap rejects zero sizes.
        width = Math.max(newWidth, 1);
        height = Math.max(newHeight, 1);
        if (width == baseWidth && height == baseHeight) {
            bmp = srcBmp;
        } else {
            bmp = Bitmap.createScaledBitmap(srcBmp, width, height, filter);
        }
    }

    public void rotate(int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
        // bmp may alias srcBmp, which must stay usable.
        if (bmp != srcBmp) {
            bmp.recycle();
        }
        bmp = rotated;
        // A 90-degree turn swaps width and height.
        width = bmp.getWidth();
        height = bmp.getHeight();
    }

    public void recycle() {
        if (bmp != null && !bmp.isRecycled()) {
            bmp.recycle();
        }
        // When bmp aliased srcBmp, the isRecycled check skips a second recycle.
        if (srcBmp != null && !srcBmp.isRecycled()) {
            srcBmp.recycle();
        }
    }
}
