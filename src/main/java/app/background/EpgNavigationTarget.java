/*
 * Value object naming the channel, group and playlist to navigate to in the EPG. equals, hashCode
 * and toString are all derived from these three fields.
 */
package app.background;

public final class EpgNavigationTarget {

        public final int targetChannelId;

        public final long targetGroupId;

        public final long targetPlaylistId;

        public EpgNavigationTarget(int targetChannelId, long targetGroupId, long targetPlaylistId) {
            this.targetChannelId = targetChannelId;
            this.targetGroupId = targetGroupId;
            this.targetPlaylistId = targetPlaylistId;
        }

        @Override
        public final boolean equals(Object obj) {
            EpgNavigationTarget other;
            if (this == obj) return Boolean.TRUE;
            if (!(obj instanceof EpgNavigationTarget)) return Boolean.FALSE;
            other = (EpgNavigationTarget)obj;
            if (this.targetChannelId != other.targetChannelId) return Boolean.FALSE;
            if (this.targetGroupId != other.targetGroupId) return Boolean.FALSE;
            if (this.targetPlaylistId != other.targetPlaylistId) return Boolean.FALSE;
            return Boolean.TRUE;
        }

        @Override
        public final int hashCode() {
            Integer channelHash =  Integer.hashCode(this.targetChannelId);

            int i = channelHash.intValue();
             i = kotlin.collections.StringHashHelpers.hashStep(i *  31, 31,  this.targetGroupId);

            long l =  this.targetPlaylistId;
            int playlistHash = Long.hashCode(l);
            return  i + playlistHash;
        }

        @Override
        public final String toString() {
            return "EpgNavigationTarget(targetChannelId=" +
                targetChannelId +
                ", targetGroupId=" +
                targetGroupId +
                ", targetPlaylistId=" +
                targetPlaylistId +
                ")";


        }

}
