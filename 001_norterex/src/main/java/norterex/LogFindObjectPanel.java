/*
 * Find-object panel for the Log window. It stores the tree selection, the Log opener, the history,
 * the context and the options. Each time the base builds its providers, it passes them to the Log
 * flavour of ObjectFinder.create, so every finder takes its repository from that selection and
 * opens results in the Log.
 */
package norterex;

class LogFindObjectPanel extends FindObjectPanel {
    final BranchNode3 selection;
    final LogWindowOpener changeHandler;
    final RepositoryHistory history;
    final ActionContext2 env;
    final ActionOptions commandHandler2;

    LogFindObjectPanel(final ActionSource source, final ActionContext2 context, final ActionOptions commandHandler, final BranchNode3 selection, final LogWindowOpener changeHandler, final RepositoryHistory history, final ActionContext2 env, final ActionOptions commandHandler2) {
        super(source, context, commandHandler);
        this.selection = selection;
        this.changeHandler = changeHandler;
        this.history = history;
        this.env = env;
        this.commandHandler2 = commandHandler2;
    }

    @Override
    protected ActionProvider createProvider(final ObjectHolder model) {
        return ObjectFinder.create(model, this.selection, this.changeHandler, this.history, this.env, this.commandHandler2);
    }
}
