/*
 * Builds a CommitVisitor from a node copier, a ref matcher and a commit consumer.
 */
package norterex;

public interface RefGraphFactory {
	CommitVisitor createGraph (CommitNodeCopier node, RefMatcher probe, CommitConsumer consumer);
}
