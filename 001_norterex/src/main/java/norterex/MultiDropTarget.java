package norterex;

import java.util.Arrays;

import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Lets several drop handlers share one control. SWT allows a single DropTarget per control, so the
 * first registration creates it and later ones add their transfer type and listener to it.
 */
final class MultiDropTarget {

  private MultiDropTarget() {
  }

  static void register(@NotNull Control control, @NotNull Transfer transfer, @NotNull DropTargetListener listener) {
    DropTarget target = (DropTarget)control.getData(DND.DROP_TARGET_KEY);
    if (target == null) {
      // Only move and copy are accepted; later registrations reuse the target and keep these
      // operations.
      target = new DropTarget(control, DND.DROP_MOVE | DND.DROP_COPY);
      target.setTransfer(transfer);
    } else if (!Arrays.asList(target.getTransfer()).contains(transfer)) {
      Transfer[] transfers = target.getTransfer();
      Transfer[] extended = Arrays.copyOf(transfers, transfers.length + 1);
      extended[transfers.length] = transfer;
      target.setTransfer(extended);
    }
    // Every call adds its listener, even for a known transfer, so each listener sees drops of all
    // the target's transfers.
    target.addDropListener(listener);
  }
}
