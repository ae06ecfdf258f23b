package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * How a working tree file differs from its Index entry: in content, in line endings only, in file
 * mode or in file type, whether it equals HEAD, whether it equals the ours or theirs side of a
 * conflict, and whether it could not be read.
 */
public final class ContentInfo {

    /**
     * All flags are fixed at creation, so an instance never changes.
     */
    private final boolean contentModified;
    private final boolean eolModified;
    private final boolean fileModeModified;
    private final boolean fileTypeModified;
    private final boolean equalHead;
    private final boolean equalToOurs;
    private final boolean equalToTheirs;
    private final boolean inaccessible;

    /**
     * Private, so instances come only from of, and every instance describes a modified file.
     */
    private ContentInfo(boolean contentModified, boolean eolModified, boolean fileModeModified, boolean fileTypeModified,
                        boolean equalHead, boolean equalToOurs, boolean equalToTheirs, boolean inaccessible) {
        this.contentModified = contentModified;
        this.eolModified = eolModified;
        this.fileModeModified = fileModeModified;
        this.fileTypeModified = fileTypeModified;
        this.equalHead = equalHead;
        this.equalToOurs = equalToOurs;
        this.equalToTheirs = equalToTheirs;
        this.inaccessible = inaccessible;
    }

    /**
     * Returns null when the file is not modified, so null stands for an unchanged file.
     */
    @Nullable
    public static ContentInfo of(boolean modified, boolean contentModified, boolean eolModified, boolean fileModeModified,
                                 boolean fileTypeModified, boolean equalHead, boolean equalToOurs, boolean equalToTheirs,
                                 boolean inaccessible) {
        // When modified is false, all the other flags are ignored.
        if (!modified) {
            return null;
        }
        // The arguments follow the field order. Swapping two of the booleans still compiles, so a
        // mix-up is not caught.
        return new ContentInfo(contentModified, eolModified, fileModeModified, fileTypeModified, equalHead, equalToOurs,
                               equalToTheirs, inaccessible);
    }

    /**
     * True when the file, though modified against the Index, equals HEAD.
     */
    public boolean isContentChanged() {
        // Only meaningful for a modified file, since every instance describes one.
        return equalHead;
    }

    /**
     * The content differs, not only in line endings.
     */
    public boolean isTimeChanged() {
        return contentModified;
    }

    /**
     * The line endings differ.
     */
    public boolean isSizeChanged() {
        return eolModified;
    }

    /**
     * The file mode differs.
     */
    public boolean isTimeChangedReverse() {
        return fileModeModified;
    }

    /**
     * The file type differs, e.g. a file became a symbolic link.
     */
    public boolean isSizeChangedReverse() {
        return fileTypeModified;
    }

    public boolean isEqualToOurs() {
        return equalToOurs;
    }

    public boolean isEqualToTheirs() {
        return equalToTheirs;
    }

    public boolean isInaccessible() {
        // Set when the file could not be read, alongside whatever the other flags hold.
        return inaccessible;
    }
}
