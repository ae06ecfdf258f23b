/*
 * A dialog for picking one remote from a non-empty collection. The remotes are shown sorted by
 * TextualComparator, the first sorted entry is the initial value, and a listener tracks each later
 * selection. onOpened reads the selector again so getSelectedRemote matches what is shown.
 */
package norterex;

import java.util.Collection;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public class RemoteSelectPage extends StandardDialog {
    private final Collection remotes;
    private ChoiceField remoteSelector;
    private Textual selectedRemote;

    public RemoteSelectPage(
            @NotNull Collection remotes,
            @NotNull String title,
            @NotNull String caption,
            @NotNull String message,
            @NotNull ShellScope shellScope
    ) {
        super(268437600, "sgRemoteSelect", caption, message, shellScope);
        // An empty collection would make list.getFirst in createMainControl fail, so it is
        // rejected here.
        Assertions.assertTrue(remotes.size() > 0);
        this.remotes = remotes;
        this.setTitle(title);
    }

    @Override
    @NotNull
    protected final Control createMainControl(@NotNull Composite parent) {
        Composite panel = WidgetFactory.createPanel(parent);
        this.remoteSelector = new RemoteChoiceField(this, "Remote", panel);
        List list = CollectionUtils.sortedCopy(this.remotes, TextualComparator.INSTANCE);
        this.remoteSelector.setItems(list);
        // A default value for the case where no selection event fires before the value is read.
        this.selectedRemote = (Textual) list.getFirst();
        this.remoteSelector.addListener((EditorListener) editor -> this.selectedRemote = (Textual) this.remoteSelector.getSelectedItem());
        LayoutBuilder2.centered(panel).addFilled(this.remoteSelector.getModel());
        return panel;
    }

    @Override
    protected final void onOpened() {
        this.selectedRemote = (Textual) this.remoteSelector.getSelectedItem();
        super.onOpened();
    }

    @NotNull
    public final Textual getSelectedRemote() {
        return this.selectedRemote;
    }
}
