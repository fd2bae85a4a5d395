/*
 * Implements BaseCameraActivity's camera steps with the android.hardware.Camera API. openCamera
 * picks the camera for cameraType, records its sensor orientation, sets the display orientation
 * and flash, and starts the preview. takePhoto passes the JPEG and that stored orientation to
 * onPhotoTaken. camera is null whenever no camera is open, and startPreview, applyFlashMode and
 * closeCamera check for that; takePhoto does not.
 */
package com.obvalin.caminvisible.internal.ui.camera;

import android.hardware.Camera;
import android.util.Log;

import com.obvalin.caminvisible.internal.configuration.AnncaConfiguration;
import com.obvalin.caminvisible.internal.ui.BaseCameraActivity;
import com.obvalin.caminvisible.internal.ui.view.CameraSwitchView;

import java.io.IOException;
import java.util.List;

@SuppressWarnings("deprecation")
public class Camera1Activity extends BaseCameraActivity {

    private Camera camera;
    private int rotation;

    @Override
    protected int getNumberOfCameras() {
        return Camera.getNumberOfCameras();
    }

    @Override
    protected void openCamera() {
        int facing = cameraType == CameraSwitchView.CAMERA_TYPE_FRONT
                ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        // The loop keeps the last id that faces the wanted way. With no match, id 0 is used,
        // whichever way it faces.
        int cameraId = 0;
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == facing) cameraId = id;
        }
        Camera.getCameraInfo(cameraId, info);
        // CameraInfo.orientation is the clockwise angle that makes the sensor image upright; it
        // becomes the rotation passed to onPhotoTaken.
        rotation = info.orientation;
        camera = Camera.open(cameraId);
        // The front preview is mirrored, so its angle is inverted: 270 gives (360 - 270) % 360 =
        // 90, and 0 stays 0. A back camera's angle is used unchanged.
        camera.setDisplayOrientation(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? (360 - rotation) % 360 : rotation);
        applyFlashMode();
        startPreview();
    }

    @Override
    protected void closeCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    protected void startPreview() {
        if (camera == null) return;
        try {
            camera.setPreviewDisplay(previewHolder);
        } catch (IOException e) {
            Log.e("Camera1Activity", "preview display", e);
        }
        camera.startPreview();
    }

    @Override
    protected void applyFlashMode() {
        if (camera == null) return;
        String mode = flashMode == AnncaConfiguration.FLASH_MODE_ON ? Camera.Parameters.FLASH_MODE_ON
                : flashMode == AnncaConfiguration.FLASH_MODE_OFF ? Camera.Parameters.FLASH_MODE_OFF
                : Camera.Parameters.FLASH_MODE_AUTO;
        Camera.Parameters parameters = camera.getParameters();
        List<String> supported = parameters.getSupportedFlashModes();
        // getSupportedFlashModes gives null when there is no flash. A mode the device does not
        // list is skipped, and the current setting is kept.
        if (supported != null && supported.contains(mode)) {
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
        }
    }

    @Override
    protected void takePhoto() {
        // The shutter and raw callbacks are null, so only the JPEG arrives. The rotation sent with
        // it is the one recorded in openCamera.
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                onPhotoTaken(data, rotation);
            }
        });
    }
}
