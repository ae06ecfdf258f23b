package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/*internal*/ class ContextHolder
{
   /**
    * Starts with no children; the current params and node stay null until set.
    */
   protected ContextHolder(@NotNull CheckoutParams model, @Nullable ChangeNode note)
   {
      this.params = model;
      this.node = note;
      this.children = new ArrayList<>();
   }

   final CheckoutParams params;
   final ChangeNode node;
   final List children;
   CheckoutParams currentParams;
   ChangeNode currentNode;
}
