/*
 * A fixed set of three named constants, download, report and none; the private constructor stops
 * other code from creating further instances.
 */
package norterex;

public final class UpdateAction extends FieldConstants {
    public static final UpdateAction DOWNLOAD = new UpdateAction("download");
    public static final UpdateAction REPORT = new UpdateAction("report");
    public static final UpdateAction NONE = new UpdateAction("none");

    private UpdateAction(String name) {
        super(name);
    }
}
