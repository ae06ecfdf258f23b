package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Ordered, unmodifiable list of announcement channels.
 */
public final class ChannelSet {
	@NotNull
	private final List<Channel> channels;

	public ChannelSet(@NotNull List<Channel> channels) {
		// List.copyOf copies and rejects null elements, so later edits to the argument do not show
		// and a null channel throws.
		this.channels = List.copyOf(channels);
	}

	@NotNull
	public List<Channel> getChannels() {
		return channels;
	}

	public boolean hasChannels() {
		return !channels.isEmpty();
	}

	@Nullable
	public Channel findChannel(@NotNull String id) {
		// Linear scan; if ids repeat, the first channel in list order wins.
		for (Channel channel : channels) {
			if (channel.getId().equals(id)) {
				return channel;
			}
		}
		return null;
	}

	/**
	 * Returns this set with the channel added at the end, unless it is already contained.
	 */
	@NotNull
	public ChannelSet append(@NotNull Channel channel) {
		// contains relies on Channel identity, so a different instance with the same id is still
		// appended.
		if (channels.contains(channel)) {
			return this;
		}
		List<Channel> result = new ArrayList<>(channels);
		result.add(channel);
		return new ChannelSet(result);
	}
}
