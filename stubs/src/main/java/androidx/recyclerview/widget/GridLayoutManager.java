/*
 * Replacement for androidx GridLayoutManager, which no reachable registry serves: its span count
 * is the column count of the RecyclerView (a GridView here) that it is set on.
 */
package androidx.recyclerview.widget;

import android.content.Context;

public class GridLayoutManager {

    private int spanCount;
    private RecyclerView recyclerView;

    public GridLayoutManager(Context context, int spanCount) {
        this.spanCount = spanCount;
    }

    void attach(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.setNumColumns(spanCount);
    }

    /**
     * Accepts any value, where androidx throws IllegalArgumentException for a span count below 1.
     */
    public void setSpanCount(int spanCount) {
        this.spanCount = spanCount;
        if (recyclerView != null) {
            recyclerView.setNumColumns(spanCount);
        }
    }
}
