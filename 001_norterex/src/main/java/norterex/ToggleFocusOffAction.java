/*
 * On execute, calls the owner's navigate with false; the On variant passes true.
 */
package norterex;

class ToggleFocusOffAction extends Action {
    final DiffPanel owner;

    ToggleFocusOffAction(DiffPanel owner) {
        this.owner = owner;
    }

    @Override
    protected void execute() {
        this.owner.navigate(false);
    }
}
