/*
 * Sets the shared flag when no remote exists, letting Finish Feature proceed without one.
 */
package norterex;

class FinishTask extends RemoteErrorReporter {
   final BooleanFlag flag;
   FinishTask(FinishFeature feature, String title, ShellScope scope, BooleanFlag flag) {
      super(title, scope);
      this.flag = flag;
   }

   @Override
   public void onNoRemote() {
      this.flag.setValue(true);
   }
}
