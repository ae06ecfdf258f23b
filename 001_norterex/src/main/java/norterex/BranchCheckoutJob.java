/*
 * Carries the commit, dialog and consumer for the path where a remote ref matches exactly one
 * local branch; resetCache hands all three to CheckoutRequest.completeCheckout to build the
 * request.
 */
package norterex;

import java.util.function.Consumer;

class BranchCheckoutJob extends OptionHandler2 {

    final Sha1Digest commit;
    final CheckoutBranchDialog request;
    final Consumer callback;

    BranchCheckoutJob(Sha1Digest commit, CheckoutBranchDialog request, Consumer callback) {
        this.commit = commit;
        this.request = request;
        this.callback = callback;
    }

    @Override
    protected void resetCache() {
        CheckoutRequest.completeCheckout(commit, request, callback);
    }
}
