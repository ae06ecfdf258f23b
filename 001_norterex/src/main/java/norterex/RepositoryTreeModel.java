package norterex;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The repository tree a log window shows its models in.
 */
public interface RepositoryTreeModel {
	/**
	 * The repositories shown in the tree, in tree order.
	 */
	@NotNull
	List getRepositories();

	void selectRepositories(@NotNull Set repositories);

	/**
	 * Called after the given model changed, so the tree can update its nodes.
	 */
	void updateTree(@NotNull ModelRegistry model);
}
