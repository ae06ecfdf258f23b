/*
 * Notice that the rebase option to swap 'ours' and 'theirs' moved from the preferences to a
 * low-level property named in the text. Only a close action is offered. Closing with a negative
 * value also calls resetSwapOnRebase on the stored ConflictSolverPreferences.
 */
package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

import norterex.ActionSink;
import norterex.ConflictSolverPreferences;
import norterex.Dispatcher;
import norterex.NotificationHandler;
import norterex.Notification2;
import norterex.Severity;
import norterex.ValueSink;

class ReplacedOptionNotice extends Notification2 {
  final ConflictSolverPreferences config;

  ReplacedOptionNotice(NorteRexLauncher norteRexLauncher, String id, String summary, String detail, Severity severity, Dispatcher dispatcher, boolean allowMuting, NotificationHandler handler, ConflictSolverPreferences config) {
    super(id, summary, detail, severity, dispatcher, allowMuting, handler);
    this.config = config;
  }

  @Override
  public void describe(@NotNull ValueSink sink, @NotNull ActionSink actions) {
    sink.getLogger("The preferences option ");
    sink.setUrl("Swap 'ours' and 'theirs' on Rebase conflicts for easier understanding");
    sink.getLogger(" has been replaced by the low-level property ");
    sink.setPath("conflictSolver.swapOursTheirsForRebaseConflicts");
    sink.getLogger(".");
    sink.setIndex(2);
    actions.addCloseAction();
  }

  @Override
  public void close(int index) {
    // The reset happens after the inherited close, and only for negative values; zero and positive
    // values leave the preference as it is.
    super.close(index);
    if (index < 0) {
      this.config.resetSwapOnRebase();
    }

  }
}
