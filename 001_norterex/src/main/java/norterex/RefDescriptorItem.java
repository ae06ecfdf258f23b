/*
 * Presents a StashReflogEntry as a pull-request node built from its ref, using the entry's message
 * as the name and its commit id as the target.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class RefDescriptorItem extends AbstractPullRequestNode {
	@NotNull
	private final StashReflogEntry descriptor;

	public RefDescriptorItem(@NotNull StashReflogEntry descriptor) {
		super(descriptor.getRef());
		this.descriptor = descriptor;
	}

	@NotNull
	public String getName() {
		return descriptor.getMessage();
	}

	@NotNull
	public Sha1Digest getTarget() {
		return descriptor.getCommitId();
	}
}
