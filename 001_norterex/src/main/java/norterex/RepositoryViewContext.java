/*
 * Merges the review, ref label, comment and commit URL interfaces into one type.
 */
package norterex;

public interface RepositoryViewContext extends ReviewCallbacks, RefLabelProvider, CommentService, CommentModel, UrlResolver {
}
