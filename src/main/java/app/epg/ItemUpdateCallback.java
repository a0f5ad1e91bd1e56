package app.epg;

/**
 * Met à jour la sélection uniquement si l'adaptateur est toujours sur la même
 * requête (identifiant et compteur inchangés).
 */
public final class ItemUpdateCallback implements ItemReadyCallback {
    public ItemUpdateCallback(GroupedSectionAdapter adapter, long savedRequestId, int savedRequestCounter, int position) {
        this.target = adapter;
        this.token = savedRequestId;
        this.expectedIndex = savedRequestCounter;
        this.position = position;
    }

    @Override
    public void onItemReady(SectionViewHolder vh) {
        // Drops stale callbacks. If another request started after this one (the id or the counter
        // changed), the selection is not applied.
        if (target.lastRequestedId == token && target.requestCounter == expectedIndex) {
            vh.applySelection(position, expectedIndex);
        }
    }
    public final GroupedSectionAdapter target;
    public final long token;
    public final int expectedIndex;
    public final int position;
}
