/*
 * Runs a QueryTask, which may throw GitException.
 */
package norterex;

public interface QueryRunner {
    void runQuery(QueryTask task) throws GitException;
}
