/*
 * Obtains an API token through a browser OAuth flow that uses a local callback server. When the
 * dialog gets focus it starts OAuthLocalServer. Once a port is bound, tokenExtractor turns the
 * port into a link, which is opened in the browser and shown in the read-only field. When the
 * callback delivers a code, tokenRequester exchanges the code and port for a token on the
 * executor. Back on the UI thread, the token goes to tokenConsumer and the dialog closes, or the
 * error is shown. Disposing the shell stops the server.
 */
package norterex;

import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

public final class GenerateTokenDialog extends BaseDialog2 {
    private static final Logger2 LOG = Log.getLogger("norterex.hostingProvider");
    private final Function tokenExtractor;
    private final IoBiFunction tokenRequester;
    private final Consumer tokenConsumer;
    private final Executor executor;
    @NotNull
    private final String providerName;
    private final ShellScope parentShell;
    private OAuthLocalServer server;
    private TextField linkWidget;

    public GenerateTokenDialog(@NotNull Function tokenExtractor,
        @NotNull IoBiFunction tokenRequester,
        @NotNull Consumer tokenConsumer,
        @NotNull Executor executor,
        @NotNull String providerName,
        @NotNull ShellScope parentShell) {
        super(268437616,
            "sgProviderGenerateToken",
            "Generate a new API token for " + providerName,
            "Authenticate at " + providerName + " and grant access to NorteRex.",
            parentShell);
        this.tokenExtractor = tokenExtractor;
        this.tokenRequester = tokenRequester;
        this.tokenConsumer = tokenConsumer;
        this.executor = executor;
        this.providerName = providerName;
        this.parentShell = parentShell;
        this.setTitle("Generate API Token");
        this.getOkButton().setText("Authenticate");
    }

    @Override
    protected void setInitialFocus() {
        super.setInitialFocus();
        // OK stays disabled until a token request finishes; the final UI callback re-enables it
        // whether or not a token came back.
        this.getOkButton().setEnabled(false);
        // start returns at once and the callbacks run later on executor or server threads, so each
        // one hops to the UI thread through syncExec before touching widgets.
        this.server = OAuthLocalServer.start(this.executor, (port) -> {
            DisplayManager.syncExec(() -> {
                String s = (String)this.tokenExtractor.apply(port);
                BrowserLauncher.open(s);
                this.linkWidget.setText(s);
            }, this);
        }, (BiConsumer<String, Integer>) (s, integer) -> {
            DisplayManager.syncExec(() -> {
                Shell shell = this.getShell();
                shell.forceActive();
                // The token request is blocking I/O, so it runs on the executor instead of the UI
                // thread. The token and error message cross back through a holder and a
                // one-element array, because lambdas capture only effectively final variables.
                this.executor.execute(() -> {
                    ObjectHolder tokenHolder = new ObjectHolder();
                    String[] errorMessage = new String[1];

                    try {
                        // Only IOException is caught here; it leaves tokenHolder empty and keeps
                        // its message for the UI step below.
                        tokenHolder.swapValue(this.tokenRequester.apply(s, integer));
                    } catch (IOException e) {
                        LOG.error(e.getMessage(), e);
                        errorMessage[0] = e.getMessage();
                    }

                    DisplayManager.syncExec(() -> {
                        // Restores the default cursor and re-enables both buttons, so after a
                        // failure the user can retry or cancel.
                        shell.setCursor(null);
                        this.getOkButton().setEnabled(true);
                        this.getCancelButton().setEnabled(true);
                        Object token = tokenHolder.getValue();
                        // A null token with no error message leaves the dialog open and shows
                        // nothing new.
                        if (token != null) {
                            this.tokenConsumer.accept(token);
                            this.onOk();
                        } else {
                            if (errorMessage[0] != null) {
                                this.setMessageState(errorMessage[0], true);
                            }

                        }
                    }, shell);
                });
            }, this);
        }, (Consumer<String>) (s) -> {
            // Failures such as no free port or an error redirect from the provider appear as a
            // separate warning dialog, and this dialog stays open.
            DisplayManager.syncExec(() -> {
                this.getShell().forceActive();
                MessageDialogs.showWarningLater("sgProviderGenerateTokenInternalServerFailed",
                    this.providerName + " OAuth Authorization",
                    "The OAuth authorization has failed.",
                    StringUtils.ensureTrailingDot(s),
                    false,
                    this.parentShell);
            }, this);
        });
    }

    @Override
    @NotNull
    protected Control createMainControl(@NotNull Composite composite) {
        Composite panel = WidgetFactory.createPanel(composite);
        // Read-only field that receives the link once the server port is known.
        this.linkWidget = new TextField("Link", false, panel);
        this.linkWidget.setEditable(false);
        this.linkWidget.addListener(this.uiTracker);
        ControlRow row = ControlRow.create(panel);
        row.addSpanning(ControlFactory.createLabel("Your browser should have opened automatically, let you authenticate with your preferred account at " + this.providerName + " and grant access to " + GitUser.getAuthorEmail() + ". If this didn't happen, manually open following link:",
            DisplayManager.getDispatcher().getTextStyle(),
            400 * WidgetUtils.getDpiFactorOf(panel),
            panel));
        row.nextRow();
        row.add(this.linkWidget);
        return panel;
    }

    @Override
    protected void disposeShell(int i) {
        super.disposeShell(i);
        // Stopping here frees the port however the dialog closes. The null check covers disposal
        // before setInitialFocus ran, and stop also keeps a server that is still starting from
        // binding.
        if (this.server != null) {
            this.server.stop();
        }

    }
}
