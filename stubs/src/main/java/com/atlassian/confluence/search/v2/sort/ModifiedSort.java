// Stand-in for Confluence's sort by modification date.
package com.atlassian.confluence.search.v2.sort;

import com.atlassian.confluence.search.v2.SearchSort;

/**
 * Order only; Confluence's sorts also carry a key.
 */
public class ModifiedSort implements SearchSort {

    private final Order order;

    public ModifiedSort(Order order) {
        this.order = order;
    }

    @Override
    public Order getOrder() {
        return order;
    }
}
