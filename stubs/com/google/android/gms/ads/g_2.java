/*
 * Stand-in for the ads library's interstitial type, which the app only declares a field of. It
 * shows nothing and loads nothing.
 */
package com.google.android.gms.ads;

public class g_2 {
}
