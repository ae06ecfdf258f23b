/*
 * Defines a file table column that shows each item's path either as a bare name or relative to the
 * base path taken from the FileColumnSource. The text built by nameWithin and displayText drives
 * both sorting and painting, so annotations appended for RevisionFileEntry rows also affect sort
 * order. Cells pair a status icon, chosen by rowIcon for revision entries and by iconFor for
 * commit nodes, with an optional badge wrapped in CellWrapper. The Object-typed overrides cast to
 * FileItem and delegate to the typed methods.
 */
package norterex;

import java.util.Collections;
import java.util.List;

import com.miratra.norterex.R;
import org.jetbrains.annotations.NotNull;

public final class FilePathColumn extends IconTextColumn {
    /**
     * Scale factor for icon size and badge spacing; CellWrapper reads it directly through its
     * owner reference.
     */
    final int scale;
    @NotNull
    private final FileColumnSource options;
    private final boolean relative;
    private final ResetScope viewType;

    /**
     * Resolves a path the same way the column does, using the context's object id as the base;
     * viewType is null-checked only inside nameWithin.
     */
    public static FsPath nameFor(@NotNull FileItem root, @NotNull FileColumnSource context, ResetScope viewType) {
        if (root == null) {
            throwArgumentNull(0);
        }
        if (context == null) {
            throwArgumentNull(1);
        }
        return nameWithin(root, context.getObjectId(), viewType);
    }

    public static TableModel createNameColumn(ResetScope viewType, int scale, @NotNull FileColumnSource options) {
        if (options == null) {
            throwArgumentNull(2);
        }
        // The two factories differ only in title and the relative flag, which switches the display
        // from getName to toRelativeString and enables split-style painting.
        return new FilePathColumn("Name", viewType, scale, options, false);
    }

    public static TableModel createRelativePathColumn(ResetScope viewType, int scale, @NotNull FileColumnSource options) {
        if (options == null) {
            throwArgumentNull(3);
        }
        return new FilePathColumn("Relative Path", viewType, scale, options, true);
    }

    /**
     * Picks a PaneIcon for submodules and a RepoStateIcon for other kinds, by change state;
     * renamed, renamed-and-changed, copied and mode-changed submodules all share ICON_VARIANT_G.
     */
    public static PaintableImage iconFor(BaseCommitNode node) {
        FileChangeStatus state = node.getRefs();
        EntryKind kind = node.getKind();
        IconProvider icon;
        if (state == FileChangeStatus.UNCHANGED) {
            icon = kind == EntryKind.SUBMODULE ? PaneIcon.ICON_VARIANT_N : RepoStateIcon.ICON_SLOT_B;
        } else if (state == FileChangeStatus.CHANGED) {
            icon = kind == EntryKind.SUBMODULE ? PaneIcon.ICON_VARIANT_M : RepoStateIcon.ICON_SLOT_G;
        } else if (state == FileChangeStatus.ADDED) {
            icon = kind == EntryKind.SUBMODULE ? PaneIcon.ICON_VARIANT_A : RepoStateIcon.ICON_SLOT_H;
        } else if (state == FileChangeStatus.DELETED) {
            icon = kind == EntryKind.SUBMODULE ? PaneIcon.ICON_VARIANT_K : RepoStateIcon.ICON_SLOT_J;
        } else if (state == FileChangeStatus.RENAMED) {
            icon = kind == EntryKind.SUBMODULE ? PaneIcon.ICON_VARIANT_G : RepoStateIcon.ICON_SLOT_N;
        } else if (state == FileChangeStatus.RENAMED_CHANGED) {
            icon = kind == EntryKind.SUBMODULE ? PaneIcon.ICON_VARIANT_G : RepoStateIcon.ICON_SLOT_O;
        } else if (state == FileChangeStatus.COPIED) {
            icon = kind == EntryKind.SUBMODULE ? PaneIcon.ICON_VARIANT_G : RepoStateIcon.ICON_SLOT_K;
        } else {
            // Every FileChangeStatus value not handled above is a bug, reported with the unexpected
            // state.
            if (state != FileChangeStatus.MODE_CHANGED) {
                throw new BugException(String.valueOf(state));
            }
            icon = kind == EntryKind.SUBMODULE ? PaneIcon.ICON_VARIANT_G : RepoStateIcon.ICON_SLOT_L;
        }
        return icon.getIcon();
    }

