package com.obvalin.caminvisible.internal.ui.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.widget.Button;

public class CameraSettingsView extends Button {

    public CameraSettingsView(@NonNull Context context) {
        this(context, null);
    }

    public CameraSettingsView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Listener for an alpha value. This view neither stores nor calls one.
     */
    public interface AlphaChangeListener {
        void onAlphaChanged(int alpha);
    }
}
