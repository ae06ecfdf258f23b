/*
 * Dialog that lists the found ignore files as a tree so the user can choose one to edit. The
 * constructor builds the root from the top-level entries. createMainControl builds the tree view,
 * expands the parents of entries that have a status, adds Reveal and Copy Path menu actions and
 * picks the initial selection. When hasChildShells runs with a selection, it stores the selected
 * entry's path, which getSelectedFile returns.
 */
package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class IgnoreEditDialog extends ConfigurableDialog {

    private final TreeNode rootNode;
    final FileRevealer revealer;
    private TreeDialogView tree;
    private Path selectedFile;

    public IgnoreEditDialog(
        @NotNull List nodes, @Nullable FsPath highlightPath, FileRevealer revealer, @NotNull WindowPlacementProvider placement, @NotNull ShellScope scope) {
        super(
          268437616,
          "sgIgnoreEdit",
          "Edit Git ignore file",
          "Select the Git ignore file to edit. " + (highlightPath != null ? "Ignore files matching (i.e. ignoring) " + highlightPath.getName() + " are highlighted." : ""),
          scope);
        this.rootNode = createRoot(nodes);
        this.revealer = revealer;
        this.setTitle(IgnoreStrings.editIgnoreFileTitle());
        this.getAffirmButton().setText("Edit");
        this.setPlacer("git.ignore.reveal", 600, 400, placement);
    }

    @Override
    protected void hasChildShells() {
        IgnoreEntry n = (IgnoreEntry)this.tree.getSingleSelection();
        // Without a selection it returns before the base call and selectedFile stays unchanged.
        if (n == null) {
            return;
        } 
        
        this.selectedFile = n.getPath3();
        super.hasChildShells();
    }

    @Override
    @NotNull
    protected Control createMainControl(@NotNull Composite parent) {
        Composite panel = WidgetFactory.createPanel(parent);
        PaintableImage paintable = com.miratra.norterex.Icons.getFilesIcons().getCell(0, IconIndex.SLOT_B);
        this.tree = TreeDialogView.create(panel, true, new Point(200, 100), new IgnoreTreeProvider(this, paintable));
        this.tree.setRootNode(this.rootNode);
        // A single ignore entry used as root is shown itself; a CompositeNode root stays hidden so
        // its children appear at the top level.
        this.tree.setRootVisible(this.rootNode instanceof IgnoreEntry);
        // Entries are collected in depth-first pre-order, and only those with a non-null status.
        List nodes = collectNodes(this.rootNode, new ArrayList());
        Iterator iterator = nodes.iterator();

        // expand the parents of all entries with a status
        while(iterator.hasNext()) {
            IgnoreEntry n = (IgnoreEntry)iterator.next();
            IgnoreEntry c = (n.getParent() instanceof IgnoreEntry) ? (IgnoreEntry)n.getParent() : null;
            if (c != null) {
                this.tree.setExpanded2(c, true);
            }
        }

        // Shows a prompt while nothing is selected and clears it otherwise.
        this.tree.addPendingRunnable((Runnable)(() -> {
            this.setMessage((this.tree.getSingleSelection() == null) ? "Please select a Git ignore file." : null);
        }));
        TreeDialogSelectionModel selectionModel = new TreeDialogSelectionModel(this.tree);
        CopyIgnoreFilePathAction copyPath = new CopyIgnoreFilePathAction(this, "Copy Path", selectionModel);
        // Reveal is offered only when the revealer supports it; Copy Path is always added, after
        // Reveal.
        RevealAction reveal = this.revealer.isSupported() ? new RevealAction(this, "Reveal", selectionModel) : null;
        this.tree.setMenuFiller((m) -> {
            if (reveal != null) {
                m.add(reveal);
            }

            m.add(copyPath);
        });
        // Initial selection: the first entry with a status; failing that, the entry findLocalNode
        // returns; failing that, the root.
        if (nodes.size() >= 1) {
            this.tree.setSelectedNode((TreeNode)nodes.getFirst());
        } else {
            TreeNode n = this.findLocalNode(this.rootNode);
            if (n != null) {
                this.tree.setSelectedNode(n);
            } else {
                this.tree.setSelectedNode(this.rootNode);
            }
        }

        LayoutBuilder.of(panel).addFilledControl(this.tree.getControl());

        return panel;
    }

    /**
     * Holds the path stored by hasChildShells; it is unset before that runs.
     */
    @NotNull
    public Path getSelectedFile() {
        Path p = this.selectedFile;
        return p;
    }

    /**
     * Follows only the first child at each level. It returns the first LOCAL entry on that path,
     * or else the leaf where the path ends, or null when that leaf is not an IgnoreEntry. Example:
     * root, then A (not local), then B (not local, no children) returns B.
     */
    @Nullable
    private IgnoreEntry findLocalNode(@NotNull TreeNode node) {
        if (node instanceof IgnoreEntry && ((IgnoreEntry)node).getSource() == IgnoreSource.LOCAL) {
            return (IgnoreEntry)node;
        } else {
            Iterator iterator = node.getChildren().iterator();
            if (iterator.hasNext()) {
                IgnoreEntry r = (IgnoreEntry)iterator.next();
                return this.findLocalNode(r);
            } else {
                return (node instanceof IgnoreEntry) ? (IgnoreEntry)node : null;
            }
        }
    }

    @NotNull
    private List collectNodes(@NotNull TreeNode n, @NotNull List r) {
        if (n instanceof IgnoreEntry && ((IgnoreEntry)n).getStatus() != null) {
            r.add((IgnoreEntry)n);
        }

        Iterator iterator = n.getChildren().iterator();

        while(iterator.hasNext()) {
            IgnoreEntry c = (IgnoreEntry)iterator.next();
            this.collectNodes(c, r);
        }

        return r;
    }

    /**
     * One candidate becomes the root itself; two or more go under a new CompositeNode. An empty
     * list fails the assertion, and run never passes one, because an empty result shows a warning
     * instead.
     */
    private static TreeNode createRoot(List candidates) {
        int size = candidates.size();
        if (size == 1) {
            return (TreeNode)candidates.get(0);
        } else {
            Assertions.assertTrue(size >= 2);
            CompositeNode composite = new CompositeNode();
            Iterator iterator = candidates.iterator();

            while(iterator.hasNext()) {
                IgnoreEntry c = (IgnoreEntry)iterator.next();
                composite.addChild(c);
            }

            return composite;
        }
    }
}
