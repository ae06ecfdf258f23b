/*
 * Context that adds the JQL setting and dialog layouts for JIRA issue selection.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface JiraIssueContext extends DevOpsContext {
    @NotNull
    StringValue getJqlProperty();

    @NotNull
    EditorPair getDialogLayouts();
}
