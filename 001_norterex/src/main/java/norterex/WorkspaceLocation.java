package norterex;

/**
 * The working tree and index as a file location, as opposed to a commit.
 */
final class WorkspaceLocation extends FileLocation {
    WorkspaceLocation() {
    }

    @Override
    public String toString() {
        // Every instance prints the same fixed text.
        return "workspace";
    }
}
