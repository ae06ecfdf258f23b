/*
 * Base of the find-object search popup. It offers two providers: one the subclass builds over the
 * primary model, and an ActionSearchPanel over the action source, the extra items and the
 * secondary model. The two static create methods choose the Log or the Graph subclass by the
 * selection and handler types passed in. Both hand the same context and options to this base and
 * again to the subclass. openDialog places the dialog under the key findObject, anchored to the
 * first editor of the options' editor pair.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public abstract class FindObjectPanel extends QuickSearchHistory {

    /**
     * The same holder goes to every provider the subclass creates, so it outlives each provider
     * instance.
     */
    private final ObjectHolder primaryModel = new ObjectHolder();

    private final ObjectHolder secondaryModel = new ObjectHolder();

    /**
     * Starts empty and is passed as is to each new ActionSearchPanel.
     */
    private final List extraItems = new ArrayList<>();

    private final ActionSource source;

    private final ActionOptions commandHandler;

    protected abstract ActionProvider createProvider(ObjectHolder model);

    public static FindObjectPanel create(final ExtraItemsAdapter adapter, final BranchNode3 selection, final LogWindowOpener changeHandler, final RepositoryHistory history, final ActionContext2 env, final ActionOptions commandHandler) {
        // env and commandHandler are passed twice: once as the base's context and options, once as
        // the subclass's own fields.
        return new LogFindObjectPanel(adapter, env, commandHandler, selection, changeHandler, history, env, commandHandler);
    }

    public static FindObjectPanel create(final ExtraItemsAdapter adapter, final LogWindowSelection selection, final DefaultRevealHandler revealHandler, final RefLogPanelModel detailsFilter, final RepositoryHistory repositoryHistory, final ActionContext2 env, final ActionOptions commandHandler) {
        return new GraphFindObjectPanel(adapter, env, commandHandler, selection, revealHandler, detailsFilter, repositoryHistory, env, commandHandler);
    }

    protected FindObjectPanel(final ActionSource source, @NotNull final ActionContext2 context, @NotNull final ActionOptions commandHandler) {
        super(context.getShellScope());
        if (context == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 1));
        }
        if (commandHandler == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 2));
        }
        this.source = source;
        this.commandHandler = commandHandler;
    }

    @Override
    protected ActionProvider[] getItems() {
        // Providers are rebuilt on each call, while the two ObjectHolder models are reused across
        // calls.
        final ActionProvider objectFinder = this.createProvider(this.primaryModel);
        final ActionSearchPanel actionSearchPanel = new ActionSearchPanel(this.source, this.extraItems, this.secondaryModel);
        // The object finder comes first and the action search second.
        return new ActionProvider[] { objectFinder, actionSearchPanel };
    }

    @Override
    protected void openDialog(final BaseDialog dialog) {
        dialog.setPlacer("findObject", 400, this.commandHandler.getEditorPair().getFirst());
    }
}
