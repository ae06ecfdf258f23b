package norterex;

/**
 * Named constants for rename handling: none, renames only, or renames plus copies.
 */
public class RenameDetectionMode2 extends FieldConstants {
    public static final RenameDetectionMode2 NONE;
    public static final RenameDetectionMode2 RENAMES;
    public static final RenameDetectionMode2 COPIES;

    private RenameDetectionMode2(String name) {
        super(name);
    }

    static {
        NONE = new RenameDetectionMode2("none");
        RENAMES = new RenameDetectionMode2("renames");
        COPIES = new RenameDetectionMode2("copies");
    }
}
