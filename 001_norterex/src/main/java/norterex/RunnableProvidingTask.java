package norterex;

/**
 * Applies the line of the right side to the left side at the caret.
 */
class RunnableProvidingTask extends ScrollSyncTask {
    final CompareModel model;

    RunnableProvidingTask(final CompareModel model, final ActionEvent actionEvent, final SidePane scrollModel, final ManagedPanel managedPanel) {
        // Set before the super call so overridden methods can already see the model.
        this.model = model;
        super(actionEvent, scrollModel, managedPanel);
    }

    @Override
    protected Runnable createRunnable(final int n, final int n2) {
        return AbstractApplyLineAction.create(n, this.model.rightPane, this.model.leftPane);
    }
}
