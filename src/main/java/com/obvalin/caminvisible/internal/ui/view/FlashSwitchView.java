package com.obvalin.caminvisible.internal.ui.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.obvalin.caminvisible.internal.configuration.AnncaConfiguration;

public class FlashSwitchView extends Button {

    /**
     * Indexed by mode value, so FLASH_MODE_AUTO, ON and OFF must be 0, 1 and 2 to match these
     * names.
     */
    private static final String[] MODE_NAMES = {"Flash auto", "Flash on", "Flash off"};

    private int currentMode = AnncaConfiguration.FLASH_MODE_AUTO;
    private FlashModeSwitchListener switchListener;

    public FlashSwitchView(@NonNull Context context) {
        this(context, null);
    }

    public FlashSwitchView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cycle is auto, on, off, then back to auto; any other value also goes to
                // auto.
                if (currentMode == AnncaConfiguration.FLASH_MODE_AUTO)
                    currentMode = AnncaConfiguration.FLASH_MODE_ON;
                else if (currentMode == AnncaConfiguration.FLASH_MODE_ON)
                    currentMode = AnncaConfiguration.FLASH_MODE_OFF;
                else
                    currentMode = AnncaConfiguration.FLASH_MODE_AUTO;
                setText(MODE_NAMES[currentMode]);
                if (switchListener != null)
                    switchListener.onFlashModeChanged(currentMode);
            }
        });
    }

    /**
     * Sets the mode without notifying the listener. A value outside 0 to 2 throws
     * ArrayIndexOutOfBoundsException.
     */
    public void setFlashMode(int mode) {
        currentMode = mode;
        setText(MODE_NAMES[mode]);
    }

    public void setFlashSwitchListener(FlashModeSwitchListener switchListener) {
        this.switchListener = switchListener;
    }

    public interface FlashModeSwitchListener {
        void onFlashModeChanged(int mode);
    }
}
