package com.fenvero.goldclocklivewallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import java.util.Random;

/**
 * One moving picture: a strip of frames from an asset, shown one frame at a time. Its position is
 * in the coordinates of its field, the area it moves over and comes back into; draw adds the
 * caller's offset.
 */
public class Sprite {

    private static final Random random = new Random();
    /** A fish takes this many ticks to turn round. */
    private static final int TURN_TICKS = 30;
    /** A stamp stays where it was pressed this long before it moves off. */
    private static final long STAMP_HOLD_MS = 1000;

    private final int spriteIndex;
    private final Bitmap bitmap;
    private final ParticleConfig config;
    private final int frames;
    private final int frameWidth;
    private final int frameHeight;
    private final int fieldWidth;
    private final int fieldHeight;
    /** A speed step that grows with the sprite's size, at least 1 px per tick. */
    private final float unit;
    private final long spawnTime;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect source = new Rect();
    private final Rect target = new Rect();

    private float x, y;
    /** Drift per tick. */
    private float dx, dy;
    private float sway;
    private long ticks;
    /** Sparks and fireworks leave their field instead of coming back into it. */
    private boolean wraps = true;

    private int velocityX, velocityY;
    private float impulse;

    /** Cleared by every draw; drawLayer sets it again unless a fish of its group is turning. */
    private boolean frozen = true;
    private int heading = 1;
    private int turnTicks;
    private int turnCooldown;

    private Sprite(int spriteIndex, Bitmap bitmap, ParticleConfig config, int fieldWidth, int fieldHeight) {
        this.spriteIndex = spriteIndex;
        this.bitmap = bitmap;
        this.config = config;
        this.fieldWidth = fieldWidth;
        this.fieldHeight = fieldHeight;
        frames = Math.max(1, config.getFrameCount());
        frameWidth = Math.max(1, bitmap.getWidth() / frames);
        frameHeight = bitmap.getHeight();
        unit = Math.max(1, frameHeight / 40f);
        spawnTime = System.currentTimeMillis();
    }

    /**
     * A sprite of layer spriteIndex, placed in an area of areaWidth x areaHeight (the background's
     * size; 0 takes the field's) at its configured position, or at random when it has none.
     */
    public Sprite(Context context, int spriteIndex, Bitmap bitmap, ParticleConfig config, int fieldWidth,
                  int fieldHeight, int areaWidth, int areaHeight) {
        this(spriteIndex, bitmap, config, fieldWidth, fieldHeight);
        int width = areaWidth > 0 ? areaWidth : fieldWidth;
        int height = areaHeight > 0 ? areaHeight : fieldHeight;
        Point position = config.getPosition();
        if (position != null) {
            // -50 puts the sprite at the left or top edge, 50 at the right or bottom edge.
            x = (width - frameWidth) * (50 + position.x) / 100f;
            y = (height - frameHeight) * (50 + position.y) / 100f;
        } else {
            x = random.nextInt(Math.max(1, width - frameWidth));
            y = random.nextInt(Math.max(1, height - frameHeight));
        }

        if (config.getWind() != 0 || config.getGravity() != 0) {
            dx = config.getWind();
            dy = config.getGravity();
        } else {
            switch (config.getType()) {
                case BUTTERFLY:
                case CLOUD:
                case FISH:
                    dx = unit / 2;
                    break;
                case BIRD:
                    dx = 2 * unit;
                    break;
                case BAT:
                    dx = -2 * unit;
                    break;
                case METEOR:
                    dx = 3 * unit;
                    dy = 2 * unit;
                    break;
                case BUBBLE:
                case COFFEE:
                    dy = -unit;
                    break;
                case RAIN:
                    dy = 4 * unit;
                    break;
                case LEAF:
                case SNOW:
                case SNOWFALL:
                case DIAMOND:
                case FLOWER:
                case HEART:
                case NUT:
                case PUMPKIN:
                    dy = unit;
                    break;
                default:
                    break;
            }
        }
        if (config.getType() == ParticleType.FISH) {
            heading = dx < 0 ? -1 : 1;
            dx = Math.abs(dx);
        }
        if (config.getAnimationType() == AnimationType.STAMP) {
            // A stamp moves off in one of the four directions.
            int direction = random.nextInt(4);
            velocityX = direction == 0 ? 1 : direction == 1 ? -1 : 0;
            velocityY = direction == 2 ? 1 : direction == 3 ? -1 : 0;
        }
    }

    /**
     * A spark that flies from (fromX, fromY) towards (toX, toY), or, with a variant of 1 to 10, one
     * of ten firework pieces that fly out from (fromX, fromY) at 36 degree steps.
     */
    public Sprite(Context context, Bitmap bitmap, ParticleConfig config, int fieldWidth, int fieldHeight,
                  float variant, int fromX, int fromY, int toX, int toY) {
        this(0, bitmap, config, fieldWidth, fieldHeight);
        wraps = false;
        x = fromX - frameWidth / 2f;
        y = fromY - frameHeight / 2f;
        if (variant > 0) {
            double angle = variant * Math.PI / 5;
            float speed = Math.max(2, frameHeight / 6f);
            dx = (float) Math.cos(angle) * speed;
            dy = (float) Math.sin(angle) * speed;
        } else {
            dx = (toX - fromX) / 8f;
            dy = (toY - fromY) / 8f;
        }
        dx += config.getWind();
        dy += config.getGravity();
    }

