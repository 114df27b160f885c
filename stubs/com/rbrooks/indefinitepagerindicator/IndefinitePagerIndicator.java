// Stands in for com.rbrooks.indefinitepagerindicator.IndefinitePagerIndicator (not served here):
// draws one dot per item of the attached RecyclerView's adapter and darkens the dot of the item
// nearest the list's centre.
package com.rbrooks.indefinitepagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class IndefinitePagerIndicator extends View {

    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RecyclerView recyclerView;

    public IndefinitePagerIndicator(Context context, AttributeSet attrs) {
        // The attrs are only passed on to View, so none of the library's attributes (dot count,
        // radii, colours, spacing) are read. The library's dots shrink toward the edges, while
        // here every dot is one fixed size in one of two fixed greys.
        super(context, attrs);
    }

    /** Follows the list's scrolling and its adapter's changes; the adapter must be set first. */
    public void attachToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                invalidate();
            }
        });
        recyclerView.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                invalidate();
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (recyclerView == null) return;
        int count = recyclerView.getAdapter().getItemCount();
        int current = RecyclerView.NO_POSITION;
        int nearest = Integer.MAX_VALUE;
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            int offset = Math.abs(child.getLeft() + child.getRight() - recyclerView.getWidth());
            if (offset < nearest) {
                nearest = offset;
                current = recyclerView.getChildAdapterPosition(child);
            }
        }
        float radius = 3 * getResources().getDisplayMetrics().density;
        float start = (getWidth() - (count - 1) * 4 * radius) / 2;
        for (int i = 0; i < count; i++) {
            dotPaint.setColor(i == current ? Color.DKGRAY : Color.LTGRAY);
            canvas.drawCircle(start + i * 4 * radius, getHeight() / 2f, radius, dotPaint);
        }
    }
}
