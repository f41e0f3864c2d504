package com.fenvero.goldclocklivewallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.ExecutionException;

/**
 * Does the phone's part: binds the wallpaper, gives it a surface, visibility and touches, and opens
 * the settings the way a person does.
 */
final class Phone {

    static final String[] SCREENS = {"common", "animations", "backgrounds", "effects"};

    private final LiveWallpaperService service;
    final LiveWallpaperService.WallpaperEngine engine;
    final Bitmap surface;
    private final ShadowEngine shadowEngine;

    /** Binds the wallpaper at width x height and shows it. */
    Phone(int width, int height) {
        // The phone knows the sounds it plays: one second each.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        service = Robolectric.setupService(LiveWallpaperService.class);
        engine = (LiveWallpaperService.WallpaperEngine) service.onCreateEngine();
        surface = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        ShadowSurfaceHolder holder = Shadow.extract(engine.getSurfaceHolder());
        holder.bitmap = surface;
        shadowEngine = Shadow.extract(engine);
        engine.onCreate(engine.getSurfaceHolder());
        engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, width, height);
        show(true);
    }

    void show(boolean visible) {
        shadowEngine.visible = visible;
        engine.onVisibilityChanged(visible);
        // The first scroll pass runs on a thread of its own, which then posts the loop: wait for it.
        Handler scrollHandler = ReflectionHelpers.getField(service, "scrollHandler");
        Runnable scrollRunnable = ReflectionHelpers.getField(engine, "scrollRunnable");
        for (int i = 0; visible && i < 100 && !scrollHandler.hasCallbacks(scrollRunnable); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Runs the wallpaper's loops for n frames of 16 ms. Robolectric's clock runs faster than the
     * background loader's thread, so each frame waits for a background that is loading, as the
     * time between frames would on a phone.
     */
    void frames(int n) {
        for (int i = 0; i < n; i++) {
            AsyncTask<?, ?, ?> loader = ReflectionHelpers.getField(engine, "loaderTask");
            try {
                if (loader != null && loader.getStatus() != AsyncTask.Status.PENDING) {
                    loader.get();
                }
            } catch (InterruptedException | ExecutionException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    void touch(int action, float x, float y, long down) {
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        engine.onTouchEvent(event);
        event.recycle();
    }

    void tap(float x, float y) {
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, x, y, down);
        frames(3);
        touch(MotionEvent.ACTION_UP, x, y, down);
    }

    /** A finger drawn from one point to another in ten moves, a frame apart. */
    void drag(float x1, float y1, float x2, float y2) {
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, x1, y1, down);
        for (int i = 1; i <= 10; i++) {
            frames(1);
            touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10, down);
        }
        touch(MotionEvent.ACTION_UP, x2, y2, down);
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Switches off every Animations bar, so only pinned sprites stay. */
    static void stillScene() {
        SharedPreferences.Editor editor = prefs().edit();
        for (int i = 0; i < 40; i++) {
            editor.putBoolean("seekBarEnabled" + i, false);
        }
        editor.commit();
    }

    /** The player that a touch started, waiting a moment for the background task that starts it. */
    static MediaPlayer soundAfter(MediaPlayer before) throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            MediaPlayer player = WallpaperResources.getInstance().mediaPlayer;
            if (player != before && shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED) {
                return player;
            }
            Thread.sleep(20);
        }
        return null;
    }

    /** The activity that the wallpaper or a settings row started last, or null. */
    static Intent startedActivity() {
        Application app = RuntimeEnvironment.getApplication();
        return shadowOf(app).getNextStartedActivity();
    }

    static PreferenceActivity openMenu() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /** Opens the named screen through its row in the settings menu. */
    static SettingsFragmentActivity openScreen(PreferenceActivity menu, String screen) {
        int row = java.util.Arrays.asList(SCREENS).indexOf(screen);
        menu.getListView().performItemClick(null, row, row);
        Intent intent = shadowOf(menu).getNextStartedActivity();
        return Robolectric.buildActivity(SettingsFragmentActivity.class, intent).setup().get();
    }

    static PreferenceFragment fragment(Activity screen) {
        return (PreferenceFragment) screen.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /** The screen's list of rows. */
    static ListView list(Activity screen) {
        return (ListView) fragment(screen).getView().findViewById(android.R.id.list);
    }

    static int position(Activity screen, Preference preference) {
        ListAdapter adapter = list(screen).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == preference) {
                return i;
            }
        }
        throw new IllegalStateException("no row for " + preference.getKey());
    }

    /** The row's view, scrolled into sight. */
    static View row(Activity screen, int position) {
        ListView list = list(screen);
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /**
     * Taps the row of key as a person would: its box, its row, or, with a value, the list entry or
     * the seek bar position. A seek bar's key alone taps the box in its row.
     */
    static void tap(Activity screen, String key, String value) {
        Preference preference = fragment(screen).findPreference(key);
        if (preference == null) {
            throw new IllegalArgumentException("no " + key + " on this screen");
        }
        int position = position(screen, preference);
        if (preference instanceof SeekBarPref && value == null) {
            find(row(screen, position), CheckBox.class).performClick();
        } else if (preference instanceof SeekBarPref) {
            find(row(screen, position), SeekBar.class).setProgress(Integer.parseInt(value));
        } else if (preference instanceof ListItemPreference) {
            row(screen, position).findViewById(R.id.checkbox).performClick();
        } else {
            list(screen).performItemClick(row(screen, position), position, position);
            if (preference instanceof ListPreference) {
                shadowOf(Looper.getMainLooper()).idle();
                AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
                int entry = ((ListPreference) preference).findIndexOfValue(value);
                dialog.getListView().performItemClick(null, entry, entry);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first view of type in view's tree. */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** What the activity shows, as a picture. */
    static Bitmap screenshot(Activity activity) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View decor = activity.getWindow().getDecorView();
        decor.jumpDrawablesToCurrentState();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        return bitmap;
    }

    static void save(Bitmap bitmap, File file) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
