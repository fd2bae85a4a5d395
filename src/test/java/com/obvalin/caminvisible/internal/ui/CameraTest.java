package com.obvalin.caminvisible.internal.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.obvalin.caminvisible.Annca;
import com.obvalin.caminvisible.BitmapUltil;
import com.obvalin.caminvisible.MainActivity;
import com.obvalin.caminvisible.R;
import com.obvalin.caminvisible.Shots;
import com.obvalin.caminvisible.internal.configuration.AnncaConfiguration;
import com.obvalin.caminvisible.internal.ui.camera.Camera1Activity;
import com.obvalin.caminvisible.internal.ui.camera2.Camera2Activity;
import com.obvalin.caminvisible.photo.ScratchActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraDeviceImpl;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import static android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
import static android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Camera1 runs on Shots.ShotCamera. The camera2 shadows count device closes and keep the last
 * capture request.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Shots.ShotCamera.class, CameraTest.CapturingSession.class, CameraTest.ClosingDevice.class})
public class CameraTest {

    /** Counts the camera2 devices closed. */
    @Implements(className = "android.hardware.camera2.impl.CameraDeviceImpl", isInAndroidSdk = false)
    public static class ClosingDevice extends ShadowCameraDeviceImpl {
        /**
         * Static so a test can reset it before counting.
         */
        static int closed;

        @Implementation
        protected void close() {
            // Counted before the real close, so every call is seen.
            closed++;
            super.close();
        }
    }

    /** Remembers the last capture request a camera2 session was given. */
    @Implements(className = "android.hardware.camera2.impl.CameraCaptureSessionImpl", isInAndroidSdk = false)
    public static class CapturingSession extends ShadowCameraCaptureSessionImpl {
        static CaptureRequest captured;

        @Implementation
        protected int capture(CaptureRequest request, android.hardware.camera2.CameraCaptureSession.CaptureCallback callback, Handler handler) {
            captured = request;
            // Returns a made-up sequence id without running the request.
            return 1;
        }
    }

