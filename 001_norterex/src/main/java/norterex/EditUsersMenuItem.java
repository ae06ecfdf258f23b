/*
 * Menu handler that syncs edited review users. resetCache takes the dialog's user list and, if it
 * is non-null, registers an EditUsersTask for the repository of the stored client.
 */
package norterex;

class EditUsersMenuItem extends OptionHandler2 {
    final ReviewUsersEditDialog reviewHolder;
    final CommandContext actionRunner;
    final RepositoryClient environment;

    EditUsersMenuItem(ReviewConfigurator configurator, ReviewUsersEditDialog reviewHolder,
                      CommandContext actionRunner, RepositoryClient environment) {
        this.reviewHolder = reviewHolder;
        this.actionRunner = actionRunner;
        this.environment = environment;
    }

    @Override
    protected void resetCache() {
        ReviewUserList users = reviewHolder.getUsers();
        if (users != null) {
            // The repository is read from the client at call time, not at construction.
            actionRunner.registerCommand(new EditUsersTask(this, environment.getRepository(), users),
                    new OperationName("Edit Users"));
        }
    }
}
