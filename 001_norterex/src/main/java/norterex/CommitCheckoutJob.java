/*
 * Carries the commit, dialog and consumer for checking out a plain commit; resetCache passes them
 * to CheckoutRequest.completeCheckout, which builds the request from the dialog's state.
 */
package norterex;

import java.util.function.Consumer;

class CommitCheckoutJob extends OptionHandler2 {

    final Sha1Digest commit;
    final CheckoutBranchDialog request;
    final Consumer callback;

    CommitCheckoutJob(Sha1Digest commit, CheckoutBranchDialog request, Consumer callback) {
        this.commit = commit;
        this.request = request;
        this.callback = callback;
    }

    @Override
    protected void resetCache() {
        CheckoutRequest.completeCheckout(commit, request, callback);
    }
}
