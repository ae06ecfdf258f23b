package norterex;

import org.jetbrains.annotations.NotNull;

class ConnectionHolder {

	@NotNull
	private final RepoLockProvider session = new RepoLockProvider();
	
	public CommitId2 getInfo() {
		// Delegates to a lock provider created once per holder.
		return session.nextToken();
	}
}
