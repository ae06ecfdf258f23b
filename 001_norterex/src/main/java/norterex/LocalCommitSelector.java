/*
 * Adapts the panel's commit controller to TextHolder: getText returns the current message state,
 * and setText passes the append flag on to setMessage.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class LocalCommitSelector implements TextHolder {

    final LocalCommitPanel owner;

    LocalCommitSelector(LocalCommitPanel owner) {
        this.owner = owner;
    }

    @NotNull
    @Override
    public CommitMessage getText() {
        final CommitMessage text = owner.commitPanel.getMessageState();
        return text;
    }

    @Override
    public void setText(@NotNull CommitMessage text, boolean append) {
        owner.commitPanel.setMessage(text, append);
    }
}
