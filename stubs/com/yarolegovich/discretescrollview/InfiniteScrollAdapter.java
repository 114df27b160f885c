// Stands in for discrete-scrollview's endless adapter wrapper (not served here): shows the wrapped
// adapter's items over and over (Integer.MAX_VALUE rows) and maps each row back to row % count.
package com.yarolegovich.discretescrollview;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * Repeats the wrapped rows endlessly but keeps RecyclerView's default view type 0 for every row,
 * unlike the library, which passes on the wrapped adapter's type for each row.
 */
public class InfiniteScrollAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {

    private final RecyclerView.Adapter<T> wrapped;
    private RecyclerView recyclerView;
    // true once the list was moved to the middle, so that it can scroll both ways
    private boolean movedToMiddle;

    private InfiniteScrollAdapter(RecyclerView.Adapter<T> adapter) {
        wrapped = adapter;
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
                moveToMiddle();
            }
        });
    }

    public static <T extends RecyclerView.ViewHolder> InfiniteScrollAdapter<T> wrap(RecyclerView.Adapter<T> adapter) {
        return new InfiniteScrollAdapter<>(adapter);
    }

    private void moveToMiddle() {
        int count = wrapped.getItemCount();
        if (!movedToMiddle && recyclerView != null && count > 0) {
            recyclerView.scrollToPosition(Integer.MAX_VALUE / 2 / count * count);
            movedToMiddle = true;
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        moveToMiddle();
    }

    @Override
    public T onCreateViewHolder(ViewGroup parent, int viewType) {
        return wrapped.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(T holder, int position) {
        wrapped.onBindViewHolder(holder, position % wrapped.getItemCount());
    }

    @Override
    public int getItemCount() {
        return wrapped.getItemCount() == 0 ? 0 : Integer.MAX_VALUE;
    }
}
