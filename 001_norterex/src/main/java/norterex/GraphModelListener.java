/*
 * Callback that receives a repository model, its node selection and two flags when the graph model
 * changes.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface GraphModelListener {

    void notifyChanged(@NotNull RepositoryModel selection, @NotNull NodeSelection selectedBraches, boolean selectedNode, boolean expanded);

}
