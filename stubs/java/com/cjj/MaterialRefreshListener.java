/*
 * Stand-in for the cjj material refresh layout library (not served by Maven Central): what a
 * MaterialRefreshLayout asks its owner to do.
 */
package com.cjj;

public abstract class MaterialRefreshListener {

    public abstract void onRefresh(MaterialRefreshLayout materialRefreshLayout);

    /** Load more only matters to owners that call setLoadMore(true); by default there is nothing to load. */
    public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
    }
}
