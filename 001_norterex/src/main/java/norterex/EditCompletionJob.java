/*
 * Commit-set task that, once its set is computed, runs the message edit through the creator with a
 * freshly built message selector for the target's repository.
 */
package norterex;

import java.util.Set;

class EditCompletionJob
  extends CommitSetTask
{
  final CommitNodeAdapter target;
  final String message;
  final EditTaskCreator creator;
  
  EditCompletionJob(EditTaskCreator creator, RepoPaths path, Sha1Digest digest, CommitNodeAdapter target, String message)
  {
    this.creator = creator;
    this.target = target;
    this.message = message;
    super(path, digest);
  }
  
  @Override
  protected void applyResult(Set set, ShellScope scope)
  {
    LogMessageSelector messageSelector = new LogMessageSelector(this.target.getRepository(), this.creator.repository.getCacheProvider(), this.creator.context17);
    
    // The computed set reaches runEdit as a supplier lambda that returns this same set on each
    // call.
    this.creator.runEdit(this.message, this.target, () -> set, messageSelector, this.creator.context17, this.creator.repository.getCommandContext(), scope);
  }
}
