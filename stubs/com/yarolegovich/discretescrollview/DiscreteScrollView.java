// Stands in for discrete-scrollview's DiscreteScrollView (not served here): a horizontal list that
// centres the item nearest its middle when it comes to rest, and hands each child with its offset
// from the middle (-1..1) to the item transformer on every layout and scroll.
package com.yarolegovich.discretescrollview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.yarolegovich.discretescrollview.transform.DiscreteScrollItemTransformer;

public class DiscreteScrollView extends RecyclerView {

    private DiscreteScrollItemTransformer itemTransformer;
    private int transitionTimeMillis = 150;
    // position that the next layout puts in the centre
    private int pendingPosition = NO_POSITION;

    public DiscreteScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Nothing here stops another layout manager from replacing this one, which would make
        // setOrientation fail its cast. The library's view instead throws when any layout manager
        // other than its own is set.
        setLayoutManager(new LinearLayoutManager(context, HORIZONTAL, false));
    }

    public void setOrientation(DSVOrientation orientation) {
        ((LinearLayoutManager) getLayoutManager()).setOrientation(orientation.ordinal());
    }

    public void setItemTransitionTimeMillis(int millis) {
        transitionTimeMillis = millis;
    }

    public void setItemTransformer(DiscreteScrollItemTransformer transformer) {
        itemTransformer = transformer;
        applyTransformer();
    }

    /** Adapter position of the centred item, or NO_POSITION when the list is empty. */
    public int getCurrentItem() {
        View child = centreChild();
        return child == null ? NO_POSITION : getChildAdapterPosition(child);
    }

    @Override
    public void scrollToPosition(int position) {
        pendingPosition = position;
        super.scrollToPosition(position);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View child = getLayoutManager().findViewByPosition(pendingPosition);
        if (child == null) child = centreChild();
        else pendingPosition = NO_POSITION;
        if (child != null && getScrollState() == SCROLL_STATE_IDLE) scrollBy(offset(child), 0);
        applyTransformer();
    }

    @Override
    public void onScrolled(int dx, int dy) {
        applyTransformer();
    }

    @Override
    public void onScrollStateChanged(int state) {
        final View child = centreChild();
        if (state != SCROLL_STATE_IDLE || child == null) return;
        ValueAnimator snap = ValueAnimator.ofInt(0, offset(child)).setDuration(transitionTimeMillis);
        snap.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            private int done;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                scrollBy(value - done, 0);
                done = value;
            }
        });
        snap.start();
    }

    // How far the child's centre lies right of the list's centre, in pixels.
    private int offset(View child) {
        return (child.getLeft() + child.getRight() - getWidth()) / 2;
    }

    private View centreChild() {
        View nearest = null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (nearest == null || Math.abs(offset(child)) < Math.abs(offset(nearest))) nearest = child;
        }
        return nearest;
    }

    private void applyTransformer() {
        if (itemTransformer == null) return;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            itemTransformer.transformItem(child, Math.max(-1f, Math.min(1f, offset(child) / (float) child.getWidth())));
        }
    }
}
