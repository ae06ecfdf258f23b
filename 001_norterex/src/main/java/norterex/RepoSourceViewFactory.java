/*
 * Drop action that creates an UpdateRefTask from the source's current state, the commit given at
 * construction and the selected repositories.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class RepoSourceViewFactory extends AbstractDropAction {
    final RepoContextSource source;
    final Sha1Digest commit;

    RepoSourceViewFactory(DropMenuBuilder menuBuilder, String label, String description, RepoPaths repoPaths, ActionContext3 actionContext, RepoContextSource source, Sha1Digest commit) {
        super(label, description, repoPaths, actionContext);
        this.source = source;
        this.commit = commit;
    }

    @Override // norterex.AbstractDropAction
    @NotNull
    protected CommandHandler createOperation(@NotNull RepoPaths selectedRepositories, @NotNull ShellScope runner) {
        // The source's state is read when the operation is created, not when the factory is built.
        return new UpdateRefTask(this.source.getState(), this.commit, selectedRepositories);
    }
}