    public static PaintableImage rowIcon(RevisionFileEntry row, @NotNull ResetScope viewType) {
        if (viewType == null) {
            throwArgumentNull(4);
        }
        // In the index view the tracker status is forced to AS_INDEX rather than taken from the
        // row.
        WorkTreeFileStatus trackerStatus = viewType == ResetScope.index ? WorkTreeFileStatus.AS_INDEX : row.getNameRef();
        IndexStatus flags = row.getKeyRef();
        if (viewType == ResetScope.wt) {
            // Only the working-tree view normalizes the index flags before the icon is picked.
            flags = FileStatusColumn.normalizeState(flags);
        }
        return FileStatusColumn.statusIcon(flags, trackerStatus, row.getStatus(), row.getLockOutcome(), row.getLink(), viewType).getIcon();
    }

    private FilePathColumn(String title, ResetScope viewType, int scale, @NotNull FileColumnSource options, boolean relative) {
        if (options == null) {
            throwArgumentNull(5);
        }
        super(title);
        this.scale = scale;
        this.options = options;
        this.relative = relative;
        this.viewType = viewType;
        setElider(TextElider.middleElider);
    }

    public int compareEntries(@NotNull FileItem a, @NotNull FileItem b, boolean ascending) {
        if (a == null) {
            throwArgumentNull(6);
        }
        if (b == null) {
            throwArgumentNull(7);
        }
        // Sorting compares the same text that is drawn, annotations included, in natural order,
        // then applyDirection applies the ascending flag.
        return Comparators.applyDirection(Comparators.naturalCompare(displayText(a), displayText(b)), ascending);
    }

    protected void paintText(@NotNull FileItem item, @NotNull StyledTextSink sink) {
        if (item == null) {
            throwArgumentNull(8);
        }
        if (sink == null) {
            throwArgumentNull(9);
        }
        String text = displayText(item);
        if (relative) {
            // the directory part is drawn in a separate style before the file name
            int cut = text.lastIndexOf('/');
            // A cut at 0 (leading slash only) or -1 (no slash) keeps the whole text in the default
            // style; for "src/a/B.java" the prefix "src/a/" goes out with R.INFO and "B.java" is
            // passed to getLogger.
            if (cut > 0) {
                sink.setValue(text.substring(0, cut + 1), R.INFO);
                text = text.substring(cut + 1);
            }
        }
        sink.getLogger(text);
    }

    public PaintableImage createCell(@NotNull FileItem item) {
        if (item == null) {
            throwArgumentNull(10);
        }
        PaintableImage base = cellFor(item);
        List<TextSegment> chunks;
        // Ref badges are looked up only for revision entries and commit-detail models, with the
        // mixed scope and both compare sides; any other item gets no badge.
        if (!(item instanceof RevisionFileEntry) && !(item instanceof CommitDetailsModel)) {
            chunks = Collections.emptyList();
        } else {
            chunks = (List<TextSegment>) options.getDetails().getRefBadges(ChangeStatusInfo.fromEntry(item, ResetScope.mixed), CompareSide.BOTH);
        }

        boolean highlighted = false;
        boolean hasChunks = false;
        if (!chunks.isEmpty()) {
            hasChunks = true;
            for (TextSegment chunk : chunks) {
                // The badge is highlighted if any segment reports isEmpty(); with no segments
                // hasChunks stays false and no badge is drawn.
                highlighted |= chunk.isEmpty();
            }
        }

        int left = base.getWidth();
        // The row height is at least 16*scale, the badge size; at scale 2 with a 24-high icon it
        // is 32.
        int height = Math.max(16 * scale, base.getHeight());
        // Argument order matters: the row height fills CellWrapper's width field, which it uses as
        // its height and for centering, and the icon's width fills its height field, which
        // positions the badge.
        return new CellWrapper(this, height, base, hasChunks, left, highlighted);
    }

