/*
 * Paging trigger for a RecyclerView laid out by a StaggeredGridLayoutManager. On each scroll,
 * onScrolled first checks whether the pending page has arrived, then takes the largest
 * last-visible position over all spans and decides whether to ask for the next page. Subclasses
 * supply only onLoadMore.
 */
package com.evvanex.android.lib;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

/**
 * Asks for the next page (onLoadMore) when the list nears its end, no page is being loaded and
 * the pages so far came back full (pageSize rows each). A page is taken as loaded once the item
 * count grows; an empty page keeps it waiting until reset().
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    // 끝에서 이만큼 남았을 때 다음 페이지 요청
    private static final int VISIBLE_THRESHOLD = 5;

    private final StaggeredGridLayoutManager layoutManager;
    private final boolean startLoading;
    private final int firstPage;
    private final int pageSize;
    /**
     * loading blocks further requests. previousTotal is the item count when the last request went
     * out, so any growth past it means the page has arrived.
     */
    private boolean loading;
    private int currentPage;
    private int previousTotal = 0;

    public EndlessScrollListener(StaggeredGridLayoutManager layoutManager, boolean loading, int firstPage, int pageSize) {
        this.layoutManager = layoutManager;
        this.startLoading = loading;
        this.loading = loading;
        this.firstPage = firstPage;
        this.currentPage = firstPage;
        this.pageSize = pageSize;
    }

    public abstract void onLoadMore(int page);

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        int total = layoutManager.getItemCount();
        if (loading && total > previousTotal) {
            loading = false;
            previousTotal = total;
        }
        int lastVisible = -1;
        // Passing null lets the manager allocate the array. Taking the maximum over the spans
        // handles columns of uneven length.
        for (int position : layoutManager.findLastVisibleItemPositions(null)) {
            lastVisible = Math.max(lastVisible, position);
        }
        // Example: firstPage 1, pageSize 20 and currentPage 2 need 40 rows; with 35 rows the last
        // page came back short, so no more pages are requested.
        boolean pagesFull = total >= (currentPage - firstPage + 1) * pageSize;
        // Example: 40 rows with last visible position 36 gives 36 + 5 ≥ 40, so page 3 is
        // requested.
        if (!loading && pagesFull && lastVisible + VISIBLE_THRESHOLD >= total) {
            loading = true;
            // Recorded before the callback runs, so the next onScrolled can tell when the new rows
            // have arrived.
            previousTotal = total;
            currentPage++;
            onLoadMore(currentPage);
        }
    }

    /**
     * Starts again from the first page, which the caller loads itself.
     */
    public void reset() {
        currentPage = firstPage;
        previousTotal = 0;
        loading = startLoading;
    }
}
