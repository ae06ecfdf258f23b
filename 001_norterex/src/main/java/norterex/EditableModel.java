package norterex;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The items that a list editor panel shows, and how its Add, Copy and Edit buttons create and
 * change them.
 */
public interface EditableModel<T> {
  /**
   * The edited items; the panel's table shows this list.
   */
  @NotNull
  ObservableList getList();

  /**
   * Creates a new item, as a copy of template if one is given, and passes it to onCreated; nothing
   * is passed if the user cancels.
   */
  void createItem(@Nullable T template, @NotNull Consumer<T> onCreated);

  /**
   * Edits the item in place; onModified runs once the item has changed.
   */
  void modifyItem(@NotNull T item, @NotNull Runnable onModified);
}
