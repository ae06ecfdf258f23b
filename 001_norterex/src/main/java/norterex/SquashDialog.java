/*
 * Squash dialog: shows a message editor pre-filled from the commits' messages joined by
 * CommitMessageJoiner and, when any commit has an author ident, an authorship choice. The authors
 * appear once per formatted date and name, with a combined entry placed first: the oldest author's
 * name and email with the youngest author's date. The persisted option picks the preselected
 * entry. hasChildShells captures the message and chosen author, and the getters then return them.
 */
package norterex;

import com.miratra.core.prop.StringProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class SquashDialog extends ConfigurableDialog {
    private final CommitMessagePanel messageField;
    private final List commits;
    private final DateFormatFactory settings;
    private ChoiceField authorshipPanel;
    @Nullable
    private String message;
    @Nullable
    private PersonIdent2 selectedAuthor;
    /**
     * Shared by every dialog and read while the author panel is built, so a changed value affects
     * dialogs built afterwards.
     */
    private static final StringProperty authorshipDefault = new SquashAuthorshipOption();

    public SquashDialog(@NotNull List commits, @NotNull CommitMessagePanel messageField, @NotNull DateFormatFactory settings, @NotNull WindowPlacementProvider placement, @NotNull ShellScope context) {
        super(268437616, "sgHistorySquash", "Squash multiple commits", "The selected commits will be replaced by one squashed commit containing all changes of the individual commits.", null, context);
        this.messageField = messageField;
        this.commits = commits;
        this.settings = settings;
        this.setTitle("Squash Commits");
        this.getLogger().setText("Squash Commits");
        this.setPlacer("git.squashCommits", 630, 400, placement);
    }

    @Override
    @NotNull
    protected Control createMainControl(@NotNull Composite parent) {
        Composite composite = WidgetFactory.createPanel(parent);
        Control messagePanel = this.messageField.createPanel(null, false, composite);
        this.messageField.registerWith(this.getEditorRegistrar());
        List<PersonIdent2> authors = new ArrayList();
        PersonIdent2 oldestAuthor = null;
        PersonIdent2 youngestAuthor = null;
        Map<String, PersonIdent2> set = new HashMap();
        Iterator iterator = this.commits.iterator();

        // Scans the commits, skipping those whose tag is null; once the iterator is exhausted, the
        // first branch builds the rest of the UI and returns.
        while(true) {
            HistoryEntry commit;
            PersonIdent2 author;
            String key;
            do {
                if (!iterator.hasNext()) {
                    // oldestAuthor is null only when no commit had an author; then no authorship
                    // panel is created.
                    if (oldestAuthor != null) {
                        Assertions.requireNotNull(youngestAuthor);
                        this.authorshipPanel = new AuthorshipField(this, "Authorship", composite);
                        // Example: Ann at 10:00 and Bob at 12:00 give Ann's name and email with
                        // the 12:00 date and time zone.
                        PersonIdent2 totalAuthor = new PersonIdent2(oldestAuthor.getName(), oldestAuthor.getEmail(), youngestAuthor.getWhen(), youngestAuthor.getTimeZoneOffset());
                        key = this.formatAuthor(totalAuthor);
                        PersonIdent2 existingAuthor = set.get(key);
                        // If the combined entry formats like an existing author, that author is
                        // reused and moved to the front instead of being added twice.
                        if (existingAuthor != null) {
                            totalAuthor = existingAuthor;
                            authors.remove(existingAuthor);
                        }

                        authors.add(0, totalAuthor);
                        set.put(key, totalAuthor);
                        this.authorshipPanel.setItems(authors);
                        PersonIdent2 defaultAuthor;
                        // Any unrecognised value, as well as the default oldestAuthorYoungestDate,
                        // selects the combined entry.
                        switch (authorshipDefault.getNonNullValue()) {
                            case "youngestAuthorYoungestDate":
                                defaultAuthor = youngestAuthor;
                                break;
                            case "oldestAuthorOldestDate":
                                defaultAuthor = oldestAuthor;
                                break;
                            default:
                                defaultAuthor = totalAuthor;
                        }

                        this.authorshipPanel.setSelectedItem(defaultAuthor);
                    }

                    // Built from all commits, including those with no author tag.
                    String message = CommitMessageJoiner.joinUniqueMessages(this.commits, entry -> ((HistoryEntry) entry).getMessage());
                    this.messageField.setMessage(message);
                    this.messageField.setProgressListener(this.uiTracker);
                    if (this.authorshipPanel != null) {
                        this.authorshipPanel.addTo(this.uiTracker);
                    }

                    GridBuilder pl = GridBuilder.of(composite);
                    pl.setMargins();
                    pl.setSpacing();
                    pl.setColumns();
                    pl.newRow();
                    pl.add(messagePanel, 0, 0, 1, 3);
                    if (this.authorshipPanel != null) {
                        pl.nextRow();
                        pl.indent();
                        pl.add(this.authorshipPanel.getModel(), 2, 0);
                    }

                    return composite;
                }

                commit = (HistoryEntry)iterator.next();
                author = commit.getTag();
            } while(author == null);

            key = this.formatAuthor(author);
            if (!set.containsKey(key)) {
                authors.add(author);
                set.put(key, author);
                // Only the first author per key counts toward oldest and youngest; later authors
                // with the same key are ignored.
                if (oldestAuthor == null || author.getWhen().before(oldestAuthor.getWhen())) {
                    oldestAuthor = author;
                }

                if (youngestAuthor == null || author.getWhen().after(youngestAuthor.getWhen())) {
                    youngestAuthor = author;
                }
            }
        }
    }

    @Override
    protected void hasChildShells() {
        this.message = this.messageField.getMessage();
        // Captured before delegating to the superclass; selectedAuthor stays null when no
        // authorship panel was built.
        this.selectedAuthor = this.authorshipPanel != null ? (PersonIdent2)this.authorshipPanel.getSelectedItem() : null;
        super.hasChildShells();
    }

    @Nullable
    public String getMessage() {
        return this.message;
    }

    @Nullable
    public PersonIdent2 getSelectedAuthor() {
        return this.selectedAuthor;
    }

    @NotNull
    String formatAuthor(@NotNull PersonIdent2 author) {
        String name = this.settings.getDefaultFileName().getDateFormat().format(author.getWhen()) + " - " + author.getName();
        return name;
    }
}
