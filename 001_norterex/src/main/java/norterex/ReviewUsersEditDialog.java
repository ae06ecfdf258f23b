/*
 * Dialog that edits a list of review users in a table with name, email and aliases columns, add
 * and edit buttons, and a CSV import button. A list given to setUsers is copied into the table
 * only when createMainControl runs. The table's observable list is the working copy: the list
 * panel, the user edit dialogs and the import action all change it directly. disposeShell turns it
 * into the getUsers result only for return code 2 and otherwise sets the result to null.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Dialog for editing the list of users for pull request reviews.
 */
final class ReviewUsersEditDialog extends ConfigurableDialog implements SimpleListModel {

    @NotNull
    private final ShellScope owner;
    private ViewerInputBinding userTable;
    private SimpleListPanel tableController;
    private ReviewUserList users;

    public ReviewUsersEditDialog(@NotNull String title,
                                 @NotNull String dialogTitle,
                                 @NotNull ShellScope owner) {
        super(268437616, "sgReviewUsersEdit", dialogTitle, "Users can have aliases which are used in comment texts and they have optional contact details.", owner);
        this.owner = owner;
        // The window title and headline components are removed so only the title passed in is
        // shown.
        updateUniqueItem(ComponentKind.windowTitle, ListenerChange.remove);
        updateUniqueItem(ComponentKind.dialogHeadline, ListenerChange.remove);
        setTitle(title);
    }


    @Override
    public ObservableList getList() {
        // userTable is set in createMainControl, so this and the add and edit callbacks need the
        // controls to exist.
        return userTable.getInput();
    }


    /**
     * Opens the dialog to add a user to the list.
     * @param user not used
     * @param handler passed to the user dialog
     */
    public void addUser(ReviewUser user, Consumer handler) {
        UserEditDialog dialog = new UserEditDialog(UiStrings.addLabel(), "Add User", owner);
        // The user parameter is ignored; the edit dialog works on the shared list and reports
        // through the handler.
        dialog.runForItems(getList(), handler);
    }


    /**
     * Edit the user
     * @param user to edit
     * @param handler invoked if modified
     */
    public void editUser(ReviewUser user, Runnable handler) {
        UserEditDialog dialog = new UserEditDialog(UiStrings.editLabel(), "Edit User", owner);
        // Editing passes the chosen user together with the list, and the handler runs if it was
        // modified.
        dialog.runForItems(user, getList(), handler);
    }


    @Override
    @NotNull
    protected Control createMainControl(@NotNull Composite parent) {
        Composite panel = WidgetFactory.createPanel(parent);

        ControlState state = new ControlState(true, panel);
        state.addColumn(new NameFormatter());
        state.addColumn(new EmailFormatter());
        state.addColumn(new AliasesFormatter());
        state.setPreferredSize(new Point(500, 300));
        state.applyColumnStates(new SortSpec[]{new SortSpec("Name", false)});

        userTable = new ViewerInputBinding(state);
        // Each build starts from a fresh list, filled from users if setUsers supplied one.
        userTable.setInput(new ObservableList());

        tableController = new SimpleListPanel(userTable, this);

        if (users != null) {
            userTable.getInput().addAll(users.getUsers());
        }

        // The import action gets the same table binding, so imported users replace the rows being
        // edited here.
        GridBuilder buttonBar = tableController.build(Collections.singletonList(new ImportUsersAction(userTable, owner)), panel);
        tableController.layout(buttonBar, panel);

        return panel;
    }


    @Override
    protected void disposeShell(int returnCode) {
        // For return code 2, the rows are stored sorted by login through
        // Comparators.compareNullable. Any other code leaves getUsers returning null.
        if (returnCode == 2) {
            List<ReviewUser> values = new ArrayList<>();
            Collection<ReviewUser> input = userTable.getInput();

            Comparator<ReviewUser> comparator = (a, b) -> Comparators.compareNullable(a.getLogin(), b.getLogin());

            for (ReviewUser u : CollectionUtils.sortedCopy(input, comparator)) {
                values.add(u);
            }
            users = ReviewUserList.of(values);
        } else {
            users = null;
        }
        // The result is captured before the superclass disposes the shell.
        super.disposeShell(returnCode);
    }


    @Nullable
    public ReviewUserList getUsers() {
        return users;
    }


    public void setUsers(@Nullable ReviewUserList users) {
        this.users = users;
    }


    @Override
    public void modifyItem(Object element, Runnable handler) {
        // The list panel's edit callback, which expects ReviewUser elements.
        editUser((ReviewUser) element, handler);
    }

    @Override
    public void createItem(Object element, Consumer listener) {
        // The list panel's create callback; the element is passed on to addUser, which ignores it.
        addUser((ReviewUser) element, listener);
    }


}
