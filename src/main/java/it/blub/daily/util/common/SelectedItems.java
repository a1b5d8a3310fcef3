/*
 * Keeps a process-wide set of selected product ids in a lazily created singleton, with each
 * instance method synchronized on that instance.
 */
package it.blub.daily.util.common;

import it.blub.daily.main.ProductIds;

import java.util.HashSet;
import java.util.Set;

public class SelectedItems {
    private static volatile SelectedItems instance;

    public static synchronized SelectedItems getInstance() {
        if (instance == null) {
            instance = new SelectedItems();
        }

        return instance;
    }

    private final Set<String> selected = new HashSet<>();

    public synchronized boolean select(String productId) {
        // Returns false when the id is already selected, as Set.add does for duplicates.
        return selected.add(productId);
    }

    public synchronized boolean isAnyTypeSelected() {
        // True when either id taken from ProductIds.INAPP_PRODUCT or ProductIds.SUBS_PRODUCT is in
        // the set.
        return selected != null && (selected.contains(ProductIds.INAPP_PRODUCT.getSecond()) ||
                selected.contains(ProductIds.SUBS_PRODUCT.getSecond()));
    }

    public synchronized void clearSelection() {
        selected.clear();
    }

    public synchronized boolean deselect(String productId) {
        return selected.remove(productId);
    }
}
