/*
 * Read-only holder for one file diff: the line lists of both sides, the hunks, and the commit refs
 * they came from. The constructor checks that the refs match the hunks' file keys and that the
 * last hunk fits within both line lists. On a mismatch it throws LocalizedException with a dump of
 * all parts. Any part may be null, which skips every check that involves it.
 */
package norterex;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class RevisionDiffResult {

    private final List beforeLines;
    private final List afterLines;

    private final ChangeHunks blocks;

    private final RepositoryRef beforeCommit;
    private final RepositoryRef afterCommit;

    public RevisionDiffResult(@Nullable List beforeLines_, @Nullable List afterLines_, @Nullable ChangeHunks blocks_, @Nullable RepositoryRef beforeCommit_, @Nullable RepositoryRef afterCommit_) {
        // Each check passes when either value is null; the after ref is matched against the hunks'
        // old file and the before ref against their new file.
        Assertions.check(afterCommit_ == null || blocks_ == null || afterCommit_.getKey().equals(blocks_.getOldFile()));
        Assertions.check(beforeCommit_ == null || blocks_ == null || beforeCommit_.getKey().equals(blocks_.getNewFile()));
        this.beforeLines = beforeLines_;
        this.afterLines = afterLines_;
        this.blocks = blocks_;
        this.beforeCommit = beforeCommit_;
        this.afterCommit = afterCommit_;

        final List differenceBlocks = blocks_ != null ? blocks_.getHunks() : null;
        // Only the last hunk's ends are compared with the line counts. Example: 10 before lines
        // and a last hunk ending at 12 on side 1 throws "before: 10<12". The before side is tested
        // first, so at most one side is reported.
        if (beforeLines_ != null && differenceBlocks != null && differenceBlocks.size() != 0 && ((Chunk) differenceBlocks.getLast()).getEnd1() > beforeLines_.size()) {
            throw new LocalizedException("before: " + beforeLines_.size() + "<" + ((Chunk) differenceBlocks.getLast()).getEnd1(), "BEFORE COMMIT:\n" + beforeCommit_ + "\nAFTER COMMIT:\n" + afterCommit_ + "\nBEFORE LINES:\n" + beforeLines_.size() + "\nDIFFERENCE BLOCKS:\n" + blocks_);
        } else if (afterLines_ != null && differenceBlocks != null && differenceBlocks.size() != 0 && ((Chunk) differenceBlocks.getLast()).getEnd2() > afterLines_.size()) {
            throw new LocalizedException("after: " + afterLines_.size() + "<" + ((Chunk) differenceBlocks.getLast()).getEnd2(), "BEFORE COMMIT:\n" + beforeCommit_ + "\nAFTER COMMIT:\n" + afterCommit_ + "\nAFTER LINES:\n" + afterLines_.size() + "\nDIFFERENCE BLOCKS:\n" + blocks_);
        }
    }

    @Override
    public String toString() {
        // Prints sizes rather than contents, so the string stays short even for large files.
        return "(beforeCommit=" + this.beforeCommit + ",afterCommit=" + this.afterCommit + ",beforeLines=" + (this.beforeLines != null ? this.beforeLines.size() : "null") + ",afterLines=" + (this.afterLines != null ? this.afterLines.size() : "null") + ",blocks=" + (this.blocks != null ? this.blocks.getHunks().size() : "null") + ")";
    }

    @Nullable
    public List getBeforeLines() {
        // Returns a read-only view, not a copy; null stays null.
        return this.beforeLines != null ? Collections.unmodifiableList(this.beforeLines) : null;
    }

    @Nullable
    public List getAfterLines() {
        return this.afterLines != null ? Collections.unmodifiableList(this.afterLines) : null;
    }

    @Nullable
    public ChangeHunks getBlocks() {
        return this.blocks;
    }

    @Nullable
    public RepositoryRef getBeforeCommit() {
        return this.beforeCommit;
    }

    @Nullable
    public RepositoryRef getAfterCommit() {
        return this.afterCommit;
    }
}
