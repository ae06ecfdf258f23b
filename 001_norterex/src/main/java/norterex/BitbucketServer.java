package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The base URL is always bitbucket.org (or the host that the system property "bitbucket.url" names,
 * e.g. a local stand-in), whatever the label or URL scheme given.
 */
public final class BitbucketServer {
	private final ResourceUri baseUrl;
	private final String label;
	private final UrlScheme settings;

	public static BitbucketServer create(@Nullable String label, UrlScheme info) {
		return new BitbucketServer(label, info);
	}

	/**
	 * A null label is allowed; the scheme is kept as given.
	 */
	private BitbucketServer(@Nullable final String label, @NotNull final UrlScheme info) {
		this.baseUrl = ResourceUri.parse(siteUrl());
		this.label = label;
		this.settings = info;
	}

	@NotNull
	static String siteUrl() {
		return SystemProperties.getString("bitbucket.url", "https://bitbucket.org");
	}

	@NotNull
	public ResourceUri getBaseUrl() {
		return baseUrl;
	}

	@NotNull
	public ResourceUri getApiUrl() {
		// Yields the base URL with the path "api" appended.
		return ResourceUri.append(baseUrl, FsPath.fromPath("api"));
	}

	@Nullable
	public String getLabel() {
		return label;
	}

	@NotNull
	public UrlScheme getUrlScheme() {
		return settings;
	}

}
