/*
 * Presents an Azure pull request as a list item tagged with the Azure DevOps provider; describe
 * ignores the date format and writes only the change link.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class SiteHandler extends PullRequestItemBase {
    private final AzurePullRequest site;

    public SiteHandler(@NotNull AzurePullRequest pullRequest, @NotNull LinkCreator linkCreator) {
        super(pullRequest, linkCreator, AzureDevOps.PROVIDER);
        this.site = pullRequest;
    }

    @Override
    public void describe(@NotNull ValueSink sink, @NotNull DateFormatFactory format) {
        ChangeLinkDescriber.describeLink(this.site, sink);
    }
}
