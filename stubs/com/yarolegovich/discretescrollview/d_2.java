// Stands in for discrete-scrollview's endless adapter wrapper (not served here): shows the wrapped
// adapter's items over and over (Integer.MAX_VALUE rows) and maps each row back to row % count.
package com.yarolegovich.discretescrollview;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public class d_2<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {

    private final RecyclerView.Adapter<T> a;
    private RecyclerView b;
    // true once the list was moved to the middle, so that it can scroll both ways
    private boolean c;

    private d_2(RecyclerView.Adapter<T> adapter) {
        a = adapter;
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
                b();
            }
        });
    }

    public static <T extends RecyclerView.ViewHolder> d_2<T> a(RecyclerView.Adapter<T> adapter) {
        return new d_2<>(adapter);
    }

    private void b() {
        int count = a.getItemCount();
        if (!c && b != null && count > 0) {
            b.scrollToPosition(Integer.MAX_VALUE / 2 / count * count);
            c = true;
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        b = recyclerView;
        b();
    }

    @Override
    public T onCreateViewHolder(ViewGroup parent, int viewType) {
        return a.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(T holder, int position) {
        a.onBindViewHolder(holder, position % a.getItemCount());
    }

    @Override
    public int getItemCount() {
        return a.getItemCount() == 0 ? 0 : Integer.MAX_VALUE;
    }
}
