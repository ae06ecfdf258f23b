/*
 * Copy action whose text is each issue's summary, giving one summary per line on the clipboard.
 */
package norterex;

class SecondarySortKey extends AbstractCopyAction {

    SecondarySortKey(JiraCommitMessageSelect parent, String secondarySortKey, SelectionModel model) {
        super(secondarySortKey, model);
    }

    @Override
    protected String getText(JiraIssue view) {
        return view.getSummary();
    }
}
