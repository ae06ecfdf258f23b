/*
 * Collects timings for one status run. The caller supplies the start time, calls
 * markTraversalStart and markStatusEnd, and adds clean-filter time per file; appendTo then renders
 * everything as a single line. The marks use System.currentTimeMillis, so the start should come
 * from the same clock.
 */
package norterex;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class StatusTiming {
   private final Set<String> notes = new HashSet<>();
   private final long startTime;
   private long traversalStart;
   private long statusEnd;
   private long filterTime;
   private FileStamp indexStats;

   public StatusTiming(long start) {
      this.startTime = start;
   }

   @Override
   public String toString() {
      StringBuilder sb = new StringBuilder();
      this.appendTo(sb);
      return sb.toString();
   }

   public void appendTo(StringBuilder sb) {
      // Unset fields stay 0, so without markStatusEnd and with start 1000 the overall time is
      // -1000 and prints "?". With start 1000, traversal 1200 and end 1500, the output begins
      // "500ms status overall, 300ms file system traversal".
      long traversalTime = this.statusEnd - this.startTime;
      long fsTime = this.statusEnd - this.traversalStart;
      if (traversalTime >= 0L) {
         sb.append(traversalTime);
      } else {
         sb.append("?");
      }

      sb.append("ms status overall");
      if (fsTime >= 0L) {
         sb.append(", ");
         sb.append(fsTime);
         sb.append("ms file system traversal");
      }

      if (this.filterTime > 0L) {
         sb.append(", ");
         sb.append(this.filterTime);
         sb.append("ms clean filtering");
      }

      if (this.indexStats != null) {
         sb.append(", ").append(this.indexStats.getSeconds()).append(" index dirc operations");
         sb.append(", ").append(this.indexStats.getNanos()).append(" index tree operations");
      }

   }

   public void markTraversalStart() {
      this.traversalStart = System.currentTimeMillis();
   }

   public void markStatusEnd() {
      this.statusEnd = System.currentTimeMillis();
   }

   public long getOverallTime() {
      return this.statusEnd - this.startTime;
   }

   public long getCleanFilterTime() {
      return this.filterTime;
   }

   public Set<String> getNotes() {
      return Collections.unmodifiableSet(this.notes);
   }

   void addFilterTime(long time, String file) {
      this.filterTime += time;
      // The set keeps each file name once, however many times time is added for it.
      this.notes.add(file);
   }
}
