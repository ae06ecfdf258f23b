package norterex;

public interface ActionRunner {
    /**
     * Callback that runs a merge step for a repository and its branch pair.
     */
    void run(RepositoryId repositoryId, BranchPair branchIds, MergeStep3 runner);
}
