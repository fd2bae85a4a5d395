package com.obvalin.caminvisible.filter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obvalin.caminvisible.BitmapUltil;
import com.obvalin.caminvisible.R;
import com.obvalin.caminvisible.photo.DeviceUtils;
import com.obvalin.caminvisible.photo.OnRangeSeekBarChangeListener;
import com.obvalin.caminvisible.task.BitmapWriter;
import com.obvalin.caminvisible.task.ProgressWall;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

/**
 * Edits a captured image with brightness, contrast, saturation, flip and preset filters, then
 * saves it through Callback.
 */
public class FilterActivity extends FragmentActivity implements Callback {
    private FilterView filterView;

    private FrameLayout footerLayout;
    private LinearLayout headerLayout;
    private LinearLayout controlFilter;
    private LinearLayout fragmentFilter;

    private LinearLayout adjustControl;
    private RangeHSeekBar brightnessValue;
    private RangeHSeekBar contrastValue;
    private RangeHSeekBar saturationValue;
    private SeekBar flipValue;
    private TextView flipLabel;

    private Button reset;
    private Button button;
    private Button filter;
    private RangeHSeekBar seekBar;

    private BitmapUltil ultil;

    //for show progress
    private ProgressWall wall;
    /**
     * Selects which stored image is edited and where the result goes: true uses slot 1, false uses
     * slot 2.
     */
    private boolean background = true;

