package com.lanvolia.utils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

// Asks for the next page while the last visible row is near the end of the list. It keeps asking on
// every scroll event there, so callers guard against a request already running.
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    // Rows left below the last visible one when the next page is asked for.
    private static final int VISIBLE_THRESHOLD = 4;

    private final LinearLayoutManager layoutManager;
    /**
     * Pages loaded so far; the first page counts as 1.
     */
    private int currentPage = 1;
    private int previousTotal = 0;

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int totalItemCount = layoutManager.getItemCount();
        // A grown list means a page arrived. The first fill from 0 is not counted: 10 rows keeps
        // page 1, and growing to 20 gives page 2, so the next request asks for page 3.
        if (totalItemCount > previousTotal) {
            if (previousTotal > 0) {
                currentPage++;
            }
            previousTotal = totalItemCount;
        }
        // E.g. with 20 rows and row 16 the last visible one, 16 + 4 >= 20, so the next page is
        // asked for.
        if (totalItemCount > 0 && layoutManager.findLastVisibleItemPosition() + VISIBLE_THRESHOLD >= totalItemCount) {
            onLoadMore(currentPage + 1, totalItemCount);
        }
    }

    public abstract void onLoadMore(int page, int totalItemsCount);
}
