/*
 * Decides whether a repository uses Gerrit and which of its remotes is the Gerrit one. detect
 * needs a commit-msg hook and, when the property allows it, checks that the hook text mentions
 * Gerrit Code Review. It then tries a .gitreview file and otherwise falls back to the
 * review.remote setting, a remote on port 29418, or a lone remote. Each instance holds one or more
 * candidate remotes plus a default branch, and findRemoteForBranch narrows the candidates for a
 * branch by the remote it tracks.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Resolves Gerrit {@link Remote}s for {@link CommitRef3}s.
 */
public class GerritRemoteResolver {

	private static final Logger2 LOG = Log.getLogger("norterex.gerrit");
	private static final BooleanProperty hookCheckProp = new GerritHookCheckProp();

	/**
	 * Candidate Gerrit remotes; the constructor asserts at least one, and only port detection can
	 * supply more than one.
	 */
	private final List remotes;
	private final RemoteConfig repository;
	@NotNull
	private final CommitRef3 defaultBranch;

	/**
	 * Heuristically tries to determine the Gerrit {@link Remote}s of a {@link RemoteConfig}.
	 * For more accuracy, configure <code>review.remote</code> explicitly.
	 */
	@Nullable
	public static GerritRemoteResolver detect(@NotNull final GitRepository repository, @NotNull final RemoteConfig repositoryRemotes) throws GitConfigException {
		// Only check if there's a Gerrit commit-hook
		final Path commitHookFile = repository.getHookPath("commit-msg");
		if (commitHookFile == null) {
			LOG.debug("No hook found.");
			return null;
		}

		// With the property off, any commit-msg hook passes this step.
		if (hookCheckProp.getValueSynchronized() && !isGerritHook(commitHookFile)) {
			LOG.debug("Hook found, but not Gerrit hook.");
			return null;
		}

		// Try by .gitreview-file
		final NullablePair foundByGitreview = detectFromGitreview(repository, repositoryRemotes);
		// The first element tells whether .gitreview settled the outcome; true with a null second
		// element means the file exists but no remote matched, and detection stops without trying
		// the port.
		if ((Boolean) foundByGitreview.first) {
			return (GerritRemoteResolver) foundByGitreview.second;
		}

		// Try by port
		return detectByPort(repository, repositoryRemotes);
	}

	private GerritRemoteResolver(@NotNull List remotes, @NotNull RemoteConfig repository, @NotNull CommitRef3 defaultBranch) {
		Assertions.assertTrue(remotes.size() >= 1);
		this.remotes = remotes;
		this.repository = repository;
		this.defaultBranch = defaultBranch;
	}

	/**
	 * Determines the best {@link Remote} for a {@link CommitRef3}.
	 */
	@Nullable
	public Remote findRemoteForBranch(@NotNull CommitRef3 branch) {
		// A single candidate is returned even when the branch tracks a different remote.
		if (remotes.size() == 1) {
			return (Remote) remotes.getFirst();
		}

		final RefLink branchLink;
		final Remote trackedRemote;
		branchLink = repository.findBranch(branch);
		trackedRemote = branchLink != null ? branchLink.getRemote() : null;

		final Set generalRemotes = new HashSet();
		final Set trackedRemotes = new HashSet();
		for (final Iterator i = remotes.iterator(); i.hasNext(); ) {
			final Remote rem = (Remote) i.next();
			generalRemotes.add(rem);
			// Matches by ref name, so the tracked remote counts even when it is a different object
			// from the candidate.
			if (trackedRemote != null && trackedRemote.asRefName().equals(rem.asRefName())) {
				trackedRemotes.add(rem);
			}
		}

		// Exactly one tracked match wins; otherwise the general rule below decides.
		if (trackedRemotes.size() >= 1) {
			if (trackedRemotes.size() < 2) {
				final Remote remote = (Remote) trackedRemotes.iterator().next();
				LOG.debug("Determined unique tracked Gerrit remote " + remote.toText() + ".");
				return remote;
			} else {
				LOG.debug("Could not determine unique tracked Gerrit remote.");
			}
		}

		// With two or more distinct candidates and no unique tracked match, no remote is chosen,
		// so a branch tracking none of several candidates gets null.
		if (generalRemotes.size() >= 2) {
			LOG.debug("Could not determine unique general Gerrit remote.");
			return null;
		} else {
			final Remote remote = (Remote) generalRemotes.iterator().next();
			LOG.debug("Determined unique general Gerrit remote " + remote.toText() + ".");
			return remote;
		}
	}

