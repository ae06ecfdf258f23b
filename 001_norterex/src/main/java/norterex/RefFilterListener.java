/*
 * Ref filter callback taking a commit, its ref nodes, ref graphs and a boolean. accepts returns a
 * yes/no answer, and filterChanged is a notification.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface RefFilterListener extends DraggableObjectFactory {
	boolean accepts (@NotNull List <RefNodeInfo> refNodes, @NotNull List <RefGraph> refGraphs, @NotNull CommitNode commit, final boolean value);

	void filterChanged (@NotNull List <RefNodeInfo> refNodes, @NotNull List <RefGraph> refGraphs, @NotNull CommitNode commit,
			final boolean value);
}
