package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A tab of the repository tab folder: the view of a repository, or of one of its working trees.
 */
public interface RepositoryTab {
	@NotNull
	String getTitle();

	/**
	 * Whether the tab shows a working tree rather than the repository itself.
	 */
	boolean isWorkingTree();

	/**
	 * The repository whose tab group this tab belongs to.
	 */
	@Nullable
	RepositoryListEntry getRepository();

	/**
	 * The repository that the tab itself shows; for a working tree tab the working tree's own
	 * repository.
	 */
	@Nullable
	RepositoryListEntry getTabRepository();

	boolean hasWorkingTreeModifications();
}
