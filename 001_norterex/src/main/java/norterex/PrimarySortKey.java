/*
 * Copy action whose text is each issue's key, giving one key per line on the clipboard.
 */
package norterex;

class PrimarySortKey extends AbstractCopyAction {

    PrimarySortKey(JiraCommitMessageSelect parent, String key, SelectionModel model) {
        super(key, model);
    }

    @Override
    protected String getText(JiraIssue view) {
        return view.getKey();
    }
}
