/*
 * Keeps the tree of command outputs and decides how each finished command is reported. showOutput
 * appends an OperationEntry for a request under the root model and returns a CommandOutput for it.
 * reportResult later inspects that entry, the exception and the request's patterns, and returns
 * either null, after at most a popup or pane activation, or an EdtTask that opens an OutputDialog
 * when run. OutputPaneView fills the viewer, panel and clearListener fields when it builds its
 * controls, and createPane sets pane, so both must happen before showOutput, addToPanel or
 * reportResult is called.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.norterex.Icons;

import java.util.Iterator;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class OutputPane
{
    /**
     * Read on every reportResult call, so a changed value applies to the next finished command.
     */
    private static final BooleanProperty showOnlyIfInvisibleOption = new ShowOnlyIfInvisibleOption();

    /**
     * Shared popup for the short success and failure notices in reportResult.
     */
    private final TinyPopup messages = new TinyPopup();

    /**
     * Invisible root whose children are the per-command entries; OutputPaneView installs it as the
     * viewer's root.
     */
    final OutputRoot outputModel = new OutputRoot();
    private final UiState repoContext;
    final DateFormatFactory hostEnvironment;
    private FocusGroupPanel pane;

    /**
     * Set by OutputPaneView.createControl and stays null if the pane's controls were never built,
     * which detachClearListener checks.
     */
    ChangeListener2 clearListener;

    /**
     * Both are assigned by OutputPaneView and are null until the pane's controls exist.
     */
    TreeDialogView viewer;
    PanelBuilder panel;

    /**
     * Only adds an action item with the clear icon and tooltip to the given menu; it clears
     * nothing itself.
     */
    public static void clearOutput(@NotNull ActionEvent context, @NotNull MenuModel menu, @NotNull ActionRegistrar actionRef, ActionNamer userRef)
    {
        menu.addActionItem(context, userRef, actionRef).setIconAndTooltip(Icons.getSmallClearImage(), "Clear output pane."); //$NON-NLS-1$
    }

    public OutputPane(UiState repoContext, DateFormatFactory hostEnvironment)
    {
        this.repoContext = repoContext;
        this.hostEnvironment = hostEnvironment;
    }

    @NotNull
    public Action getAction()
    {
        Action ret = outputModel.getCleanAction();
        return ret;
    }

    public FocusGroupPanel createPane(String userRef, FocusGroup registrarRef)
    {
        pane = new OutputPaneView(this, userRef, Flags.getOutputLabel(), registrarRef);
        return pane;
    }

    @Nullable
    public CommandResult showOutput(@NotNull OperationSource request)
    {
        // When the viewer is already disposed, the block, and so this method, yields null.
        return (CommandResult)DisplayManager.syncCall(() -> {
            if (viewer.isDisposed()) {
                return null;
            }
            // Expands the root, then collapses each earlier top-level entry unless it lies on the
            // path to a selected node, so only the selection's branch stays open before the new
            // entry is added.
            viewer.setExpanded2(outputModel, true);
            final Set expand = TreeNode.ancestorsOf(viewer.getSelectedNodes());
            for (Iterator it = outputModel.getChildren().iterator(); it.hasNext(); ) {
                final OutputNode i = (OutputNode)it.next();
                if (!expand.contains(i)) {
                    viewer.setExpanded2(i, false);
                }
            }
            // The new entry goes last and is expanded, scrolled into view and selected through the
            // revealer, which the returned CommandOutput also keeps.
            final OperationEntry outputNode = new OperationEntry(request, viewer, hostEnvironment);
            outputModel.addChild(outputNode);
            viewer.setExpanded2(outputNode, true);
            viewer.scrollToNode(outputNode);
            ItemRevealer revealer = new ItemRevealer(viewer, false);
            revealer.select(outputNode);
            final CommandOutput ret1 = new CommandOutput(outputNode, request, viewer, revealer, this);
            return ret1;
        }, viewer);
    }

    public void addToPanel(ToolbarModel stateRef, ActionRegistry eventRef)
    {
        panel.addItem(stateRef, eventRef);
    }

    public void reset()
    {
        outputModel.clearAll();
    }

    public void detachClearListener()
    {
        if (clearListener != null) {
            hostEnvironment.getFormatter().removeChangeListener(clearListener);
        }
    }

    /**
     * Returns null when the outcome is handled here (hidden, silent, popup or pane activation);
     * otherwise it returns a task that builds the dialog later in the shell scope it is given.
     */
    @Nullable
    public EdtTask reportResult(@Nullable GitException exception, OperationEntry node, CommandOutput output, AbstractNodeTree nodeRef, OperationSource requestRef)
    {
        // A node that was removed from the output tree produces no task at all.
        if (node.getParent() == null) {
            return null;
        }
        final OutputPatterns patterns = requestRef.getOutputPatterns();
        final Set keys = node.getActionKeys();
        // A stale node counts as unfinished; canRetry marks the warnings case, which leads to the
        // failure branch below.
        final boolean isFinished = !node.isStale();
        final boolean isSkipped = node.isCancelled();
        final boolean hasWarnings = node.canRetry();
        // An unfinished command with patterns adds a catch-all key to the node's key set: for
        // example, output key output.push gives output.push.<unknown>, so the flag check and the
        // suppress checkbox below cover it.
        if ((!isFinished) && (patterns != null)) {
            keys.add((new StringBuilder().append(patterns.getOutputKey()).append(".") //$NON-NLS-1$
                                            .append("<unknown>")).toString()); //$NON-NLS-1$
        }
        // With the option on and the pane's flag set, no dialog or popup appears. A failed or
        // skipped entry only activates the pane and is expanded, and it is selected only if the
        // tree already has a single selection. With the flag clear, old outputs are cleared and
        // reporting continues.
        if (showOnlyIfInvisibleOption.getValueSynchronized()) {
            if (pane.readFlag()) {
                if (node.isFailed() || isSkipped) {
                    pane.activate();
                    nodeRef.setExpanded2(node, true);
                    Object selectedNode = nodeRef.getSingleSelection();
                    if (selectedNode != null) {
                        nodeRef.setSelectedNode(node);
                    }
                }
                return null;
            }
            outputModel.clearOld();
        }
        // Silent requests end here, after the pane handling above but before any popup.
        if (requestRef.isSilent()) {
            return null;
        }
        String caption;
        String message;
        // An abort is reported by popup only, before suppression is considered, and never as a
        // dialog.
        if (exception instanceof CancelException) {
            messages.showFailure("Command " + requestRef.getName() + " has been aborted.", 5, PopupPlacement.TOP_HALF, nodeRef.getTree().getShell());
            return null;
        }
        // Without patterns, or for a skipped command, there is no store, so nothing is suppressed
        // and the dialog gets no checkbox.
        final OptionStore store = (patterns == null) || isSkipped ? null : patterns.getStore();
        boolean suppress = false;
        if (store != null) {
            // Suppression needs every key's flag to be true, each defaulting to false; with a
            // store and an empty key set, suppress stays true.
            suppress = true;

            for (Iterator it = keys.iterator(); it.hasNext(); ) {
                final String key = (String)it.next();
                suppress &= store.getFlag(key, false);
            }
        }
        // A command that succeeded and printed no known failure (a dismissible pattern, such as a
        // rejected push) shows what it printed on the error stream as warnings, unless they are
        // suppressed; otherwise it falls through to the success message.
        if ((exception == null) && (!isSkipped) && (!hasWarnings)) {
            // Reached with no exception, no skip and no warnings; a failed node shows a warnings
            // dialog unless suppressed.
            if ((!suppress) && (node.isFailed())) {
                caption = "Command Output";
                message = (new StringBuilder().append("Command ").append(requestRef.getName()).append(" produced warnings.") //$NON-NLS-1$ //$NON-NLS-2$
                                                .toString());
            } else {
                message = requestRef.getSuccessMessage();
                if (message != null) {
                    // A success message gets a dialog only when every output line is marked and
                    // the request is cancellable; otherwise it shows as a popup, and no message
                    // means no report at all.
                    if ((output.getOutputBuffer().allLinesMarked()) && (requestRef.isCancellable())) {
                        return createDialogAction(MessageDialog.successType, "Command Succeeded", message, null, false, output, keys, store);
                    }
                    messages.showSuccess(message, 2, PopupPlacement.TOP_HALF, nodeRef.getTree().getShell());
                }
                return null;
            }
        } else {
            // Reached for an exception, a skipped command or warnings; when suppressed, the
            // failure is shown only as a popup.
            caption = "Command Failed";
            message = (new StringBuilder().append("Command ").append(requestRef.getName()).append(" failed!") //$NON-NLS-1$ //$NON-NLS-2$
                                            .toString());
            if (suppress) {
                messages.showFailure(message, 5, PopupPlacement.TOP_HALF, nodeRef.getTree().getShell());
                return null;
            }
        }
        LocalizableString detail = null;
        String exceptionText = null;
        String exceptionHint = null;
        boolean exceptionMarkup = false;
        boolean critical = false;
        // critical stays false when there is no exception and is passed as the dialog's markup
        // flag.
        if (exception != null) {
            exceptionText = exception.getMessage();
            exceptionHint = exception.getDetail();
            exceptionMarkup = exception.containsLinks();
            critical = exceptionMarkup;
        }
        // A hint becomes the detail, and the exception text, if any, replaces the message; text
        // alone becomes plain detail; with neither, a fixed hint marked as markup is used.
        if (exceptionHint != null) {
            if (exceptionText != null) {
                message = exceptionText;
            }
            detail = new LocalizableString(exceptionHint, exceptionMarkup);
        } else if (exceptionText != null) {
            detail = new LocalizableString(exceptionText, false);
        } else {
            detail = new LocalizableString("If in question, please ask your repository administrator.", true);
        }
        // Links in the exception's text make the dialog render the detail as markup.
        return createDialogAction(MessageDialog.warningType, caption, message, detail, critical, output, keys, store);
    }

    @NotNull
    private EdtTask createDialogAction(MessageIcon icon, String caption, String message, @Nullable LocalizableString detail, boolean markup, CommandOutput output, Set keys, @Nullable OptionStore store)
    {
        // The output buffer is passed to the dialog as its text configurer only when all its lines
        // are marked. Otherwise the dialog shows no buffer text and creates an output area only
        // for long detail.
        EdtTask ret = shellScope -> {
            CommandOutputBuffer buffer = output.getOutputBuffer();
            if (!buffer.allLinesMarked()) {
                buffer = null;
            }
            // keys become the dialog's suppress keys, so its checkbox writes each key's flag into
            // store; repoContext supplies the tree options and the column layout.
            new OutputDialog(icon, caption, message, detail, markup, buffer, store, keys, repoContext, shellScope).show(OptionHandler.NO_OP);
        };
        return ret;
    }
}
