/*
 * Records whether a path uses the lfs filter and whether it is lockable, based on the "filter" and
 * "lockable" attributes; reset clears both between paths.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class LfsAttributeCollector extends AbstractAttributeCollector {

    boolean lfsFilter;
    boolean lockable;

    public LfsAttributeCollector() {
        super("filter", "lockable");
    }

    @Override
    public boolean visit(@NotNull PathState attr, @Nullable FsPath path) {
        if (attr == null) {
            throwIllegalNull(0);
        }
        String name = attr.getPath();
        WorkTreeStatusScanner.traceMessage(path, () -> "lfsCollector: ... check '" + name + "'");
        if ("filter".equals(name)) {
            PropertyValue value = attr.getState();
            this.lfsFilter = value != null && "lfs".equals(value.getOriginal());
            WorkTreeStatusScanner.traceMessage(path, () -> "lfsCollector: filter (lfs=" + this.lfsFilter + ")");
        } else if ("lockable".equals(name)) {
            this.lockable = attr.getState() == PropertyValue.SET_VALUE;
            WorkTreeStatusScanner.traceMessage(path, () -> "lfsCollector: lockable (lfs=" + this.lfsFilter + ")");
        }
        return true;
    }

    public void reset() {
        this.lfsFilter = false;
        this.lockable = false;
    }

    private static void throwIllegalNull(int i) {
        String msg = String.format("Argument %s for @NotNull parameter must not be null", "0");
        throw new IllegalArgumentException(msg);
    }
}
