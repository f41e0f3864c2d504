/*
 * Stand-in for the ads library's request, written for this project so that it builds and runs
 * without the ads service. It carries nothing: no request leaves the device.
 */
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
