package com.obvalin.caminvisible.internal.ui.camera2;

import android.annotation.TargetApi;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.util.Log;
import android.util.Size;
import android.view.Surface;

import com.obvalin.caminvisible.internal.configuration.AnncaConfiguration;
import com.obvalin.caminvisible.internal.ui.BaseCameraActivity;
import com.obvalin.caminvisible.internal.ui.view.CameraSwitchView;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Camera2 back end: picks a lens by facing, opens it, and hands each JPEG still to onPhotoTaken
 * with the sensor rotation.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class Camera2Activity extends BaseCameraActivity {

    private CameraDevice cameraDevice;
    private CameraCaptureSession captureSession;
    private ImageReader imageReader;
    private int rotation;
    private String cameraId;

    private CameraManager getCameraManager() {
        return (CameraManager) getSystemService(CAMERA_SERVICE);
    }

    @Override
    protected int getNumberOfCameras() {
        try {
            return getCameraManager().getCameraIdList().length;
        } catch (CameraAccessException e) {
            return 0;
        }
    }

    @Override
    protected void openCamera() {
        CameraManager manager = getCameraManager();
        int facing = cameraType == CameraSwitchView.CAMERA_TYPE_FRONT
                ? CameraCharacteristics.LENS_FACING_FRONT : CameraCharacteristics.LENS_FACING_BACK;
        try {
            String[] idList = manager.getCameraIdList();
            // Falls back to the first listed camera when none faces the requested way.
            cameraId = idList[0];
            for (String id : idList) {
                Integer lensFacing = manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
                // When several cameras face the same way, the last matching id wins.
                if (lensFacing != null && lensFacing == facing) cameraId = id;
            }
            CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
            Integer orientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
            // A missing sensor orientation is treated as 0 degrees.
            rotation = orientation == null ? 0 : orientation;

            // 640x480 is the floor. A JPEG size replaces it only if it has more pixels, so the
            // largest listed size wins, e.g. 4032x3024 over 1920x1080.
            Size size = new Size(640, 480);
            StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            if (map != null) {
                for (Size jpegSize : map.getOutputSizes(ImageFormat.JPEG)) {
                    if (jpegSize.getWidth() * jpegSize.getHeight() > size.getWidth() * size.getHeight()) size = jpegSize;
                }
            }
            // acquireLatestImage below needs room for at least two images.
            imageReader = ImageReader.newInstance(size.getWidth(), size.getHeight(), ImageFormat.JPEG, 2);
            imageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
                @Override
                public void onImageAvailable(ImageReader reader) {
                    Image image = reader.acquireLatestImage();
                    ByteBuffer buffer = image.getPlanes()[0].getBuffer();
                    byte[] jpeg = new byte[buffer.remaining()];
                    buffer.get(jpeg);
                    // The bytes are copied out first, so the image goes back to the reader before
                    // the callback runs.
                    image.close();
                    onPhotoTaken(jpeg, rotation);
                }
            }, handler);
            // The device arrives later in stateCallback on handler. cameraId is already set, so
            // onOpened can tell whether this open is still wanted.
            manager.openCamera(cameraId, stateCallback, handler);
        } catch (CameraAccessException e) {
            Log.e("Camera2Activity", "open camera", e);
            finish();
        }
    }

    private CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera) {
            // A device is kept only if none is held and it is the camera last asked for. Opens
            // that finish after a close or a switch are closed at once.
            if (cameraDevice != null || !camera.getId().equals(cameraId)) {
                camera.close();
                return;
            }
            cameraDevice = camera;
            startPreview();
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            closeCamera();
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            closeCamera();
        }
    };

    @Override
    protected void closeCamera() {
        // Clearing cameraId first marks any open still in flight as stale for onOpened.
        cameraId = null;
        if (captureSession != null) {
            captureSession.close();
            captureSession = null;
        }
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
    }

    @Override
    protected void startPreview() {
        // Does nothing until onOpened has stored the device.
        if (cameraDevice == null) return;
        List<Surface> surfaces = new ArrayList<>();
        // The JPEG reader must be in the session for takePhoto to target it.
        surfaces.add(imageReader.getSurface());
        if (previewHolder != null) surfaces.add(previewHolder.getSurface());
        try {
            cameraDevice.createCaptureSession(surfaces, new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession session) {
                    captureSession = session;
                    // The repeating preview starts only once the session exists.
                    applyFlashMode();
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession session) {
                    // captureSession stays null, so applyFlashMode has nothing to repeat.
                    session.close();
                }
            }, handler);
        } catch (CameraAccessException e) {
            Log.e("Camera2Activity", "capture session", e);
        }
    }

    private CaptureRequest.Builder createRequest(int template, Surface target) throws CameraAccessException {
        CaptureRequest.Builder builder = cameraDevice.createCaptureRequest(template);
        builder.addTarget(target);
        // FLASH_MODE_ON forces flash and FLASH_MODE_OFF keeps auto exposure without flash. Any
        // other value means auto flash.
        builder.set(CaptureRequest.CONTROL_AE_MODE, flashMode == AnncaConfiguration.FLASH_MODE_ON
                ? CaptureRequest.CONTROL_AE_MODE_ON_ALWAYS_FLASH : flashMode == AnncaConfiguration.FLASH_MODE_OFF
                ? CaptureRequest.CONTROL_AE_MODE_ON : CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH);
        return builder;
    }

    /** Repeats the preview request with the current flash mode. */
    @Override
    protected void applyFlashMode() {
        // Without a session or a preview surface there is nothing to repeat. onConfigured calls
        // this again once the session exists.
        if (captureSession == null || previewHolder == null) return;
        try {
            captureSession.setRepeatingRequest(createRequest(CameraDevice.TEMPLATE_PREVIEW, previewHolder.getSurface()).build(), null, handler);
        } catch (CameraAccessException e) {
            Log.e("Camera2Activity", "preview", e);
        }
    }

    @Override
    protected void takePhoto() {
        try {
            // The still goes to the reader surface, and its bytes arrive in onImageAvailable.
            captureSession.capture(createRequest(CameraDevice.TEMPLATE_STILL_CAPTURE, imageReader.getSurface()).build(), null, handler);
        } catch (CameraAccessException e) {
            Log.e("Camera2Activity", "capture", e);
        }
    }
}
