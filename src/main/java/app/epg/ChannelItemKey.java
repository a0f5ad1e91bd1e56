/*
 * Wraps a FavoriteChannelItem as a list key that counts as one item and is identified by its
 * channel id.
 */
package app.epg;

public final class ChannelItemKey extends CountProvider {
        public final FavoriteChannelItem entry;

        public ChannelItemKey(FavoriteChannelItem entry) {
            this.entry = entry;
        }

        @Override public final int getCount() {
            return 1;
        }

        /**
         * Keys are equal only when both carry a non-null entry and channel with the same id;
         * hashCode hashes that id, or returns 0 when it is missing, so equal keys share a hash.
         */
        @Override public final boolean equals(Object o) {
            if (!(o instanceof ChannelItemKey)) return false;
            ChannelItemKey that = (ChannelItemKey) o;
            if (entry != null && that.entry != null
                    && entry.channel != null && that.entry.channel != null) {
                return entry.channel.id == that.entry.channel.id;
            }
            return false;
        }

        @Override public final int hashCode() {
            return entry != null && entry.channel != null
                    ? Long.hashCode(entry.channel.id) : 0;
        }
    }
