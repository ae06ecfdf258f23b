/*
 * Fixed English UI texts for rebase actions. Menu labels go through UiStrings.ellipsize, and
 * getAbortMessage inserts the menu name that the given namer reports for rebaseHeadTo.
 */
package norterex;

import com.miratra.norterex.ActionIds;
import org.jetbrains.annotations.NotNull;

/**
 * UI strings related to rebasing.
 */
public final class RebaseStrings {
    /**
     * Serves as the title of the continue, skip and conflict dialogs and as the operation name.
     */
    public static String getRebaseTitle() {
        return "Rebase";
    }

    public static String getRebaseMenuLabel() {
        return UiStrings.ellipsize("Rebase");
    }

    public static String getRebaseDescription() {
        return "Apply commits from your current branch to the selected commit.";
    }

    public static String getRebaseButtonLabel() {
        return "Rebase";
    }

    public static String getConflictToMergeLabel() {
        return "Conflict to Merge";
    }

    public static String getConflictToRebaseLabel() {
        return "Conflict to Rebase";
    }

    public static String getContinueLabel() {
        return "Continue";
    }

    public static String getStepLabel() {
        return "Step";
    }

    /**
     * Also used as the description in the confirmation dialog of
     * RebaseContinueHandler.createContinuePrompt.
     */
    public static String getContinueDescription() {
        return "Continue the rebase operation after having resolved all conflicts.";
    }

    public static String getSkipMenuLabel() {
        return UiStrings.ellipsize("Skip");
    }

    public static String getSkipDescription() {
        return "Continue the rebase operation by skipping the current patch.";
    }

    public static String getAbortDescription() {
        return "Restore the original branch and abort the rebase operation.";
    }

    public static String getRebaseInteractiveFromMenuLabel() {
        return UiStrings.ellipsize("Rebase Interactive From");
    }

    @NotNull
    public static String getRebaseInteractiveTitle() {
        return "Rebase Interactive";
    }

    public static String getModifyMenuLabel() {
        return UiStrings.ellipsize("Modify");
    }

    public static String getModifyCommitTitle() {
        return "Modify Commit";
    }

    public static String getSplitMenuLabel() {
        return UiStrings.ellipsize("Split");
    }

    public static String getSplitCommitTitle() {
        return "Split Commit";
    }

    /**
     * Built from getSplitOffFilesTitle, so the menu label equals the title plus the ellipsis.
     */
    public static String getSplitOffFilesMenuLabel() {
        return UiStrings.ellipsize(getSplitOffFilesTitle());
    }

    @NotNull
    public static String getSplitOffFilesTitle() {
        return "Split Off Files";
    }

    @NotNull
    public static String getAbortQuestion() {
        return "Do you want to abort the rebasing?";
    }

    @NotNull
    public static String getAbortMessage(@NotNull MenuItemNamer namer) {
        // The action name is looked up through namer at call time, so the text follows whatever
        // name it reports.
        String _result = "Your working tree is in \'rebasing\' state. You may abort rebasing; if you just want to skip the current patch, use "
                + namer.getMenuItemName(ActionIds.rebaseHeadTo) + " instead.\n\nAborting will clean any local modification (by invoking 'git rebase --abort')!";
        return _result;
    }

}
