package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Pull-request list item whose description comes from its change link, not from the base class.
 */
class BitbucketConfigurable extends PullRequestItemBase {
	private final RepositoryPullRequest node;
	
	public BitbucketConfigurable(@NotNull final RepositoryPullRequest node, @NotNull final LinkCreator handler) {
		super(node, handler, BitbucketProviderNames.providerNames);
		this.node = node;
	}
	
	@Override
	public void describe(@NotNull final ValueSink sink, @NotNull final DateFormatFactory factory) {
		// The date formatter is unused; only the link description is written to the sink.
		ChangeLinkDescriber.describeLink(node, sink);
	}
}
