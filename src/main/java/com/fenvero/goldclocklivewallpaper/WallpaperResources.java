/*
 * Loads a live wallpaper's image and sound assets from the root of the app's asset folder, picks
 * files by substrings in their formatted names, scales them to the screen, and keeps them in
 * public lists for drawing code to read. One shared instance from getInstance holds all of this
 * state. load fills the background, sprite, spark, firework and stamp bitmap lists, their
 * ParticleConfig lists (built from name tokens by parseSprite) and the raw sound bytes. The other
 * loaders scan the asset list again and return a single scaled or cropped bitmap. playRandomSound
 * passes one stored sound to a MediaPlayer on a background thread, and a static flag refuses new
 * sounds until that one completes or stopSound runs.
 */
package com.fenvero.goldclocklivewallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.google.android.gms.ads.g_2;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

/**
 * Singleton holder. The constructor is private, so getInstance is the only way to get the object,
 * and every caller shares the same lists and player.
 */
public class WallpaperResources {
    public static g_2 interstitialAd = null;

    /**
     * Filled by load with one config per accepted sprite asset. spriteBitmaps gets a bitmap at the
     * same index only while every scaling step succeeds; a throw or an unmatched width search adds
     * a config without a bitmap.
     */
    public ArrayList<ParticleConfig> sprites;
    public ArrayList<ParticleConfig> sparks;
    public ArrayList<ParticleConfig> fireworks;
    public ArrayList<ParticleConfig> stamps;

    /**
     * load first sets these to its arguments. It then replaces them with the scaled size of the
     * first background added, so they can differ from the real screen afterwards.
     */
    public int screenWidth, screenHeight;

    private static WallpaperResources instance = null;
    public ArrayList<Bitmap> spriteBitmaps;
    public ArrayList<Bitmap> sparkBitmaps;
    public ArrayList<Bitmap> fireworkBitmaps;
    public ArrayList<Bitmap> stampBitmaps;
    public ArrayList<Bitmap> backgroundBitmaps;
    public ArrayList<String> backgroundNames;
    public ArrayList<String> spriteNames;
    /**
     * Shared by every loader. Each loader sets inJustDecodeBounds before its decodeStream call, so
     * those calls only fill outWidth and outHeight. Full decodes go through decodeByteArray
     * without these options.
     */
    private BitmapFactory.Options decodeOptions;
    /**
     * Null until load runs and again after releaseResources. playRandomSound refuses to play while
     * it is null. An entry can itself be null when reading that asset threw.
     */
    private ArrayList<byte[]> soundData;
    private Random random;
    /**
     * Replaced by a new player on each playSound. stopSound releases whichever player the field
     * holds at that moment.
     */
    MediaPlayer mediaPlayer;
    /**
     * Scratch stream reused by every decode; it always wraps bytes already in memory.
     */
    private InputStream currentStream;

    /**
     * Static, so it is shared across instances. playRandomSound sets it to true. The completion
     * listener, an IOException during setup, and stopSound set it back to false.
     */
    private static boolean soundPlaying;
    SharedPreferences prefs;

