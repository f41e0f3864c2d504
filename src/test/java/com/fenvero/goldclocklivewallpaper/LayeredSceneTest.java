package com.fenvero.goldclocklivewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Color;
import android.preference.PreferenceFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Runs on the layered asset set (src/test/layered-assets): sky, a _bottom and a _top layer, a
 * cloud pinned to the bottom between sky and ground, a blankstub, and a butterfly pinned to the top
 * above the top layer. No ground_ picture and no sound.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LayeredSceneTest {

    @Test
    public void layersAreDrawnInOrderWithSpritesBetweenThem() {
        Phone phone = new Phone(180, 320);
        phone.frames(5);
        // The scene is 569 px wide and centred; the pinned sprites sit in its middle column.
        assertEquals(Color.rgb(60, 120, 200), phone.surface.getPixel(20, 160));
        assertEquals(Color.rgb(20, 70, 20), phone.surface.getPixel(20, 5));
        assertEquals(Color.rgb(40, 140, 40), phone.surface.getPixel(20, 310));
        // The cloud shows above the ground layer and is hidden behind it.
        assertEquals(Color.rgb(250, 250, 250), phone.surface.getPixel(90, 280));
        assertEquals(Color.rgb(40, 140, 40), phone.surface.getPixel(90, 310));
        // The butterfly is drawn over the top layer.
        assertEquals(Color.rgb(255, 80, 220), phone.surface.getPixel(90, 5));
    }

    @Test
    public void commonHidesPeriodAndVolumeWithoutGroundOrSoundAssets() {
        PreferenceFragment common = Phone.fragment(Phone.openScreen(Phone.openMenu(), "common"));
        assertNull(common.findPreference("period"));
        assertNull(common.findPreference("volumeLevel"));
        assertNotNull(common.findPreference("double_tap"));
    }
}
