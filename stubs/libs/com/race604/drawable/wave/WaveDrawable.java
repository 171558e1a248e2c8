// Stand-in for the WaveDrawable library (served from no registry here): an image filled from below by a moving wave.
package com.race604.drawable.wave;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.animation.LinearInterpolator;

/**
 * Draws the image faded, and over it the part below a wave line in full. The wave's height follows
 * the level (0 to 10000); when indeterminate it rises and falls by itself.
 */
public class WaveDrawable extends Drawable implements Animatable {
    private static final int FADED_ALPHA = 0x50;
    private static final long CYCLE_MS = 2000;

    private final Drawable image;
    private final Path wave = new Path();
    private ValueAnimator animator;
    private boolean indeterminate;
    private float phase;
    private float fill;
    private int alpha = 0xFF;

    public WaveDrawable(Context context, int imageRes) {
        image = ContextCompat.getDrawable(context, imageRes).mutate();
    }

    @Override
    public int getIntrinsicWidth() {
        return image.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return image.getIntrinsicHeight();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        image.setBounds(bounds);
    }

    @Override
    protected boolean onLevelChange(int level) {
        invalidateSelf();
        return true;
    }

    /** true: the wave rises and falls on its own (the level is ignored); false: it follows the level. */
    public void setIndeterminate(boolean indeterminate) {
        this.indeterminate = indeterminate;
        if (indeterminate) {
            start();
        } else {
            stop();
        }
        invalidateSelf();
    }

    @Override
    public void start() {
        if (animator != null) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(CYCLE_MS);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation -> {
            float t = (float) animation.getAnimatedValue();
            phase = t;
            fill = 1f - Math.abs(2f * t - 1f);
            invalidateSelf();
        });
        animator.start();
    }

    @Override
    public void stop() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    public boolean isRunning() {
        return animator != null;
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        boolean changed = super.setVisible(visible, restart);
        if (indeterminate) {
            if (visible) {
                start();
            } else {
                stop();
            }
        }
        return changed;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (bounds.isEmpty()) {
            return;
        }
        int alpha = getAlpha();
        image.setAlpha(alpha * FADED_ALPHA / 0xFF);
        image.draw(canvas);

        float level = indeterminate ? fill : getLevel() / 10000f;
        float amplitude = bounds.height() * 0.04f;
        float surface = bounds.bottom - level * (bounds.height() + 2 * amplitude) + amplitude;
        wave.reset();
        wave.moveTo(bounds.left, bounds.bottom);
        for (int x = bounds.left; x <= bounds.right; x += 2) {
            double angle = 2 * Math.PI * ((x - bounds.left) / (double) bounds.width() + phase);
            wave.lineTo(x, (float) (surface + amplitude * Math.sin(angle)));
        }
        wave.lineTo(bounds.right, bounds.bottom);
        wave.close();
        int saved = canvas.save();
        canvas.clipPath(wave);
        image.setAlpha(alpha);
        image.draw(canvas);
        canvas.restoreToCount(saved);
    }

    @Override
    public int getAlpha() {
        return alpha;
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        image.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
