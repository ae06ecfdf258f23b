/*
 * One tree entry waiting to be written: its name bytes, object id and file mode.
 */
package norterex;

class PendingEntry {
	final PathKey name;
	final Sha1Digest id;
	final GitFileMode type;

	public PendingEntry(PathKey s, Sha1Digest id, GitFileMode type) {
		this.name = s;
		this.id = id;
		this.type = type;
	}
}