    /**
     * Creates empty lists, so readers see empty collections rather than null before load runs. The
     * sprite config lists stay null until load runs.
     */
    private WallpaperResources() {
        spriteBitmaps = new ArrayList<>();
        sparkBitmaps = new ArrayList<>();
        fireworkBitmaps = new ArrayList<>();
        stampBitmaps = new ArrayList<>();
        backgroundBitmaps = new ArrayList<>();
        backgroundNames = new ArrayList<>();
        spriteNames = new ArrayList<>();
        decodeOptions = new BitmapFactory.Options();
        soundData = null;
        random = new Random();
        mediaPlayer = new MediaPlayer();
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static WallpaperResources getInstance() {
        if (instance == null) {
            instance = new WallpaperResources();
        }
        return instance;
    }

    /**
     * Rebuilds every list from the assets on each call, using the preference that picks the effect
     * mode and the given screen size. Returns true whenever it returns; IOException and
     * IllegalArgumentException are printed and loading continues or stops early instead.
     */
    public synchronized boolean load(Context context, int screenWidth, int screenHeight) {
        int useRain = 0;
        int useSnowfall = 0;
        int useRandom = 0;
        int useSparks = 0;
        int useFirework = 0;
        int useStamps = 0;
        String[] assets = null;
        // Makes the decodeStream calls on decodeOptions below read only the image size, which
        // gives the aspect ratio before the full pixels are decoded.
        decodeOptions.inJustDecodeBounds = true;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;

        try {
            // On IOException, assets keeps its null value.
            assets = context.getAssets().list("");
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Sort the asset array by formatted name
        String[] formattedAssets = new String[assets.length];
        // All name matching below uses these formatted names; the raw names in assets are used
        // only to open the files.
        for (int i = 0; i < assets.length; i++) {
            formattedAssets[i] = AssetNameFormatter.formatName(assets[i]);
        }
        // Exchange sort on the trimmed formatted names that swaps both arrays together, so index i
        // still pairs a formatted name with its own file. Example: formatted {"b","a"} with raw
        // {"x","y"} becomes {"a","b"} with {"y","x"}. This order decides which background counts
        // as first and so sets the screen fields.
        for (int i = 0; i < formattedAssets.length; i++) {
            for (int j = i + 1; j < formattedAssets.length; j++) {
                if (formattedAssets[j].trim().compareTo(formattedAssets[i].trim()) < 0) {
                    String tempString = formattedAssets[i];
                    formattedAssets[i] = formattedAssets[j];
                    formattedAssets[j] = tempString;
                    String tempAsset = assets[i];
                    assets[i] = assets[j];
                    assets[j] = tempAsset;
                }
            }
        }

        System.gc();

        // A new list on each load, so reloading replaces the sounds instead of adding to them.
        soundData = new ArrayList<>();
        for (int i = 0; i < assets.length; i++) {
            String filename = formattedAssets[i];
            // Any formatted name containing sound_ or _sound counts as a sound, wherever that text
            // appears in the name.
            if (filename.contains("_sound_") || filename.contains("sound_") || filename.contains("_sound")) {
                byte[] sound = null;
                try {
                    // On IOException, sound stays null and is still added, so the list keeps one
                    // slot for each matching name.
                    sound = AssetNameFormatter.readBytes(context.getAssets().open(assets[i]));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                soundData.add(sound);
            }
        }

        this.screenHeight = screenHeight;
        // New lists, so a repeated load does not keep configs or bitmaps from the previous call.
        sprites = new ArrayList<>();
        sparks = new ArrayList<>();
        fireworks = new ArrayList<>();
        stamps = new ArrayList<>();
        stampBitmaps = new ArrayList<>();
        spriteBitmaps = new ArrayList<>();
        sparkBitmaps = new ArrayList<>();
        fireworkBitmaps = new ArrayList<>();

        // At most one mode flag is set, and the first enabled preference in this chain wins.
        // Example: with rain_enabled and sparks_enabled both true, only useRain becomes 1.
        if (prefs.getBoolean("rain_enabled", false)) {
            useRain = 1;
        } else if (prefs.getBoolean("snowfall_enabled", false)) {
            useSnowfall = 1;
        } else if (prefs.getBoolean("sparks_enabled", false)) {
            useSparks = 1;
        } else if (prefs.getBoolean("fireworks_enabled", false)) {
            useFirework = 1;
        } else if (prefs.getBoolean("stamps_enabled", false)) {
            useStamps = 1;
        } else if (prefs.getBoolean("random_enabled", false)) {
            useRandom = 1;
        }
        float deviceRatio = 0;
        float resourceRatio = 0;
        // Width over height. Example: 1080x1920 gives 0.5625.
        deviceRatio = (float) screenWidth / screenHeight;

        backgroundBitmaps = new ArrayList<>();
        backgroundNames = new ArrayList<>();
        spriteNames = new ArrayList<>();

        try {
            for (int i = 0; i < assets.length; i++) {
                String filename = formattedAssets[i];
                // On a portrait screen, names with _hor or _landscape are skipped; on a landscape
                // screen, names with _vert or _portrait are skipped. When width equals height,
                // neither side of the condition holds, so no background is loaded.
                if (filename.contains("background") && (screenWidth < screenHeight && !filename.contains("_hor") && !filename.contains("_landscape") || screenWidth > screenHeight && !filename.contains("_vert") && !filename.contains("_portrait"))) { // _vert = portrait
                    // Reads the whole asset into memory, so the same bytes serve both the
                    // size-only pass and the full decode.
                    byte[] bytes = AssetNameFormatter.readBytes(context.getAssets().open(assets[i]));
                    currentStream = new ByteArrayInputStream(bytes);
                    // Placeholder backgrounds are decoded at their own size with no scaling. They
                    // still count toward backgroundBitmaps.size(), so a placeholder that sorts
                    // first stops any later background from resetting the screen fields.
                    if (filename.contains("blankstub")) {
                        backgroundBitmaps.add(BitmapFactory.decodeStream(currentStream, null, null));
                        backgroundNames.add(filename);
                        continue;
                    }
                    BitmapFactory.decodeStream(currentStream, null, decodeOptions);
                    // Image width over height, taken from the size-only decode above.
                    resourceRatio = (float) decodeOptions.outWidth / decodeOptions.outHeight;
                    try {
                        // When the screen is wider in ratio than the image, the image is scaled to
                        // the screen width and keeps its ratio. Example: screen 0.5625 with a
                        // 1000x2000 image (0.5) gives 1080x2160.
                        if (deviceRatio > resourceRatio) {
                            backgroundNames.add(filename);
                            backgroundBitmaps.add(Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length), screenWidth, (int) (screenWidth / resourceRatio), true));
                            // Only the first background added resizes the screen fields, and later
                            // ones leave them alone. The sprite code below reads these fields.
                            if (backgroundBitmaps.size() == 1) {
                                this.screenWidth = screenWidth;
                                this.screenHeight = (int) (screenWidth / resourceRatio);
                            }
                        } else {
                            backgroundNames.add(filename);
                            // Names with _top or _bottom are scaled to the screen width even here.
                            // Other names are scaled to the screen height. Example: screen
                            // 1080x1920 with a 3000x2000 image (1.5) gives 2880x1920.
                            if (filename.contains("_top") || filename.contains("_bottom")) { //wide landscape
                                backgroundBitmaps.add(Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length), screenWidth, (int) (screenWidth / resourceRatio), true));
                            } else {
                                backgroundBitmaps.add(Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length), (int) (screenHeight * resourceRatio), screenHeight, true)); //vert portrait
                            }
                            if (backgroundBitmaps.size() == 1) {
                                this.screenWidth = (int) (screenHeight * resourceRatio); //vert portrait
                                this.screenHeight = screenHeight;
                            }
                        }
                    } catch (OutOfMemoryError e) {
                        // Retries the same sizes with filtering turned off. Unfiltered scaling
                        // skips bilinear sampling.
                        try {
                            if (deviceRatio > resourceRatio) {
                                backgroundNames.add(filename);
                                backgroundBitmaps.add(Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length), screenWidth, (int) (screenWidth / resourceRatio), false));
                                if (backgroundBitmaps.size() == 1) {
                                    this.screenWidth = screenWidth;
                                    this.screenHeight = (int) (screenWidth / resourceRatio);
                                }
                            } else {
                                backgroundNames.add(filename);
                                if (filename.contains("_top") || filename.contains("_bottom")) { //wide landscape
                                    backgroundBitmaps.add(Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length), screenWidth, (int) (screenWidth / resourceRatio), false));
                                } else {
                                    backgroundBitmaps.add(Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length), (int) (screenHeight * resourceRatio), screenHeight, false));
                                }
                                if (backgroundBitmaps.size() == 1) {
                                    this.screenWidth = (int) (screenHeight * resourceRatio);
                                    this.screenHeight = screenHeight;
                                }
                            }
                        } catch (IllegalArgumentException illegalArgumentException) {
                            illegalArgumentException.printStackTrace();
                        }
                    } catch (IllegalArgumentException e) {
                        // createScaledBitmap throws this for a width or height of zero or less.
                        // The name may already be in backgroundNames by then, so the names list
                        // can hold more entries than the bitmap list.
                        e.printStackTrace();
                    }
                    currentStream.close();
                }
            }
        } catch (IOException e) {
            // An IOException here ends the whole background pass; backgrounds already added are
            // kept.
            e.printStackTrace();
        }

        //GENERATE PARTICLES------------------------------
        try {
            // Second pass over the same sorted assets; it builds sprite configs and bitmaps and,
            // depending on the mode, sparks, fireworks or stamps.
            for (int i = 0; i < assets.length; i++) {
                String filename = formattedAssets[i];
                if (filename.contains("sprite")) {
                    // A sprite is kept only if each tag in its name is allowed. _drops_ needs the
                    // drops_on_glass preference, and _rain, _snowfall and _random each need their
                    // mode. The orientation tags follow the same rule as backgrounds, but here a
                    // square screen accepts both. Example: a name with _rain is skipped in
                    // snowfall mode.
                    if ((!formattedAssets[i].contains("_drops_") || prefs.getBoolean("drops_on_glass", false)) && (!filename.contains("_rain") || useRain != 0) && (!filename.contains("_snowfall") || useSnowfall != 0) && (!filename.contains("_random") || useRandom != 0) && (screenWidth >= screenHeight || !filename.contains("_hor") && !filename.contains("_landscape")) && (screenWidth <= screenHeight || !filename.contains("_vert") && !filename.contains("_portrait"))) {
                        // The name is recorded before any decoding, so spriteNames gains an entry
                        // even when no bitmap is added.
                        spriteNames.add(filename);
                        byte[] bytes = AssetNameFormatter.readBytes(context.getAssets().open(assets[i]));
                        currentStream = new ByteArrayInputStream(bytes);
                        // A placeholder sprite gets a default config and an unscaled bitmap.
                        if (filename.contains("blankstub")) {
                            sprites.add(new ParticleConfig());
                            try {
                                spriteBitmaps.add(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Gravity and wind are scaled from the raw screen size passed in, not
                            // from the fields changed by the first background.
                            ParticleConfig particleConfig = parseSprite(filename, screenWidth, screenHeight);
                            particleConfig.setName(filename);
                            sprites.add(particleConfig);
                            BitmapFactory.decodeStream(currentStream, null, decodeOptions);
                            int limit = particleConfig.getSizePercent();
                            int frames = particleConfig.getFrameCount();
                            // Ratio of the whole sprite sheet, all frames included.
                            float ratio = (float) decodeOptions.outWidth / decodeOptions.outHeight;
                            // Labeled block. Each break jumps past the frame width search once an
                            // edge sprite has been scaled.
                            OffsetSpriteWidthCorrection: {
                            // Edge sprites named _top or _bottom span the width held in the field
                            // and keep their ratio.
                            if (particleConfig.getName().contains("_top") || particleConfig.getName().contains("_bottom")) { //WIDE LANDSCAPE
                                spriteBitmaps.add(Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length), this.screenWidth, (int) (this.screenWidth / ratio), true));
                                break OffsetSpriteWidthCorrection;
                            }
                            // Edge sprites named _left or _right span the screen height passed in
                            // and keep their ratio.
                            if (particleConfig.getName().contains("_left") || particleConfig.getName().contains("_right")) {
                                spriteBitmaps.add(Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length), (int) (screenHeight * ratio), screenHeight, true));
                                break OffsetSpriteWidthCorrection;
                            }
                            // Finds a sheet width that divides evenly by the frame count, so every
                            // frame gets the same whole number of pixels. It starts from height
                            // times percent, scaled by the image ratio, and lowers it by j from 0
                            // to 100. Integer math runs left to right. Example: height 2000, 10%,
                            // a 800x100 image and 7 frames give 1600. 1600/7 is not whole; j=4
                            // gives 1596/7=228, so the bitmap is 1596x200.
                            for (int j = 0; j < 101; j++) { //CORRECT OFFSET SPRITE WIDTH (default scaling will mess up particle frame width)
                                if (isWholeNumber((double) (this.screenHeight * limit / 100 * decodeOptions.outWidth / decodeOptions.outHeight - j) / frames)) {
                                    try {
                                        // Uses this.screenHeight, which the first background may
                                        // have replaced above. Sprite sizes therefore
                                        // follow that background's scaled height, not the raw
                                        // screen height.
                                        spriteBitmaps.add(Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length), this.screenHeight * limit / 100 * decodeOptions.outWidth / decodeOptions.outHeight - j, limit * this.screenHeight / 100, true));
                                    } catch (IllegalArgumentException e) {
                                        e.printStackTrace();
                                    }
                                    // Stops at the first fitting j, so the largest width that
                                    // divides evenly is used.
                                    break;
                                }
                            }
                            }
                        }
                        // This close is reached only on the path that has no continue, which is
                        // every sprite path here.
                        currentStream.close();
                    }
                } else if (filename.contains("spark_") && useSparks != 0 || filename.contains("firework_") && useFirework != 0 || filename.contains("stamp_") && useStamps != 0) {
                    byte[] bytes = AssetNameFormatter.readBytes(context.getAssets().open(assets[i]));
                    currentStream = new ByteArrayInputStream(bytes);
                    // Firework and spark configs have their type forced to STAR below, which
                    // overrides any type word in the name. Stamps keep whatever type was parsed.
                    ParticleConfig particleConfig = parseSprite(filename, screenWidth, screenHeight);

                    if (filename.contains("firework_")) {
                        particleConfig.setParticleType(ParticleType.STAR);
                        particleConfig.setName(filename);
                        fireworks.add(particleConfig);
                    } else if (filename.contains("stamp_")) {
                        particleConfig.setName(filename);
                        stamps.add(particleConfig);
                    } else {
                        particleConfig.setParticleType(ParticleType.STAR);
                        particleConfig.setName(filename);
                        sparks.add(particleConfig);
                    }

                    BitmapFactory.decodeStream(currentStream, null, decodeOptions);

                    int limit = particleConfig.getSizePercent();
                    int frames = particleConfig.getFrameCount();
                    // Same frame width search as for sprites. The bitmap goes into the list for
                    // its category.
                    for (int j = 0; j < 101; j++) { //CORRECT OFFSET SPRITE WIDTH (default scaling will mess up particle frame width)
                        if (isWholeNumber((double) (this.screenHeight * limit / 100 * decodeOptions.outWidth / decodeOptions.outHeight - j) / frames)) {
                            try {
                                if (filename.contains("firework_")) {
                                    fireworkBitmaps.add(Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length), this.screenHeight * limit / 100 * decodeOptions.outWidth / decodeOptions.outHeight - j, limit * this.screenHeight / 100, true));
                                } else if (filename.contains("stamp_")) {
                                    stampBitmaps.add(Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length), this.screenHeight * limit / 100 * decodeOptions.outWidth / decodeOptions.outHeight - j, limit * this.screenHeight / 100, true));
                                } else {
                                    sparkBitmaps.add(Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length), this.screenHeight * limit / 100 * decodeOptions.outWidth / decodeOptions.outHeight - j, limit * this.screenHeight / 100, true));
                                }
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            }
                            break;
                        }
                    }
                    currentStream.close();
                }
            }
        } catch (IOException e) {
            // An IOException ends the particle pass; entries already added are kept.
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Finds the first asset whose formatted name contains the formatted form of name, scales it to
     * fit, and returns the first bitmap produced. Returns null when nothing matches or every
     * attempt throws.
     */
    public synchronized Bitmap loadCroppedBitmap(Context context, String name, int screenWidth, int screenHeight) { //load fit to screen non-tiled bitmap
        Bitmap scaledBitmap = null;
        Bitmap croppedBitmap = null;
        float deviceRatio = 0;
        float resourceRatio = 0;
        // Formatted the same way as the asset names, so both sides of the contains test use the
        // same form.
        String enabledItem = AssetNameFormatter.formatName(name);
        decodeOptions.inJustDecodeBounds = true;

        String[] assets = null;
        try {
            assets = context.getAssets().list("");
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Walks the assets in list order without sorting, so the earliest match in that order
        // wins.
        for (String asset : assets) {
            String currentAsset = AssetNameFormatter.formatName(asset);
            if (currentAsset.contains(enabledItem)) {
                byte[] bytes = null;

                try {
                    bytes = AssetNameFormatter.readBytes(context.getAssets().open(asset));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                currentStream = new ByteArrayInputStream(bytes);
                BitmapFactory.decodeStream(currentStream, null, decodeOptions);
                deviceRatio = (float) screenWidth / screenHeight;
                resourceRatio = (float) decodeOptions.outWidth / decodeOptions.outHeight;
                try {
                    // The screen is wider in ratio, so the image is fit to the width and the
                    // middle rows are cut out. Example: 1080x1920 with a 0.5 image scales to
                    // 1080x2160, and the crop starts at y=(2160-1920)/2=120.
                    if (deviceRatio > resourceRatio) {
                        scaledBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length), screenWidth, (int) (screenWidth / resourceRatio), true);
                        croppedBitmap = Bitmap.createBitmap(scaledBitmap, 0, (int) ((screenWidth / resourceRatio - screenHeight) / 2), screenWidth, screenHeight);
                    } else {
                        scaledBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length), (int) (screenHeight * resourceRatio), screenHeight, true);
                        croppedBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, (int) (screenHeight * resourceRatio), screenHeight);
                    }
                } catch (OutOfMemoryError e) {
                    // Retries without filtering after running out of memory.
                    try {
                        if (deviceRatio > resourceRatio) {
                            scaledBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length), screenWidth, (int) (screenWidth / resourceRatio), false);
                            croppedBitmap = Bitmap.createBitmap(scaledBitmap, 0, (int) ((screenWidth / resourceRatio - screenHeight) / 2), screenWidth, screenHeight);
                        } else {
                            scaledBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length), (int) (screenHeight * resourceRatio), screenHeight, false);
                            croppedBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, (int) (screenHeight * resourceRatio), screenHeight);
                        }
                    } catch (IllegalArgumentException illegalArgumentException) {
                        illegalArgumentException.printStackTrace();
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                // Returns at the first match that produced a bitmap; otherwise the loop moves to
                // the next matching asset.
                if (croppedBitmap != null) {
                    return croppedBitmap;
                }
            }
        }
        return croppedBitmap;
    }

    /**
     * Returns the first matching asset scaled to cover the screen and cropped to the centre; _top
     * and _bottom assets are returned width-fit and uncropped. Returns null for names shorter than
     * two characters, when nothing matches, or when every attempt throws.
     */
    public synchronized Bitmap loadBitmapByName(Context context, String itemName, int screenWidth, int screenHeight) {
        Bitmap scaledBitmap = null;
        Bitmap croppedBitmap = null;
        float deviceRatio = 0;
        float resourceRatio = 0;
        String enabledItem = itemName;
        if (enabledItem.length() < 2) {
            return null;
        }
        // On portrait screens the requested name is switched to its vertical form. Example:
        // "x_hor" becomes "x_vert".
        if (screenWidth < screenHeight) {
            enabledItem = enabledItem.replace("_hor", "_vert");
        }
        String[] assets = null;
        try {
            assets = context.getAssets().list("");
        } catch (IOException e) {
            e.printStackTrace();
        }

        decodeOptions.inJustDecodeBounds = true;

        for (String asset : assets) {
            String currentAsset = AssetNameFormatter.formatName(asset);
            // The name is matched without formatting against formatted asset names. Landscape
            // screens reject _vert assets and portrait screens reject _hor assets; a square screen
            // matches nothing.
            if (currentAsset.contains(enabledItem) && (screenWidth > screenHeight && !currentAsset.contains("_vert") || screenWidth < screenHeight && !currentAsset.contains("_hor"))) {
                byte[] bytes = null;
                try {
                    bytes = AssetNameFormatter.readBytes(context.getAssets().open(asset));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                currentStream = new ByteArrayInputStream(bytes);
                BitmapFactory.decodeStream(currentStream, null, decodeOptions);
                deviceRatio = (float) screenWidth / screenHeight;
                resourceRatio = (float) decodeOptions.outWidth / decodeOptions.outHeight;
                try {
                    // _top and _bottom assets fill the screen width at their own ratio and are
                    // returned without cropping.
                    if (currentAsset.contains("_bottom") || currentAsset.contains("_top")) { //WIDE
                        scaledBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length), screenWidth, (int) (screenWidth / resourceRatio), true);
                        return scaledBitmap;
                    }
                    try {
                        // Covers the screen and crops the overflow from the centre on whichever
                        // axis is too long. Example: 1920x1080 (1.78) with a 4000x2000 image (2.0)
                        // scales to 2160x1080 and crops from x=(2160-1920)/2=120.
                        if (deviceRatio > resourceRatio) {
                            scaledBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length), screenWidth, (int) (screenWidth / resourceRatio), true);
                            croppedBitmap = Bitmap.createBitmap(scaledBitmap, 0, (int) ((screenWidth / resourceRatio - screenHeight) / 2), screenWidth, screenHeight);
                        } else {
                            scaledBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length), (int) (screenHeight * resourceRatio), screenHeight, true);
                            croppedBitmap = Bitmap.createBitmap(scaledBitmap, (int) ((screenHeight * resourceRatio - screenWidth) / 2), 0, screenWidth, screenHeight);
                        }
                        return croppedBitmap;
                    } catch (OutOfMemoryError e) {
                        // Same crop without filtering after running out of memory.
                        try {
                            if (deviceRatio > resourceRatio) {
                                scaledBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length), screenWidth, (int) (screenWidth / resourceRatio), false);
                                croppedBitmap = Bitmap.createBitmap(scaledBitmap, 0, (int) ((screenWidth / resourceRatio - screenHeight) / 2), screenWidth, screenHeight);
                            } else {
                                scaledBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length), (int) (screenHeight * resourceRatio), screenHeight, false);
                                croppedBitmap = Bitmap.createBitmap(scaledBitmap, (int) ((screenHeight * resourceRatio - screenWidth) / 2), 0, screenWidth, screenHeight);
                            }
                            return croppedBitmap;
                        } catch (IllegalArgumentException illegalArgumentException) {
                            illegalArgumentException.printStackTrace();
                        }
                    } catch (IllegalArgumentException e) {
                        // A failed crop on one asset moves on to the next matching asset.
                        e.printStackTrace();
                    }
                } catch (IllegalArgumentException e) {
                    // Catches throws from the _top/_bottom branch, which the inner try does not
                    // cover.
                    e.printStackTrace();
                }
            }
        }
        // Reached only when no matching asset produced a bitmap, so the result is null.
        return croppedBitmap;
    }

    /**
     * Returns the first asset with fog_ in its formatted name, scaled to the screen width at its
     * own ratio, or null if there is none or every scaling throws.
     */
    public synchronized Bitmap loadFogBitmap(Context context, int screenWidth, int screenHeight) {
        Bitmap scaledBitmap = null;
        String[] assets = null;

        decodeOptions.inJustDecodeBounds = true;
        try {
            assets = context.getAssets().list("");
        } catch (IOException e) {
            e.printStackTrace();
        }

        for (String asset : assets) {
            String currentAsset = AssetNameFormatter.formatName(asset);
            if (currentAsset.contains("fog_")) {
                byte[] bytes = null;
                try {
                    bytes = AssetNameFormatter.readBytes(context.getAssets().open(asset));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                currentStream = new ByteArrayInputStream(bytes);
                BitmapFactory.decodeStream(currentStream, null, decodeOptions);
                float resourceRatio = (float) decodeOptions.outWidth / decodeOptions.outHeight;
                try {
                    scaledBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length), screenWidth, (int) (screenWidth / resourceRatio), true);
                    return scaledBitmap;
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
        return scaledBitmap;
    }

    /**
     * Returns false without playing while no sounds are loaded, while the seekBarEnabled0
     * preference is off (it defaults to on), or while a sound is already flagged as playing. The
     * soundData test comes first, so prefs is not read before load has set it.
     */
    public boolean playRandomSound(Context context) {
        if (soundData == null || !prefs.getBoolean("seekBarEnabled0", true) || soundPlaying) {
            return false;
        } else if (soundData.size() == 0) {
            return false;
        } else {
            // Releases the previous player before a new one is created.
            stopSound();
            // Uniform index from 0 to size-1.
            int randomSound = random.nextInt(soundData.size());
            playSound(context, soundData.get(randomSound));
            // Set before the background task even starts, so calls arriving in between are
            // refused.
            soundPlaying = true;
            return true;
        }
    }

    /**
     * Writes the bytes to a temporary cache file and plays it with a new MediaPlayer on
     * AsyncTask's background executor, so prepare's blocking does not hold up the caller.
     */
    private void playSound(Context context, byte[] sound) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Maps the stored level to the 0..1 range the player uses. Example: 75 becomes 0.75; with
        // no stored value, 50 gives 0.5.
        float volume = (float) prefs.getInt("volumeLevel", 50) / 100;
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                FileOutputStream fos = null;
                try {
                    File tempSoundFile = File.createTempFile("TCL", "mp3", context.getCacheDir());
                    // Marks the file for deletion when the VM exits.
                    tempSoundFile.deleteOnExit();
                    fos = new FileOutputStream(tempSoundFile);
                    fos.write(sound);
                    fos.close();
                    // The new player replaces the field, so stopSound afterwards acts on this one.
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setDataSource(tempSoundFile.getPath());
                    mediaPlayer.setVolume(volume, volume);
                    mediaPlayer.prepare();
                    // The player holds the file open from setDataSource on, so it can go now.
                    tempSoundFile.delete();
                    mediaPlayer.start();
                    // Clearing the flag when playback ends lets the next playRandomSound through.
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            soundPlaying = false;
                        }
                    });
                } catch (IOException e) {
                    // No completion follows a sound that did not start.
                    soundPlaying = false;
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns false only when there is no player object. Any IllegalStateException from a player
     * in a state that rejects these calls is caught, so the flag is still cleared.
     */
    public boolean stopSound() { //stop and release the current sound
        if (mediaPlayer == null) {
            return false;
        }
        try {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                mediaPlayer.stop();
            }
            // The field keeps pointing at the released player until the next playSound replaces
            // it.
            mediaPlayer.release();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        soundPlaying = false;
        return true;
    }

    /**
     * Builds a config from the name's underscore-separated words. Size words end in fr, pr or ms
     * and start with digits, edge words set a fixed offset, gravity and wind are scaled to the
     * screen, and exact words set the particle or animation type. Words that match nothing are
     * ignored, and a later word overrides an earlier one that sets the same property.
     */
    private ParticleConfig parseSprite(String pname, int screenWidth, int screenHeight) {
        ParticleConfig particleConfig = new ParticleConfig();
        String[] words = pname.split("_");
        for (String word : words) {
            // Keeps only the text before the first dot. Example: "8fr.png" becomes "8fr".
            if (word.contains(".")) {
                word = word.split("\\.")[0];
            }
            int positionX = -50;
            int positionY = -50;
            // Suffix tests come before exact words, so each word goes to the first branch it
            // matches. The digits before the first letter give the value; "8fr" splits to "8",
            // giving 8 frames.
            if (word.endsWith("fr")) {
                particleConfig.setFrameCount(Integer.valueOf(word.split("[a-z]")[0]));
            } else if (word.endsWith("pr")) {
                particleConfig.setSizePercent(Integer.valueOf(word.split("[a-z]")[0]));
            } else if (word.endsWith("pos")) {
                String xText = word.split("pos")[0];
                String yText = word.split("pos")[1];
                if (xText.startsWith("n")) {
                    positionX = Integer.valueOf(xText.replaceFirst("n", "-"));
                } else {
                    positionX = Integer.valueOf(xText);
                }
                if (yText.startsWith("n")) {
                    positionY = Integer.valueOf(yText.replaceFirst("n", "-"));
                } else {
                    positionY = Integer.valueOf(yText);
                }
                particleConfig.setPosition(new Point(positionX, positionY));
            } else if (word.equals("tr")) {
                particleConfig.setTrEnabled(true);
            } else if (word.equals("sin")) {
                particleConfig.setSinMotion(true);
            } else if (word.endsWith("ms")) {
                particleConfig.setTimeMs(Integer.valueOf(word.split("[a-z]")[0]));
            } else if (word.endsWith("left")) {
                particleConfig.setPosition(new Point(-50, 0));
            } else if (word.endsWith("right")) {
                particleConfig.setPosition(new Point(50, 0));
            } else if (word.endsWith("top")) {
                particleConfig.setPosition(new Point(0, -50));
            } else if (word.endsWith("bottom")) {
                particleConfig.setPosition(new Point(0, 50));
            } else if (word.endsWith("gr")) {
                // An n anywhere in the word makes the force negative; a value would read as in
                // "5ngr", since a leading letter would leave no digits before the split.
                if (word.contains("n")) {
                    float gravityScaler = Integer.valueOf(word.split("[a-z]")[0]);
                    if (gravityScaler == 0) {
                        particleConfig.setGravity(0);
                    } else {
                        // Scales by the longer screen side per thousand, and any nonzero value
                        // keeps a size of at least 1. Example: 1080x1920 with 5 gives
                        // 1920*5/1000=9.6, which becomes -9 for "5ngr" or 9 for "5gr". With an 800
                        // side and 1, 0.8 is raised to 1.
                        float gravityForce = (screenWidth > screenHeight ? screenWidth : screenHeight) * gravityScaler / 1000;
                        if (gravityForce < 1) {
                            particleConfig.setGravity(-1);
                        } else {
                            particleConfig.setGravity(-(int) gravityForce);
                        }
                    }
                } else {
                    float gravityScaler = Integer.valueOf(word.split("[a-z]")[0]);
                    if (gravityScaler == 0) {
                        particleConfig.setGravity(0);
                    } else {
                        float gravityForce = (screenWidth > screenHeight ? screenWidth : screenHeight) * gravityScaler / 1000;
                        if (gravityForce < 1) {
                            particleConfig.setGravity(1);
                        } else {
                            particleConfig.setGravity((int) gravityForce);
                        }
                    }
                }
            } else if (word.endsWith("wd")) { //wind
                if (word.contains("n")) {
                    float windScaler = Integer.valueOf(word.split("[a-z]")[0]);
                    if (windScaler == 0) {
                        particleConfig.setWind(0);
                    } else {
                        float windForce = (screenWidth > screenHeight ? screenWidth : screenHeight) * windScaler / 1000;
                        if (windForce < 1) {
                            particleConfig.setWind(-1);
                        } else {
                            particleConfig.setWind(-(int) windForce);
                        }
                    }
                } else {
                    float windScaler = Integer.valueOf(word.split("[a-z]")[0]);
                    if (windScaler == 0) {
                        particleConfig.setWind(0);
                    } else {
                        float windForce = (screenWidth > screenHeight ? screenWidth : screenHeight) * windScaler / 1000;
                        if (windForce < 1) {
                            particleConfig.setWind(1);
                        } else {
                            particleConfig.setWind((int) windForce);
                        }
                    }
                }
            } else if (word.equals("firefly")) {
                particleConfig.setParticleType(ParticleType.FIREFLY);
            } else if (word.equals("star")) {
                particleConfig.setParticleType(ParticleType.STAR);
            } else if (word.equals("butterfly")) {
                particleConfig.setParticleType(ParticleType.BUTTERFLY);
            } else if (word.equals("bubble")) {
                particleConfig.setParticleType(ParticleType.BUBBLE);
            } else if (word.equals("leaf")) {
                particleConfig.setParticleType(ParticleType.LEAF);
            } else if (word.equals("cloud")) {
                particleConfig.setParticleType(ParticleType.CLOUD);
            } else if (word.equals("fish")) {
                particleConfig.setParticleType(ParticleType.FISH);
            } else if (word.equals("bird")) {
                particleConfig.setParticleType(ParticleType.BIRD);
            } else if (word.equals("diamond")) {
                particleConfig.setParticleType(ParticleType.DIAMOND);
            } else if (word.equals("flower")) {
                particleConfig.setParticleType(ParticleType.FLOWER);
            } else if (word.equals("heart")) {
                particleConfig.setParticleType(ParticleType.HEART);
            } else if (word.equals("snow")) {
                particleConfig.setParticleType(ParticleType.SNOW);
            } else if (word.equals("coffee")) {
                particleConfig.setParticleType(ParticleType.COFFEE);
            } else if (word.equals("nut")) {
                particleConfig.setParticleType(ParticleType.NUT);
            } else if (word.equals("rain")) {
                particleConfig.setParticleType(ParticleType.RAIN);
            } else if (word.equals("snowfall")) {
                particleConfig.setParticleType(ParticleType.SNOWFALL);
            } else if (word.equals("pumpkin")) {
                particleConfig.setParticleType(ParticleType.PUMPKIN);
            } else if (word.equals("spider")) {
                particleConfig.setParticleType(ParticleType.SPIDER);
            } else if (word.equals("bat")) {
                particleConfig.setParticleType(ParticleType.BAT);
            } else if (word.equals("meteor")) {
                particleConfig.setParticleType(ParticleType.METEOR);
            } else if (word.equals("static")) {
                particleConfig.setParticleType(ParticleType.STATIC);
            } else if (word.equals("rotate")) {
                particleConfig.setAnimationType(AnimationType.ROTATE);
            } else if (word.equals("pendulum")) {
                particleConfig.setAnimationType(AnimationType.PENDULUM);
            } else if (word.equals("scale")) {
                particleConfig.setAnimationType(AnimationType.SCALE);
            } else if (word.equals("press")) {
                particleConfig.setAnimationType(AnimationType.PRESS);
            } else if (word.equals("firework")) {
                particleConfig.setAnimationType(AnimationType.FIREWORK);
            } else if (word.equals("stamp")) {
                particleConfig.setAnimationType(AnimationType.STAMP);
            }
        }
        return particleConfig;
    }

    /**
     * True when the value has no fractional part. Example: 228.0 gives true and 228.57 gives
     * false.
     */
    private boolean isWholeNumber(double value) {
        return value - (int) value == 0;
    }

    /**
     * True only when the system service exists and an active network reports CONNECTED; it is
     * false when the service is unavailable.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager != null) {
            NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
            if (activeNetwork != null && activeNetwork.getState() == NetworkInfo.State.CONNECTED) {
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces the sprite, stamp and background bitmap lists with empty ones and clears the
     * sounds, which disables playRandomSound until the next load. It frees the bitmaps only by
     * dropping the references, then asks for a collection. The spark and firework bitmaps and all
     * config and name lists are left as they were.
     */
    public synchronized void releaseResources() {
        spriteBitmaps = new ArrayList<>();
        stampBitmaps = new ArrayList<>();
        backgroundBitmaps = new ArrayList<>();
        // A fresh Options has inJustDecodeBounds off, but every loader sets it again before its
        // size-only decode.
        decodeOptions = new BitmapFactory.Options();
        soundData = null;
        System.gc();
    }
}
