/*
 * Holds the pending commit notes text and a newest-first history of earlier notes, both persisted
 * in one PrefsNode. The constructor first calls putRef to tie the pendingCommitMessage keys to the
 * commitNotes keys, and only then reads the current notes and the history. setNotes swaps the text
 * under the object's lock, hands the old text to addToHistory when the notes are cleared, and then
 * writes the new value. Every history change is made under the same lock and written back
 * afterwards through ConfigUtils.writeCollection.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CommitNotesStore {
    /**
     * Newest entry at index 0; addToHistory caps the size at CommitMessages.MAX_HISTORY_COUNT.
     */
    private final List history = new ArrayList();
    private final PrefsNode settings;
    @Nullable
    private String notes;

    public CommitNotesStore( final PrefsNode settings ) {
        this.settings = settings;
        this.settings.putRef("pendingCommitMessage", "commitNotes");
        this.settings.putRef("pendingCommitMessageHistory", "commitNotesHistory");
        this.notes = this.settings.getString("commitNotes", null);
        ConfigUtils.readCollection("commitNotesHistory", this.history, settings);
    }

    @Nullable
    public synchronized String getNotes() {
        return this.notes;
    }

    public void setNotes( @Nullable String notes ) {
        String oldNotes;
        synchronized (this) {
            // clearing the notes keeps the previous text in the history
            oldNotes = notes == null ? this.notes : null;
            this.notes = notes;
        }
        // oldNotes is null whenever non-null notes were set, so only clearing adds to the history.
        // This call runs outside the lock and takes the lock again itself.
        this.addToHistory(oldNotes);
        ConfigUtils.putString("commitNotes", notes, this.settings);
    }

    public 
    @org.jetbrains.annotations.NotNull
    List getHistory() {
        // A read-only view over the live list, not a copy, so later history changes show through
        // it.
        return Collections.unmodifiableList(this.history);
    }

    public void clearHistory() {
        synchronized (this) {
            this.history.clear();
        }
        ConfigUtils.writeCollection("commitNotesHistory", this.history, this.settings);
    }

    public void addToHistory( @Nullable String message ) {
        // Blank messages are ignored, so nothing is stored or written for them.
        if (!StringUtils.isBlank(message)) {
            String unpreprocessed = AbstractSquashAction.stripUseCommitPrefix(message);
            synchronized (this) {
                // Oldest entries at the tail are dropped until there is room for one more. The
                // trim runs before the duplicate removal. With a cap of 3, a full list [a, b, c]
                // and message "b", c is dropped, then b is removed, and the result is [b, a].
                while (this.history.size() >= CommitMessages.MAX_HISTORY_COUNT) {
                    this.history.removeLast();
                }
                // Removing an existing copy first moves a repeated message to the front instead of
                // storing it twice.
                this.removeMatching(unpreprocessed);
                this.history.add(0, unpreprocessed);
            }
            ConfigUtils.writeCollection("commitNotesHistory", this.history, this.settings);
        }
    }

    public void removeFromHistory( @Nullable String message ) {
        if (message != null) {
            synchronized (this) {
                this.removeMatching(message);
            }
            ConfigUtils.writeCollection("commitNotesHistory", this.history, this.settings);
        }
    }

    private void removeMatching( @Nullable String message ) {
        if (message != null) {
            // Both sides are trimmed, so "fix" and " fix " count as the same entry.
            final String trimmedMessage = message.trim();
            for (Iterator it = this.history.iterator(); it.hasNext(); ) {
                String line = (String)it.next();
                if (line.trim().equals(trimmedMessage)) {
                    it.remove();
                }
            }
        }
    }
}
