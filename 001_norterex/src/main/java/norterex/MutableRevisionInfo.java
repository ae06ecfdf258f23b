/*
 * Mutable RevisionInfo whose sequence starts at zero and whose repository info can only be
 * replaced by one at the same location, as setRevision asserts.
 */
package norterex;

import java.math.BigInteger;

import org.jetbrains.annotations.NotNull;

class MutableRevisionInfo implements RevisionInfo {
	private RepositoryInfo revision;
	private BigInteger sequence;

	public MutableRevisionInfo(@NotNull RepositoryInfo revision) {
		this.sequence = BigInteger.ZERO;
		this.revision = revision;
	}

	@Override
	@NotNull
	public RepositoryInfo getRepositoryInfo() {return revision;}

	@Override
	@NotNull
	public BigInteger getSequence() {return sequence;}

	void setSequence(@NotNull BigInteger sequence) {this.sequence = sequence;}

	public void setRevision(@NotNull RepositoryInfo revision) {
		Assertions.assertTrue(
				FilePath.isSameLocation(this.revision, revision));
		this.revision = revision;
	}
}
