/*
 * Subclasses supply the camera calls (open, close, preview, flash, shot), and this class wires the
 * control panel's listeners and drives the sequence. onResume opens the camera and surfaceCreated
 * hands the holder to startPreview. The take-photo button locks the controls and posts takePhoto
 * after the timer delay, and the subclass must answer with onPhotoTaken. The first answer goes to
 * BitmapUltil and frameView, and then the preview restarts; the second goes to BitmapUltil and
 * ends the activity with RESULT_OK. onPause cancels a pending shot and closes the camera.
 */
package com.obvalin.caminvisible.internal.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import com.obvalin.caminvisible.BitmapUltil;
import com.obvalin.caminvisible.R;
import com.obvalin.caminvisible.internal.configuration.AnncaConfiguration;
import com.obvalin.caminvisible.internal.ui.view.CameraControlPanel;
import com.obvalin.caminvisible.internal.ui.view.CameraSettingsView;
import com.obvalin.caminvisible.internal.ui.view.CameraSwitchView;
import com.obvalin.caminvisible.internal.ui.view.FlashSwitchView;
import com.obvalin.caminvisible.internal.ui.view.RecordButton;
import com.obvalin.caminvisible.internal.ui.view.ShowButton;
import com.obvalin.caminvisible.internal.ui.view.TimerButton;
import com.obvalin.caminvisible.photo.DeviceUtils;

/**
 * The camera screen shared by Camera1Activity and Camera2Activity: two shots in a row,
 * the first one shown as a see-through frame over the preview.
 */
public abstract class BaseCameraActivity extends Activity implements RecordButton.RecordButtonListener,
        CameraSwitchView.OnCameraTypeChangeListener, FlashSwitchView.FlashModeSwitchListener,
        ShowButton.FrameModeListener, TimerButton.TimerSetListener, CameraSettingsView.AlphaChangeListener,
        SurfaceHolder.Callback {

    /**
     * The launching Intent passes the request code and flash mode under these keys, and the result
     * Intent returns the request code under the same key.
     */
    public static final String EXTRA_REQUEST_CODE = "io.memfis19.annca.request_code";
    public static final String EXTRA_FLASH_MODE = "io.memfis19.annca.camera_flash_mode";

    protected SurfaceHolder previewHolder;
    /**
     * Read by the subclass's openCamera to pick which camera to open.
     */
    protected int cameraType = CameraSwitchView.CAMERA_TYPE_REAR;
    protected int flashMode;

    private CameraControlPanel controlPanel;
    private ImageView frameView;
    protected Handler handler = new Handler();
    /**
     * Seconds to wait before a shot, set by the timer button. At 0 the shot runs on the handler's
     * next turn.
     */
    private int timer = 0;
    /**
     * Only onPhotoTaken sets this, and only to false, so every shot after the first ends the
     * activity.
     */
    private boolean firstShot = true;
    private int requestCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        // Gives -1 when the Intent has no request code. The value is only echoed back in the
        // result.
        requestCode = getIntent().getIntExtra(EXTRA_REQUEST_CODE, -1);
        flashMode = getIntent().getIntExtra(EXTRA_FLASH_MODE, AnncaConfiguration.FLASH_MODE_AUTO);

        ((SurfaceView) findViewById(R.id.camera_preview)).getHolder().addCallback(this);
        frameView = (ImageView) findViewById(R.id.frame_view);
        controlPanel = (CameraControlPanel) findViewById(R.id.control_panel);
        controlPanel.setup();
        controlPanel.setRecordButtonListener(this);
        controlPanel.setOnCameraTypeChangeListener(this);
        controlPanel.setFlashModeSwitchListener(this);
        controlPanel.setFrameModeSwitchListener(this);
        controlPanel.setTimerSetListener(this);
        controlPanel.setAlphaChangListener(this);
        controlPanel.setFlasMode(flashMode);
        // The switch button is allowed only when more than one camera exists.
        controlPanel.allowCameraSwitching(getNumberOfCameras() > 1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        openCamera();
    }

    @Override
    protected void onPause() {
        // Drops a shot still waiting for its timer, so takePhoto cannot run after closeCamera
        // below.
        handler.removeCallbacksAndMessages(null);
        // Unlocks the controls here too, since a dropped shot never reaches onPhotoTaken, which is
        // the other place that unlocks them.
        controlPanel.unLockControls();
        closeCamera();
        super.onPause();
    }

    protected abstract int getNumberOfCameras();

    protected abstract void openCamera();

    protected abstract void closeCamera();

    protected abstract void startPreview();

    protected abstract void applyFlashMode();

    protected abstract void takePhoto();

    /** Called with each shot's JPEG and the clockwise degrees that make it upright. */
    protected void onPhotoTaken(byte[] jpeg, int rotation) {
        BitmapUltil ultil = BitmapUltil.newInstance();
        if (firstShot) {
            firstShot = false;
            ultil.setValue_1(jpeg, rotation);
            // A sampled copy is decoded for display only; the full JPEG bytes went to BitmapUltil
            // on the line above.
            Bitmap bitmap = DeviceUtils.decodeSampledBitmapFromByte(this, jpeg);
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            // preScale puts the left-right mirror before the rotation: at 270 each pixel is first
            // flipped, then turned 270 degrees clockwise.
            if (rotation == 270) {
                matrix.preScale(-1, 1);
            }
            // Bitmap.createBitmap sizes the result to the transformed bounds, so at 90 or 270
            // width and height swap: for example, 1920 x 1080 becomes 1080 x 1920.
            frameView.setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false));
            controlPanel.unLockControls();
            // With the Camera1 API the preview stops after a picture, so it has to be restarted
            // for the second shot.
            startPreview();
        } else {
            ultil.setValue_2(jpeg, rotation);
            // The Intent carries only the request code; the JPEG bytes were handed to BitmapUltil
            // above.
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_REQUEST_CODE, requestCode));
            finish();
        }
    }

    @Override
    public void onTakePhotoButtonPressed() {
        // The controls stay locked until the first onPhotoTaken or onPause unlocks them. After the
        // second shot the activity finishes instead.
        controlPanel.lockControls();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                takePhoto();
            }
        }, timer * 1000L);
    }

    @Override
    public void onTimerSetChanged(int timerSet) {
        timer = timerSet;
    }

    @Override
    public void onFlashModeChanged(int mode) {
        flashMode = mode;
        applyFlashMode();
    }

    @Override
    public void onCameraTypeChanged(int cameraType) {
        this.cameraType = cameraType;
        // The camera in use must be released first; openCamera then picks one by the new
        // cameraType.
        closeCamera();
        openCamera();
    }

    @Override
    public void onFrameModeChanged(boolean frameMode) {
        frameView.setVisibility(frameMode ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onAlphaChanged(int alpha) {
        // Maps 0..255 onto View alpha 0..1: 255 gives opaque, 128 about 0.5.
        frameView.setAlpha(alpha / 255f);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // openCamera also starts the preview, and startPreview in Camera1Activity returns early
        // while no camera is open. So whichever of this callback and onResume comes last gets the
        // preview running on this holder.
        previewHolder = holder;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // From here until the surface is created again, a startPreview call gets a null holder.
        previewHolder = null;
    }
}
