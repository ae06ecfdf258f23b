/*
 * Callback per cached node; returning false ends the visit.
 */
package norterex;

public interface CommitNodeVisitor {
    boolean consume(CommitNode3 node) throws GitException;
}
