package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * The answer of a parent URL lookup: present when the hosting server was asked successfully, and
 * then the URL of the parent repository, or null when the repository has no parent.
 */
public final class ParentUrlResult {
	@Nullable
	private final ResourceUri url;
	private final boolean present;

	public ParentUrlResult(@Nullable ResourceUri url, boolean present) {
		// Takes both values as given; a null url with present false only means the server could
		// not be asked.
		this.url = url;
		this.present = present;
	}

	@Nullable
	public ResourceUri getUrl() {
		return url;
	}

	public boolean isPresent() {
		return present;
	}
}
