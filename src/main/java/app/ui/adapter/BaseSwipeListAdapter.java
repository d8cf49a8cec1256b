package app.ui.adapter;

import com.daimajia.swipe.adapters.BaseSwipeAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A list adapter of swipe rows over one list of items of type T. Subclasses make and fill the
 * rows (generateView, fillValues, getSwipeLayoutResourceId); the open rows are kept by
 * BaseSwipeAdapter (getOpenItems, getOpenLayouts).
 */
public abstract class BaseSwipeListAdapter<T> extends BaseSwipeAdapter {

    private final List<T> datas = new ArrayList<>();

    /**
     * The adapter's own list: changes to it (sorting, removing) show after notifyDataSetChanged.
     */
    public List<T> getDatas() {
        return datas;
    }

    /**
     * Replaces the items; null leaves the list empty.
     */
    public void setData(Collection<? extends T> data) {
        datas.clear();
        if (data != null) {
            datas.addAll(data);
        }
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    /**
     * The item at position, or null outside the list.
     */
    @Override
    public T getItem(int position) {
        return position >= 0 && position < datas.size() ? datas.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
