/*
 * Supplies DiffUtil's identity, content and payload checks for several list types from one class.
 * The kind is set at construction and switched on in each method. areItemsTheSame matches items by
 * id, areContentsTheSame compares the shown fields, and getChangePayload returns
 * "PAYLOAD_PROGRESS_UPDATE" for channel-history rows and favorite entries whose only change is
 * progress. DiffUtil asks for contents only for pairs whose items match, and for a payload only
 * when the contents differ. The casts assume every item in a list matches the kind.
 */
package app.epg;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;

import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EPGEntity;
import com.albevo.wave_iptv.entity.GroupEntity;

import java.time.LocalDate;
import java.util.Objects;

/**
 * DiffUtil callback shared by several lists; {@code kind} selects the item type.
 * Any other kind compares {@link ProgramSlot} items.
 */
public final class ItemDiffCallback extends DiffUtil.ItemCallback {

    /**
     * Kinds 0 to 5 are named here. Any other value, such as 6, falls to the default branches,
     * which compare EpgItem values.
     */
    public static final int CHAINE_TV           = 1;
    public static final int GROUP               = 4;
    public static final int EPG_ENTRY           = 5;
    public static final int CHANNEL_ROW         = 0;
    public static final int LOCAL_DATE          = 2;
    public static final int COUNT_PROVIDER      = 3;

    public final int kind;

    public ItemDiffCallback(int kind) {
        super();
        this.kind = kind;
    }

    @Override
    public boolean areItemsTheSame(Object oldItem, Object newItem) {
        switch (kind) {

            case CHAINE_TV: {
                ChaineTVEntity o = (ChaineTVEntity) oldItem;
                ChaineTVEntity n = (ChaineTVEntity) newItem;
                return o.id == n.id;
            }

            case GROUP: {
                GroupEntity o = (GroupEntity) oldItem;
                GroupEntity n = (GroupEntity) newItem;
                return o.getId() == n.getId();
            }

            case EPG_ENTRY: {
                EPGEntity o = (EPGEntity) oldItem;
                EPGEntity n = (EPGEntity) newItem;
                return o.id == n.id;
            }

            case CHANNEL_ROW: {
                RowItem oldRow = (RowItem) oldItem;
                RowItem newRow = (RowItem) newItem;
                // The view types must match first. Then an empty entry matches only another empty
                // entry, and two channel rows match by inner channel id. Any other pair is treated
                // as different items.
                if (oldRow.getViewType() != newRow.getViewType()) return false;
                if (oldRow instanceof EmptyListEntry) return newRow instanceof EmptyListEntry;
                if (oldRow instanceof ChannelRow && newRow instanceof ChannelRow) {
                    ChannelHistoryItem o = ((ChannelRow) oldRow).channel;
                    ChannelHistoryItem n = ((ChannelRow) newRow).channel;
                    // A null item or channel on either side makes the rows different items, so
                    // DiffUtil treats the pair as a removal plus an insertion.
                    return o != null && n != null
                            && o.channel != null && n.channel != null
                            && o.channel.id == n.channel.id;
                }
                return false;
            }

            case LOCAL_DATE: {
                LocalDate date1 = (LocalDate) oldItem;
                LocalDate date2 = (LocalDate) newItem;
                return date1.equals(date2);
            }

            case COUNT_PROVIDER: {
                CountProvider od = (CountProvider) oldItem;
                CountProvider nd = (CountProvider) newItem;
                // A different getCount means different items, whatever their contents.
                if (od.getCount() != nd.getCount()) return false;
                if (od instanceof EmptyMarker) return nd instanceof EmptyMarker;
                if (od instanceof ChannelItemKey && nd instanceof ChannelItemKey) {
                    FavoriteChannelItem o = ((ChannelItemKey) od).entry;
                    FavoriteChannelItem n = ((ChannelItemKey) nd).entry;
                    // A favorite entry without a channel never matches, not even against itself.
                    return o.channel != null && n.channel != null && o.channel.id == n.channel.id;
                }
                return false;
            }

            default: {
                EpgItem o = (EpgItem) oldItem;
                EpgItem n = (EpgItem) newItem;
                // id is compared with equals, so an EpgItem must have a non-null id.
                return o.id.equals(n.id);
            }
        }
    }

