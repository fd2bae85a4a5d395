/*
 * Shows an image scaled into a 3:4 box, with an optional overlay bitmap drawn on top at adjustable
 * transparency and blend mode. onMeasure settles the box size and fits the drawable. onDraw refits
 * the shared matrix to the overlay and paints it with the shared paint, so setAlphaPaint,
 * setPorter and setScratchBitmap only update state and invalidate. saveBitmap merges two bitmaps
 * with the current alpha on one background thread and reports the bytes or the error on the main
 * thread.
 */
package com.obvalin.caminvisible.scratch;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.obvalin.caminvisible.filter.Callback;
import com.obvalin.caminvisible.photo.ImageProcessing;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PhotoView extends ImageView {

    private int viewWidth;
    private int viewHeight;
    private Matrix matrix;
    private Bitmap mScratchBitmap;
    private Paint mBitmapPaint;
    /**
     * Paint alpha on the 0 to 255 scale, also passed to the merge in saveBitmap.
     */
    private int alpha = 100;
    private static final double ASPECT_RATIO = 0.75;
    /**
     * A single worker thread, so merge jobs run one at a time in submission order.
     */
    private ExecutorService mExecutor;
    /**
     * Carries callbacks back to the main thread, where callers may touch views.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public PhotoView(Context context) {
        super(context);
        init();
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        matrix = new Matrix();
        mBitmapPaint = new Paint();
        mBitmapPaint.setAntiAlias(true);
        mBitmapPaint.setFilterBitmap(true);
        mBitmapPaint.setDither(true);
        setScaleType(ScaleType.MATRIX);
        setImageMatrix(matrix);
        mExecutor = Executors.newSingleThreadExecutor();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mScratchBitmap != null) {
            mBitmapPaint.setAlpha(alpha);
            // The matrix is rebuilt for the overlay's size here because onMeasure may have left it
            // fitted to the drawable.
            caculateMatrix(mScratchBitmap.getWidth(), mScratchBitmap.getHeight());
            canvas.drawBitmap(mScratchBitmap, matrix, mBitmapPaint);

        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // Shrinks whichever side is too long so width to height is 3:4 in portrait and 4:3 in
        // landscape. For 1080 by 1920 in portrait, 1080 is not above 1440, so height becomes 1080
        // / 0.75 + 0.5 = 1440.5, truncated to 1440.
        if (isPortrait) {
            if (viewWidth > viewHeight * ASPECT_RATIO) {
                viewWidth = (int) (viewHeight * ASPECT_RATIO + 0.5);
            } else {
                viewHeight = (int) (viewWidth / ASPECT_RATIO + 0.5);
            }
        } else {
            if (viewHeight > viewWidth * ASPECT_RATIO) {
                viewHeight = (int) (viewWidth * ASPECT_RATIO + 0.5);
            } else {
                viewWidth = (int) (viewHeight / ASPECT_RATIO + 0.5);
            }
        }

        Drawable d = getDrawable();
        // The drawable is fitted only when one is set, and only after viewWidth and viewHeight are
        // final.
        if (d != null) {
            caculateMatrix(d.getIntrinsicWidth(), d.getIntrinsicHeight());
            setImageMatrix(matrix);
        }
        setMeasuredDimension(viewWidth, viewHeight);

    }


    public void setPorter(boolean porter, PorterDuff.Mode mode) {
        // Mode is ignored when porter is false, and the overlay then draws with default blending.
        if (porter)
            mBitmapPaint.setXfermode(new PorterDuffXfermode(mode));
        else
            mBitmapPaint.setXfermode(null);
        invalidate();
    }

    public void saveBitmap(final Callback callback, final Bitmap first, final Bitmap second) {
        mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    ImageProcessing imageProcessing = new ImageProcessing();
                    final byte[] bitmap = imageProcessing.createTwoBitmap(first, second, alpha);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onSuccess(bitmap);
                            }
                        }
                    });
                } catch (OutOfMemoryError | Exception e) {
                    postErrorOnMainThread(callback);
                }
            }
        });
    }

    private void postErrorOnMainThread(final Callback callback) {
        if (callback != null) {
            // From the worker thread this always posts; the direct call covers use from the main
            // thread.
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



    public void setScratchBitmap(Bitmap scratchBitmap) {
        this.mScratchBitmap = scratchBitmap;
        invalidate();
    }

    /**
     * Scales each axis separately, so the bitmap is stretched to fill the view exactly and dx and
     * dy come out as zero apart from rounding. A 400 by 300 bitmap in a 1080 by 1440 view gets sx
     * 2.7 and sy 4.8.
     */
    private void caculateMatrix(float bmpWidth, float bmpHeight) {
        matrix.reset();
        float sx = viewWidth / bmpWidth;
        float sy = viewHeight / bmpHeight;
        matrix.postScale(sx, sy);
        float dy = viewHeight - (sy * bmpHeight);
        float dx = viewWidth - (sx * bmpWidth);
        dy = dy / 2;
        dx = dx / 2;
        matrix.postTranslate(dx, dy);

    }

    public void setAlphaPaint(int alpha) {
        this.alpha = alpha;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Jobs already submitted still finish, but the executor rejects any saveBitmap call made
        // after this.
        mExecutor.shutdown();
        super.onDetachedFromWindow();
    }
}
