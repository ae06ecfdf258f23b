/*
 * Offers a 'Drop Local…' action over selected refs. It runs the supplied callback and parses a
 * number out of each selected ref. If every ref parses, it opens a confirmation dialog whose
 * affirm handler deletes those refs through a command operation. Message keys and wording come
 * from the change group, so the same code serves each kind of ref.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class DropLocalCommitsAction extends Action {
    /**
     * Raw list of the selected items; execute casts each element to PullRequestRef.
     */
    private final List items;
    final SourceSelection repository;
    final ActionContext2 context;
    final ChangeGroup refType;
    @NotNull
    private final Runnable beforeDrop;

    public DropLocalCommitsAction(@NotNull final List items, @NotNull final SourceSelection repository, @NotNull final ActionContext2 context, @NotNull final ChangeGroup refType, @NotNull final Runnable beforeDrop) {
        this.items = items;
        this.repository = repository;
        this.context = context;
        this.refType = refType;
        this.beforeDrop = beforeDrop;
        this.setText(UiStrings.ellipsize("Drop Local"));
    }

    @Override
    protected void execute() {
        // The callback runs before any validation, so it runs even when a ref is rejected below.
        this.beforeDrop.run();
        final ArrayList list = new ArrayList();
        final ArrayList<Long> list2 = new ArrayList<Long>();
        for (final PullRequestRef refLogValue : (List<PullRequestRef>) this.items) {
            final CommitRef3 refName = refLogValue.getRefName();
            final Long extractNumber = PullRequestRef.extractNumber(refName);
            // One unparsable ref ends the whole action with a warning: no dialog opens and nothing
            // is dropped, not even the refs that did parse.
            if (extractNumber == null) {
                MessageDialogs.showWarningLater("sgProviderPullRequestDropInvalidNumber" + this.refType.getKeySuffix(), this.getText(), "Could not parse " + this.refType.getNoun() + " number from ref '" + refName.getFullName() + "'.", "'" + refName.getFullName() + "' is no valid reference to a local " + this.refType.getNoun() + ". Please remove this ref manually.", false, this.context.getShellScope(), new ComponentKind[0]);
                return;
            }
            list.add(refName);
            list2.add(extractNumber);
        }
        Long n;
        // A single number is named in the dialog text; with several refs the count is shown
        // instead. For example, two refs give the key part 'Multiple' and the text names a count
        // of 2.
        if (list2.size() == 1) {
            n = list2.getFirst();
        } else {
            n = null;
        }
        final String string = "sgProviderPullRequestDropConfirm" + ((list2.size() == 1) ? "" : "Multiple") + this.refType.getKeySuffix();
        String string2;
        String string3;
        if (n != null) {
            string2 = "Do you want to drop the local commits of " + this.refType.getNoun() + " #" + n + "?";
            string3 = "The " + this.refType.getNoun() + " itself will not be deleted on the server.";
        } else {
            string2 = "Do you want to drop the local commits of " + list.size() + " pull requests?";
            string3 = "The " + this.refType.getPlural() + " themselves will not be deleted on the server.";
        }
        new OptionDialog(string, "Drop " + this.refType.getLabel(), string2, string3, "Drop", false, this.context.getShellScope()).setAffirmAction(new DropLocalCommitsTask(this, list));
    }
}
