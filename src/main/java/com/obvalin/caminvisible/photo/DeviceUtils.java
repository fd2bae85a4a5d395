/*
 * Converts dp to pixels and decodes JPEG bytes at a power-of-two sample size chosen from the
 * screen size. Both methods read the context's display metrics.
 */
package com.obvalin.caminvisible.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

public class DeviceUtils {

    public static int dpToPx(Context context, int dp) {
        // Rounds to the nearest pixel: 10 dp at density 2.625 gives 26.25, so 26.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** Decodes JPEG bytes, halved while the picture stays at least as large as the screen. */
    public static Bitmap decodeSampledBitmapFromByte(Context context, byte[] data) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int screenLong = Math.max(metrics.widthPixels, metrics.heightPixels);
        int screenShort = Math.min(metrics.widthPixels, metrics.heightPixels);
        int photoLong = Math.max(options.outWidth, options.outHeight);
        int photoShort = Math.min(options.outWidth, options.outHeight);
        int sampleSize = 1;
        // Long side is compared with long side, so orientation does not matter. For a 4000 x 3000
        // photo on a 1920 x 1080 screen: at 1, 2000 >= 1920 and 1500 >= 1080, so the size doubles
        // to 2; then 1000 < 1920 stops the loop. The result is 2000 x 1500.
        while (photoLong / (sampleSize * 2) >= screenLong && photoShort / (sampleSize * 2) >= screenShort) {
            sampleSize *= 2;
        }
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }
}
