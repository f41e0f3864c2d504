/*
 * Runs an animated live wallpaper. Each engine draws a background, sprite layers, stamps, sparks
 * or fireworks, drifting mist, and a glass or web overlay that touches can wipe away. The
 * constructor sorts the asset files into portrait and landscape background lists. Every visibility
 * or surface change calls resetState and then, while visible, applySettings. applySettings reads
 * the preferences, loads bitmaps through the shared WallpaperResources instance, builds the
 * sprites and starts two self-reposting loops: drawFrame on drawHandler and scrollLoop on
 * scrollHandler. The loops and onTouchEvent share scrollOffset, the stroke lists and the sprite
 * lists, and the ready flag stops them all until loading succeeds.
 */
package com.fenvero.goldclocklivewallpaper;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.AsyncTask;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

/**
 * Wallpaper service whose only job is to create engines. Its two handlers are fields of the
 * service, so every engine it creates posts its loops through the same two queues.
 */
public class LiveWallpaperService extends WallpaperService {

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * creates the service. drawFrame reposts drawRunnable here, and resetState removes it.
     */
    private final Handler drawHandler = new Handler();
    /**
     * Carries the 16 ms repeats of scrollRunnable. Keeping it apart from drawHandler lets each
     * loop cancel its own pending run without touching the other.
     */
    private final Handler scrollHandler = new Handler();
    
