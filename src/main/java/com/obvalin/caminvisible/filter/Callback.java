package com.obvalin.caminvisible.filter;

import android.graphics.Bitmap;

/**
 * Receives the outcome of a filter save: a bitmap, encoded bytes, or a failure.
 */
public interface Callback {
    void onSuccess(Bitmap bitmap);
    void onSuccess(byte[] array);
    void onError();
}
