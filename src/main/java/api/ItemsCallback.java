package api;

import java.util.ArrayList;

/**
 * Interface pour les callbacks de chargement d'items
 */
public interface ItemsCallback {
    /**
     * Receives one loaded page of items along with the paging position.
     */
    void onItemsLoaded(ArrayList<Object> items, int currentPage, int totalPages);
}
