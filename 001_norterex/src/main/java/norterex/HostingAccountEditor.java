/*
 * Abstract form for editing one provider account. createControl runs its steps in a fixed order:
 * create the name field, register its mnemonic, register its validator, lay it out, then load the
 * account when a context is present. Each step checks for the field first, so without a context
 * these steps add nothing and subclasses supply their controls by overriding them. saveAccount
 * copies the name back only when the field exists.
 */
package norterex;

import java.util.Collection;
import java.util.Objects;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base editor for one provider account; the Name field exists only when an edit context is given.
 * T is the kind of account the editor loads and saves.
 */
public abstract class HostingAccountEditor<T extends CachedProvider>
{
    @Nullable
    private final ProviderEditContext config;
    private TextField nameField;

    public abstract void configure(@NotNull final T connInfo) throws FormValidationException;

    protected HostingAccountEditor(@Nullable final ProviderEditContext config) {
        super();
        this.config = config;
    }

    public final Control createControl(@NotNull final MnemonicAssigner assigner, @NotNull final CheckerRegistry checks, @NotNull final Composite parent) {
        final Composite group = WidgetFactory.createPanel(parent);
        this.createNameField(group);
        this.setupEditor(assigner);
        this.registerNameValidator(checks);
        this.addEditorTo(ControlRow.create(group), group);
        // Loading is skipped without a context, because loadAccount requires the name field, which
        // exists only with a context.
        if (this.config == null) {
            return (Control)group;
        }
        this.loadAccount((T)this.config.provider);
        return (Control)group;
    }

    protected void createNameField(@NotNull final Composite group) {
        if (this.config == null) {
            return;
        }
        this.nameField = TextField.create("Name", group);
    }

    protected void setupEditor(@NotNull final MnemonicAssigner assigner) {
        if (this.nameField != null) {
            this.nameField.registerMnemonic(assigner);
        }
    }

    protected void addEditorTo(final ControlRow form, final Composite labeledGroup) {
        if (this.nameField == null) {
            return;
        }
        form.add(this.nameField);
        form.nextRow();
    }

    protected void registerNameValidator(@NotNull final CheckerRegistry checks) {
        if (this.nameField == null) {
            return;
        }
        if (this.config == null) {
            return;
        }
        // The checker ignores reports for other controls and validates only the name field.
        checks.registerCheckingEditor(this.nameField, c -> {
            if (c != this.nameField) {
                return;
            }
            else {
                final String name = this.nameField.getTextOrNull();
                // A null text fails with a prompt to enter a name; any other value goes on to the
                // uniqueness check.
                if (name == null) {
                    throw new ValidationException("Please enter the configuration name.");
                }
                else {
                    this.checkNameUnique(name, this.config);
                    return;
                }
            }
        });
    }

    protected void loadAccount(@NotNull final T connInfo) {
        // Throws through requireNotNull when no name field was created, so call this only when a
        // context was given.
        Assertions.requireNotNull(this.nameField).setText(connInfo.getLabel());
    }

    public void saveAccount(@NotNull final T connInfo) {
        if (this.nameField != null) {
            connInfo.setLabel(this.nameField.getText());
        }
    }

    private void checkNameUnique(final String name, final ProviderEditContext config) throws ValidationException {
        for (final ProviderInfo acc : (Collection<ProviderInfo>) config.existingProviders) {
            // The account being edited is skipped by comparing owners by identity, so keeping its
            // own label passes. Renaming to a label that another account already holds fails.
            if (config.provider.getOwner() != acc.getOwner()) {
                if (Objects.equals(acc.getLabel(), name)) {
                    throw new ValidationException("There is already another configuration with the same name.");
                }
            }
        }
    }
}
