/*
 * Settings page that lists configured hosting provider accounts in a table with Add, Edit and
 * Remove buttons. createControl must run before the other methods. It builds the table, binds it
 * to an observable list of the configured providers, and creates the buttons that initialize later
 * registers. The Add button opens a menu with one AddProviderAction per public provider. Edit and
 * Remove come from the list panel backed by ProviderAccountAdapter. saveAccounts writes the
 * table's current list back to the account manager.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public final class HostingProvidersTab implements PageContent
{
    final HostingProviders accountManager;
    private final int helpStyle;
    final Executor executor;
    final ShellScope taskContext;
    /**
     * Set by createControl and read by the adapter, the add callback and runAccountTask; these are
     * null until createControl has run.
     */
    ViewerInputBinding table;
    SimpleListPanel tableController;
    private List buttons;

    public HostingProvidersTab(final HostingProviders accountManager, final int helpStyle, @NotNull final Executor executor, @NotNull final ShellScope taskContext)
    {
        this.accountManager = accountManager;
        this.helpStyle = helpStyle;
        this.executor = executor;
        this.taskContext = taskContext;
    }

    @Override
    public String getPageName()
    {
        return "Hosting Providers";
    }

    @Override
    @NotNull
    public Control createControl(@NotNull final Composite parent)
    {
        final Composite panel = WidgetFactory.createPanel(parent);
        final ControlState state = this.createTable(panel);
        state.setPreferredSize(new Point(180, 120));
        state.applyColumnStates(new SortSpec[] { new SortSpec("Name", false) });
        this.table = new ViewerInputBinding(state);
        this.table.setInput(new ObservableList(this.accountManager.getConfiguredProviders()));
        this.tableController = new SimpleListPanel(this.table, new ProviderAccountAdapter(this));
        final MenuButtonComponent addMenu = new MenuButtonComponent("Add");
        addMenu.setMenuContributor((MenuFiller)(manager -> {
            for (final HostingProvider provider : HostingProviders.getPublicProviders()) {
                manager.add((Action)new AddProviderAction(this, provider.getLabel(true), provider));
            }
            return;
        }));
        final Action editAction = this.tableController.getLeft();
        // Activating a row runs the same edit action as the Edit button.
        state.addActivateAction(editAction);
        final Button addButton = addMenu.createControl(panel);
        final Button editButton = ButtonFactory.createButton(editAction, panel);
        final Button removeButton = ButtonFactory.createButton(this.tableController.getRight(), panel);
        // Kept so initialize can register mnemonics for the three buttons; initialize throws if
        // createControl has not run first.
        this.buttons = List.of(addButton, editButton, removeButton);
        final GridBuilder builder = GridBuilder.create(panel);
        builder.addFillColumn();
        builder.addGapColumn();
        // GridBuilder's addDefaultColumn adds a row and addDefaultRow a growing one: the buttons'
        // column and the hint's row take their content's size
        builder.addPreferredColumn();
        builder.addPreferredRow();
        builder.addGapRow();
        builder.addFillRow();
        // The grid has three columns (fill, gap, preferred) and three rows (preferred, gap, fill).
        // The hint spans the whole top row, the table fills the lower-left cell, and the button
        // stack sits in the lower-right cell.
        builder.addSpanning(ControlFactory.createLabel("You may configure hosting provider accounts to simplify accessing your hosted repositories or to enable the GitHub pull request and comment features.", DisplayManager.getDispatcher().getHintFont(), this.helpStyle, panel), 0, 0, 1, 3);
        builder.add(state.getControl(), 2, 0);
        builder.add(LayoutBuilder.createVertical(panel).add((Control)addButton).addSpacing().add((Control)editButton).addSeparator().add((Control)removeButton).build(), 2, 2);
        return (Control)panel;
    }

    @Override
    public void initialize(@NotNull final MnemonicAssigner assigner)
    {
        for (final Button button : (List<Button>) this.buttons) {
            assigner.addButton(button);
        }
    }

    public void saveAccounts() {
        // Saves whatever the table holds at this moment, including accounts added or edited since
        // the page opened.
        this.accountManager.saveProviders((Collection)this.table.getInput());
    }

    void runAccountTask(final HostingProvider providerType) {
        // The table's live list: the add page gets a copy of it, while the callback adds the new
        // account to this list directly. If no token store arrives, nothing opens.
        final ObservableList existingProviders = this.table.getInput();
        final PasswordStore accountStore = this.accountManager.getPasswordStore();
        accountStore.getStoreAsync(PasswordPrompts.create(this.taskContext), (Consumer<TokenStore>)(tokenStore -> {
            if (tokenStore == null) {
                return;
            }
            else {
                final AddHostingProviderPage task = new AddHostingProviderPage(new ArrayList(existingProviders), providerType, accountStore, tokenStore, this.executor, this.taskContext);
                task.open(new AccountAddCallback(this, task, existingProviders));
                return;
            }
        }));
    }

    private ControlState createTable(final Composite parent) {
        final ControlState table = new ControlState(true, parent);
        table.addColumn(new AccountNameColumn(this, "Name"));
        table.addColumn(new AccountComparator(this, "Account"));
        return table;
    }
}
