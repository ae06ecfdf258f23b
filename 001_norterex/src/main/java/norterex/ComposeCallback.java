/*
 * Receives either the composed text or an IOException, then onDone; ComposeTask calls onDone in
 * every case.
 */
package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

interface ComposeCallback {
    void onResult(@NotNull String result);

    void onFailure(@NotNull IOException exception);

    void onDone();
}
