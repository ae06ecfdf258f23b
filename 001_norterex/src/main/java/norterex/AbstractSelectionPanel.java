/*
 * Base for a context menu that fills in ref labels for the current repository. The constructor
 * takes one component in two roles: it is handed to a RefLabelCollector and is also read as the
 * RepositoryActionContext that supplies the repository. addRemoteItems forwards to that collector,
 * and reset tells it to dispose what it created.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractSelectionPanel extends AbstractRefContextMenu {
    private final RepositoryActionContext model;
    private final RefLabelCollector controller;

    protected AbstractSelectionPanel(boolean flag, CommandAwareComponent component, ToolRegistry toolRegistry,
            ActionContext3 context, ContentMerger merger) {
        super(flag);
        // The component must also be a RepositoryActionContext, or the cast throws.
        model = (RepositoryActionContext) component;
        controller = new RefLabelCollector(component, toolRegistry, context, merger);
    }

    @Override
    protected final void addRemoteItems(@Nullable List items, @NotNull TreeNavigator navigator) {
        if (navigator == null) {
            throwNullArgument(0);
        }
        RepositoryInfo repository = model.getRepository();
        // With no repository open, nothing is added and the collector is not called.
        if (repository == null) {
            return;
        }
        controller.addLabelsFromList(items, repository, navigator);
    }

    @Override
    public final void reset() {
        controller.disposeItems();
    }

    private static void throwNullArgument(int i) {
        String message = String.format("Argument %s for @NotNull parameter must not be null", "1");
        throw new IllegalArgumentException(message);
    }
}
