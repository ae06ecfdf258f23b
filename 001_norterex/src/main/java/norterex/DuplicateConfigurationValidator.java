/*
 * Rejects a hosting provider configuration whose name and connection parameters match another
 * configuration with a different owner. checkForDuplicate throws a FormValidationException, while
 * isUniqueConfiguration shows a warning and returns false.
 */
package norterex;

import java.util.Collection;
import java.util.Iterator;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

final class DuplicateConfigurationValidator {
    public static void checkForDuplicate(@NotNull Collection configurations, @NotNull HostingProvider provider, @NotNull ProviderInfo info) throws FormValidationException {
        Iterator iterator = configurations.iterator();

        ProviderInfo other;
        do {
            if (!iterator.hasNext()) {
                return;
            }

            other = (ProviderInfo)iterator.next();
        } while(other.getOwner() == info.getOwner() || !info.getName().equals(other.getName()) || !provider.hasSameParameters(info, other));

        throw new FormValidationException((Control)null, "sgHostingProviderAddDuplicateParameters", "There is already another configuration with identical parameters.", other.getLabel() + " has the same connection parameters. It makes no sense to have duplicate configurations for the same account.");
    }

    /**
     * Shows the duplicate message and returns false on a clash; true means no duplicate was found.
     */
    public static boolean isUniqueConfiguration(@NotNull Collection configurations, @NotNull HostingProvider provider, @NotNull ProviderInfo info, @NotNull ShellScope scope) {
        try {
            checkForDuplicate(configurations, provider, info);
            return true;
        } catch (FormValidationException e) {
            MessageDialogs.showWarningLater("sgHostingProviderAddFailed", "Hosting provider", e.getMessage(), e.getDetails(), false, scope, new ComponentKind[0]);
            return false;
        }
    }
}
