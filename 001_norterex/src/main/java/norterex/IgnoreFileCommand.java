/*
 * Action that executes an IgnoreEditCommand for the current repository. runFor takes a starting
 * path from the first annotated entry or, if there is none, from the single selected tree row. It
 * passes that path, the editor context and the refresh callback to the command through the command
 * context. The action is enabled whenever a repository is present. It is shown unless the single
 * row is missing or, when there is no row, there are no entries.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class IgnoreFileCommand extends RepositoryActionBase {
    private final EditorContext editorContext;
    private final PathRefreshCallback refreshListener;

    public IgnoreFileCommand(EditorContext editorContext, PathRefreshCallback refreshListener, ActionContext2 actionContext, ActionOptions options) {
        super(actionContext, options);
        this.editorContext = editorContext;
        this.refreshListener = refreshListener;
    }

    @Override
    public boolean isEnabledFor(@NotNull RepositoryActionContext context) {
        if (context == null) {
            throwNullArgument(0);
        }

        return context.getRepositoryOrNull() != null;
    }

    @Override
    public void runFor(@NotNull RepositoryActionContext context) {
        if (context == null) {
            throwNullArgument(1);
        }

        RepositoryInfo repository = context.getRepository();
        TaskContext file = context.getEntries().getFirstAnnotation();
        var row = context.getSelection().single();
        FsPath directory = null;
        // False only when an annotated entry supplies the path. A tree row or an empty selection
        // sets it to true.
        boolean noSingleFile;
        if (file != null) {
            directory = file.getRefName();
            noSingleFile = false;
        } else if (row != null) {
            FsPath rowPath = row.getPath();
            // The root row yields a null directory, the same as having no selection. Selecting the
            // repository root therefore passes null and true.
            directory = !rowPath.isRoot() ? rowPath : null;
            noSingleFile = true;
        } else {
            noSingleFile = true;
        }

        CommandContext commandContext = this.repositoryModel.getCommandContext();
        commandContext.execute(new IgnoreEditCommand(repository, directory, noSingleFile, this.editorContext, this.refreshListener, this.repositoryModel.getCommandContext()));
    }

    @Override
    public boolean isAvailableFor(@NotNull RepositoryActionContext context) {
        if (context == null) {
            throwNullArgument(2);
        }

        var row = context.getSelection().single();
        if (row != null) {
            // Missing tree nodes have no real path on disk, so the command is hidden for them.
            return row.getKey2() != FileStatus.MISSING;
        } else {
            return context.getEntries().isNotEmpty();
        }
    }

    private static void throwNullArgument(int index) {
        String message = String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"});
        throw new IllegalArgumentException(message);
    }
}
