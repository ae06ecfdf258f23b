/*
 * Copies the credentials value of the single selected repository node to the clipboard, bound to
 * the primary modifier with key code 67. The framework calls accepts to decide whether the action
 * is enabled, and execute to run it. Both delegate to methods that read the same single selection.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class CopyUrlAction extends BaseSelectionAdapter {
    CopyUrlAction(RepositorySelector owner, TreeDialogSelectionModel selection) {
        super(selection);
        setText("Copy URL");
        setKeyStroke(ControlLayout.keyStroke(ShortcutKeys.primaryModifier, 67));
        init();
    }

    protected boolean isEnabled(@NotNull TreeDialogSelectionModel selection) {
        ValueNode selected = (ValueNode) selection.getSingleSelected();
        // Group nodes carry no repository, so the action is disabled for them, as well as when
        // getSingleSelected yields null.
        return (selected == null || ((RepositoryTreeNode) selected.requireValue()).repository == null) ? false : true;
    }

    protected void copyUrl(@NotNull TreeDialogSelectionModel selection) {
        ValueNode selected = (ValueNode) selection.getSingleSelected();
        RepositoryTreeNode data = selected != null ? (RepositoryTreeNode) selected.getValue() : null;
        HostingAccountInfo repository = data != null ? data.repository : null;
        if (repository != null) {
            // The clipboard receives the toString of the same credentials object that the selector
            // reports as its selection.
            DisplayManager.copyToClipboard(repository.getCredentials().toString());
        }
    }

    @Override
    protected void execute(@NotNull TreeDialogSelectionModel o) {
        copyUrl(o);
    }

    @Override
    protected boolean accepts(@NotNull TreeDialogSelectionModel o) {
        return isEnabled(o);
    }
}
