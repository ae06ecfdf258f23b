/*
 * Groups the start CheckoutParams and optional ChangeNode given at construction with a chain list
 * that starts empty. rootCommit and rootNode are mutable and stay null until they are assigned.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/*internal*/ class ContextHolder
{
   protected ContextHolder(@NotNull CheckoutParams model, @Nullable ChangeNode note)
   {
      this.start = model;
      this.superiorMergeCommit = note;
      this.chain = new ArrayList<>();
   }

   final CheckoutParams start;
   final ChangeNode superiorMergeCommit;
   final List chain;
   CheckoutParams rootCommit;
   ChangeNode rootNode;
}
