// Stands in for discrete-scrollview's orientation (not served here). Its one constant's ordinal is
// RecyclerView.HORIZONTAL, which DiscreteScrollView.setOrientation hands to its layout manager.
package com.yarolegovich.discretescrollview;

public enum DSVOrientation {
    /**
     * Only HORIZONTAL exists here, while the library also offers VERTICAL.
     */
    HORIZONTAL
}