	/**
	 * Returns the default branch which is pushed to if only the Gerrit topic is specified.
	 * Mostly defaults to "master".
	 */
	@NotNull
	public CommitRef3 getDefaultBranch() {
		return defaultBranch;
	}

	@Nullable
	private static GerritRemoteResolver detectByPort(@NotNull GitRepository repository, @NotNull RemoteConfig repositoryRemotes) {
		final List found;

		found = new ArrayList();
		// A configured review.remote overrides port detection and yields a one-remote resolver
		// whose default branch is master.
		final Remote reviewRemote = findReviewRemote(repository.getConfig(), repositoryRemotes);
		if (reviewRemote != null) {
			return new GerritRemoteResolver(List.of(reviewRemote), repositoryRemotes, masterBranch());
		}

		final List remotes = repositoryRemotes.getRemotes();
		for (final Iterator i = remotes.iterator(); i.hasNext(); ) {
			final Remote remote = (Remote) i.next();

			final ResourceUri fetchUrl = remote.getFetchUrl();
			if (fetchUrl == null) {
				continue;
			}

			final String host = fetchUrl.getHost(false);
			// The host string here includes the port, as the ":29418" suffix test shows.
			if (host != null && host.endsWith(":29418")) {
				LOG.debug("Gerrit remote '" + remote.getRemoteName() + "' detected by port.");
				found.add(remote);
			}
		}

		// With no port match, a repository that has just one remote treats that remote as Gerrit.
		if (found.isEmpty() && remotes.size() == 1) {
			// Only remote -- assume it's Gerrit
			final Remote remote = (Remote) remotes.getFirst();
			found.add(remote);
			LOG.debug("Gerrit remote '" + remote.getRemoteName() + "' detected as unique remote.");
		}

		if (found.isEmpty()) {
			LOG.debug("Could not determine any Gerrit remote.");
			return null;
		}

		LOG.debug("Determined " + found + " Gerrit remotes.");
		return new GerritRemoteResolver(found, repositoryRemotes, masterBranch());
	}

