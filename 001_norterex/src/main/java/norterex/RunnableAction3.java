package norterex;

class RunnableAction3 extends OptionHandler2 {

    final Runnable action;

    RunnableAction3(Runnable action) {
        this.action = action;
    }

    /**
     * Runs the wrapped action when the user confirms.
     */
    @Override
    protected void resetCache() {
        action.run();
    }
}
