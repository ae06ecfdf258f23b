/*
 * Wraps one lock provider and returns its next token per getInfo call.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ConnectionHolder {

	@NotNull
	private final RepoLockProvider session = new RepoLockProvider();
	
	public VersionStamp getInfo() {
		return session.nextToken();
	}
}
