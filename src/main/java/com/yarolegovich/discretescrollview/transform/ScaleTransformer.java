/*
 * Scales each item of a discrete scroll view by its distance from the center position.
 * transformItem sets both pivots, then applies one scale to X and Y. The default constructor
 * centers both pivots and scales from 0.8 to 1.0. Builder changes only minScale, then works out
 * the spread in build().
 */
package com.yarolegovich.discretescrollview.transform;

import android.view.View;

public class ScaleTransformer implements DiscreteScrollItemTransformer {

    private Pivot pivotX;
    private Pivot pivotY;

    private float minScale;
    private float maxMinDiff;

    public ScaleTransformer() {
        this.pivotX = Pivot.X.CENTER.create();
        this.pivotY = Pivot.Y.CENTER.create();
        this.minScale = 0.8f;
        this.maxMinDiff = 0.2f;
    }

    /**
     * Position 0 gives minScale + maxMinDiff, which is 1.0 with defaults. A |position| of 1 gives
     * minScale (0.8). Past 1 the scale keeps shrinking below minScale: position 2 gives
     * 0.8 + 0.2 * -1 = 0.6.
     */
    @Override
    public void transformItem(View view, float position) {
        pivotX.setOn(view);
        pivotY.setOn(view);

        // With defaults, position 0.5 gives 0.5 here, and then 0.8 + 0.2 * 0.5 = 0.9.
        float scale = 1f - Math.abs(position);
        scale = minScale + maxMinDiff * scale;

        view.setScaleX(scale);
        view.setScaleY(scale);
    }

    public static class Builder {

        private ScaleTransformer transformer;
        /**
         * maxScale stays 1 because Builder offers no way to set it.
         */
        private float maxScale;

        public Builder() {
            transformer = new ScaleTransformer();
            maxScale = 1f;
        }

        /**
         * This writes straight into the transformer, and maxMinDiff is worked out only in build(),
         * so set minScale before calling build().
         */
        public Builder setMinScale(float minScale) {
            transformer.minScale = minScale;
            return this;
        }

        /**
         * maxMinDiff is derived so that position 0 always scales to maxScale (1.0). For example,
         * minScale 0.6 gives maxMinDiff = 0.4.
         */
        public ScaleTransformer build() {
            transformer.maxMinDiff = maxScale - transformer.minScale;
            return transformer;
        }
    }
}
