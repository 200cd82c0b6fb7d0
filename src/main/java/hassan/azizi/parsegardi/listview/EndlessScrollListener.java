package hassan.azizi.parsegardi.listview;

import android.widget.AbsListView;

/**
 * Calls onLoadMore once each time the list is scrolled near its end and has grown since the
 * last call.
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {

    // how many rows before the end start the next load
    private int visibleThreshold = 5;
    private int currentPage = 0;
    // the item count when the list was first seen; no load until it grows past it
    private int previousTotalItemCount = -1;

    public abstract void onLoadMore(int page, int totalItemsCount);

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (previousTotalItemCount < 0) {
            previousTotalItemCount = totalItemCount;
        } else if (totalItemCount > previousTotalItemCount
                && firstVisibleItem + visibleItemCount + visibleThreshold >= totalItemCount) {
            previousTotalItemCount = totalItemCount;
            currentPage++;
            onLoadMore(currentPage, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
