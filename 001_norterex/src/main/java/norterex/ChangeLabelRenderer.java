/*
 * Builds a one-line description of a changed file entry: a reference that depends on the mode,
 * whether the entry is a submodule or a file, its name and parent directory, and a rename note
 * when the entry has a link.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ChangeLabelRenderer extends ItemTextProvider<RevisionFileEntry> {
    final ResetScope mode;

    ChangeLabelRenderer(WorkTreeFilesPanel changesPanel, String label, ControlState state, ResetScope mode) {
        super(label, state);
        this.mode = mode;
    }

    @Override
    @NotNull
    protected String getText(@NotNull RevisionFileEntry file) {
        final StringBuilder sb = new StringBuilder();

        // In wt mode the name reference comes first, and every other mode uses the key reference.
        if (this.mode == ResetScope.wt) {
            sb.append(file.getNameRef());
        } else {
            sb.append(file.getKeyRef());
        }
        sb.append(" ");
        sb.append(file.getSourceInfo() == EntryKind.SUBMODULE ? "submodule" : "file");
        sb.append(" ");
        // Example: path a/b.txt gives "b.txt in directory a", while a file in the root gives just
        // its name.
        this.appendDirectory(file.getPath(), sb);

        final Target info = file.getLink();
        if (info != null) {

            //(renamed)
            //or
            //(renamed from)
            sb.append("(renamed ");
            // Only a recursive link adds "from " and the source location inside the parentheses.
            if (info.isRecursive()) {
                sb.append("from ");
                this.appendDirectory(info.getSourceRef(), sb);
            }
            sb.append(")");
        }

        String res = sb.toString();

        return res;
    }


    private void appendDirectory(FsPath path, StringBuilder sb) {
        sb.append(path.getName());
        FsPath parent = path.requireParent();
        if (!parent.isRoot()) //in the root directory don't print it
        {
            sb.append(" in directory ");
            sb.append(parent.getRelativeName());
        }
    }
}