    /**
     * One tick of movement. The offset is the one the sprite is drawn at; movement itself is in
     * field coordinates.
     */
    public void scroll(int offset) {
        ticks++;
        if (impulse > 0) {
            // A push throws the sprite away from the finger and dies down.
            x += velocityX * impulse;
            y += velocityY * impulse;
            impulse *= 0.9f;
            if (impulse < 0.5f) {
                impulse = 0;
            }
        }
        if (isPinned() || !isAnimated()) {
            return;
        }

        if (config.getType() == ParticleType.FISH) {
            swim();
        } else {
            x += dx;
        }
        y += dy;
        switch (config.getType()) {
            case FIREFLY:
                x += (random.nextFloat() * 2 - 1) * unit;
                y += (random.nextFloat() * 2 - 1) * unit;
                break;
            case BUTTERFLY:
            case BAT:
                y += (float) Math.sin(ticks * 0.3) * 2 * unit;
                break;
            case SPIDER:
                y += (float) Math.sin(ticks * 0.03) * unit;
                break;
            default:
                break;
        }
        if (config.isSinMotion()) {
            sway = (float) Math.sin(ticks * 0.05) * frameWidth / 2;
        }

        if (wraps) {
            if (x > fieldWidth) {
                x = -frameWidth;
            } else if (x < -frameWidth) {
                x = fieldWidth;
            }
            if (y > fieldHeight) {
                y = -frameHeight;
            } else if (y < -frameHeight) {
                y = fieldHeight;
            }
        }
    }

    /**
     * A fish swims along its heading and turns round at its field's edges. An unfrozen fish also
     * turns, because a fish of its group is turning.
     */
    private void swim() {
        if (turnTicks > 0) {
            turnTicks--;
            if (turnTicks == 0) {
                heading = -heading;
                turnCooldown = 2 * TURN_TICKS;
            }
            return;
        }
        if (turnCooldown > 0) {
            turnCooldown--;
        }
        x += heading * dx;
        boolean atEdge = heading > 0 ? x + frameWidth >= fieldWidth : x <= 0;
        if (atEdge || (!frozen && turnCooldown == 0)) {
            turnTicks = TURN_TICKS;
        }
    }

    public void draw(Canvas canvas, int offset) {
        long age = System.currentTimeMillis() - spawnTime;
        int frame = (int) ((age / Math.max(1, config.getTimeMs())) % frames);
        source.set(frame * frameWidth, 0, (frame + 1) * frameWidth, frameHeight);

        AnimationType animation = config.getAnimationType();
        // Stamps are only drawn, never scrolled, so they move off here.
        if (animation == AnimationType.STAMP && age > STAMP_HOLD_MS) {
            x += velocityX * 4 * unit;
            y += velocityY * 4 * unit;
        }
        int left = (int) (x + offset + sway);
        target.set(left, (int) y, left + frameWidth, (int) y + frameHeight);
        float cx = target.exactCenterX();
        float cy = target.exactCenterY();

        int alpha = 255;
        if (config.getType() == ParticleType.STAR || config.getType() == ParticleType.FIREFLY) {
            alpha = 155 + (int) (100 * Math.sin(age / 200.0));
        }
        canvas.save();
        if (config.getType() == ParticleType.FISH) {
            float turn = (float) Math.cos(Math.PI * (turnTicks > 0 ? TURN_TICKS - turnTicks : 0) / TURN_TICKS);
            canvas.scale(heading * turn, 1, cx, cy);
        }
        if (animation != null) {
            switch (animation) {
                case ROTATE:
                    canvas.rotate(age * 0.09f % 360, cx, cy);
                    break;
                case PENDULUM:
                    canvas.rotate(20 * (float) Math.sin(age / 300.0), cx, target.top);
                    break;
                case SCALE:
                    float scale = 1 + 0.2f * (float) Math.sin(age / 250.0);
                    canvas.scale(scale, scale, cx, cy);
                    break;
                case PRESS:
                    canvas.scale(1, 1 - 0.2f * (float) Math.abs(Math.sin(age / 250.0)), cx, target.bottom);
                    break;
                case FIREWORK:
                    float grow = 0.5f + age / 1000f;
                    canvas.scale(grow, grow, cx, cy);
                    alpha = (int) Math.max(0, 255 - age * 255 / 1000);
                    break;
                case STAMP:
                    float press = Math.max(1, 2 - age / 200f);
                    canvas.scale(press, press, cx, cy);
                    break;
            }
        }
        paint.setAlpha(alpha);
        canvas.drawBitmap(bitmap, source, target, paint);
        canvas.restore();
        frozen = false;
    }

    public int getSpriteIndex() {
        return spriteIndex;
    }

    public ParticleType getType() {
        return config.getType();
    }

    /**
     * Whether a touch may push it: every type but STATIC.
     */
    public boolean isAnimated() {
        return config.getType() != ParticleType.STATIC;
    }

    /**
     * A sprite with a position stays at that place.
     */
    public boolean isPinned() {
        return config.getPosition() != null;
    }

    public boolean isTurning() {
        return turnTicks > 0;
    }

    public void setFrozen(boolean frozen) {
        this.frozen = frozen;
    }

    public int getX() {
        return (int) x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return (int) y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getWidth() {
        return frameWidth;
    }

    public int getHeight() {
        return frameHeight;
    }

    public int getVelocityX() {
        return velocityX;
    }

    public void setVelocityX(int velocityX) {
        this.velocityX = velocityX;
    }

    public int getVelocityY() {
        return velocityY;
    }

    public void setVelocityY(int velocityY) {
        this.velocityY = velocityY;
    }

    public void addImpulse(int strength) {
        impulse += strength;
    }

    public long getSpawnTime() {
        return spawnTime;
    }
}
