/*
 * Callback interface taking a SectionViewHolder through onItemReady.
 */
package app.epg;

public interface ItemReadyCallback {
        void onItemReady(SectionViewHolder sectionViewHolder);
    }
