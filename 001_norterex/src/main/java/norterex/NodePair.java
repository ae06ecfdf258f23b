/*
 * Immutable pair of a required file location and an optional commit holder. Equality and hashing
 * cover both parts, so it can serve as a hash key.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class NodePair {
    private final FileLocation first;
    private final CommitHolder second;
    
    public NodePair(@NotNull final FileLocation first, @Nullable final CommitHolder second) {
		this.first = first;
		this.second = second;
	}
    
    @Override
    public int hashCode() {
		// A null second hashes as 0, so the hash then equals the first part's hash.
		return this.first.hashCode() ^ (this.second != null ? this.second.hashCode() : 0);
	}
    
    @Override
    public boolean equals(final Object o) {
    	if (o == null || o.getClass() != this.getClass()) {
    		return false;
    	}
		final NodePair comp = (NodePair) o;
		return Objects.equals(this.first, comp.first) && Objects.equals(this.second, comp.second);
	}
    
    @Override
    public String toString() {
		// Prints "first-second", or only the first part when second is null.
		return this.first + (this.second != null ? "-" + this.second : "");
	}
    
    @NotNull
    public FileLocation getFirst() {
		return this.first;
	}
    
    @Nullable
    public CommitHolder getSecond() {
		return this.second;
	}
}
