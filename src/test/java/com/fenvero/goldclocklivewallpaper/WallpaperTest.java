/*
 * Checks the wallpaper engine on the shipped assets through the Phone helper. Tests set
 * preferences, build a Phone of a given surface size, show or hide its engine, and feed taps,
 * drags, raw touches and frames. They then read pixels of the drawn surface, or engine fields
 * through reflection. Settings written while the engine is hidden take effect when show(true)
 * brings it back. The last two tests drive Sprite and ParticleConfig directly, without an engine,
 * to check name tokens, motion and wrapping.
 */
package com.fenvero.goldclocklivewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * The wallpaper's jobs on the shipped assets, on a 180 x 320 portrait surface. Pinned sprites sit
 * below y = 220, so the upper part shows only what each job draws once the bars are off.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperTest {

    /**
     * Exact colours expected at a sampled pixel when the first, second or third portrait ground,
     * or the second landscape ground, fills it. They are compared exactly, so they must match
     * those pictures.
     */
    private static final int GROUND_1 = Color.rgb(30, 50, 140);
    private static final int GROUND_2 = Color.rgb(20, 110, 60);
    private static final int GROUND_3 = Color.rgb(120, 30, 90);
    private static final int GROUND_2_HOR = Color.rgb(110, 110, 30);

    /**
     * Returns the engine's own private list through reflection, so sprites taken from it can be
     * moved and then watched over later frames.
     */
    private static List<Sprite> sprites(Phone phone) {
        return ReflectionHelpers.getField(phone.engine, "sprites");
    }

    /**
     * Matches by substring of the strip name at each sprite's index in spriteNames, so "_rain"
     * matches every strip whose name contains it.
     */
    private static List<Sprite> spritesNamed(Phone phone, String token) {
        List<Sprite> found = new ArrayList<>();
        for (Sprite s : sprites(phone)) {
            if (WallpaperResources.getInstance().spriteNames.get(s.getSpriteIndex()).contains(token)) {
                found.add(s);
            }
        }
        return found;
    }

    /**
     * Index of the first name containing token, or -1 if none does. The seekBar and seekBarEnabled
     * keys carry this index.
     */
    private static int index(String token) {
        List<String> names = WallpaperResources.getInstance().spriteNames;
        for (int i = 0; i < names.size(); i++) {
            if (names.get(i).contains(token)) {
                return i;
            }
        }
        return -1;
    }

    /** A still scene but for count sprites of the strip named by token. */
    private static Phone sceneWith(String token, int count) {
        Phone.stillScene();
        Phone phone = new Phone(180, 320);
        int i = index(token);
        // Hiding before the write and showing after lets the engine reread the settings and build
        // exactly count sprites of this strip.
        phone.show(false);
        Phone.prefs().edit().putBoolean("seekBarEnabled" + i, true).putInt("seekBar" + i, count).commit();
        phone.show(true);
        return phone;
    }

    /** Pixels of the row y whose colour passes the test, counted. */
    private static int count(Bitmap b, int y, java.util.function.IntPredicate test) {
        int n = 0;
        for (int x = 0; x < b.getWidth(); x++) {
            n += test.test(b.getPixel(x, y)) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void slideshowCrossfadesToTheNextBackgroundEveryPeriodAndLoops() {
        Phone.stillScene();
        Phone.prefs().edit().putString("period", "5").commit();
        Phone phone = new Phone(180, 320);
        phone.frames(5);
        assertEquals(GROUND_1, phone.surface.getPixel(90, 100));
        // With a period of 5, frame totals trace the loop: 5 and 205 show ground 1, 475 shows
        // ground 2, 785 ground 3, and 1095 ground 1 again.
        phone.frames(200);
        assertEquals(GROUND_1, phone.surface.getPixel(90, 100));
        phone.frames(270);
        assertEquals(GROUND_2, phone.surface.getPixel(90, 100));
        phone.frames(310);
        assertEquals(GROUND_3, phone.surface.getPixel(90, 100));
        phone.frames(310);
        assertEquals(GROUND_1, phone.surface.getPixel(90, 100));

        // Two portrait grounds swap back and forth; one stays.
        phone.show(false);
        phone = new Phone(180, 320);
        phone.show(false);
        // The engine's live list is edited while it is hidden. Removing index 2 leaves two
        // portrait grounds; removing index 1 later leaves one.
        List<String> vertical = ReflectionHelpers.getField(phone.engine, "verticalBackgrounds");
        vertical.remove(2);
        phone.show(true);
        // 475 frames reach the second ground as before, and 310 more go back to the first instead
        // of on to a third.
        phone.frames(475);
        assertEquals(GROUND_2, phone.surface.getPixel(90, 100));
        phone.frames(310);
        assertEquals(GROUND_1, phone.surface.getPixel(90, 100));
        phone.show(false);
        vertical.remove(1);
        phone.show(true);
        // With one ground left, the picture stays on it.
        phone.frames(5);
        assertEquals(GROUND_1, phone.surface.getPixel(90, 100));
    }

    @Test
    public void chosenBackgroundFollowsADragClampedAtBothEnds() {
        Phone.stillScene();
        Phone.prefs().edit().putString("listBackground", "ground_2_hor.png").commit();
        Phone phone = new Phone(180, 320);
        phone.frames(2);
        // Twice the surface wide and centred: the disc is in the middle.
        assertEquals(GROUND_2_HOR, phone.surface.getPixel(90, 160));
        // A leftward drag of 160 px moves the disc from x 90 to 40. The second drag moves it only
        // to 10, and three rightward drags leave it at 170, so both edges stop the picture.
        phone.drag(170, 160, 10, 160);
        phone.frames(2);
        assertEquals(GROUND_2_HOR, phone.surface.getPixel(40, 160));
        assertEquals(Color.BLACK, phone.surface.getPixel(70, 160));
        phone.drag(170, 160, 10, 160);
        phone.frames(2);
        assertEquals(GROUND_2_HOR, phone.surface.getPixel(10, 160));
        assertEquals(Color.BLACK, phone.surface.getPixel(40, 160));
        for (int i = 0; i < 3; i++) {
            phone.drag(10, 160, 170, 160);
        }
        phone.frames(2);
        assertEquals(GROUND_2_HOR, phone.surface.getPixel(170, 160));
        assertEquals(Color.BLACK, phone.surface.getPixel(140, 160));
    }

    @Test
    public void spritesFollowTheAnimationsCounts() {
        Phone phone = new Phone(180, 320);
        int bat = index("_bat_");
        int bird = index("_bird_");
        // Hidden during the write, so show(true) builds sprites from the new counts.
        phone.show(false);
        Phone.prefs().edit().putInt("seekBar" + bat, 3).putBoolean("seekBarEnabled" + bird, false).commit();
        phone.show(true);
        assertEquals(3, spritesNamed(phone, "_bat_").size());
        assertEquals(0, spritesNamed(phone, "_bird_").size());
        // The fish bar was not touched, so fish come in at 10.
        assertEquals(10, spritesNamed(phone, "_fish_").size());
        // A sprite without "tr" gets one, whatever its bar says.
        assertEquals(1, spritesNamed(phone, "_flower_").size());
    }

    @Test
    public void aCentreTapPlaysASoundAtTheVolumeUnlessItsBoxIsOff() throws Exception {
        Phone.prefs().edit().putInt("volumeLevel", 80).commit();
        Phone phone = new Phone(180, 320);
        phone.tap(90, 160);
        // The volumeLevel of 80 reaches the player as a left volume of 0.8.
        assertEquals(0.8f, shadowOf(Phone.soundAfter(null)).getLeftVolume(), 0.001f);

        // seekBarEnabled0 is the box of the first sprite's bar. With it off, the centre tap on a
        // fresh engine starts no player beyond the one left from the first tap.
        Phone.prefs().edit().putBoolean("seekBarEnabled0", false).commit();
        phone.show(false);
        phone = new Phone(180, 320);
        phone.tap(90, 160);
        assertNull(Phone.soundAfter(WallpaperResources.getInstance().mediaPlayer));
    }

    @Test
    public void aDoubleTapOpensSettingsUnlessSwitchedOff() {
        Phone phone = new Phone(180, 320);
        phone.tap(30, 60);
        // Two taps at the same place, five frames apart, count as a double tap.
        phone.frames(5);
        phone.tap(30, 60);
        assertEquals(SettingsActivity.class.getName(), Phone.startedActivity().getComponent().getClassName());

        // A fresh engine is built after the write so it reads double_tap as off.
        Phone.prefs().edit().putBoolean("double_tap", false).commit();
        phone.show(false);
        phone = new Phone(180, 320);
        phone.tap(30, 60);
        phone.frames(5);
        phone.tap(30, 60);
        assertNull(Phone.startedActivity());
    }

    @Test
    public void aWipedGlassOrWebStrokeHealsAbout200FramesAfterTheFingerLifts() {
        // Both effects run the same checks. Each pass ends by hiding its engine and clearing
        // prefs, so the next effect starts from the defaults.
        for (String effect : new String[]{"drops_on_glass", "web_enabled"}) {
            Phone.stillScene();
            Phone.prefs().edit().putBoolean(effect, true).commit();
            Phone phone = new Phone(180, 320);
            phone.frames(2);
            // The glass tints everything; a wiped place shows the scene's dark pixels.
            assertEquals(0, count(phone.surface, 60, c -> Color.red(c) < 100));
            phone.drag(20, 60, 160, 60);
            phone.frames(2);
            // After the 140 px wipe along row 60, more than 120 of its 180 pixels are dark.
            assertTrue(count(phone.surface, 60, c -> Color.red(c) < 100) > 120);
            phone.frames(150);
            // Still wiped at 152 frames, healed by 212: the stroke heals between these counts
            // after the finger lifts.
            assertTrue(count(phone.surface, 60, c -> Color.red(c) < 100) > 120);
            phone.frames(60);
            assertEquals(0, count(phone.surface, 60, c -> Color.red(c) < 100));
            // A finger held past the 100 frames after which drawFrame drops its points wipes on.
            long down = SystemClock.uptimeMillis();
            // The move below reuses this down time, so both events belong to one gesture held for
            // 110 frames.
            phone.touch(MotionEvent.ACTION_DOWN, 20, 200, down);
            phone.frames(110);
            phone.touch(MotionEvent.ACTION_MOVE, 160, 200, down);
            phone.frames(2);
            assertTrue(Color.red(phone.surface.getPixel(160, 200)) < 100);
            phone.show(false);
            Phone.prefs().edit().clear().commit();
        }
    }

    @Test
    public void crashGlassAndOverlayAreDrawnOverTheSceneAndMistDrifts() {
        Phone.stillScene();
        Phone.prefs().edit().putBoolean("crash_glass", true).commit();
        Phone phone = new Phone(180, 320);
        phone.frames(2);
        // A red channel above 150 at the centre shows the glass drawn over the scene.
        assertTrue(Color.red(phone.surface.getPixel(90, 160)) > 150);

        Phone.prefs().edit().putBoolean("crash_glass", false).putBoolean("overlay_enabled", true).commit();
        phone.show(false);
        phone = new Phone(180, 320);
        phone.frames(2);
        // The overlay's pixel at x 2 must have exactly this colour.
        assertEquals(Color.rgb(212, 175, 55), phone.surface.getPixel(2, 160));

        Phone.prefs().edit().putBoolean("overlay_enabled", false).putBoolean("mist_enabled", true).commit();
        phone.show(false);
        phone = new Phone(180, 320);
        phone.frames(2);
        // Copied before the frames, because the surface bitmap is drawn over in place.
        Bitmap before = phone.surface.copy(Bitmap.Config.ARGB_8888, false);
        phone.frames(20);
        // The band at the bottom has moved 20 px to the left.
        int moved = 0;
        // Each of the 160 pixels must equal the one 20 px to its right before. The moved count
        // rejects a uniform row, which would pass the shift check without moving.
        for (int x = 0; x < 160; x++) {
            assertEquals(before.getPixel(x + 20, 303), phone.surface.getPixel(x, 303));
            moved += before.getPixel(x, 303) != phone.surface.getPixel(x, 303) ? 1 : 0;
        }
        assertTrue(moved > 0);
    }

    @Test
    public void rainSnowfallAndRandomSetsComeOnlyWithTheirEffect() {
        String[][] effects = {{"rain_enabled", "_rain"}, {"snowfall_enabled", "_snowfall"}, {"random_enabled", "_random"}};
        Phone phone = new Phone(180, 320);
        for (String[] effect : effects) {
            // None of these strips is among the sprite names until its effect loads it.
            assertEquals(-1, index(effect[1]));
        }
        for (String[] effect : effects) {
            phone.show(false);
            // Clearing first leaves only this one effect on, so each strip is checked alone.
            Phone.prefs().edit().clear().putBoolean(effect[0], true).commit();
            phone.show(true);
            assertFalse(spritesNamed(phone, effect[1]).isEmpty());
        }
        // The two _random strips have no "tr": one sprite each.
        assertEquals(2, spritesNamed(phone, "_random").size());
    }

    @Test
    public void aDragWithSparksLeavesATrailThatFades() {
        Phone.stillScene();
        Phone.prefs().edit().putBoolean("sparks_enabled", true).commit();
        Phone phone = new Phone(180, 320);
        phone.drag(20, 60, 160, 60);
        phone.frames(1);
        int bright = 0;
        for (int y = 40; y < 80; y++) {
            // Bright means red plus green above 200, counted in rows 40 to 79 around the drag at y
            // 60.
            bright += count(phone.surface, y, c -> Color.red(c) + Color.green(c) > 200);
        }
        assertTrue(bright > 20);
        // After 71 frames no bright pixel is left in the top 100 rows.
        phone.frames(70);
        for (int y = 0; y < 100; y++) {
            assertEquals(0, count(phone.surface, y, c -> Color.red(c) + Color.green(c) > 200));
        }
    }

    @Test
    public void aTapWithFireworksBurstsAroundTheTap() {
        Phone.stillScene();
        Phone.prefs().edit().putBoolean("fireworks_enabled", true).commit();
        Phone phone = new Phone(180, 320);
        phone.tap(90, 60);
        phone.frames(12);
        int left = 0;
        int right = 0;
        for (int y = 20; y < 100; y++) {
            for (int x = 40; x < 140; x++) {
                int c = phone.surface.getPixel(x, y);
                // Reddish pixels both left of 80 and right of 100, on either side of the tap at
                // 90, show that the burst spreads both ways.
                if (Color.red(c) > 80 && Color.green(c) < 60) {
                    left += x < 80 ? 1 : 0;
                    right += x > 100 ? 1 : 0;
                }
            }
        }
        assertTrue(left > 0 && right > 0);
    }

    @Test
    public void aTapWithStampsPlacesAStampThatMovesOff() {
        Phone.stillScene();
        Phone.prefs().edit().putBoolean("stamps_enabled", true).commit();
        Phone phone = new Phone(180, 320);
        phone.tap(90, 60);
        phone.frames(20);
        // After 20 frames the stamp's colour sits on the tap point. 200 frames later no pixel has
        // it and the engine's stamp list is empty.
        assertEquals(Color.rgb(200, 0, 200), phone.surface.getPixel(90, 60));
        phone.frames(200);
        for (int y = 0; y < 320; y++) {
            assertEquals(0, count(phone.surface, y, c -> c == Color.rgb(200, 0, 200)));
        }
        assertTrue(((List<?>) ReflectionHelpers.getField(phone.engine, "stampSprites")).isEmpty());
    }

    @Test
    public void aTapNextToASpritePushesItAwayAndThePushDiesDown() {
        Phone phone = sceneWith("_bubble_", 1);
        Sprite s = spritesNamed(phone, "_bubble_").get(0);
        // The sprite is placed at a known spot so that its movement can be measured.
        s.setX(40);
        s.setY(150);
        // The tap 10 px left of the sprite's centre pushes it right: from x 40 to past 70 in 40
        // frames. Twenty more frames leave x unchanged, so the push has died down.
        phone.tap(40 + s.getWidth() / 2 - 10, 150 + s.getHeight() / 2);
        phone.frames(40);
        int x = s.getX();
        assertTrue(x > 70);
        phone.frames(20);
        assertEquals(x, s.getX());
    }

    @Test
    public void aFishGroupTurnsTogetherWhenOneFishTurns() {
        Phone phone = sceneWith("_fish_", 2);
        Sprite leader = spritesNamed(phone, "_fish_").get(0);
        Sprite follower = spritesNamed(phone, "_fish_").get(1);
        // The leader is at the right edge and must turn. The follower at x 20, far from it, ends
        // left of 20, so it turned with the group.
        leader.setX(180 - leader.getWidth());
        follower.setX(20);
        phone.frames(2);
        assertTrue(leader.isTurning());
        phone.frames(80);
        assertTrue(follower.getX() < 20);
    }

    @Test
    public void hiddenTheWallpaperDropsItsPicturesAndShownAgainReloadsTheSettings() {
        Phone phone = new Phone(180, 320);
        // The shadow counts posted frames, so drawing while hidden can be detected.
        ShadowSurfaceHolder holder = org.robolectric.shadow.api.Shadow.extract(phone.engine.getSurfaceHolder());
        phone.show(false);
        assertTrue(WallpaperResources.getInstance().spriteBitmaps.isEmpty());
        assertNull(ReflectionHelpers.getField(phone.engine, "background"));
        int posted = holder.posted;
        phone.frames(10);
        // No frame is posted while hidden.
        assertEquals(posted, holder.posted);

        Phone.prefs().edit().putBoolean("rain_enabled", true).commit();
        phone.show(true);
        phone.frames(10);
        assertTrue(holder.posted > posted);
        assertNotNull(ReflectionHelpers.getField(phone.engine, "background"));
        // Rain enabled while hidden comes back with 100 sprites, so showing rereads the settings.
        assertEquals(100, spritesNamed(phone, "_rain").size());
    }

    @Test
    public void spriteNameTokensSetTheConfigScaledToTheScreen() {
        WallpaperResources resources = WallpaperResources.getInstance();
        // Each row is width, height, expected leaf gravity and expected bubble gravity. The
        // 1280x720 case checks scaling by the larger side.
        for (int[] size : new int[][]{{180, 320, 1, -1}, {1280, 720, 3, -2}}) {
            resources.load(RuntimeEnvironment.getApplication(), size[0], size[1]);
            ParticleConfig leaf = resources.sprites.get(index("_leaf_"));
            assertEquals(ParticleType.LEAF, leaf.getType());
            assertEquals(2, leaf.getFrameCount());
            assertTrue(leaf.isEnabled() && leaf.isSinMotion());
            // 3gr of the larger side: 0.96 is raised to 1, 3.84 truncated to 3; "n" turns it round.
            assertEquals(size[2], leaf.getGravity());
            assertEquals(size[3], resources.sprites.get(index("_bubble_")).getGravity());
            // The bat's wind is the leaf's gravity negated.
            assertEquals(-size[2], resources.sprites.get(index("_bat_")).getWind());
            ParticleConfig coffee = resources.sprites.get(index("_coffee_"));
            assertEquals(new Point(-30, 30), coffee.getPosition());
            assertEquals(AnimationType.PRESS, coffee.getAnimationType());
            assertFalse(coffee.isEnabled());
            // Frames get one whole width each, at the size percent of the screen height.
            Bitmap strip = resources.spriteBitmaps.get(index("_butterfly_"));
            // The strip height is 5 percent of the screen height: 16 px for 320 and 36 for 720.
            assertEquals(size[1] * 5 / 100, strip.getHeight());
            assertEquals(0, strip.getWidth() % 4);
        }
    }

    @Test
    public void eachParticleTypeMovesAsItsNameSaysAndComesBackIntoItsField() {
        Bitmap strip = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        // The way x and y go over ten ticks: 1 right or down, -1 left or up, 0 still, 2 any.
        Object[][] cases = {{ParticleType.FIREFLY, 2, 2}, {ParticleType.STAR, 0, 0}, {ParticleType.BUTTERFLY, 1, 2},
                {ParticleType.BUBBLE, 0, -1}, {ParticleType.LEAF, 0, 1}, {ParticleType.CLOUD, 1, 0},
                {ParticleType.FISH, 1, 0}, {ParticleType.BIRD, 1, 0}, {ParticleType.DIAMOND, 0, 1},
                {ParticleType.FLOWER, 0, 1}, {ParticleType.HEART, 0, 1}, {ParticleType.SNOW, 0, 1},
                {ParticleType.COFFEE, 0, -1}, {ParticleType.NUT, 0, 1}, {ParticleType.RAIN, 0, 1},
                {ParticleType.SNOWFALL, 0, 1}, {ParticleType.PUMPKIN, 0, 1}, {ParticleType.SPIDER, 0, 2},
                {ParticleType.BAT, -1, 2}, {ParticleType.METEOR, 1, 1}, {ParticleType.STATIC, 0, 0}};
        for (Object[] c : cases) {
            ParticleConfig config = new ParticleConfig();
            config.setParticleType((ParticleType) c[0]);
            Sprite s = new Sprite(null, 0, strip, config, 1000, 1000, 0, 0);
            // Starting at 500,500 lets each direction be read from the sign of the change after
            // ten scroll(0) calls.
            s.setX(500);
            s.setY(500);
            for (int i = 0; i < 10; i++) {
                s.scroll(0);
            }
            if ((int) c[1] != 2) {
                assertEquals(c[0] + " x", (int) c[1], Integer.signum(s.getX() - 500));
            }
            if ((int) c[2] != 2) {
                assertEquals(c[0] + " y", (int) c[2], Integer.signum(s.getY() - 500));
            }
        }
        ParticleConfig leaf = new ParticleConfig();
        leaf.setParticleType(ParticleType.LEAF);
        Sprite falling = new Sprite(null, 0, strip, leaf, 1000, 1000, 0, 0);
        // A leaf at the bottom edge, y 999, ends above the top within two ticks.
        falling.setY(999);
        falling.scroll(0);
        falling.scroll(0);
        assertTrue(falling.getY() < 0);
        leaf.setPosition(new Point(0, 0));
        Sprite pinned = new Sprite(null, 0, strip, leaf, 1000, 1000, 0, 0);
        // With a set position the sprite sits at y 480, which matches (1000 - 40) / 2, and a tick
        // leaves it there.
        assertEquals(480, pinned.getY());
        pinned.scroll(0);
        assertEquals(480, pinned.getY());
    }
}
