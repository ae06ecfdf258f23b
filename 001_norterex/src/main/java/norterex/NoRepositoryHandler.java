package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Tells the user that finishing a release needs the repository of the release branch, when the
 * action was started without one.
 */
final class NoRepositoryHandler implements Runnable {
    final FlowFinishReleaseAction owner;
    final Object source;
    final ActionOptions options;

    NoRepositoryHandler(@NotNull FlowFinishReleaseAction owner, @NotNull Object source, @NotNull ActionOptions options) {
        this.owner = owner;
        this.source = source;
        this.options = options;
    }

    @Override
    public void run() {
        MessageDialogs.showInfoLater("sgFlowReleaseFinishNoRepository", "Finish Release", "There is no repository to finish the release in.",
                "Select the repository whose release branch should be finished.", false, this.options.getScope());
    }
}
