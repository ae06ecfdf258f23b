/*
 * Confirmation handler for the mergeSubtree dialog: on confirm it registers a SubtreeMerge for the
 * stored paths, subtree and ref under the subtree-merge title.
 */
package norterex;

class SubtreeMergeConfirm extends OptionHandler2 {
    final CommandContext operations;
    /**
     * The RepoPaths the SubtreeMerge runs against.
     */
    final RepoPaths context;
    final FsPath subtree;
    final NamedRef2 ref;

    SubtreeMergeConfirm(CommandContext operations, RepoPaths context, FsPath subtree, NamedRef2 ref) {
        this.operations = operations;
        this.context = context;
        this.subtree = subtree;
        this.ref = ref;
    }

    @Override
    protected void resetCache() {
        operations.registerCommand(
                new SubtreeMerge(context, subtree, ref),
                new OperationName(SubtreeLabels.getSubtreeMergeTitle())
        );
    }
}
