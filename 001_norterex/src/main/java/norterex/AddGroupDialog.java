/*
 * Dialog that asks for a new group name, keeps its Add button enabled only while the name field
 * holds text, and warns when the name matches a subgroup of the given parent group. Each edit of
 * the field reaches editorChanged, which refreshes the button and then the warning. When
 * hasChildShells runs, the text is copied into groupName, which the OK handlers read through
 * getGroupName.
 */
package norterex;

import java.util.Objects;
import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class AddGroupDialog extends StandardDialog implements EditorListener {

    public AddGroupDialog(@Nullable ExpandableNode group, @NotNull RepositoryLocator groupManager, @NotNull ShellScope shellScope) {
        super(268437616, "sgRepositoryAddGroup", "Enter the group name",
                "After having created the group, you can move repositories inside it.", shellScope);

        this.group = group;
        this.groupManager = groupManager;

        setTitle("Add Group");

        getAffirmButton().setText("Add");
        // Add starts disabled because the field is empty until the first edit.
        getAffirmButton().setEnabled(false);
    }

    @Override
    @NotNull
    protected Control createMainControl(@NotNull Composite parent) {
        Composite content = WidgetFactory.createPanel(parent);
        nameField = TextField.create("Group Name", content);
        nameField.setOptions(false, true);
        nameField.setFocus();
        nameField.addListener(this);
        // From now on every edit fires editorChanged, which enables Add.
        nameField.finish();

        LayoutBuilder2.centered(content).
                addFilled(nameField);

        return content;
    }

    @Override
    public void editorChanged(@NotNull Editor source) {
        prepareAndShow();

        String text = nameField.getTextOrNull();
        boolean groupNameExists = groupNameExists(text);
        // Passing null clears an earlier warning once the name no longer matches an existing
        // group.
        setWarning(groupNameExists ? "A group with this name already exists." : null);
    }

    @Override
    protected void hasChildShells() {
        // The text is copied before delegating to the superclass, so getGroupName holds the
        // entered name once this step has run.
        groupName = nameField.getText();

        super.hasChildShells();
    }

    public String getGroupName() {
        return groupName;
    }

    private boolean groupNameExists(@Nullable String name) {
        if (name == null) {
            return false;
        }

        // Matching is exact and case-sensitive. With subgroups 'Work' and 'Docs', typing 'Work'
        // warns but 'work' does not.
        for (ExpandableNode group : (Set<ExpandableNode>) this.groupManager.getSubgroups(this.group)) {
            if (Objects.equals(group.getName(), name)) {
                return true;
            }
        }
        return false;
    }

    private void prepareAndShow() {
        getAffirmButton().setEnabled(nameField.getTextOrNull() != null);
    }

    private final ExpandableNode group;
    private final RepositoryLocator groupManager;
    private TextField nameField;
    private String groupName;
}
