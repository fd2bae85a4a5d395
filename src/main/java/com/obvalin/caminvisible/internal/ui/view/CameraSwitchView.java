package com.obvalin.caminvisible.internal.ui.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

/**
 * Button that toggles between rear and front and reports each new type.
 */
public class CameraSwitchView extends Button {

    public static final int CAMERA_TYPE_REAR = 0;
    public static final int CAMERA_TYPE_FRONT = 1;

    private int cameraType = CAMERA_TYPE_REAR;
    private OnCameraTypeChangeListener onCameraTypeChangeListener;

    public CameraSwitchView(@NonNull Context context) {
        this(context, null);
    }

    public CameraSwitchView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click flips the type. The label is set only on a click, so until then it is
                // whatever the layout gives.
                cameraType = cameraType == CAMERA_TYPE_REAR ? CAMERA_TYPE_FRONT : CAMERA_TYPE_REAR;
                setText(cameraType == CAMERA_TYPE_REAR ? "Rear" : "Front");
                // The listener is optional; without one a click only updates the label.
                if (onCameraTypeChangeListener != null)
                    onCameraTypeChangeListener.onCameraTypeChanged(cameraType);
            }
        });
    }

    public void setOnCameraTypeChangeListener(OnCameraTypeChangeListener onCameraTypeChangeListener) {
        this.onCameraTypeChangeListener = onCameraTypeChangeListener;
    }

    public interface OnCameraTypeChangeListener {
        void onCameraTypeChanged(int cameraType);
    }
}
