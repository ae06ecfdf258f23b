package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Asks whether to run the garbage collector, with the options for the run as check boxes under the
 * message. The options are copied out when the shell is disposed, so they can be read after
 * closing.
 */
public class GarbageCollectPage extends OptionDialog {
    private final boolean lfs;

    private CheckBoxField pruneRecentBox;
    private CheckBoxField aggressiveBox;
    private CheckBoxField expireReflogBox;
    private CheckBoxField deleteLfsBox;

    /**
     * Copies of the check boxes, set in disposeShell; they stay false until the dialog has closed.
     */
    private boolean pruneRecent;
    private boolean aggressive;
    private boolean expireReflog;
    private boolean deleteLfs;

    /**
     * The option to delete unused LFS objects is offered only when the repository uses LFS.
     */
    public GarbageCollectPage(boolean lfs, @NotNull ShellScope scope) {
        super("sgRunGarbageCollector", GarbageCollectorLabels.getValueSynchronized(), "Do you want to run the garbage collector?",
                "The garbage collector packs the repository's objects and removes unreachable ones, which may take a while.",
                GarbageCollectorLabels.getValueSynchronized(), false, scope);
        this.lfs = lfs;
    }

    @Override
    protected Control createInfoArea(final Composite panel, final int flags, final MnemonicAssigner mnemonics) {
        // The base info area and the check boxes go into one panel, so they share one grid.
        final Composite contentPanel = WidgetFactory.createPanel(panel);
        final Control information = super.createInfoArea(contentPanel, flags, mnemonics);

        this.pruneRecentBox = new CheckBoxField("Prune recent unreachable objects", contentPanel);
        this.aggressiveBox = new CheckBoxField("Optimize aggressively (slow)", contentPanel);
        this.expireReflogBox = new CheckBoxField("Expire the reflog", contentPanel);
        // Each box gets its mnemonic from the same assigner as the rest of the dialog.
        this.pruneRecentBox.attachTo(mnemonics);
        this.aggressiveBox.attachTo(mnemonics);
        this.expireReflogBox.attachTo(mnemonics);

        final GridBuilder gridBuilder = GridBuilder.create(contentPanel);
        gridBuilder.addDefaultColumnFixed();
        gridBuilder.addDefaultColumnResizable();
        // Every control spans both columns; the minimum-height row leaves space between the
        // message and the options.
        gridBuilder.addControl(information, gridBuilder.addDefaultRow(), 0, 1, 2);
        gridBuilder.addMinHeightRow();
        gridBuilder.addControl(this.pruneRecentBox.getControl(), gridBuilder.addDefaultRow(), 0, 1, 2);
        gridBuilder.addControl(this.aggressiveBox.getControl(), gridBuilder.addDefaultRow(), 0, 1, 2);
        gridBuilder.addControl(this.expireReflogBox.getControl(), gridBuilder.addDefaultRow(), 0, 1, 2);
        // Without LFS the box is never created and deleteLfsBox stays null.
        if (this.lfs) {
            this.deleteLfsBox = new CheckBoxField("Delete unused LFS objects", contentPanel);
            this.deleteLfsBox.attachTo(mnemonics);
            gridBuilder.addControl(this.deleteLfsBox.getControl(), gridBuilder.addDefaultRow(), 0, 1, 2);
        }
        return contentPanel;
    }

    @Override
    protected void disposeShell(final int verdict) {
        // Captured before the widgets are disposed; afterwards only the copied values can be read.
        this.pruneRecent = this.pruneRecentBox.isChecked();
        this.aggressive = this.aggressiveBox.isChecked();
        this.expireReflog = this.expireReflogBox.isChecked();
        // The null check covers repositories without LFS, for which this option is always false.
        this.deleteLfs = this.deleteLfsBox != null && this.deleteLfsBox.isChecked();
        super.disposeShell(verdict);
    }

    public boolean isPruneRecent() {
        return this.pruneRecent;
    }

    public boolean isAggressive() {
        return this.aggressive;
    }

    public boolean isExpireReflog() {
        return this.expireReflog;
    }

    public boolean isDeleteLfs() {
        return this.deleteLfs;
    }
}
