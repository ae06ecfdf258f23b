/*
 * Change entry that can be linked both ways to a counterpart PairedChange.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class PairedChange extends NodeListEntry
{
   private PairedChange counterpart;

   public PairedChange(@NotNull LineTree tree, @NotNull LineChangeKind kind)
   {
      super(tree, kind);
   }

   public PairedChange getCounterpart()
   {
      return this.counterpart;
   }

   /**
    * Sets both directions at once. A null argument throws NullPointerException after this side's
    * field has already been set.
    */
   public void setCounterpart(PairedChange counterpart)
   {
      this.counterpart = counterpart;
      counterpart.counterpart = this;
   }
}
