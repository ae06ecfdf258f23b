package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The license details that go into a support request.
 */
public final class LicenseInfo {
	@NotNull
	final String count;
	@NotNull
	final String supportUntil;
	@NotNull
	final String email;
	@NotNull
	final String id;

	/**
	 * All four values are kept as text, the count and the support end included, as they go into
	 * the request.
	 */
	public LicenseInfo(@NotNull String count, @NotNull String supportUntil, @NotNull String email, @NotNull String id) {
		this.count = count;
		this.supportUntil = supportUntil;
		this.email = email;
		this.id = id;
	}
}
