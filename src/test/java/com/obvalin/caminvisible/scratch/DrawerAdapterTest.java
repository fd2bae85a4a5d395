package com.obvalin.caminvisible.scratch;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class DrawerAdapterTest {

    @Test
    public void eachRowShowsItsAppsName() {
        // Rows are asked for with a null parent, so the adapter must build them without one.
        DrawerAdapter adapter = new DrawerAdapter(RuntimeEnvironment.getApplication(),
                new ArrayList<>(Arrays.asList(new MoreAppInfo("Ghost Cam"), new MoreAppInfo("Blend Lab"))));
        assertEquals(2, adapter.getCount());
        View first = adapter.getView(0, null, null);
        assertEquals("Ghost Cam", ((DrawerItem) first).getText().toString());
        assertEquals("Blend Lab", ((DrawerItem) adapter.getView(1, null, null)).getText().toString());
        // Handing the first row back as the recycled view must return that same view, rebound to
        // the second app's name.
        View reused = adapter.getView(1, first, null);
        assertSame(first, reused);
        assertEquals("Blend Lab", ((DrawerItem) reused).getText().toString());
    }
}
