/*
 * Feeds a list of filter thumbnails, one item per hue value, each showing a hue-rotated copy of a
 * shared source bitmap and a title from the title_filter array chosen by position. getView asks
 * the inner cache for each item's image. On a miss, the cache records which ImageView wants that
 * value and, if no render is running, starts one background thread to render it. When that thread
 * finishes, the UI thread sets the image and schedules a combined notifyDataSetChanged. That
 * refresh calls getView again, which lets the next missing value start rendering, so thumbnails
 * appear one at a time.
 */
package com.obvalin.caminvisible.filter;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvalin.caminvisible.R;

import java.util.LinkedList;

public class HzLVAdapter extends BaseAdapter {

    private Activity context;
    private int[] values;
    private String[] titles;
    private PicFilterThumbnalCache cache;
    /**
     * The position drawn in the selected state; 0 by default.
     */
    private int selection = 0;
    /**
     * Created in the constructor, so it posts to the looper of the thread that built the adapter.
     */
    Handler mHandler;

    public HzLVAdapter(Activity context, int[] values, Bitmap bitmap) {
        this.context = context;
        Resources res = context.getResources();
        // Titles are read by position, so the array needs at least values.length entries.
        titles = res.getStringArray(R.array.title_filter);
        this.values = values;
        cache = new PicFilterThumbnalCache(context, bitmap);
        mHandler = new Handler();
    }

    @Override
    public int getCount() {
        return values.length;
    }

    @Override
    public Object getItem(int position) {
        return values[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.filter_item, null);
            holder = new ViewHolder();
            holder.icon = ((ImageView) convertView.findViewById(R.id.filter_thumbnail));
            holder.title = ((TextView) convertView.findViewById(R.id.filter_name));
            // Drops any pending request tied to this newly created icon view.
            cache.removeTask(holder.icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (position == selection) {
            holder.icon.setSelected(true);
        } else {
            holder.icon.setSelected(false);
        }

        holder.title.setText(titles[position]);
        // Either shows a cached image now or leaves the view waiting for a later refresh to fill
        // it.
        cache.setData(holder.icon, values[position]);
        return convertView;
    }

    private class ViewHolder {
        private ImageView icon;
        private TextView title;
    }

    /**
     * Set while a refresh is pending, so calls within the 50 ms window collapse into one
     * notifyDataSetChanged.
     */
    boolean scheduled = false;

    protected void scheduleRefresh() {
        if (!scheduled) {
            scheduled = true;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                    scheduled = false;
                }
            }, 50);
        }
    }

    /**
     * Refreshes every row so that both the old and the new selection redraw.
     */
    public void setSelection(int position) {
        selection = position;
        notifyDataSetChanged();
    }

    private class PicFilterThumbnalCache implements Runnable {

        /**
         * Rendered thumbnails keyed by hue value, built with a size of 100.
         */
        CacheHashtable<Integer, Bitmap> cache = new CacheHashtable<Integer, Bitmap>(100);
        /**
         * Pairs each pending value with the ImageView that asked for it; run reads the view back
         * by value.
         */
        private BijectiveHashtable<Integer, ImageView> request = new BijectiveHashtable<Integer, ImageView>();
        /**
         * setData adds a value only when no render is running, and run removes it, so this holds
         * at most one entry.
         */
        LinkedList<Integer> tasks = new LinkedList<Integer>();
        private Activity context;
        private Paint paint;
        private Bitmap bitmap;
        private Canvas canvas;
        private ColorMatrix colorMatrix;
        /**
         * Set when a render thread starts and cleared on the UI thread once its result is applied,
         * so only one render runs at a time.
         */
        private boolean isRunning;
        private Thread thread;

        public PicFilterThumbnalCache(Activity context, Bitmap bitmap) {
            this.context = context;
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(false);
            this.bitmap = bitmap;
            colorMatrix = new ColorMatrix();
        }

        public void removeTask(ImageView iv) {
            synchronized (request) {
                request.removeSecondKey(iv);
            }
        }

        @Override
        public void run() {
            int k;
            final Bitmap rendered;
            final ImageView iv;
            synchronized (tasks) {
                // Takes the single queued value. The render runs inside the tasks lock, so a
                // concurrent setData waits for it to finish.
                k = tasks.getFirst();
                tasks.removeFirst();
                // Renders a full-size copy with the source's config, drawn unscaled through the
                // hue filter.
                rendered = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
                canvas = new Canvas(rendered);
                canvas.save();
                adjustfilter(k);
                paint.setColorFilter(null);
                paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
                final Matrix matrix = new Matrix();
                canvas.drawBitmap(bitmap, matrix, paint);
                canvas.restore();

                synchronized (cache) {
                    cache.put(k, rendered);
                }
            }
            synchronized (request) {
                // Looks up the view waiting for this value and clears the request; the view is
                // null if no request remains.
                iv = request.getSecondValue(k);
                request.removeFirstKey(k);
                Runnable result = new Runnable() {
                    @Override
                    public void run() {
                        if (iv != null) iv.setImageBitmap(rendered);
                        scheduleRefresh();
                        isRunning = false;
                    }
                };
                // The result is applied on the UI thread. Clearing isRunning there lets the
                // getView calls from the scheduled refresh start the next render.
                context.runOnUiThread(result);
            }
        }

        /**
         * Returns true only on a cache hit, where the image is set at once. On a miss, the view is
         * recorded as wanting the value. If a render is already running, nothing is queued and
         * false is returned; the refresh after that render calls this method again.
         */
        public boolean setData(final ImageView iv, Integer value) {
            synchronized (cache) {
                Bitmap cached = cache.get(value);
                if (cached != null) {
                    iv.setImageBitmap(cached);
                    return true;
                }
            }
            synchronized (request) {
                iv.setTag(value);
                request.put(value, iv);
            }
            synchronized (tasks) {
                if (!isRunning) {
                    tasks.addLast(value);
                    isRunning = true;
                    thread = new Thread(this);
                    thread.start();
                } else {
                    return false;
                }
            }
            return false;
        }

        public void adjustfilter(float filterValue) {
            // The reset comes first, so a zero angle leaves the identity matrix and the thumbnail
            // shows the source unchanged.
            colorMatrix.reset();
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

            // Replaces the matrix with the hue rotation alone, so thumbnails get no brightness,
            // contrast or saturation change.
            colorMatrix.set(new ColorMatrix(hueRotationValue));
        }

        /**
         * Keeps the angle within ±180 degrees, the same clamp FilterView.cleanValue applies.
         */
        protected float cleanValue(float p_val, float p_limit) {
            return Math.min(p_limit, Math.max(-p_limit, p_val));
        }
    }
}
