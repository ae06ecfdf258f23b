package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Repository and selection state that an action is enabled for and run against.
 */
public interface RepositoryActionContext extends CommandProcessingAware
{
	@NotNull
	EntryCollection getEntries ();

	@NotNull
	EntryCollection getSelectedEntries ();

	@NotNull
	ObjectSelection getSelection ();

	/**
	 * Null-returning form of getRepository, which is declared never to return null.
	 */
	@Nullable
	RepositoryInfo getRepositoryOrNull ();

	@NotNull
	RepositoryInfo getRepository ();

	@NotNull
	Set<RepositoryInfo> getRepositories ();

	@NotNull
	Set getOtherNodes ();

	/**
	 * If more than one repository is selected, counting valid and invalid ones.
	 */
	default boolean isMultiSelection ()
	{
		return getRepositories ().size () + getOtherNodes ().size () > 1;
	}

	@NotNull
	RepositoryListSelection getState ();

	boolean isBranches ();

	boolean isDirectories ();

	boolean isFiles ();

	boolean isWtTable ();

	boolean isIndexTable ();

	@NotNull
	BranchesViewSelection getBranchNode ();

	@NotNull
	BranchesViewSelection getBranchNode (boolean headOnly);

	@NotNull
	NodeSelection2 getNodeSelection ();

	/**
	 * True when exactly one item of the branch selection is selected, a ref or a group row.
	 */
	default boolean isSingleSelection ()
	{
		return getBranchNode (true).isSelectable ();
	}

	void showStashes (String text);

	void showMessage (String title);

	boolean checkSelection (@Nullable String text, boolean nil2, boolean pageLoader, boolean notSpecified);
}
