/*
 * Revert button that, when a custom commit message was given, no longer requires an ID; with a
 * null message it follows its parent's rule.
 */
package norterex;

class RevertCustomMessageButton extends RevertDialogAction {
    final String customMessage;

    RevertCustomMessageButton(RevertDialog dialog, String label, boolean flag, String message) {
        this.customMessage = message;
        super(dialog, label, flag);
    }

    @Override
    protected boolean isIdRequired() {
        return super.isIdRequired() && customMessage == null;
    }

}
