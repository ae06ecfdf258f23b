/*
 * Writes a pull request link description. When the referenced GitHub pull request is a draft, a
 * "(draft) " prefix is first passed to setUrl. The link itself comes from ChangeLinkDescriber.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class DraftPrefixRenderer extends PullRequestItemBase {
    private final GitHubPullRequestReference reference;

    public DraftPrefixRenderer(GitHubPullRequestReference reference, LinkCreator item) {
        super(reference, item, PullRequestLabels.GITHUB_LABELS);

        this.reference = reference;
    }

    @Override
    public void describe(@NotNull ValueSink out, @NotNull DateFormatFactory formatter) {
        if (((GitHubPullRequest)reference.getEdge()).isDraft()) {
            out.setUrl("(draft) ");
        }

        ChangeLinkDescriber.describeLink(reference, out);
    }
}
