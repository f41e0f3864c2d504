package com.fenvero.goldclocklivewallpaper;

import android.service.wallpaper.WallpaperService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The phone's side of an engine that no wallpaper host attached: the host sets what it reports.
 */
@Implements(WallpaperService.Engine.class)
public class ShadowEngine {

    public boolean visible;
    public boolean preview;

    @Implementation
    protected boolean isVisible() {
        return visible;
    }

    @Implementation
    protected boolean isPreview() {
        return preview;
    }
}
