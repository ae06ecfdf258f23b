/*
 * Forward button of the blame navigation history. It is enabled while the forward stack has an
 * entry, and running it calls goForward on the shared history.
 */
package norterex;

class ForwardAction extends Action {
    ForwardAction(BlameNavigationHistory history, String name) {
        this.history = history;
        super(name);
    }

    @Override
    protected boolean isEnabled() {
        return this.history.forwardStack.size() >= 1;
    }

    @Override
    protected void execute() {
        this.history.goForward();
    }

    final BlameNavigationHistory history;
}
