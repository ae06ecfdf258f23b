/*
 * Callback for the overwrite question of CheckoutBranchDialog: resetCache sets the owner's
 * overwriteConfirmed flag first, so it is already true when continueCheckout resumes.
 */
package norterex;

class CheckoutOverwriteConfirmAction extends OptionHandler2 {
    final CheckoutBranchDialog owner;

    CheckoutOverwriteConfirmAction(CheckoutBranchDialog owner) {
        super();
        this.owner = owner;
    }

    @Override
    protected void resetCache() {
        this.owner.overwriteConfirmed = true;
        this.owner.continueCheckout();
    }
}