    @Override
    public boolean areContentsTheSame(Object oldItem, Object newItem) {
        switch (kind) {

            case CHAINE_TV: {
                ChaineTVEntity o = (ChaineTVEntity) oldItem;
                ChaineTVEntity n = (ChaineTVEntity) newItem;
                String oName = o.getDisplayName();
                String nName = n.getDisplayName();
                // Both the name and tvgName comparisons treat null as equal to null. A change in
                // either one means the row is bound again.
                boolean sameName = oName != null ? oName.equals(nName) : nName == null;
                boolean sameTvg  = o.tvgName == null ? n.tvgName == null : o.tvgName.equals(n.tvgName);
                return sameName && sameTvg;
            }

            case GROUP: {
                GroupEntity o = (GroupEntity) oldItem;
                GroupEntity n = (GroupEntity) newItem;
                // A custom name takes precedence over the original name. A rename, a new order or
                // a visibility toggle counts as changed content. The name used on the old side
                // must be non-null, or equals throws.
                String oName = o.getCustomName() != null ? o.getCustomName() : o.getOriginalName();
                String nName = n.getCustomName() != null ? n.getCustomName() : n.getOriginalName();
                return oName.equals(nName) && o.getOrder() == n.getOrder() && o.isVisible() == n.isVisible();
            }

            case EPG_ENTRY: {
                EPGEntity o = (EPGEntity) oldItem;
                EPGEntity n = (EPGEntity) newItem;
                boolean sameTitle = o.title     != null ? o.title.equals(n.title)         : n.title == null;
                boolean sameStart = o.startTime != null ? o.startTime.equals(n.startTime) : n.startTime == null;
                boolean sameStop  = o.stopTime  != null ? o.stopTime.equals(n.stopTime)   : n.stopTime == null;
                return sameTitle && sameStart && sameStop;
            }

            case CHANNEL_ROW: {
                RowItem oldRow = (RowItem) oldItem;
                RowItem newRow = (RowItem) newItem;
                // The programme title, time window and progress are compared here; a change in
                // progress alone is turned into a payload by getChangePayload.
                if (oldRow instanceof ChannelRow && newRow instanceof ChannelRow) {
                    ChannelHistoryItem o = ((ChannelRow) oldRow).channel;
                    ChannelHistoryItem n = ((ChannelRow) newRow).channel;
                    return o != null && n != null
                            && Objects.equals(o.programTitle, n.programTitle)
                            && o.startMs == n.startMs && o.endMs == n.endMs
                            && o.progress == n.progress;
                }
                // A channel row against an empty entry, or any other mixed pair, counts as changed
                // content.
                if (oldRow instanceof EmptyListEntry) return newRow instanceof EmptyListEntry;
                return false;
            }

            case LOCAL_DATE:
                return oldItem.equals(newItem);

            case COUNT_PROVIDER: {
                CountProvider od = (CountProvider) oldItem;
                CountProvider nd = (CountProvider) newItem;
                if (od instanceof EmptyMarker) return nd instanceof EmptyMarker;
                if (od instanceof ChannelItemKey && nd instanceof ChannelItemKey) {
                    FavoriteChannelItem o = ((ChannelItemKey) od).entry;
                    FavoriteChannelItem n = ((ChannelItemKey) nd).entry;
                    // For favorite entries, the result depends entirely on
                    // FavoriteChannelItem.equals.
                    return o.equals(n);
                }
                return false;
            }

            default: {
                EpgItem o = (EpgItem) oldItem;
                EpgItem n = (EpgItem) newItem;
                return o.equals(n);
            }
        }
    }

    @Nullable
    @Override
    public Object getChangePayload(Object oldItem, Object newItem) {
        switch (kind) {

            case CHANNEL_ROW: {
                // Same programme, only the progress changed
                RowItem oldRow = (RowItem) oldItem;
                RowItem newRow = (RowItem) newItem;
                if (oldRow instanceof ChannelRow && newRow instanceof ChannelRow) {
                    ChannelHistoryItem o = ((ChannelRow) oldRow).channel;
                    ChannelHistoryItem n = ((ChannelRow) newRow).channel;
                    // Example: the same title, start and end with progress going from 40 to 55
                    // returns the payload. If the title also changed, this returns null and the
                    // row is fully rebound.
                    if (o != null && n != null
                            && Objects.equals(o.programTitle, n.programTitle)
                            && o.startMs == n.startMs
                            && o.endMs   == n.endMs
                            && o.progress != n.progress) {
                        return "PAYLOAD_PROGRESS_UPDATE";
                    }
                }
                return null;
            }

            case COUNT_PROVIDER: {
                // Same channel and programme, only the progress changed
                CountProvider od = (CountProvider) oldItem;
                CountProvider nd = (CountProvider) newItem;
                if (od instanceof ChannelItemKey && nd instanceof ChannelItemKey) {
                    FavoriteChannelItem o = ((ChannelItemKey) od).entry;
                    FavoriteChannelItem n = ((ChannelItemKey) nd).entry;
                    // This pair already passed areItemsTheSame, which required both channels to be
                    // non-null, so channel.id is read without a check.
                    if (o.channel.id == n.channel.id
                            && Objects.equals(o.channelName, n.channelName)
                            && o.startTime == n.startTime
                            && o.endTime == n.endTime
                            && o.progressPercent != n.progressPercent) {
                        return "PAYLOAD_PROGRESS_UPDATE";
                    }
                }
                return null;
            }

            default:
                // The base ItemCallback returns null, so every other kind always gets a full
                // rebind.
                return super.getChangePayload(oldItem, newItem);
        }
    }
}
