package com.fenvero.goldclocklivewallpaper;

/**
 * How a sprite moves, read from a word in its asset name.
 */
public enum ParticleType {
    FIREFLY, STAR, BUTTERFLY, BUBBLE, LEAF, CLOUD, FISH, BIRD, DIAMOND, FLOWER, HEART, SNOW, COFFEE,
    NUT, RAIN, SNOWFALL, PUMPKIN, SPIDER, BAT, METEOR, STATIC
}
