/*
 * Confirmation handler for the direct-master warning dialog in MergeActions: on confirm it starts
 * the merge through runMerge with every flag false, using the stored ref, repository and output
 * patterns.
 */
package norterex;

class MergeConfirm extends OptionHandler2 {
    final NamedRef2 ref;
    final RepositoryInfo workingTree;
    final OutputPatterns options;
    final MergeActions owner;

    MergeConfirm(MergeActions owner, NamedRef2 ref, RepositoryInfo workingTree, OutputPatterns options) {
        this.owner = owner;
        this.ref = ref;
        this.workingTree = workingTree;
        this.options = options;
    }

    @Override
    protected void resetCache() {
        int showDialog = 0;
        int merge = 0;
        int smartMerge = 0;
        owner.runMerge(ref, false, false, false, workingTree, options);
    }
}
