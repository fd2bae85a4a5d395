package com.obvalin.caminvisible;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared test helpers: pictures, the camera's shots, pixels on screen, and waiting for background work. */
public final class Shots {

    /** JPEG bytes of a width x height picture, its left half one colour and its right half another. */
    public static byte[] jpeg(int width, int height, int left, int right) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Fill with the right colour, then overwrite the left half. With an odd width the middle
        // column stays right, e.g. width 5 gives left columns 0 and 1.
        bitmap.eraseColor(right);
        for (int x = 0; x < width / 2; x++)
            for (int y = 0; y < height; y++) bitmap.setPixel(x, y, left);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 100 keeps each half near its colour, though JPEG is still lossy.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }

    /** The colour a view draws at the given fractions of its width and height. */
    public static int pixel(View view, float fx, float fy) {
        // A fixed 400x400 size makes the fractions address the same pixels whatever the view's
        // layout params.
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // A fraction of 1 would index one past the edge, so callers pass values below 1.
        return bitmap.getPixel((int) (view.getWidth() * fx), (int) (view.getHeight() * fy));
    }

    public static void assertColor(int expected, int actual) {
        // Sums the absolute red, green and blue differences and ignores alpha. E.g. 0xffff0000
        // against 0xfffa0505 gives 5+5+5=15, which fails the limit of 12.
        int d = Math.abs(((expected >> 16) & 255) - ((actual >> 16) & 255)) + Math.abs(((expected >> 8) & 255) - ((actual >> 8) & 255))
                + Math.abs((expected & 255) - (actual & 255));
        assertTrue(String.format("expected %08x, was %08x", expected, actual), d <= 12);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper on, 50 ms at a time, until the condition holds, while background threads finish their work. */
    public static void until(Callable<Boolean> condition) throws Exception {
        // 250 rounds of 50 ms looper time plus a 20 ms real sleep, so about 5 s of wall time
        // before the final check.
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) return;
            // The real sleep lets background threads run, which idling the looper does not do.
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.call());
    }

    /** The host's camera, whose shots are the JPEG bytes a test gives it, with every flash mode. */
    @Implements(Camera.class)
    public static class ShotCamera extends ShadowCamera {
        public static byte[] picture;
        public static Camera last;
        @RealObject
        private Camera camera;

        @Implementation
        protected Camera.Parameters getParameters() {
            // Records the camera so tests can read back the parameters the activity set.
            last = camera;
            Camera.Parameters parameters = super.getParameters();
            // Advertise all three flash modes so any setting the activity picks is accepted.
            shadowOf(parameters).setSupportedFlashModes("auto", "on", "off");
            return parameters;
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // Delivers the shot at once and skips the shutter and raw callbacks. picture is static
            // and shared across tests.
            jpeg.onPictureTaken(picture, camera);
        }
    }

    /** Adds a camera facing the given way, its sensor turned by the given degrees. */
    public static void addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
    }
}
