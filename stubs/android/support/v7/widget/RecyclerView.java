// Stand-in for the support library's RecyclerView, built on android.widget.GridView: a scrolling
// grid whose items come from an Adapter through ViewHolders, which are created once per
// item view and rebound as views are reused. The column count comes from the GridLayoutManager.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import java.util.HashMap;
import java.util.Map;

public class RecyclerView extends GridView {

    /** The holder of each item view made so far (the views' own tags are the callers'). */
    private final Map<View, ViewHolder> holders = new HashMap<>();

    public RecyclerView(Context context) {
        super(context);
        init();
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Items give their own touch feedback, as in the real RecyclerView.
        setSelector(android.R.color.transparent);
    }

    public void setLayoutManager(GridLayoutManager layout) {
        setNumColumns(layout.spanCount);
    }

    public void setAdapter(final Adapter adapter) {
        holders.clear();
        setAdapter(new BaseAdapter() {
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
                ViewHolder holder = convertView == null ? null : holders.get(convertView);
                if (holder == null) {
                    holder = adapter.onCreateViewHolder(RecyclerView.this, 0);
                    holders.put(holder.itemView, holder);
                }
                adapter.onBindViewHolder(holder, position);
                return holder.itemView;
            }
        });
    }

    /** The grid always lays out within its own bounds, so there is nothing to tell it. */
    public void setHasFixedSize(boolean hasFixedSize) {
    }

    public static abstract class Adapter {
        public abstract int getItemCount();

        public abstract ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(ViewHolder holder, int position);
    }

    public static abstract class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }
    }
}
