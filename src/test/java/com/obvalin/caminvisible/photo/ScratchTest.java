package com.obvalin.caminvisible.photo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.obvalin.caminvisible.BitmapUltil;
import com.obvalin.caminvisible.R;
import com.obvalin.caminvisible.Shots;
import com.obvalin.caminvisible.filter.FilterActivity;
import com.obvalin.caminvisible.filter.RangeHSeekBar;
import com.obvalin.caminvisible.scratch.PhotoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScratchTest {
    private static final int RED = 0xffff0000, GREEN = 0xff00ff00, BLUE = 0xff0000ff, BLACK = 0xff000000;

    private ScratchActivity scratch;
    private PhotoView photo;
    private SeekBar alpha;

    @Before
    public void setUp() {
        // Resets the shared holder so pictures from an earlier test cannot leak into this one.
        BitmapUltil ultil = BitmapUltil.resetBitmapUltil();
        // This 40x30 picture is expected to come out 30 wide, so the 90 given with it should swap
        // width and height.
        ultil.setValue_1(Shots.jpeg(40, 30, RED, GREEN), 90);
        ultil.setValue_2(Shots.jpeg(40, 30, BLUE, BLUE), 0);
        scratch = Robolectric.setupActivity(ScratchActivity.class);
        // Runs queued main-thread work so both layers are loaded before any view is read.
        Shots.idle();
        photo = (PhotoView) scratch.findViewById(R.id.photoView);
        alpha = (SeekBar) scratch.findViewById(R.id.alpha);
    }

    @Test
    public void showsBothLayersWithAlphaBlendModesAndControls() {
        Bitmap back = ((BitmapDrawable) photo.getDrawable()).getBitmap();
        assertEquals(30, back.getWidth());
        Shots.assertColor(RED, back.getPixel(15, 5));
        // The top layer starts at opacity 100, and 255 makes it fully opaque, so only blue shows.
        assertEquals(100, alpha.getProgress());
        alpha.setProgress(255);
        Shots.assertColor(BLUE, Shots.pixel(photo, .5f, .25f));
        Shots.assertColor(BLUE, Shots.pixel(photo, .95f, .05f));
        Shots.pixel(new PhotoView(scratch), .5f, .5f); // measured before it has a picture

        Spinner porter = (Spinner) scratch.findViewById(R.id.porter);
        assertEquals(7, porter.getAdapter().getCount());
        assertEquals("None", porter.getAdapter().getItem(0));
        assertEquals("Multiply", porter.getAdapter().getItem(5));
        // Multiply of opaque blue over red gives black, since each channel multiplies to zero
        // (255*0, 0*0, 0*255).
        porter.setSelection(5);
        Shots.idle();
        Shots.assertColor(BLACK, Shots.pixel(photo, .5f, .25f));

        // One tap hides the header and a second brings the controls back.
        photo.performClick();
        assertEquals(View.GONE, scratch.findViewById(R.id.header_control).getVisibility());
        photo.performClick();
        assertEquals(View.VISIBLE, scratch.findViewById(R.id.scratch_control).getVisibility());
        ((ViewGroup) scratch.findViewById(R.id.header_control)).getChildAt(0).performClick();
        assertTrue(scratch.isFinishing());
    }

    @Test
    public void filteredTopLayerReplacesTheOldOne() throws Exception {
        scratch.findViewById(R.id.filterBtn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.topChoice).performClick();
        Intent intent = shadowOf(scratch).getNextStartedActivity();
        // The default true makes a missing extra fail this check, so the top choice must send
        // false.
        assertFalse(intent.getBooleanExtra("choice", true));

        final FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, intent).setup().get();
        ((RangeHSeekBar) filter.findViewById(R.id.brigValue)).setSelectedMinValue(100);
        filter.findViewById(R.id.save).performClick();
        // Saving does not finish the screen within the click, so poll until it does.
        Shots.until(() -> filter.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());

        // Passing the same intent lets the result match the request this screen started.
        shadowOf(scratch).receiveResult(intent, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        alpha.setProgress(255);
        // A minimum of 100 should add 100 to each channel of blue: 0x64 is 100, and blue stays
        // capped at 255.
        Shots.assertColor(0xff6464ff, Shots.pixel(photo, .5f, .5f));
    }

    @Test
    public void saveBlendsTheLayersAndOpensTheFlipScreen() throws Exception {
        scratch.findViewById(R.id.saveBtn).performClick();
        Dialog wall = ShadowDialog.getLatestDialog();
        assertTrue(wall.isShowing());
        // The dialog stays up while the blend runs, so wait for the next screen to start.
        Shots.until(() -> shadowOf(scratch).peekNextStartedActivity() != null);

        Intent intent = shadowOf(scratch).getNextStartedActivity();
        assertEquals(FilterActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("flip", false));
        assertFalse(wall.isShowing());
        byte[] blend = BitmapUltil.newInstance().getData();
        // At the starting opacity 100, blue over red gives red 255-100=155 (0x9b) and blue 100
        // (0x64).
        Shots.assertColor(0xff9b0064, BitmapFactory.decodeByteArray(blend, 0, blend.length).getPixel(15, 5));
    }
}
