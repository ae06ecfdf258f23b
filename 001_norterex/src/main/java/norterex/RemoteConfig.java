/*
 * Reads a repository's Git remote and branch configuration into a snapshot and answers upstream,
 * push-target and server-ref questions from it. Every load overload ends in fromConfig. It builds
 * one Remote per remote subsection and one RefLink per branch subsection, and each RefLink holds
 * the same Remote instance found by name. It also reads push.default, remote.pushDefault and HEAD
 * (kept only when HEAD is a branch). The instance lookups work only on that snapshot, so config
 * changes made later are not seen. The static helpers that write NorteRex-specific keys
 * (norterex-id, norterex-upstream) write to the repository config directly and then reload it.
 */
package norterex;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.StringProperty;
import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RemoteConfig {
	private static final Logger2 log = Log.getLogger("norterex.repository.remoteinfo");

	/** Specifies whether only the first matching target should be pushed to. */
	private static final BooleanProperty pushOnlyToFirstMatchingTarget = new PushOnlyToFirstMatchingTargetProp();

	/**
	 * Comma-separated list of setting names which are ignored for remotes without a remote.xxx.url setting.
	 * Such a remote is skipped if it only has settings from this list.
	 */
	private static final StringProperty ignoredUrllessRemoteNames = new IgnoredUrllessRemoteNamesProp();

	/** The repo HEAD. */
	private final CommitRef3 head;
	/**
	 * Kept in the order returned by getSubsectionNames; the RefLinks in branches refer to these
	 * same instances, which getBranchesOf relies on.
	 */
	private final List<Remote> remotes;
	private final List<RefLink> branches;

	/**
	 * True only when push.default is "current" or "matching"; getPushTargets then falls back to
	 * pushing a ref to the same-named ref when no push refspec matches.
	 */
	private final boolean pushCurrentOrMatching;
	/**
	 * Remote named by remote.pushDefault, or null when that key is unset or names no loaded
	 * remote.
	 */
	private final Remote defaultPushRemote;

	/**
	 * Creates a new empty remote-config object.
	 */
	@NotNull
	public static RemoteConfig empty() {
		// No HEAD, remotes or branches, so every lookup returns null or an empty list, and
		// getPushTargets returns null.
		return new RemoteConfig(null, Collections.emptyList(), Collections.emptyList(), false, null);
	}

	@NotNull
	public static RemoteConfig load(Repository6 repository) throws SourceException, RepositoryException {
		return RemoteConfig.load(repository.getHandle());
	}

	@NotNull
	public static RemoteConfig load(Path repoPath, ConfigContext configContext) throws SourceException, RepositoryException {
		RemoteConfig ret;
		// The repository is opened only to read config and HEAD, and try-with-resources closes it
		// before the result is returned; the result keeps no reference to it.
		try (GitRepository repo = GitRepository.openWithoutAdmin(repoPath, configContext)) {
			ret = RemoteConfig.load(repo);
		}
		return ret;
	}

	/**
	 * Loads the remote-config from the given repository-handle.
	 */
	@NotNull
	public static RemoteConfig load(GitRepository repo) throws SourceException, RepositoryException {
		// RepositoryRefSource lets fromConfig check whether upstream refs exist and read HEAD from
		// the same repository the config came from.
		return RemoteConfig.fromConfig(repo.getConfig(), new RepositoryRefSource(repo));
	}

	/**
	 * Directly loads from the Config + object-sources.
	 */
	@NotNull
	public static RemoteConfig fromConfig(@NotNull Config config, @NotNull RefLookup refsSource) throws SourceException, RepositoryException {
		//
		// Read remotes.

		final Set<String> remoteNames = config.getSubsectionNames("remote");

		// The list keeps config order for getRemotes, and the map gives the name lookup used by
		// branch, pushRemote and pushDefault entries.
		final List<Remote> remotes = new ArrayList<>();
		final Map<String, Remote> remoteByName = new HashMap<>();

		for (final String remoteName : remoteNames) {
			// Get fetch- and push-URLs.

			final String urlString = StringUtils.emptyToNull(config.getValue("remote", remoteName, "url"));
			// A remote with no URL, or an empty one, is kept unless isIgnoredUrllessRemote says
			// all of its settings are in the ignore list; a kept remote gets a null fetch URL.
			if (urlString == null) {
				// A remote without URL is skipped if all of its settings are configured to be ignored.
				if (RemoteConfig.isIgnoredUrllessRemote(remoteName, config)) {
					continue;
				}
			}
			final ResourceUri fetchUrl = urlString != null ? ResourceUri.parse(urlString) : null;
			final ResourceUri pushUrl = RemoteConfig.readRemoteUrl(config, remoteName, "pushurl");

			// Get fetch- and push-specs.

			final String[] fetchStrings = config.getAllValues("remote", remoteName, "fetch", ConfigFormat.legacy);
			final String[] pushStrings = config.getAllValues("remote", remoteName, "push", ConfigFormat.legacy);

			final boolean mirror = config.getBoolean("remote", remoteName, "mirror", false);

			// Get custom properties.

			final String norteRexId = RemoteConfig.getNorteRexId(config, remoteName);
			// Custom keys: the ID may come from either the current or the legacy key name, while
			// the NorteRex upstream is parsed like any other URL.
			final ResourceUri norteRexUpstream = RemoteConfig.readRemoteUrl(config, remoteName, "norterex-upstream");

			// Refspecs starting with "^" are dropped by parseRefSpecs, so the Remote never sees
			// them.
			final Remote remote = new Remote(remoteName, fetchUrl, pushUrl, RemoteConfig.parseRefSpecs(fetchStrings), RemoteConfig.parseRefSpecs(pushStrings), mirror, norteRexId, norteRexUpstream);
			remoteByName.put(remoteName, remote);
			remotes.add(remote);
		}

		//
		// Create branch-links.

		final Set<String> branchNames = config.getSubsectionNames("branch");

		final List<RefLink> branches = new ArrayList<>();

		for (String branchName : branchNames) {
			final CommitRef3 branchShortRef = CommitRef3.branchRef(branchName);

			final String rawRemoteName = config.getValue("branch", branchName, "remote");
			// A branch without branch.<name>.remote is treated as tracking "origin", and it is
			// dropped below if no remote of that name exists.
			final String remoteName = rawRemoteName != null ? rawRemoteName : "origin";

			final Remote remote;
			final boolean forced;
			// "." means the branch tracks a local branch. It gets no Remote and is marked forced,
			// which makes getPushTargets return null for it.
			if (".".equals(remoteName)) {
				remote = null;
				forced = true;
			} else {
				remote = RemoteConfig.findRemoteEntry(remoteName, remoteByName);
				forced = false;
				// The branch is dropped, so findBranch returns null for it. findRemoteEntry has
				// already logged a warning.
				if (remote == null) {
					// Cannot point to a nonexisting remote
					continue;
				}
			}

			final String rawMergeString = config.getValue("branch", branchName, "merge");

			final String pushRemoteName = config.getValue("branch", branchName, "pushRemote");

			final Boolean rebase = Config.parseBoolean(config.getValue("branch", branchName, "rebase"));
			final CommitRef3 upstreamDir = rawMergeString != null ? CommitRef3.fromName(rawMergeString) : null;
			final CommitRef3 upstreamOld = rawMergeString != null ? CommitRef3.fromName(rawMergeString) : null;

			final CommitRef3 upstream;
			// Example: with branch.<name>.merge set, "." turns the merge ref into a local branch
			// ref. Otherwise the merge ref goes through the remote's fetch refspecs, and the first
			// matching spec decides; if none matches, upstream is null.
			if (rawMergeString == null) {
				upstream = upstreamOld;
			} else if (remoteName.equals(".")) {
				upstream = CommitRef3.toBranch(upstreamOld, false);
			} else {
				upstream = RemoteConfig.mapFromRemoteRef(upstreamOld, remote);
			}
			// Set only when the derived upstream is branch-like and resolves to an object in the
			// repository; otherwise null, while the unchecked upstream is still stored.
			CommitRef3 existingUpstream = upstream != null && upstream.isBranchLike() && refsSource.findObjectId(upstream) != null ? upstream : null;
			final RefLink branchLink = new RefLink(branchName, branchShortRef, remote, forced, existingUpstream, upstream, upstreamDir, rebase, RemoteConfig.findRemoteEntry(pushRemoteName, remoteByName));
			branches.add(branchLink);
		}

		//
		// Get push.default.

		final String pushDefault = config.getValue("push", null, "default");
		// Any other value, or no push.default at all, leaves this false.
		final boolean pushCurrentOrMatching = "current".equals(pushDefault) || "matching".equals(pushDefault);

		final String defaultPushRemoteName = config.getValue("remote", null, "pushDefault");
		// A name that matches no loaded remote logs a warning and yields null here, and the same
		// holds for branch.<name>.pushRemote above.
		final Remote defaultPushRemote = RemoteConfig.findRemoteEntry(defaultPushRemoteName, remoteByName);

		final CommitRef3 head = refsSource.getHead();

		// A detached or non-branch HEAD is stored as null, so findBranchRemote then skips the
		// branch lookup.
		return new RemoteConfig(head != null && head.isBranch() ? head : null, remotes, branches, pushCurrentOrMatching, defaultPushRemote);
	}

	/**
	 * Retrieves the upstream-ref for the given branch-ref.
	 */
	@Nullable
	public static CommitRef3 findUpstreamRef(@NotNull CommitRef3 ref, @NotNull RepositoryClient client) throws SourceException, RepositoryException, GitStateException {
		// Reloads the config on every call, so the answer reflects the current config and not a
		// cached snapshot.
		final RemoteConfig remoteConfig = RemoteConfig.load(client.openRepository());
		final RefLink branchLink = remoteConfig.findBranch(ref);
		return branchLink != null ? branchLink.getOldRef() : null;
	}

	/**
	 * Configures (or removes) the tracking-information of the given branch.
	 *
	 * @param ref The ref (branch) which should be configured.
	 * @param upstream The ref to configure the branch to, or null to remove the tracking-information.
	 */
	public static void configureTracking(@NotNull CommitRef3 ref, @Nullable CommitRef3 upstream, @NotNull OutputListener outputListener, @NotNull RepositoryClient client) throws GitException {
		// A null upstream removes the branch's config entries. Otherwise the upstream is first
		// checked against the repository's collected refs.
		if (upstream == null) {
			client.createBranchConfigRemover().delete(ref);
		} else {
			List refs = new ArrayList();
			// The same list is passed twice, so every collected ref ends up in one list that is
			// then searched for the upstream.
			RefList.collectRefs(null, refs, refs, client.openRepository().getHandle());
			if (((List<HeadInfoImpl>) refs).stream().noneMatch(headInfo -> headInfo.getRef().equals(upstream))) {
				outputListener.writeOutput("Could not configure tracking, as '" + upstream.getDisplayName() + "' does not exist.");
			} else {
				client.createSetUpstreamCommand().setUpstream(ref, upstream, outputListener);
			}
		}
	}

	/**
	 * NorteRex-specific: Sets the 'norterex-upstream' for the given remote.
	 */
	public static void setNorteRexUpstream(@NotNull Textual remoteName, @Nullable ResourceUri url, @NotNull GitRepository repo) throws SourceException {
		final WritableConfig config = repo.getConfig();
		// A null URL writes an empty value and does not remove the key; on the next read,
		// readRemoteUrl parses that empty value instead of returning null.
		config.setValue("remote", remoteName.toText(), "norterex-upstream", url != null ? url.toEncodedString(false) : "");
		// Reloads the config so that later reads through this repository see the value just
		// written.
		config.load();
	}

	@Nullable
	public static RemoteId findRemoteId(@NotNull Textual remoteName, @NotNull GitRepository repo) {
		final WritableConfig config = repo.getConfig();
		final RemoteId id = RemoteConfig.readRemoteId(remoteName, config);
		return id;
	}

	/**
	 * NorteRex-specific: Reads or writes a unique ID for the Git remote.
	 */
	@NotNull
	public static RemoteId getOrCreateRemoteId(@NotNull Textual remoteName, @NotNull GitRepository repo, @NotNull Random r) throws SourceException {
		final WritableConfig config = repo.getConfig();
		// An existing ID, under either the current or the legacy key, is returned unchanged, so
		// repeated calls give the same ID.
		final RemoteId existingId = RemoteConfig.readRemoteId(remoteName, config);
		if (existingId != null) {
			return existingId;
		}

		// Collects the IDs of all remotes so that a new ID never matches an existing one.
		final Set<RemoteId> existingIds = new HashSet<>();
		for (final String existingRemoteName : (Set<String>) config.getSubsectionNames("remote")) {
			RemoteId id = RemoteConfig.readRemoteId(new RefName(existingRemoteName), config);
			if (id != null) {
				existingIds.add(id);
			}
		}
		RemoteId newId;
		// Repeats until the 8-hex-character ID (32 bits) is unused. With few remotes a repeat is
		// rare, but the loop ends only when an unused ID is found.
		do {
			final byte[] uuid = new byte[16];
			r.nextBytes(uuid);

			// Turn into v4 uuid.
			uuid[6] &= 0x0f;  /* clear version        */
			uuid[6] |= 0x40;  /* set to version 4     */
			uuid[8] &= 0x3f;  /* clear variant        */
			uuid[8] |= 0x80;  /* set to IETF variant  */

			// nameUUIDFromBytes hashes the 16 random bytes into a name-based UUID, so the version
			// bits set above do not carry into uuidTyped.
			final UUID uuidTyped = UUID.nameUUIDFromBytes(uuid);

			// The UUID's text is hashed with the repository digest, and the first 8 hex characters
			// of that digest become the ID.
			newId = new RemoteId(RemoteConfig.hashToObjectId(uuidTyped.toString().getBytes(StandardCharsets.UTF_8)).toHexString().substring(0, 8));
		} while (existingIds.contains(newId));

		// Only the current key name is written; config.load() then makes the new value visible to
		// later reads.
		RemoteConfig.writeRemoteId(remoteName, newId, config);
		config.load();

		return newId;
	}

	@Nullable
	public static Remote findRemoteByUrl(@NotNull ResourceUri url, @NotNull RemoteConfig remoteConfig) {
		for (final Remote remote : remoteConfig.getRemotes()) {
			// Compares only fetch URLs, so a remote matching by push URL alone is not found; the
			// first match in config order wins.
			if (Objects.equals(remote.getFetchUrl(), url)) {
				return remote;
			}
		}

		return null;
	}

	private RemoteConfig(@Nullable CommitRef3 head, @NotNull List<Remote> remotes, @NotNull List<RefLink> branches, boolean pushCurrentOrMatching, @Nullable Remote defaultPushRemote) {
		this.head = head;
		this.pushCurrentOrMatching = pushCurrentOrMatching;
		this.defaultPushRemote = defaultPushRemote;

		// Copies both lists, so changes the caller later makes to its own lists do not reach this
		// snapshot.
		this.remotes = new ArrayList<>(remotes);
		this.branches = new ArrayList<>(branches);
	}

	@Nullable
	public CommitRef3 getHead() {
		return head;
	}

	public List<Remote> getRemotes() {
		// A read-only view over the internal list; changes to it throw instead of altering the
		// snapshot.
		return Collections.unmodifiableList(remotes);
	}

	@Nullable
	public Remote getOriginRemote() {
		for (final Remote remote : remotes) {
			if ("origin".equals(remote.getRemoteName())) {
				return remote;
			}
		}

		return null;
	}

	@Nullable
	public Remote findRemote(final Textual remoteName) {
		for (final Remote remote : remotes) {
			// Matches on the configured remote name, whereas findRemoteByName compares display
			// names.
			if (remoteName.toText().equals(remote.getRemoteName())) {
				return remote;
			}
		}

		return null;
	}

	@Nullable
	public Remote findRemoteByName(@NotNull String displayName) {
		for (final Remote remote : remotes) {
			if (Objects.equals(displayName, remote.getDisplayName())) {
				return remote;
			}
		}

		return null;
	}

	@Nullable
	public RefLink findBranch(final CommitRef3 target) {
		for (final RefLink branch : branches) {
			// Returns the first RefLink for the target; each branch subsection produces at most
			// one entry.
			if (branch.getTarget().equals(target)) {
				return branch;
			}
		}

		return null;
	}

	public List<RefLink> getBranchesOf(@NotNull Remote remote) {
		final List<RefLink> ret = new ArrayList<>();
		for (final RefLink branch : branches) {
			// Identity comparison: only Remote instances taken from this same snapshot match,
			// never an equal Remote from another load.
			if (branch.getRemote() == remote) {
				ret.add(branch);
			}
		}
		return ret;
	}

	@Nullable
	public CommitRef3 getUpstreamRef(@NotNull CommitRef3 branch) {
		final RefLink branchEntry = findBranch(branch);

		return branchEntry != null ? branchEntry.getOldRef() : null;
	}

	@Nullable
	public Remote findBranchRemote(final boolean fallBackToOrigin) {
		final CommitRef3 head = this.head;

		Remote currentRemote = null;
		// Without a branch HEAD, or when HEAD's branch is "." or unconfigured, this step gives
		// null and only the origin fallback can supply a remote.
		if (head != null) {
			RefLink branchEntry = findBranch(head);
			currentRemote = branchEntry != null ? branchEntry.getRemote() : null;
		}
		if (currentRemote == null && fallBackToOrigin) {
			currentRemote = getOriginRemote();
		}

		return currentRemote;
	}

	/**
	 * Returns the remote-branch to pull from, or null.
	 */
	@Nullable
	public CommitRef3 resolveUpstream(@NotNull CommitRef3 currentHead, @Nullable Textual defaultRemote, final boolean forPush) {
		final RefLink branchEntry = findBranch(currentHead);
		// Remote order: the branch's own remote, then defaultRemote if it is given and found, then
		// "origin". A "." branch has no remote, so it falls back the same way.
		Remote currentRemote = branchEntry != null ? branchEntry.getRemote() : null;
		if (currentRemote == null) {
			if (defaultRemote != null) {
				currentRemote = findRemote(defaultRemote);
			}
			if (currentRemote == null) {
				currentRemote = getOriginRemote();
			}
			if (currentRemote == null) {
				return null;
			}
		}

		// A configured upstream wins. Otherwise the current head is mapped through the chosen
		// remote's fetch refspecs, and that gives null when no spec matches.
		CommitRef3 upstream = branchEntry != null ? branchEntry.getExtraRef() : null;
		if (upstream == null) {
			upstream = RemoteConfig.mapFromRemoteRef(currentHead, currentRemote);
		}

		// For pulls, a branch-like result is then mapped through mapToRemoteRef; for pushes the
		// upstream is returned as found.
		if (upstream != null && !forPush) {
			upstream = RemoteConfig.mapToRemoteRef(currentRemote, upstream);
		}
		return upstream;
	}

	/**
	 * Gets the refs to push the given ref to, together with the remote to push to.
	 *
	 * @param rawPushRemote The remote to use if neither a push remote nor a tracked remote is configured.
	 * @param useRefSpecTargets Whether the targets of the push-refspecs for HEAD should be used, too.
	 * @param pushToSourceBranch Whether the targets are kept as they are instead of being mapped to remote refs.
	 */
	@Nullable
	public Pair getPushTargets(@NotNull CommitRef3 refToPush, @Nullable Textual rawPushRemote, final boolean useRefSpecTargets, boolean pushToSourceBranch) {
		final RefLink branchEntry = this.findBranch(refToPush);
		// Branches tracking "." are never pushed by this logic; the caller gets null, just as when
		// no remote can be found.
		if (branchEntry != null && branchEntry.isForced()) {
			return null;
		}

		Remote pushRemote = branchEntry != null ? branchEntry.getRemoteSource() : null;
		log.debug("Raw push remote: " + (pushRemote != null ? pushRemote.getRemoteName() : "<null>"));

		final Remote trackedRemote = branchEntry != null ? branchEntry.getRemote() : null;

		if (pushRemote == null) {
			pushRemote = this.defaultPushRemote;
			log.debug("Push remote (after applying default): " + (pushRemote != null ? pushRemote.getRemoteName() : "<null>"));
		}

		Remote remoteEntry = null;
		// Remote order: branch pushRemote, then remote.pushDefault, then the tracked remote, then
		// rawPushRemote, then "origin". rawPushRemote is consulted only when none of the first
		// three is set.
		match:
		{
			if (pushRemote != null) {
				remoteEntry = pushRemote;
				break match;
			}
			if (trackedRemote != null) {
				remoteEntry = trackedRemote;
				break match;
			}

			if (rawPushRemote != null) {
				remoteEntry = findRemote(rawPushRemote);
			}
			if (remoteEntry == null) {
				remoteEntry = getOriginRemote();
			}
			if (remoteEntry == null) {
				log.debug("No remote entry");
				return null;
			}
		}
		log.debug("Remote entry: " + remoteEntry.getRemoteName());

		List<CommitRef3> allSpecs = new ArrayList<>();

		List<RefSpecMapping> pushRefSpecs = remoteEntry.getPushRefspecs();
		// Each push refspec is tried on refToPush and, if requested, on HEAD. Example: two specs
		// that both match give two targets, but with the first-match setting on the loop stops
		// after the first target added.
		for (RefSpecMapping spec : pushRefSpecs) {
			CommitRef3 target = spec.mapSourceRef(refToPush);
			if (target != null) {
				allSpecs.add(target);
				if (pushOnlyToFirstMatchingTarget.getValueSynchronized()) {
					break;
				}
			}
			if (useRefSpecTargets) {
				CommitRef3 fallbackTarget = spec.mapSourceRef(CommitRef3.HEAD);
				if (fallbackTarget != null) {
					allSpecs.add(fallbackTarget);
					if (pushOnlyToFirstMatchingTarget.getValueSynchronized()) {
						break;
					}
				}
			}
		}

		log.debug("Raw targets: " + allSpecs);

		// No refspec produced a target. With push.default current or matching the ref itself is
		// pushed; otherwise the branch's configured upstream is used.
		if (allSpecs.isEmpty()) {
			if (this.pushCurrentOrMatching) {
				// With pushToSourceBranch the ref is pushed under its own name; otherwise a
				// branch-like ref is passed through mapToRemoteRef.
				CommitRef3 pushRef = pushToSourceBranch ? refToPush : mapToRemoteRef(remoteEntry, refToPush);

				log.debug("Targets (pushToSameBranchOnRemote): " + pushRef);
				return new Pair(Collections.singletonList(pushRef), remoteEntry);
			}

			// With no branch entry there is nothing to fall back to, so the result is null.
			if (branchEntry == null) {
				log.debug("Targets (branchEntry == null): <null>");
				return null;
			}
			// If the branch has no such ref, allSpecs stays empty and the returned Pair carries an
			// empty target list instead of null.
			final CommitRef3 target = branchEntry.getExtraRef();
			if (target != null) {
				allSpecs.add(target);
			}
		}

		final List<CommitRef3> allTargets;
		// Each target is passed through mapToRemoteRef unless pushToSourceBranch asks to keep
		// targets as produced.
		if (!pushToSourceBranch) {
			allTargets = new ArrayList<>();
			for (final CommitRef3 spec : allSpecs) {
				final CommitRef3 target = mapToRemoteRef(remoteEntry, spec);  // Refs which are not branch-like are kept unchanged.
				allTargets.add(target);
			}
		} else {
			allTargets = allSpecs;
		}

		log.debug("Targets: " + allTargets);

		return new Pair(allTargets, remoteEntry);
	}

	@Nullable
	public Remote getDefaultPushRemote() {
		return this.defaultPushRemote;
	}

	@NotNull
	public CommitRef3 getServerRef(@NotNull CommitRef3 ref) throws GitException {
		// The ref must belong to a remote; its remote part is looked up by the remote's name.
		Remote remote = this.findRemote(ref.requireRemote());
		if (remote == null) {
			throw new GitException("Could not determine remote-entry for '" + ref.getDisplayName() + "'.");
		}

		// Maps in reverse through the fetch refspecs, from destination back to source; it throws
		// when the remote is unknown or no spec's destination matches.
		final CommitRef3 serverRef = RemoteConfig.mapFetchRef(ref, remote);
		if (serverRef == null) {
			throw new GitException("Could not map '" + ref.getDisplayName() + "' to server-ref.");
		}
		return serverRef;
	}

	@Nullable
	private static String getNorteRexId(@NotNull Config config, String remoteName) {
		// The current key takes precedence; the legacy key is read only when the current one is
		// absent.
		final String idString = config.getValue("remote", remoteName, "norterex-id");
		if (idString != null) {
			return idString;
		}
		final String idStringLegacy = config.getValue("remote", remoteName, "norterexID");
		if (idStringLegacy != null) {
			return idStringLegacy;
		}

		return null;
	}

	/**
	 * Maps a 'local'-ref to a 'remote'-ref.
	 * Refs which are not branch-like are returned unchanged.
	 */
	@NotNull
	private static CommitRef3 mapToRemoteRef(@NotNull Remote remote, @NotNull CommitRef3 ref) {
		// Only branch-like refs change; tags and other refs are returned unchanged, so callers can
		// pass any target through.
		if (!ref.isBranchLike()) {
			return ref;
		}

		final CommitRef3 ret = CommitRef3.remoteTrackingRef(remote, ref);
		return ret;
	}

	/**
	 * Maps a ref through the fetch-refspecs of the remote (source to destination).
	 */
	@Nullable
	private static CommitRef3 mapFromRemoteRef(@NotNull CommitRef3 ref, @NotNull Remote remote) {
		// The first fetch refspec whose source side matches wins, so refspec order in config
		// decides between overlapping specs.
		for (final RefSpecMapping spec : (List<RefSpecMapping>) remote.getFetchRefspecs()) {
			final CommitRef3 ret = spec.mapSourceRef(ref);
			if (ret != null) {
				return ret;
			}
		}

		return null;
	}

	/**
	 * Maps a 'remote'-ref to a 'server'-ref.
	 */
	@Nullable
	private static CommitRef3 mapFetchRef(@NotNull CommitRef3 ref, @NotNull Remote remote) {
		// Mirror of mapFromRemoteRef. It matches on each spec's destination side and returns the
		// first hit.
		for (final RefSpecMapping spec : (List<RefSpecMapping>) remote.getFetchRefspecs()) {
			final CommitRef3 ret = spec.mapDestinationRef(ref);
			if (ret != null) {
				return ret;
			}
		}

		return null;
	}

	@Nullable
	private static RemoteId readRemoteId(@NotNull Textual remoteName, @NotNull Config config) {
		final String idString = RemoteConfig.getNorteRexId(config, remoteName.toText());
		return idString != null ? new RemoteId(idString) : null;
	}

	private static void writeRemoteId(@NotNull Textual remoteName, @NotNull RemoteId id, @NotNull WritableConfig config) {
		// Always writes the current key name, never the legacy one.
		config.setValue("remote", remoteName.toText(), "norterex-id", id.toString());
	}

	@SneakyThrows
	private static List<RefSpecMapping> parseRefSpecs(final String[] rawFetchSpecs) {
		final List<RefSpecMapping> ret = new ArrayList<>();
		for (final String rawFetchSpec : rawFetchSpecs) {
			// Entries starting with "^" (Git's negative refspecs) are skipped, so exclusions have
			// no effect on mapping here. @SneakyThrows lets parse failures pass through without a
			// checked exception in the signature.
			if (!rawFetchSpec.startsWith("^")) {
				ret.add(RefSpecMapping.parse(rawFetchSpec));
			}
		}
		return ret;
	}

	@Nullable
	private static Remote findRemoteEntry(@Nullable String name, @NotNull Map<String, Remote> remoteByName) {
		// A missing name is normal, for example an unset pushRemote, so it returns null without
		// logging; only a name that cannot be found is logged.
		if (name == null) {
			return null;
		}
		final Remote remote = remoteByName.get(name);
		if (remote == null) {
			RemoteConfig.log.warn("Could not find remote entry for '" + name + "'");
		}
		return remote;
	}

	@NotNull
	private static Sha1Digest hashToObjectId(final byte[] b) {
		final MessageDigest md = GitRepository.newDigest();
		md.update(b);

		final Sha1Digest id = ObjectIds.fromRawBytes(md.digest());
		return id;
	}

	private static boolean isIgnoredUrllessRemote(@NotNull String remoteName, @NotNull Config config) {
		// With the setting unset or empty, no URL-less remote is skipped.
		final String ignoredUrlLessRemoteNameStrings = StringUtils.emptyToNull(RemoteConfig.ignoredUrllessRemoteNames.getValue());
		if (ignoredUrlLessRemoteNameStrings == null) {
			return false;
		}

		final List<String> settingNames = new ArrayList<>();
		// Collects every setting name in this remote's subsection, one entry per occurrence,
		// across all config entries.
		config.forEachEntry((section, subsection, name, value, filePath) -> {
			if ("remote".equals(section)) {
				if (remoteName.equals(subsection)) {
					settingNames.add(name);
				}
			}
		});

		// Example: with "tagopt, fetch", a remote having only tagopt gives true and is skipped,
		// while one that also has pushurl gives false and is kept. A remote with no entries at all
		// also gives true.
		final Set<String> ignoredRemoteNames = Arrays.stream(ignoredUrlLessRemoteNameStrings.split(",")).map(String::trim).collect(Collectors.toSet());
		// Only ignore when the remote CONTAINS only settings which are allowed to be ignored
		return ignoredRemoteNames.containsAll(settingNames);
	}

	@Nullable
	private static ResourceUri readRemoteUrl(@NotNull Config config, @NotNull String remoteName, @NotNull String urlKey) {
		final String rawUrl = config.getValue("remote", remoteName, urlKey);
		// Only a missing key yields null; an empty value is still passed to ResourceUri.parse.
		return rawUrl != null ? ResourceUri.parse(rawUrl) : null;
	}
}
