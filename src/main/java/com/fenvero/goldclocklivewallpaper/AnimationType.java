package com.fenvero.goldclocklivewallpaper;

/**
 * How a sprite's frame is transformed when it is drawn, read from a word in its asset name.
 */
public enum AnimationType {
    ROTATE, PENDULUM, SCALE, PRESS, FIREWORK, STAMP
}
