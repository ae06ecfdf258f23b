/*
 * Keeps three maps behind the instance lock: blame sessions paired with their ref graphs, log
 * builders per repository path, and per-path dispatcher overrides. createDispatcher falls back to
 * MessageDispatcher.defaultDispatcher when the path is null or has no override. findSessionEntry
 * returns a stored session only if its options equal the requested ones and its graph's root ref
 * matches the tag grouping config.
 */
package norterex;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SessionRegistry implements DispatcherFactory {
   /**
    * Keys come from getRootCommit at registration; getSession and findSessionEntry look entries up
    * by a WorkflowPath.
    */
   private final Map sessionsByKey = new HashMap();
   private final Map repoStatesByRepo = new HashMap();
   private final Map repoOverridesByRepo = new HashMap();

   @Override
   @NotNull
   public synchronized MessageDispatcher createDispatcher(@Nullable FilePath path) {
      ChainedDispatcher dispatcher = path != null ? (ChainedDispatcher)this.repoOverridesByRepo.get(path) : null;
      MessageDispatcher result = dispatcher != null ? dispatcher : MessageDispatcher.defaultDispatcher;
      return result;
   }

   public synchronized Set getKeys() {
      // Returns a copy, so callers can iterate after the lock is released while other threads keep
      // registering.
      return new HashSet(this.sessionsByKey.keySet());
   }

   public synchronized void register(@NotNull BlameBuilder session, @NotNull RefGraph commitGraph) {
      // A second session with the same root commit replaces the first, together with its graph.
      this.sessionsByKey.put(session.getRootCommit(), new Pair(session, commitGraph));
   }

   public synchronized void setRepoState(@NotNull FilePath path, @NotNull LogBuilder builder) {
      this.repoStatesByRepo.put(path, builder);
   }

   public synchronized void setRepoOverride(@NotNull FilePath path, @Nullable Settings dispatcher) {
      if (dispatcher != null) {
         // Wrapped once here, so createDispatcher can return the stored wrapper directly; a null
         // dispatcher removes the override instead.
         this.repoOverridesByRepo.put(path, new ChainedDispatcher(dispatcher));
      } else {
         this.repoOverridesByRepo.remove(path);
      }

   }

   @Nullable
   public synchronized Pair getSession(@NotNull WorkflowPath referent) {
      return (Pair)this.sessionsByKey.get(referent);
   }

   @Nullable
   public synchronized LogBuilder getLogBuilder(@NotNull FilePath path) {
      return (LogBuilder)this.repoStatesByRepo.get(path);
   }

   @Nullable
   public synchronized BlameBuilder findSession(@NotNull WorkflowPath key, @NotNull BlameOptions options, @NotNull TagGroupingConfig tagGrouping) {
      Pair entry = this.findSessionEntry(key, options, tagGrouping);
      return entry != null ? (BlameBuilder)entry.first : null;
   }

   @Nullable
   public synchronized Pair findSessionEntry(@NotNull WorkflowPath key, @NotNull BlameOptions options, @NotNull TagGroupingConfig tagGrouping) {
      Pair entry = (Pair)this.sessionsByKey.get(key);
      if (entry == null) {
         return null;
      } else {
         BlameBuilder blameBuilder = (BlameBuilder)entry.first;
         RefGraph commitGraph = (RefGraph)entry.second;
         // Example: a key that is present but whose stored options differ from the requested ones
         // yields null, just like a missing key.
         return !Objects.equals(blameBuilder.getOptions(), options) ? null : (TagGroupingConfig.sameAs(tagGrouping, commitGraph.getRootRef()) ? entry : null);
      }
   }

   /**
    * Only blame sessions are dropped; log builders and dispatcher overrides stay.
    */
   public synchronized void clearSessions() {
      this.sessionsByKey.clear();
   }
}
