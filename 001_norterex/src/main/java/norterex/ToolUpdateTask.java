/*
 * Holds every argument for one ExternalToolRunner.launch call, captured at construction, and makes
 * that call when resetCache runs; the task adds no logic of its own.
 */
package norterex;

import java.util.List;
import java.util.Map;
import java.util.Set;

class ToolUpdateTask extends OptionHandler2 {
   final Map settings;
   final Set ids;
   final List tools;
   final List extraTools;
   final ContentMerger config;
   final CommandContext store;
   final ShellScope context;
   final ExternalToolRunner runner;

   ToolUpdateTask(
         ExternalToolRunner runner,
         Map settings,
         Set ids,
         List tools,
         List extraTools,
         ContentMerger config,
         CommandContext store,
         ShellScope context
   ) {
      this.runner = runner;
      this.settings = settings;
      this.ids = ids;
      this.tools = tools;
      this.extraTools = extraTools;
      this.config = config;
      this.store = store;
      this.context = context;
   }

   @Override
   protected void resetCache() {
      // After the runner, the arguments are passed in the same order in which the constructor
      // received them.
      this.runner.launch(this.settings, this.ids, this.tools, this.extraTools, this.config, this.store, this.context);
   }
}
