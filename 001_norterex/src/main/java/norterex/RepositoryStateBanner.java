/*
 * Shows a banner for an unfinished repository operation (rebase, merge, cherry-pick, revert or
 * bisect) with buttons for the actions that fit it. bindActions must run first to create the
 * buttons from an ActionRegistry. setRepository then derives a state, a change key and a message,
 * and calls relayout only when the key changes. refresh picks the visible buttons, their layout
 * calls and their tooltips from the state. updateEnabled enables the section only while a state,
 * key and message are set, and measureSize takes the widest button row. A NORMAL repository is
 * treated the same as no repository.
 */
package norterex;

import static norterex.RepositoryState.*;

import java.util.List;
import java.util.Objects;

import com.miratra.norterex.ActionIds;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RepositoryStateBanner extends ToolbarSection {
    /**
     * Created in initComposite; updateEnabled writes the current message into it.
     */
    private StyledText stateText;
    @Nullable
    private RepositoryState state;
    @Nullable
    private String stateKey;
    @Nullable
    private String stateMessage;
    @Nullable
    private HeadReader sequencer;
    @Nullable
    private Button nextButton;
    @Nullable
    private Button continueButton;
    @Nullable
    private Button abortButton;
    @Nullable
    private Button markGoodButton;
    @Nullable
    private Button markBadButton;

    @Override
    protected void initComposite(@NotNull Composite panel) {
        ThemeUtils.setSkinClass("banner", panel);
        this.stateText = this.createTextField();
    }

    @Override
    protected boolean updateEnabled( boolean enabled ) {
        if (!enabled) {
            return false;
        } else if (this.state == null || this.stateKey == null || this.stateMessage == null) {
            return false;
        }
        ControlFactory.applyStyledText(this.stateMessage, new DialogOptions(), this.stateText);
        return true;
    }

    @Override
    protected Point measureSize() {
        Point e = this.measureControl(this.stateText, true);
        Point nextSize = this.measureButton(this.nextButton);
        Point continueSize = this.measureButton(this.continueButton);
        Point abortSize = this.measureButton(this.abortButton);
        Point goodSize = this.measureButton(this.markGoodButton);
        Point badSize = this.measureButton(this.markBadButton);
        // The width is the widest of three button rows: abort alone, next + continue + abort for
        // rebases, and good + bad + abort for bisects. Example: next 80, continue 90, abort 70,
        // good 60, bad 60 give max(70, 240, 190) = 240. The height is the largest of the text and
        // button heights passed.
        return new Point(IntMath.maxOf3(abortSize.x, nextSize.x + continueSize.x + abortSize.x, goodSize.x + badSize.x + abortSize.x      ), IntMath.maxOf5(e.y, continueSize.y, abortSize.y, goodSize.y, badSize.y));
    }

    @Override
    protected void refresh() {
        // Next is shown only for an interactive rebase with a sequencer; continue is shown for
        // rebase, cherry-pick and revert.
        this.setButtonVisible(this.nextButton, this.state == REBASING && this.sequencer != null && this.sequencer.isInteractive());
        this.setButtonVisible(this.continueButton, this.state == REBASING || this.state == CHERRY_PICKING || this.state == REVERTING);
        this.setButtonVisible(this.markGoodButton, this.state == BISECTING);
        this.setButtonVisible(this.markBadButton, this.state == BISECTING);
        if (this.state == REBASING) {
            this.layoutButton(this.abortButton);
            this.layoutButton(this.continueButton);
            this.layoutButton(this.nextButton);
            this.setTooltip(this.abortButton, "Abort the rebase.");
            this.setTooltip(this.nextButton, "Continue the rebase to the next commit.");
            this.setTooltip(this.continueButton, "Continue the rebase.");
        } else if (this.state == BISECTING) {
            this.layoutButton(this.abortButton);
            this.layoutButton(this.markGoodButton);
            this.layoutButton(this.markBadButton);
            this.setTooltip(this.abortButton, "Abort the bisecting.");
            this.setTooltip(this.markGoodButton, "Mark the current HEAD commit as good.");
            this.setTooltip(this.markBadButton, "Mark the current HEAD commit as bad.");
        } else if (this.state == CHERRY_PICKING || this.state == REVERTING) {
            this.layoutButton(this.abortButton);
            this.layoutButton(this.continueButton);
            this.setTooltip(this.abortButton, this.state == CHERRY_PICKING ? "Abort the cherry-pick." : "Abort the revert.");
            this.setTooltip(this.continueButton, this.state == CHERRY_PICKING ? "Continue the cherry-pick." : "Continue the revert.");
        } else {
            // Covers MERGING and the no-state case. Abort is laid out in every branch, and here
            // its tooltip is set to null unless merging.
            this.layoutButton(this.abortButton);
            this.setTooltip(this.abortButton, this.state == MERGING ? "Abort the merge." : null);
        }
        // The text is laid out after whichever buttons the branch placed.
        this.layoutControl(this.stateText, true);
    }

    public void bindActions(ActionRegistry actions) {
        // A button stays null when the registry has no matching action; setTooltip,
        // setButtonVisible and the refresh branches then skip it.
        this.nextButton = this.findButton(ActionIds.rebaseStep, actions);
        this.continueButton = this.findButton(ActionIds.branchContinue, actions);
        this.abortButton = this.findButton(ActionIds.branchAbort, actions);
        this.markGoodButton = this.findButton(ActionIds.bisectGood, actions);
        this.markBadButton = this.findButton(ActionIds.bisectBad, actions);
    }

    public void setRepository( @Nullable RepositoryInfo repository ) {
        RepositoryState newState = null;
        if (repository != null) {
            newState = repository.getRepoState();
        }

        // Mapping NORMAL to null makes getStateKey and getStateMessage return null, the same as
        // for a missing repository. Both helpers throw BugException if NORMAL reaches them.
        RepositoryState suppress = newState != NORMAL ? newState : null;
        HeadReader sequencer = null;
        if (repository != null) {
            sequencer = repository.getHeadReader();
        }
        String newStateKey = getStateKey(suppress, sequencer);
        String newMessage = getStateMessage(suppress, sequencer);
        // Only the keys are compared, and Objects.equals treats two nulls as equal, so staying
        // without a state never relayouts. When the key is unchanged, the stored message and
        // sequencer are kept as they were.
        if (!Objects.equals(newStateKey, this.stateKey)) {
            this.state = suppress;
            this.stateKey = newStateKey;
            this.stateMessage = newMessage;
            this.sequencer = sequencer;
            this.relayout();
        }
    }

    private void setTooltip( @Nullable Button button, @Nullable String tooltip ) {
        if (button != null) {
            button.setToolTipText(tooltip);
        }
    }

    private void setButtonVisible( @Nullable Button button, boolean visible ) {
        if (button != null) {
            button.setVisible(visible);
        }
    }

    @Nullable
    private Button findButton(ActionEvent actionId, ActionRegistry actions) {
        Action foundAction = actions.findAction(actionId);
        return foundAction != null ? this.createButton(foundAction) : null;
    }

    @Nullable
    private static String getStateMessage( @Nullable RepositoryState state, @Nullable HeadReader sequencer ) {
        if (state == null) {
            return null;
        } else if (state == REBASING) {
            if (sequencer == null) {
                return "The working tree is in some unknown *rebasing*-state";
            } else {
                RebaseType action = sequencer.getType();
                Sha1Digest currentCommit = sequencer.getAmendCommit();
                // Modify and split rebases name the amended commit, so getAmendCommit must be
                // non-null for them; Assertions.requireNotNull guards it. Other rebase types end
                // the header with "." plus the progress counter.
                if (action == RebaseType.modify) {
                    return formatMessage("The working tree is in *rebasing*-state",
                            " for modifying commit " + ObjectIds.abbreviate(Assertions.requireNotNull(currentCommit)) + ".", sequencer);
                } else {
                    return action == RebaseType.split ? formatMessage("The working tree is in *rebasing*-state", " for splitting commit " + ObjectIds.abbreviate(Assertions.requireNotNull(currentCommit)) + ".", sequencer) :
                                                   formatMessage("The working tree is in *rebasing*-state", ".", sequencer);
                }
            }
        } else if (state == MERGING) {
            return "The working tree is in *merging*-state.";
        } else if (state == CHERRY_PICKING) {
            return "The working tree is in *cherry-picking*-state.";
        } else if (state == REVERTING) {
            return "The working tree is in *reverting*-state.";
        } else if (state == BISECTING) {
            return "The working tree is in *bisecting*-state.";
        } else {
            // Reached for NORMAL or any state not listed above.
            throw new BugException();
        }
    }

    @Nullable
    private static String getStateKey( @Nullable RepositoryState state, @Nullable HeadReader sequencer ) {
        if (state == null) {
            return null;
        } else {
            StringBuilder out = new StringBuilder();
            if (state == REBASING) {
                out.append("rebasing");
                if (sequencer != null) {
                    out.append(";");
                    out.append(sequencer.getType().label);
                    out.append(";");
                    out.append(sequencer.getHeadName());
                    out.append(";");
                    out.append(sequencer.getStoppedCommit());
                    out.append(";");
                    out.append(sequencer.getNextIndex());
                    out.append(";");
                    out.append(sequencer.isStoppedForEdit());
                    out.append(";");
                    out.append(sequencer.getOnto());
                    out.append(";");
                    out.append(sequencer.getOrigHead());
                    out.append(";");
                    out.append(sequencer.getDoneList());
                    out.append(";");
                    out.append(sequencer.getTodoList());
                    out.append(";");
                    out.append(sequencer.getAmendCommit());
                    out.append(";");
                    out.append(sequencer.isInteractive());
                }
            } else if (state == MERGING) {
                out.append("merging");
            } else if (state == CHERRY_PICKING) {
                out.append("cherry-picking");
            } else if (state == REVERTING) {
                out.append("reverting");
            } else {
                // NORMAL and any unknown state end in BugException, matching getStateMessage.
                if (state != BISECTING) {
                    throw new BugException();
                }

                out.append("bisecting");
            }

            return out.toString();
        }
    }

    private static String formatMessage( @NotNull String header, @NotNull String footer, @Nullable HeadReader sequencer ) {
        String result;
        if (sequencer == null) {
            result = header + footer;
        } else {
            List<Sha1Digest> todo = sequencer.getTodoList();
            List<Sha1Digest> done = sequencer.getDoneList();
            Sha1Digest stopped = sequencer.getStoppedCommit();
            // A missing list counts as zero entries.
            int todoCount = todo != null ? todo.size() : 0;
            int doneCount = done != null ? done.size() : 0;
            int stoppedCount = stopped != null ? 1 : 0;
            int count = todoCount + doneCount + stoppedCount;
            if (count != 0 && (todoCount != 0 || stoppedCount != 0)) {
                result = header + " (" + (todoCount + stoppedCount) + "\\/" + count + ")" + footer;
            } else {
                result = header + footer;
            }
        }
        return result;
    }
}
