package com.obvalin.caminvisible;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.IntRange;
import android.support.v4.app.Fragment;

import com.obvalin.caminvisible.internal.configuration.AnncaConfiguration;
import com.obvalin.caminvisible.internal.ui.BaseCameraActivity;
import com.obvalin.caminvisible.internal.ui.camera.Camera1Activity;
import com.obvalin.caminvisible.internal.ui.camera2.Camera2Activity;
import com.obvalin.caminvisible.internal.utils.CameraHelper;

/**
 * Picks the camera activity, copies the request code and flash mode into the intent, and starts it
 * for a result.
 */
public class Annca {
    private AnncaConfiguration anncaConfiguration;

    /**
     * requestCode must be 0 or more; Android delivers onActivityResult only for non-negative
     * request codes.
     */
    public Annca(Activity activity, @IntRange(from = 0) int requestCode) {
        AnncaConfiguration.Builder builder = new AnncaConfiguration.Builder(activity, requestCode);
        anncaConfiguration = builder.build();
    }

    public Annca(Fragment fragment, @IntRange(from = 0) int requestCode) {
        AnncaConfiguration.Builder builder = new AnncaConfiguration.Builder(fragment, requestCode);
        anncaConfiguration = builder.build();
    }

    /**
     * The configuration is used as given; if it is null, launchCamera does nothing.
     */
    public Annca(AnncaConfiguration cameraConfiguration) {
        anncaConfiguration = cameraConfiguration;
    }

    public void launchCamera() {
        // Returns silently when there is no configuration or no host to start the camera from.
        if (anncaConfiguration == null || (anncaConfiguration.getActivity() == null && anncaConfiguration.getFragment() == null)) return;
        Intent cameraIntent;
          if (CameraHelper.hasCamera2(anncaConfiguration.getActivity())) {
            // A fragment takes priority over the activity, so the result goes to the fragment's
            // onActivityResult.
            if (anncaConfiguration.getFragment() != null) {
                cameraIntent = new Intent(anncaConfiguration.getFragment().getContext(), Camera2Activity.class);
            } else {
                cameraIntent = new Intent(anncaConfiguration.getActivity(), Camera2Activity.class);
            }
        } else {
            if (anncaConfiguration.getFragment() != null) {
                cameraIntent = new Intent(anncaConfiguration.getFragment().getContext(), Camera1Activity.class);
            } else {
                cameraIntent = new Intent(anncaConfiguration.getActivity(), Camera1Activity.class);
            }
        }
        // The request code is also sent as an extra, so the camera activity can read it.
        cameraIntent.putExtra(BaseCameraActivity.EXTRA_REQUEST_CODE, anncaConfiguration.getRequestCode());
        cameraIntent.putExtra(BaseCameraActivity.EXTRA_FLASH_MODE, anncaConfiguration.getFlashMode());

        // The host choice must match the context chosen above.
        if (anncaConfiguration.getFragment() != null) {
            anncaConfiguration.getFragment().startActivityForResult(cameraIntent, anncaConfiguration.getRequestCode());
        } else {
            anncaConfiguration.getActivity().startActivityForResult(cameraIntent, anncaConfiguration.getRequestCode());
        }
    }
}
