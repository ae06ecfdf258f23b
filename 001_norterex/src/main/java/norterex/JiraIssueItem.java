/*
 * Issue-tracker source for commit message text. The static factory turns the repository's
 * issue-link status into either an item or a hint string, never both. When run, the item loads
 * issues through its manager, formats them with the optional bug format, and hands the text to the
 * panel. refresh disposes the manager.
 */
package norterex;

import java.util.Iterator;
import java.util.List;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class JiraIssueItem
extends CommitMessageItem {
    private final JiraIssueManager jiraClient;
    private final String bugFormat;

    @NotNull
    public static Pair2 create(@NotNull IssueLinkResult issueLinkResult, @NotNull CommitMessagePanel commitMessagePanel, @Nullable JiraIssueContext jiraIssueContext, @Nullable String bugFormat, @NotNull ShellScope scope) {
        // Without a settings holder the result is empty on both sides, so the panel shows neither
        // an item nor a hint.
        if (jiraIssueContext == null) {
            return new Pair2(null, null);
        }
        Pair2 result = WorkTreeCommitAction.getValidationResult(issueLinkResult);
        BugtraqUrlParser bugtraqUrlParser = (BugtraqUrlParser)result.first;
        String message = (String)result.second;
        if (bugtraqUrlParser == null) {
            // Without a parser only the validation message is returned, and the panel lists it in
            // the info icon's tooltip.
            return new Pair2(null, message);
        }
        JiraIssueManager jiraIssueManager = JiraIssueManager.create(bugtraqUrlParser.getBaseUrl(), bugtraqUrlParser.getProjectKeys(), jiraIssueContext, scope);
        return new Pair2(new JiraIssueItem(jiraIssueManager, commitMessagePanel, bugFormat), null);
    }

    private JiraIssueItem(@NotNull JiraIssueManager jiraIssueManager, @NotNull CommitMessagePanel commitMessagePanel, @Nullable String bugFormat) {
        super(UiStrings.ellipsize("JIRA"), commitMessagePanel);
        this.jiraClient = jiraIssueManager;
        this.bugFormat = bugFormat;
    }

    @Override
    protected void supply(@NotNull Consumer consumer) {
        this.jiraClient.load((Consumer<List>) issues -> {
            String text;
            // The format is handled in one of three ways. With no format, the manager's
            // description of the issues is used. A format without "%BUG" becomes a header line
            // above that description. Otherwise the format is filled in once per issue.
            if (this.bugFormat == null) {
                text = JiraIssueManager.describeIssues(issues);
            } else if (!this.bugFormat.contains("%BUG")) {
                text = this.bugFormat + "\n" + JiraIssueManager.describeIssues(issues);
            } else {
                // the format holds placeholders, so it is filled in once per selected issue
                StringBuilder stringBuilder = new StringBuilder();
                for (Iterator iterator = issues.iterator(); iterator.hasNext();) {
                    JiraIssue jiraIssue = (JiraIssue) iterator.next();
                    // A newline goes between entries only, so two issues give two lines with no
                    // trailing newline.
                    if (stringBuilder.length() > 0) {
                        stringBuilder.append("\n");
                    }
                    stringBuilder.append(this.bugFormat.replace("%BUGID%", jiraIssue.getKey()).replace("%BUGSUMMARY%", jiraIssue.getSummary()).replace("%BUGDESCRIPTION%", StringUtils.nullToEmpty(jiraIssue.getResolution())));
                }
                text = stringBuilder.toString();
            }
            consumer.accept(text);
        });
    }

    @Override
    public void refresh() {
        // The panel's refreshItems reaches this, and it disposes the issue manager.
        this.jiraClient.dispose();
    }
}
