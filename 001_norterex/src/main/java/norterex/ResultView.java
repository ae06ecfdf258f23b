/*
 * Merge block on side A or B that keeps a reference to its linked result block on side C.
 */
package norterex;

public final class ResultView extends MergeBlock {
   private LinkedBlock result;

   public ResultView(MergeSideBlocks parent, DiffBlockType content) {
      super(parent, content);
   }

   public LinkedBlock getResult() {
      return this.result;
   }

   public void setResult(LinkedBlock result) {
      this.result = result;
   }
}