    private boolean flip = false;

    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filter_main);

        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.ad_unit_id));
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // continue save process
                loadInterAds();
                // The save was deferred while the ad was showing; it runs only after the ad
                // closes, and a fresh ad is requested first.
                filterView.saveFilterBmp(FilterActivity.this);
            }
        });
        loadInterAds();
        wall = new ProgressWall(this);
        // When the extras are absent, choice defaults to true and flip to false.
        background = getIntent().getBooleanExtra("choice", true);
        flip = getIntent().getBooleanExtra("flip", false);

        ultil = BitmapUltil.newInstance();
        footerLayout = (FrameLayout) findViewById(R.id.footer_control);
        headerLayout = (LinearLayout) findViewById(R.id.header_control);

        controlFilter = (LinearLayout) findViewById(R.id.controlFilter);
        fragmentFilter = (LinearLayout) findViewById(R.id.filter_fragment);

        filterView = (FilterView) findViewById(R.id.filterView);
        //For use header, footer control
        filterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (headerLayout.getVisibility() == View.GONE) {
                    headerLayout.setVisibility(View.VISIBLE);
                    footerLayout.setVisibility(View.VISIBLE);
                } else {
                    headerLayout.setVisibility(View.GONE);
                    footerLayout.setVisibility(View.GONE);
                }
            }
        });


        adjustControl = (LinearLayout) findViewById(R.id.adjustControl);

        brightnessValue = (RangeHSeekBar) findViewById(R.id.brigValue);
        brightnessValue.setOnRangeSeekBarChangeListener(brightnessSeekBar);

        contrastValue = (RangeHSeekBar) findViewById(R.id.conValue);
        contrastValue.setOnRangeSeekBarChangeListener(contrastSeekBar);

        saturationValue = (RangeHSeekBar) findViewById(R.id.satValue);
        saturationValue.setOnRangeSeekBarChangeListener(saturationSeekBar);



        flipValue = (SeekBar) findViewById(R.id.flipValue);
        flipValue.setOnSeekBarChangeListener(flipSeekBar);
        flipLabel = (TextView) findViewById(R.id.flipLabel);

        filter = (Button) findViewById(R.id.filter);
        filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                controlFilter.setVisibility(View.GONE);
                fragmentFilter.setVisibility(View.VISIBLE);
            }
        });

        reset = (Button) findViewById(R.id.reset);
        reset.setOnClickListener(resetClick);

        // Without flip, slot 1 or slot 2 is edited and the flip bar is disabled. With flip, the
        // main slot is edited whatever background is.
        if (background && !flip) {
            flipValue.setEnabled(false);
            Bitmap bitmap = rotatePicture(ultil.getRotation_1(), ultil.getData_1());
            filterView.setBitmap(bitmap);
        } else if (!background && !flip) {
            flipValue.setEnabled(false);
            Bitmap bitmap = rotatePicture(ultil.getRotation_2(), ultil.getData_2());
            filterView.setBitmap(bitmap);
        } else {
            Bitmap bitmap = rotatePicture(ultil.getRotation(), ultil.getData());
            filterView.setBitmap(bitmap);
        }

        // For Filter Fragment
        filterFragment();
    }

    private void filterFragment() {
        HListView hListView = (HListView) findViewById(R.id.hListView);
        final int[] values = getResources().getIntArray(R.array.value_filter);

        // Each preview thumbnail is a 50dp square, converted to pixels for this screen.
        int px = DeviceUtils.dpToPx(this, 50);

        Bitmap bitmap = ThumbnailUtils.extractThumbnail(filterView.getBitmap(), px, px);

        final HzLVAdapter adapter = new HzLVAdapter(this, values, bitmap);

        // set an adapter
        hListView.setAdapter(adapter);

        hListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes value_filter directly, so the adapter order must match that
                // array.
                filterView.setFilter(values[position]);
                adapter.setSelection(position);
            }
        });
    }


    /**
     * Decodes a sampled bitmap and rotates it by rotation degrees. The source is recycled once
     * copied. With rotation 0, the decoded bitmap is returned unchanged.
     */
    private Bitmap rotatePicture(int rotation, byte[] data) {
        Bitmap bitmap = DeviceUtils.decodeSampledBitmapFromByte(this, data);
        Bitmap oldBitmap;
        if (rotation != 0) {
            oldBitmap = bitmap;
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            // Plus or minus 270 is also mirrored horizontally. preScale applies the mirror before
            // the rotation.
            if (rotation == 270 || rotation == -270) {
                matrix.preScale(-1, 1);
            }
            // A 90 or 270 rotation swaps the dimensions, e.g. 4000x3000 becomes 3000x4000.
            bitmap = Bitmap.createBitmap(oldBitmap, 0, 0, oldBitmap.getWidth(), oldBitmap.getHeight(),
                    matrix, false);
            oldBitmap.recycle();
        }
        return bitmap;
    }

    public void finishActivity(View view) {
        this.finish();
    }

    /**
     * Acts on the bar last picked in controlClick and steps by 1, never above 100.
     */
    public void increaseClick(View view) {
        int selectedMinValue = seekBar.getSelectedMinValue();
        if (selectedMinValue != 100) {
            seekBar.setSelectedMinValue(selectedMinValue + 1);
        }
    }

    /**
     * Steps the same bar down by 1, never below 0.
     */
    public void decreaseClick(View view) {
        int selectedMinValue = seekBar.getSelectedMinValue();
        if (selectedMinValue != 0) {
            seekBar.setSelectedMinValue(selectedMinValue - 1);
        }
    }

    /**
     * Keeps a single control button selected and shows only the bar that belongs to it.
     */
    public void controlClick(View v) {


        if (button != null) {
            button.setSelected(false);
        }
        button = (Button) v;
        button.setSelected(true);

        switch (v.getId()) {

            case R.id.brightness:
                seekBar = brightnessValue;
                setValueShow(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE);
                break;
            case R.id.contrast:
                seekBar = contrastValue;
                setValueShow(View.VISIBLE, View.GONE, View.VISIBLE, View.GONE);
                break;
            case R.id.saturation:
                seekBar = saturationValue;
                setValueShow(View.VISIBLE, View.GONE, View.GONE, View.VISIBLE);
                break;
            case R.id.grayscale:
                // Grayscale just moves the saturation bar to 0; it does not change which bar is
                // selected.
                saturationValue.setSelectedMinValue(0);
                break;

            case R.id.save:
                // In flip mode, a loaded interstitial is shown first and the save continues in
                // onAdClosed; otherwise the image is saved at once.
                if (flip) {
                    if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    } else {
                        wall.show();
                        filterView.saveFilterBmp(FilterActivity.this);
                    }

                } else {
                    wall.show();
                    filterView.saveFilter(FilterActivity.this);
                }
                break;
        }
    }

    private void loadInterAds() {
        // Skips the request while one is loading or one is ready, so no duplicate loads are made.
        if (!mInterstitialAd.isLoading() && !mInterstitialAd.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(adRequest);
        }
    }

    private void setValueShow(int showAdjust, int showBrightness, int
            showContrast, int showSaturaion) {
        adjustControl.setVisibility(showAdjust);
        brightnessValue.setVisibility(showBrightness);
        contrastValue.setVisibility(showContrast);
        saturationValue.setVisibility(showSaturaion);
    }

    private OnRangeSeekBarChangeListener brightnessSeekBar = new OnRangeSeekBarChangeListener() {
        @Override
        public void onRangeSeekBarValuesChanged(int minValue, int valueOne, int valueTwo, int valueThree, int maxValue) {

        }

        @Override
        public void onRangeSeekBarValuesChanged(int minIndex) {
            // Maps the bar's 0 to 100 onto -100 to 100: 50 gives 0, 75 gives 50. Contrast and
            // saturation use the same mapping.
            filterView.setBrightness((minIndex - 50) * 2f);
        }

        @Override
        public void onRangeSeekBarColorChanged(int color) {

        }
    };

    private OnRangeSeekBarChangeListener contrastSeekBar = new OnRangeSeekBarChangeListener() {
        @Override
        public void onRangeSeekBarValuesChanged(int minValue, int valueOne, int valueTwo, int valueThree, int maxValue) {

        }

        @Override
        public void onRangeSeekBarValuesChanged(int minIndex) {
            filterView.setContrast((minIndex - 50) * 2);
        }

        @Override
        public void onRangeSeekBarColorChanged(int color) {

        }
    };

    private OnRangeSeekBarChangeListener saturationSeekBar = new OnRangeSeekBarChangeListener() {
        @Override
        public void onRangeSeekBarValuesChanged(int minValue, int valueOne, int valueTwo, int valueThree, int maxValue) {

        }

        @Override
        public void onRangeSeekBarValuesChanged(int minIndex) {
            filterView.setSaturation((minIndex - 50) * 2f);
        }

        @Override
        public void onRangeSeekBarColorChanged(int color) {

        }
    };

    public SeekBar.OnSeekBarChangeListener flipSeekBar = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            // Progress 0 means no flip, 1 means horizontal, and any other value means vertical.
            if (progress == 0) {
                flipLabel.setText("None");
            } else if (progress == 1) {
                flipLabel.setText("Hoz");
            } else {
                flipLabel.setText("Ver");
            }

            filterView.setFlip(progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    private View.OnClickListener resetClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            brightnessValue.resetRange();
            contrastValue.resetRange();
            saturationValue.resetRange();

            filterView.resetFilterValue();

            // The listener is detached so that setProgress(0) does not call setFlip again right
            // after resetFilterValue.
            flipValue.setOnSeekBarChangeListener(null);
            flipValue.setProgress(0);
            flipLabel.setText("None");
            flipValue.setOnSeekBarChangeListener(flipSeekBar);
        }
    };

    @Override
    public void onSuccess(byte[] array) {
        wall.dismiss();

        Intent intent = getIntent();
        if (background) {
            // Rotation 0 is stored, so later reads of this slot apply no further rotation. The
            // incoming intent is returned unchanged.
            ultil.setValue_1(array, 0);
        } else {
            ultil.setValue_2(array, 0);
        }
        setResult(RESULT_OK, intent);
        this.finish();
    }

    @Override
    public void onSuccess(Bitmap bitmap) {
        // The bitmap is written to storage with the photo_ prefix. The progress wall is handed to
        // the writer rather than dismissed here.
        final BitmapWriter writer = new BitmapWriter(this, "photo_", wall);
        writer.execute(bitmap);
    }

    @Override
    public void onError() {
        wall.dismiss();
    }

    @Override
    public void onBackPressed() {
        // Back first closes the filter list and returns to the controls; it leaves the screen only
        // from there.
        if (controlFilter.getVisibility() == View.VISIBLE) {
            super.onBackPressed();
        } else {
            controlFilter.setVisibility(View.VISIBLE);
            fragmentFilter.setVisibility(View.GONE);
        }

    }
}
