/*
 * Plays the settings screens and the wallpaper under Robolectric with native graphics and saves
 * PNG pictures, steered by system properties rather than checked by assertions. The settings
 * words, screen:key=value, are grouped by screen. Each screen is opened from one menu, its taps
 * are replayed and its picture is saved, then every stored preference is printed. A Phone of the
 * given size then draws frames, and each touch word is replayed as a tap or a drag, followed by
 * more frames, a picture and a report of any activity or sound it started.
 */
package com.fenvero.goldclocklivewallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The start: plays the phone's part for a person. Run it with
 * mvn -q test -Dtest=WallpaperStart [-Dsettings=...] [-Dsize=WxH] [-Dframes=N] [-Dtouch=...];
 * the pictures go to target/start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class WallpaperStart {

    /**
     * A relative path, resolved against the working directory the test runs in.
     */
    private final File out = new File("target/start");

    @Test
    public void start() throws Exception {
        // The LinkedHashMap keeps screens in the order they first appear, and a screen named twice
        // collects all its taps under one entry.
        Map<String, List<String>> screens = new LinkedHashMap<>();
        for (String item : words("settings")) {
            // With a limit of 2, "common:period=5" gives screen common with the tap period=5, and
            // a bare "backgrounds" gives that screen with no taps.
            String[] parts = item.split(":", 2);
            screens.computeIfAbsent(parts[0], s -> new ArrayList<>());
            if (parts.length > 1) {
                screens.get(parts[0]).add(parts[1]);
            }
        }
        // With no settings words, the menu is never opened and only the wallpaper part runs.
        if (!screens.isEmpty()) {
            PreferenceActivity menu = Phone.openMenu();
            Phone.save(Phone.screenshot(menu), new File(out, "settings-menu.png"));
            for (Map.Entry<String, List<String>> screen : screens.entrySet()) {
                SettingsFragmentActivity activity = Phone.openScreen(menu, screen.getKey());
                for (String tap : screen.getValue()) {
                    // A tap without "=" passes null, a plain tap; the limit of 2 keeps any further
                    // "=" inside the value.
                    String[] keyValue = tap.split("=", 2);
                    Phone.tap(activity, keyValue[0], keyValue.length > 1 ? keyValue[1] : null);
                }
                Phone.save(Phone.screenshot(activity), new File(out, "settings-" + screen.getKey() + ".png"));
                // Each screen is finished once its picture is saved, before the next one is opened
                // from the same menu.
                activity.finish();
            }
            // The TreeMap prints the stored values sorted by key.
            System.out.println("settings stored: " + new TreeMap<>(PreferenceManager
                    .getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getAll()));
        }

        // WxH with a default of 720x1280. A value without "x" leaves no size[1] and fails with
        // ArrayIndexOutOfBoundsException.
        String[] size = System.getProperty("size", "720x1280").split("x");
        // Integer.getInteger falls back to 10 when frames is unset or not a number.
        int frames = Integer.getInteger("frames", 10);
        Phone phone = new Phone(Integer.parseInt(size[0]), Integer.parseInt(size[1]));
        phone.frames(frames);
        Phone.save(phone.surface, new File(out, "wallpaper-0.png"));
        System.out.println("saved " + new File(out, "wallpaper-0.png"));
        int n = 0;
        for (String touch : words("touch")) {
            // The player present before the touch lets soundAfter tell a sound started by this
            // touch from one already there.
            MediaPlayer before = WallpaperResources.getInstance().mediaPlayer;
            // "x,y" is a tap; "x1,y1>x2,y2", for example 170,160>10,160, is a drag.
            String[] points = touch.split(">");
            String[] from = points[0].split(",");
            if (points.length > 1) {
                String[] to = points[1].split(",");
                phone.drag(Float.parseFloat(from[0]), Float.parseFloat(from[1]), Float.parseFloat(to[0]),
                        Float.parseFloat(to[1]));
            } else {
                phone.tap(Float.parseFloat(from[0]), Float.parseFloat(from[1]));
            }
            // Asked before the frames, which may outlast the sound.
            MediaPlayer player = Phone.soundAfter(before);
            phone.frames(frames);
            // Touch pictures are numbered from 1, after the untouched wallpaper-0.png.
            File picture = new File(out, "wallpaper-" + (++n) + ".png");
            Phone.save(phone.surface, picture);
            System.out.println("touch " + touch + ": saved " + picture);
            Intent started = Phone.startedActivity();
            if (started != null) {
                System.out.println("  opened " + started.getComponent().getClassName());
            }
            if (player != null) {
                System.out.println("  started a sound at volume " + shadowOf(player).getLeftVolume());
            } else {
                System.out.println("  started no sound");
            }
        }
    }

    /**
     * Trimming first and splitting on runs of whitespace means an unset or blank property gives an
     * empty array, not one empty word.
     */
    private static String[] words(String property) {
        String value = System.getProperty(property, "").trim();
        return value.isEmpty() ? new String[0] : value.split("\\s+");
    }
}
