/*
 * An immutable choice entry for one GitLab project on a site, carrying its repository URL, an
 * optional parent project and an optional CommitRef3.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SiteProject implements RepositoryChoice {
	private final GitLabProjectId project;
	private final ResourceUri url;
	private final GitLabProjectId parent;
	private final CommitRef3 credentials;
	private final int siteId;

	/**
	 * siteId is stored as given, and parent and credentials may be null.
	 */
	public SiteProject(@NotNull GitLabProjectId project, int siteId, @NotNull ResourceUri url, @Nullable GitLabProjectId parent, @Nullable CommitRef3 credentials) {
		this.siteId = siteId;
		this.project = project;
		this.url = url;
		this.parent = parent;
		this.credentials = credentials;
	}

	@Override
	public String toString() {
		return project.toString();
	}

	@Override
	public @NotNull ResourceUri getRepository() {
		return url;
	}

	@Override
	public @NotNull String getLabel() {
		// The label is the project's namespace, because GitLabProjectId.getHost returns
		// getNamespace; the description is the project's display name.
		return project.getHost();
	}

	@Override
	public @NotNull String getDescription() {
		return project.getDisplayName();
	}

	public @NotNull GitLabProjectId getProject() {
		return project;
	}

	public int getSiteId() {
		return siteId;
	}

	public @Nullable GitLabProjectId getParentProject() {
		return parent;
	}

	public @Nullable CommitRef3 getCredentials() {
		return credentials;
	}
}
