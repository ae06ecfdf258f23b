package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Receives the result of one computeItems call of a {@link CompletionSupport}: a request shows the
 * popup with its items, and completing without one hides the popup.
 */
final class CompletionResultCallback implements StreamingCallback {
  private final CompletionSupport owner;

  CompletionResultCallback(@NotNull CompletionSupport owner) {
    this.owner = owner;
  }

  @Override
  public void accept(@NotNull Object value) {
    owner.showPopup((CompletionRequest) value);
  }

  @Override
  public void onComplete() {
    owner.showPopup(null);
  }
}
