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
    private int previousTotalItemCount = 0;

    public abstract void onLoadMore(int page, int totalItemsCount);

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (totalItemCount > previousTotalItemCount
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
