package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Turns a repository's issue link settings into the link processor for its messages. The processor
 * for the last settings is kept, so repeated calls for the same settings build it only once.
 */
public final class RefResolver {
	/**
	 * Both are null before the first call, so the first call always builds a processor.
	 */
	private IssueLinkResult lastIssueLinks;
	private LinkProcessor lastProcessor;

	/**
	 * Without link settings, only the default link processing is applied.
	 */
	@NotNull
	public LinkProcessor resolve(@NotNull IssueLinkResult issueLinks) {
		// Compared by identity, not by equals, so a new settings object with the same content
		// still rebuilds the processor.
		if (issueLinks != lastIssueLinks) {
			Settings linkSource = issueLinks.getLinkSource();
			lastProcessor = linkSource != null ? new LinkingIssueHandler(linkSource, LinkProcessor.DEFAULT) : LinkProcessor.DEFAULT;
			lastIssueLinks = issueLinks;
		}
		return lastProcessor;
	}
}
