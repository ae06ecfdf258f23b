/*
 * Bitbucket create-pull-request dialog that adds an optional reviewers field to the shared
 * pull-request dialog and parses it into usernames when changes are applied. The string given to
 * the base is built from the parent repository, so owner acme and repository web give
 * bitbucket.acme.web.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class CreatePullRequestCommand extends AbstractPullRequestDialog {
    private TextField reviewersField;
    /**
     * Stays empty until applyChanges runs, and each apply replaces the list instead of appending
     * to it.
     */
    private List<String> reviewers = new ArrayList<>();


    public CreatePullRequestCommand(@NotNull Set<PullRequestTarget> trackables, @NotNull CommitRef3 commit, @NotNull BitbucketRepositoryId parentRepository,
    						@Nullable String message, @NotNull UiState state, @NotNull ShellScope shell) {
        super("sgBitbucketPullRequestCreate",
              "Create a Pull Request", 
              "Send pull request to another repository or branch.", 
              trackables, commit, null, parentRepository, message, state, "bitbucket." + parentRepository.getOwnerName()  + "." + parentRepository.getDisplayName(), BitbucketProviderNames.providerNames, "bitbucket.createPullRequest", shell);
    }


    @Override
    protected void layoutExtras(Composite body, GridBuilder builder, MnemonicAssigner mnemonicAssigner, CheckerRegistry checkers) {
        reviewersField = new TextField("Reviewers (optional)", false, body);
        reviewersField.register(mnemonicAssigner);

        // The reviewers field spans three grid columns from column 0, followed by a hint row whose
        // width scales with the body's DPI factor.
        builder.newRow();
        GridBuilder layout = LayoutBuilder2.centeredRow(body)
                .addFilled(reviewersField)
                .getLayout();
        builder.add(layout, builder.createData(), 0, 1, 3);

        builder.newRow();
        builder.add(ControlFactory.createLabel("Enter a comma-separated list of Bitbucket usernames.",
                DisplayManager.getDispatcher().getHintStyle(),
                400 * WidgetUtils.getDpiFactorOf(body),
                body),
                builder.createData(),
                0,
                1,
                3);
    }


    @Override
    protected void applyChanges() {
        // The separator string holds comma, semicolon and space, and the loop below drops any null
        // or empty entries left by the split.
        reviewers = new ArrayList<>(StringUtils.split(reviewersField.getNonNullValue(), ",; ", false));
        Iterator<String> i = reviewers.iterator();

        while(i.hasNext()) {
            String reviewer = i.next();
            if(StringUtils.isNullOrEmpty(reviewer))
                i.remove();
        }
    }


    @NotNull
    public List<String> getReviewers() {
        // Read-only view of the list produced by the last apply.
        return Collections.unmodifiableList(reviewers);
    }
}
