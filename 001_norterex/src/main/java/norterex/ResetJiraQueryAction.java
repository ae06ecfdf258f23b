/*
 * Puts the default query back into the owner's query field, without running it or storing it in
 * the JQL property.
 */
package norterex;

class ResetJiraQueryAction extends Action {

    final JiraCommitMessageSelect owner;

    ResetJiraQueryAction(JiraCommitMessageSelect sel, String s) {
        owner = sel;
        super(s);
    }

    @Override
    protected void execute() {
        owner.queryField.setText(JiraCommitMessageSelect.defaultQuery());
    }
}
