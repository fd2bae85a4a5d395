// Stand-in for HListView (it.sephiroth.android.library.widget), which no registry serves:
// a horizontal row of the adapter's views, rebuilt whenever the adapter's data changes.
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

public class HListView extends AdapterView<ListAdapter> {
    private LinearLayout row;
    private ListAdapter adapter;
    private DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fill();
        }
    };

    public HListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        row = new LinearLayout(context);
        addView(row);
    }

    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        adapter.registerDataSetObserver(observer);
        fill();
    }

    /**
     * Builds a view for every adapter position at once, whereas the library's HListView only
     * creates and recycles views for the positions on screen.
     */
    private void fill() {
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            View old = row.getChildAt(i);
            View view = adapter.getView(i, old, row);
            if (view != old) {
                if (old != null) row.removeViewAt(i);
                row.addView(view, i);
            }
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    performItemClick(v, position, adapter.getItemId(position));
                }
            });
        }
        while (row.getChildCount() > adapter.getCount()) {
            row.removeViewAt(row.getChildCount() - 1);
        }
    }
}
