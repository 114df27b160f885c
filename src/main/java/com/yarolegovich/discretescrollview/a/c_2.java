package com.yarolegovich.discretescrollview.a;

import android.view.View;

public class c_2 implements com.yarolegovich.discretescrollview.a.a_2 {

    private b_2 a;
    private b_2 b;

    private float c;
    private float d;

    public c_2() {
        this.a = b_2.a_2.CENTER.create();
        this.b = b_2.b_3.CENTER.create();
        this.c = 0.8f;
        this.d = 0.2f;
    }

    /**
     * Position 0 gives c + d, which is 1.0 with defaults. A |position| of 1 gives c (0.8). Past 1
     * the scale keeps shrinking below c: position 2 gives 0.8 + 0.2 * -1 = 0.6.
     */
    @Override
    public void a(View view, float position) {
        a.a(view);
        b.a(view);

        float scale = 1f - Math.abs(position);
        scale = c + d * scale;

        view.setScaleX(scale);
        view.setScaleY(scale);
    }

    public static class a_2 {

        private c_2 a;
        private float b;

        public a_2() {
            a = new c_2();
            b = 1f;
        }

        public a_2 a(float minScale) {
            a.c = minScale;
            return this;
        }

        /**
         * d is derived so that position 0 always scales to b (1.0). For example, minScale 0.6
         * gives d = 0.4.
         */
        public c_2 a() {
            a.d = b - a.c;
            return a;
        }
    }
}
