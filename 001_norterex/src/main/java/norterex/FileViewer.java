package norterex;

import java.nio.charset.Charset;
import java.nio.file.Path;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * Read-only window with the contents a file had in one revision. The contents are read in the
 * background; a failure is reported instead of opening the window.
 */
final class FileViewer extends BaseDialog {
    private final String text;

    /**
     * Reads the file of the given revision off the UI thread, then opens the viewer through the
     * dispatcher.
     */
    static void show(@NotNull Sha1Digest revision, @NotNull TaskContext file, @NotNull BlameHost context, @NotNull EdtExecutor dispatcher) {
        final ContextOperation load = new ContextOperation(dispatcher) {
            @Override
            protected EdtTask runWithMonitor(@NotNull ProgressSink monitor, @NotNull Flag cancelCheck, @NotNull ShellScope scope) throws CancelledException4, GitException {
                final Path root = file.getLocation().getRootPath();
                final RevisionLoader loader = new RevisionLoader(context.getTreeProvider());
                final byte[] content = loader.loadContent(root, context.openTree(root, scope), revision, file.getRefName());
                // A cancelled load stops here, before decoding and before any window is built.
                CancelledException4.throwIfRaised(cancelCheck);
                // Decoded with the configured file encoding, not one detected from the content.
                final String text = new String(content, Charset.forName(SystemProperties.fileEncoding));
                final String title = file.getRefName().getName() + " @ " + ObjectIds.toShortString(revision);
                // Runs later on the UI thread, where the window is built.
                return edtScope -> new FileViewer(title, text, edtScope).show(OptionHandler.NO_OP);
            }
        };
        // The load runs on the context's executor, off the UI thread.
        context.getExecutor().execute(() -> {
            try {
                // No progress is shown and the flag is never raised; a null task means there is
                // nothing to open.
                final EdtTask task = load.run(ProgressSink.NONE, Flag.NONE);
                if (task != null) {
                    dispatcher.dispatch(task);
                }
            } catch (CancelledException4 e) {
                // Flag.NONE is never raised, so nothing is left to show.
                CommandOperation.LOG.debug(e.getMessage(), e);
            }
        });
    }

    private FileViewer(@NotNull String title, @NotNull String text, @NotNull ShellScope scope) {
        super(SWT.DIALOG_TRIM | SWT.RESIZE | SWT.MAX, "fileViewer", scope);
        this.text = text;
        setTitle(title);
    }

    @Override
    protected void buildContent(@NotNull Shell shell) {
        final StyledText content = WidgetFactory.createStyledText(shell, SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL);
        content.setFont(DisplayManager.getDispatcher().getOutputFont());
        content.setText(this.text);
        // 800 by 600 scaled by the DPI factor, e.g. factor 2 gives 1600 by 1200.
        Sizes.setPreferredSize(content, new Point(800 * WidgetUtils.getDpiFactorOf(shell), 600 * WidgetUtils.getDpiFactorOf(shell)));
        LayoutBuilder.create(shell).fillWith(content);
    }
}
