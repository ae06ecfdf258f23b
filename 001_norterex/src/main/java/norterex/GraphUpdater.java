/*
 * Callback that rebuilds a graph and can fail with a GitException.
 */
package norterex;

public interface GraphUpdater {
	void updateGraph() throws GitException;
}
