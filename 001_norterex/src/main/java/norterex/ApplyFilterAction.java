/*
 * Runs the query typed in the owner's query field: the text is stored in the JQL property, then
 * the issue loader reloads from the owner's host with that query.
 */
package norterex;

class ApplyFilterAction extends Action {

    final JiraCommitMessageSelect owner;

    ApplyFilterAction(JiraCommitMessageSelect sel, String s) {
        owner = sel;
        super(s);
    }

    @Override
    protected void execute() {
        String query = owner.queryField.getText();
        owner.jqlProperty.setValue(query);
        owner.issueLoader.update(owner.host, query, true, false);
    }
}
