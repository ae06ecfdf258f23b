/*
 * Walks the entries of a tree object's raw bytes in place. reset checks that the object is a tree
 * and points the parser at its data. Each next() then parses the entry at nextEntry, recording its
 * mode and where its name and 20-byte id lie in the buffer. The getters read from those recorded
 * positions, so they reflect the latest next() that returned true. saveState and restoreState copy
 * the whole cursor to and from parallel arrays at a chosen index, so a walk can be paused and
 * resumed.
 */
package norterex;

import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TreeParser {
    private byte[] buffer;

    private int entryStart;
    private int nextEntry;

    @Nullable
    private GitFileMode fileMode;

    private int nameStart;
    private int nameLength;

    private int objectIdStart;

    public boolean reset(@NotNull RawObjectLoader obj) throws UnexpectedTypeException {
        if (obj.getType() != ObjectType.tree) {
            throw new UnexpectedTypeException(obj.getId(), obj.getType(), ObjectType.tree);
        }

        this.setBuffer(obj.getData());
        return !this.isEof();
    }

    public boolean next() {
        // Landing exactly on the buffer end stops the walk and sets entryStart to the length so
        // that isEof reports true. Any other position is parsed as an entry, so nextEntry must
        // always fall on an entry boundary.
        if (this.nextEntry == this.buffer.length) {
            this.entryStart = this.nextEntry;
            return false;
        }

        this.entryStart = this.nextEntry;
        this.parseEntry();
        return true;
    }

    public boolean isEof() {
        return this.entryStart == this.buffer.length;
    }

    public String getName() {
        return new String(this.buffer, this.nameStart, this.nameLength, StandardCharsets.UTF_8);
    }

    @NotNull
    public GitFileMode getFileMode() {
        // fileMode stays null until an entry has been parsed.
        return Assertions.requireNotNull(this.fileMode);
    }

    byte[] copyName(byte[] dst, int dstPos) {
        System.arraycopy(this.buffer, this.nameStart, dst, dstPos, this.nameLength);
        return dst;
    }

    @Nullable
    public Sha1Digest getObjectId() {
        return Sha1Digest.readFromNullable(this.buffer, this.objectIdStart);
    }

    byte[] getBuffer() {
        return this.buffer;
    }

    int getNameStart() {
        return this.nameStart;
    }

    int getNameLength() {
        return this.nameLength;
    }

    int getObjectIdStart() {
        return this.objectIdStart;
    }

    /**
     * All seven cursor fields go into the same index of the parallel arrays. The buffer is stored
     * by reference, so restoreState with the same arrays and index resumes at exactly the saved
     * entry.
     */
    void saveState(byte[][] buffers, int[] entryStarts, int[] nextEntries, GitFileMode[] fileModes, int[] nameStarts, int[] nameLengths, int[] objectIdStarts, int index) {
        buffers[index] = this.buffer;
        entryStarts[index] = this.entryStart;
        nextEntries[index] = this.nextEntry;
        fileModes[index] = this.fileMode;
        nameStarts[index] = this.nameStart;
        nameLengths[index] = this.nameLength;
        objectIdStarts[index] = this.objectIdStart;
    }

    void restoreState(byte[][] buffers, int[] entryStarts, int[] nextEntries, GitFileMode[] fileModes, int[] nameStarts, int[] nameLengths, int[] objectIdStarts, int index) {
        this.buffer = buffers[index];
        this.entryStart = entryStarts[index];
        this.nextEntry = nextEntries[index];
        this.fileMode = fileModes[index];
        this.nameStart = nameStarts[index];
        this.nameLength = nameLengths[index];
        this.objectIdStart = objectIdStarts[index];
    }

    private void setBuffer(byte[] buffer) {
        this.buffer = buffer;
        // entryStart -1 marks that no entry has been parsed yet, and the other position fields are
        // cleared so that positions from the previous tree are not reused.
        this.entryStart = -1;
        this.nextEntry = 0;
        this.fileMode = null;
        this.nameStart = -1;
        this.nameLength = -1;
        this.objectIdStart = -1;
    }

    // Entry layout: octal mode, space, NUL-terminated name, 20-byte object id.
    private void parseEntry() {
        int pos = this.entryStart;

        int mode;
        byte b;
        // The mode is read as octal until the space. "100644" gives 1, 8, 64, 518, 4148 and
        // finally 33188, which is octal 100644.
        for (mode = this.buffer[pos++] - 48; (b = this.buffer[pos++]) != 32; mode = (mode << 3) + (b - 48)) {
        }

        this.fileMode = GitFileMode.fromRawMode(mode);
        this.nameStart = pos;

        // pos ends one past the NUL, so nameLength leaves out the terminator and the id starts
        // right after it.
        while ((b = this.buffer[pos++]) != 0) {
        }

        this.nameLength = pos - this.nameStart - 1;
        this.objectIdStart = pos;
        // Each entry ends with a fixed 20-byte raw id, so the next entry starts 20 bytes later.
        this.nextEntry = pos + 20;
    }
}
