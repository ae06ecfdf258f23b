/*
 * Extra drag transfer type, with a conversion of the dragged elements into that transfer's data.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.dnd.Transfer;
import org.jetbrains.annotations.NotNull;

public abstract interface TransferSpec {

    @NotNull
    Transfer getTransfer();

    @NotNull
    Object convert(@NotNull List elements);
}
