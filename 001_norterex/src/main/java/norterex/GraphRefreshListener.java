/*
 * Callback told which repository's graph needs a refresh.
 */
package norterex;

public interface GraphRefreshListener {
    void refreshGraph(RepositoryInfo repository);
}
