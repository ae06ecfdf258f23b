package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * An announcement channel the user can subscribe to, with the labels of its two notification
 * actions.
 */
public final class Channel {
	@NotNull
	private final String id;
	@NotNull
	private final String displayName;
	@NotNull
	private final String openBrowserLabel;
	@NotNull
	private final String dismissLabel;

	/**
	 * No equals is defined, so channels compare by identity and ChannelSet.append treats only the
	 * same instance as contained.
	 */
	public Channel(@NotNull String id, @NotNull String displayName, @NotNull String openBrowserLabel, @NotNull String dismissLabel) {
		this.id = id;
		this.displayName = displayName;
		this.openBrowserLabel = openBrowserLabel;
		this.dismissLabel = dismissLabel;
	}

	@NotNull
	public String getId() {
		return id;
	}

	@NotNull
	public String getDisplayName() {
		return displayName;
	}

	@NotNull
	public String getOpenBrowserLabel() {
		return openBrowserLabel;
	}

	@NotNull
	public String getDismissLabel() {
		return dismissLabel;
	}
}
