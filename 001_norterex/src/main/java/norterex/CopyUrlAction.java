package norterex;

import org.jetbrains.annotations.NotNull;

class CopyUrlAction extends BaseSelectionAdapter {
    CopyUrlAction(RepositorySelector owner, TreeSelection selection) {
        super(selection);
        setText("Copy URL");
        // Key code 67 with the primary modifier.
        setAccelerator(ControlLayout.keyStroke(ShortcutKeys.primaryModifier, 67));
        registerListener();
    }

    protected boolean isEnabled(@NotNull TreeSelection selection) {
        ValueNode selected = (ValueNode) selection.getSingleSelected();
        // Enabled only for a single selected repository node; groups and multiple selections are
        // excluded.
        return (selected == null || ((RepositoryTreeNode) selected.requireValue()).repository == null) ? false : true;
    }

    protected void copyUrl(@NotNull TreeSelection selection) {
        ValueNode selected = (ValueNode) selection.getSingleSelected();
        RepositoryTreeNode data = selected != null ? (RepositoryTreeNode) selected.getValue() : null;
        HostingAccountInfo repository = data != null ? data.repository : null;
        if (repository != null) {
            // The copied text is the repository's credentials value as a string.
            DisplayManager.copyToClipboard(repository.getCredentials().toString());
        }
    }

    @Override
    protected void perform(@NotNull Object o) {
        copyUrl((TreeSelection) o);
    }

    @Override
    protected boolean isEnabled(@NotNull Object o) {
        return isEnabled((TreeSelection) o);
    }
}
