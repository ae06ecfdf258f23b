/*
 * Presents a Bitbucket Server pull request reference as a pull request item whose description is
 * the link written by ChangeLinkDescriber into the sink.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class RepositoryUpdateHandler extends PullRequestItemBase {

	private final BitbucketServerPullRequestReference owner;

	public RepositoryUpdateHandler(
		@NotNull BitbucketServerPullRequestReference owner,
		@NotNull LinkCreator linkCreator) {
		super(owner, linkCreator, PullRequestTerms.terms);
		// Kept as the typed reference because describe passes it on.
		this.owner = owner;
	}

	@Override
	public void describe(@NotNull ValueSink sink, @NotNull DateFormatFactory descriptionFactory) {
		ChangeLinkDescriber.describeLink(owner, sink);
	}
}
