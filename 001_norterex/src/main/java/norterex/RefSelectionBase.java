/*
 * Base for ref selections, holding a set of commit ids and an optional ref filter. toString gives
 * the set, followed by the filter in parentheses when one is present.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class RefSelectionBase {
	protected final Set <Sha1Digest> refs;
	final Titled refFilter;

	protected RefSelectionBase (@NotNull final Set <Sha1Digest> refs, @Nullable final Titled refFilter) {
		super ();
		this.refs = refs;
		this.refFilter = refFilter;
	}

	public String toString () {
		return refs + (refFilter != null ? " (" + refFilter + ")" : "");
	}
}
