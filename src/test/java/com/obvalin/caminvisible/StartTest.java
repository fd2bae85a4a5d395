package com.obvalin.caminvisible;

import android.content.Intent;
import android.hardware.Camera;

import com.obvalin.caminvisible.internal.ui.camera.Camera1Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensTheCameraScreen() {
        // A back camera at 90 degrees gives the camera screen something to open.
        Shots.addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.obvalin.caminvisible", "com.obvalin.caminvisible.MainActivity");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        // MainActivity is expected to start the camera screen during its own setup.
        Intent camera = shadowOf(main).getNextStartedActivity();
        assertEquals(Camera1Activity.class.getName(), camera.getComponent().getClassName());
        // Setting up the started activity checks that it runs with the intent it was given.
        Robolectric.buildActivity(Camera1Activity.class, camera).setup();
    }
}