    @Override
    public void onCreate() {
        super.onCreate();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public Engine onCreateEngine() {
        // A fresh engine per request. Its constructor scans the asset list, and nothing is drawn
        // until the surface is sized and applySettings runs.
        return new WallpaperEngine();
    }

    /**
     * One wallpaper surface. It holds every piece of per-surface state: background mode, sprite
     * lists, glass strokes and particle modes. That state is rebuilt from the preferences each
     * time the engine becomes visible or its surface changes.
     */
    class WallpaperEngine extends Engine {

        /**
         * Builds the two orientation background lists from the root of the assets folder. The work
         * is done once per engine, and applySettings later picks between the lists.
         */
        WallpaperEngine() {

            // The base context serves the asset listing, the preferences, the bitmap loading and
            // the launch of the settings screen.
            context = LiveWallpaperService.this.getBaseContext();

            currentList = new ArrayList<String>();
            horizontalBackgrounds = new ArrayList<String>();
            verticalBackgrounds = new ArrayList<String>();

            prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // The shared resource holder. It keeps the loaded bitmaps, sprite definitions, names
            // and screen size that both loops and the touch handler read.
            assets = WallpaperResources.getInstance();

            // list the asset files
            String[] files = null;
            try {
                // An empty path lists the entries at the top level of the assets folder.
                files = context.getAssets().list("");
            } catch (IOException e) {

                e.printStackTrace();

            }

            // sort the files
            String[] formatted = new String[files.length];
            // The formatted names are kept in a parallel array so the sort below can order by them
            // while keeping the raw file names at matching indexes.
            for (int i = 0; i < files.length; i++) {
                formatted[i] = AssetNameFormatter.formatName(files[i]);
            }
            // Exchange sort on the trimmed formatted names. Each swap is done in both arrays so
            // that files[i] stays the raw name behind formatted[i]. For example, formatted {"b",
            // "a"} with files {"f1", "f2"} becomes {"a", "b"} with {"f2", "f1"}.
            for (int x = 0; x < formatted.length; x++) {
                for (int y = x + 1; y < formatted.length; y++) {
                    String tempFormat;
                    String temp;
                    if (formatted[y].trim().compareTo(formatted[x].trim()) < 0) {
                        tempFormat = formatted[x];
                        formatted[x] = formatted[y];
                        formatted[y] = tempFormat;
                        temp = files[x];
                        files[x] = files[y];
                        files[y] = temp;
                    }
                }
            }

            // Index into files that advances in step with the for-each over formatted, so each
            // accepted name adds its raw counterpart.
            int count = 0;

            // save our list of backgrounds
            for (String file : formatted) {

                // A candidate must contain "ground_". The "background" exclusion matters because a
                // name like "background_x" also contains "ground_". Candidates with none of the
                // four orientation suffixes are dropped here.
                if (file.contains("ground_") && !file.contains("blankstub") && !file.contains("background")) {

                    if (file.contains("_vert") || file.contains("_portrait")) {
                        verticalBackgrounds.add(files[count]);
                    } else if (file.contains("_hor") || file.contains("_landscape")) {
                        horizontalBackgrounds.add(files[count]);
                    }

                }
                count++;
            }

            // Fallback when no name carried an orientation suffix. The saved choice becomes "0",
            // and every "ground_" asset goes into the landscape list with no exclusions.
            if (verticalBackgrounds.size() == 0 && horizontalBackgrounds.size() == 0) {

                // The stored value "0" is not "-1", so applySettings will run in single-background
                // mode rather than slideshow mode.
                SharedPreferences.Editor editor = prefs.edit();
                editor.remove("listBackground");
                editor.commit();

                editor.putString("listBackground", "0");
                editor.commit();

                // Tests the formatted name but stores the raw asset name, which is what the bitmap
                // loader is given.
                for (String file : files) {

                    String f = AssetNameFormatter.formatName(file);

                    try {

                        if (f.contains("ground_"))
                            horizontalBackgrounds.add(file);

                    } catch (Exception e) {
                    }
                }
            }
        }

        /**
         * Animated layer sprites built by createSprites. The field is null after resetState, which
         * is why drawLayer and scrollLoop check for null.
         */
        private ArrayList<Sprite> sprites;
        /**
         * Stamps dropped by taps. applySettings replaces the list, and drawStamps removes each
         * stamp once it leaves the surface in its direction of travel.
         */
        private ArrayList<Sprite> stampSprites;

        /**
         * Re-read in applySettings, so preference edits take effect on the next visibility or
         * surface change.
         */
        private SharedPreferences prefs;

        private WallpaperResources assets;

        // My Background Stuff
        private Bitmap background;
        /**
         * Written by BackgroundLoader on its worker thread and read by crossfadeBackground on the
         * drawing thread. When a crossfade ends it becomes the background.
         */
        private Bitmap nextBackground;
        /**
         * True only when the "listBackground" preference is "-1" or absent, which enables the
         * timed crossfade slideshow.
         */
        private boolean slideshow;
        /**
         * While true, drawFrame draws the static background. drawScrollingBackground clears it
         * once changeInterval has passed, and drawFrame sets it again when the crossfade reaches
         * full alpha.
         */
        private boolean holdingBackground = true;
        /**
         * Entries 0 and 1 are consumed by applySettings: 0 is shown and 1 is preloaded. The first
         * swap therefore loads index 2, which applySettings wraps to the list's size. With four
         * entries the loads go 2, 3, 0, 1, and so on.
         */
        private int backgroundIndex = 2;
        /**
         * Horizontal pixel offset into the background, which is drawn at x = -scrollOffset.
         * Dragging keeps it between 0 and the background width minus the surface width.
         */
        private int scrollOffset;
        /**
         * Latest preload task. A new one is started for each slideshow step.
         */
        private BackgroundLoader loaderTask;
        /**
         * Milliseconds since the crossfade began, measured from lastChangeTime. Alpha is
         * ceil(fadeElapsed * fadeSpeed), so at 0.125 it reaches 255 once 2040 ms have elapsed.
         */
        private long fadeElapsed = 0;
        /**
         * Alpha gained per millisecond of crossfade.
         */
        private float fadeSpeed = 0.125f;

        // List Backgrounds
        private ArrayList<String> currentList; // current background list
        /**
         * Raw asset names of landscape backgrounds, or of every "ground_" asset when the
         * constructor fell back.
         */
        private ArrayList<String> horizontalBackgrounds;
        /**
         * Raw asset names of portrait backgrounds. applySettings picks this list for a
         * taller-than-wide surface when both lists have entries.
         */
        private ArrayList<String> verticalBackgrounds;

        // Time Interval
        private int changeInterval;
        /**
         * Time the current slideshow image started showing. It is set on engine creation and at
         * each crossfade start, and it is also the zero point for fadeElapsed.
         */
        private long lastChangeTime;

        /**
         * Surface size from onSurfaceChanged. Cropping, sprite bounds, hit regions and off-surface
         * tests all use it.
         */
        private int surfaceWidth;
        private int surfaceHeight;

        // References
        private Context context;
        /**
         * Result of assets.load. While false, drawFrame draws nothing, scrollLoop stops
         * rescheduling and touches go only to the superclass.
         */
        private boolean ready;

        // Other
        private Random random = new Random();

        // Glass Stuff
        private boolean glassEnabled;
        /**
         * "0" means no overlay. Any other value is also the asset name passed to loadBitmapByName.
         */
        private String glassType;
        /**
         * Unmodified overlay image, kept so strokeBitmap can be restored from it after a stroke
         * expires.
         */
        private Bitmap glassBitmap;
        /**
         * Eraser paint. Its source is fully transparent, so under SRC_OUT every covered pixel ends
         * with zero alpha, cutting a clear hole through strokeBitmap.
         */
        private Paint strokePaint;
        private Canvas strokeCanvas;
        /**
         * Mutable copy of glassBitmap that the wipes erase. drawFrame draws it over the whole
         * surface.
         */
        private Bitmap strokeBitmap;
        /**
         * Frames left before drawFrame drops the current stroke's points. It is reset to 100 on
         * each touch down.
         */
        private int strokeFade;
        /**
         * Points of the stroke being drawn, in surface coordinates.
         */
        private ArrayList<Point> touchPoints;
        /**
         * Finished strokes, each paired by index with a life count in pathLives.
         */
        private ArrayList<ArrayList<Point>> strokes;
        /**
         * Frames each finished stroke has left, starting at 200. drawFrame counts them down.
         */
        private ArrayList<Integer> pathLives;
        /**
         * Zero until the first touch, then 30 density-independent pixels rounded to pixels. At
         * density 2.0 that is (int) 60.5 = 60.
         */
        private int touchRadius = 0;
        /**
         * Set when a finished stroke expires. The next frame then recopies strokeBitmap from
         * glassBitmap, so the wiped areas fog over again.
         */
        private boolean strokesDirty;

        // Mist Stuff
        private boolean mistEnabled;
        /**
         * Fog strip, drawn twice side by side along the bottom of the surface.
         */
        private Bitmap mistBitmap;
        /**
         * Left edge of the first fog copy. It moves left one pixel per frame and returns to 0
         * after a full bitmap width.
         */
        private int mistOffset;

        // Other Stuff
        private GestureDetector gestureDetector;
        /**
         * True from touch down until touch up. Only then do move events extend strokes, scroll the
         * background or add sparks.
         */
        private boolean touching;
        /**
         * touchStartX is the down position plus the scrollOffset at that moment, so a drag can set
         * the offset directly. touchX and touchY hold the latest particle spawn point.
         */
        private int touchX, touchY, touchStartX;
        /**
         * Spark and firework sprites. drawFrame removes each one after a second or once it leaves
         * the surface.
         */
        private ArrayList<Sprite> sparkles;

        // Particles
        private boolean sparksEnabled, fireworksEnabled, stampsEnabled;
        
        // Web overlay
        private boolean webEnabled;
        
        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            // The engine is created before its surface is sized, so only the size-independent
            // touch state is built here. Bitmaps wait for applySettings.
            super.onCreate(surfaceHolder);
            setTouchEventsEnabled(true);

            strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // Under SRC_OUT the result is the source times one minus the destination alpha. With a
            // transparent source, every pixel the path covers becomes fully transparent.
            strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
            strokePaint.setColor(Color.TRANSPARENT);
            strokePaint.setAlpha(0);

            touchPoints = new ArrayList<Point>();
            pathLives = new ArrayList<Integer>();
            sparkles = new ArrayList<Sprite>();
            strokes = new ArrayList<ArrayList<Point>>();

            mistOffset = 0;
            // Starting the clock here means the first slideshow change comes one changeInterval
            // after the engine is created.
            lastChangeTime = System.currentTimeMillis();

            // Only double taps are handled. When the "double_tap" preference is on (the default),
            // a double tap opens the settings screen.
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    // Settings Panel
                    if (prefs.getBoolean("double_tap", true)) {
                        Intent settings = new Intent(context, SettingsActivity.class);
                        // The new-task flag is required when an activity is started from a context
                        // that is not an activity, such as this service's.
                        settings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(settings);
                    }
                    return true;
                }
            });

        }

        /**
         * Hiding releases all loaded resources and stops both loops. Showing reloads everything
         * from the current preferences, so each visibility change is a full rebuild.
         */
        @Override
        public void onVisibilityChanged(boolean visible) {
            resetState();
            if (visible) {
                applySettings();
            }
        }

        /**
         * Stores the new size before rebuilding, because applySettings crops bitmaps and sizes
         * sprites from surfaceWidth and surfaceHeight.
         */
        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format,
                                     int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            surfaceWidth = width;
            surfaceHeight = height;
            resetState();
            if (isVisible()) {
                applySettings();
            }
        }

        /**
         * The launcher's page offsets are not followed. In glass or web mode, where dragging does
         * not scroll, each offset change re-centres the background: a 2160 px wide background on a
         * 1080 px surface gives an offset of 540.
         */
        @Override
        public void onOffsetsChanged(float xOffset, float yOffset,
                                     float xOffsetStep, float yOffsetStep, int xPixelOffset,
                                     int yPixelOffset) {

            if (glassEnabled || webEnabled) {

                // Stylized mode leaves background null, so the width comes from assets.screenWidth
                // instead.
                if (assets.backgroundBitmaps.size() == 0) {
                    scrollOffset = (background.getWidth() - surfaceWidth) / 2;
                } else {
                    scrollOffset = (assets.screenWidth - surfaceWidth) / 2;
                }

            }
        }

        /**
         * Rebuilds the whole scene. It loads the assets for the current size, picks the background
         * list and mode, loads the overlays, builds the sprites, centres the scroll and starts
         * both loops. It depends on surfaceWidth and surfaceHeight already being set.
         */
        private void applySettings() {
            ready = assets.load(context, surfaceWidth, surfaceHeight);
            stampSprites = new ArrayList<Sprite>();
            glassType = "0";

            prefs = PreferenceManager.getDefaultSharedPreferences(LiveWallpaperService.this);
            // Seconds from the stored string, converted to milliseconds.
            changeInterval = Integer.valueOf(prefs.getString("period", "15")) * 1000;

            slideshow = prefs.getString("listBackground", "-1").equals("-1");

            // grab a list background
            if (verticalBackgrounds.size() == 0) {
                currentList = horizontalBackgrounds;
            } else if (horizontalBackgrounds.size() == 0) {
                currentList = verticalBackgrounds;
            } else if (surfaceWidth < surfaceHeight) {
                currentList = verticalBackgrounds;
            } else {
                currentList = horizontalBackgrounds;
            }

            // set the background
            if (assets.backgroundBitmaps.size() == 0) {
                if (!slideshow) {

                    // if it's a horizontal background, load 2 screen width pics
                    // for scrolling purpose
                    if (isPreview() || horizontalBackgrounds.size() == 0) {
                        background = assets.loadCroppedBitmap(context,
                                prefs.getString("listBackground", currentList.get(0)), surfaceWidth, surfaceHeight);
                    } else {
                        background = assets.loadCroppedBitmap(context,
                                prefs.getString("listBackground", currentList.get(0)), 2 * surfaceWidth, surfaceHeight);
                    }

                } else {

                    // Entry 1 and the first swap's entry 2 wrap to the list's size, so a list of
                    // one entry preloads entry 0 again and a list of two swaps back to entry 0.
                    background = assets.loadCroppedBitmap(context, currentList.get(0), surfaceWidth, surfaceHeight);
                    // Preloads the next slideshow image on a worker thread, so it is ready before
                    // the first crossfade.
                    loaderTask = new BackgroundLoader();
                    loaderTask.execute(currentList.get(1 % currentList.size()));
                    backgroundIndex = 2 % currentList.size();
                }
            }

            // Mist is independent of the particle and glass modes below, so it can be combined
            // with any of them.
            mistEnabled = prefs.getBoolean("mist_enabled", false);

            // The first enabled preference wins, in this order: web, sparks, fireworks, stamps,
            // then the four glass looks and the overlay. Only one effect is applied.
            if (prefs.getBoolean("web_enabled", false)) {
                webEnabled = true;
            } else if (prefs.getBoolean("sparks_enabled", false)) {
                sparksEnabled = true;
            } else if (prefs.getBoolean("fireworks_enabled", false)) {
                fireworksEnabled = true;
            } else if (prefs.getBoolean("stamps_enabled", false)) {
                stampsEnabled = true;
            } else if (prefs.getBoolean("drops_on_glass", false)) {
                glassType = "drops_on_glass";
            } else if (prefs.getBoolean("frozen_glass", false)) {
                glassType = "frozen_glass";
            } else if (prefs.getBoolean("misted_glass", false)) {
                glassType = "misted_glass";
            } else if (prefs.getBoolean("crash_glass", false)) {
                glassType = "crash_glass";
            } else if (prefs.getBoolean("overlay_enabled", false)) {
                glassType = "overlay";
            }

            if (!glassType.equals("0")) {

                // Only these three looks can be wiped. crash_glass and the overlay are drawn
                // unchanged every frame from glassBitmap.
                glassEnabled = glassType.equals("misted_glass") || glassType.equals("drops_on_glass")
                        || glassType.equals("frozen_glass");

                glassBitmap = assets.loadBitmapByName(context, glassType, surfaceWidth, surfaceHeight);

                if (glassEnabled) {
                    // Wipes erase only this mutable copy. glassBitmap stays intact so the glass
                    // can be restored when strokes expire.
                    strokeBitmap = glassBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    strokeCanvas = new Canvas(strokeBitmap);
                }

            }

            if (mistEnabled) {
                // The fog is sized from the resource holder's screen size, not from the surface
                // size.
                mistBitmap = assets.loadFogBitmap(context, assets.screenWidth, assets.screenHeight);
            }
            
            // The web overlay reuses the wipe machinery. Setting glassEnabled makes touches and
            // drawFrame treat it as erasable glass.
            if (webEnabled) {
                glassEnabled = true;
                glassBitmap = assets.loadBitmapByName(context, "web_", surfaceWidth, surfaceHeight);
                strokeBitmap = glassBitmap.copy(Bitmap.Config.ARGB_8888, true);
                strokeCanvas = new Canvas(strokeBitmap);
            }

            // Must follow the background load, because createSprites sizes some sprites from
            // background.getWidth().
            createSprites();

            // Starts centred. With a double-width crop of 2 × 1080 the offset is (2160 − 1080) / 2
            // = 540.
            if (assets.backgroundBitmaps.size() == 0) {
                scrollOffset = (background.getWidth() - surfaceWidth) / 2;
            } else {
                scrollOffset = (assets.screenWidth - surfaceWidth) / 2;
            }

            // The first scrollLoop runs once on a new thread. From then on it reposts itself
            // through scrollHandler, so later steps run on that handler's looper.
            new Thread(scrollRunnable).start();
            // Draws the first frame. drawFrame then keeps reposting itself while the engine is
            // visible.
            drawFrame();

        }

        /**
         * Drives every interactive effect: wiping the glass, scrolling the background, pushing
         * sprites, tapping for sound, spawning particles and stamps, and opening settings by
         * double tap.
         */
        @Override
        public void onTouchEvent(MotionEvent event) {
            int action = event.getAction();

            // Touches are ignored until assets.load has succeeded for the current surface.
            if (!isVisible() || !ready) {
                super.onTouchEvent(event);
                return;
            }

            if (touchRadius == 0)
                touchRadius = (int) (30.0f * context.getResources().getDisplayMetrics().density + 0.5f);

            // Every event is fed to the detector, so it can recognise double taps across the down
            // and up events.
            gestureDetector.onTouchEvent(event);

            switch (action) {
                case MotionEvent.ACTION_DOWN:

                    touching = true;
                    // Background coordinate of the touch, so that during a drag scrollOffset =
                    // touchStartX − current x.
                    touchStartX = (int) event.getX() + scrollOffset;

                    // Sprites within a fifth of the surface height are pushed: 384 px on a 1920 px
                    // tall surface.
                    int pushTouchRadius = surfaceHeight / 5;

                    // Each touch down starts a new stroke list. Any unfinished points from before
                    // are discarded, not added to strokes.
                    if (glassEnabled) {

                        touchPoints = new ArrayList<Point>();
                        strokeFade = 100;
                        touchPoints.add(new Point((int) event.getX(), (int) event.getY()));

                    }

                    // sound in the center
                    if (event.getX() > surfaceWidth / 3 && event.getX() < surfaceWidth * 0.6) {

                        if (event.getY() > surfaceHeight / 3 && event.getY() < surfaceHeight * 0.6) {
                            if (prefs.getBoolean("seekBarEnabled0", true))
                                assets.playRandomSound(context);
                        }
                    }

                    if (sprites != null && sprites.size() > 0) {

                        // Collision
                        for (Sprite s : sprites) {

                            // Rain, meteors, birds, pinned sprites and sprites that are not
                            // animated do not react to touch.
                            if (!s.isAnimated() || s.getType().equals(ParticleType.RAIN)
                                    || s.getType().equals(ParticleType.METEOR) || s.getType().equals(ParticleType.BIRD)
                                    || s.isPinned()) {
                                continue;
                            }

                            // Snowfall is measured in surface coordinates, matching drawLayer,
                            // which draws snowfall without the scroll. Other sprites are compared
                            // with the touch shifted by scrollOffset into background coordinates.
                            if (s.getType().equals(ParticleType.SNOWFALL)) {

                                // Distance from the sprite's centre to the touch. A centre at
                                // (100, 100) and a touch at (130, 140) give 50.
                                int distance = (int) Math.abs(Math.sqrt(Math.pow(s.getX() + s.getWidth() / 2 - event.getX(), 2)
                                        + Math.pow(s.getY() + s.getHeight() / 2 - event.getY(), 2)));

                                // Velocity points away from the touch on each axis, and the
                                // impulse grows as the sprite gets closer. With a radius of 384
                                // and a distance of 50 the impulse is 334 / 10 = 33 in integer
                                // division.
                                if (distance < pushTouchRadius) {

                                    if (s.getX() + s.getWidth() / 2 > event.getX()) {
                                        s.setVelocityX(1);
                                    } else {
                                        s.setVelocityX(-1);
                                    }

                                    if (s.getY() + s.getHeight() / 2 > event.getY()) {
                                        s.setVelocityY(1);
                                    } else {
                                        s.setVelocityY(-1);
                                    }

                                    s.addImpulse((pushTouchRadius - distance) / 10);

                                }

                            } else {

                                int distance = (int) Math.abs(Math.sqrt(
                                        Math.pow(s.getX() + s.getWidth() / 2 - (event.getX() + scrollOffset), 2)
                                                + Math.pow(s.getY() + s.getHeight() / 2 - event.getY(), 2)));

                                if (distance < pushTouchRadius) {

                                    if (s.getX() + s.getWidth() / 2 > event.getX() + scrollOffset) {
                                        s.setVelocityX(1);
                                    } else {
                                        s.setVelocityX(-1);
                                    }

                                    if (s.getY() + s.getHeight() / 2 > event.getY()) {
                                        s.setVelocityY(1);
                                    } else {
                                        s.setVelocityY(-1);
                                    }

                                    s.addImpulse((pushTouchRadius - distance) / 10);

                                }

                            }

                        }
                    }

                    // Spawns ten sprites per firework bitmap at the touch point, with the round
                    // number 1 to 10 passed to each. Three firework bitmaps give 30 sprites.
                    if (fireworksEnabled) {

                        for (int j = 0; j < 10; j++)
                            for (int i = 0; i < assets.fireworkBitmaps.size(); i++) {

                                touchX = (int) event.getX();
                                touchY = (int) event.getY();

                                sparkles.add(new Sprite(context, assets.fireworkBitmaps.get(i), assets.fireworks.get(i),
                                        surfaceWidth, surfaceHeight, j + 1, touchX, touchY, touchX, touchY));
                            }

                    }

                    // Picks a random stamp and centres it on the touch. The bitmap width divided
                    // by the frame count gives one frame's width: a 400 px sheet of 4 frames is
                    // 100 px wide, so x = touchX − 50.
                    if (stampsEnabled) {

                        int position = random.nextInt(assets.stampBitmaps.size());

                        touchX = (int) event.getX();
                        touchY = (int) event.getY();

                        // The current list size is passed as the new stamp's index argument.
                        Sprite stamp = new Sprite(context, stampSprites.size(), assets.stampBitmaps.get(position),
                                assets.stamps.get(position), surfaceWidth, surfaceHeight, 0, 0);

                        stamp.setX(touchX - assets.stampBitmaps.get(position).getWidth()
                                / assets.stamps.get(position).getFrameCount() / 2);
                        stamp.setY(touchY - assets.stampBitmaps.get(position).getHeight() / 2);

                        stampSprites.add(stamp);
                    }

                    break;

                // Lifting the finger moves the stroke into the finished list with a life of 200
                // frames, after which drawFrame expires it.
                case MotionEvent.ACTION_UP:

                    touching = false;

                    if (glassEnabled) {
                        strokes.add(touchPoints);
                        touchPoints = new ArrayList<Point>();

                        pathLives.add(200);
                    }

                    break;
                default:
                    break;
            }

            // Runs for the down event and for every move event until touch up, since touch up has
            // already cleared touching.
            if (touching) {

                if (glassEnabled) {

                    // drawFrame drops the points of a stroke held for 100 frames; the stroke goes on
                    // from here.
                    if (touchPoints.size() == 0)
                        touchPoints.add(new Point((int) event.getX(), (int) event.getY()));

                    // Add points between the last and the current position to make sure nothing's missed
                    int deltaX = (int) event.getX() - touchPoints.get(touchPoints.size() - 1).x;
                    int deltaY = (int) event.getY() - touchPoints.get(touchPoints.size() - 1).y;
                    int distance = (int) Math.abs(Math.sqrt(Math.pow(deltaX, 2) + Math.pow(deltaY, 2)));
                    // Gaps wider than a third of the radius are filled with steps of touchRadius /
                    // 10 on both axes toward the finger, distance / (touchRadius / 10) of them.
                    // With radius 60 and a 60 px gap that is 10 steps of 6 px.
                    if (distance > touchRadius / 3) {
                        int incrementX;
                        int incrementY;
                        for (int i = 0; i < distance / (touchRadius / 10); i++) {
                            if (event.getX() < touchPoints.get(touchPoints.size() - 1).x) {
                                incrementX = -1;
                            } else {
                                incrementX = 1;
                            }
                            if (event.getY() < touchPoints.get(touchPoints.size() - 1).y) {
                                incrementY = -1;
                            } else {
                                incrementY = 1;
                            }
                            touchPoints.add(new Point(touchPoints.get(touchPoints.size() - 1).x + (incrementX * (touchRadius / 10)), touchPoints.get(touchPoints.size() - 1).y + (incrementY * (touchRadius / 10))));
                        }
                    }

                    // Each event ends the stroke at the exact finger position.
                    touchPoints.add(new Point((int) event.getX(), (int) event.getY()));

                } else if (webEnabled || sparksEnabled || fireworksEnabled) {

                } else {

                    // Moving the finger left increases the offset. Down at x 200 with offset 500
                    // gives a start of 700, so the finger at 100 scrolls to 600. The result is
                    // then clamped.
                    scrollOffset = touchStartX - (int) event.getX();

                    if (scrollOffset < 0) {
                        scrollOffset = 0;
                    } else {

                        // The upper bound is the drawn background's width minus the surface width,
                        // using the cropped bitmap in plain mode or the screen width in stylized
                        // mode.
                        if (assets.backgroundBitmaps.size() == 0) {

                            if (scrollOffset > background.getWidth() - surfaceWidth) {
                                scrollOffset = background.getWidth() - surfaceWidth;
                            }

                        } else {

                            if (scrollOffset > assets.screenWidth - surfaceWidth) {
                                scrollOffset = assets.screenWidth - surfaceWidth;
                            }

                        }

                    }

                }

                // add a random spark
                if (sparksEnabled) {

                    int position = random.nextInt(assets.sparkBitmaps.size());

                    touchX = (int) event.getX();
                    touchY = (int) event.getY();

                    sparkles.add(new Sprite(context, assets.sparkBitmaps.get(position), assets.sparks.get(position),
                            surfaceWidth, surfaceHeight, 0.0f, lastSparkX, lastSparkY, touchX, touchY));

                    lastSparkX = touchX;
                    lastSparkY = touchY;

                }

            }

            super.onTouchEvent(event);
        }

        /**
         * The previous spark point persists across touches and is not reset on touch down, so the
         * first spark of a new drag starts where the last drag ended.
         */
        private int lastSparkX = -1, lastSparkY = -1;

        /**
         * Lets drawHandler call drawFrame again. A single instance is needed so removeCallbacks
         * can cancel the pending frame.
         */
        private final Runnable drawRunnable = new Runnable() {

            @Override
            public void run() {
                drawFrame();
            }
        };

        /**
         * A single instance, so resetState and scrollLoop can cancel the pending scroll step
         * before reposting.
         */
        private final Runnable scrollRunnable = new Runnable() {

            @Override
            public void run() {
                scrollLoop();
            }
        };

        /**
         * Advances sprite movement about every 16 ms, apart from drawing. Edge-anchored layers and
         * snowfall move without the scroll. Every other sprite is moved with the background
         * offset. It stops rescheduling once ready is false.
         */
        private void scrollLoop() {

            if (!ready)
                return;

            if (sprites != null) {

                for (Sprite s : sprites) {

                    if (assets.spriteNames.get(s.getSpriteIndex()).contains("_left")
                            || assets.spriteNames.get(s.getSpriteIndex()).contains("_right")
                            || assets.spriteNames.get(s.getSpriteIndex()).contains("_top")
                            || assets.spriteNames.get(s.getSpriteIndex()).contains("_bottom")
                            || s.getType().equals(ParticleType.SNOWFALL)) {
                        s.scroll(0);
                    } else {
                        s.scroll(-scrollOffset);
                    }
                }
            }

            // Removing first keeps at most one scroll step queued, even if the first run overlaps
            // a pending one.
            scrollHandler.removeCallbacks(scrollRunnable);
            scrollHandler.postDelayed(scrollRunnable, 16); // 60 fps

        }

        /**
         * Draws one frame in this order: black, background, sprite layers and stamps, mist, glass,
         * then particles. It then queues the next frame about 16 ms after this one started.
         * Expired strokes are restored only after the frame is composed.
         */
        void drawFrame() {
            long start = System.currentTimeMillis(); // start time

            final SurfaceHolder holder = getSurfaceHolder();

            Canvas c = null;

            // When not ready, nothing is drawn, but the frame is still rescheduled below while
            // visible.
            if (ready) {
                try {
                    c = holder.lockCanvas();
                    if (c != null) {
                        c.drawColor(Color.BLACK);

                        // if the background isn't stylized
                        if (assets.backgroundBitmaps.size() == 0) {
                            if (!slideshow) {
                                // draw the background
                                c.drawBitmap(background, -scrollOffset, 0, null);
                            } else {
                                // Not holding means a crossfade is under way. When it reaches full
                                // alpha, the preloaded image becomes the background and the next
                                // list entry starts loading asynchronously. nextBackground is
                                // replaced whenever that task finishes.
                                if (!holdingBackground) {

                                    // do the crossfade
                                    if (crossfadeBackground(c)) {

                                        // Resetting the elapsed time makes the next crossfade
                                        // start again from alpha 0.
                                        fadeElapsed = 0;
                                        holdingBackground = true;
                                        background = nextBackground;

                                        // update list backgrounds
                                        loaderTask = new BackgroundLoader();
                                        loaderTask.execute(currentList.get(backgroundIndex));

                                        // Wraps the index so the list repeats. With four entries,
                                        // an index of 3 is followed by 0.
                                        if (backgroundIndex + 1 >= currentList.size()) {
                                            backgroundIndex = 0;
                                        } else {
                                            backgroundIndex++;
                                        }

                                    }

                                } else { // hold background static

                                    // Besides drawing, this starts a crossfade once changeInterval
                                    // has passed.
                                    drawScrollingBackground(c);

                                }
                            }

                            // Draw Sprites
                            for (int i = 0; i < assets.spriteBitmaps.size(); i++) {
                                drawLayer(c, i);
                            }

                            drawStamps(c);

                        } else { // the background is stylized

                            // draw all backgrounds
                            int count = assets.backgroundBitmaps.size() > assets.spriteBitmaps.size() ? assets.backgroundBitmaps
                                    .size() : assets.spriteBitmaps.size();

                            for (int i = 0; i < count; i++) {

                                if (i < assets.backgroundBitmaps.size()) {

                                    // The first layer scrolls and is centred vertically: a 2000 px
                                    // tall bitmap on a 1920 px surface is drawn at y = -40. Layers
                                    // named "_top" or "_bottom" are centred horizontally and
                                    // pinned to that edge. Other layers are centred on both axes.
                                    if (i == 0) // first layer
                                        c.drawBitmap(assets.backgroundBitmaps.get(i), -scrollOffset,
                                                -(assets.backgroundBitmaps.get(i).getHeight() - surfaceHeight) / 2, null);
                                    else if (assets.backgroundNames.get(i).contains("_top"))
                                        c.drawBitmap(assets.backgroundBitmaps.get(i),
                                                -(assets.backgroundBitmaps.get(i).getWidth() - surfaceWidth) / 2, 0, null);
                                    else if (assets.backgroundNames.get(i).contains("_bottom"))
                                        c.drawBitmap(assets.backgroundBitmaps.get(i),
                                                -(assets.backgroundBitmaps.get(i).getWidth() - surfaceWidth) / 2,
                                                surfaceHeight - assets.backgroundBitmaps.get(i).getHeight(), null);
                                    else
                                        c.drawBitmap(assets.backgroundBitmaps.get(i),
                                                -(assets.backgroundBitmaps.get(i).getWidth() - surfaceWidth) / 2,
                                                -(assets.backgroundBitmaps.get(i).getHeight() - surfaceHeight) / 2, null);
                                }

                                // Sprite layers without a matching background layer are still
                                // drawn, after all the backgrounds.
                                if (i < assets.spriteBitmaps.size()) {
                                    // draw this layer's sprites
                                    drawLayer(c, i);
                                }

                                // draw stamps
                                drawStamps(c);
                            }

                        }

                        // Two copies of the fog sit side by side along the bottom edge, so the
                        // strip has no gap as it moves.
                        if (mistEnabled) { // draw mist

                            c.drawBitmap(mistBitmap, mistOffset, surfaceHeight - mistBitmap.getHeight(), null);
                            c.drawBitmap(mistBitmap, mistOffset + mistBitmap.getWidth(),
                                    surfaceHeight - mistBitmap.getHeight(), null);

                            // When the first copy has moved a full width off the left edge,
                            // resetting to 0 looks the same, because the second copy was exactly
                            // there.
                            mistOffset--;
                            if (mistOffset < -mistBitmap.getWidth())
                                mistOffset = 0;
                        }

                        // draw glass
                        if (glassEnabled) {

                            // While a stroke is in progress, only its points are erased. Finished
                            // strokes are redrawn only on frames with no stroke in progress.
                            if (touchPoints.size() > 0) {

                                // The first point only sets the path start. Each later point adds
                                // a circle of touchRadius, so the erased area is a chain of discs.
                                Path touchPath = new Path();
                                touchPath.moveTo(touchPoints.get(0).x, touchPoints.get(0).y);

                                for (int i = 1; i < touchPoints.size(); i++) {
                                    touchPath.addCircle(touchPoints.get(i).x, touchPoints.get(i).y, touchRadius,
                                            Path.Direction.CW);
                                }

                                strokeCanvas.drawPath(touchPath, strokePaint);

                                // The count drops once per frame while points remain. That is 100
                                // frames, about 1.6 s at 60 fps.
                                if (strokeFade > 0)
                                    strokeFade--;
                                else
                                    touchPoints.clear();
                            } else if (strokes.size() > 0) {

                                for (int i = 0; i < strokes.size(); i++) {

                                    Path touchPath = new Path();

                                    ArrayList<Point> currentPoints = strokes.get(i);

                                    if (currentPoints.size() > 0) {

                                        touchPath.moveTo(currentPoints.get(0).x, currentPoints.get(0).y);

                                        for (int j = 1; j < currentPoints.size(); j++) {
                                            touchPath.addCircle(currentPoints.get(j).x, currentPoints.get(j).y,
                                                    touchRadius, Path.Direction.CW);
                                        }
                                    }

                                    strokeCanvas.drawPath(touchPath, strokePaint);
                                }

                            }

                            // Counts down every stroke's life. Only one expired stroke is removed
                            // per frame, and the break stops at the removal, so strokes after it
                            // skip that frame's decrement.
                            for (int i = 0; i < strokes.size(); i++) {
                                if (pathLives.get(i) <= 0) {
                                    strokes.remove(i);
                                    pathLives.remove(i);
                                    strokesDirty = true;
                                    break;
                                } else {
                                    pathLives.set(i, pathLives.get(i) - 1);
                                }
                            }

                            // The erased copy is drawn over the whole surface, letting the scene
                            // show through the wiped holes.
                            c.drawBitmap(strokeBitmap, 0, 0, null);
                        } else {
                            // The non-erasable looks (crash_glass, overlay) are drawn unchanged
                            // each frame.
                            if (!glassType.equals("0")) {
                                c.drawBitmap(glassBitmap, 0, 0, null);
                            }
                        }

                        // Sparks and fireworks are advanced and drawn in surface coordinates. They
                        // are then removed from the back of the list, so removals do not shift
                        // indexes that are still to be checked.
                        if (sparksEnabled || fireworksEnabled) {

                            for (Sprite s : sparkles) {
                                s.scroll(0);
                                s.draw(c, 0);
                            }

                            for (int i = sparkles.size() - 1; i >= 0; i--) {
                                // A particle is dropped once its position leaves the surface or
                                // 1000 ms after it was spawned.
                                if (sparkles.get(i).getX() < 0 || sparkles.get(i).getX() > surfaceWidth || sparkles.get(i).getY() < 0 || sparkles.get(i).getY() > surfaceHeight) {
                                    sparkles.remove(i);
                                } else if(System.currentTimeMillis() - sparkles.get(i).getSpawnTime() > 1000) {
                                    sparkles.remove(i);
                                }
                            }
                        }

                        // Done after composing, so this frame still shows the old wipes. Replacing
                        // strokeBitmap with a fresh copy of the glass removes every wipe, and the
                        // remaining finished strokes are erased again on later frames.
                        if (glassEnabled && strokesDirty) {
                            if (glassBitmap != null){
                                strokeBitmap = glassBitmap.copy(Bitmap.Config.ARGB_8888, true);
                                strokeCanvas = new Canvas(strokeBitmap);
                            }
                            strokesDirty = false;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (c != null) {
                        try {
                            holder.unlockCanvasAndPost(c);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // Removing first ensures only one frame is ever pending. Once the engine is hidden,
            // nothing is reposted and the loop ends.
            drawHandler.removeCallbacks(drawRunnable);

            if (!isVisible()) {
                return;
            }

            long duration = System.currentTimeMillis() - start;
            // 1000 / 60 is 16 in integer division. A 5 ms frame waits 11 ms. A frame longer than
            // 16 ms gives a negative delay and the next frame is queued to run as soon as
            // possible.
            long delay = (1000 / 60) - duration; // aim for 60 fps

            drawHandler.postDelayed(drawRunnable, delay);

        }

        /**
         * Draws every sprite of layer i. Snowfall and edge-anchored layers ignore the scroll, and
         * others are shifted by -scrollOffset. Every sprite of the layer is then frozen unless a
         * turning fish was found in a layer named "_group". This method never unfreezes a sprite.
         */
        private void drawLayer(Canvas c, int i) {

            if (sprites == null)
                return;

            boolean freezeLayer = true;
            boolean noFishTurning = true;

            for (Sprite s : sprites) {

                if (s.getSpriteIndex() == i) {

                    if(s.getType().equals(ParticleType.SNOWFALL)
                            || assets.spriteNames.get(i).contains("_left")
                            || assets.spriteNames.get(i).contains("_right")
                            || assets.spriteNames.get(i).contains("_top")
                            || assets.spriteNames.get(i).contains("_bottom")) {
                        s.draw(c, 0);
                    } else {
                        s.draw(c, -scrollOffset);
                    }

                    // Only fish in "_group" layers can keep the layer unfrozen, and the first
                    // turning one is enough.
                    if (s.getType().equals(ParticleType.FISH)) { // if fish
                        if (assets.spriteNames.get(i).contains("_group")) {
                            if (noFishTurning && s.isTurning()) {
                                noFishTurning = false;
                                freezeLayer = false;
                            }
                        }

                    }
                }
            }

            if (freezeLayer) {
                for (Sprite s : sprites) {
                    if (s.getSpriteIndex() == i) {
                        s.setFrozen(true);
                    }
                }
            }
        }

        /**
         * Draws the stamps in surface coordinates, iterating backwards so a removal does not skip
         * the next stamp.
         */
        private void drawStamps(Canvas c) {

            if (stampSprites == null || stampSprites.size() <= 0)
                return;

            for (int j = stampSprites.size() - 1; j >= 0; j--) { // reverse for
                // removing
                // sprites
                stampSprites.get(j).draw(c, 0);

                // A stamp is removed once it has passed the edge it is moving toward. For example,
                // a stamp with positive y velocity goes when y exceeds surfaceHeight, and one with
                // negative x velocity goes when x is less than minus its width.
                if ((stampSprites.get(j).getVelocityY() > 0 && stampSprites.get(j).getY() > surfaceHeight)
                        || (stampSprites.get(j).getVelocityY() < 0
                        && stampSprites.get(j).getY() < -stampSprites.get(j).getHeight())
                        || (stampSprites.get(j).getVelocityX() > 0 && stampSprites.get(j).getX() > surfaceWidth)
                        || (stampSprites.get(j).getVelocityX() < 0
                        && stampSprites.get(j).getX() < -stampSprites.get(j).getWidth())) {

                    // end it's animation (it's off the screen)

                    stampSprites.remove(stampSprites.get(j));
                }

            }
        }

        /**
         * Builds the sprite list from the shared definitions, in layer order. An enabled
         * definition whose "seekBarEnabled" + i preference is on gets the count stored under
         * "seekBar" + i. A definition that is not enabled always gets exactly one sprite.
         */
        private void createSprites() {

            sprites = new ArrayList<Sprite>();

            for (int i = 0; i < assets.spriteBitmaps.size(); i++) {

                if (assets.sprites.get(i).isEnabled()) {

                    if (prefs.getBoolean("seekBarEnabled" + i, true)) {

                        int defaultVal = 10;

                        // Default counts: 100 for rain and snowfall, 80 for layers named
                        // "_random", and 10 for the rest.
                        if (assets.sprites.get(i).getType().equals(ParticleType.RAIN)
                                || assets.sprites.get(i).getType().equals(ParticleType.SNOWFALL)) {

                            defaultVal = 100;
                        } else {
                            if (assets.spriteNames.get(i).contains("_random")) {
                                defaultVal = 80;
                            } else {
                                defaultVal = 10;
                            }
                        }

                        int maxVal = prefs.getInt("seekBar" + i, defaultVal);

                        // Snowfall is bounded by the surface size, matching its unscrolled drawing
                        // and collision checks.
                        if (assets.sprites.get(i).getType().equals(ParticleType.SNOWFALL)) {
                            for (int j = 0; j < maxVal; j++) {
                                sprites.add(new Sprite(context, i, assets.spriteBitmaps.get(i), assets.sprites.get(i),
                                        surfaceWidth, surfaceHeight, surfaceWidth, surfaceHeight));
                            }
                        } else {

                            if (assets.backgroundBitmaps.size() == 0) {

                                // Edge-anchored layers are bounded by twice the surface width.
                                // Other layers are bounded by the plain background's width, or in
                                // stylized mode by assets.screenWidth.
                                if (assets.spriteNames.get(i).contains("_left")
                                        || assets.spriteNames.get(i).contains("_right")
                                        || assets.spriteNames.get(i).contains("_top")
                                        || assets.spriteNames.get(i).contains("_bottom")) {

                                    for (int j = 0; j < maxVal; j++) {
                                        sprites.add(new Sprite(context, i, assets.spriteBitmaps.get(i),
                                                assets.sprites.get(i), 2 * surfaceWidth, surfaceHeight, 0, 0));
                                    }
                                } else {
                                    for (int j = 0; j < maxVal; j++) {
                                        sprites.add(new Sprite(context, i, assets.spriteBitmaps.get(i),
                                                assets.sprites.get(i), background.getWidth(), surfaceHeight,
                                                background.getWidth(), 0));
                                    }
                                }

                            } else {

                                if (assets.spriteNames.get(i).contains("_left")
                                        || assets.spriteNames.get(i).contains("_right")
                                        || assets.spriteNames.get(i).contains("_top")
                                        || assets.spriteNames.get(i).contains("_bottom")) {

                                    for (int j = 0; j < maxVal; j++) {
                                        sprites.add(new Sprite(context, i, assets.spriteBitmaps.get(i),
                                                assets.sprites.get(i), 2 * surfaceWidth, surfaceHeight, 0, 0));
                                    }

                                } else {

                                    for (int j = 0; j < maxVal; j++) {
                                        sprites.add(new Sprite(context, i, assets.spriteBitmaps.get(i),
                                                assets.sprites.get(i), assets.screenWidth, surfaceHeight,
                                                assets.screenWidth, 0));
                                    }
                                }
                            }
                        }
                    }

                } else { // not enabled: one sprite

                    // A single sprite per disabled definition, sized to the surface. For layers
                    // that are not edge-anchored, the background's or the screen's size is passed
                    // in as well.
                    if (assets.backgroundBitmaps.size() == 0) {

                        if (assets.spriteNames.get(i).contains("_left") || assets.spriteNames.get(i).contains("_right")
                                || assets.spriteNames.get(i).contains("_top")
                                || assets.spriteNames.get(i).contains("_bottom")) {
                            sprites.add(new Sprite(context, i, assets.spriteBitmaps.get(i), assets.sprites.get(i),
                                    surfaceWidth, surfaceHeight, 0, 0));
                        } else {
                            sprites.add(new Sprite(context, i, assets.spriteBitmaps.get(i), assets.sprites.get(i),
                                    surfaceWidth, surfaceHeight, background.getWidth(), background.getHeight()));
                        }

                    } else {

                        if (assets.spriteNames.get(i).contains("_left") || assets.spriteNames.get(i).contains("_right")
                                || assets.spriteNames.get(i).contains("_top")
                                || assets.spriteNames.get(i).contains("_bottom")) {
                            sprites.add(new Sprite(context, i, assets.spriteBitmaps.get(i), assets.sprites.get(i),
                                    surfaceWidth, surfaceHeight, 0, 0));
                        } else {
                            sprites.add(new Sprite(context, i, assets.spriteBitmaps.get(i), assets.sprites.get(i),
                                    surfaceWidth, surfaceHeight, assets.screenWidth, assets.screenHeight));
                        }

                    }
                }

            }

        }

        /**
         * Tears down the current scene. Both loops are cancelled first, so no frame or scroll step
         * runs against the resources freed next. Sound is stopped, the resources are released, and
         * every mode, bitmap and stroke is cleared for applySettings to rebuild.
         */
        private void resetState() {

            scrollHandler.removeCallbacks(scrollRunnable);
            drawHandler.removeCallbacks(drawRunnable);

            assets.stopSound();

            ready = false;
            assets.releaseResources();
            glassEnabled = false;
            strokesDirty = false;
            glassBitmap = null;
            sprites = null;
            touchPoints = new ArrayList<Point>();
            strokeFade = 100;
            strokes = new ArrayList<ArrayList<Point>>();
            strokeBitmap = null;
            background = null;
            nextBackground = null;
            glassType = "0";
            sparksEnabled = false;
            fireworksEnabled = false;
            stampsEnabled = false;
            webEnabled = false;

            // Only requests a collection, after the large bitmap references have been dropped.
            System.gc();

        }

        // My Background Methods

        private class BackgroundLoader extends AsyncTask<String, Void, Void> {

            /**
             * Runs on the task's worker thread. The result goes into the nextBackground field
             * rather than being returned, so there is no completion callback.
             */
            @Override
            protected Void doInBackground(String... params) {
                return loadBackground(params);
            }

            protected Void loadBackground(String... params) {

                // Crops to the surface size, not the double width used for a scrollable single
                // background.
                nextBackground = assets.loadCroppedBitmap(context, params[0], surfaceWidth, surfaceHeight);
                return null;
            }
        }

        /**
         * Draws the static slideshow image. Once more than changeInterval ms have passed since
         * lastChangeTime, it resets that time to now and starts a crossfade. The reset time then
         * also serves as the crossfade's zero point.
         */
        private void drawScrollingBackground(Canvas canvas) {
            canvas.drawBitmap(background, -scrollOffset, 0, null);

            long now = System.currentTimeMillis();

            // Start crossfading
            if (now - lastChangeTime > changeInterval) // change after
            // changeInterval time
            {
                lastChangeTime = now;
                holdingBackground = false;
            }

        }

        /**
         * Draws one crossfade step: the current image at 255 − alpha with the next image over it
         * at alpha. It returns true once alpha reaches 255, so drawFrame can swap the images and
         * queue the next load.
         */
        private boolean crossfadeBackground(Canvas c) {

            long now = System.currentTimeMillis();

            // Alpha comes from the elapsed time stored on the previous frame, so it lags one
            // frame. At 0.125 per ms, 1000 ms gives 125 and 2040 ms gives 255.
            int alpha = (int) Math.ceil((fadeElapsed * fadeSpeed));
            if (alpha > 255) {
                alpha = 255;
            }

            Paint currentPaint = new Paint();
            currentPaint.setAlpha(255 - alpha);

            Paint nextPaint = new Paint();
            nextPaint.setAlpha(alpha);

            if (horizontalBackgrounds.size() == 0 && surfaceWidth > surfaceHeight) {

                c.drawBitmap(background, -scrollOffset, 0, currentPaint);
                c.drawBitmap(nextBackground, -scrollOffset, 0, nextPaint);
            } else if (verticalBackgrounds.size() == 0) {

                c.drawBitmap(background, -scrollOffset, 0, currentPaint);
                c.drawBitmap(nextBackground, -scrollOffset, 0, nextPaint);

            } else {

                c.drawBitmap(background, -scrollOffset, 0, currentPaint);
                c.drawBitmap(nextBackground, -scrollOffset, 0, nextPaint);

            }

            // Updated after alpha is computed, so the first step of each crossfade draws with the
            // elapsed value left in the field.
            fadeElapsed = now - lastChangeTime;
            if (alpha == 255) {
                return true;
            }

            return false;
        }

    }

}
