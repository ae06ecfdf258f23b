package norterex;

import java.nio.file.Path;

/**
 * Opens the inner repository for the first answer of the nested repositories question and the
 * outer one for the second; cancelling opens neither.
 */
class NestedRepositoryChoiceAction extends AbstractOptionListener {
  final RepositoryOpenDialog dialog;
  final Path innerRepository;
  final Path outerRepository;

  NestedRepositoryChoiceAction(RepositoryOpenDialog dialog, Path innerRepository, Path outerRepository) {
    this.dialog = dialog;
    this.innerRepository = innerRepository;
    this.outerRepository = outerRepository;
  }

  /**
   * resetCache handles the first answer and opens the inner repository.
   */
  @Override
  protected void resetCache() {
    dialog.openRepository(innerRepository, false);
  }

  /**
   * onCancel opens the outer repository; both answers pass the same false flag, and only the path
   * differs.
   */
  @Override
  protected void onCancel() {
    dialog.openRepository(outerRepository, false);
  }
}
