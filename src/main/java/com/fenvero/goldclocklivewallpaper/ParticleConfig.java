package com.fenvero.goldclocklivewallpaper;

import android.graphics.Point;

/**
 * A sprite's settings, parsed from the tokens of its asset name. A name without tokens gives one
 * static frame at 10% of the screen height, stepping every 100 ms.
 */
public class ParticleConfig {

    private String name = "";
    private int frameCount = 1;
    private int sizePercent = 10;
    /** Percent offsets from the centre of the sprite's area, -50..50; null when it is free. */
    private Point position;
    private boolean trEnabled;
    private boolean sinMotion;
    private int timeMs = 100;
    private int gravity;
    private int wind;
    private ParticleType particleType = ParticleType.STATIC;
    private AnimationType animationType;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getFrameCount() {
        return frameCount;
    }

    public void setFrameCount(int frameCount) {
        this.frameCount = frameCount;
    }

    public int getSizePercent() {
        return sizePercent;
    }

    public void setSizePercent(int sizePercent) {
        this.sizePercent = sizePercent;
    }

    public Point getPosition() {
        return position;
    }

    public void setPosition(Point position) {
        this.position = position;
    }

    /**
     * True for "tr" sprites, which the Animations screen gives a count.
     */
    public boolean isEnabled() {
        return trEnabled;
    }

    public void setTrEnabled(boolean trEnabled) {
        this.trEnabled = trEnabled;
    }

    public boolean isSinMotion() {
        return sinMotion;
    }

    public void setSinMotion(boolean sinMotion) {
        this.sinMotion = sinMotion;
    }

    public int getTimeMs() {
        return timeMs;
    }

    public void setTimeMs(int timeMs) {
        this.timeMs = timeMs;
    }

    public int getGravity() {
        return gravity;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public int getWind() {
        return wind;
    }

    public void setWind(int wind) {
        this.wind = wind;
    }

    public ParticleType getType() {
        return particleType;
    }

    public void setParticleType(ParticleType particleType) {
        this.particleType = particleType;
    }

    public AnimationType getAnimationType() {
        return animationType;
    }

    public void setAnimationType(AnimationType animationType) {
        this.animationType = animationType;
    }
}
