/*
 * Builds the blame header for the selected line. createContent looks up the blame node for the
 * selected path, fills the value sink with a "Blame" label and the file details, and returns the
 * author name, author email, shortened message and a dispatcher for the selected commit. It
 * returns null when neither the shown line nor the in-progress flag changed since the last build,
 * unless the caller forces a rebuild. setInProgress changes the flag that this check compares.
 */
package norterex;

import java.util.Objects;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

class BlameInfoPanel extends CommitHeaderPanel {
    private final BlameModel blameModel;
    @NotNull private final DispatcherFactory lineProvider;
    /**
     * Line shown by the last build, or null if that line had no blame node; with lastInProgress it
     * lets createContent skip rebuilds that would change nothing.
     */
    private CommitKey previousLine;
    private boolean lastInProgress;
    private boolean blameInProgress;

    public BlameInfoPanel(@NotNull BlameModel blameModel, @NotNull GravatarCache gravatarCache, @NotNull DateFormatFactory dateFormats, @NotNull PanelLayoutGroup panelGroup,
            @NotNull DispatcherFactory lineProvider, @NotNull CursorManager cursorManager) {
        super(gravatarCache, dateFormats, panelGroup, "no file selected", cursorManager);
        this.blameModel = blameModel;
        this.lineProvider = lineProvider;
    }

    @Override
    protected HeaderData createContent(ValueSink setValues, boolean force, @NotNull Composite parent) {
        CommitKey l = blameModel.getLineSelection();
        BlameBuilder b = blameModel.getBlameData();
        CheckoutParams p = l.getPath();
        // Both the path and the blame data must be present before a node is looked up; otherwise
        // the panel shows the empty state.
        BlameNode n = (p != null && b != null) ? b.getPosition(p) : null;
        // A line without a node becomes null, so moving between lines that have no blame data
        // compares equal to the last build and is skipped.
        CommitKey cur = n != null ? l : null;
        MessageDispatcher dispatcher = lineProvider.createDispatcher(l.getCommit());
        // For example, selecting the same blamed line again with the flag unchanged returns null
        // here, before the sink is touched.
        if (!force && Objects.equals(cur, previousLine) && blameInProgress == lastInProgress)
            return null;

        previousLine = cur;
        lastInProgress = blameInProgress;

        // The label reads "Blame (in progress)", with that text ellipsized, while blame runs, and
        // "Blame for" otherwise.
        setValues.setPath(
                Localization.translateLabel("Blame "
                        + (lastInProgress ? "(" + UiStrings.ellipsize("in progress") + ")" : "for"), parent, "blameHeader"));
        setValues.setIndex(1);

        String name = null, email = null, message = null;
        // With no node, the file info is cleared and name, email and message stay null in the
        // returned data.
        if (n == null) {
            appendFileInfo(null, null, null, null, setValues);
        } else {
            Commit2 c = n.getModel().getOwner();
            appendFileInfo(p.getPath(), c.getId(), c.getAuthor(), blameModel.getBlameFilter().getOnRefs(p), setValues);
            name = c.getAuthorName();
            email = c.getAuthorEmail();
            message = CommitMessageUtils.shortenToMediumLimit(c.getMessage());
        }

        return new HeaderData(name, email, message, dispatcher);
    }

    /**
     * The new flag differs from lastInProgress, so the next createContent call rebuilds even for
     * the same line.
     */
    public void setInProgress(boolean inProgress) {
        blameInProgress = inProgress;
        refreshHeight();
    }
}
