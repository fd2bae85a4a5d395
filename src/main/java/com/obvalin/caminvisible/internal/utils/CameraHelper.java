/*
 * Decides camera2 support. It returns true only on Lollipop or later when at least one camera
 * exists and none reports the LEGACY hardware level. A null context, no cameras or a
 * CameraAccessException give false.
 */
package com.obvalin.caminvisible.internal.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;

public final class CameraHelper {

    private CameraHelper() {
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static boolean hasCamera2(Context context) {
        if (context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return false;
        try {
            CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            String[] idList = manager.getCameraIdList();
            if (idList.length == 0) return false;
            for (String id : idList) {
                Integer level = manager.getCameraCharacteristics(id).get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
                // One LEGACY camera makes the whole answer false, even if the others report a
                // higher level.
                if (level != null && level == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY) return false;
            }
            return true;
        } catch (CameraAccessException e) {
            return false;
        }
    }
}
