/*
 * Callback that receives one graph node with its connectors and message list and returns a boolean
 * outcome.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface GraphNodeSink<T> {
	boolean addNode(@NotNull T source, Connector[] connectors, @NotNull List messages,
	               boolean interactive);
}
