package norterex;

public interface ActionRunner {
    /**
     * Callback that runs a merge step for a repository with the title and description pair.
     */
    void run(RepositoryId repositoryId, Pair titleDescription, HostingRepositoryTask runner);
}
