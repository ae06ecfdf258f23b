/*
 * Groups what a provider connection needs: the repository location, target site, remote
 * credentials and an optional close callback that may be null. Each field is assigned once in the
 * constructor.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ProviderSettings {

	@NotNull
	public final GitHubRepository location;
	@Nullable
	public final Runnable onClose;
	@NotNull
	public final GitHubSite target;
	@NotNull
	public final Remote credentials;

	public ProviderSettings(@NotNull final GitHubRepository location, @NotNull final GitHubSite target, @NotNull final Remote credentials, @Nullable final Runnable onClose) {
		this.target = target;
		this.credentials = credentials;
		this.location = location;
		this.onClose = onClose;
	}
}
