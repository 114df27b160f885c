// Stands in for discrete-scrollview's item transformer interface (not served here): transformItem(view,
// position) gets each child with its offset from the centre, -1 (one item to the left) to 1 (one to the right).
package com.yarolegovich.discretescrollview.transform;

import android.view.View;

public interface DiscreteScrollItemTransformer {
    void transformItem(View view, float position);
}
