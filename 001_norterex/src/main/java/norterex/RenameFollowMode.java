package norterex;

/**
 * Named constants for rename handling: none, renames only, or renames plus copies.
 */
public class RenameFollowMode extends FieldConstants {
    public static final RenameFollowMode NONE;
    public static final RenameFollowMode RENAMES;
    public static final RenameFollowMode COPIES;

    private RenameFollowMode(String name) {
        super(name);
    }

    static {
        NONE = new RenameFollowMode("none");
        RENAMES = new RenameFollowMode("renames");
        COPIES = new RenameFollowMode("copies");
    }
}