    public void paintCell(@NotNull FileItem item, int columnIndex, @NotNull StyledTextSink out) {
        if (item == null) {
            throwArgumentNull(11);
        }
        if (out == null) {
            throwArgumentNull(12);
        }
        // Only revision entries get status details; other items leave the sink untouched.
        if (item instanceof RevisionFileEntry) {
            RevisionFileEntry row = (RevisionFileEntry) item;
            FileStatusColumn.appendStatusDetails(row.getMode(), row.getKind(),
                    row.getLockOutcome(), row.getLink(), out, options.getInfo());
        }
    }

    private String displayText(FileItem item) {
        FsPath path = nameWithin(item, options.getObjectId(), viewType);
        // Annotations are appended after the name is chosen, so they follow the bare name and the
        // relative path alike.
        String text = relative ? path.toRelativeString() : path.getName();
        if (item instanceof RevisionFileEntry) {
            text = FileStatusColumn.appendAnnotations(text, (RevisionFileEntry) item, viewType);
        }
        return text;
    }

    private PaintableImage cellFor(FileItem item) {
        // Revision entries get their icon from their status flags via rowIcon; every other item
        // goes to iconFor.
        if (item instanceof RevisionFileEntry) {
            return rowIcon((RevisionFileEntry) item, viewType);
        }
        // Anything that is not a RevisionFileEntry must be a BaseCommitNode, otherwise this cast throws
        // ClassCastException.
        return iconFor((BaseCommitNode) item);
    }

    private static FsPath nameWithin(@NotNull FileItem item, @NotNull FsPath base, @NotNull ResetScope viewType) {
        if (item == null) {
            throwArgumentNull(13);
        }
        if (base == null) {
            throwArgumentNull(14);
        }
        if (viewType == null) {
            throwArgumentNull(15);
        }
        FsPath path;
        if (item instanceof RevisionFileEntry) {
            // For revision entries the path is the one for the side selected by viewType.
            path = FileStatusColumn.getSideRevision((RevisionFileEntry) item, viewType);
        } else {
            path = item.getPath();
        }

        // falls back to the full path when it is not below the base
        FsPath result = path.tryResolve(base);
        if (result != null) {
            return result;
        }
        return path;
    }

    @Override
    public PaintableImage createCell(@NotNull Object o) {
        // The cast means a non-FileItem argument fails with ClassCastException before the typed
        // null checks run.
        return this.createCell((FileItem) o);
    }

    @Override
    public void paintCell(@NotNull Object o, int x, @NotNull StyledTextSink graphics) {
        this.paintCell((FileItem) o, x, graphics);
    }

    @Override
    protected void paintText(@NotNull Object o, @NotNull StyledTextSink sink) {
        this.paintText((FileItem) o, sink);
    }

    @Override
    public int compare(@NotNull Object o1, @NotNull Object o2, boolean ascending) {
        return this.compareEntries((FileItem) o1, (FileItem) o2, ascending);
    }

    private static void throwArgumentNull(int argNumber) {
        String text = String.format("Argument %s for @NotNull parameter must not be null",
                new Object[]{argNumber == 1 || argNumber == 4 || argNumber == 7 || argNumber == 9 || argNumber == 14 ? "1" : (argNumber != 2 && argNumber != 3 && argNumber != 12 && argNumber != 15 ? (argNumber == 5 ? "3" : "0") : "2")});
        throw new IllegalArgumentException(text);
    }
}
