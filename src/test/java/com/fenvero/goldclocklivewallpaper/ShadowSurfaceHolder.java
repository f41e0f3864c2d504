package com.fenvero.goldclocklivewallpaper;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The phone's surface: lockCanvas draws into a Bitmap that the host hands in.
 */
@Implements(className = "com.android.internal.view.BaseSurfaceHolder", isInAndroidSdk = false)
public class ShadowSurfaceHolder {

    public Bitmap bitmap;
    public int posted;

    @Implementation
    protected Canvas lockCanvas() {
        return bitmap == null ? null : new Canvas(bitmap);
    }

    @Implementation
    protected void unlockCanvasAndPost(Canvas canvas) {
        posted++;
    }
}
