/*
 * A fixed set of six reasons why a commit cannot be edited, each pairing a short key with a
 * message for the user.
 */
package norterex;

final class CommitEditBlocker {

    /**
     * The private constructor means these six constants are the only instances, so callers can
     * compare them by reference.
     */
    public static final CommitEditBlocker AUXILIARY = new CommitEditBlocker("auxiliary", "Auxiliary commits can't be modified (they are just created by modifications).");
    public static final CommitEditBlocker BEHIND = new CommitEditBlocker("behind", "Behind commits can't be modified (they are just created by modifications).");
    public static final CommitEditBlocker PUSHED = new CommitEditBlocker("pushed", "Pushed commits can't be modified by default; you can change this in the Preferences.");
    public static final CommitEditBlocker MERGE_COMMIT_OR_BELOW = new CommitEditBlocker("mergeCommitOrBelow", "Merge commits (or commits below) can't be modified.");
    public static final CommitEditBlocker HEAD_NOT_ON_BRANCH = new CommitEditBlocker("headNotOnBranch", "No commits can be modified, because you are currently not on a branch.");
    public static final CommitEditBlocker FLOW_COMMIT_NOT_ON_BRANCH = new CommitEditBlocker("flowCommitNotOnBranch", "The commit does not belong to your current Git-Flow branch.");
    private final String name;
    private final String description;

    private CommitEditBlocker(String name, String desc) {
        this.name = name;
        this.description = desc;
    }

    @Override
    public String toString() {
        return this.name;
    }

    public String getDescription() {
        return this.description;
    }
}
