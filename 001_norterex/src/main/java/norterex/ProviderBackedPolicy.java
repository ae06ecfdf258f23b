/*
 * DiffChangeApplier whose post-change behavior comes from a provider each time it is asked. The
 * change passed in plays no part in the answer.
 */
package norterex;

class ProviderBackedPolicy extends DiffChangeApplier {
    final PostChangeBehaviorProvider provider;

    ProviderBackedPolicy(final CompareModel compareModel, final SidePane scrollModel, final SidePane scrollModel2, final AbstractGroupAction abstractGroupAction, final boolean b, final PostChangeBehaviorProvider provider) {
        this.provider = provider;
        super(scrollModel, scrollModel2, abstractGroupAction, b);
    }

    protected PostChangeBehavior postChangeBehavior(final PairedChange pairedChange) {
        return this.provider.getPostChangeBehavior();
    }

    @Override
    protected PostChangeBehavior getPostChangeBehavior(final NodeListEntry treeNode3) {
        // The cast throws ClassCastException for any entry that is not a PairedChange, even though
        // the result does not depend on it.
        return this.postChangeBehavior((PairedChange)treeNode3);
    }
}
