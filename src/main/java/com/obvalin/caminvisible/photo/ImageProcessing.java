/*
 * Holds one set of adjustments fixed at construction: brightness, saturation, hue filter, contrast
 * and flip. createBmp draws a bitmap through the colour matrix and flip into a new ARGB_8888
 * bitmap, and createBitmap turns that into JPEG bytes. createTwoBitmap blends two bitmaps into
 * JPEG. The no-argument constructor leaves every setting 0, which means no flip and a colour
 * matrix equal to the identity.
 */
package com.obvalin.caminvisible.photo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.ByteArrayOutputStream;

/** Draws the pictures that FilterView and PhotoView show into new bitmaps and JPEG bytes. */
public class ImageProcessing {
    private float brightness, saturation, filter;
    private int contrast, flip;

    public ImageProcessing() {
    }

    public ImageProcessing(float brightness, float saturation, float filter, int contrast, int flip) {
        this.brightness = brightness;
        this.saturation = saturation;
        this.filter = filter;
        this.contrast = contrast;
        this.flip = flip;
    }

    /** The bitmap with the colour matrix and flip of FilterView.onDraw. */
    public Bitmap createBmp(Bitmap bitmap) {
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Matrix matrix = new Matrix();
        // flip 1 mirrors top to bottom and 2 left to right; any other value draws the bitmap
        // unchanged. The translate moves the mirrored image back into place, so y becomes height -
        // y.
        if (flip == 1) {
            matrix.postScale(1, -1);
            matrix.postTranslate(0, bitmap.getHeight());
        } else if (flip == 2) {
            matrix.postScale(-1, 1);
            matrix.postTranslate(bitmap.getWidth(), 0);
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setFilterBitmap(true);
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix()));
        new Canvas(result).drawBitmap(bitmap, matrix, paint);
        return result;
    }

    public byte[] createBitmap(Bitmap bitmap) {
        return toJpeg(createBmp(bitmap));
    }

    /** The second bitmap drawn over the first, stretched to its size, at the given alpha. */
    public byte[] createTwoBitmap(Bitmap first, Bitmap second, int alpha) {
        Bitmap result = Bitmap.createBitmap(first.getWidth(), first.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(first, 0, 0, null);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        // Paint alpha runs from 0 to 255. At 0 only the first bitmap shows; at 255 the second
        // covers it where its own pixels are opaque.
        paint.setAlpha(alpha);
        canvas.drawBitmap(second, null, new Rect(0, 0, first.getWidth(), first.getHeight()), paint);
        return toJpeg(result);
    }

    private byte[] toJpeg(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // JPEG keeps no alpha channel, so transparent areas are lost in these bytes.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        return stream.toByteArray();
    }

    /** FilterView's brightness, contrast, saturation and hue matrices, concatenated in its order. */
    private ColorMatrix colorMatrix() {
        float b = brightness;
        // Brightness adds b to R, G and B on the 0..255 scale: b = 20 turns 100 into 120.
        ColorMatrix matrix = new ColorMatrix(new float[]{1, 0, 0, 0, b, 0, 1, 0, 0, b, 0, 0, 1, 0, b, 0, 0, 0, 1, 0});
        // Contrast scales around mid-grey 128. Contrast 50 gives c = 1.5 and offset -64, so 128
        // stays 128 and 200 becomes 236.
        float c = ((float) contrast / 100) + 1f, offset = 128 * (1 - c);
        // Each postConcat applies after the matrices before it, so the order is brightness, then
        // contrast, saturation and hue.
        matrix.postConcat(new ColorMatrix(new float[]{c, 0, 0, 0, offset, 0, c, 0, 0, offset, 0, 0, c, 0, offset, 0, 0, 0, 1, 0}));
        // Saturation blends each channel with the luminance weights. Saturation -100 gives s = 0,
        // so every channel becomes the same grey; saturation 0 gives the identity.
        float s = (saturation / 100) + 1f, inv = 1f - s;
        float r = inv * 0.212671f, g = inv * 0.715160f, bl = inv * 0.072169f;
        matrix.postConcat(new ColorMatrix(new float[]{r + s, g, bl, 0, 0, r, g + s, bl, 0, 0, r, g, bl + s, 0, 0, 0, 0, 0, 1, 0}));
        // filter is clamped to -180..180 degrees and converted to radians: 90 gives pi/2. At 0 the
        // hue matrix would be the identity, so it is skipped.
        float hue = Math.min(180.0f, Math.max(-180.0f, filter)) / 180.0f * (float) Math.PI;
        if (hue != 0) {
            float lumR = 0.213f, lumG = 0.715f, lumB = 0.072f;
            float cos = (float) Math.cos(hue), sin = (float) Math.sin(hue);
            matrix.postConcat(new ColorMatrix(new float[]{
                    lumR + cos * (1 - lumR) + sin * (-lumR), lumG + cos * (0 - lumG) + sin * (-lumG), lumB + cos * (0 - lumB) + sin * (1 - lumB), 0, 0,
                    lumR + cos * (0 - lumR) + sin * (0.143f), lumG + cos * (1 - lumG) + sin * (0.140f), lumB + cos * (0 - lumB) + sin * (-0.283f), 0, 0,
                    lumR + cos * (0 - lumR) + sin * (-(1 - lumR)), lumG + cos * (0 - lumG) + sin * (lumG), lumB + cos * (1 - lumB) + sin * (lumB), 0, 0,
                    0, 0, 0, 1, 0}));
        }
        return matrix;
    }
}
