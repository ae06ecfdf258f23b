/*
 * Builds the content of the text settings dialog, using the mnemonic assigner it is given.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public interface TextSettingsPanelFactory {
    @NotNull
    Control createPanel(MnemonicAssigner assigner, @NotNull Composite parent);
}