    public static class HostFragment extends Fragment {
        /**
         * -1 means no result reached the fragment.
         */
        int requestCode = -1;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            this.requestCode = requestCode;
        }
    }

    // Two single-colour shots, red then blue, told apart by identity in assertSame.
    private final byte[] first = Shots.jpeg(40, 30, 0xffff0000, 0xffff0000);
    private final byte[] second = Shots.jpeg(40, 30, 0xff0000ff, 0xff0000ff);

    @Before
    public void setUp() {
        BitmapUltil.resetBitmapUltil();
        Shots.addCamera(0, CAMERA_FACING_BACK, 90);
        // Every camera1 shot returns the first picture until a test swaps it.
        Shots.ShotCamera.picture = first;
    }

    private Camera1Activity camera(Intent intent) {
        return Robolectric.buildActivity(Camera1Activity.class, intent).setup().get();
    }

    private void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        Shots.idle();
    }

    // Registers camera2 id 0, facing back, at the given hardware level. The throwaway activity
    // only serves to reach the camera service.
    private ShadowCameraManager addCamera2(int level) {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, level);
        shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        ShadowCameraManager manager = shadowOf((CameraManager) Robolectric.setupActivity(Activity.class).getSystemService(Context.CAMERA_SERVICE));
        manager.addCamera("0", characteristics);
        return manager;
    }

    @Test
    public void launchFromActivityFragmentAndConfiguration() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        new Annca(activity, 7).launchCamera();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Camera1Activity.class.getName(), intent.getComponent().getClassName());
        // The request code travels under a fixed extra key, and flash defaults to auto.
        assertEquals(7, intent.getIntExtra("io.memfis19.annca.request_code", 0));
        assertEquals(AnncaConfiguration.FLASH_MODE_AUTO, intent.getIntExtra("io.memfis19.annca.camera_flash_mode", -1));

        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        HostFragment fragment = new HostFragment();
        host.getSupportFragmentManager().beginTransaction().add(fragment, "host").commitNow();
        new Annca(fragment, 9).launchCamera();
        intent = shadowOf(host).getNextStartedActivity();
        assertEquals(Camera1Activity.class.getName(), intent.getComponent().getClassName());
        // The result is delivered through the host and must reach the fragment with its own code
        // 9.
        shadowOf(host).receiveResult(intent, Activity.RESULT_OK, new Intent());
        assertEquals(9, fragment.requestCode);

        // A configuration with no activity is expected to launch without throwing.
        new Annca(new AnncaConfiguration.Builder((Activity) null, 3).build()).launchCamera();
        // Once a full-level camera2 device exists, the launch picks Camera2Activity.
        addCamera2(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
        new Annca(new AnncaConfiguration.Builder(activity, 5).build()).launchCamera();
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Camera2Activity.class.getName(), intent.getComponent().getClassName());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void legacyCamera2DeviceGetsCamera1() {
        // A legacy-level camera2 device still gets the camera1 screen.
        addCamera2(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY);
        Activity activity = Robolectric.setupActivity(Activity.class);
        new Annca(activity, 1).launchCamera();
        assertEquals(Camera1Activity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void twoShotsOpenTheScratchScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent intent = shadowOf(main).getNextStartedActivity();
        Camera1Activity camera = camera(intent);

        // The first shot stores the picture and its 90-degree rotation and shows it as a frame.
        // Turned 90 degrees, the 40x30 picture is 30 wide.
        click(camera, R.id.record_button);
        assertSame(first, BitmapUltil.newInstance().getData_1());
        assertEquals(90, BitmapUltil.newInstance().getRotation_1());
        ImageView frame = (ImageView) camera.findViewById(R.id.frame_view);
        assertEquals(30, frame.getDrawable().getIntrinsicWidth());
        assertFalse(camera.isFinishing());

        Shots.ShotCamera.picture = second;
        click(camera, R.id.record_button);
        assertSame(second, BitmapUltil.newInstance().getData_2());
        // The second shot completes the pair, so the camera returns OK and finishes.
        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());

        // Passing the camera's result back makes main open the scratch screen and finish.
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, shadowOf(camera).getResultIntent());
        assertEquals(ScratchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void timerDelaysTheShotAndLocksTheControls() {
        Camera1Activity camera = camera(new Intent());
        click(camera, R.id.timer_btn);
        assertEquals(View.VISIBLE, camera.findViewById(R.id.timerList).getVisibility());
        // With this option chosen, nothing is taken at 6900 ms and the picture arrives at 7000 ms.
        click(camera, R.id.five);

        click(camera, R.id.record_button);
        // The button stays disabled through the countdown and is enabled again after the shot.
        assertFalse(camera.findViewById(R.id.record_button).isEnabled());
        ShadowSystemClock.advanceBy(Duration.ofMillis(6900));
        Shots.idle();
        assertNull(BitmapUltil.newInstance().getData_1());
        ShadowSystemClock.advanceBy(Duration.ofMillis(100));
        Shots.idle();
        assertSame(first, BitmapUltil.newInstance().getData_1());
        assertTrue(camera.findViewById(R.id.record_button).isEnabled());
    }

    @Test
    public void flashCyclesFromTheInitialMode() {
        Camera1Activity camera = camera(new Intent().putExtra("io.memfis19.annca.camera_flash_mode", AnncaConfiguration.FLASH_MODE_ON));
        // Starting in ON, each click moves on to off and then auto, the same cycle as
        // FlashSwitchView.
        assertEquals("on", Shots.ShotCamera.last.getParameters().getFlashMode());
        click(camera, R.id.flash_switch_view);
        assertEquals("off", Shots.ShotCamera.last.getParameters().getFlashMode());
        click(camera, R.id.flash_switch_view);
        assertEquals("auto", Shots.ShotCamera.last.getParameters().getFlashMode());
    }

    @Test
    public void switchOpensTheFrontCamera() {
        // With a single camera the switcher is hidden.
        assertEquals(View.GONE, camera(new Intent()).findViewById(R.id.front_back_camera_switcher).getVisibility());

        Shots.addCamera(1, CAMERA_FACING_FRONT, 270);
        Camera1Activity camera = camera(new Intent());
        assertEquals(View.VISIBLE, camera.findViewById(R.id.front_back_camera_switcher).getVisibility());
        click(camera, R.id.front_back_camera_switcher);
        assertEquals(1, org.robolectric.shadows.ShadowCamera.getLastOpenedCameraId());
        click(camera, R.id.record_button);
        // The front shot carries the front sensor's 270 degrees.
        assertEquals(270, BitmapUltil.newInstance().getRotation_1());
    }

    @Test
    public void frameAndAlphaSetTheOverlay() {
        Camera1Activity camera = camera(new Intent());
        click(camera, R.id.record_button);
        View frame = camera.findViewById(R.id.frame_view);

        click(camera, R.id.frame_btn);
        // The frame button toggles the overlay between invisible and visible.
        assertEquals(View.INVISIBLE, frame.getVisibility());
        click(camera, R.id.frame_btn);
        assertEquals(View.VISIBLE, frame.getVisibility());

        click(camera, R.id.settings_view);
        assertEquals(View.VISIBLE, camera.findViewById(R.id.alphaSet).getVisibility());
        ((SeekBar) camera.findViewById(R.id.alphaSbk)).setProgress(255);
        // Progress 255 is full opacity, alpha 1.
        assertEquals(1f, frame.getAlpha(), 0.001f);
    }

    @Test
    public void camera2OpensASessionAndCaptures() {
        addCamera2(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
        Camera2Activity camera = Robolectric.buildActivity(Camera2Activity.class,
                new Intent().putExtra("io.memfis19.annca.camera_flash_mode", AnncaConfiguration.FLASH_MODE_ON)).setup().get();
        // Lets the camera open and the session configure before the shot.
        Shots.idle();
        click(camera, R.id.record_button);
        assertNotNull(CapturingSession.captured);
        // FLASH_MODE_ON becomes always-flash auto exposure in the still request.
        assertEquals(CaptureRequest.CONTROL_AE_MODE_ON_ALWAYS_FLASH, (int) CapturingSession.captured.get(CaptureRequest.CONTROL_AE_MODE));
    }

    @Test
    public void camera2SwitchedTwiceBeforeItOpensClosesEveryCamera() {
        CameraCharacteristics front = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(front).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT);
        addCamera2(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL).addCamera("1", front);
        ActivityController<Camera2Activity> controller = Robolectric.buildActivity(Camera2Activity.class).setup();
        // Reset after setup, so only the closes during the switches and the pause are counted.
        ClosingDevice.closed = 0;
        View switcher = controller.get().findViewById(R.id.front_back_camera_switcher);
        switcher.performClick();
        switcher.performClick();
        Shots.idle();
        controller.pause();
        // Three devices are opened, one at setup and one per switch. Two are closed on arrival in
        // onOpened, and the kept one is closed on pause.
        assertEquals(3, ClosingDevice.closed);
    }
}
