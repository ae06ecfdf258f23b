package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Repository and selection state that an action is enabled for and run against.
 */
public interface RepositoryContext3
{
	@NotNull
	EntryCollection getIndexEntries ();

	@NotNull
	EntryCollection getHeadEntries ();

	@NotNull
	ObjectSelection getSelection ();

	/**
	 * Null-returning form of getRepository, which is declared never to return null.
	 */
	@Nullable
	Repository3 getRepositoryOrNull ();

	@NotNull
	Repository3 getRepository ();

	@NotNull
	Set<Repository3> getRepositories ();

	@NotNull
	Set getSelectedEntries ();

	@NotNull
	RefSelection4 getRefSelection ();

	boolean isMultiSelection ();

	boolean isEmptyRepository ();

	boolean isReadOnly ();

	boolean isFiltered ();

	boolean isRefreshing ();

	@NotNull
	BranchNode2 getBranchNode ();

	@NotNull
	BranchNode2 getBranchNode (boolean headOnly);

	@NotNull
	NodeSelection2 getNodeSelection ();

	void setSearchText (String text);

	void setTitle (String title);

	boolean matches (@Nullable String text, boolean nil2, boolean pageLoader, boolean notSpecified);
}
