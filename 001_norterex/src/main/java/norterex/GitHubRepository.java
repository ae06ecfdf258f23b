/*
 * Owner/repository id whose FsPath keeps the given case while the name getters return lowercase
 * forms; getOwner3 returns the owner unchanged.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class GitHubRepository extends RepositoryId {

	private final String ownerLower, owner, repoLower;

	public GitHubRepository(@NotNull String accountLower, @NotNull String repoLower) {
		// For arguments Ab and Cd the path is "Ab/Cd", getName and getOwner give "ab/cd", getHost
		// gives "ab" and getOwner3 gives "Ab".
		super(FsPath.fromPath(accountLower + "/" + repoLower), true);

		this.ownerLower = accountLower.toLowerCase();
		this.owner = accountLower;
		this.repoLower = repoLower.toLowerCase();
	}

	@NotNull
	@Override
	public String getDisplayName() {
		return repoLower;
	}

	@Override
	public String getHost() {
		return ownerLower;
	}

	@Override
	public String getOwner() {
		return ownerLower + "/" + repoLower;
	}

	@Override
	public String getName() {
		return ownerLower + "/" + repoLower;
	}

	@NotNull
	public String getOwnerLower() {
		return ownerLower;
	}

	@NotNull
	public String getOwner3() {
		return owner;
	}
}
