/*
 * Find-object panel for the Graph window. It stores the graph selection, the reveal handler, the
 * ref details model, the history, the context and the options. It passes them to the Graph flavour
 * of ObjectFinder.create each time the base asks for a provider.
 */
package norterex;

class GraphFindObjectPanel extends FindObjectPanel {
    final LogWindowSelection treeSelection;
    final DefaultRevealHandler revealHandler;
    final RefLogPanelModel detailsFilter;
    final RepositoryHistory history;
    final ActionContext2 env;
    final ActionOptions commandHandler2;

    GraphFindObjectPanel(final ActionSource source, final ActionContext2 context, final ActionOptions commandHandler, final LogWindowSelection treeSelection, final DefaultRevealHandler revealHandler, final RefLogPanelModel detailsFilter, final RepositoryHistory repositoryHistory, final ActionContext2 env, final ActionOptions commandHandler2) {
        super(source, context, commandHandler);
        this.treeSelection = treeSelection;
        this.revealHandler = revealHandler;
        this.detailsFilter = detailsFilter;
        this.history = repositoryHistory;
        this.env = env;
        this.commandHandler2 = commandHandler2;
    }

    @Override
    protected ActionProvider createProvider(final ObjectHolder model) {
        // Uses the model the base passes in, so every finder it creates works on the base's
        // primary holder.
        return ObjectFinder.create(model, this.treeSelection, this.revealHandler, this.detailsFilter, this.history, this.env, this.commandHandler2);
    }

}
