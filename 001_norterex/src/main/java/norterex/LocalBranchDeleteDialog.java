package norterex;

/**
 * An option dialog that passes its arguments through unchanged, then calls updateUniqueItem with
 * ListenerChange.remove for the headline and further-information components.
 */
class LocalBranchDeleteDialog extends OptionDialog {
  LocalBranchDeleteDialog(MessageIcon icon, String name, String headline, String action, String furtherInformation, String label, String text, boolean def, ShellScope unused) {

    super(icon, name, headline, action, furtherInformation, label, text, def, unused);
    updateUniqueItem(ComponentKind.dialogHeadline, ListenerChange.remove);
    updateUniqueItem(ComponentKind.dialogFutherInformation, ListenerChange.remove);
  }
}
