// Stand-in for the support RecyclerView: a scrolling vertical list that creates and binds a row
// for every item through its adapter, and binds them all again when the adapter is notified.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class RecyclerView extends ScrollView {

    private final LinearLayout rows;
    private Adapter adapter;
    private int scrolledTo;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        addView(rows, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setLayoutManager(LinearLayoutManager layoutManager) {
    }

    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        adapter.recycler = this;
        bindRows();
    }

    public Adapter getAdapter() {
        return adapter;
    }

    /** Scrolls so that the row at this position is at the top. */
    public void scrollToPosition(int position) {
        scrolledTo = position;
        if (position >= 0 && position < rows.getChildCount()) {
            scrollTo(0, rows.getChildAt(position).getTop());
        }
    }

    /** The position scrollToPosition last scrolled to. */
    public int getScrolledPosition() {
        return scrolledTo;
    }

    private void bindRows() {
        rows.removeAllViews();
        for (int position = 0; position < adapter.getItemCount(); position++) {
            ViewHolder holder = adapter.onCreateViewHolder(rows, 0);
            holder.position = position;
            adapter.onBindViewHolder(holder, position);
            rows.addView(holder.itemView);
        }
    }

    public abstract static class Adapter {
        private RecyclerView recycler;

        public abstract int getItemCount();

        public abstract ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(ViewHolder holder, int position);

        public void notifyDataSetChanged() {
            if (recycler != null && recycler.adapter == this) {
                recycler.bindRows();
            }
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        private int position = -1;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public int getAdapterPosition() {
            return position;
        }
    }
}
