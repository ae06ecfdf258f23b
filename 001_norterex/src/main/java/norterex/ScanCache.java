/*
 * Immutable scan options: whether status should match command-line git, whether fast status is on,
 * and the timestamp precision mode.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;

public class ScanCache {
   private static final BooleanProperty property = new GitCompatibleModeProperty();
   /**
    * Fixed defaults that ignore the stored setting: git-compatible on, fast status off.
    */
   public static final ScanCache DEFAULT = new ScanCache(true, false, TimestampPrecision.CONFIGURED);
   private final boolean gitCompatible;
   private final boolean fastStatus;
   private final TimestampPrecision mode;

   public ScanCache(boolean fastStatus) {
      // Reads the setting once at construction, so later changes to it do not affect this
      // instance.
      this(property.getValueSynchronized(), fastStatus, TimestampPrecision.CONFIGURED);
   }

   public ScanCache(boolean gitCompatible, boolean fastStatus, TimestampPrecision mode) {
      this.gitCompatible = gitCompatible;
      this.fastStatus = fastStatus;
      this.mode = mode;
   }

   public boolean getGitCompatible() {
      return this.gitCompatible;
   }

   public boolean getFastStatus() {
      return this.fastStatus;
   }

   public TimestampPrecision getMode() {
      return this.mode;
   }
}
