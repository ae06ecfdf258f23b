/*
 * Makes a new commit node from an existing one; MatchingVisitor asks for mutable copies.
 */
package norterex;

public interface CommitNodeCopier {
  CommitNode createFrom(CommitNode node, boolean mutable);
}
