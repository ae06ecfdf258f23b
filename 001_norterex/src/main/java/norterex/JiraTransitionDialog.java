/*
 * Picks and backs a modal dialog that asks whether to apply a JIRA workflow transition to an
 * issue. create inspects the transitions and builds one of three subclasses. The shared
 * constructor turns the transitions into TransitionOption actions ordered resolve, in-progress,
 * close, and populate lays these out as buttons next to Keep As-Is and Cancel. An option button
 * calls setSelectedTransition, which records the transition and closes with code 2. Keep As-Is
 * closes with the same code but leaves the selection null. Subclasses supply the main control, and
 * only ResolveVersionDialog fills selectedVersions.
 */
package norterex;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.widgets.Button;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base dialog for transitioning a JIRA issue via workflow transitions.
 * Shows action buttons for each available transition plus "Keep As-Is".
 */
abstract class JiraTransitionDialog extends StandardDialog {

    private final Action keepAsIsOption;

    protected final List availableVersions;
    protected final List currentVersions;
    protected final List transitions;
    protected final List options;
    protected final String summary;

    /**
     * Written by ResolveVersionDialog's list listener and null everywhere else;
     * TransitionOption.isEnabled treats null as "no constraint".
     */
    protected List selectedVersions;
    private Transition selectedTransition;

    @NotNull
    public static JiraTransitionDialog create(final @NotNull String issueKey,
                                              final @NotNull String summary,
                                              final @NotNull List currentVersions,
                                              final @NotNull List availableVersions,
                                              final @NotNull List transitions,
                                              @Nullable ConfigValue versionStore,
                                              final @NotNull WindowPlacementProvider placer,
                                              final @NotNull ShellScope shellScope) {
        // Start progress is checked before versions: it is chosen only if every transition sets
        // the issue in progress. Otherwise, any transition needing resolution selects the version
        // dialog, and everything else gets the simple dialog. An empty list leaves
        // allStartProgress true and so yields StartProgressDialog.
        boolean needsVersions = false;
        boolean allStartProgress = true;
        for (Transition transition : (List<Transition>) transitions) {
            needsVersions |= requiresResolution(transition);
            allStartProgress &= transition.getStatus() == LifecycleAction.setInProgress;
        }

        if (allStartProgress) {
            return new StartProgressDialog(issueKey, summary, currentVersions, transitions, shellScope);
        }
        if (needsVersions) {
            return new ResolveVersionDialog(issueKey, summary, availableVersions, currentVersions, transitions, versionStore, placer, shellScope);
        }
        return new ResolveSimpleDialog(issueKey, summary, currentVersions, transitions, placer, shellScope);
    }

    protected JiraTransitionDialog(final @NotNull String key, final String title, final String explanation, final @NotNull String summary, final @Nullable List availableVersions, final @NotNull List currentVersions, final @NotNull List transitions, final @NotNull ShellScope shellScope) {
        super(2160, key, title, explanation, shellScope);
        this.summary = summary;
        this.availableVersions = availableVersions;
        this.currentVersions = currentVersions;
        this.transitions = transitions;
        this.options = new ArrayList();

        // Sorting by statusOrder puts every resolve before every close, so when a close is reached
        // seenTransitions already holds resolve if one exists. A status outside the three known
        // ones makes statusOrder throw BugException during construction.
        Set seenTransitions = new HashSet();

        List sortedTransitions = CollectionUtils.sortedCopy(transitions, Comparator.comparingInt((Transition t) -> {
            return statusOrder(t.getStatus());
        }));

        for (Transition transition : (List<Transition>) sortedTransitions) {

            LifecycleAction status = transition.getStatus();
            seenTransitions.add(status);

            // a close transition is not offered once a resolve transition is available
            if (status == LifecycleAction.close && seenTransitions.contains(LifecycleAction.resolve)) {
                continue;
            }

            TransitionOption option = new TransitionOption(this, transition, requiresResolution(transition));
            this.options.add(option);
        }

        this.keepAsIsOption = new KeepAsIsOption(this, "Keep As-Is");
    }

    @Override
    protected final void populate(final @NotNull ButtonPanel buttonPanel) {

        // The last resolve option seen becomes the default button. With no resolve option, Keep
        // As-Is is the default, so the default never applies an in-progress or close transition.
        Button defaultButton = null;

        for (TransitionOption option : (List<TransitionOption>) this.options) {

            Button button = buttonPanel.addButton(option, ButtonKind.AFFIRMATION);
            this.uiTracker.add(button);
            if (option.transition.getStatus() == LifecycleAction.resolve) {
                defaultButton = button;
            }
        }

        Button button2 = buttonPanel.addButton(this.keepAsIsOption, ButtonKind.AFFIRMATION);
        this.uiTracker.add(button2);

        buttonPanel.addButtonOfKind(this.getCancelButton(), ButtonKind.CANCEL);
        this.setDefaultButton(defaultButton != null ? defaultButton : button2);
    }

    public final @Nullable Transition getSelectedTransition() {
        return this.selectedTransition;
    }

    /**
     * ResolveVersionDialog overrides this to save the remembered version and then calls it,
     * because close(2) ends the dialog.
     */
    protected void setSelectedTransition(final @NotNull Transition transition) {
        this.selectedTransition = transition;
        this.close(2);
    }

    public final @Nullable List getSelectedVersions() {
        // Null after Keep As-Is, Cancel, or any transition whose name is not "5", even if the user
        // selected versions in the list.
        return this.selectedTransition != null && requiresResolution(this.selectedTransition) ? this.selectedVersions : null;
    }

    // only the transition named "5" asks for a version selection
    private static boolean requiresResolution(final @NotNull Transition transition) {
        return "5".equals(transition.getName());
    }

    /**
     * Sort key: resolve 0, in-progress 1, close 2. For example, [close, resolve] sorts to
     * [resolve, close], and the constructor then skips the close.
     */
    private static int statusOrder(final LifecycleAction status) {

        if (status == LifecycleAction.resolve) {
            return 0;
        }
        else if (status == LifecycleAction.setInProgress) {
            return 1;
        }
        else if (status == LifecycleAction.close) {
            return 2;
        }
        else {
            throw new BugException(String.valueOf(status));
        }
    }

}
