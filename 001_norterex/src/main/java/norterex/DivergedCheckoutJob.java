/*
 * Carries the commit, dialog and consumer for a remote ref matching zero or several local
 * branches; resetCache hands them to CheckoutRequest.completeCheckout to build the request.
 */
package norterex;

import java.util.function.Consumer;

class DivergedCheckoutJob extends OptionHandler2 {

    final Sha1Digest commit;
    final CheckoutBranchDialog request;
    final Consumer callback;

    DivergedCheckoutJob(Sha1Digest commit, CheckoutBranchDialog request, Consumer callback) {
        this.commit = commit;
        this.request = request;
        this.callback = callback;
    }

    @Override
    protected void resetCache() {
        CheckoutRequest.completeCheckout(commit, request, callback);
    }
}
