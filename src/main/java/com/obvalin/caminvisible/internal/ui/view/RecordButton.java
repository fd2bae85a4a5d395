package com.obvalin.caminvisible.internal.ui.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

/**
 * Button that forwards every click as a take-photo request.
 */
public class RecordButton extends Button {

    private RecordButtonListener listener;

    public RecordButton(@NonNull Context context) {
        this(context, null);
    }

    public RecordButton(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks before setup are ignored.
                if (listener != null)
                    listener.onTakePhotoButtonPressed();
            }
        });
    }

    public void setup(@NonNull RecordButtonListener listener) {
        this.listener = listener;
    }

    public interface RecordButtonListener {
        void onTakePhotoButtonPressed();
    }
}
