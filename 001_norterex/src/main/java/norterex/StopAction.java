/*
 * Stop button action; executing it raises the WaitPanel's cancel flag through runIfDirty.
 */
package norterex;

class StopAction extends Action {

    final WaitPanel owner;

    StopAction(WaitPanel owner, String name) {
        super(name);
        this.owner = owner;
    }

    @Override
    protected void execute() {
        this.owner.runIfDirty();
    }
}
