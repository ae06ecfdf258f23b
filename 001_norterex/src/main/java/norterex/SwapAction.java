/*
 * Sends the two shown commit ids to the host as a pair, aCommit first. Assertions check that the
 * swap button is visible and that both ids are set.
 */
package norterex;

class SwapAction extends Action {
    final CommitComparePanel owner;

    SwapAction(CommitComparePanel panel, String name) {
        super(name);
        owner = panel;
    }

    @Override
    protected void execute() {
        Assertions.assertTrue(owner.swapButton.isVisible());
        NodePair pair = new NodePair(
                new CommitHolder(Assertions.requireNotNull(owner.aCommit)),
                new CommitHolder(Assertions.requireNotNull(owner.bCommit))
        );
        owner.host.selectRange(pair);
    }
}
