/*
 * Turns registry change notifications into an asynchronous tree reload. The reload is skipped if
 * the panel is disposed by the time the queued run executes.
 */
package norterex;

class RefreshTrigger implements Runnable, RegistryChangeListener {

    final RepoTreePanel owner;

    RefreshTrigger(RepoTreePanel owner) {
        this.owner = owner;
    }

    @Override
    public void changed()
    {
        DisplayManager.asyncExec(this);
    }

    @Override
    public void run()
    {
        if (owner.isDisposed()) return;
        owner.reloadTree();
    }

}
