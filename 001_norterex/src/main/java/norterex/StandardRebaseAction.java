/*
 * Interactive rebase variant that creates its sequence editor from the repository client, commit
 * environment, command output and shell scope. Every other step comes from
 * AbstractInteractiveRebaseAction, and the constructor passes its first six arguments straight
 * through.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class StandardRebaseAction extends AbstractInteractiveRebaseAction {

  final CommitEnvironment options;
  final ShellScope monitor;

  StandardRebaseAction(RepoPaths repo,
                       Sha1Digest startCommit,
                       OperationHost host,
                       ExecutorProvider resolver,
                       boolean allowEmpty,
                       boolean nullIfRoot,
                       CommitEnvironment options,
                       ShellScope monitor) {

    super(repo, startCommit, host, resolver, allowEmpty, nullIfRoot);
    this.options = options;
    this.monitor = monitor;
  }

  @NotNull
  @Override
  protected RebaseSequenceEditor createOperation(@NotNull CommandOutputSink commandOutput, @NotNull RepositoryClient repoClient)
      throws GitException {

    RebaseSequenceEditor op = RebaseSequenceEditor.create(repoClient, options, commandOutput, monitor);
    return op;
  }
}
