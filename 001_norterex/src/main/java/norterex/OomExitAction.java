/*
 * Disposes the display and then exits with status -1 whenever resetCache runs.
 */
package norterex;

class OomExitAction extends OptionHandler2 {

    OomExitAction(ErrorReporter owner) {}

    @Override
    protected void resetCache() {
        DisplayManager.disposeDisplay();

        System.exit(-1);
    }
}
