/*
 * Fixed set of URL scheme constants whose toString gives the scheme text. fromUrl sorts a
 * repository URL into one of three of them.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class UrlScheme {
	public final static UrlScheme HTTPS = new UrlScheme("https");
	public final static UrlScheme HTTP = new UrlScheme("http");
	public final static UrlScheme SSH = new UrlScheme("ssh");
	public final static UrlScheme GIT = new UrlScheme("git");

	private final String value;

	private UrlScheme(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}

	@NotNull
	public static UrlScheme fromUrl(ResourceUri url) {
		// "http" and "https" both map to HTTPS and "git" maps to GIT; any other scheme, including
		// null, maps to SSH.
		final String protocol = url.getScheme();
		if ("http".equals(protocol) || "https".equals(protocol))
			return HTTPS;
		if ("git".equals(protocol))
			return GIT;
		return SSH;
	}
}