	@NotNull
	private static NullablePair detectFromGitreview(@NotNull GitRepository repository, @NotNull RemoteConfig repositoryRemotes) throws GitConfigException {
		final Path workingTree = repository.getWorkTree();
		if (workingTree == null) {
			LOG.debug("No working tree.");
			return new NullablePair(false, null);
		}

		final Path reviewFile = workingTree.resolve(".gitreview");
		if (!Files.isRegularFile(reviewFile)) {
			LOG.debug("No .gitreview file found.");
			return new NullablePair(false, null);
		}

		final String host;
		final int port;
		final String project;
		final String defaultBranchName;
		try (InputStream in = Files.newInputStream(reviewFile)) {
			final Config config = StreamConfig.fromStream(in, "gitreview");
			host = config.getValue("gerrit", null, "host");
			// A missing port becomes -1, so hostWithPort ends with ":-1" and only the host-only
			// match below can succeed.
			port = config.getInt("gerrit", null, "port", -1);
			project = config.getValue("gerrit", null, "project");
			defaultBranchName = config.getValue("gerrit", null, "defaultbranch");
		} catch (IOException e) {
			throw new GitConfigException(e);
		}

		if (host == null || project == null) {
			LOG.debug(".gitreview file is missing host, port or project.");
			return new NullablePair(true, null);
		}

		final Remote remote;
		// review.remote overrides the host matching, but the default branch is still taken from
		// .gitreview.
		final Remote reviewRemote = findReviewRemote(repository.getConfig(), repositoryRemotes);
		if (reviewRemote != null) {
			remote = reviewRemote;
		} else {
			final String hostWithPort = host + ":" + port;
			final FsPath projectPath = FsPath.fromPath(project);

			final List remotes = repositoryRemotes.getRemotes();
			Remote remoteWithExactHost = null;
			Remote remoteWithSameHost = null;
			for (final Iterator i = remotes.iterator(); i.hasNext(); ) {
				final Remote candidate = (Remote) i.next();

				final ResourceUri fetchUrl = candidate.getFetchUrl();
				final FsPath relativePath = fetchUrl != null ? fetchUrl.getRelativePath() : null;
				if (relativePath == null) {
					continue;
				}

				// A candidate qualifies only when the path PathConverter derives from its URL path
				// and the project path equals the whole project path.
				final FsPath converted = PathConverter.commonTrailingAncestor(relativePath, projectPath);
				if (!Objects.equals(converted, projectPath)) {
					continue;
				}

				// An exact host-and-port match is preferred over a host-only match, and a second
				// match in either tier counts as ambiguous and ends detection with no resolver.
				if (Objects.equals(fetchUrl.getHost(false), hostWithPort)) {
					if (remoteWithExactHost != null) {
						LOG.debug("Ambiguous remotes for .gitreview file.");
						return new NullablePair(true, null);
					}

					remoteWithExactHost = candidate;
				} else if (Objects.equals(fetchUrl.getHost(true), host)) {
					if (remoteWithSameHost != null) {
						LOG.debug("Ambiguous remotes for .gitreview file.");
						return new NullablePair(true, null);
					}

					remoteWithSameHost = candidate;
				}
			}

			if (remoteWithExactHost != null) {
				remote = remoteWithExactHost;
			} else {
				if (remoteWithSameHost == null) {
					LOG.debug("For .gitreview, no matching remote is found.");
					return new NullablePair(true, null);
				}

				remote = remoteWithSameHost;
			}
		}

		LOG.debug("Gerrit remote '" + remote.getRemoteName() + "' detected, as configured by .gitreview.");

		final CommitRef3 defaultBranch;
		// The .gitreview defaultbranch entry is used when present, otherwise master.
		if (defaultBranchName != null) {
			defaultBranch = CommitRef3.branchRef(defaultBranchName);
		} else {
			defaultBranch = masterBranch();
		}

		return new NullablePair(true, new GerritRemoteResolver(List.of(remote), repositoryRemotes, defaultBranch));
	}

	@Nullable
	private static Remote findReviewRemote(@NotNull Config config, @NotNull RemoteConfig repositoryRemotes) {
		// The configured name must equal a remote name exactly; the first remote with that name is
		// used.
		final String remoteName = config.getValue("review", null, "remote");
		final List remotes = repositoryRemotes.getRemotes();

		if (remoteName == null) {
			LOG.debug("No review-remote configured.");
			return null;
		}

		for (final Iterator i = remotes.iterator(); i.hasNext(); ) {
			final Remote remote = (Remote) i.next();
			if (remote.getRemoteName().equals(remoteName)) {
				LOG.debug("Gerrit remote '" + remote.getRemoteName() + "' detected, as configured by review.remote.");
				return remote;
			}
		}

		LOG.debug("Review-remote configured, but not found.");
		return null;
	}

	@NotNull
	private static CommitRef3 masterBranch() {
		final CommitRef3 branch = CommitRef3.branchRef("master");
		return branch;
	}

	/**
	 * Reads the hook line by line and looks for "gerrit code review" in any letter case; a read
	 * error is logged and counts as not a Gerrit hook.
	 */
	private static boolean isGerritHook(Path commitHookFile) {
		try (BufferedReader reader = PathUtils.openReader(commitHookFile, true)) {
			String line = reader.readLine();
			while (line != null) {
				if (line.toLowerCase().contains("gerrit code review")) {
					return true;
				}
				line = reader.readLine();
			}
		} catch (IOException ex) {
			LOG.warn(ex.getMessage());
		}
		return false;
	}

}
