/*
 * Picks one remote per repository for fetch or push from its git configuration. resolveRemotes
 * maps each repository to the RemoteRefs chosen by pickRemote and gives up as soon as one
 * repository has none. pickRemote ranks the candidates: the remote named in the branch config,
 * then the push default, then origin, then the only other remote.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ConfiguredRemoteResolver {
	private static final BooleanProperty honorPushDefault = new PushDefaultProp();

	public ConfiguredRemoteResolver () {
	}

	public static @Nullable Map resolveRemotes (
		@NotNull Set repos,
		@Nullable String label,
		boolean forPush,
		@Nullable ShellScope shellScope)
	{
		// All or nothing: a single repository without a remote makes the whole result null, not a
		// partial map.
		Map result = new HashMap();
		for (RepositoryInfo repository : (Set<RepositoryInfo>) repos) {
			CommitRef3 branch = repository.getHead();
			RemoteRefs selected = resolveForRepository(repository, branch, label, forPush, shellScope);
			if (selected == null) {
				return null;
			}

			result.put(repository, selected);
		}

		return result;
	}

	private static @Nullable RemoteRefs resolveForRepository (
		@NotNull RepositoryInfo repository,
		@Nullable CommitRef3 branch,
		@Nullable String label,
		boolean forPush,
		@Nullable ShellScope shellScope)
	{
		RemoteConfig config = repository.getGitRepo();
		RemoteRefs selected = resolveRemote(branch, config, forPush);
		// The warning appears only when a scope and a label are both supplied, so callers without
		// UI get a silent null.
		if (selected == null && shellScope != null && label != null) {
			MessageDialogs.showWarningLater("sgRemotesNoRemoteDetected", label, "No remote detected.",
					"To perform the operation the repository configuration for "
							+ PathUtils.getAbsolutePath(repository.getRootPath())
							+ " must contain one uniquely determined remote.", false, shellScope, new ComponentKind[0]);
		}

		return selected;
	}

	public static @Nullable RemoteRefs pickRemote (
		@Nullable CommitRef3 branch,
		RemoteConfig remoteConfig,
		List directCommands,
		boolean isPush)
	{
		RemoteRefs defaultRemoteRefs = null;
		RemoteRefs originRemoteRefs = null;
		RemoteRefs singleRemoteRefs = null;
		boolean caseSingleAmbiguous = false;
		// Considered only for push and only while the honorPushDefault property is on; it is later
		// compared by identity against each candidate's Remote.
		Remote pushDefaultRemote = isPush && honorPushDefault.getValueSynchronized() ? remoteConfig.getDefaultPushRemote() : null;
		String configRemoteName = resolveRemoteName(branch, remoteConfig, isPush);

		for (RemoteRefs remoteRefs : (List<RemoteRefs>) directCommands) {
			Remote remote = remoteRefs.getRemote();
			Remote asRemote = remote.asRemote();
			// A match with the branch's configured remote wins at once, whatever was recorded for
			// the other cases.
			if (Objects.equals(asRemote.toText(), configRemoteName)) {
				return remoteRefs;
			}
			if (remote == pushDefaultRemote) {
				defaultRemoteRefs = remoteRefs;
			} else if (asRemote.isOrigin()) {
				// A second origin entry is treated as an internal error.
				if (originRemoteRefs != null) throw new BugException();
				originRemoteRefs = remoteRefs;
			} else if (!caseSingleAmbiguous) {
				if (singleRemoteRefs == null) {
					singleRemoteRefs = remoteRefs;
				} else {
					singleRemoteRefs = null;
					caseSingleAmbiguous = true;
				}
			}
		}

		if (defaultRemoteRefs != null) {
			return defaultRemoteRefs;
		}
		if (originRemoteRefs != null) {
			return originRemoteRefs;
		}

		return singleRemoteRefs;
	}

	private static @Nullable RemoteRefs resolveRemote (
		@Nullable CommitRef3 branch,
		@NotNull RemoteConfig remoteConfig,
		boolean forPush)
	{
		List directCommands = RemoteRefUtil.collectRemotes(remoteConfig);
		return pickRemote(branch, remoteConfig, directCommands, forPush);
	}

	private static @Nullable String resolveRemoteName (
		@Nullable CommitRef3 branch,
		@NotNull RemoteConfig remoteConfig,
		boolean isPush)
	{
		// No config entry for the branch (for example, a new branch) gives null, so pickRemote
		// falls back to its ranking.
		RefLink entry = remoteConfig.findBranch(branch);
		if (entry == null) {
			return null;
		}
		Remote remote = null;
		if (isPush) {
			// For push, the branch's remote source comes first, then the repository's default push
			// remote, and only then the branch's ordinary remote.
			remote = entry.getRemoteSource();
			if (remote == null) {
				remote = remoteConfig.getDefaultPushRemote();
			}
		}

		if (remote == null) {
			remote = entry.getRemote();
		}

		return remote == null ? null : remote.toText();
	}
}
