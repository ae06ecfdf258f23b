/*
 * Keeps undo and redo histories for text whose reads and writes are carried out by a subclass.
 * Each entry says how to restore text, by replacing length characters at offset with text;
 * applying it returns its inverse, which goes onto the other list. Entries recorded between
 * setGrouping(true) and setGrouping(false) form one group that is undone as a unit. Adjacent
 * single-word edits are merged, so typing or deleting a word undoes in one step. On a bound
 * control, Z with the primary modifier triggers undo, and adding Shift triggers redo.
 */
package norterex;

import java.util.LinkedList;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

abstract class UndoStack {

    /**
     * LEADING_WORD matches optional whitespace other than line breaks followed by one run of
     * non-space characters, and TRAILING_WORD is the reverse order. A merge happens only when the
     * combined text fits one of these patterns, so merging stops at a second word or at a line
     * break.
     */
    private static final Pattern LEADING_WORD = Pattern.compile("[\\s&&[^\\n\\r]]*\\S+");
    private static final Pattern TRAILING_WORD = Pattern.compile("\\S+[\\s&&[^\\n\\r]]*");

    /**
     * Both lists hold UndoEntry or UndoGroup objects, with the newest at the end.
     */
    private final LinkedList undoEntries = new LinkedList();
    private final LinkedList redoEntries = new LinkedList();

    private final int maxSize;

    private UndoGroup currentGroup;

    protected UndoStack(int maxSize) {
        Assertions.assertTrue(maxSize >= 0, "Undo stack size must be non-negative.");

        this.maxSize = maxSize;
    }

    protected abstract boolean isUndoAllowed();

    protected abstract void writeText(int offset, int length, @NotNull String text);

    @NotNull
    protected abstract String readText(int offset, int length);

    protected final void recordChange(int offset, int length, @NotNull String text) {
        UndoEntry entry = new UndoEntry(offset, length, text);

        if (currentGroup == null) {
            push(entry);
        } else {
            currentGroup.entries.add(entry);
            tryMerge(currentGroup.entries);
        }
    }

    protected final void bindTo(@NotNull Control control) {
        control.addListener(SWT.KeyDown, e -> {
            if (e.keyCode != 'z') {
                return;
            }

            // An event already cancelled by another listener is ignored. Only the primary
            // modifier, with neither of the other two among Command, Ctrl and Alt, is accepted. A
            // handled event is cancelled so the widget does not act on it as well.
            if (e.doit) {
                if (!isUndoAllowed()) {
                    return;
                }
                int stateMask = e.stateMask & (SWT.COMMAND | SWT.CTRL | SWT.ALT);
                if (stateMask != SWT.MOD1) {
                    return;
                }

                if ((e.stateMask & SWT.SHIFT) == 0) {
                    undo();
                    e.doit = false;
                } else {
                    redo();
                    e.doit = false;
                }
            }
        });
    }

    public final void undo() {
        // Undo and redo assert that no group is open, so text is never rewritten while a grouped
        // change is still being recorded.
        Assertions.assertTrue(currentGroup == null);
        transfer(undoEntries, redoEntries);
    }

    public final void redo() {
        Assertions.assertTrue(currentGroup == null);
        transfer(redoEntries, undoEntries);
    }

    public final boolean canUndo() {
        return !undoEntries.isEmpty();
    }

    public final boolean canRedo() {
        return !redoEntries.isEmpty();
    }

    public final void clear() {
        undoEntries.clear();
        redoEntries.clear();
    }

    public void setGrouping(boolean doGroup) {
        if (doGroup) {
            Assertions.assertTrue(currentGroup == null);
            currentGroup = new UndoGroup();
        } else {
            Assertions.assertTrue(currentGroup != null);

            // An empty group is discarded instead of pushed, so a grouped action that changed
            // nothing adds no undo step.
            if (currentGroup.entries.size() > 0) {
                push(currentGroup);
            }
            currentGroup = null;
        }
    }

    private boolean canUndoGroup(UndoGroup group) {
        // Only the last entry is checked because it is the first one applied; an empty group is
        // always allowed.
        return group.entries.size() > 0
            ? canUndoEntry((UndoEntry)group.entries.getLast())
            : true;
    }

    protected boolean canUndoEntry(UndoEntry entry) {
        return true;
    }

