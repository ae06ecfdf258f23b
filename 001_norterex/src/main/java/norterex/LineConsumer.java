/*
 * Callback that receives text one line at a time and is also a StreamReadCallback.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface LineConsumer extends StreamReadCallback {

  void accept(@NotNull String line);
}
