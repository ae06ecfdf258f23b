/*
 * Optional control shown beside the commit message label. It is created from the message model,
 * receives mnemonics, and is refreshed after each setMessage.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface MessageHeaderPanel {
    @Nullable
    public Control createControl(CommitMessageModel model, @NotNull Composite parent);

    public void setCommitListener(@NotNull MnemonicAssigner assigner);

    public void refresh();
}
