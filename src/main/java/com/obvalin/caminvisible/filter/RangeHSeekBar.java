/*
 * Wraps SeekBar as a single-value bar that forwards each progress change to the one-int method of
 * OnRangeSeekBarChangeListener, whether the change comes from the user or from setSelectedMinValue
 * and resetRange. The other two listener methods are never called here. getSelectedMinValue and
 * setSelectedMinValue simply read and write the progress.
 */
package com.obvalin.caminvisible.filter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.obvalin.caminvisible.photo.OnRangeSeekBarChangeListener;

/** A 0..100 bar that starts in the middle and reports every change of its value. */
public class RangeHSeekBar extends SeekBar {
    private static final int DEFAULT_VALUE = 50;

    private OnRangeSeekBarChangeListener listener;

    public RangeHSeekBar(Context context) {
        this(context, null);
    }

    public RangeHSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(100);
        setProgress(DEFAULT_VALUE);
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Null until setOnRangeSeekBarChangeListener is called. The constructor's
                // setProgress(50) runs before this inner listener is even registered, so nobody
                // hears the starting value.
                if (listener != null)
                    listener.onRangeSeekBarValuesChanged(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener listener) {
        this.listener = listener;
    }

    public int getSelectedMinValue() {
        return getProgress();
    }

    public void setSelectedMinValue(int value) {
        setProgress(value);
    }

    /**
     * SeekBar only reports a change when the value differs, so the listener hears 50 only if the
     * bar was elsewhere.
     */
    public void resetRange() {
        setProgress(DEFAULT_VALUE);
    }
}
