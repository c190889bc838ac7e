/*
 * Interpolates x, width and height linearly between two IslandPostion values for
 * ValueAnimator.ofObject. The fraction is not clamped, so an OvershootInterpolator carries the card
 * past its end size and back. At fraction 1 the end values are returned exactly: the close
 * animation runs its clean-up only on a frame equal to the end values.
 */
package cn.com.jalrenia.issland.util;

import android.animation.TypeEvaluator;

public class IslandPostionEvaluator implements TypeEvaluator<IslandPostion> {

    @Override
    public IslandPostion evaluate(float fraction, IslandPostion startValue, IslandPostion endValue) {
        if (fraction == 1f) {
            return endValue;
        }
        float x = startValue.getX() + fraction * (endValue.getX() - startValue.getX());
        float width = startValue.getWidth() + fraction * (endValue.getWidth() - startValue.getWidth());
        float height = startValue.getHeight() + fraction * (endValue.getHeight() - startValue.getHeight());
        return new IslandPostion(x, width, height);
    }
}
