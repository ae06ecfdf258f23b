/*
 * Walks nested git tree objects depth-first with one TreeParser, keeping saved parser state and
 * path prefixes for each depth. A caller reads entries with hasNext and the getters. While the
 * parser is on a tree entry, enterDirectory descends into that tree's loaded object; exitDirectory
 * restores the parent level, so hasNext resumes after the entered entry. Index d of pathStrings
 * and pathBytes holds the prefix of entries at depth d. Index d of the entry arrays holds the
 * parser state saved when depth d+1 was entered. The static comparators read such a saved entry or
 * the live one.
 */
package norterex;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TreeEntryWalker {

    private static final byte[] EMPTY_BYTES = {};

    /**
     * For an index below depth, the saved slots entryNames, entryModes and entryPositions are
     * passed as buffer, name start and name length, so they must match what saveState writes
     * there; an index equal to depth uses the current entry.
     */
    public static int compareEntries(TreeEntryWalker w1, TreeEntryWalker w2, int index) {
        return GitPathBytes.compareBytes(
                (index < w1.depth ? w1.entryNames[index] : w1.entryParser.getBuffer()),
                (index < w1.depth ? w1.entryModes[index] : w1.entryParser.getNameStart()),
                (index < w1.depth ? w1.entryPositions[index] : w1.entryParser.getNameLength()),
                (index < w1.depth ? w1.entryTypes[index] : w1.entryParser.getFileMode()) == GitFileMode.TREE,
                (index < w2.depth ? w2.entryNames[index] : w2.entryParser.getBuffer()),
                (index < w2.depth ? w2.entryModes[index] : w2.entryParser.getNameStart()),
                (index < w2.depth ? w2.entryPositions[index] : w2.entryParser.getNameLength()),
                (index < w2.depth ? w2.entryTypes[index] : w2.entryParser.getFileMode()) == GitFileMode.TREE);
    }

    /**
     * Compares the raw ids of two entries chosen the same way, with entryIds holding the id's
     * offset in the saved buffer.
     */
    public static int compareEntryIds(TreeEntryWalker w1, int index1, TreeEntryWalker w2, int index2) {
        return Sha1Digest.compareRaw(
                index1 < w1.depth ? w1.entryNames[index1] : w1.entryParser.getBuffer(),
                index1 < w1.depth ? w1.entryIds[index1] : w1.entryParser.getObjectIdStart(),
                index2 < w2.depth ? w2.entryNames[index2] : w2.entryParser.getBuffer(),
                index2 < w2.depth ? w2.entryIds[index2] : w2.entryParser.getObjectIdStart());
    }

    private final TreeParser entryParser = new TreeParser();
    private byte[][] pathBytes;
    private String[] pathStrings;
    private byte[][] entryNames;
    private int[] entryFlags;
    private int[] entryLengths;
    private GitFileMode[] entryTypes;
    private int[] entryModes;
    private int[] entryPositions;
    private int[] entryIds;
    private byte[] nameBuffer;
    /**
     * -1 means no directory has been entered yet, or all have been exited.
     */
    private int depth = -1;
    private boolean finished;

    public TreeEntryWalker(int capacity) {
        this.pathBytes = new byte[capacity][];
        this.pathStrings = new String[capacity];
        this.entryNames = new byte[capacity][];
        this.entryFlags = new int[capacity];
        this.entryLengths = new int[capacity];
        this.entryTypes = new GitFileMode[capacity];
        this.entryModes = new int[capacity];
        this.entryPositions = new int[capacity];
        this.entryIds = new int[capacity];
        // Scratch buffer holding a directory prefix followed by an entry name for resolvePath;
        // enterDirectory enlarges it when a prefix does not fit.
        this.nameBuffer = new byte[65536];
    }

    @Override
    public String toString() {
        return (this.depth >= 0 ? this.pathStrings[this.depth] + " " : "") + entryParser.getName();
    }

    public void enterDirectory(@NotNull RawObjectLoader objectLoader) throws UnexpectedTypeException {
        this.depth++;
        this.ensureCapacity();
        // Saves the parent level's parser state at index depth-1 before reset overwrites it.
        if (this.depth >= 1) {
            entryParser.saveState(
                    this.entryNames, this.entryFlags, this.entryLengths,
                    this.entryTypes, this.entryModes, this.entryPositions, this.entryIds,
                    this.depth - 1);
            // Example: entering "src" from the top tree gives "src/", then entering "main" gives
            // "src/main/"; the byte form is built the same way.
            pathStrings[this.depth] = pathStrings[this.depth - 1] + entryParser.getName() + "/";
            byte[] parentBytes = pathBytes[this.depth - 1];
            byte[] bytes = new byte[parentBytes.length + entryParser.getNameLength() + 1];
            System.arraycopy(parentBytes, 0, bytes, 0, parentBytes.length);
            entryParser.copyName(bytes, parentBytes.length);
            bytes[bytes.length - 1] = '/';
            pathBytes[this.depth] = bytes;
            if (this.nameBuffer.length < bytes.length) {
                this.nameBuffer = new byte[bytes.length * 2];
            }
            System.arraycopy(bytes, 0, this.nameBuffer, 0, bytes.length);
        } else {
            // The outermost tree has an empty prefix.
            pathStrings[this.depth] = "";
            pathBytes[this.depth] = EMPTY_BYTES;
        }
        entryParser.reset(objectLoader);
    }

    public boolean exitDirectory() {
        this.depth--;
        // Exiting the outermost tree marks the walk finished, and no state is restored.
        if (this.depth < 0) {
            this.finished = true;
            return false;
        }
        entryParser.restoreState(
                this.entryNames, this.entryFlags, this.entryLengths,
                this.entryTypes, this.entryModes, this.entryPositions, this.entryIds, this.depth);
        return true;
    }

    public boolean isRoot() {
        return this.depth == -1;
    }

    public boolean hasNext() {
        return entryParser.next();
    }

    public boolean isTree() {
        // Returns false whenever the parser's name length is negative, without consulting the
        // mode.
        return this.entryParser.getNameLength() >= 0 && this.entryParser.getFileMode() == GitFileMode.TREE;
    }

    @NotNull
    public GitFileMode getEntryType() {
        return this.entryParser.getFileMode();
    }

    @Nullable
    public Sha1Digest getObjectId() {
        return entryParser.getObjectId();
    }

    public byte[] getPathBytes() {
        // Needs depth >= 0; returns a new array of the directory prefix plus the entry name, such
        // as "src/" followed by "A.java".
        byte[] directoryBytes = this.pathBytes[this.depth];
        byte[] bytes = new byte[directoryBytes.length + entryParser.getNameLength()];
        System.arraycopy(directoryBytes, 0, bytes, 0, directoryBytes.length);
        entryParser.copyName(bytes, directoryBytes.length);
        return bytes;
    }

    public String getEntryName() {
        return entryParser.getName();
    }

    public String getPathName() {
        return this.pathStrings[this.depth] + entryParser.getName();
    }

    public FsPath resolvePath(PathDecoder decoder) {
        // Copies only the entry name after the prefix length, relying on the prefix bytes that
        // enterDirectory put in nameBuffer, then decodes prefix plus name.
        byte[] pathBytes = this.pathBytes[this.depth];
        entryParser.copyName(this.nameBuffer, pathBytes.length);
        return decoder.decode(nameBuffer, pathBytes.length + this.entryParser.getNameLength());
    }

    public boolean isFinished() {
        return this.finished;
    }

    public int getDepth() {
        return this.depth;
    }

    private void ensureCapacity() {
        // Arrays grow only when depth reaches their length: entering the 17th level of a walker
        // built with 16 doubles every array to 32.
        if (this.depth < this.pathBytes.length) {
            return;
        }
        int newCapacity = this.pathBytes.length * 2;
        this.pathBytes = Arrays.copyOf(this.pathBytes, newCapacity);
        this.pathStrings = Arrays.copyOf(this.pathStrings, newCapacity);
        this.entryNames = Arrays.copyOf(this.entryNames, newCapacity);
        this.entryFlags = Arrays.copyOf(this.entryFlags, newCapacity);
        this.entryLengths = Arrays.copyOf(this.entryLengths, newCapacity);
        this.entryTypes = Arrays.copyOf(this.entryTypes, newCapacity);
        this.entryModes = Arrays.copyOf(this.entryModes, newCapacity);
        this.entryPositions = Arrays.copyOf(this.entryPositions, newCapacity);
        this.entryIds = Arrays.copyOf(this.entryIds, newCapacity);
    }
}
