/*
 * Handles the answer to the push question from pushFeatureBranch. One callback stores true and
 * registers a Push command; the other stores false. Either one stores the choice only when the
 * dialog's Remember checkbox is ticked, so pushFeatureBranch then skips the question next time.
 */
package norterex;

class PushChoiceAction extends OptionHandler2 {
    final CommandContext taskRunner;
    final PushTask pushOperation;
    final CommitRef3 featureBranch;
    final Remote remote;
    final RepositoryClient session;
    final OptionDialog dialog;
    final IntegrateOperation owner;

    PushChoiceAction(
        IntegrateOperation owner, CommandContext taskRunner, PushTask pushOperation, CommitRef3 featureBranch, Remote remote, RepositoryClient session, OptionDialog dialog
    ) {
        super();
        this.owner = owner;
        this.taskRunner = taskRunner;
        this.pushOperation = pushOperation;
        this.featureBranch = featureBranch;
        this.remote = remote;
        this.session = session;
        this.dialog = dialog;
    }

    @Override
    protected void resetCache() {
        this.rememberChoice(true);
        OperationName operationName = new OperationName("Push");
        this.taskRunner.registerCommand(new PushChoiceCommand(this), operationName);
    }

    @Override
    protected void getValueSynchronized() {
        this.rememberChoice(false);
    }

    /**
     * Writes under the same key that pushFeatureBranch reads as the remembered choice.
     */
    private void rememberChoice(boolean push) {
        if (this.dialog.isCheckBoxChecked()) {
            this.owner.settings.setFlag("stdFeatureIntegratePush", push);
        }
    }
}
