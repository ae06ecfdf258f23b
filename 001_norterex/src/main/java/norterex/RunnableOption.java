/*
 * Adapts a Runnable to OptionHandler2 by running it from resetCache.
 */
package norterex;

class RunnableOption extends OptionHandler2 {
    final Runnable action;

    RunnableOption(final Runnable action) {
        this.action = action;
    }

    @Override
    protected void resetCache() {
        this.action.run();
    }
}
