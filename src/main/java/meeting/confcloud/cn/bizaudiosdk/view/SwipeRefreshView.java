/*
 * Finds its ListView child at layout time and watches that list's scrolling. Each scroll event
 * checks whether the last row is on screen and, if the gates allow, sets the loading flag and
 * calls the listener. setLoading and the scroll callback share the loading flag, so the caller
 * must clear it after each page or no further page is asked for.
 */
package meeting.confcloud.cn.bizaudiosdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Pull-to-refresh over a ListView that also loads more: when the list, holding at least
 * itemCount rows, is scrolled to its last row, the OnLoadMoreListener is called once, until
 * setLoading(false) says the page has come.
 */
public class SwipeRefreshView extends SwipeRefreshLayout {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private OnLoadMoreListener onLoadMoreListener;
    /**
     * Minimum row count before load-more may fire. It is 0 by default, which lets any non-empty
     * list trigger it.
     */
    private int itemCount;
    private boolean loading;
    private ListView listView;

    public SwipeRefreshView(Context context) {
        super(context);
    }

    public SwipeRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Searches only until a ListView has been found, so its scroll listener is set once.
        // setOnScrollListener replaces any scroll listener set on that list elsewhere.
        if (listView == null && getChildCount() > 0) {
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) instanceof ListView) {
                    listView = (ListView) getChildAt(i);
                    listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(AbsListView view, int scrollState) {
                        }

                        @Override
                        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                            // Example: rows 10 to 19 visible out of 20 give 10 + 10 = 20, which
                            // equals the total, so the end has been reached.
                            loadMoreAtEnd(firstVisibleItem + visibleItemCount, totalItemCount);
                        }
                    });
                }
            }
        }
    }

    private void loadMoreAtEnd(int lastVisible, int total) {
        // total > 0 stops an empty list from triggering a load, and isRefreshing blocks loading
        // while a pull-refresh runs.
        if (onLoadMoreListener != null && !loading && !isRefreshing() && total >= itemCount && total > 0 && lastVisible >= total) {
            // Set before the call so that scroll events arriving while the page loads don't call
            // the listener again.
            loading = true;
            onLoadMoreListener.onLoadMore();
        }
    }
}
