/*
 * Builds and drives the commit message area of a dialog. It holds a labelled editor, an info icon
 * whose tooltip lists hints, an optional header control, and either a button or a Select drop-down
 * of message sources (log, issue tracker, fixed templates). createPanel must run before any method
 * that uses messageModel, messageField or items, because those are only assigned there. The edited
 * flag turns a missing message from a blank error into a worded one. The dirty flag is set by
 * setMessage, cleared by typing, and passed along whenever source text replaces the selection.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CommitMessagePanel {
    @Nullable
    private final String title;
    /**
     * When false, every message-source item is still listed but disabled.
     */
    private final boolean interactive;
    /**
     * Package-visible so CommitLogItem can reach it; null means no log item is offered.
     */
    @Nullable
    final LogMessageSelector logSource;
    @NotNull
    private final CommitEnvironment options;
    @Nullable
    private final RepositoryInfo repository;
    /**
     * Supplies the optional header control, which is only created when a repository is also set;
     * setMessage refreshes it.
     */
    @Nullable
    private final MessageHeaderPanel validationListener;
    /**
     * Passed on to the issue item; both static factories pass null.
     */
    @Nullable
    private final String bugFormat;
    /**
     * Line test used by setMessage: lines it accepts are skipped when placing the caret.
     * Completion also receives it.
     */
    @NotNull
    private final Predicate validator;
    /**
     * When true, getValidationError always returns null, so an empty message passes.
     */
    private final boolean optional;
    /**
     * Pairs of menu title and template text, each turned into a CommitTemplateItem.
     */
    @NotNull
    private final List suggestions;
    @NotNull
    final ShellScope context;
    private CommitMessageModel messageModel;
    private CommitMessageField messageField;
    private Button suggestionButton;
    /**
     * Message-source items in menu order; null entries stand for separators and must be skipped by
     * every loop.
     */
    private List items;
    /**
     * Set by the first edit seen through a change listener and never reset.
     */
    private boolean edited;
    /**
     * Set by setMessage and cleared by any text modification; passed to replaceSelection when a
     * source inserts text.
     */
    private boolean dirty;

    @NotNull
    public static CommitMessagePanel create(@Nullable String title, @NotNull RepositoryInfo repository, @Nullable LogMessageSelector logSource, @NotNull CommitEnvironment environment, @NotNull ShellScope scope) {
        // Shortcut for a required message with no template suggestions.
        return CommitMessagePanel.create(title, repository, logSource, environment, false, Collections.emptyList(), scope);
    }

    @NotNull
    public static CommitMessagePanel create(@Nullable String title, @NotNull RepositoryInfo repository, @Nullable LogMessageSelector logSource, @NotNull CommitEnvironment environment, boolean optional, @NotNull List suggestions, @NotNull ShellScope scope) {
        String bugFormat = null;
        Predicate predicate = CommentLineHandler.NO_MATCH;
        // The factories always build an interactive panel with no header panel and no bug format.
        return new CommitMessagePanel(title, true, logSource, environment, repository, null, bugFormat, predicate, optional, suggestions, scope);
    }

    public CommitMessagePanel(@Nullable String title, boolean interactive, @Nullable LogMessageSelector logSource, @NotNull CommitEnvironment environment, @Nullable RepositoryInfo repository, @Nullable MessageHeaderPanel commitPanel2, @Nullable String bugFormat, @NotNull Predicate predicate, boolean optional, @NotNull List suggestions, @NotNull ShellScope scope) {
        this.title = title;
        this.interactive = interactive;
        this.logSource = logSource;
        this.options = environment;
        this.repository = repository;
        this.validationListener = commitPanel2;
        this.bugFormat = bugFormat;
        this.validator = predicate;
        this.optional = optional;
        this.suggestions = suggestions;
        this.context = scope;
    }

    /**
     * Returns null when the message is valid or optional. A missing message gives an empty string
     * before the first edit and the worded prompt afterwards; registerWith maps the empty string
     * to an exception without text.
     */
    @Nullable
    public String getValidationError() {
        if (this.optional) {
            return null;
        }
        if (this.getMessage() != null) {
            return null;
        }
        return this.edited ? "Enter a commit message describing (the reason for) the commit." : "";
    }

    @NotNull
    public Control createPanel(@Nullable Supplier supplier, boolean withSeparator, @NotNull Composite composite) {
        Composite panel = WidgetFactory.createPanel(composite);
        this.messageModel = new CommitMessageModel(true, new Point(300, 75), this.options.getCommitOptions(), this.context, panel);
        // Falls back to the label "Commit Message" when no title was given.
        this.messageField = new CommitMessageField(this.title != null ? this.title : "Commit Message", this.messageModel, panel);
        // the label's mnemonic moves the focus into the message editor
        this.messageField.getHeaderControl().addListener(31, event -> {
            if (event.doit && event.detail == 128) {
                // Clearing detail cancels the default mnemonic handling before the focus is moved
                // into the editor explicitly.
                event.detail = 0;
                this.messageModel.activate();
            }
        });
        // Any text change clears dirty, so text inserted from a source after the user typed is
        // passed with false.
        this.messageModel.onTextModified(() -> {
            this.dirty = false;
        });
        // Completion reads the validator through a supplier rather than taking the value directly.
        this.messageModel.initCompletion(this.options.getChangeRegistry(), () -> this.validator);
        if (supplier != null) {
            // The file supplier is optional; without one the model keeps whatever it had.
            this.messageModel.setFileSupplier(supplier);
        }
        // Collects hint lines from buildItems for the info icon's tooltip.
        ArrayList messages = new ArrayList();
        this.items = this.buildItems(messages);
        // Exactly one item becomes a plain button, several become a Select drop-down, and none
        // leaves suggestionButton null with its grid slot empty.
        if (this.items.size() == 1) {
            this.suggestionButton = ButtonFactory.createButton((Action)this.items.getFirst(), panel);
        } else if (this.items.size() > 1) {
            MenuButtonComponent menuButtonComponent = new MenuButtonComponent("Select");
            // Null entries request a separator instead of adding a menu entry, so a list like
            // [log, null, t1] shows a divider before t1.
            menuButtonComponent.setMenuContributor(menuFiller -> {
                for (CommitMessageItem commitMessageItem : (List<CommitMessageItem>) this.items) {
                    if (commitMessageItem == null) {
                        menuFiller.markSeparatorNeeded();
                        continue;
                    }
                    menuFiller.add(commitMessageItem);
                }
            });
            this.suggestionButton = menuButtonComponent.createControl(panel);
        }
        Label label = WidgetFactory.createImageLabel(Icons.getInfoSmall(), panel);
        // The icon is hidden when buildItems produced no hint.
        label.setVisible(messages.size() > 0);
        StringBuilder stringBuilder = new StringBuilder();
        for (String line : (List<String>) messages) {
            stringBuilder.append(line);
            stringBuilder.append("\n");
        }
        // trim removes the trailing newline, so hints [a, b] become the tooltip "a\nb".
        label.setToolTipText(stringBuilder.toString().trim());
        // The header control is requested only when both a repository and a header panel exist,
        // and the header panel may still return null.
        Control control = this.repository != null && this.validationListener != null ? this.validationListener.createControl(this.messageModel, panel) : null;
        GridBuilder grid = GridBuilder.of(panel);
        grid.beginRow();
        grid.setWeight(100);
        grid.beginRow();
        grid.addGap();
        grid.beginRow();
        grid.addGap();
        grid.beginRow();
        if (withSeparator) {
            grid.addSeparator();
        }
        // On the header row, the label goes in column 0, the info icon in 2, the header control in
        // 4 and the source button in 6, leaving columns 1, 3 and 5 free.
        int row = grid.currentRow();
        grid.place(this.messageField.getHeaderControl(), row, 0, 1, 1, Alignment.END, Alignment.FILL);
        grid.place(label, row, 2, 1, 1, Alignment.CENTER, Alignment.FILL);
        if (control != null) {
            grid.place(control, row, 4, 1, 1, Alignment.CENTER, Alignment.FILL);
        }
        if (this.suggestionButton != null) {
            grid.place(this.suggestionButton, row, 6, 1, 1, Alignment.CENTER, Alignment.FILL);
        }
        grid.addSeparator();
        // The editor takes the following row and spans every column.
        grid.place(this.messageField.getControl(), grid.nextRow(), 0, 1, grid.columnCount() + 1);
        return panel;
    }

    public void registerWith(@NotNull CheckerRegistry checkerRegistry) {
        // A blank error throws an exception with no text, so the field fails its check silently
        // before any edit. A worded error is carried in the exception.
        this.registerChecker(checkerRegistry, checker -> {
            String error = this.getValidationError();
            if (error != null) {
                if (StringUtils.isBlank(error)) {
                    throw new ValidationException();
                }
                throw new ValidationException(error);
            }
        });
    }

    public void registerChecker(@NotNull CheckerRegistry checkerRegistry, @NotNull EditorChecker editorChecker) {
        // The checker is tied to the message field, so createPanel must have run first.
        checkerRegistry.registerCheckingEditor(this.messageField, editorChecker);
    }

    /** Same as {@link #createPanel(Supplier, boolean, Composite)}. */
    public Control createControl(@Nullable Supplier supplier, boolean withSeparator, @NotNull Composite composite) {
        return this.createPanel(supplier, withSeparator, composite);
    }

    /** Same as {@link #setProgressListener(MnemonicAssigner)}: the panel's mnemonics. */
    public void attachTo(@NotNull MnemonicAssigner mnemonicAssigner) {
        this.setProgressListener(mnemonicAssigner);
    }

    /** Same as {@link #setProgressListener(MnemonicAssigner)}. */
    public void addChangeListener(@NotNull MnemonicAssigner mnemonicAssigner) {
        this.setProgressListener(mnemonicAssigner);
    }

    /** Same as {@link #setProgressListener(MnemonicAssigner)}. */
    public void addTo(@NotNull MnemonicAssigner mnemonicAssigner) {
        this.setProgressListener(mnemonicAssigner);
    }

    /**
     * Adds the field, the header panel's controls and the source button, when present, to the
     * mnemonic assigner; this needs the controls from createPanel.
     */
    public void setProgressListener(@NotNull MnemonicAssigner mnemonicAssigner) {
        this.messageField.layoutIn(mnemonicAssigner);
        if (this.validationListener != null) {
            this.validationListener.setCommitListener(mnemonicAssigner);
        }
        if (this.suggestionButton != null) {
            mnemonicAssigner.addButton(this.suggestionButton);
        }
    }

    public void addChangeListener(@NotNull EditorListener editorListener) {
        // Sets edited before forwarding, so from the first edit an empty message reports the
        // worded error instead of a blank one.
        this.messageField.addListener3(editor -> {
            this.edited = true;
            editorListener.editorChanged(editor);
        });
    }

    public void setEnabled(boolean enabled) {
        if (this.suggestionButton != null) {
            this.suggestionButton.setEnabled(enabled);
        }
        this.messageField.setEnabled2(enabled);
    }

    @Nullable
    public String getMessage() {
        // Uses the model's cleaned message, so text that cleans to empty counts as no message and
        // fails validation.
        return StringUtils.emptyToNull(this.messageModel.getCleanedMessage());
    }

    @Nullable
    public String getDraftMessage() {
        // The raw editor text, without the cleaning that getMessage applies; empty becomes null.
        return StringUtils.emptyToNull(this.messageModel.getMessage());
    }

    public void setMessage(@Nullable String message) {
        this.messageModel.setMessage(message);
        // Marks the text as set programmatically; typing afterwards clears the flag again.
        this.dirty = true;
        if (message != null) {
            // place the caret on the first line the validator does not accept
            List list = StringUtils.splitLines(message, false);
            // Example: for lines ["a", "b"] where only "a" passes the validator, the caret goes to
            // line index 1. If every line passes, the caret is left where the model put it.
            int lineIndex = 0;
            for (String line : (List<String>) list) {
                if (this.validator.test(line)) {
                    ++lineIndex;
                    continue;
                }
                this.messageModel.setCaretToLine(lineIndex);
                this.dirty = true;
                break;
            }
        }
        // The header panel is refreshed only after the new text and caret are in place.
        if (this.validationListener != null) {
            this.validationListener.refresh();
        }
    }

    public void updateMessage(@NotNull String message) {
        this.setMessage(message);
        // Differs from setMessage only by reactivating the editor afterwards.
        this.refreshStatus();
    }

    public void refreshStatus() {
        // Reactivates the editor; CommitMessageItem calls this after inserting source text.
        this.messageModel.activate();
    }

    public void setOnChange(Runnable runnable) {
        // Runs the callback on key presses in the editor.
        this.messageModel.onKeyDown(runnable);
    }

    public void setText(String text) {
        // Replaces only the current selection, not the whole message, and passes dirty so the
        // model knows whether the text came from setMessage.
        this.messageModel.replaceSelection(text, this.dirty);
    }

    public void refreshItems() {
        // Does nothing until createPanel has built the items. Separators are skipped, and each
        // item's own refresh decides what happens.
        if (this.items != null) {
            for (CommitMessageItem commitMessageItem : (List<CommitMessageItem>) this.items) {
                if (commitMessageItem == null) continue;
                commitMessageItem.refresh();
            }
        }
    }

    /**
     * Builds the items in this order: log item, issue item, then one null separator if either
     * exists, then one template item per suggestion. A hint from the issue setup is appended to
     * messages.
     */
    private List buildItems(List messages) {
        SettingsHolder settingsHolder = this.options.getJiraSettingsHolder();
        // Without a repository there is neither an issue item nor a hint.
        Pair2 result = this.repository != null ? JiraIssueItem.create(this.repository.getStatus(), this, settingsHolder, this.bugFormat, this.context) : new Pair2(null, null);
        JiraIssueItem jiraIssueItem = (JiraIssueItem)result.first;
        ArrayList itemList = new ArrayList();
        if (this.logSource != null) {
            // The log item's title shortens to "Log" when an issue item sits beside it and reads
            // "Select from Log" when it does not.
            itemList.add(new CommitLogItem(this, UiStrings.ellipsize(jiraIssueItem != null ? "Log" : "Select from Log"), this));
        }
        if (jiraIssueItem != null) {
            itemList.add(jiraIssueItem);
        }
        String hint = (String)result.second;
        if (hint != null) {
            messages.add(hint);
        }
        // a null entry stands for a separator between the sources and the suggestions
        boolean needsSeparator = itemList.size() > 0;
        for (Pair pair : (List<Pair>) this.suggestions) {
            String itemTitle = (String)pair.first;
            String text = (String)pair.second;
            // Only one separator is added, before the first suggestion; log plus two suggestions
            // gives [log, null, t1, t2], and suggestions alone get no separator.
            if (needsSeparator) {
                itemList.add(null);
                needsSeparator = false;
            }
            itemList.add(new CommitTemplateItem(this, itemTitle, this, text));
        }
        // A non-interactive panel keeps its items but disables them; null separators are
        // skipped.
        if (!this.interactive) {
            for (CommitMessageItem commitMessageItem : (List<CommitMessageItem>) itemList) {
                if (commitMessageItem == null) continue;
                commitMessageItem.setEnabled(false);
            }
        }
        return itemList;
    }
}
