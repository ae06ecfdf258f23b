/*
 * Base for graph plugins that build a ref filter and a layout from a GraphSource. The ref and tag
 * sets are copied into read-only sets, so the caller's later changes don't reach the plugin.
 */
package norterex;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public abstract class GraphPlugin {

	private final Set refs;
	private final boolean mergeable;
	private final Set tags;

	public abstract RefSets createFilter( GraphSource source );

	public abstract RenameFollowMode createLayout( GraphSource source );

	protected GraphPlugin( final Set refs, final boolean mergeable, final Set tags ) {
		this.refs = Collections.unmodifiableSet( new HashSet( refs ) );
		this.mergeable = mergeable;
		this.tags = Collections.unmodifiableSet( new HashSet( tags ) );
	}

	public final Set getRefs() {
		return refs;
	}

	public boolean isMergeable() {
		return mergeable;
	}

	public final Set getTags() {
		return tags;
	}

}
