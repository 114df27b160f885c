/*
 * Stores one axis code and one pivot code and applies them to a view's pivot. The X and Y enums
 * act as factories, and each constant creates a Pivot with a fixed pair of codes. ScaleTransformer
 * keeps one X Pivot and one Y Pivot and calls setOn on both each time it transforms an item.
 */
package com.yarolegovich.discretescrollview.transform;

import android.view.View;

/**
 * Sets a view's pivot on one axis. Axis 0 sets pivot X and axis 1 sets pivot Y. Any other axis
 * value makes setOn() leave the view untouched.
 */
public class Pivot {

    // axis: 0 = horizontal, 1 = vertical
    private int axis;
    // pivot: -1 = center, -2 = end of the view, any other value is used as is
    private int pivotPoint;

    /**
     * Neither value is checked. A pivotPoint below -2 falls through to the default case in setOn
     * and is used as a negative pixel offset.
     */
    public Pivot(int axis, int pivotPoint) {
        this.axis = axis;
        this.pivotPoint = pivotPoint;
    }

    /**
     * Reads width or height at call time, so call it after the view is measured. Before layout
     * both are 0, and every pivot would land at 0.
     */
    public void setOn(View view) {
        if (axis == 0) {
            switch (pivotPoint) {
                case -2: {
                    // For a view 300 px wide, this puts pivot X at 300, the right edge.
                    view.setPivotX(view.getWidth());
                    break;
                }
                case -1: {
                    // A width of 300 gives 150.0f. The float multiply keeps odd widths exact, so a
                    // width of 301 gives 150.5.
                    view.setPivotX(view.getWidth() * 0.5f);
                    break;
                }
                // Any other value is a pixel offset from the left or top edge, so 0 is what LEFT
                // and TOP use.
                default: view.setPivotX(pivotPoint);
            }
        } else if (axis == 1) {
            switch (pivotPoint) {
                case -2: {
                    // For a view 200 px tall, this puts pivot Y at 200, the bottom edge.
                    view.setPivotY(view.getHeight());
                    break;
                }
                case -1: {
                    view.setPivotY(view.getHeight() * 0.5f);
                    break;
                }
                default: view.setPivotY(pivotPoint);
            }
        }
    }

    /**
     * Factories for the vertical axis. Each create() call returns a new Pivot, so no instance is
     * shared between callers.
     */
    public enum Y {

        TOP {
            @Override
            public Pivot create() {
                return new Pivot(1, 0);
            }
        },
        CENTER {
            @Override
            public Pivot create() {
                return new Pivot(1, -1);
            }
        },
        BOTTOM {
            @Override
            public Pivot create() {
                return new Pivot(1, -2);
            }
        };

        public abstract Pivot create();
    }

    /**
     * Horizontal counterpart of Y: LEFT is pixel offset 0, and RIGHT uses the -2 end code.
     */
    public enum X {

        LEFT {
            @Override
            public Pivot create() {
                return new Pivot(0, 0);
            }
        },
        CENTER {
            @Override
            public Pivot create() {
                return new Pivot(0, -1);
            }
        },
        RIGHT {
            @Override
            public Pivot create() {
                return new Pivot(0, -2);
            }
        };

        public abstract Pivot create();
    }
}
