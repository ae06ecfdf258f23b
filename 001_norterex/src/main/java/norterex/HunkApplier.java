/*
 * Works out line-level matches for one changed block of a blame. It clears the item lists of every
 * current and previous line slot, diffs the two changed line ranges, and writes the matching items
 * back into the slots by index.
 */
package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class HunkApplier {
    /**
     * Either list may be null and is then skipped.
     */
    public static void detachBoth(@Nullable List first, @Nullable List second) {
        if (first != null) {
            detachAll(first);
        }

        if (second != null) {
            detachAll(second);
        }
    }

    /**
     * The line list and item list of each side must be the same size, one slot per line.
     */
    public static void applyHunks(BlameLineOrigin change, List currentLines, List currentItems, List beforeLines, List beforeItems, @NotNull ComparePreferences options) {
        if (options == null) {
            $$$reportNull$$$0(0);
        }

        Assertions.assertTrue(beforeLines.size() == beforeItems.size());
        Assertions.assertTrue(currentLines.size() == currentItems.size());
        // Because slots are cleared first, an empty range on either side returns with every slot
        // cleared.
        detachAll(currentItems);
        detachAll(beforeItems);
        BlameRange currentRange = change.getCurrent();
        BlameRange beforeRange = change.getBefore();
        // Both ranges are inclusive at each end.
        TextLines currentText = extractLines(currentLines, currentRange);
        TextLines beforeText = extractLines(beforeLines, beforeRange);
        if (currentText.isEmpty()) {
            return;
        }

        if (beforeText.isEmpty()) {
            return;
        }

        TokenizedLines currentTokens = TokenizedLines.create(currentText, Language.None);
        TokenizedLines beforeTokens = TokenizedLines.create(beforeText, Language.None);
        // No final newline is inserted for this line-level diff.
        DiffAlgorithm algorithm = options.createSettings().createComparator(false);

        LineBlocksDiffResult result;
        try {
            result = algorithm.diff(currentTokens, beforeTokens, CancellationChecker.NONE);
        } catch (DiffCancelledException ex) {
            throw new BugException(ex);
        }

        ArrayList blocks = new ArrayList();
        if (result != null) {
            // The block is anchored at the two range starts, so positions from the range-local
            // diff map back to indices into the full lists. A null diff result leaves the block
            // list empty.
            blocks.add(new DiffBlock(currentRange.getStart(), beforeRange.getStart(), result));
        }

        DiffBlockApplier applier = new DiffBlockApplier(blocks);
        // Current-side slots are written through TreeItemState and previous-side slots through
        // MergeState, so the item lists must hold those types.
        applier.applyTo((index, items) -> ((TreeItemState) currentItems.get(index)).setItems(items),
                (index, items) -> ((MergeState) beforeItems.get(index)).setItems(items), currentItems.size(), beforeItems.size());
    }

    private static void detachAll(List slots) {
        Iterator iterator = slots.iterator();

        while (iterator.hasNext()) {
            ListSlot slot = (ListSlot) iterator.next();
            slot.setItems((List) null);
        }

    }

    private static TextLines extractLines(List lines, BlameRange range) {
        ArrayList result = new ArrayList();
        int index = range.getStart();

        for (int end = range.getEnd(); index <= end; ++index) {
            String line = (String) lines.get(index);
            Assertions.assertTrue(!line.endsWith("\r") && !line.endsWith("\n"));
            result.add(line + "\n");
        }

        return TextLines.fromList(result);
    }

    /**
     * Only options, the sixth parameter, is checked, so the message names argument "5".
     */
    private static void $$$reportNull$$$0(int index) {
        Object[] args = new Object[1];
        switch (index) {
            default:
                args[0] = "5";
                break;
        }

        String pattern;
        switch (index) {
            default:
                pattern = "Argument %s for @NotNull parameter must not be null";
                break;
        }

        String message = String.format(pattern, args);
        switch (index) {
            default:
                throw new IllegalArgumentException(message);
        }
    }
}
