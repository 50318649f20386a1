/*
 * Replacement for androidx RecyclerView, which no reachable registry serves: a GridView that takes
 * a RecyclerView-style Adapter and scroll listeners. Only the members this app calls.
 */
package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends GridView {

    private final List<OnScrollListener> scrollListeners = new ArrayList<>();
    private int lastScrollOffset;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                for (OnScrollListener listener : new ArrayList<>(scrollListeners)) {
                    listener.onScrollStateChanged(RecyclerView.this, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // GridView's scroll offset is in scaled units when smooth scrollbars are on, so dy
                // is not in pixels as RecyclerView's is.
                final int offset = computeVerticalScrollOffset();
                final int dy = offset - lastScrollOffset;
                lastScrollOffset = offset;
                for (OnScrollListener listener : new ArrayList<>(scrollListeners)) {
                    listener.onScrolled(RecyclerView.this, 0, dy);
                }
            }
        });
    }

    public void setLayoutManager(GridLayoutManager layoutManager) {
        layoutManager.attach(this);
    }

    public void setAdapter(Adapter<?> adapter) {
        adapter.listAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return adapter.getItemCount();
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                final ViewHolder holder = convertView != null ? (ViewHolder) convertView.getTag()
                        : adapter.onCreateViewHolder(parent, 0);
                holder.itemView.setTag(holder);
                adapter.bind(holder, position);
                return holder.itemView;
            }
        };
        super.setAdapter(adapter.listAdapter);
    }

    public void addOnScrollListener(OnScrollListener listener) {
        scrollListeners.add(listener);
    }

    @Override
    public int computeVerticalScrollOffset() {
        return super.computeVerticalScrollOffset();
    }

    public abstract static class Adapter<VH extends ViewHolder> {

        private BaseAdapter listAdapter;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        @SuppressWarnings("unchecked")
        private void bind(ViewHolder holder, int position) {
            onBindViewHolder((VH) holder, position);
        }

        /** Rebinds the cells on show. */
        public final void notifyDataSetChanged() {
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }

    public abstract static class ViewHolder {

        public final View itemView;

        /**
         * A null view is kept here, where androidx throws IllegalArgumentException.
         */
        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    public abstract static class OnScrollListener {

        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }

        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    }
}
