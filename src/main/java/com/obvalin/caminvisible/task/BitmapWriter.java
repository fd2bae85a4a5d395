/*
 * Saves one bitmap as a JPEG in a CamInvisible folder on external storage off the main thread,
 * keeping a progress dialog up meanwhile. After a successful write it recycles the bitmap and asks
 * the media scanner to index the file. onPostExecute then dismisses the dialog and toasts either
 * the saved path or an error.
 */
package com.obvalin.caminvisible.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class BitmapWriter extends AsyncTask<Bitmap, Void, Boolean> {
    /**
     * Weak so the task does not keep the activity alive; get() returns null once the activity has
     * been collected.
     */
    private WeakReference<Activity> weakActivity;
    private String path;
    private String subName = "photo_";
    private ProgressDialog dialog;

    public BitmapWriter(Activity context, String subName, ProgressWall dialog) {
        this.weakActivity = new WeakReference<Activity>(context);
        this.subName = subName;
        this.dialog = dialog;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        dialog.show();
    }

    @Override
    protected Boolean doInBackground(Bitmap... params) {
        // Only the first bitmap passed to execute is saved.
        return saveBitmap(params[0]);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        dialog.dismiss();
        if (result) {
            Toast.makeText(weakActivity.get(), "Saved at: " + path, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(weakActivity.get(), "Error! Try again.", Toast.LENGTH_LONG).show();
        }
    }


    private boolean saveBitmap(Bitmap bitmap) {
        // Stays false when bitmap is null or the write fails, so onPostExecute shows the error
        // toast.
        boolean result = false;
        if (bitmap != null) {
            File myDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "CamInvisible");
            if (!myDir.exists()) {
                myDir.mkdirs();
            }
            // Timestamped name: subName photo_ gives photo_ followed by the current milliseconds
            // and .jpeg.
            File outfile = new File(myDir, subName + System.currentTimeMillis() + ".jpeg");
            // Set on the worker thread and read by onPostExecute for the toast.
            path = outfile.getAbsolutePath();
            try {
                FileOutputStream fos = new FileOutputStream(outfile, true);
                final int BUFFER_SIZE = 10 * 1024;
                BufferedOutputStream bos = new BufferedOutputStream(fos, BUFFER_SIZE);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                bos.flush();
                bos.close();
                fos.close();
            } catch (IOException e) {
                Log.v("erroor", e.getMessage());
                return result;
            }
            // Recycled only after a successful write, so callers must not use the bitmap after
            // execute.
            bitmap.recycle();
            sendBroadcast(outfile.getAbsolutePath());
            result = true;
        }
        return result;
    }


    /**
     * Tells the media scanner about the new file so gallery apps can list it.
     */
    private void sendBroadcast(String url) {
        File f = new File(url);
        Uri contentUri = Uri.fromFile(f);
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri);
        weakActivity.get().sendBroadcast(mediaScanIntent);
    }

}
