package app.epg;

import com.albevo.wave_iptv.ChaineTVEntity;

import java.util.concurrent.Callable;

/**
 * Both modes run the same DAO lookup of the channel's row (stream id, playlist, user) and return its result.
 */
public final class ChannelUrlCallable implements Callable {
	public final int mode;
	public final EpgLoader owner;
	public final ChaineTVEntity channel;

	public ChannelUrlCallable(EpgLoader owner, ChaineTVEntity channel, int mode) {
		this.mode = mode;
		this.owner = owner;
		this.channel = channel;
	}

	@Override
	public final Object call() {
		switch (mode) {
			case 0 -> {
				return owner.database.getChaineTvDao().findFirstById(channel.id, channel.epochEnd, channel.epochStart);
			}
			default -> {
				return owner.database.getChaineTvDao().findFirstById(channel.id, channel.epochEnd, channel.epochStart);
			}
		}
	}
}
