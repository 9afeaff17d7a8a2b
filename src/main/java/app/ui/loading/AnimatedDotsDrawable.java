/*
 * Draws three dots in a row whose sizes pulse one after another as a loading indicator. start
 * builds three endlessly repeating animators once, each with its own delay, and pairs each with a
 * BounceUpdateListener. That listener writes the dot's current scale into
 * BounceDotsDrawable.scales and invalidates, and draw reads those scales. draw and start cast this
 * to BounceDotsDrawable, so an instance must be that subclass. stop ends the animators and
 * detaches their listeners, and a later start reattaches them from listenerMap.
 */
package app.ui.loading;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class AnimatedDotsDrawable extends Drawable implements Animatable {
    /**
     * Bounds stay this shared empty rect until onBoundsChange supplies real ones.
     */
    public static final Rect EMPTY_BOUNDS = new Rect();

    public ArrayList<ValueAnimator> animators;
    public boolean started;
    /**
     * Keeps each animator's listener so start can reattach it after stop has removed all
     * listeners.
     */
    public HashMap<ValueAnimator, ValueAnimator.AnimatorUpdateListener> listenerMap = new HashMap<>();

    public int alpha = 255;
    public Rect bounds = EMPTY_BOUNDS;
    public Paint paint = new Paint();

    {
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
    }

    @Override
    public void draw(Canvas canvas) {
        Paint paint = this.paint;
        BounceDotsDrawable drawable = (BounceDotsDrawable) this;
        // Three diameters plus gaps fit the shorter side. For bounds of 100 by 40, the radius is
        // (40 - 8) / 6 ≈ 5.33.
        float radius = (Math.min(drawable.bounds.width(), drawable.bounds.height()) - 8f) / 6f;
        float cx = drawable.bounds.width() / 2;
        // Centres are spaced one diameter plus 4 apart, with the middle dot at the horizontal
        // centre. With width 100 the centres fall at about 35.33, 50 and 64.67.
        float x = cx - (radius * 2 + 2 * 2);
        float y = drawable.bounds.height() / 2;
        for (int i = 0; i < 3; i++) {
            canvas.save();
            // Translating to each dot's centre first makes the scale below shrink the dot around
            // its own centre.
            canvas.translate(x + radius * 2 * i + 4 * i, y);

            canvas.scale(drawable.scales[i], drawable.scales[i]);
            canvas.drawCircle(0, 0, radius, paint);
            canvas.restore();
        }
    }

    @Override
    public int getOpacity() {
        // The space between the dots is left unpainted, so the drawable is reported as
        // translucent.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // A copy is kept, so later changes to the passed rect do not move the dots.
        this.bounds = new Rect(bounds.left, bounds.top, bounds.right, bounds.bottom);
    }

    @Override
    public int getAlpha() {
        return alpha;
    }

    @Override
    public void start() {
        if (!started) {
            BounceDotsDrawable drawable = (BounceDotsDrawable) this;
            // Delays 120 ms apart stagger the three dots. Each runs 1 to 0.3 to 1 over 750 ms and
            // repeats forever.
            int[] DELAY_TIMES = { 120 , 240, 360 };
            ArrayList<ValueAnimator> animators = new ArrayList<>();
            for (int i = 0; i < 3; i++) {
                ValueAnimator x = ValueAnimator.ofFloat(1f, 0.3f, 1f);
                x.setDuration(750);
                x.setRepeatCount(ValueAnimator.INFINITE);
                x.setStartDelay(DELAY_TIMES[i]);
                BounceUpdateListener bounceUpdateListener = new BounceUpdateListener(drawable, i);
                drawable.listenerMap.put(x, bounceUpdateListener);
                animators.add(x);
            }
            this.animators = animators;
            started = true;
        }
        if (animators == null) {
            return;
        }
        // Only the first animator's state is checked, since the loop below starts all three in one
        // pass.
        boolean started = false;
        for (ValueAnimator animator : animators) {
            started = animator.isStarted();
            break;
        }
        if (started) {
            return;
        }
        for (int i = 0; i < animators.size(); i++) {
            ValueAnimator animator = animators.get(i);
            ValueAnimator.AnimatorUpdateListener listener = listenerMap.get(animator);
            if (listener != null) {
                animator.addUpdateListener(listener);
            }
            animator.start();
        }

        invalidateSelf();
    }

    @Override
    public void stop() {
        if (animators != null) {
            for (ValueAnimator animator : animators) {
                if (animator != null && animator.isStarted()) {
                    // Listeners are removed before end(), so the final value is never written and
                    // each dot keeps the scale it had.
                    animator.removeAllUpdateListeners();
                    animator.end();
                }
            }
        }
    }

    @Override
    public boolean isRunning() {
        // Only the first animator is consulted as the state of all three.
        boolean started = false;
        for (ValueAnimator animator : animators) {
             started = animator.isRunning();
             break;
        }
        return started;
    }
}
