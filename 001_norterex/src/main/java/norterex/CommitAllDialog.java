/*
 * Confirmation dialog that asks whether to commit all working tree changes, with an "Include
 * untracked files" checkbox and, unless the view state is stale, a "Don't show again" checkbox.
 * Its affirmative button runs CommitAllAction, which reads both checkboxes, and a cancel button
 * closes it with -1. The stored limit passed in as mode preselects the untracked checkbox. When
 * the given file set is empty, the Commit All button is enabled only while untracked files are
 * included.
 */
package norterex;

import java.util.Set;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

class CommitAllDialog
extends MessageDialog {
    /**
     * Created in createInfoArea, so it is null until the dialog builds its info area.
     */
    CheckBoxField includeUntracked;
    /**
     * Stays null when the state is stale, and CommitAllAction then stores no limit.
     */
    Button dontShowAgain;
    private final Action commitAllAction = new CommitAllAction(this, "Commit All");
    final int mode;
    /**
     * Set of files committed by the tracked-only choice. Its emptiness controls whether Commit All
     * depends on the checkbox.
     */
    final Set selectedFiles;
    final ViewState2 state;
    final LogViewModel view;

    CommitAllDialog(LogViewModel viewModel, MessageIcon messageIcon, String helpId, String title, String question, String details, ShellScope owner, int limit, Set set, ViewState2 viewState) {
        super(messageIcon, helpId, title, question, details, owner);
        this.view = viewModel;
        this.mode = limit;
        this.selectedFiles = set;
        this.state = viewState;
        this.updateUniqueItem(ComponentKind.checkbox, ListenerChange.remove);
    }

    @Override
    protected Control createInfoArea(Composite composite, int style, MnemonicAssigner layout) {
        Composite composite2 = WidgetFactory.createPanel(composite);
        Control infoArea = super.createInfoArea(composite2, style, layout);
        this.includeUntracked = new CheckBoxField("Include untracked files", composite2);
        // Mode 2 is the stored include-untracked limit, so an earlier "don't show again" choice
        // reappears as the initial checkbox state.
        this.includeUntracked.setChecked(this.mode == 2);
        this.includeUntracked.attachTo(layout);
        // With an empty set, the tracked-only choice has nothing to commit, so the button follows
        // the checkbox both initially and on every toggle.
        if (this.selectedFiles.isEmpty()) {
            this.commitAllAction.setEnabled(this.includeUntracked.isChecked());
            this.includeUntracked.addSelectionListener(event -> this.commitAllAction.setEnabled(this.includeUntracked.isChecked()));
        }
        LayoutBuilder group = LayoutBuilder.of(composite2);
        group.add(infoArea);
        group.build();
        group.add(this.includeUntracked);
        return composite2;
    }

    @Override
    protected Button createActionButton(@NotNull ButtonPanel buttonBar, @NotNull MnemonicAssigner layout) {
        if (buttonBar == null) {
            CommitAllDialog.throwNotNull(0);
        }
        if (layout == null) {
            CommitAllDialog.throwNotNull(1);
        }
        // The "Don't show again" box is offered only for non-stale states, because
        // confirmSelection always asks again for stale ones.
        if (!this.state.stale) {
            this.dontShowAgain = buttonBar.addCheckBox("Don't show again");
            layout.addButton(this.dontShowAgain);
        }
        Button button = this.createButton(this.commitAllAction, ButtonKind.AFFIRMATION, buttonBar, layout);
        // Cancel is not registered with the mnemonic assigner; it closes the dialog with code -1.
        this.createButton(new CloseAction2(this, UiStrings.cancelLabel(), -1), ButtonKind.CANCEL, buttonBar, null);
        return button;
    }

    private static void throwNotNull(int index) {
        Object[] args = new Object[1];
        switch (index) {
            case 1: {
                args[0] = "1";
                break;
            }
            default: {
                args[0] = "0";
                break;
            }
        }
        String text = String.format("Argument %s for @NotNull parameter must not be null", args);
        throw new IllegalArgumentException(text);
    }
}
