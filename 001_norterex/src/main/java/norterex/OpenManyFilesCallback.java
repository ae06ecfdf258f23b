package norterex;

class OpenManyFilesCallback extends OptionHandler2 {

    final Runnable action;

    OpenManyFilesCallback(Runnable action) {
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
