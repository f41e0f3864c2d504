/*
 * Stand-in for the ads library's banner size, written for this project so that it builds and runs
 * without the ads service. Only what the app calls is here, under the names it calls.
 */
package com.google.android.gms.ads;

public final class AdSize {

    /** The standard banner: 320 x 50 dp. */
    public static final AdSize a = new AdSize(320, 50);

    final int widthDp;
    final int heightDp;

    AdSize(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }
}
