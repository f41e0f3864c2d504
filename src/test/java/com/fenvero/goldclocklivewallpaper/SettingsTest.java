/*
 * Drives each settings screen through the Phone helper. Each test opens the settings menu, opens a
 * screen by its menu row, and reads the preferences that the screen's fragment built. It then taps
 * rows and checks what lands in the default shared preferences. The keys helper lists the keys of
 * one kind of preference in display order, so a whole screen can be compared in one assertion.
 * hasBanner checks the first entry of the bannerCat category.
 */
package com.fenvero.goldclocklivewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceGroup;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Each settings screen, opened through the settings menu as a person opens it, on the shipped
 * assets.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Walks only the group's direct children, not nested groups, and keeps the key of each child
     * that is an instance of type, subclasses included, in index order. An empty group or no match
     * gives an empty list.
     */
    private static List<String> keys(PreferenceGroup group, Class<?> type) {
        List<String> keys = new ArrayList<>();
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            if (type.isInstance(group.getPreference(i))) {
                keys.add(group.getPreference(i).getKey());
            }
        }
        return keys;
    }

    /**
     * Only the first entry of the category is checked. A screen without bannerCat fails by
     * exception in the cast or lookup, not by returning false.
     */
    private static boolean hasBanner(SettingsFragmentActivity screen) {
        PreferenceCategory banner = (PreferenceCategory) Phone.fragment(screen).findPreference("bannerCat");
        return banner.getPreference(0) instanceof SettingsFragmentActivity.BannerPreference;
    }

    @Test
    public void eachMenuRowOpensItsScreen() {
        PreferenceActivity menu = Phone.openMenu();
        // The order must match Phone.SCREENS, since index i pairs the row that is opened with the
        // fragment class expected for it.
        Class<?>[] fragments = {SettingsFragmentActivity.CommonFragment.class,
                SettingsFragmentActivity.AnimationsFragment.class, SettingsFragmentActivity.BackgroundsFragment.class,
                SettingsFragmentActivity.EffectsFragment.class};
        for (int i = 0; i < fragments.length; i++) {
            // Every row is opened from the same menu activity; the menu is not reopened between
            // rows.
            SettingsFragmentActivity screen = Phone.openScreen(menu, Phone.SCREENS[i]);
            assertEquals(fragments[i], Phone.fragment(screen).getClass());
            assertTrue(hasBanner(screen));
        }
    }

    @Test
    public void commonShowsPeriodAndVolumeForTheShippedAssetsAndStoresTaps() {
        SettingsFragmentActivity screen = Phone.openScreen(Phone.openMenu(), "common");
        Preference volume = Phone.fragment(screen).findPreference("volumeLevel");
        assertTrue(volume instanceof SeekBarPref);
        View volumeRow = Phone.row(screen, Phone.position(screen, volume));
        // 50 is what the bar shows before any tap on the shipped assets.
        assertEquals(50, Phone.find(volumeRow, android.widget.SeekBar.class).getProgress());
        // Tap takes the key and, for a list or a bar, the value to pick. Null stands for a plain
        // tap, which flips the double_tap box.
        Phone.tap(screen, "period", "5");
        Phone.tap(screen, "volumeLevel", "80");
        Phone.tap(screen, "double_tap", null);
        assertEquals("5", Phone.prefs().getString("period", null));
        assertEquals(80, Phone.prefs().getInt("volumeLevel", 0));
        // Read with a default of true, so the assertion passes only if false was actually stored.
        assertFalse(Phone.prefs().getBoolean("double_tap", true));
    }

    @Test
    public void backgroundsListsTheGalleryAndEachLandscapeGroundAndStoresTheTappedOne() {
        SettingsFragmentActivity screen = Phone.openScreen(Phone.openMenu(), "backgrounds");
        PreferenceGroup category = (PreferenceGroup) Phone.fragment(screen).findPreference("backgroundsCategory");
        // "-1" is the gallery entry, listed ahead of the three landscape grounds. Only
        // ListItemPreference children are counted, so other rows in the category do not change the
        // list.
        assertEquals(Arrays.asList("-1", "ground_1_hor.png", "ground_2_hor.png", "ground_3_hor.png"),
                keys(category, ListItemPreference.class));
        // The gallery row has no icon, while a ground row, here the second, carries one.
        assertNull(category.getPreference(0).getIcon());
        assertNotNull(category.getPreference(2).getIcon());
        // Nothing is stored before a tap, so the values read below come from the taps alone.
        assertFalse(Phone.prefs().contains("listBackground"));
        Phone.tap(screen, "ground_2_hor.png", null);
        assertEquals("ground_2_hor.png", Phone.prefs().getString("listBackground", null));
        // A later tap replaces the earlier choice under the same listBackground key.
        Phone.tap(screen, "-1", null);
        assertEquals("-1", Phone.prefs().getString("listBackground", null));
    }

    @Test
    public void effectsShowABoxForEachEffectWithAssetsActingAsOneChoice() {
        SettingsFragmentActivity screen = Phone.openScreen(Phone.openMenu(), "effects");
        PreferenceGroup ps = Phone.fragment(screen).getPreferenceScreen();
        assertEquals(Arrays.asList("none", "drops_on_glass", "misted_glass", "frozen_glass", "crash_glass",
                "overlay_enabled", "rain_enabled", "snowfall_enabled", "sparks_enabled", "fireworks_enabled",
                "stamps_enabled", "mist_enabled", "web_enabled", "random_enabled"), keys(ps, CheckBoxPreference.class));
        // Rain first, then sparks tapped twice. The second tap on the box already chosen leaves it
        // on, and choosing sparks stored rain as false: the boxes behave as one choice, not as
        // independent toggles.
        Phone.tap(screen, "rain_enabled", null);
        Phone.tap(screen, "sparks_enabled", null);
        Phone.tap(screen, "sparks_enabled", null);
        assertTrue(Phone.prefs().getBoolean("sparks_enabled", false));
        assertFalse(Phone.prefs().getBoolean("rain_enabled", true));
        // Default true again, so none must have been stored as false.
        assertFalse(Phone.prefs().getBoolean("none", true));
    }

    @Test
    public void animationsGiveEachTrSpriteABarKeyedAsTheWallpaperCountsThem() {
        SettingsFragmentActivity screen = Phone.openScreen(Phone.openMenu(), "animations");
        PreferenceGroup category = (PreferenceGroup) Phone.fragment(screen).findPreference("animationsCategory");
        List<String> bars = keys(category, SeekBarPref.class);
        // Sorted sprites: coffee (5) has no "tr", so its number is skipped; rain and snowfall are off.
        assertEquals(Arrays.asList("seekBar0", "seekBar1", "seekBar2", "seekBar3", "seekBar4", "seekBar6",
                "seekBar7", "seekBar8", "seekBar10", "seekBar11", "seekBar12", "seekBar13", "seekBar14", "seekBar15",
                "seekBar16", "seekBar17"), bars);
        // Row 1 is read directly. The bar there, named bat here, starts at 10 out of a maximum of
        // 50.
        android.widget.SeekBar bat = Phone.find(Phone.row(screen, 1), android.widget.SeekBar.class);
        assertEquals(10, bat.getProgress());
        assertEquals(50, bat.getMax());
        // A value tap sets the bar to 3, then a plain tap on the same row switches its box off.
        // Both are stored under keys numbered by sprite index: seekBar0 and seekBarEnabled0.
        Phone.tap(screen, "seekBar0", "3");
        Phone.tap(screen, "seekBar0", null);
        assertEquals(3, Phone.prefs().getInt("seekBar0", 0));
        assertFalse(Phone.prefs().getBoolean("seekBarEnabled0", true));

        // commit writes at once, so the screen reopened next reads rain as enabled and lists its
        // bar.
        Phone.prefs().edit().putBoolean("rain_enabled", true).commit();
        screen = Phone.openScreen(Phone.openMenu(), "animations");
        // The row is found by key rather than by a fixed number, because turning rain on adds bars
        // to the list.
        int rain = Phone.position(screen, Phone.fragment(screen).findPreference("seekBar15"));
        android.widget.SeekBar rainBar = Phone.find(Phone.row(screen, rain), android.widget.SeekBar.class);
        // The rain bar runs to 100 and starts full, unlike the bat bar's maximum of 50.
        assertEquals(100, rainBar.getMax());
        assertEquals(100, rainBar.getProgress());
    }
}
