/*
 * Keeps an ordered list of (filter, directory) pairs and serves them by index through
 * AttributeSource. Each entry is stored as Pair(filter, dir), so getFile reads the pair's first
 * element and getAttributes its second. Entries are only appended, in insertion order.
 */
package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AttributeFileList implements AttributeSource {

    /**
     * Raw list of Pair objects; every read casts first to PathFilter and second to FsPath, and an
     * index outside 0..size()-1 throws from ArrayList.get.
     */
    private final List entries = new ArrayList<>();

    @Override
    @NotNull
    public FsPath getAttributes(int index) {
        // The directory is checked again on the way out even though add rejects null; index 0
        // makes this a null-return error, not an argument error.
        FsPath second = (FsPath) ((Pair) this.entries.get(index)).second;
        if (second == null) {
            throwIllegalNull(0);
        }
        return second;
    }

    @Override
    public int size() {
        return this.entries.size();
    }

    @Override
    @Nullable
    public PathFilter getFile(int index) {
        return (PathFilter) ((Pair) this.entries.get(index)).first;
    }

    public void add(@NotNull FsPath dir, @NotNull PathFilter filter) {
        if (dir == null) {
            throwIllegalNull(1);
        }
        if (filter == null) {
            throwIllegalNull(2);
        }
        this.entries.add(new Pair(filter, dir));
    }

    /**
     * Unlike add, a null filter is skipped without error, so stored pairs always carry both parts.
     */
    final void addIfPresent(@NotNull FsPath dir, @Nullable PathFilter filter) {
        if (dir == null) {
            throwIllegalNull(4);
        }
        if (filter == null) {
            return;
        }
        this.entries.add(new Pair(filter, dir));
    }

    private void addAll(@NotNull AttributeFileSet from) {
        if (from == null) {
            throwIllegalNull(5);
        }
        Iterator it = from.files.iterator();
        while (it.hasNext()) {
            PathFilter f = (PathFilter) it.next();
            this.entries.add(new Pair(f, FsPath.ROOT));
        }
    }

    /**
     * The index selects the message. Indexes 1 to 5 name a parameter and throw
     * IllegalArgumentException, reporting "1" for add's filter and "0" for the rest. Any other
     * index, such as 0 from getAttributes, reports a null return as IllegalStateException.
     */
    private static void throwIllegalNull(int i) {
        String fmt;
        switch (i) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                fmt = "Argument %s for @NotNull parameter must not be null";
                break;
            default:
                fmt = "@NotNull method must not return null";
                break;
        }
        Object[] args = new Object[1];
        switch (i) {
            case 1:
            case 3:
            case 4:
            case 5:
                args[0] = "0";
                break;
            case 2:
                args[0] = "1";
                break;
            default:
                break;
        }
        String msg = String.format(fmt, args);
        throw switch (i) {
            case 1,2,3,4,5 -> new IllegalArgumentException(msg);
            default -> new IllegalStateException(msg);
        };
    }
}
