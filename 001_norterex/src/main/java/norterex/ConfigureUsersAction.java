/*
 * Turns a menu choice into a background user sync. resetCache reads the dialog's user list and,
 * when one is present, submits a ConfigureUsersTask for the parent's repository under a named
 * operation.
 */
package norterex;

class ConfigureUsersAction extends OptionHandler2 {
    final ReviewUsersEditDialog reviewHolder;
    final ConfigureUsersParent parentAction;

    ConfigureUsersAction(ConfigureUsersParent parent, ReviewUsersEditDialog reviewHolder) {
        this.parentAction = parent;
        this.reviewHolder = reviewHolder;
    }

    @Override
    protected void resetCache() {
        ReviewUserList users = reviewHolder.getUsers();
        // A null list means there is nothing to sync, so no task is queued.
        if (users != null) {
            parentAction.actionContext.getCommandContext().execute(new ConfigureUsersTask(users, parentAction.repository),
                    new OperationName("Configure Users"));
        }
    }
}
