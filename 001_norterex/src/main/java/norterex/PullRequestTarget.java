/*
 * Value object naming a repository and a branch as a pull request target. Equality and hash cover
 * both fields, so a set keeps one target per pair. findTarget chooses the dialog's preselection,
 * first from the remembered owner/branch path and otherwise by a branch preference order. The path
 * format from toDisplayPath is both written to and matched against the setting.
 */
package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PullRequestTarget {
	private static final CommitRef3 DEVELOP;
	private static final CommitRef3 MAIN;
	private static final CommitRef3 MASTER;
	private final RepositoryId repository;
	private final CommitRef3 branch;

	/**
	 * The remembered path wins if any target matches it. Otherwise, targets in the current
	 * repository are ranked defaultBranch, develop, main, master, and targets in other
	 * repositories rank currentBranch first, then that list. Any other-repository match beats a
	 * same-repository one. For example, with defaultBranch null, targets R:develop, U:master and
	 * U:feature (current branch feature, repository R) give U:feature; with only R:main and
	 * R:develop, R:develop is chosen.
	 */
	public static @Nullable PullRequestTarget findTarget(final @Nullable CommitRef3 defaultBranch, final @NotNull CommitRef3 currentBranch, final @NotNull Preferences settings, final @NotNull String settingKey, final @NotNull RepositoryId repository, final @NotNull Set targets) {
		final String key = settings.getString(settingKey, "");
		PullRequestTarget item;

		if (key != null) {
			for (final Iterator iterator = targets.iterator(); iterator.hasNext(); ) {
				item = (PullRequestTarget) iterator.next();
				if (toDisplayPath(item).equals(key))
					return item;
			}
		}

		final List defaultBranches = new ArrayList();
		if (defaultBranch != null)
			defaultBranches.add(defaultBranch);
		defaultBranches.add(DEVELOP);
		defaultBranches.add(MAIN);
		defaultBranches.add(MASTER);
		final List remoteDefaultBranches = new ArrayList();
		remoteDefaultBranches.add(currentBranch);
		remoteDefaultBranches.addAll(defaultBranches);
		PullRequestTarget upstreamItem = null;
		PullRequestTarget localItem = null;

		for (final Iterator iterator3 = targets.iterator(); iterator3.hasNext(); ) {
			item = (PullRequestTarget) iterator3.next();
			final CommitRef3 targetBranch = item.branch;

			if (Objects.equals(item.getRepository(), repository)) {
				if (defaultBranches.contains(targetBranch) && (upstreamItem == null || defaultBranches.indexOf(targetBranch) < defaultBranches.indexOf(upstreamItem.branch)))
					upstreamItem = item;
			} else if (remoteDefaultBranches.contains(targetBranch) && (localItem == null || remoteDefaultBranches.indexOf(targetBranch) < remoteDefaultBranches.indexOf(localItem.branch))) {
				localItem = item;
			}
		}

		return localItem != null ? localItem : upstreamItem;
	}

	/**
	 * Owner plus the branch name without its remote, for example "team/main".
	 */
	public static @NotNull String toDisplayPath(final PullRequestTarget target) {
		final String title = target.getRepository().getOwner() + '/' + target.branch.getNameWithoutRemote();
		return title;
	}

	public PullRequestTarget(final @NotNull RepositoryId repository, final @NotNull CommitRef3 branch) {
		this.repository = repository;
		this.branch = branch;
	}

	@Override
	public int hashCode() {
		// The XOR of both hashes matches equals, which compares both fields.
		return this.branch.hashCode() ^ this.repository.hashCode();
	}

	@Override
	public boolean equals(final Object obj) {
		// An exact class check means instances of a subclass never equal a PullRequestTarget.
		if (obj != null && obj.getClass() == PullRequestTarget.class) {
			final PullRequestTarget other = (PullRequestTarget) obj;
			return Objects.equals(this.repository, other.repository) && Objects.equals(this.branch, other.branch);
		} else {
			return false;
		}
	}

	public RepositoryId getRepository() {
		return this.repository;
	}

	public CommitRef3 getBranch() {
		return this.branch;
	}

	static {
		// Fallback branch names used in findTarget's preference order.
		DEVELOP = CommitRef3.branchRef("develop");
		MAIN = CommitRef3.branchRef("main");
		MASTER = CommitRef3.branchRef("master");
	}
}
