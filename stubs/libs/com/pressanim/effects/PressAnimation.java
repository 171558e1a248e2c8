// Stand-in for the PressAnimation library (its artifact is served from no registry here): the view shrinks a little while pressed.
package com.pressanim.effects;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

/**
 * After start(), pressing the view scales it down by the scale fraction (0.1f: to 90 %) over the
 * duration and releasing scales it back. The touch is not consumed, so clicks still reach the view.
 */
public class PressAnimation {
    private final View view;
    private float scale = 0.1f;
    private long duration = 150;
    private boolean enabled = true;

    private PressAnimation(View view) {
        this.view = view;
    }

    public static PressAnimation attachTo(View view) {
        return new PressAnimation(view);
    }

    /** How much smaller the pressed view gets, as a fraction of its size. */
    public PressAnimation setScale(float scale) {
        this.scale = scale;
        return this;
    }

    public PressAnimation setDuration(long durationMs) {
        this.duration = durationMs;
        return this;
    }

    public PressAnimation setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    /** Sets the view's touch listener to the effect. */
    @SuppressLint("ClickableViewAccessibility")
    public PressAnimation start() {
        view.setOnTouchListener((v, event) -> {
            if (!enabled) {
                return false;
            }
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    animateTo(1f - scale);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    animateTo(1f);
                    break;
                default:
                    break;
            }
            return false;
        });
        return this;
    }

    private void animateTo(float size) {
        view.animate().cancel();
        view.animate().scaleX(size).scaleY(size).setDuration(duration).start();
    }
}
