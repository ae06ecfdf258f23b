package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * One of a pair of layout choices: it is enabled only while the layout's standard flag differs from its
 * own value, and choosing it sets that flag.
 */
public final class CheckedModelAction extends Action
{
    private final boolean enabled;
    @NotNull
    private final RepoViewLayout model;

    public CheckedModelAction(boolean enabled, @NotNull RepoViewLayout model) {
        this.enabled = enabled;
        this.model = model;

        setVisible(true);
        setPersistent(true);

        syncChecked();

        model.addListener(changed -> syncChecked());
    }

    @Override
    protected void execute() {
        model.setStandardLayout(this.enabled);
    }

    private void syncChecked() {
        setEnabled(model.isStandardLayout() != this.enabled);
    }


}
