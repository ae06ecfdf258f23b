/*
 * Answer handler for the fast-forward question: resetCache and onCancel both store the answer
 * under "git.switchBranch.fastForward" and send a branch checkout request, carrying the commit
 * only when accepted.
 */
package norterex;

import java.util.function.Consumer;

class FastForwardPrompt extends AbstractOptionListener {

    final OptionStore optionStore;
    final Consumer callback;
    final CommitRef3 branch;
    final Sha1Digest commit;

    FastForwardPrompt(OptionStore optionStore, Consumer callback, CommitRef3 branch, Sha1Digest commit) {
        this.optionStore = optionStore;
        this.callback = callback;
        this.branch = branch;
        this.commit = commit;
    }

    @Override
    protected void resetCache() {
        recordChoice(true);
    }

    @Override
    protected void onCancel() {
        recordChoice(false);
    }

    /**
     * Either answer still checks out the branch; declining just drops the commit.
     */
    private void recordChoice(boolean accepted) {
        optionStore.setFlag("git.switchBranch.fastForward", accepted);
        callback.accept(new CheckoutRequest(branch, null, false, false,
                accepted ? commit : null));
    }
}