    private void push(Object element) {
        undoEntries.add(element);
        tryMerge(undoEntries);

        // The oldest entries beyond maxSize are dropped, so with maxSize 0 nothing is kept. Any
        // new change also clears the redo list.
        while (undoEntries.size() > maxSize) {
            undoEntries.removeFirst();
        }

        redoEntries.clear();
    }

    private void transfer(@NotNull LinkedList from, @NotNull LinkedList to) {
        if (from.isEmpty()) {
            return;
        }

        Object element = from.removeLast();

        Object reverse;
        if (element instanceof UndoEntry) {
            if (!canUndoEntry((UndoEntry)element)) {
                // A refused entry is put back at the end, leaving both lists as they were; the
                // group branch below does the same.
                from.addLast(element);
                return;
            }

            reverse = applyEntry((UndoEntry) element);
        } else if (element instanceof UndoGroup) {
            if (!canUndoGroup((UndoGroup)element)) {
                from.addLast(element);
                return;
            }

            reverse = applyGroup((UndoGroup) element);
        } else {
            throw new BugException();
        }

        // The inverse is appended directly rather than through push, so it is neither merged nor
        // trimmed, and the redo list survives an undo.
        to.add(reverse);
    }

    private UndoEntry applyEntry(UndoEntry entry) {
        // The current text is read before writing so the inverse can restore it: applying (5,2,"")
        // while "ab" sits at 5 removes it and returns (5,0,"ab").
        String restore = readText(entry.offset, entry.length);
        writeText(entry.offset, entry.length, entry.text);

        return new UndoEntry(entry.offset, entry.text.length(), restore);
    }

    private Object applyGroup(UndoGroup group) {
        UndoGroup reverseGroup = new UndoGroup();

        // Entries are applied newest first and their inverses collected in that order, so
        // reapplying the reverse group, again from its end, replays the original order. The source
        // group is left empty.
        while (group.entries.size() > 0) {
            UndoEntry reverseEntry = applyEntry((UndoEntry) group.entries.removeLast());
            reverseGroup.entries.add(reverseEntry);
        }
        return reverseGroup;
    }

    private void tryMerge(LinkedList undos) {
        if (undos.size() <= 1) {
            return;
        }

        Object earlierObj = undos.get(undos.size() - 2);
        Object laterObj = undos.getLast();

        if (earlierObj instanceof UndoEntry && laterObj instanceof UndoEntry) {
            UndoEntry earlier = (UndoEntry) earlierObj;
            UndoEntry later = (UndoEntry) laterObj;

            // Example: (5,1,"") followed by (6,1,"") merge into (5,2,"") when the two characters
            // now at 5 form one word, optionally followed by spaces.
            if (earlier.offset + earlier.length == later.offset && earlier.text.equals("") && later.text.equals("")) { // consecutive deleted
                String change = readText(earlier.offset, earlier.length + later.length);
                if (TRAILING_WORD.matcher(change).matches()) {
                    UndoEntry merged = new UndoEntry(
                            earlier.offset,
                            earlier.length + later.length,
                            "");
                    replaceLast(merged, undos);
                }
            } else if (earlier.length == 0 && later.length == 0) {
                // Example: (7,0,"c") followed by (6,0,"b") give (6,0,"bc"), since 6 plus 1 equals
                // 7.
                if (later.offset + later.text.length() == earlier.offset) { // consecutive inserted, caret going backwards
                    String change = later.text + earlier.text;
                    if (LEADING_WORD.matcher(change).matches()) {
                        UndoEntry merged = new UndoEntry(
                                later.offset,
                                0,
                                change);
                        replaceLast(merged, undos);
                    }
                } else if (earlier.offset == later.offset) { // consecutive inserted, caret keeping position
                    // Example: (6,0,"b") followed by (6,0,"c") at the same offset give (6,0,"bc").
                    String change = earlier.text + later.text;

                    if (TRAILING_WORD.matcher(change).matches()) {
                        UndoEntry merged = new UndoEntry(
                                later.offset,
                                0,
                                change);
                        replaceLast(merged, undos);
                    }
                }
            }
        }
    }

    /**
     * Removes the two merged entries and appends their replacement in their place.
     */
    private void replaceLast(@NotNull UndoEntry merged, LinkedList undos) {
        undos.removeLast();
        undos.removeLast();
        undos.add(merged);
    }
}
