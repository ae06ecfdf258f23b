/*
 * Menu action that, when executed, passes its three captured context objects to the
 * ExternalToolRunner; the constructor only stores them, sets the label and starts the action in
 * the off state.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class ToolActionMenuItem extends Action {
   @NotNull
   private final ExternalToolRunner runner;
   @NotNull
   private final ContentMerger config;
   @NotNull
   private final CommandContext store;
   @NotNull
   private final ShellScope context;

   public ToolActionMenuItem(
         @NotNull String name,
         @NotNull ExternalToolRunner runner,
         @NotNull ContentMerger config,
         @NotNull CommandContext store,
         @NotNull ShellScope context
   ) {
      this.runner = runner;
      this.config = config;
      this.store = store;
      this.context = context;
      this.setText(name);
      this.setState(ActionState.off);
   }

   @Override
   protected void execute() {
      this.runner.run(this.config, this.store, this.context);
   }
}
