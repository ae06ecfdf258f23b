/*
 * Holds a list of attribute filters, an optional root filter and the macros used with them. create
 * runs PathFilter.mapKeys with the macros over the root filter and every listed filter before
 * storing them. The constructor stores its arguments as given.
 */
package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AttributeFileSet {

    @NotNull
    public final List files;
    @Nullable
    public final PathFilter rootFile;
    @NotNull
    public final AttributeMacros macros;

    static AttributeFileSet create(@NotNull List files, @Nullable PathFilter rootFile, @NotNull AttributeMacros macros) {
        if (files == null) {
            throwIllegalNull(0);
        }
        if (macros == null) {
            throwIllegalNull(1);
        }
        PathFilter mappedRootFile = rootFile != null ? PathFilter.mapKeys(rootFile, macros) : null;
        // A new list is built, so the caller's list is left unchanged and order is kept: the i-th
        // mapped filter comes from the i-th input.
        List<PathFilter> mappedFiles = new ArrayList<>();
        Iterator it = files.iterator();
        while (it.hasNext()) {
            PathFilter file = (PathFilter) it.next();
            mappedFiles.add(PathFilter.mapKeys(file, macros));
        }
        return new AttributeFileSet(mappedFiles, mappedRootFile, macros);
    }

    AttributeFileSet(@NotNull List<PathFilter> files, @Nullable PathFilter rootFile, @NotNull AttributeMacros macros) {
        if (files == null) {
            throwIllegalNull(2);
        }
        if (macros == null) {
            throwIllegalNull(3);
        }
        this.files = files;
        this.rootFile = rootFile;
        this.macros = macros;
    }

    /**
     * The reported argument is a parameter position. macros is third in both create and the
     * constructor, so indexes 1 and 3 report "2", while the file-list checks report "0".
     */
    private static void throwIllegalNull(int i) {
        Object[] args = new Object[1];
        switch (i) {
            case 1:
            case 3:
                args[0] = "2";
                break;
            default:
                args[0] = "0";
                break;
        }
        String msg = String.format("Argument %s for @NotNull parameter must not be null", args);
        throw new IllegalArgumentException(msg);
    }
}
