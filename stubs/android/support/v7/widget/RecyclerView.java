// Stand-in for the support library's RecyclerView, built on android.widget.GridView: a scrolling
// grid whose items come from an a_2 adapter through view holders (x), which are created once per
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
    private final Map<View, x> holders = new HashMap<>();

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

    public void setAdapter(final a_2 adapter) {
        holders.clear();
        setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return adapter.a();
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
                x holder = convertView == null ? null : holders.get(convertView);
                if (holder == null) {
                    holder = adapter.a(RecyclerView.this, 0);
                    holders.put(holder.a, holder);
                }
                adapter.a(holder, position);
                return holder.a;
            }
        });
    }

    /** The grid always lays out within its own bounds, so there is nothing to tell it. */
    public void setHasFixedSize(boolean hasFixedSize) {
    }

    /** Adapter: a() item count, a(ViewGroup, int) creates a holder, a(x, int) binds one. */
    public static abstract class a_2 {
        public abstract int a();

        public abstract x a(ViewGroup parent, int viewType);

        public abstract void a(x holder, int position);
    }

    /** View holder: a is the item view. */
    public static abstract class x {
        public final View a;

        public x(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            a = itemView;
        }
    }
}
