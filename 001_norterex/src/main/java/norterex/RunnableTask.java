package norterex;

/**
 * A task that runs the given action.
 *
 */
class RunnableTask extends Task {
    /**
     * Run on the thread on which the task's perform method is invoked.
     */
    final Runnable action;

    RunnableTask(SearchField control, Runnable action) {
        super(control);
        this.action = action;
    }

    @Override
    protected void perform() {
        action.run();
    }

}
