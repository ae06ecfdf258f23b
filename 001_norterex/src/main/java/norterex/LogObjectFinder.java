/*
 * Object finder for the Log window. The search context is the one repository that getSingleOrNull
 * yields from the current selection. Chosen refs and commits are opened as a Log request built
 * from that selection. Choosing a branch first asks whether to check it out or open it in the Log,
 * and an OpenInLogAction handles the answer.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

class LogObjectFinder extends ObjectFinder{
    final BranchNode3 selection;
    final ActionContext2  actionEnv;
    final LogWindowOpener changeHandler;

    LogObjectFinder(final RepositoryHistory history, final ActionContext2 env, final ActionOptions commandHandler, final ObjectHolder p0, final BranchNode3 selection, final ActionContext2 actionEnv, final LogWindowOpener changeHandler) {
        super(history, env, commandHandler, p0);
        this.selection = selection;
        this.actionEnv = actionEnv;
        this.changeHandler = changeHandler;
    }

    @Nullable
    @Override
    protected TaskContext getSide() {
        // A null result here makes search return the existing results without querying.
        final RepositoryEntry repo = (RepositoryEntry) CollectionUtils.getSingleOrNull((Iterable) this.selection.getRepositories());
        return repo;
    }

    @Override
    protected void openBranch(final CommitRef3 branch, final TaskContext current) {
        final AffirmationDialog dialog = new AffirmationDialog("sgFindObjectOpenBranchWt", "Open Branch", "What do you want to do with the branch?", "You either can check it out or open it in the Log.", "Check Out", "Open in Log", true, false, actionEnv.getShellScope());
        // The listener's resetCache checks the branch out, and its onCancel opens the branch in
        // the Log.
        dialog.show(new OpenInLogAction(this, branch, current));
    }

    @Override
    protected void openRef(final NamedRef2 t, final TaskContext changeSide) {
        // The request is filtered to the chosen ref and handed to the opener with the context, the
        // command context and the EDT executor.
        final CommitSelection4 filter = this.selection.createRequest(t, null);
        this.changeHandler.handle(changeSide, filter, actionEnv.getCommandContext(), actionEnv.getEdtExecutor());
    }}
