/*
 * Text-only, unsortable column showing the path a rename link points to.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RenamedPathColumn extends DelegatingComparator {

	public RenamedPathColumn() {
		super("Renamed Path");
	}

	/**
	 * Returns null without a link. A recursive link shows its target path and any other link its
	 * source, followed by the link kind and a percent sign in parentheses.
	 */
	@Nullable
	public String getRenameDescription(@NotNull ReadOnlyVcsNode model) {
		if( model == null ) {
			throw new IllegalArgumentException();
		}
		Target link = model.getLink();
		if( link == null ) {
			return null;
		}
		FsPath newPath;
		if( link.isRecursive() ) {
			newPath = link.getTargetRef();
		}
		else {
			newPath = link.getSourceRef();
		}
		return newPath.toRelativeString() + " (" + link.getKind() + "%)";
	}

	@Override
	protected boolean isSortable() {
		return false;
	}

	@Override
	@Nullable
	public String toText(@NotNull Object model) {
		return getRenameDescription((ReadOnlyVcsNode) model);
	}
}
