package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base for tasks that check whether a remote repository is reachable. Subclasses implement doPing,
 * and the final doRun wraps it with progress text and error reporting. Success and cancellation
 * both return null, so no UI work follows. Any other GitException is logged and turned into a UI
 * task that shows a warning dialog naming the repository URL, with the error text and a hint.
 */
public abstract class PingRepositoryTask extends CommandOperation {
    private static final Logger2 log = Log.getLogger("norterex.command.ping");
    private final ResourceUri repo;

    protected abstract void doPing(ResourceUri repo, ProgressSink progressSink, Flag cancelation) throws GitException;

    protected PingRepositoryTask(@NotNull ResourceUri repo) {
        this.repo = repo;
    }

    @Override
    @Nullable
    protected final EdtTask doRun(@NotNull ProgressSink progressSink, @NotNull Flag cancelation) {
        progressSink.setText(UiStrings.ellipsize("Checking connection to repository"));

        try {
            this.doPing(this.repo, progressSink, cancelation);
            return null;
        } catch (Cancellation ex) {
            return null;
        } catch (GitException ex) {
            String what = ex.getMessage();
            String hint = ex.getDetail();
            log.warn(what, ex);
            // When a hint exists, it is logged on its own and the message gets a trailing dot so
            // it reads as a sentence before the hint.
            if (hint != null) {
                log.warn(hint);
                what = StringUtils.ensureTrailingDot(what);
            }
            StringBuilder message = new StringBuilder();
            this.appendErrorMessage(what, hint, message);
            EdtTask finish = shellScope -> {
                String summary = "Could not connect to the repository '" + this.repo.asString() + "'.";
                // trim() removes the leading blank lines that appendErrorMessage leaves when the
                // error text is empty.
                MessageDialog2 dialog = MessageDialog2.warn("sgPingRepositoryFailed", CloneTexts.getCloneName(), summary, message.toString().trim(), false, shellScope);
                dialog.setActionHandlers(new DialogOptions(false, false, false), StateStore.INSTANCE);
                dialog.setCallback(OptionHandler.NO_OP);
            };

            return finish;
        }

    }

    /**
     * The hint always comes after a blank line. For example, what="Auth failed." with no hint
     * gives "Auth failed.\n\nPlease check the repository URL."; with an empty what only the
     * separator and the hint are written.
     */
    protected void appendErrorMessage(@Nullable String what, @Nullable String hint, @NotNull StringBuilder message) {
        if (!StringUtils.isNullOrEmpty(what)) {
            message.append(what);
        }

        message.append("\n\n");
        message.append(Objects.requireNonNullElse(hint, "Please check the repository URL."));
    }
}
