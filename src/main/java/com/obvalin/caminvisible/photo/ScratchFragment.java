/*
 * Offers brightness, contrast and saturation range bars plus a grayscale button, showing at most
 * one bar at a time in an adjustment row. Each bar's index change goes to the host through the
 * ScratchChange interface. That listener is bound in onAttach, and only when the host is a
 * ScratchActivity. The tab buttons share one selection highlight, as in the activity.
 */
package com.obvalin.caminvisible.photo;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.obvalin.caminvisible.R;
import com.obvalin.caminvisible.filter.RangeHSeekBar;

public class ScratchFragment extends Fragment implements OnClickListener{
	private ScratchChange filterChange;
	private RangeHSeekBar brightnessValue,contrastValue,saturationValue; 
	private LinearLayout adjustControl;
	/**
	 * button holds the tab currently shown as selected.
	 */
	private Button brightness,contrast,saturation,grayscale,button;
	private RangeHSeekBar seekBar;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof ScratchActivity) {
			// The cast happens only for a ScratchActivity host; for any other host filterChange is
			// left null.
			filterChange = (ScratchChange) activity;
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated without attaching it, so the container supplies only layout
		// parameters.
		View view = inflater.inflate(R.layout.scatch_fragment, container, false);
		adjustControl =(LinearLayout) view.findViewById(R.id.adjustControl);
		brightness = (Button) view.findViewById(R.id.brightness);
		brightness.setOnClickListener(this);
		contrast = (Button) view.findViewById(R.id.contrast);
		contrast.setOnClickListener(this);
		saturation = (Button) view.findViewById(R.id.saturation);
		saturation.setOnClickListener(this);
		grayscale = (Button) view.findViewById(R.id.grayscale);
		grayscale.setOnClickListener(this);
		brightnessValue = (RangeHSeekBar) view.findViewById(R.id.brigValue);
		brightnessValue.setOnRangeSeekBarChangeListener(brightnessSeekBar);
		contrastValue = (RangeHSeekBar) view.findViewById(R.id.conValue);
		contrastValue.setOnRangeSeekBarChangeListener(contrastSeekBar);
		saturationValue = (RangeHSeekBar) view.findViewById(R.id.satValue);
		saturationValue.setOnRangeSeekBarChangeListener(saturationSeekBar);
		return view;
	}
	private OnRangeSeekBarChangeListener brightnessSeekBar = new OnRangeSeekBarChangeListener() {

		@Override
		public void onRangeSeekBarValuesChanged(int index, int minValue,
				int maxValue, int minPx, int maxPx) {
		}

		@Override
		public void onRangeSeekBarValuesChanged(int index) {
			// Only the index form of the callback is forwarded, and the int index widens to the
			// float brightness parameter.
			filterChange.onBrightnessChange(index);
		}

		@Override
		public void onRangeSeekBarColorChanged(int index) {

		}
	};
	
	/**
	 * Receives the adjustment values: brightness and saturation as floats, contrast as an int,
	 * plus a reset signal.
	 */
	public interface ScratchChange{
		public void onBrightnessChange(float brightness);
		public void onSatutionChange(float satution);
		public void onContrastChange(int contrast);
		public void onReset();
	}
	@Override
	public void onClick(View v) {
		// The highlight moves to the clicked view before the switch runs, whichever branch it then
		// takes.
		if (button != null) {
			button.setSelected(false);
		}
		button = (Button) v;
		button.setSelected(true);
		switch (v.getId()) {
		case R.id.brightness:
			seekBar = brightnessValue;
			setValueShow(View.VISIBLE, View.GONE,View.GONE);
			break;
		case R.id.contrast:
			seekBar = contrastValue;
			setValueShow(View.GONE, View.VISIBLE,View.GONE);
			break;
		case R.id.saturation:
			seekBar = saturationValue;
			setValueShow(View.GONE, View.GONE,View.VISIBLE);
			break;
		case R.id.grayscale:
			// Grayscale hides the whole adjustment row and moves the saturation bar's selected
			// minimum to 0 without showing that bar.
			adjustControl.setVisibility(View.GONE);
			saturationValue.setSelectedMinValue(0);
			break;
		case R.id.reset:
			// Resets all three bars together, whichever one is currently shown.
			brightnessValue.resetRange();
			contrastValue.resetRange();
			saturationValue.resetRange();
			break;
		}
	}
	/**
	 * The row is always made visible, and each caller passes VISIBLE for exactly one bar, e.g.
	 * contrast passes GONE, VISIBLE, GONE.
	 */
	private void setValueShow(int bright,int contrast,int satu){
		adjustControl.setVisibility(View.VISIBLE);
		brightnessValue.setVisibility(bright);
		contrastValue.setVisibility(contrast);
		saturationValue.setVisibility(satu);
	}
	private OnRangeSeekBarChangeListener contrastSeekBar = new OnRangeSeekBarChangeListener() {

		@Override
		public void onRangeSeekBarValuesChanged(int index, int minValue,
				int maxValue, int minPx, int maxPx) {
		}

		@Override
		public void onRangeSeekBarValuesChanged(int index) {
			// Contrast is forwarded as the raw int index, with no conversion.
			filterChange.onContrastChange(index);
		}

		@Override
		public void onRangeSeekBarColorChanged(int index) {

		}
	};
	private OnRangeSeekBarChangeListener saturationSeekBar = new OnRangeSeekBarChangeListener() {

		@Override
		public void onRangeSeekBarValuesChanged(int index, int minValue,
				int maxValue, int minPx, int maxPx) {
		}

		@Override
		public void onRangeSeekBarValuesChanged(int index) {
			// The saturation index widens to the interface's float parameter.
			filterChange.onSatutionChange(index);
		}

		@Override
		public void onRangeSeekBarColorChanged(int index) {

		}
	};
}
