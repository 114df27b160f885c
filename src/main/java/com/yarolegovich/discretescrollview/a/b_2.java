package com.yarolegovich.discretescrollview.a;

import android.view.View;

/**
 * Sets a view's pivot on one axis. Axis 0 sets pivot X and axis 1 sets pivot Y. Any other axis
 * value makes a() leave the view untouched.
 */
public class b_2 {

    // axis: 0 = horizontal, 1 = vertical
    private int a;
    // pivot: -1 = center, -2 = end of the view, any other value is used as is
    private int b;

    public b_2(int o, int v) {
        a = o;
        b = v;
    }

    /**
     * Reads width or height at call time, so call it after the view is measured. Before layout
     * both are 0, and every pivot would land at 0.
     */
    public void a(View view) {
        if (a == 0) {
            switch (b) {
                case -2: {
                    view.setPivotX(view.getWidth());
                    break;
                }
                case -1: {
                    view.setPivotX(view.getWidth() * 0.5f);
                    break;
                }
                // Any other value is a pixel offset from the left or top edge, so 0 is what LEFT
                // and TOP use.
                default: view.setPivotX(b);
            }
        } else if (a == 1) {
            switch (b) {
                case -2: {
                    view.setPivotY(view.getHeight());
                    break;
                }
                case -1: {
                    view.setPivotY(view.getHeight() * 0.5f);
                    break;
                }
                default: view.setPivotY(b);
            }
        }
    }

    public enum b_3 {

        TOP {
            @Override
            public b_2 create() {
                return new b_2(1, 0);
            }
        },
        CENTER {
            @Override
            public b_2 create() {
                return new b_2(1, -1);
            }
        },
        BOTTOM {
            @Override
            public b_2 create() {
                return new b_2(1, -2);
            }
        };

        public abstract b_2 create();
    }

    public enum a_2 {

        LEFT {
            @Override
            public b_2 create() {
                return new b_2(0, 0);
            }
        },
        CENTER {
            @Override
            public b_2 create() {
                return new b_2(0, -1);
            }
        },
        RIGHT {
            @Override
            public b_2 create() {
                return new b_2(0, -2);
            }
        };

        public abstract b_2 create();
    }
}
