/*
 * Shows two photos from a BitmapUltil in one PhotoView, the first as the base image and the second
 * as a scratch layer drawn over it, both decoded and turned upright by rotatePicture. The base is
 * loaded in onCreate, but the scratch layer waits for the view's first layout pass. The spinner
 * and seek bar send a blend mode and an alpha value straight to the view. The filter dialog starts
 * FilterActivity for one of the two photos and records that choice in background, so
 * onActivityResult reloads only that bitmap. Save shows a ProgressWall, and the Callback methods
 * close it; a byte result is handed to BitmapUltil and FilterActivity is opened with a "flip"
 * extra.
 */
package com.obvalin.caminvisible.photo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Spinner;

import com.obvalin.caminvisible.BitmapUltil;
import com.obvalin.caminvisible.R;
import com.obvalin.caminvisible.filter.Callback;
import com.obvalin.caminvisible.filter.FilterActivity;
import com.obvalin.caminvisible.scratch.PhotoView;
import com.obvalin.caminvisible.task.ProgressWall;

public class ScratchActivity extends Activity implements OnClickListener,Callback  {
	private static final int REQUEST_STORAGE = 1;
	private FrameLayout panelAdjust;
	private PhotoView photoImageView;
	private Bitmap photoBitmap, scratchBitmap;
	private Spinner porter;
	private SeekBar alpha;
	private Button saveBtn, button, alphaBtn, overlayBtn, filterBtn;
	private PorterDuff.Mode[] modes;
	private BitmapUltil ultil;
	private LinearLayout alphaAdjust,overlayAdjust,headerControl,scratchControl;
	/**
	 * Says which photo the next filter result replaces: true means the base photo (data 1) and
	 * false the scratch layer (data 2); startFilterActivity writes it and onActivityResult reads
	 * it.
	 */
	private boolean background=true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scratch_main);
		wall = new ProgressWall(this);
		ultil = BitmapUltil.newInstance();
		// Indexed by spinner position, so the spinner's positions must stay within these seven
		// entries; entry 0 only fills the slot because position 0 turns blending off, and position
		// 2, for example, selects SRC_ATOP.
		modes = new PorterDuff.Mode[] {PorterDuff.Mode.OVERLAY,PorterDuff.Mode.OVERLAY, PorterDuff.Mode.SRC_ATOP, 
				PorterDuff.Mode.DARKEN, PorterDuff.Mode.LIGHTEN, PorterDuff.Mode.MULTIPLY, PorterDuff.Mode.SCREEN };
		alphaAdjust = (LinearLayout) findViewById(R.id.alphaAdjust);
		overlayAdjust = (LinearLayout) findViewById(R.id.overlayAdjust);
		headerControl = (LinearLayout) findViewById(R.id.header_control);
		scratchControl = (LinearLayout) findViewById(R.id.scratch_control);
		panelAdjust = (FrameLayout) findViewById(R.id.adjust_panel);
		
		photoImageView = (PhotoView) findViewById(R.id.photoView);
		photoBitmap =rotatePicture(ultil.getRotation_1(), ultil.getData_1()) ;
		photoImageView.setImageBitmap(photoBitmap);
		// Only the header's visibility is checked, so the three control groups always show and
		// hide together.
		photoImageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (headerControl.getVisibility()==View.GONE) {
					headerControl.setVisibility(View.VISIBLE);
					scratchControl.setVisibility(View.VISIBLE);
					panelAdjust.setVisibility(View.VISIBLE);
				}else {
					headerControl.setVisibility(View.GONE);
					scratchControl.setVisibility(View.GONE);
					panelAdjust.setVisibility(View.GONE);				
				}
			}
		});
		porter = (Spinner) findViewById(R.id.porter);
		SpinnerAdapter adapter = new SpinnerAdapter(this);
		porter.setAdapter(adapter);
		porter.setOnItemSelectedListener(selectedListener);
		alpha = (SeekBar) findViewById(R.id.alpha);
		alpha.setOnSeekBarChangeListener(alphaListener);
		saveBtn = (Button) findViewById(R.id.saveBtn);
		saveBtn.setOnClickListener(this);
		alphaBtn = (Button) findViewById(R.id.alphaBtn);
		alphaBtn.setOnClickListener(this);
		overlayBtn = (Button) findViewById(R.id.overlayBtn);
		overlayBtn.setOnClickListener(this);
		filterBtn = (Button) findViewById(R.id.filterBtn);
		filterBtn.setOnClickListener(this);
		ViewTreeObserver vto = photoImageView.getViewTreeObserver();
		// The scratch bitmap is decoded once the view has been laid out; the listener removes
		// itself first, so later layout passes don't decode it again.
		vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				photoImageView.getViewTreeObserver().removeGlobalOnLayoutListener(
						this);
				scratchBitmap = rotatePicture(ultil.getRotation_2(), ultil.getData_2());
				photoImageView.setScratchBitmap(scratchBitmap);
			}
		});

	}
	/**
	 * Decodes a sampled bitmap, then rotates it by the given degrees, e.g. 90 turns a 400x300
	 * bitmap into 300x400; at ±270 a horizontal mirror is also applied before the rotation, and at
	 * 0 the decoded bitmap is returned unchanged.
	 */
	private Bitmap rotatePicture(int rotation,byte[] data){
	    Bitmap bitmap = DeviceUtils.decodeSampledBitmapFromByte(this, data);
	    if (rotation != 0) {
	        Bitmap oldBitmap = bitmap;

	        Matrix matrix = new Matrix();
	        matrix.postRotate(rotation);
			if (rotation == 270 || rotation == -270) {
				matrix.preScale(-1, 1);
			}
	        bitmap = Bitmap.createBitmap(oldBitmap
	            , 0
	            , 0
	            , oldBitmap.getWidth()
	            , oldBitmap.getHeight()
	            , matrix
	            , false);
	        // The unrotated source is recycled, so the caller only ever holds the returned bitmap.
	        oldBitmap.recycle();
	    }
	    return bitmap;
	}
	private OnItemSelectedListener selectedListener = new OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// Position 0 turns the blend mode off; every other position enables blending with the
			// matching mode.
			if (position == 0) {
				photoImageView.setPorter(false, modes[position]);
			} else {
				photoImageView.setPorter(true, modes[position]);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	};
	private OnSeekBarChangeListener alphaListener = new OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// The raw progress is passed on, so the seek bar's max sets the range of alpha values
			// the view receives.
			photoImageView.setAlphaPaint(progress);
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.alphaBtn:
			selectBtn(v);
			// The third argument is not used by showAdjust; only the alpha and overlay rows are
			// toggled.
			showAdjust(View.VISIBLE, View.GONE,View.GONE);
			break;
		case R.id.overlayBtn:
			selectBtn(v);
			showAdjust(View.GONE, View.VISIBLE,View.GONE);
			break;
		case R.id.filterBtn:
			showChoiceDialog();
			break;

		case R.id.saveBtn:
			// The wall is closed only by onSuccess(byte[]) or onError, and this activity is passed
			// to saveBitmap as the Callback.
			wall.show();
			photoImageView.saveBitmap(this, photoBitmap, scratchBitmap);
			break;
		default:
			break;
		}
	}

	/**
	 * Keeps at most one tab button selected by clearing the previous one before marking the new
	 * one.
	 */
	private void selectBtn(View v) {
		if (button != null) {
			button.setSelected(false);
		}
		button = (Button) v;
		button.setSelected(true);
	}
	private void showChoiceDialog(){
		// Each choice in the dialog starts the filter screen for its photo and then dismisses the
		// dialog.
		final	Dialog dialogSelect = new Dialog(this, R.style.select_wall);
		dialogSelect.setContentView(R.layout.filter_dialog);
		
		LinearLayout topChoice = (LinearLayout) dialogSelect.findViewById(R.id.topChoice);
		topChoice.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startFilterActivity(false);
				dialogSelect.dismiss();
			}
		});
		
		LinearLayout backChoice = (LinearLayout) dialogSelect.findViewById(R.id.backChoice);
		backChoice.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startFilterActivity(true);
				dialogSelect.dismiss();
			}
		});
		
		
		dialogSelect.show();

	}
	private void startFilterActivity(boolean background){
		// Stored before launching because the result arrives later in onActivityResult, which uses
		// this field to decide which bitmap to reload.
		this.background = background; 
		Intent intent = new Intent(this,FilterActivity.class);
		intent.putExtra("choice", background);
		startActivityForResult(intent, 0);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result Intent's data is ignored; the chosen photo is decoded again from BitmapUltil,
		// and any other request code or result leaves both bitmaps as they are.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			if(background)	{
				photoBitmap = rotatePicture(ultil.getRotation_1(), ultil.getData_1());
				Log.v("size", photoBitmap.getWidth()+"-"+photoBitmap.getHeight());
				photoImageView.setImageBitmap(photoBitmap);
			}else{
				scratchBitmap = rotatePicture(ultil.getRotation_2(), ultil.getData_2());
				photoImageView.setScratchBitmap(scratchBitmap);
			}
		}
	}
	private ProgressWall wall;
	@Override
	public void onSuccess(Bitmap bitmap){
	}

	@Override
	public void onSuccess(final byte[] bytes) {
		wall.dismiss();
		// The saved bytes are handed to BitmapUltil with index 0 before FilterActivity opens with
		// the "flip" extra.
		ultil.setValue(bytes, 0);
		Intent intent = new Intent(this,FilterActivity.class);
		intent.putExtra("flip",true);
		startActivity(intent );
	}

	@Override
	public void onError() {
		wall.dismiss();
	}
	public void finishActivity(View view){
		finish();
	}
	private void showAdjust(int alpha,int overlay,int filter){
		alphaAdjust.setVisibility(alpha);
		overlayAdjust.setVisibility(overlay);
	}
}
