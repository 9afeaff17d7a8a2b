/*
 * Holds the three dot scale factors, left to right, that the animators write and draw reads.
 */
package app.ui.loading;

public class BounceDotsDrawable extends AnimatedDotsDrawable {
    public float[] scales = { 1f, 1f, 1f };
}
