/*
 * Callbacks for range bar changes. RangeHSeekBar calls only the single-index one, passing its
 * progress.
 */
package com.obvalin.caminvisible.photo;

public interface OnRangeSeekBarChangeListener {
    void onRangeSeekBarValuesChanged(int minValue, int valueOne, int valueTwo, int valueThree, int maxValue);

    void onRangeSeekBarValuesChanged(int minIndex);

    void onRangeSeekBarColorChanged(int color);
}
