/*
 * On execute, calls the owner's navigate with true; the Off variant passes false.
 */
package norterex;

class ToggleFocusOnAction extends Action {
    final DiffPanel owner;

    ToggleFocusOnAction(DiffPanel owner) {
        this.owner = owner;
    }

    @Override
    protected void execute() {
        this.owner.navigate(true);
    }
}
