/*
 * Dialog action for AskGitHubEmailDialog: after validating input it stores the email under
 * preference key github.noreply only for noreply addresses, then closes the dialog with code 2.
 */
package norterex;

class GithubNoreplyAction extends Action {
   final Preferences email;
   final AskGitHubEmailDialog owner;

   GithubNoreplyAction(AskGitHubEmailDialog owner, String label, Preferences email) {
      super(label);
      this.owner = owner;
      this.email = email;
   }

   @Override
   protected void execute() {
      this.owner.validateInput();
      if (this.owner.isInputValid()) {
         if (this.owner.email.endsWith("@users.noreply.github.com")) {
            this.email.putString("github.noreply", this.owner.email);
         }

         this.owner.close(2);
      }
   }
}
