/*
 * Holds the caller, request code and flash mode of one camera request; the caller is an Activity
 * or a support Fragment. Only Builder can fill it, and each Builder constructor sets one of
 * activity or fragment and leaves the other null. No code here ever changes flashMode, so it stays
 * FLASH_MODE_AUTO.
 */
package com.obvalin.caminvisible.internal.configuration;

import android.app.Activity;
import android.support.v4.app.Fragment;

public final class AnncaConfiguration {

    /**
     * BaseCameraActivity reads these from EXTRA_FLASH_MODE. Camera1Activity.applyFlashMode treats
     * any value other than ON or OFF as auto.
     */
    public static final int FLASH_MODE_AUTO = 0;
    public static final int FLASH_MODE_ON = 1;
    public static final int FLASH_MODE_OFF = 2;

    private Activity activity;
    private Fragment fragment;
    private int requestCode;
    private int flashMode = FLASH_MODE_AUTO;

    private AnncaConfiguration() {
    }

    public Activity getActivity() {
        return activity;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public int getFlashMode() {
        return flashMode;
    }

    public static class Builder {
        private AnncaConfiguration anncaConfiguration;

        public Builder(Activity activity, int requestCode) {
            anncaConfiguration = new AnncaConfiguration();
            anncaConfiguration.activity = activity;
            anncaConfiguration.requestCode = requestCode;
        }

        public Builder(Fragment fragment, int requestCode) {
            anncaConfiguration = new AnncaConfiguration();
            anncaConfiguration.fragment = fragment;
            anncaConfiguration.requestCode = requestCode;
        }

        public AnncaConfiguration build() {
            return anncaConfiguration;
        }
    }
}
