// Stands in for discrete-scrollview's item transformer interface (not served here): a(view, position)
// gets each child with its offset from the centre, -1 (one item to the left) to 1 (one to the right).
package com.yarolegovich.discretescrollview.a;

import android.view.View;

public interface a_2 {
    void a(View view, float position);
}
