package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One issue link (bugtraq) entry: the URL template with its %BUGID% placeholder and the regular
 * expressions that find the issue ids in a message. For linkifying it is a group with one link
 * pattern.
 */
public final class ProjectTemplate {
	@NotNull
	private final String url;
	@Nullable
	private final String linkText;
	/**
	 * Untyped list; null means the entry applies to all projects.
	 */
	@Nullable
	private final List projects;
	@NotNull
	private final List entries;

	/**
	 * The id regex finds the issue id; the optional link regex narrows the text down to the part
	 * which becomes the link and the optional filter regex to the part which is searched at all.
	 */
	public ProjectTemplate(@NotNull String url, @NotNull String idRegex, @Nullable String linkRegex, @Nullable String filterRegex, @Nullable String linkText, @Nullable List projects) throws WrappedIOException {
		this.url = url;
		this.linkText = linkText;
		this.projects = projects;
		// Always exactly one link pattern per template, in an immutable list; a failure building
		// the matcher fails the constructor.
		this.entries = List.of(new LinkPattern(url, RegexRangeMatcher.create(idRegex, linkRegex, filterRegex), linkText));
	}

	@NotNull
	public String getTemplate() {
		return url;
	}

	/**
	 * The projects the entry is restricted to; null for all.
	 */
	@Nullable
	public List getProjects() {
		return projects;
	}

	@NotNull
	public List getEntries() {
		return entries;
	}
}
