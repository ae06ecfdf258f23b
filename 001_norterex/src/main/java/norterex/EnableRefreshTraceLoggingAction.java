/*
 * Action whose execution switches on StatusScanner2's debug mode through enableDebug.
 */
package norterex;

public class EnableRefreshTraceLoggingAction extends Action
{
   @Override
   protected void execute()
   {
      StatusScanner2.enableDebug();
   }
}
