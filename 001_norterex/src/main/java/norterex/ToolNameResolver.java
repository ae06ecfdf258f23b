/*
 * Maps variable names to values for command-line building. Names in the scope's variable map get
 * their mapped value, names of built-in ExternalTool variables map to their own name, and any
 * other name maps to null.
 */
package norterex;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ToolNameResolver implements Function {
   private final Map nameMap;
   private final Collection builtIns;
   final ToolContext scope;

   ToolNameResolver(ToolContext scope) {
      this.scope = scope;
      this.nameMap = scope.getVariables();
      this.builtIns = ExternalTool.getAllVariables();
   }

   @Nullable
   public String resolveName(@NotNull String name) {
      // The scope map is checked first, so a scope entry overrides a built-in of the same name;
      // for example, "git" in the map returns its mapped value rather than "git".
      String value = (String)this.nameMap.get(name);
      if (value != null) {
         return value;
      } else {
         // built-in variables resolve to themselves
         Iterator iterator = this.builtIns.iterator();

         ToolVariable variable;
         do {
            if (!iterator.hasNext()) {
               return null;
            }

            variable = (ToolVariable)iterator.next();
         } while(!variable.getName().equals(name));

         return name;
      }
   }

   @Override
   @Nullable
   public Object apply(@NotNull Object name) {
      return this.resolveName((String)name);
   }
}
