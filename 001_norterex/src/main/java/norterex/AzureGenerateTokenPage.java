/*
 * Dialog for the Azure DevOps authorization-code step: it builds the authorize URL once, opens it
 * in the browser when initial focus is set, and also shows it as a read-only link. On confirm, the
 * code is redeemed on the executor for a token pair, and the second token is used to fetch the
 * organizations. Back on the UI thread, it either reports the first token and the organizations to
 * the listener and lets the dialog finish, or shows the error. The buttons stay disabled and the
 * cursor changes while the request runs.
 */
package norterex;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.Executor;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

final class AzureGenerateTokenPage extends ConfigurableDialog {
    private static final Logger2 log = Log.getLogger("norterex.azure");
    private final String authorizeUrl;
    private final TokenListener listener;
    private final ProxySettings context;
    private final Executor executor;
    private final FingerprintStore transport;
    private final ShellScope monitor;
    /**
     * Created in createMainControl and read in hasChildShells, so the controls must exist before
     * the user confirms.
     */
    private TextField codeField;

    public AzureGenerateTokenPage(@NotNull TokenListener listener, @NotNull ProxySettings context, @NotNull Executor executor, @NotNull FingerprintStore transport, @NotNull ShellScope monitor) {
        super(268437616, "sgAzureGenerateToken", "Enter the generated code", "Authenticate at Azure DevOps and enter the generated token.", monitor);
        // Comma-separated scopes become %20-separated, for example "a,b" becomes "a%20b"; an empty
        // scope string falls back to vso.code_write, and the callback is URL-encoded as a query
        // value.
        this.authorizeUrl = "https://app.vssps.visualstudio.com/oauth2/authorize?client_id=" + AzureDevOpsApi.appId + "&response_type=Assertion&state=nothing&scope=" + (AzureDevOpsApi.scopes.length() > 0 ? AzureDevOpsApi.scopes.replace(",", "%20") : "vso.code_write") + "&redirect_uri=" + StringUtils.urlEncode(AzureDevOpsApi.appCallback);
        this.listener = listener;
        this.context = context;
        this.executor = executor;
        this.transport = transport;
        this.monitor = monitor;
        this.setTitle("Request Access Token");
    }

    @Override
    protected void setInitialFocus() {
        super.setInitialFocus();
        // Opening the link here means the browser starts only once the dialog is shown, not when
        // it is constructed.
        BrowserLauncher.open(this.authorizeUrl);
    }

    @Override
    protected void hasChildShells() {
        // The code is read on the UI thread before the hand-off, because the worker below does not
        // touch widgets directly.
        String code = this.codeField.getValue();
        final Shell shell = this.getShell();
        shell.setCursor(DisplayManager.getSystemCursor(1));
        this.getOkButton().setEnabled(false);
        this.getCancelButton().setEnabled(false);
        // Redeem the code in the background, then update the dialog on the UI thread.
        this.executor.execute(() -> {
            // Single-element arrays carry results out of the lambda, since captured locals must be
            // effectively final.
            final String[] token = new String[1];
            final List[] organizations = new List[1];
            String[] error = new String[1];
            try {
                DefaultUrlOpener urlOpener = new DefaultUrlOpener(AzureGenerateTokenPage.this.context, AzureGenerateTokenPage.this.monitor);
                // The pair's first element is what the listener receives; the second is used only
                // as the token for listing organizations.
                Pair result = AzureDevOpsApi.requestTokens(code, AzureGenerateTokenPage.this.transport, urlOpener, AzureGenerateTokenPage.this.monitor);
                token[0] = (String) result.first;
                organizations[0] = AzureDevOpsApi.listOrganizations(new TokenSource((String) result.second, false), AzureGenerateTokenPage.this.transport, urlOpener, AzureGenerateTokenPage.this.monitor);
            } catch (IOException e) {
                log.error(e.getMessage(), e);
                error[0] = e.getMessage();
            } catch (JsonCancelledException e) {
                // A cancelled request closes the dialog with code -1 and skips the UI update.
                AzureGenerateTokenPage.this.close(-1);
                return;
            }

            // syncExec blocks the worker until the cursor and buttons are restored and the result
            // is applied on the UI thread.
            DisplayManager.syncExec(() -> {
                shell.setCursor(null);
                AzureGenerateTokenPage.this.getOkButton().setEnabled(true);
                AzureGenerateTokenPage.this.getCancelButton().setEnabled(true);
                if (token[0] != null && organizations[0] != null) {
                    AzureGenerateTokenPage.this.listener.onTokenReceived(token[0], organizations[0]);
                    // The superclass handler runs only on success, so the dialog can finish; on
                    // error it stays open with the message shown and focus in the code field.
                    super.hasChildShells();
                } else if (error[0] != null) {
                    AzureGenerateTokenPage.this.setMessageState(error[0], true);
                    AzureGenerateTokenPage.this.codeField.focus();
                }
            }, shell);
        });
    }

    @Override
    @NotNull
    protected Control createMainControl(@NotNull Composite composite) {
        Composite panel = WidgetFactory.createPanel(composite);
        this.codeField = new TextField("Code", false, panel);
        this.codeField.addListener(this.uiTracker);
        MultiLineTextField linkField = new MultiLineTextField("Link", true, 300, 100, panel);
        linkField.addListener(this.uiTracker);
        linkField.setEditable(false);
        linkField.setText(this.authorizeUrl);
        ControlRow row = ControlRow.of(panel);
        row.add(this.codeField);
        row.nextRow();
        // The label width scales with the panel's DPI factor; for example, 400 becomes 800 at
        // factor 2.
        row.add(ControlFactory.createLabel("Your browser should have opened automatically, let you authenticate with your preferred account at Azure DevOps and grant access to " + AppInfo.getName() + ". If this didn't happen, manually open following link:", DisplayManager.getDispatcher().getSystemFont(), 400 * WidgetUtils.getDpiFactorOf(panel), panel));
        row.nextRow();
        row.add(linkField);
        return panel;
    }
}
