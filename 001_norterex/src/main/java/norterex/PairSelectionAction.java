/*
 * Option listener that holds two commits with their info and reveals one of them through the
 * owning CompareCommitAction: the first when resetCache is called, the second when onCancel is
 * called.
 */
package norterex;

class PairSelectionAction extends AbstractOptionListener {
   final Sha1Digest firstNode;
   final Titled firstInfo;
   final Sha1Digest secondNode;
   final Titled secondInfo;
   final CompareCommitAction policy;

   PairSelectionAction(
      CompareCommitAction policy,
      Sha1Digest firstNode,
      Titled firstInfo,
      Sha1Digest secondNode,
      Titled secondInfo
   ) {
      this.policy = policy;
      this.firstNode = firstNode;
      this.firstInfo = firstInfo;
      this.secondNode = secondNode;
      this.secondInfo = secondInfo;
   }

   @Override
   protected void resetCache() {
      this.policy.revealCommit(this.firstNode, this.firstInfo);
   }

   @Override
   protected void onCancel() {
      this.policy.revealCommit(this.secondNode, this.secondInfo);
   }
}
