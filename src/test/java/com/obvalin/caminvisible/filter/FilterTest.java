package com.obvalin.caminvisible.filter;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obvalin.caminvisible.BitmapUltil;
import com.obvalin.caminvisible.R;
import com.obvalin.caminvisible.Shots;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilterTest {
    /**
     * Opaque red and blue. Each test picture has red on the left half and blue on the right.
     */
    private static final int RED = 0xffff0000, BLUE = 0xff0000ff;

    private FilterActivity filter;
    private FilterView view;

    @Before
    public void setUp() {
        // Starts from a reset store and puts the same 40x30 picture, with rotation 0, in both
        // slots.
        BitmapUltil ultil = BitmapUltil.resetBitmapUltil();
        ultil.setValue_1(Shots.jpeg(40, 30, RED, BLUE), 0);
        ultil.setValue(Shots.jpeg(40, 30, RED, BLUE), 0);
        // Saving needs mounted external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private void open(boolean flip) {
        // The flip extra selects flip mode, which enables the flip bar.
        filter = Robolectric.buildActivity(FilterActivity.class, new Intent().putExtra("flip", flip)).setup().get();
        view = (FilterView) filter.findViewById(R.id.filterView);
    }

    private void click(int id) {
        filter.findViewById(id).performClick();
        // Runs posted main-thread work so the click's effects are visible.
        Shots.idle();
    }

    private RangeHSeekBar bar(int id) {
        return (RangeHSeekBar) filter.findViewById(id);
    }

    @Test
    public void barsButtonsGrayscaleAndResetAdjustThePicture() {
        open(false);
        // Samples at 10% across, inside the red half.
        int original = Shots.pixel(view, .1f, .5f);
        click(R.id.brightness);
        assertEquals(View.VISIBLE, filter.findViewById(R.id.adjustControl).getVisibility());
        // Bars start at their midpoint, 50.
        assertEquals(50, bar(R.id.brigValue).getSelectedMinValue());
        bar(R.id.brigValue).setSelectedMinValue(75);
        // Brightness 75 lifts green and blue of the red pixel by 0x32 = 50.
        Shots.assertColor(0xffff3232, Shots.pixel(view, .1f, .5f));
        ViewGroup adjust = (ViewGroup) filter.findViewById(R.id.adjustControl);
        // Values follow (bar - 50) * 2. Brightness bar 75 stepped up to 76 reads 52, and contrast
        // 49 reads -2.
        adjust.getChildAt(adjust.getChildCount() - 1).performClick();
        assertEquals(52f, view.getBrightnessValue(), 0);

        click(R.id.contrast);
        adjust.getChildAt(0).performClick();
        assertEquals(49, bar(R.id.conValue).getSelectedMinValue());
        assertEquals(-2, view.getContrastValue());

        click(R.id.grayscale);
        int gray = Shots.pixel(view, .1f, .5f);
        // Grayscale output has channels within 4 of each other, which allows for rounding.
        assertTrue(Math.abs(Color.red(gray) - Color.green(gray)) < 4 && Math.abs(Color.green(gray) - Color.blue(gray)) < 4);

        click(R.id.reset);
        assertEquals(50, bar(R.id.satValue).getSelectedMinValue());
        // Reset puts every bar back to 50 and every value to zero, so the sum is exactly 0.
        assertEquals(0f, view.getBrightnessValue() + view.getContrastValue() + view.getSaturationValue(), 0);
        Shots.assertColor(original, Shots.pixel(view, .1f, .5f));
    }

    @Test
    public void hueFiltersShowThumbnailsApplyAndCloseOnBack() throws Exception {
        open(false);
        int original = Shots.pixel(view, .1f, .5f);
        click(R.id.filter);
        // Opening the filter list hides the bottom controls until back is pressed.
        assertEquals(View.GONE, filter.findViewById(R.id.controlFilter).getVisibility());
        final ViewGroup row = (ViewGroup) ((ViewGroup) filter.findViewById(R.id.hListView)).getChildAt(0);
        assertEquals(8, row.getChildCount());
        // Thumbnails are made off the main thread, so wait until every one has a drawable.
        Shots.until(() -> {
            for (int i = 0; i < row.getChildCount(); i++)
                if (((ImageView) row.getChildAt(i).findViewById(R.id.filter_thumbnail)).getDrawable() == null) return false;
            return true;
        });
        assertEquals("Hue 90", ((TextView) row.getChildAt(2).findViewById(R.id.filter_name)).getText().toString());

        row.getChildAt(2).performClick();
        Shots.idle();
        // The third entry is Hue 90, and choosing it sets the filter value to 90 and marks that
        // thumbnail selected.
        assertEquals(90f, view.getFilterValue(), 0);
        assertTrue(row.getChildAt(2).findViewById(R.id.filter_thumbnail).isSelected());
        assertNotEquals(original, Shots.pixel(view, .1f, .5f));

        // The first back closes the filter list and shows the controls; only the second back
        // finishes.
        filter.onBackPressed();
        assertEquals(View.VISIBLE, filter.findViewById(R.id.controlFilter).getVisibility());
        assertFalse(filter.isFinishing());
        filter.onBackPressed();
        assertTrue(filter.isFinishing());
    }

    @Test
    public void recycledThumbnailRowShowsItsNewFilter() throws Exception {
        open(false);
        // The row made for position 0 is reused for position 1, and it must still end up with a
        // thumbnail.
        HzLVAdapter adapter = new HzLVAdapter(filter, new int[] {0, 90}, Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888));
        final View row = adapter.getView(0, null, null);
        adapter.getView(1, row, null);
        Shots.until(() -> ((ImageView) adapter.getView(1, row, null).findViewById(R.id.filter_thumbnail)).getDrawable() != null);
    }

    @Test
    public void flipOnlyInFlipModeAndTapTogglesTheBars() {
        open(false);
        // Without the flip extra, the flip bar is disabled.
        assertFalse(filter.findViewById(R.id.flipValue).isEnabled());
        open(true);
        SeekBar flip = (SeekBar) filter.findViewById(R.id.flipValue);
        assertTrue(flip.isEnabled());
        Shots.assertColor(RED, Shots.pixel(view, .1f, .5f));
        // Progress 2 is labelled Ver and turns the left sample blue; progress 1 is labelled Hoz.
        flip.setProgress(2);
        assertEquals("Ver", ((TextView) filter.findViewById(R.id.flipLabel)).getText().toString());
        Shots.assertColor(BLUE, Shots.pixel(view, .1f, .5f));
        flip.setProgress(1);
        assertEquals("Hoz", ((TextView) filter.findViewById(R.id.flipLabel)).getText().toString());

        // Tapping the picture hides the bars, and tapping it again shows them.
        view.performClick();
        assertEquals(View.GONE, filter.findViewById(R.id.footer_control).getVisibility());
        view.performClick();
        assertEquals(View.VISIBLE, filter.findViewById(R.id.header_control).getVisibility());
    }

    @Test
    public void saveInFlipModeWritesTheShownPictureToTheGallery() throws Exception {
        open(true);
        ((SeekBar) filter.findViewById(R.id.flipValue)).setProgress(2);
        bar(R.id.brigValue).setSelectedMinValue(75);
        // Remembered so the saved file can be compared with what the screen showed.
        int shown = Shots.pixel(view, .1f, .5f);
        click(R.id.save);
        // A dialog stays up while the file is written in the background.
        Dialog wall = ShadowDialog.getLatestDialog();
        assertTrue(wall.isShowing());
        Shots.until(() -> ShadowToast.getTextOfLatestToast() != null);

        // Expects exactly one file, named photo_<digits>.jpeg, in the CamInvisible folder.
        File[] files = new File(Environment.getExternalStorageDirectory(), "CamInvisible").listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().matches("photo_\\d+\\.jpeg"));
        assertEquals("Saved at: " + files[0].getAbsolutePath(), ShadowToast.getTextOfLatestToast());
        byte[] jpeg = Files.readAllBytes(files[0].toPath());
        Bitmap saved = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // Pixel (4, 15) of the 40x30 picture is 10% across and halfway down, the same spot as the
        // on-screen sample.
        Shots.assertColor(shown, saved.getPixel(4, 15));
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The last broadcast asks the media scanner to index the new file.
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, broadcasts.get(broadcasts.size() - 1).getAction());
        assertFalse(wall.isShowing());
    }

    @Test
    public void failedWriteToastsAnError() throws Exception {
        // A plain file where the folder should be makes the write fail.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "CamInvisible").createNewFile());
        open(true);
        click(R.id.save);
        Shots.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Error! Try again.", ShadowToast.getTextOfLatestToast());
        // The dialog is dismissed on failure too.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
