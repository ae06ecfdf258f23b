/*
 * Flips a per-file index flag for a set of paths; subclasses say which index entries count as
 * flagged and how the flag is written. A status scan feeds ToggleSplitVisitor, which sorts each
 * reported path into one of two groups. Accepted entries then get the flag cleared and the rest
 * get it set, each group in a single call, and both groups are reported to the change tracker.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractIndexFlagToggle extends ListOperation {
   private final String actionName;

   protected abstract boolean accepts(@NotNull IndexNode node);

   protected abstract void applyToFiles(@NotNull List items, boolean enable, RepositoryClient client, OutputListener listener) throws GitException;

   protected AbstractIndexFlagToggle(Collection items, String name) {
      super(items);
      this.actionName = name;
   }

   @Nullable
   @Override
   protected final EdtTask executeForFiles(List items, RepositoryClient client, CommandOutputSink output, ChangeTracker changeTracker, ProgressSink progress, Flag cancelFlag) throws GitException {
      LOG.info("Toggle '" + this.actionName + "' for " + items);
      final List applyEnabled = new ArrayList<>();
      final List applyDisabled = new ArrayList<>();
      ScanResult scanResult = ScanResult.ofPaths(items);
      // The visitor removes each path the first time it is reported, so a repeated path is sorted
      // once and a path the scan never reports is not toggled at all.
      final HashSet pending = new HashSet(items);
      final StatusScanner2 factory = StatusScanner2.create(scanResult, client.getWorkTree());
      // files that already have the flag get it removed, all others get it set
      factory.scanAndGetState(factory.getInitializedRanges(), new ToggleSplitVisitor(this, cancelFlag, pending, applyDisabled, applyEnabled));
      OutputListener monitor = output.getMonitor();
      // Empty groups are skipped so no command runs for them.
      if (applyEnabled.size() > 0) {
         this.applyToFiles(applyEnabled, true, client, monitor);
      }

      if (applyDisabled.size() > 0) {
         this.applyToFiles(applyDisabled, false, client, monitor);
      }

      changeTracker.notifyPaths(applyEnabled, ChangeType.EMPTY, false);
      changeTracker.notifyPaths(applyDisabled, ChangeType.EMPTY, false);
      return null;
   }
}
