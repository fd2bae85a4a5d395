/*
 * Displays a bitmap scaled to fit and centered in the view, applying brightness, contrast,
 * saturation, a hue angle and an optional flip at draw time. Setters only store a value and call
 * invalidate, and onDraw rebuilds both the geometry matrix and the color matrix from the stored
 * values on every pass. saveFilter and saveFilterBmp pass the same values to ImageProcessing on
 * one background thread and deliver the result or an error to the Callback on the main thread. The
 * executor is shut down when the view leaves the window.
 */
package com.obvalin.caminvisible.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.obvalin.caminvisible.photo.ImageProcessing;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FilterView extends ImageView {

    /**
     * A single worker thread, so save requests run one at a time in the order they were submitted.
     */
    private ExecutorService mExecutor;
    /**
     * Bound to the main looper, so results reach the callback on the UI thread whichever thread
     * posts them.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private Bitmap bitmap;
    private Paint paint;
    /**
     * Zero means no change for each of these. filterValue is a hue angle in degrees, clamped to
     * ±180 when it is used.
     */
    private float brightnessValue, saturationValue, filterValue;
    /**
     * For flipValue, 1 flips vertically, 2 flips horizontally and any other value draws the bitmap
     * unflipped.
     */
    private int contrastValue, flipValue;
    /**
     * Rebuilt on each draw from the stored values; the reset calls in the setters only clear it
     * before the next rebuild.
     */
    private ColorMatrix colorMatrix;
    private Matrix matrix;
    private float bmpWidth, bmpHeight, viewWidth, viewHeight;

    public FilterView(Context context) {
        super(context);
        init(context);
    }

    public FilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FilterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        brightnessValue = 0;
        contrastValue = 0;
        saturationValue = 0;
        filterValue = 0;
        flipValue = 0;
        matrix = new Matrix();
        colorMatrix = new ColorMatrix();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Bitmap filtering smooths the image when it is scaled to fit.
        paint.setFilterBitmap(true);
        mExecutor = Executors.newSingleThreadExecutor();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Recorded here, but onDraw reads getWidth and getHeight again before using them.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();

        if (bitmap != null) {
            matrix.reset();

            viewWidth = this.getWidth();
            viewHeight = this.getHeight();

            // The smaller ratio keeps the whole bitmap visible. For example, a 1000x500 view and a
            // 2000x2000 bitmap give rx 0.5 and ry 0.25, so scale is 0.25.
            float rx = viewWidth / bmpWidth;
            float ry = viewHeight / bmpHeight;
            float scale = Math.min(rx, ry);

            // The flip is applied in bitmap coordinates before scaling. Translating by the
            // bitmap's own height or width moves the mirrored image back into the 0..size range.
            if (flipValue == 1) {
                // rotate vertical flip
                matrix.postScale(1, -1);
                matrix.postTranslate(0, bmpHeight);
            } else if (flipValue == 2) {
                // rotate horizontal flip
                matrix.postScale(-1, 1);
                matrix.postTranslate(bmpWidth, 0);
            }

            matrix.postScale(scale, scale);

            // Center the image
            float redundantYSpace = viewHeight - (scale * bmpHeight) ;
            float redundantXSpace = viewWidth - (scale * bmpWidth) ;
            redundantYSpace /= 2f;
            redundantXSpace /= 2f;

            matrix.postTranslate(redundantXSpace, redundantYSpace );

            // Order matters here. adjustBrightness replaces the color matrix with set, and each
            // later step uses postConcat, so colors pass through brightness, then contrast,
            // saturation and hue.
            adjustBrightness(brightnessValue);
            adjustContrast(contrastValue);
            adjustSaturation(saturationValue);
            adjustfilter(filterValue);

            // Set Color Filter
            paint.setColorFilter(null);
            paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));

            canvas.drawBitmap(bitmap, matrix, paint);
        }
        canvas.restore();
    }

    /**
     * The bitmap must be non-null because its size is read at once; that size is kept for the
     * scale math in onDraw.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        bmpWidth = this.bitmap.getWidth();
        bmpHeight = this.bitmap.getHeight();
        invalidate();
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBrightness(float brightessValue) {
        this.brightnessValue = brightessValue;
        this.colorMatrix.reset();
        invalidate();
    }

    public void setContrast(int contrastValue) {
        this.contrastValue = contrastValue;
        this.colorMatrix.reset();
        invalidate();
    }

    public void setSaturation(float saturationValue) {
        this.saturationValue = saturationValue;
        this.colorMatrix.reset();
        invalidate();
    }

    public void setFilter(float filterValue) {
        this.filterValue = filterValue;
        this.colorMatrix.reset();
        invalidate();
    }

    public void setFlip(int flipValue) {
        this.flipValue = flipValue;
        invalidate();
    }

    /**
     * The task reads the fields when it starts, not when it is submitted, so a value changed in
     * between is included. The bytes go to callback.onSuccess on the main thread, and a null
     * callback drops the result. Any Exception or OutOfMemoryError becomes onError.
     */
    public void saveFilter(final Callback callback) {
        mExecutor.submit(new Runnable() {

            @Override
            public void run() {
                try {
                    ImageProcessing processing = new ImageProcessing(
                            brightnessValue, saturationValue, filterValue, contrastValue, flipValue);
                    final byte[] bytes = processing.createBitmap(bitmap);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback == null) {
                                return;
                            }
                            callback.onSuccess(bytes);
                        }
                    });
                } catch (OutOfMemoryError | Exception e) {
                    postErrorOnMainThread(callback);
                }
            }
        });
    }

    /**
     * Follows the same flow as saveFilter, but delivers the processed Bitmap from createBmp
     * instead of bytes.
     */
    public void saveFilterBmp(final Callback callback) {
        mExecutor.submit(new Runnable() {

            @Override
            public void run() {
                try {
                    ImageProcessing processing = new ImageProcessing(
                            brightnessValue, saturationValue, filterValue, contrastValue, flipValue);
                    final Bitmap bmp = processing.createBmp(bitmap);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback == null) {
                                return;
                            }
                            callback.onSuccess(bmp);
                        }
                    });
                } catch (OutOfMemoryError | Exception e) {
                    postErrorOnMainThread(callback);
                }
            }
        });
    }

    /**
     * When called from the worker tasks above, this always posts through mHandler; the direct call
     * happens only on the main thread. A null callback is ignored.
     */
    private void postErrorOnMainThread(final Callback callback) {
        if (callback != null) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                callback.onError();
            } else {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError();
                    }
                });
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Tasks already queued still run, but the executor rejects any save submitted after this.
        mExecutor.shutdown();
        super.onDetachedFromWindow();
    }

    public float getBrightnessValue() {
        return brightnessValue;
    }

    public int getContrastValue() {
        return contrastValue;
    }

    public float getSaturationValue() {
        return saturationValue;
    }

    public float getFilterValue() {
        return filterValue;
    }

    public int getFlipValue() {
        return flipValue;
    }

    /**
     * Clears every adjustment, including the flip. The color matrix needs no reset because onDraw
     * rebuilds it.
     */
    public void resetFilterValue() {
        brightnessValue = 0;
        contrastValue = 0;
        saturationValue = 0;
        filterValue = 0;
        flipValue = 0;
        invalidate();
    }

    /**
     * The degree value is clamped to ±180 and converted to radians. For example, 90 gives π/2, cos
     * 0 and sin 1, so entry 0 is 0.213 - 0.213 = 0. Zero returns early and leaves the matrix as
     * the earlier steps built it. Otherwise the rotation is post-concatenated, so it applies last.
     */
    public void adjustfilter(float filterValue) {
        float value = cleanValue(filterValue, 180.0f) / 180.0f * (float) Math.PI;

        if (value == 0) {
            // do nothing
            return;
        }

        float lumR = 0.213f;
        float lumG = 0.715f;
        float lumB = 0.072f;

        float cosVal = (float) Math.cos(value);
        float sinVal = (float) Math.sin(value);

        float hueRotationValue[] = new float[20];

        hueRotationValue[0] = lumR + cosVal * (1 - lumR) + sinVal * (-lumR);
        hueRotationValue[1] = lumG + cosVal * (0 - lumG) + sinVal * (-lumG);
        hueRotationValue[2] = lumB + cosVal * (0 - lumB) + sinVal * (1 - lumB);
        hueRotationValue[3] = 0;
        hueRotationValue[4] = 0;
        hueRotationValue[5] = lumR + cosVal * (0 - lumR) + sinVal * (0.143f);
        hueRotationValue[6] = lumG + cosVal * (1 - lumG) + sinVal * (0.140f);
        hueRotationValue[7] = lumB + cosVal * (0 - lumB) + sinVal * (-0.283f);
        hueRotationValue[8] = 0;
        hueRotationValue[9] = 0;
        hueRotationValue[10] = lumR + cosVal * (0 - lumR) + sinVal * (-(1 - lumR));
        hueRotationValue[11] = lumG + cosVal * (0 - lumG) + sinVal * (lumG);
        hueRotationValue[12] = lumB + cosVal * (1 - lumB) + sinVal * (lumB);
        hueRotationValue[13] = 0;
        hueRotationValue[14] = 0;
        hueRotationValue[15] = 0;
        hueRotationValue[16] = 0;
        hueRotationValue[17] = 0;
        hueRotationValue[18] = 1;
        hueRotationValue[19] = 0;

        colorMatrix.postConcat(new ColorMatrix(hueRotationValue));
    }

    /**
     * Adjust brightness.
     *
     * @param brightnessValue offset added to each color channel
     */
    public void adjustBrightness(float brightnessValue) {
        // The matrix is applied with set rather than postConcat, so it discards whatever the color
        // matrix held; onDraw relies on this by calling it first.
        float[] mBrightnessMatrix = new float[]{
                1,
                0,
                0,
                0,
                brightnessValue,
                0,
                1,
                0,
                0,
                brightnessValue,
                0,
                0,
                1,
                0,
                brightnessValue,
                0,
                0,
                0,
                1,
                0,
                0,
                0,
                0,
                0,
                1
        };
        colorMatrix.set(new ColorMatrix(mBrightnessMatrix));
    }

    /**
     * Adjust contrast.
     *
     * @param contrastValue contrast change in percent
     */
    public void adjustContrast(float contrastValue) {
        // Contrast scales each channel around mid-gray: temp = c/100 + 1, and the offset
        // 128*(1-temp) keeps 128 fixed. For example, 50 gives temp 1.5 and offset -64, so 128
        // stays 128 and 200 becomes 236. A value of -100 gives temp 0, which turns every channel
        // to 128.
        float temp = (contrastValue / 100) + 1f;
        float mContrastMatrix[] = {
                temp,
                0,
                0,
                0,
                128 * (1 - temp),
                0,
                temp,
                0,
                0,
                128 * (1 - temp),
                0,
                0,
                temp,
                0,
                128 * (1 - temp),
                0,
                0,
                0,
                1,
                0,
                0,
                0,
                0,
                0,
                1
        };
        colorMatrix.postConcat(new ColorMatrix(mContrastMatrix));
    }

    /**
     * Adjust saturation.
     *
     * @param saturationValue saturation change in percent
     */
    public void adjustSaturation(float saturationValue) {
        float mSaturationMatrix[] = new float[20];
        float lumR = 0.212671f;
        float lumG = 0.715160f;
        float lumB = 0.072169f;
        // mSat = s/100 + 1 blends each channel between the pixel's luminance and its original
        // color. At -100, mSat is 0 and every row equals the luminance weights, giving grayscale.
        // At 0 the matrix is the identity, and values above 0 push colors away from gray.
        float mSat = (saturationValue / 100) + 1f;
        float mSatInv = 1f - mSat;

        float mSatR = mSatInv * lumR;
        float mSatG = mSatInv * lumG;
        float mSatB = mSatInv * lumB;

        mSaturationMatrix[0] = mSatR + mSat;
        mSaturationMatrix[1] = mSatG;
        mSaturationMatrix[2] = mSatB;
        mSaturationMatrix[3] = 0;
        mSaturationMatrix[4] = 0;
        mSaturationMatrix[5] = mSatR;
        mSaturationMatrix[6] = mSatG + mSat;
        mSaturationMatrix[7] = mSatB;
        mSaturationMatrix[8] = 0;
        mSaturationMatrix[9] = 0;
        mSaturationMatrix[10] = mSatR;
        mSaturationMatrix[11] = mSatG;
        mSaturationMatrix[12] = mSatB + mSat;
        mSaturationMatrix[13] = 0;
        mSaturationMatrix[14] = 0;
        mSaturationMatrix[15] = 0;
        mSaturationMatrix[16] = 0;
        mSaturationMatrix[17] = 0;
        mSaturationMatrix[18] = 1;
        mSaturationMatrix[19] = 0;

        colorMatrix.postConcat(new ColorMatrix(mSaturationMatrix));
    }

    /**
     * Clamps p_val into [-p_limit, p_limit]. For example, with a limit of 180, 200 gives 180 and
     * -200 gives -180.
     */
    protected static float cleanValue(float p_val, float p_limit) {
        return Math.min(p_limit, Math.max(-p_limit, p_val));
    }
}
