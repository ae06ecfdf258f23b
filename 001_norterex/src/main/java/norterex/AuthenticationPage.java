/*
 * Builds the Authentication preferences page: an intro label, the SSH settings panel, then a table
 * of known credentials with buttons to remove one or all, reveal a password and clear loaded
 * secrets, plus a master-password checkbox. createControl must run before initialize and
 * saveSettings, because both use the buttons and checkbox it creates. The table is first filled
 * from the credential file store's entries sorted by URL. refreshCredentials then asks the secret
 * loader for the token store and passes it to a CredentialsLoader, which appends one row per
 * stored secret. The actions and the loader receive this page and read its package-visible fields
 * directly.
 */
package norterex;

import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import com.miratra.norterex.transport.ssh.SshClientLabels;
import com.miratra.norterex.transport.ssh.SshSettingsPanel;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public final class AuthenticationPage implements PageContent {
  private final GlobalSettings globalSettings;
  private final SshSettingsPanel sshSettingsPanel;
  /**
   * The package-visible fields below are read directly by CredentialsLoader and by the actions
   * that receive this page.
   */
  final CredentialFileStore credentialStore;
  final SecretLoader secretLoader;
  final HostingProviders hostingProviders;
  final DateFormatFactory dateFormatFactory;
  final ShellScope shellScope;
  private Button removeButton;
  private Button removeAllButton;
  private Button showPasswordButton;
  private Button forgetButton;
  ControlState credentialTable;
  private CheckBoxField masterPasswordCheckbox;
  Action loadAllSecretsAction;
  Button loadAllButton;

  public AuthenticationPage(GlobalSettings globalSettings, CredentialFileStore credentialStore, SecretLoader secretLoader, HostingProviders hostingProviders, DateFormatFactory dateFormatFactory, ShellScope shellScope) {
    this.globalSettings = globalSettings;
    this.credentialStore = credentialStore;
    this.secretLoader = secretLoader;
    this.hostingProviders = hostingProviders;
    this.dateFormatFactory = dateFormatFactory;
    this.shellScope = shellScope;
    this.sshSettingsPanel = new SshSettingsPanel(globalSettings.getSshSettings());
  }

  @Override
  public String getPageName() {
    return "Authentication";
  }

  @Override
  public @NotNull
  Control createControl(@NotNull Composite parent) {
    Composite panel = WidgetFactory.createPanel(parent);
    GridBuilder sshPanel = this.sshSettingsPanel.createControl(panel);
    GridBuilder credentialsPanel = this.createCredentialsPanel(panel);
    LayoutBuilder2 row = LayoutBuilder2.create(panel);
    // The width argument is 500 multiplied by the panel's DPI factor, giving 1000 at a factor of
    // 2.
    row.add(ControlFactory.createLabel(SshClientLabels.getIntroText(), DisplayManager.getDispatcher().getDefaultFont(), 500 * WidgetUtils.getDpiFactorOf(panel), panel));
    row.endRow();
    row.add(sshPanel);
    row.endRow();
    row.addFilled(credentialsPanel);
    return panel;
  }

  @Override
  public void initialize(@NotNull MnemonicAssigner mnemonicAssigner) {
    // Needs createControl to have run first, because the buttons and checkbox registered here are
    // created there.
    this.sshSettingsPanel.loadSettings(mnemonicAssigner);
    mnemonicAssigner.addButton(this.removeButton);
    mnemonicAssigner.addButton(this.removeAllButton);
    mnemonicAssigner.addButton(this.forgetButton);
    mnemonicAssigner.addButton(this.showPasswordButton);
    this.masterPasswordCheckbox.attachTo(mnemonicAssigner);
  }

  public void saveSettings() {
    this.sshSettingsPanel.saveSettings();
    // Only the SSH panel and the master-password flag are saved here, since removals already act
    // on the store as each action runs.
    this.globalSettings.setAskForMasterPasswordOnStartup(this.masterPasswordCheckbox.isChecked());
  }

  private GridBuilder createCredentialsPanel(Composite parent) {
    this.credentialTable = new ControlState(false, parent);
    // Two rows are equal only when both are of the same kind: credential entry rows compare their
    // passphrases with ==, secret rows compare names with Objects.equals, and any mixed pair is
    // unequal.
    this.credentialTable.setEquality((o1, o2) -> {
      if (o1 instanceof CredentialEntryRow r1 && o2 instanceof CredentialEntryRow r2) {
        return r1.entry.getPassphrase() == r2.entry.getPassphrase();
      } else if (o1 instanceof SecretInfoRow r1 && o2 instanceof SecretInfoRow r2) {
        return Objects.equals(r1.secretInfo.getName(), r2.secretInfo.getName());
      } else {
        return false;
      }
    });
    this.credentialTable.addColumn(new CredentialNameRenderer(this, "Credential"));
    this.credentialTable.addColumn(new CredentialDetailsRenderer(this, "Details"));
    this.credentialTable.setPreferredSize(new Point(200, 100));
    // an open store hands its secrets over at once, which hides the load button
    this.loadAllSecretsAction = new LoadAllSecretsAction(this, UiStrings.ellipsize("Load All Stored Secrets"));
    this.loadAllButton = ButtonFactory.createButton(this.loadAllSecretsAction, parent);
    // Runs only after loadAllSecretsAction and loadAllButton exist, because the CredentialsLoader
    // it starts may disable that action and hide that button.
    this.refreshCredentials();
    // One selection model feeds both the remove and the show-password actions, so each follows the
    // table's current selection.
    SelectionModel selection = SelectionModel.fromModel(this.credentialTable);
    Action removeSelected = this.createRemoveToolbar(selection);
    this.removeButton = ButtonFactory.createButton(removeSelected, parent);
    this.removeAllButton = ButtonFactory.createButton(this.createRemoveAllAction(), parent);
    this.showPasswordButton = ButtonFactory.createButton(this.createShowPasswordAction(selection, this.credentialTable), parent);
    this.forgetButton = ButtonFactory.createButton(this.secretLoader.createClearAction(this.shellScope), parent);
    // The row context menu reuses the same remove action as the Remove button.
    this.credentialTable.addRowAction(menu -> menu.add(removeSelected));
    this.masterPasswordCheckbox = new CheckBoxField("Ask for master password on startup", parent);
    this.masterPasswordCheckbox.setChecked(this.globalSettings.isAskForMasterPasswordOnStartup());
    // The label and load button share a row, the table sits below them, the four buttons follow,
    // and the checkbox comes after the section ends.
    GridBuilder grid = new GridBuilder(parent);
    grid.spacerRow();
    grid.separatorRow();
    grid.spacerRow();
    grid.separatorRow();
    grid.sectionBreak();
    grid.spacerRow();
    grid.separatorRow();
    grid.spacerRow();
    grid.add(LabelFactory.createLabel("Known credentials", parent), grid.labelColumn(), 0, 1, 4, Alignment.CENTER, Alignment.BEGIN);
    grid.add(this.loadAllButton, grid.fieldColumn(), 4, 1, 4, Alignment.END, Alignment.END);
    grid.endRow();
    grid.add(this.credentialTable.getControl(), grid.wideColumn(), 0, 1, 8);
    grid.endRow();
    grid.add(this.removeButton, grid.labelColumn(), 0);
    grid.add(this.removeAllButton, grid.fieldColumn(), 2);
    grid.add(this.showPasswordButton, grid.fieldColumn(), 5);
    grid.add(this.forgetButton, grid.fieldColumn(), 7);
    grid.endSection();
    grid.add(this.masterPasswordCheckbox, grid.labelColumn(), 0, 1, 8);
    return grid;
  }

  private Action createRemoveToolbar(SelectionModel selection) {
    SelectionFilter removeSelected = new RemoveSelectedAction(this, selection);
    removeSelected.setText("Remove");
    removeSelected.setKeyStroke(ControlLayout.createKeyStroke(0, ShortcutKeys.keyMask));
    removeSelected.refreshState();
    return removeSelected;
  }

  private Action createRemoveAllAction() {
    String label = "Remove All";
    Action removeAll = new RemoveAllAction(this);
    removeAll.setText(UiStrings.ellipsize("Remove All"));
    return removeAll;
  }

  private Action createShowPasswordAction(SelectionModel selection, ControlState table) {
    // These prompts go to the action, which passes them to the secret loader when it opens the
    // store.
    PasswordPrompts passwordService = PasswordPrompts.create(this.shellScope);
    SelectionFilter showPassword = new ShowPasswordAction(this, selection, table, passwordService);
    showPassword.setText(UiStrings.ellipsize("Show Password"));
    showPassword.refreshState();
    return showPassword;
  }

  /**
   * Sets the file-store rows at once, then asks the secret loader with a null prompt service. If a
   * store comes back, the table is rebuilt with the file rows plus the secret rows. Otherwise the
   * load button is hidden when the loader reports it is unavailable.
   */
  final void refreshCredentials() {
    this.credentialTable.setRows(this.loadCredentialRows());
    this.secretLoader.load(null, new CredentialsLoader(this, true));
  }

  /**
   * Entries from the store, listed with home-path aliases, are sorted by URL and wrapped as
   * CredentialEntryRow. Stream.toList returns an unmodifiable list, so callers that append rows
   * must copy it first.
   */
  @NotNull
  final List loadCredentialRows() {
    List rows = this.credentialStore.listEntries(PathAliases.createWithHome()).stream().sorted(Comparator.comparing(CredentialEntry::getUrl)).map((entry) -> {
      return new CredentialEntryRow(entry);
    }).toList();
    return rows;
  }
}
