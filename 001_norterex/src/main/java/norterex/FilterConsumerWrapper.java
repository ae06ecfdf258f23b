/*
 * Passes stream consumption straight to the wrapped StreamReadCallback and, while lines are
 * accepted, sets the owner's lfs flag when a line equals "lfs"; nothing here clears the flag.
 */
package norterex;

import java.io.InputStream;

import org.jetbrains.annotations.NotNull;

class FilterConsumerWrapper implements LineConsumer {
  final StreamReadCallback delegate;
  final CompareContent owner;

  FilterConsumerWrapper(CompareContent owner, StreamReadCallback delegate) {
    this.owner = owner;
    this.delegate = delegate;
  }

  @Override
  public void accept(@NotNull String line) {
    if ("lfs".equals(line)) {
      owner.lfs = true;
    }
  }

  @Override
  public Object consume(@NotNull InputStream stream) throws GitException {
    return delegate.consume(stream);
  }
}
