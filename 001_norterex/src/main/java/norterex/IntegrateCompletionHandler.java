/*
 * Reports remote-resolution errors under a title and, when there is no remote, sets a flag the
 * caller shares so integration can still proceed.
 */
package norterex;

class IntegrateCompletionHandler extends RemoteErrorReporter {
    final BooleanFlag doneFlag;

    IntegrateCompletionHandler(IntegrateMainAction action, String title, ShellScope scope, BooleanFlag doneFlag) {
        super(title, scope);
        this.doneFlag = doneFlag;
    }

    @Override
    public void onNoRemote() {
        this.doneFlag.setValue(true);
    }
}
