/*
 * Set of objects that can be counted and visited one by one through an ObjectConsumer.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface ObjectGroup {
    int size();

    void forEachObject(@NotNull ObjectConsumer consumer) throws GitException;
}
