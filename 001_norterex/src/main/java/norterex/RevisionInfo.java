/*
 * Read-only view of a repository info and its BigInteger sequence number.
 */
package norterex;

import java.math.BigInteger;

import org.jetbrains.annotations.NotNull;

public interface RevisionInfo {
	@NotNull
	RepositoryInfo getRepositoryInfo();

	@NotNull
	BigInteger getSequence();
}
