/*
 * Identifies a GitLab project by its relative path, whose parent path serves as the namespace and
 * host.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class GitLabProjectId extends RepositoryId {
	private final FsPath path;

	public GitLabProjectId(@NotNull FsPath path) {
		super(path.copy(), true);
		// A path with no segments is rejected, so every id has at least one segment.
		if (path.getSegments().length == 0) {
			throw new LocalizedException("path.getSegments().length", path.getPathString());
		}
		this.path = path.copy();
	}

	@Override
	public @NotNull String getDisplayName() {
		return path.getName();
	}

	@Override
	public String getHost() {
		return getNamespace();
	}

	@Override
	public String getOwner() {
		return path.toRelativeString();
	}

	@Override
	public String getName() {
		return path.toRelativeString();
	}

	public FsPath toEscapedPath() {
		// Every slash is escaped, so "group/app" becomes "group%2fapp", a single path segment.
		return FsPath.fromPath(path.toRelativeString().replace("/", "%2f"));
	}

	public @NotNull String getNamespace() {
		return path.requireParent().toRelativeString();
	}
}
