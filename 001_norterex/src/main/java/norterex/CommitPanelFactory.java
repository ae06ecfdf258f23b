/*
 * Creates the header panel that CommitMessagePanel can place beside its message label.
 */
package norterex;

import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

public interface CommitPanelFactory {
    public MessageHeaderPanel createCommitPanel(RepositoryInfo repository, @NotNull Supplier supplier, ShellScope scope);
}
