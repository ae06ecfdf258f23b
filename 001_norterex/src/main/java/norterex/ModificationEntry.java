/*
 * Immutable model entry that pairs a model id with a repository and a flag saying whether the
 * entry is modified; the repository is returned as-is from getRepository, and the flag appears
 * only in isModified and the text form.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class ModificationEntry extends AbstractModel {
	//---------------
	//--Private Data
	//---------------
	private @NotNull final RepositoryInfo revision;
	private final boolean modified;
	
	//--------------
	//--Constructor
	//--------------
	public ModificationEntry(@NotNull ModelId uid, @NotNull RepositoryInfo revision, boolean modified) {
		super(uid);
		this.revision = revision;
		this.modified = modified;
	}
	
	//---------------
	//--Java Object
	//---------------
	@Override
	public String toString() {
		// The flag follows the id, so an id that prints as X with the flag set gives
		// X(modified=true).
		return getId()+"(modified="+modified+")";
	}
	
	@Override
	@NotNull
	public RepositoryInfo getRepository() {
		return this.revision;
	}
	
	public boolean isModified() {
		return modified;
	}
}
